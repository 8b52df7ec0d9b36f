// Stand-in for Firebase Auth's MultiFactorResolver (firebase-auth is not served here; see FirebaseAuth):
// finishes a sign-in that stopped at the second factor.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.List;

public class MultiFactorResolver {
    private final MultiFactorSession mSession;
    private final List<MultiFactorInfo> mHints;

    MultiFactorResolver(MultiFactorSession session, List<MultiFactorInfo> hints) {
        mSession = session;
        mHints = hints;
    }

    public List<MultiFactorInfo> getHints() {
        return mHints;
    }

    public MultiFactorSession getSession() {
        return mSession;
    }

    public Task<AuthResult> resolveSignIn(MultiFactorAssertion assertion) {
        return FirebaseAuth.getInstance().resolveSignIn(mSession, assertion);
    }
}
