// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served here; see FirebaseAuth). The
// e-mail verification flag is the one read at sign-in or at the last reload(), as in Firebase.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final String mUid;
    private boolean mEmailVerified;

    FirebaseUser(String uid, boolean emailVerified) {
        mUid = uid;
        mEmailVerified = emailVerified;
    }

    public String getUid() {
        return mUid;
    }

    public boolean isAnonymous() {
        return FirebaseAuth.getInstance().account(mUid).email == null;
    }

    public String getEmail() {
        return FirebaseAuth.getInstance().account(mUid).email;
    }

    public boolean isEmailVerified() {
        return mEmailVerified;
    }

    void setEmailVerified(boolean emailVerified) {
        mEmailVerified = emailVerified;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return FirebaseAuth.getInstance().idToken(this);
    }

    public Task<Void> reload() {
        return FirebaseAuth.getInstance().reload(this);
    }

    public Task<Void> sendEmailVerification() {
        return FirebaseAuth.getInstance().sendEmailVerification(this);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }

    public MultiFactor getMultiFactor() {
        return new MultiFactor(this);
    }
}
