// Stand-in for Firebase Auth's PhoneAuthCredential (firebase-auth is not served here; see
// FirebaseAuth): a verification id from onCodeSent with the SMS code the user typed.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
