/*
 * Handles Firebase Cloud Messaging events: a refreshed registration token is sent to the backend,
 * and incoming messages are only logged. sendRegistrationToServer creates a ServerCommsHelper with
 * an auth listener and then starts it. The token is saved when that listener's signInComplete
 * fires. Every other auth callback is empty, so a failed sign-in drops the token without any
 * notice.
 */
package peldario.com.oceansignalsdk.networking.external;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebasePushMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";
    /**
     * Set before start() so the signInComplete callback can reach the helper through this field.
     * Each token refresh replaces it with a new helper.
     */
    ServerCommsHelper mServerCommsHelper;

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // FCM registration token to your app server.
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Only notification payloads are logged, so a data-only message produces just the
            // sender log line above.
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void sendRegistrationToServer(final String token) {
        this.mServerCommsHelper = new ServerCommsHelper(new OnAuthStateChanged() {
            @Override
            public void signInComplete(boolean isAnonymous, Map<String, Object> userInfo) {
                // Runs once sign-in has completed; the token is the final parameter captured from
                // onNewToken.
                mServerCommsHelper.saveMessagingToken(token);
            }

            @Override
            public void onUserEmailIsVerified(boolean verified) {

            }

            @Override
            public void signInFailed(OnProgrammingStateChanged.Error error, String code, String email, String custom_error) {

            }

            @Override
            public void signInWithTokenFailed(String custom_error) {

            }

            @Override
            public void onUserVerificationEmailHasBeenSent(boolean sent) {

            }

            @Override
            public void signInSecondFactorChallenge(MultiFactorResolver resolver) {

            }

            @Override
            public void multiFactorAuthRequestEnrolled() {

            }

            @Override
            public void onMultiFactorUnenRollComplete(boolean success, String message) {

            }

            @Override
            public void multiFactorAuthRequestFailed(String reason) {

            }

            @Override
            public void multiFactorAuthRequestSent() {

            }

            @Override
            public void accountsLinked(Bundle account) {

            }

            @Override
            public void accountsLinkedError(String message) {

            }

            @Override
            public void onMultiFactorChallengeAutoVerified(PhoneAuthCredential credential) {

            }

            @Override
            public void passwordResetComplete() {

            }

            @Override
            public void passwordResetFailed(String error) {

            }
        });
        // Called last, after the field is assigned, because the listener reads mServerCommsHelper
        // when sign-in completes.
        mServerCommsHelper.start();
    }
}
