// Stand-in for Firebase Auth's MultiFactorSession (firebase-auth is not served here; see FirebaseAuth):
// names the account a phone verification belongs to.
package com.google.firebase.auth;

public class MultiFactorSession {
    final String uid;

    MultiFactorSession(String uid) {
        this.uid = uid;
    }
}
