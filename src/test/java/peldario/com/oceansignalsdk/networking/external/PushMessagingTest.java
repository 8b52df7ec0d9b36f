/*
 * Checks the push messaging service. AppRun.start is relied on to sign a user in, and the service
 * is then built under Robolectric. After onNewToken, the test polls the database with single-value
 * reads until USERS/<uid>/FCMTOKEN holds a value, and that value must be the token. A notification
 * message is then built from a Bundle, and the service must log its body under the "FCM Service"
 * tag.
 */
package peldario.com.oceansignalsdk.networking.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;
import com.zaltefen.config.peldario.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

/** The push service saves a new token under the signed-in user and handles a message. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    @Test
    public void newTokenIsSavedForTheUserAndAMessageIsHandled() throws Exception {
        AppRun.start();
        // getCurrentUser must be non-null here, so a signed-in user must exist once AppRun.start
        // returns.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebasePushMessagingService service = Robolectric.buildService(FirebasePushMessagingService.class).create().get();

        service.onNewToken("token-for-this-phone");
        // Holds the value read in the listener callback; the polling lambda can only capture an
        // effectively final local, so it reads the value through this reference.
        AtomicReference<Object> stored = new AtomicReference<>();
        // The token is written asynchronously, so early reads can see null. Each poll adds a new
        // single-value listener until one sees a value.
        assertTrue(AppRun.waitFor(() -> {
            FirebaseDatabase.getInstance().getReference("USERS/" + uid + "/FCMTOKEN")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            stored.set(snapshot.getValue());
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
            return stored.get() != null;
        }));
        assertEquals("token-for-this-phone", stored.get());

        Bundle message = new Bundle();
        message.putString("from", "/topics/beacons");
        // In Firebase's message keys, gcm.n.e set to 1 marks the bundle as carrying a
        // notification, so getNotification() is not null, and gcm.n.body is that notification's
        // body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Your beacon battery expires next month.");
        service.onMessageReceived(new RemoteMessage(message));
        // ShadowLog records android.util.Log calls, so the handling is checked through the exact
        // logged line.
        assertTrue(ShadowLog.getLogsForTag("FCM Service").stream().anyMatch(
                item -> item.msg.equals("Notification Message Body: Your beacon battery expires next month.")));
    }
}
