// Stands in for the Firebase Realtime Database SDK, written for this app: told the whole value at a location.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
