// Stand-in for Firebase Auth's PhoneMultiFactorInfo (firebase-auth is not served here; see
// FirebaseAuth): an enrolled SMS second factor.
package com.google.firebase.auth;

public class PhoneMultiFactorInfo extends MultiFactorInfo {
    private final String mPhoneNumber;

    PhoneMultiFactorInfo(String uid, String displayName, long enrollmentTimestamp, String phoneNumber) {
        super(uid, displayName, enrollmentTimestamp);
        mPhoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @Override
    public String getFactorId() {
        return PhoneMultiFactorGenerator.FACTOR_ID;
    }
}
