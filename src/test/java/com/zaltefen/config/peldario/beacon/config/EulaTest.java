/*
 * Checks that a dealer must accept the current EULA before the beacon configuration opens. With
 * NFC enabled on the simulated phone, the test signs in through the app's own screen and opens the
 * configuration, which shows the EULA text first. Declining closes the EULA without adding the
 * BEACON_CONFIG fragment and stores nothing. Accepting on a second try adds that fragment and
 * stores Boolean.TRUE under the user's EULA record. accepted reads that record once and blocks
 * until the read answers.
 */
package com.zaltefen.config.peldario.beacon.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.home.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** A dealer whose current EULA is not accepted sees it before the configuration. */
@RunWith(RobolectricTestRunner.class)
public class EulaTest {

    /**
     * Runs after every test, including failed ones, so BeaconRun's teardown always takes place.
     */
    @After
    public void finish() {
        BeaconRun.finish();
    }

    @Test
    public void dealerDeclinesThenAcceptsTheEulaBeforeConfiguration() throws Exception {
        // Sets the phone up before the app starts, unlike the startSignedIn helpers used in the
        // other tests.
        BeaconRun.phoneWithNfc();
        Activity activity = AppRun.start().get();
        BeaconRun.signIn(activity, "dealer@example.com", "dealer-pass-1");
        activity.findViewById(R.id.beaconsButton).performClick();
        activity.findViewById(R.id.configureBeaconsButton).performClick();

        AppRun.waitFor(() -> activity.findViewById(R.id.eulaText) != null);
        // Checks the agreement's opening heading rather than the whole text.
        assertTrue(((TextView) activity.findViewById(R.id.eulaText)).getText().toString()
                .startsWith("END USER LICENCE AGREEMENT"));
        activity.findViewById(R.id.buttonDecline).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.eulaText) == null);
        // After a decline, no configuration fragment is added under the BEACON_CONFIG tag.
        assertNull(fragments(activity).findFragmentByTag(MainActivity.BEACON_CONFIG));
        // Null means the acceptance node does not exist, so declining writes nothing rather than
        // false.
        assertNull(accepted());

        // Pressing configure again shows the EULA again, because nothing was accepted.
        activity.findViewById(R.id.configureBeaconsButton).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.eulaText) != null);
        activity.findViewById(R.id.buttonAccept).performClick();
        AppRun.waitFor(() -> fragments(activity).findFragmentByTag(MainActivity.BEACON_CONFIG) != null);
        assertNull(activity.findViewById(R.id.eulaText));
        assertNotNull(fragments(activity).findFragmentByTag(MainActivity.BEACON_CONFIG));
        // Boolean.TRUE is compared with equals, so a stored string "true" would fail.
        assertEquals(Boolean.TRUE, accepted());
    }

    /**
     * Requires the activity to be a FragmentActivity; the cast throws otherwise.
     */
    private static androidx.fragment.app.FragmentManager fragments(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    /** What the database holds for the dealer's acceptance of EULA 1. */
    private static Object accepted() throws Exception {
        // The "unread" sentinel tells a read that has not answered apart from one that answered
        // null.
        AtomicReference<Object> value = new AtomicReference<>("unread");
        FirebaseDatabase.getInstance().getReference("USERS")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("LEGAL/EULA/Ocean Signal/1")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value.set(snapshot.getValue());
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Unlike configurationsLeft in BuyConfigurationsTest, this lets InterruptedException pass
        // up through the method's throws clause.
        AppRun.waitFor(() -> !"unread".equals(value.get()));
        return value.get();
    }
}
