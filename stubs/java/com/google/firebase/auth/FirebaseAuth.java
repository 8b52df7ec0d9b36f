// Stand-in for Firebase Auth (firebase-auth is not served here): a plain sign-in service whose
// accounts live in this process (one static instance). Anonymous sign-in, e-mail/password sign-in,
// linking an anonymous account with an e-mail credential (the uid stays), sign-out, reload, e-mail
// verification, password reset, ID tokens carrying the account's custom claims (roles such as
// "Dealer", "Admin"), and an SMS second factor (session, enroll/unenroll, sign-in challenge with a
// resolver). Results come back as Tasks completed on the main thread. Wrong passwords and codes fail
// with FirebaseAuthInvalidCredentialsException; an account with a second factor fails the first step
// with FirebaseAuthMultiFactorException.
//
// Nothing is sent: SMS codes (tag "PhoneAuthProvider") and e-mail links (tag "FirebaseAuth",
// "... oobCode=<code>") are written to the log with Log.i. applyActionCode(code) is what opening the
// verification link does. New accounts have no roles; accounts with roles come from the class-path
// resource /firebase/auth-accounts.json (stubs/resources/firebase/auth-accounts.json), as a project's
// administrators would have set them: {"accounts": [{"uid", "email", "password", "emailVerified",
// "claims": {...}, "customToken"}]}. signInWithCustomToken accepts only a "customToken" listed there.
//
// Test hook: FirebaseAuth.resetForTests() signs out and forgets every account, code and link; the
// next getInstance() reads the accounts file again. FirebaseUser objects from before the reset name
// accounts that no longer exist: call it before the run creates the app's objects.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Accounts, the signed-in user and pending codes live only in this process's memory, so sign-in
 * does not survive a restart as it does in Firebase. getInstance works without any initialized
 * FirebaseApp, where Firebase throws. FirebaseUser and the multi-factor classes reach accounts by
 * uid through account() instead of a server. Each method that returns a Task completes it from a
 * runnable posted to the main looper.
 */
