// Stand-in for Firebase Auth's PhoneAuthProvider (firebase-auth is not served here; see FirebaseAuth).
// No SMS is sent: verifyPhoneNumber makes a six-digit code, writes it to the log
// (Log.i, tag "PhoneAuthProvider": "SMS to <number>: verification code <code> (verificationId <id>)")
// and calls onCodeSent on the main thread. A malformed number fails with onVerificationFailed.
package com.google.firebase.auth;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class PhoneAuthProvider {
    private static final String TAG = "PhoneAuthProvider";

    private PhoneAuthProvider() {
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(@NonNull PhoneAuthCredential credential);

        public abstract void onVerificationFailed(@NonNull FirebaseException e);

        public void onCodeSent(@NonNull String verificationId, @NonNull ForceResendingToken token) {
        }
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static void verifyPhoneNumber(final PhoneAuthOptions options) {
        final String phoneNumber = options.hint != null ? options.hint.getPhoneNumber() : options.phoneNumber;
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        if (!phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            auth.post(new Runnable() {
                @Override
                public void run() {
                    options.callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "The format of the phone number provided is incorrect. Please enter the phone number in a format"
                                    + " that can be parsed into E.164 format. E.164 phone numbers are written in the format"
                                    + " [+][country code][subscriber number including area code]."));
                }
            });
            return;
        }
        final String[] sent = auth.startPhoneVerification(phoneNumber, options.session);
        Log.i(TAG, "SMS to " + phoneNumber + ": verification code " + sent[1] + " (verificationId " + sent[0] + ")");
        auth.post(new Runnable() {
            @Override
            public void run() {
                options.callbacks.onCodeSent(sent[0], new ForceResendingToken());
            }
        });
    }
}
