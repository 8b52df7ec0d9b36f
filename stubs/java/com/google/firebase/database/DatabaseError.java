// Stand-in for Firebase Realtime Database's DatabaseError (firebase-database is not served here): the
// type the listeners' signatures carry. Reads and writes of the in-memory replacement (see
// FirebaseDatabase) do not fail, so completions get null and onCancelled is not called.
package com.google.firebase.database;

public class DatabaseError {
    private final int mCode;
    private final String mMessage;

    DatabaseError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + mMessage;
    }
}
