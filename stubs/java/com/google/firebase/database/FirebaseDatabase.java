// Stands in for the Firebase Realtime Database SDK, written for this app: one in-memory database.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** The tests' hook: drops all data and all listeners (Robolectric keeps static state between tests). */
    public static void resetForTests() {
        Store.reset();
    }

    /** The tests' hook: how many lasting listeners (value and child, not single reads) are registered at path. */
    public static int listenersForTests(String path) {
        return Store.listeners(path);
    }
}
