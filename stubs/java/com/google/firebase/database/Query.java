// Stands in for the Firebase Realtime Database SDK, written for this app: listening at a location.
package com.google.firebase.database;

public class Query {
    /** Slash-separated keys from the root; "" is the root. */
    final String path;

    Query(String path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.listen(path, listener, false, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.listen(path, listener, true, false);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.listen(path, listener, false, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Store.unlisten(path, listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        Store.unlisten(path, listener, true);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }
}
