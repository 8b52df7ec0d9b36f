// Stand-in for Cloud Functions' FirebaseFunctionsException (firebase-functions is not served here; see
// FirebaseFunctions): a callable that refused or failed.
package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

public class FirebaseFunctionsException extends FirebaseException {
    public enum Code {
        INVALID_ARGUMENT,
        NOT_FOUND,
        FAILED_PRECONDITION,
        INTERNAL,
        UNAUTHENTICATED
    }

    private final Code mCode;
    private final Object mDetails;

    FirebaseFunctionsException(String message, Code code, Object details) {
        super(message);
        mCode = code;
        mDetails = details;
    }

    public Code getCode() {
        return mCode;
    }

    public Object getDetails() {
        return mDetails;
    }
}
