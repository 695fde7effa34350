// Stands in for the Firebase Realtime Database SDK, written for this app: a database failure.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
