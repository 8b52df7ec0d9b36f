// Stand-in for Firebase Auth's PhoneMultiFactorGenerator (firebase-auth is not served here; see
// FirebaseAuth).
package com.google.firebase.auth;

public class PhoneMultiFactorGenerator {
    public static final String FACTOR_ID = "phone";

    private PhoneMultiFactorGenerator() {
    }

    public static PhoneMultiFactorAssertion getAssertion(PhoneAuthCredential credential) {
        return new PhoneMultiFactorAssertion(credential);
    }
}
