// Stand-in for Firebase Auth's FirebaseAuthMultiFactorException (firebase-auth is not served here; see
// FirebaseAuth): the first factor was right and a second factor challenge is needed.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthMultiFactorException extends FirebaseException {
    private final MultiFactorResolver mResolver;

    FirebaseAuthMultiFactorException(MultiFactorResolver resolver) {
        super("Please complete a second factor challenge to finish signing into this account.");
        mResolver = resolver;
    }

    public MultiFactorResolver getResolver() {
        return mResolver;
    }
}
