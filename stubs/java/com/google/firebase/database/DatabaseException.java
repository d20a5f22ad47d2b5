/* Stand-in for Firebase Realtime Database (not served): a value that cannot be read as asked. */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
