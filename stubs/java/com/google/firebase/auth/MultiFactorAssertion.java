// Stand-in for Firebase Auth's MultiFactorAssertion (firebase-auth is not served here; see FirebaseAuth).
package com.google.firebase.auth;

public abstract class MultiFactorAssertion {
    MultiFactorAssertion() {
    }
}
