// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (firebase-auth is not served
// here; see FirebaseAuth): a wrong password, malformed e-mail or phone number, or wrong SMS code.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
