// Stand-in for Firebase Auth's PhoneAuthOptions (firebase-auth is not served here; see FirebaseAuth):
// what PhoneAuthProvider.verifyPhoneNumber needs: a number to enroll or an enrolled hint, the
// multi-factor session and the callbacks.
package com.google.firebase.auth;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

/**
 * Holds the options that verifyPhoneNumber reads directly from these fields.
 */
public class PhoneAuthOptions {
    final String phoneNumber;
    final MultiFactorSession session;
    final PhoneMultiFactorInfo hint;
    final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    private PhoneAuthOptions(Builder b) {
        phoneNumber = b.phoneNumber;
        session = b.session;
        hint = b.hint;
        callbacks = b.callbacks;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String phoneNumber;
        private MultiFactorSession session;
        private PhoneMultiFactorInfo hint;
        private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
        private Long timeoutMillis;

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        /** Kept for the shape of the call: no automatic SMS retrieval happens here. */
        public Builder setTimeout(Long timeout, TimeUnit unit) {
            this.timeoutMillis = unit.toMillis(timeout);
            return this;
        }

        /**
         * The activity is dropped here; Firebase uses it to run reCAPTCHA fallback verification.
         */
        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder setMultiFactorSession(MultiFactorSession session) {
            this.session = session;
            return this;
        }

        public Builder setMultiFactorHint(PhoneMultiFactorInfo hint) {
            this.hint = hint;
            return this;
        }

        public PhoneAuthOptions build() {
            if (callbacks == null) {
                throw new NullPointerException("You must specify callbacks on your PhoneAuthOptions. Please call #setCallbacks()");
            }
            // Firebase also refuses timeouts outside 0 to 120 seconds; this build only checks that
            // a timeout was set.
            if (timeoutMillis == null) {
                throw new NullPointerException("You must specify an auto-retrieval timeout; please call #setTimeout()");
            }
            if (hint == null && phoneNumber == null) {
                throw new IllegalArgumentException("Invalid phone number: none set and no multi-factor hint");
            }
            return new PhoneAuthOptions(this);
        }
    }
}
