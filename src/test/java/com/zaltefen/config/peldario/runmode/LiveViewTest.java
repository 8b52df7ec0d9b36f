/*
 * Drives the AIS live view end to end under Robolectric. Each test gets a fresh
 * AisTransponderStandIn at LiveViewRun.DEVICE_IP and a fresh LiveViewRun in startDevice, and
 * stopDevice stops that device afterwards. Tests connect by IP, read pages 0 to 3, open menus and
 * pop-ups, and answer dialogs found by their text through LiveViewRun.dialogWith. They check what
 * the screens show and what the device or the saved run-mode settings hold. Screen checks go
 * through waitFor, since values appear only after the device's sentences have been handled.
 */
package com.zaltefen.config.peldario.runmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static com.zaltefen.config.peldario.AppRun.texts;
import static com.zaltefen.config.peldario.AppRun.waitFor;
import static com.zaltefen.config.peldario.runmode.LiveViewRun.shows;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.runmode.fragments.FreeRunConfigPageFragment;
import com.zaltefen.config.peldario.runmode.fragments.InstrumentsFragment;
import com.zaltefen.config.peldario.runmode.fragments.OwnshipGpsInfoFragment;
import com.zaltefen.config.peldario.runmode.fragments.TargetListFragment;
import com.zaltefen.config.peldario.userconfig.HostPendingResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

import peldario.com.oceansignalsdk.datastructures.ais.FriendStructure;
import peldario.com.oceansignalsdk.datastructures.ais.RunModeSettings;
import standin.ais.AisTransponderStandIn;

