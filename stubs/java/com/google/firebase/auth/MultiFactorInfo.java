// Stand-in for Firebase Auth's MultiFactorInfo (firebase-auth is not served here; see FirebaseAuth).
package com.google.firebase.auth;

public abstract class MultiFactorInfo {
    final String uid;
    final String displayName;
    final long enrollmentTimestamp;

    MultiFactorInfo(String uid, String displayName, long enrollmentTimestamp) {
        this.uid = uid;
        this.displayName = displayName;
        this.enrollmentTimestamp = enrollmentTimestamp;
    }

    public abstract String getFactorId();
}
