package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client, for local runs and tests. The in-memory tree
 * never fails, so nothing creates one; it exists for the listener signature.
 */
public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
