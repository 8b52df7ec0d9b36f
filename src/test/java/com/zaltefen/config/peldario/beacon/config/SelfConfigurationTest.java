/*
 * Runs a user's own configuration from a server-granted credit through to ownership of the beacon.
 * A callable function first grants one configuration. The self-configuration screen then accepts
 * the tag's NDEF record and opens the configuration fragment. The test checks the state that the
 * app records for each step, and shows that a remote NEXT command written to the database moves
 * the screen on and is answered COMPLETE. After programming and printing, the credit count falls
 * to zero and the beacon is listed as owned. A later home-screen tag read then opens beacon
 * information, and the dealer's own configuration opens visible. The helpers state and read poll
 * single database reads.
 */
package com.zaltefen.config.peldario.beacon.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.info.BeaconInformationFragment;
import com.zaltefen.config.peldario.home.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import EvmeMex.datastructures.beacon.RemoteActions;
import EvmeMex.networking.external.CommandType;
import EvmeMex.networking.external.ResponseStatus;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;

/** A signed-in user configures their own beacon with a configuration the server grants. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class SelfConfigurationTest {
    /**
     * Differs from the dealer test's tag IDs only in the last byte.
     */
    static final byte[] TAG_ID = {(byte) 0xE0, 0x02, 0x26, 0x01, 0x02, 0x03, 0x04, 0x07};

    @After
    public void finish() {
        BeaconRun.finish();
    }

    @Test
    public void grantedUserConfiguresTheBeaconWithRemoteCommandsAndOwnsItAfterwards() throws Exception {
        Activity activity = BeaconRun.startSignedIn("dealer@example.com", "dealer-pass-1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The server's administration grants the user one configuration.
        Map<String, Object> grant = new HashMap<>();
        // Grants exactly one configuration, so after one run the count should reach 0.
        grant.put("numberOfConfigurationsToAdd", 1);
        grant.put("beaconBasicInformation", new HashMap<String, Object>());
        // Calls the server function directly and waits for the Task to finish; the test stops here
        // if the grant fails.
        Task<?> granted = FirebaseFunctions.getInstance().getHttpsCallable("addUserBeaconConfigurations").call(grant);
        AppRun.waitFor(granted::isComplete);
        assertTrue(granted.isSuccessful());

        activity.findViewById(R.id.beaconsButton).performClick();
        activity.findViewById(R.id.selfConfigureBeaconsButton).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.animationView) != null);
        BeaconRun.epirb("2201234X", TAG_ID);
        // The record carries the same product, serial and the "R12345" value that the
        // BeaconBasicInformation below is built from, so both produce the same beaconKey.
        BeaconRun.deliverNdef(BeaconRun.ndefDatabase("EPIRB3", "2201234X", 0x0123, "R12345", 46));
        // The fragment appears only because the granted credit is available; without it the
        // no-configurations dialog of BuyConfigurationsTest appears instead.
        AppRun.waitFor(() -> fragment(activity, MainActivity.BEACON_CONFIG) != null);
        BeaconRun.tap(activity, TAG_ID);
        BeaconRun.waitFor(() -> DealerConfigurationTest.visible(activity, R.id.spinner_country));
        String beaconKey = new BeaconBasicInformation("EPIRB3", "2201234X", "291", "046", "R12345").getTacAndSerial();
        String entry = "BEACON/USER_CONFIG/BY_USER/" + uid + "/EPIRB3/" + beaconKey;
        // Reaching the country page records CONFIG_COUNTRY for this configuration.
        assertEquals("CONFIG_COUNTRY", state(uid, beaconKey));

        // The remote helper moves the user on from the country page.
        FirebaseDatabase.getInstance().getReference(entry).child("remoteControlAction")
                .setValue(new RemoteActions(CommandType.NEXT, ResponseStatus.PENDING_RESPONSE));
        // Writing NEXT with PENDING_RESPONSE under the entry node moves the app to the protocol
        // page without any click.
        BeaconRun.waitFor(() -> DealerConfigurationTest.visible(activity, R.id.spinner_loc_protocol));
        assertEquals("CONFIG_PROTOCOL", state(uid, beaconKey));
        // The app answers the remote command by setting its response to COMPLETE.
        assertEquals("COMPLETE", read(entry + "/remoteControlAction/response"));

        // From the protocol page, Next with the default choices leads to the program button.
        activity.findViewById(R.id.button_next).performClick();
        BeaconRun.waitFor(() -> DealerConfigurationTest.visible(activity, R.id.button_program));
        DealerConfigurationTest.program(activity, TAG_ID);
        // This class only shadows PdfDocument, so the printing here runs without the dealer test's
        // print and label capture.
        activity.findViewById(R.id.button_print_reg_cert).performClick();
        activity.findViewById(R.id.button_print_prog_cert).performClick();
        activity.findViewById(R.id.button_print_reg_labels).performClick();
        BeaconRun.settle();
        // One credit granted minus one configuration used leaves 0, stored as a Long.
        assertEquals(0L, read("BEACON/USER_CONFIG/CREDITS/" + uid + "/configurationsLeft"));
        activity.findViewById(R.id.button_next).performClick();
        // Next on the forms page closes the configuration fragment.
        BeaconRun.waitFor(() -> fragment(activity, MainActivity.BEACON_CONFIG) == null);
        // Ownership is recorded under the user, and its entry names the product EPIRB3.
        Object owned = read("BEACON/USER_OWNED/BY_USER/" + uid);
        assertNotNull(owned);
        assertTrue(owned.toString(), owned.toString().contains("EPIRB3"));

        // Afterwards a tag tapped at home is read as a beacon, not taken the self-configuration way.
        BeaconRun.deliverNdef(BeaconRun.ndefDatabase("EPIRB3", "2201234X", 0x0123, "R12345", 46));
        // Once the beacon is owned, a home-screen tag read opens BeaconInformationFragment instead
        // of starting self-configuration.
        assertTrue(AppRun.waitFor(() -> ((FragmentActivity) activity).getSupportFragmentManager().getFragments()
                .stream().anyMatch(f -> f instanceof BeaconInformationFragment)));
        activity.onBackPressed();
        // Going back must leave no fragments, so the next step starts from the home screen.
        AppRun.waitFor(() -> ((FragmentActivity) activity).getSupportFragmentManager().getFragments().isEmpty());

        // And the dealer's own configuration is not the hidden self-configuration.
        activity.findViewById(R.id.configureBeaconsButton).performClick();
        // The dealer's configuration first shows the EULA accept button, which must be pressed.
        AppRun.waitFor(() -> activity.findViewById(R.id.buttonAccept) != null);
        activity.findViewById(R.id.buttonAccept).performClick();
        BeaconRun.waitFor(() -> fragment(activity, MainActivity.BEACON_CONFIG) != null);
        // The BEACON_CONFIG fragment must be shown, not left hidden as it is during
        // self-configuration.
        assertFalse(fragment(activity, MainActivity.BEACON_CONFIG).isHidden());
    }

    /**
     * Returns null when no fragment has this tag; the waits above use that to track opening and
     * closing.
     */
    static Fragment fragment(Activity activity, String tag) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Takes two reads: the token from the user's entry, then the state under the per-product node,
     * keyed by user and token. A missing token makes the path contain "null".
     */
    static Object state(String uid, String beaconKey) throws Exception {
        String token = (String) read("BEACON/USER_CONFIG/BY_USER/" + uid + "/EPIRB3/" + beaconKey + "/token");
        return read("BEACON/USER_CONFIG/BY_PRODUCT/EPIRB3/" + beaconKey + "/" + uid + "/" + token + "/metadata/state");
    }

    /**
     * Polls a single read until the sentinel is replaced; returns null for an absent node and
     * otherwise the database value, with whole numbers as Long.
     */
    static Object read(String path) throws Exception {
        AtomicReference<Object> value = new AtomicReference<>("unread");
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppRun.waitFor(() -> !"unread".equals(value.get()));
        return value.get();
    }
}
