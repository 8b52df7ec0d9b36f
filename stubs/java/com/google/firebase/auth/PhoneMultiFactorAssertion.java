// Stand-in for Firebase Auth's PhoneMultiFactorAssertion (firebase-auth is not served here; see
// FirebaseAuth): carries the phone credential to enroll or to answer a sign-in challenge.
package com.google.firebase.auth;

public class PhoneMultiFactorAssertion extends MultiFactorAssertion {
    final PhoneAuthCredential credential;

    PhoneMultiFactorAssertion(PhoneAuthCredential credential) {
        this.credential = credential;
    }
}
