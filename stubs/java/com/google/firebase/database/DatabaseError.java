// Stands in for the Firebase Realtime Database SDK, written for this app: why a listener was cancelled.
package com.google.firebase.database;

/**
 * Lacks the SDK's getCode and getMessage.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
