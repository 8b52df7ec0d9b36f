// Stand-in for Firebase Auth's AuthResult (firebase-auth is not served here; see FirebaseAuth).
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser mUser;

    AuthResult(FirebaseUser user) {
        mUser = user;
    }

    public FirebaseUser getUser() {
        return mUser;
    }
}