/** The AIS live view, connected to the stand-in transponder by its IP address. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostPendingResult.ActivityShadow.class, HostPendingResult.PendingIntentShadow.class})
public class LiveViewTest {
    // The beacon MMSI the device reports. The target list, the New friend prompt and the alert
    // text all expect this exact number.
    private static final int MOB_MMSI = 972000123;
    // Recreated for each test in startDevice. Assertions also read its settings through
    // getSetting.
    private AisTransponderStandIn mDevice;
    private LiveViewRun mRun;

    @Before
    public void startDevice() throws Exception {
        // Listens at the same address that connect() later passes to connectByIp, so the two must
        // stay in step.
        mDevice = new AisTransponderStandIn(LiveViewRun.DEVICE_IP, AisTransponderStandIn.DEFAULT_PORT);
        mDevice.setBeaconMmsi(MOB_MMSI);
        // Started before the app run, so the device already answers when a test connects.
        mDevice.start();
        // Android plays the alarm sounds (R.raw.foghorn, R.raw.whoopwhoop).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        mRun = new LiveViewRun();
        mRun.startWithSavedDevice();
    }

    // Shared first step of the connected tests. Asserting liveViewShown here makes a failed
    // connection fail at this point, instead of later during a page lookup.
    private void connect() throws Exception {
        mRun.connectByIp(LiveViewRun.DEVICE_IP);
        assertTrue(mRun.liveViewShown());
    }

    @After
    public void stopDevice() {
        // Stops only mDevice. A device that a test creates itself has to be stopped by that test.
        mDevice.stop();
    }

    @Test
    public void statusGpsTargetsInstrumentsAndFunctionalLog() throws Exception {
        connect();
        // Status: alarms from $AIALR (position 025, VHF 002), WiFi connections, and the switches
        // sending their commands and following the device's replies.
        View status = mRun.page(0, FreeRunConfigPageFragment.class);
        // Both alarm codes must appear on page 0. The condition is polled through waitFor and its
        // boolean result is asserted.
        assertTrue(waitFor(() -> shows(status, "Code: 025") && shows(status, "Code: 002")));
        TextView connections = status.findViewById(R.id.WiFiConnections);
        // Compares the whole text with "1", so exactly one connection is expected, not merely a
        // non-empty count.
        assertTrue(waitFor(() -> connections.getText().toString().equals("1")));

        Switch silent = status.findViewById(R.id.SwitchSilentMode);
        silent.performClick();
        // Waits both for the device to store the setting and for the switch to be enabled again.
        // Only then is isChecked read, so it reflects the device's reply.
        assertTrue(waitFor(() -> "1".equals(mDevice.getSetting("Silent Mode")) && silent.isEnabled()));
        assertTrue(silent.isChecked());
        Switch longRange = status.findViewById(R.id.SwitchLongRangeMode);
        longRange.performClick();
        // Long-range mode is checked through the device's own setting key, which differs from the
        // switch's label.
        assertTrue(waitFor(() -> "1".equals(mDevice.getSetting("MESSAGE 27 ENABLED"))));
        assertTrue(longRange.isChecked());

        // Own ship from RMC/VTG; targets nearest first with CPA/TCPA; a target's detail page.
        View gps = mRun.page(1, OwnshipGpsInfoFragment.class);
        assertTrue(waitFor(() -> shows(gps, "N 50° 30' 0”") && shows(gps, "11.11 KPH") && shows(gps, "090 °")));

        View targets = mRun.page(2, TargetListFragment.class);
        // The rows are joined with "|", so the pattern fixes their order: the beacon, then
        // 235098763, then 235098761, whose MMSI must end at a row boundary. A CPA of 0.xx nm and a
        // TCPA of 1x:xx must follow.
        assertTrue(waitFor(() -> String.join("|", texts(targets)).matches(
                ".*MMSI" + MOB_MMSI + ".*MMSI235098763.*MMSI235098761\\|.*CPA0\\.\\d\\d nm.*TCPA1\\d:\\d\\d.*")));
        ViewGroup list = targets.findViewById(R.id.list);
        // Clicks every row showing that MMSI. With a single such row, this opens one detail
        // pop-up.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "MMSI235098761")) list.getChildAt(i).performClick();
        }
        View detail = mRun.popUp();
        assertTrue(waitFor(() -> shows(detail, "CARGO BRAVO") && shows(detail, "MBRV2")
                && shows(detail, "22.22 KPH") && shows(detail, "5.50 M")));

        View instruments = mRun.page(3, InstrumentsFragment.class);
        assertTrue(waitFor(() -> shows(instruments, "MTW") && shows(instruments, "14.50 C")));

        // The functional log, answered by the device's $AITRL lines: power off 10 h, silent 30 min.
        mRun.menu("Functional log");
        View log = mRun.popUp();
        // The 10-hour Power Off entry must come before the 30-minute Silent Mode entry.
        assertTrue(waitFor(() -> String.join("|", texts(log)).matches(
                ".*10H:0m\\|Power Off\\|.*0H:30m\\|Silent Mode.*")));
    }

    @Test
    public void ownShipGeneralSettingsFriendsAndAlarms() throws Exception {
        connect();
        View targets = mRun.page(2, TargetListFragment.class);
        // Waits for the crossing target to be listed before switching on the CPA alarm, because
        // the alarm dialog below names it.
        assertTrue(waitFor(() -> shows(targets, "NameCARGO BRAVO")));
        // Own-ship settings: the CPA alarm switched on; the target crossing ahead raises it.
        mRun.menu("Own ship settings");
        mRun.popUp().findViewById(R.id.CPAEnable).performClick();
        // A non-null dialog means the collision alarm was raised once the CPA switch was on.
        assertNotNull(LiveViewRun.dialogWith("CARGO BRAVO is on a collision course: 235098761"));

        // General settings: distances in nautical miles, applied to the target list.
        mRun.menu("General settings");
        mRun.popUp().findViewById(R.id.distanceNauticalMiles).performClick();
        // Every Range value must end in NM, and no KM distance may remain anywhere on the target
        // page.
        assertTrue(waitFor(() -> String.join("|", texts(targets)).matches(".*Range\\d+\\.\\d\\d NM\\|.*")
                && !shows(targets, " KM")));

        // Friends: the alerting beacon is named, raises the friend alert, is renamed and deleted.
        mRun.menu("Friends");
        // Opening Friends while an unknown beacon is alerting brings up the New friend prompt,
        // prefilled with that beacon's MMSI as checked below.
        Dialog prompt = LiveViewRun.dialogWith("New friend");
        EditText name = LiveViewRun.find(prompt.getWindow().getDecorView(), EditText.class).get(0);
        assertEquals(String.valueOf(MOB_MMSI), name.getText().toString());
        name.setText("CREW ONE");
        LiveViewRun.button(prompt.getWindow().getDecorView(), "OK").performClick();
        assertTrue(waitFor(() -> shows(mRun.popUp(), "CREW ONE") && shows(mRun.popUp(), String.valueOf(MOB_MMSI))));
        // Once the beacon has a name, the alert text gives the friend name followed by the MMSI.
        Dialog alert = LiveViewRun.dialogWith("Man overboard alert: CREW ONE (MMSI " + MOB_MMSI + ")");
        assertNotNull(alert);
        LiveViewRun.button(alert.getWindow().getDecorView(), "OK").performClick();

        mRun.popUp().findViewById(R.id.buttonEdit).performClick();
        Dialog edit = LiveViewRun.dialogWith("Edit friend");
        LiveViewRun.find(edit.getWindow().getDecorView(), EditText.class).get(0).setText("CREW TWO");
        LiveViewRun.button(edit.getWindow().getDecorView(), "OK").performClick();
        assertTrue(waitFor(() -> shows(mRun.popUp(), "CREW TWO")));
        // The single settings string must hold the renamed friend, its MMSI, and the unit and CPA
        // choices made earlier in this test, so all of them were saved together.
        String saved = LiveViewRun.savedRunModeSettings();
        assertTrue(saved, saved.contains("friendName=CREW TWO") && saved.contains("mmsi=" + MOB_MMSI)
                && saved.contains("distanceUnits=NAUTICAL_MILES") && saved.contains("isCpaEnabled=true"));

        mRun.popUp().findViewById(R.id.buttonDelete).performClick();
        LiveViewRun.button(LiveViewRun.dialogWith("Delete friend").getWindow().getDecorView(), "OK").performClick();
        assertTrue(waitFor(() -> !shows(mRun.popUp(), "CREW TWO")));
        // After deletion the name must be gone from storage too, not only from the list.
        assertTrue(!LiveViewRun.savedRunModeSettings().contains("CREW TWO"));
    }

    @Test
    public void aNewFriendPromptClosedWithBackComesBackOnTheNextAlert() throws Exception {
        connect();
        mRun.menu("Friends");
        Dialog prompt = LiveViewRun.dialogWith("New friend");
        // Back dismisses the prompt without naming the beacon.
        prompt.onBackPressed();
        assertTrue(!prompt.isShowing());
        // A new prompt is expected while the beacon is still alerting.
        assertNotNull(LiveViewRun.dialogWith("New friend"));
    }

    @Test
    public void aFriendScrolledIntoViewIsTheOneRemoved() throws Exception {
        // More friends than the list shows at once; the alerting beacon is the first.
        ArrayList<FriendStructure> friends = new ArrayList<>();
        // Fifteen friends are built. Index 0 gets MOB_MMSI, and indexes 1 to 14 get 235000101 to
        // 235000114, named CREW 0 to CREW 14.
        for (int i = 0; i < 15; i++) {
            friends.add(new FriendStructure(i == 0 ? MOB_MMSI : 235000100 + i, "CREW " + i));
        }
        RunModeSettings settings = new RunModeSettings();
        settings.setFriendsList(friends);
        // Written under the signed-in user's id before connect, so the app loads this list.
        // getCurrentUser must not be null at this point.
        FirebaseDatabase.getInstance().getReference("AIS/RUNMODESETTINGS/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                .setValue(settings);
        connect();
        mRun.menu("Friends");
        ListView list = mRun.popUp().findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getChildCount() > 0));

        // Scrolled down row by row, the list hands the row views that leave on to the rows that come.
        for (int i = 0; i < 15; i++) {
            // Each step scrolls by one row height. Fifteen steps move past the end of a 15-row
            // list, leaving CREW 14 as the last visible row.
            list.scrollListBy(list.getChildAt(0).getHeight());
            // The result is not checked. The call is made between scrolls so the list can settle
            // before getChildAt(0) is read again.
            waitFor(() -> true);
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        assertTrue(shows(last, "CREW 14"));
        // Deletes through the last visible row, whose view has been reused while scrolling. The
        // checks below confirm that CREW 14, the friend shown, is the one removed.
        last.findViewById(R.id.buttonDelete).performClick();
        LiveViewRun.button(LiveViewRun.dialogWith("Delete friend").getWindow().getDecorView(), "OK").performClick();
        assertTrue(waitFor(() -> !shows(list, "CREW 14")));
        String saved = LiveViewRun.savedRunModeSettings();
        // The first friend and the neighbouring CREW 13 must remain, so the delete did not hit
        // either of them.
        assertTrue(saved, !saved.contains("CREW 14") && saved.contains("CREW 0") && saved.contains("CREW 13"));
    }

    @Test
    public void noDeviceAtTheAddressEndsInAnErrorAndHome() throws Exception {
        // No device listens at this address in this test, so the connection fails.
        mRun.connectByIp("127.0.0.3");
        Dialog error = LiveViewRun.dialogWith("Cannot connect to the AIS device.");
        assertNotNull(error);
        LiveViewRun.button(error.getWindow().getDecorView(), "OK").performClick();
        // Pressing OK on the error must remove FreeRunFragment, taking the app back out of run
        // mode.
        assertTrue(waitFor(() -> mRun.fragment(FreeRunFragment.class) == null));
    }

    @Test
    public void savedDeviceOverItsAccessPoint() throws Exception {
        // Joined over its own access point, the device answers at R.string.AIS_Hardware_IP.
        AisTransponderStandIn device = new AisTransponderStandIn();
        // Starts a second device on its default address, running alongside mDevice from
        // startDevice.
        device.start();
        try {
            // Connects through the saved device's access point instead of by IP.
            mRun.connectToAccessPoint();
            assertTrue(mRun.liveViewShown());
            View targets = mRun.page(2, TargetListFragment.class);
            assertTrue(waitFor(() -> shows(targets, "NameCARGO BRAVO")));
        } finally {
            // Stopped in finally, because stopDevice only stops mDevice.
            device.stop();
        }
    }
}
