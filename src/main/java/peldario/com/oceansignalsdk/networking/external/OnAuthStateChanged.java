/*
 * Full authentication listener that adds email verification, multi-factor enrolment, challenge and
 * removal, account linking, and password reset outcomes to the basic sign-in callbacks.
 * Implementers must supply every method, even if they leave some empty.
 */
package peldario.com.oceansignalsdk.networking.external;

import android.os.Bundle;

import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.PhoneAuthCredential;

public interface OnAuthStateChanged extends OnSimpleAuthStateChanged  {
    void onUserEmailIsVerified(boolean emailIsVerified);
    void onUserVerificationEmailHasBeenSent(boolean emailHasBeenSent);
    void signInSecondFactorChallenge(MultiFactorResolver resolver);
    void multiFactorAuthRequestEnrolled();
    void onMultiFactorUnenRollComplete(boolean success, String message);
    void multiFactorAuthRequestFailed(String reason);
    void multiFactorAuthRequestSent();
    void accountsLinked(Bundle account);
    void accountsLinkedError(String message);
    void onMultiFactorChallengeAutoVerified(PhoneAuthCredential credential);
    void passwordResetComplete();
    void passwordResetFailed(String error);
}
