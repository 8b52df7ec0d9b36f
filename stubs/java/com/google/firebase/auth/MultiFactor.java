// Stand-in for Firebase Auth's MultiFactor (firebase-auth is not served here; see FirebaseAuth): the
// second factors enrolled on one account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.List;

public class MultiFactor {
    private final FirebaseUser mUser;

    MultiFactor(FirebaseUser user) {
        mUser = user;
    }

    public Task<MultiFactorSession> getSession() {
        return FirebaseAuth.getInstance().done(new MultiFactorSession(mUser.getUid()));
    }

    public Task<Void> enroll(MultiFactorAssertion assertion, String displayName) {
        return FirebaseAuth.getInstance().enroll(mUser, assertion, displayName);
    }

    public Task<Void> unenroll(MultiFactorInfo factorInfo) {
        return FirebaseAuth.getInstance().unenroll(mUser, factorInfo);
    }

    public List<MultiFactorInfo> getEnrolledFactors() {
        return FirebaseAuth.getInstance().enrolledFactors(mUser);
    }
}