public class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";
    static final String ACCOUNTS_RESOURCE = "/firebase/auth-accounts.json";
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static FirebaseAuth sInstance;

    static class Account {
        final String uid;
        String email;
        String password;
        boolean emailVerified;
        String customToken;
        final Map<String, Object> claims = new HashMap<>();
        final List<MultiFactorInfo> factors = new ArrayList<>();

        Account(String uid) {
            this.uid = uid;
        }
    }

    /** A code sent by SMS, for the account the session names. */
    private static class Verification {
        final String phoneNumber;
        final String code;
        final String uid;

        Verification(String phoneNumber, String code, String uid) {
            this.phoneNumber = phoneNumber;
            this.code = code;
            this.uid = uid;
        }
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, Verification> mVerifications = new HashMap<>();
    /** oobCode -> uid, for e-mail verification links. */
    private final Map<String, String> mVerifyLinks = new HashMap<>();
    private FirebaseUser mCurrentUser;

    private FirebaseAuth() {
        loadAccounts();
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /** Signs out and forgets every account, code and link; the accounts file is read again. */
    public static synchronized void resetForTests() {
        sInstance = null;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * A new anonymous account is created on every call, whereas Firebase returns the anonymous
     * user already signed in when there is one.
     */
    public Task<AuthResult> signInAnonymously() {
        Account account;
        synchronized (this) {
            account = new Account(newId(28));
            mAccounts.put(account.uid, account);
        }
        return signedIn(account);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Account account = byEmail(email);
        if (account == null || !account.password.equals(password)) {
            return failed(new FirebaseAuthInvalidCredentialsException(
                    "The supplied auth credential is incorrect, malformed or has expired."));
        }
        return signedIn(account);
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        Account found = null;
        synchronized (this) {
            for (Account account : mAccounts.values()) {
                if (account.customToken != null && account.customToken.equals(token)) {
                    found = account;
                }
            }
        }
        if (found == null) {
            return failed(new FirebaseAuthInvalidCredentialsException(
                    "The custom token format is incorrect. Please check the documentation."));
        }
        return signedIn(found);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return failed(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        Account account = byEmail(email);
        if (account == null) {
            return failed(new FirebaseException("There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        // Firebase mails a reset link whose code confirmPasswordReset accepts; here the code is
        // only logged and stored nowhere, so no reset can follow.
        Log.i(TAG, "Password reset e-mail to " + email + ": oobCode=" + newId(24));
        return done(null);
    }

    /** What opening the e-mail verification link does: the account's e-mail becomes verified. */
    public Task<Void> applyActionCode(String code) {
        String uid;
        synchronized (this) {
            uid = mVerifyLinks.remove(code);
        }
        if (uid == null) {
            return failed(new FirebaseException("The action code is invalid. This can happen if the code is malformed, expired, or has already been used."));
        }
        account(uid).emailVerified = true;
        return done(null);
    }

    public void signOut() {
        mCurrentUser = null;
    }

    // ---- used by FirebaseUser, MultiFactor, MultiFactorResolver and PhoneAuthProvider ----

    synchronized Account account(String uid) {
        return mAccounts.get(uid);
    }

    /**
     * Only a claims map is produced, with no encoded token string, and forceRefresh is never
     * consulted. A real Firebase ID token is a signed JWT whose claims also include iss, aud,
     * auth_time, iat and exp.
     */
    Task<GetTokenResult> idToken(FirebaseUser user) {
        Account account = account(user.getUid());
        Map<String, Object> claims = new HashMap<>(account.claims);
        claims.put("user_id", account.uid);
        claims.put("sub", account.uid);
        if (account.email != null) {
            claims.put("email", account.email);
            claims.put("email_verified", account.emailVerified);
        }
        return done(new GetTokenResult(claims));
    }

    Task<Void> reload(FirebaseUser user) {
        user.setEmailVerified(account(user.getUid()).emailVerified);
        return done(null);
    }

    Task<Void> sendEmailVerification(FirebaseUser user) {
        Account account = account(user.getUid());
        if (account.email == null) {
            return failed(new FirebaseException("The user has no e-mail address to verify."));
        }
        String code = newId(24);
        synchronized (this) {
            mVerifyLinks.put(code, account.uid);
        }
        Log.i(TAG, "Verification e-mail to " + account.email + ": oobCode=" + code);
        return done(null);
    }

    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        Account account = account(user.getUid());
        if (!(credential instanceof EmailAuthProvider.EmailAuthCredential)) {
            return failed(new FirebaseException("This credential type cannot be linked here."));
        }
        EmailAuthProvider.EmailAuthCredential email = (EmailAuthProvider.EmailAuthCredential) credential;
        if (account.email != null) {
            return failed(new FirebaseException("User has already been linked to the given provider."));
        }
        if (email.email == null || !email.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return failed(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        if (email.password == null || email.password.length() < 6) {
            // For a short password Firebase throws FirebaseAuthWeakPasswordException, a subclass
            // of this exception; here the base class is thrown.
            return failed(new FirebaseAuthInvalidCredentialsException(
                    "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        synchronized (this) {
            if (byEmail(email.email) != null) {
                // Firebase reports an e-mail already in use with
                // FirebaseAuthUserCollisionException; this stub uses a plain FirebaseException.
                return failed(new FirebaseException("The email address is already in use by another account."));
            }
            account.email = email.email;
            account.password = email.password;
            account.emailVerified = false;
        }
        return done(new AuthResult(user));
    }

    /** Returns {verificationId, code}. */
    synchronized String[] startPhoneVerification(String phoneNumber, MultiFactorSession session) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        String verificationId = newId(32);
        mVerifications.put(verificationId, new Verification(phoneNumber, code, session == null ? null : session.uid));
        return new String[]{verificationId, code};
    }

    /** The verification the credential answers, when its code is right for this account; it is used up. */
    private synchronized Verification check(MultiFactorAssertion assertion, String uid) {
        if (!(assertion instanceof PhoneMultiFactorAssertion)) {
            return null;
        }
        PhoneAuthCredential credential = ((PhoneMultiFactorAssertion) assertion).credential;
        Verification v = mVerifications.get(credential.verificationId);
        if (v == null || !v.code.equals(credential.smsCode) || v.uid == null || !v.uid.equals(uid)) {
            return null;
        }
        mVerifications.remove(credential.verificationId);
        return v;
    }

    private static FirebaseAuthInvalidCredentialsException wrongCode() {
        return new FirebaseAuthInvalidCredentialsException("The sms verification code used to create the phone auth"
                + " credential is invalid. Please resend the verification code sms and be sure to use the verification"
                + " code provided by the user.");
    }

    Task<Void> enroll(FirebaseUser user, MultiFactorAssertion assertion, String displayName) {
        Account account = account(user.getUid());
        if (!account.emailVerified) {
            return failed(new FirebaseException("Need to verify email first before enrolling second factors."));
        }
        Verification v = check(assertion, account.uid);
        if (v == null) {
            return failed(wrongCode());
        }
        synchronized (this) {
            account.factors.add(new PhoneMultiFactorInfo(newId(28), displayName, System.currentTimeMillis() / 1000, v.phoneNumber));
        }
        return done(null);
    }

    Task<Void> unenroll(FirebaseUser user, MultiFactorInfo factor) {
        Account account = account(user.getUid());
        synchronized (this) {
            Iterator<MultiFactorInfo> it = account.factors.iterator();
            while (it.hasNext()) {
                if (it.next().uid.equals(factor.uid)) {
                    it.remove();
                    return done(null);
                }
            }
        }
        return failed(new FirebaseException("The second factor is not enrolled on this account."));
    }

    synchronized List<MultiFactorInfo> enrolledFactors(FirebaseUser user) {
        return new ArrayList<>(account(user.getUid()).factors);
    }

    Task<AuthResult> resolveSignIn(MultiFactorSession session, MultiFactorAssertion assertion) {
        if (check(assertion, session.uid) == null) {
            return failed(wrongCode());
        }
        Account account = account(session.uid);
        FirebaseUser user = new FirebaseUser(account.uid, account.emailVerified);
        mCurrentUser = user;
        return done(new AuthResult(user));
    }

    // ---- helpers ----

    private Task<AuthResult> signedIn(Account account) {
        if (!account.factors.isEmpty()) {
            return failed(new FirebaseAuthMultiFactorException(
                    new MultiFactorResolver(new MultiFactorSession(account.uid), new ArrayList<>(account.factors))));
        }
        FirebaseUser user = new FirebaseUser(account.uid, account.emailVerified);
        mCurrentUser = user;
        return done(new AuthResult(user));
    }

    private synchronized Account byEmail(String email) {
        for (Account account : mAccounts.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private String newId(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ID_CHARS.charAt(mRandom.nextInt(ID_CHARS.length())));
        }
        return sb.toString();
    }

    void post(Runnable r) {
        mMain.post(r);
    }

    <T> Task<T> done(final T result) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    private <T> Task<T> failed(final Exception e) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private void loadAccounts() {
        try (InputStream in = FirebaseAuth.class.getResourceAsStream(ACCOUNTS_RESOURCE)) {
            if (in == null) {
                Log.w(TAG, ACCOUNTS_RESOURCE + " is not on the class path: no accounts with roles");
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONArray accounts = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject a = accounts.getJSONObject(i);
                Account account = new Account(a.getString("uid"));
                account.email = a.getString("email");
                account.password = a.getString("password");
                account.emailVerified = a.optBoolean("emailVerified", false);
                account.customToken = a.optString("customToken", null);
                JSONObject claims = a.optJSONObject("claims");
                if (claims != null) {
                    Iterator<String> keys = claims.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        account.claims.put(key, claims.get(key));
                    }
                }
                mAccounts.put(account.uid, account);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not load " + ACCOUNTS_RESOURCE, e);
        }
    }
}
