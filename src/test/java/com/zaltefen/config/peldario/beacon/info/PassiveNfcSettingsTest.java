/*
 * Checks that passive NFC settings of MOB2 and M200 beacons, edited on the product info page, end
 * up in the tag's memory and on screen. A test reads a tag built by BeaconTag, edits a value
 * through the app's dialogs, then holds the same tag to the phone so the app writes; the
 * assertions read bytes of the ST25DV chip's memory at fixed offsets from 379 and the shown text.
 * The MMSI tests depend on the PlayServicesLocation shadow turning a simulated LocationManager fix
 * into a fused location result and on DeviceGeocoder's static address list, which each such test
 * sets. The location fix must be sent after the MMSI dialog is opened.
 */
package com.zaltefen.config.peldario.beacon.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import com.st.st25sdk.type5.st25dv.ST25DVChip;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** MOB2 / M200 passive NFC settings edited from product info, written to the tag and read back. */
@RunWith(RobolectricTestRunner.class)
public class PassiveNfcSettingsTest {

    @Test
    public void operatingModeAndHomerPowerAreWrittenToTheTagAndShown() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        BeaconRun.ownedByCurrentUser("M200", "12345678");
        NdefMessage message = BeaconTag.message(BeaconTag.NO_CONTACT_URL, BeaconTag.mob2("M200", "12345678", 235000001, 0x1B));
        // The chip is built from the same message that is delivered, and its memory is where the
        // app's writes are checked.
        ST25DVChip chip = BeaconTag.chip(BeaconRun.TAG_ID, message);
        BeaconRun.deliver(controller, message);
        TextView mode = activity.findViewById(R.id.OperatingModeContent);
        assertEquals("Open loop", mode.getText().toString());

        activity.findViewById(R.id.editOperatingModeButton).performClick();
        BeaconRun.idle(500);
        Dialog dialog = BeaconRun.dialog();
        BeaconRun.clickText(dialog.getWindow().getDecorView(), "Closed loop");
        dialog.findViewById(R.id.btn_yes).performClick();
        BeaconRun.idle(1000);
        // The write happens only when the tag is presented after the choice, so the test waits
        // until the new mode is shown.
        BeaconTag.holdToPhone(activity, BeaconTag.tag(BeaconRun.TAG_ID));
        BeaconRun.idleUntil(() -> mode.getText().toString().equals("Closed loop"));

        // Update area at 379: production flags (NFC standard config update enabled) and the
        // standard configuration flags with closed loop on.
        assertEquals(0x8B, chip.memory()[379 + 20] & 0xFF);
        assertEquals(0x9B, chip.memory()[379 + 21] & 0xFF);
        assertEquals("Closed loop", mode.getText().toString());

        // Homer self-test power: the antenna flag in the standard configuration flags.
        TextView homer = activity.findViewById(R.id.HomerPowerContent);
        assertEquals("Low", homer.getText().toString());
        activity.findViewById(R.id.editHomerPowerButton).performClick();
        BeaconRun.idle(500);
        // The homer power edit asks for a yes first; only then does the choice dialog come, which
        // is why the dialog is fetched again.
        BeaconRun.clickText(BeaconRun.dialog().getWindow().getDecorView(), activity.getString(R.string.buttonYes));
        BeaconRun.idle(500);
        dialog = BeaconRun.dialog();
        BeaconRun.clickText(dialog.getWindow().getDecorView(), "High");
        dialog.findViewById(R.id.btn_yes).performClick();
        BeaconRun.idle(1000);
        BeaconTag.holdToPhone(activity, BeaconTag.tag(BeaconRun.TAG_ID));
        BeaconRun.idleUntil(() -> homer.getText().toString().equals("High"));
        // Only bit 0x20 of the flags byte at offset 21 is checked, so other bits may differ.
        assertEquals(0x20, chip.memory()[379 + 21] & 0x20);
        assertEquals("High", homer.getText().toString());
    }

    @Test
    @Config(shadows = {PlayServicesLocation.class, DeviceGeocoder.class}, instrumentedPackages = "com.google.android.gms.location")
    public void mmsiTakesTheCountryOfTheLocationFixAndBothMmsisAreWrittenToTheTag() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        ST25DVChip chip = readM200WithoutMmsi(controller);
        TextView mmsi = activity.findViewById(R.id.mmsiContent);
        // The tag was made with MMSI 0, which the page shows as "---".
        assertEquals("---", mmsi.getText().toString());

        // No MMSI yet: the phone's location fix (in Great Britain) gives the country's MID.
        Address address = new Address(Locale.UK);
        address.setCountryCode("GB");
        address.setAdminArea("England");
        // The address list is static, so it is set here and again in each test that depends on it.
        DeviceGeocoder.addresses = Collections.singletonList(address);
        activity.findViewById(R.id.editmmsiButton).performClick();
        BeaconRun.idle(500);
        // The fix is simulated after the edit button so that the location request is already
        // registered and receives it.
        locationFix(activity, 50.9, -1.4);
        // The address is looked up on a worker thread.
        BeaconRun.idleUntil(() -> BeaconRun.dialog() != null && BeaconRun.dialog().findViewById(R.id.editTextInput) != null);
        // With a GB address the field is prefilled with MID "232"; the test then enters a full
        // nine-digit MMSI.
        enterAndWrite(activity, "232", "232004321");
        BeaconRun.idleUntil(() -> mmsi.getText().toString().equals("232004321"));
        // The MMSI is stored as a little-endian 32-bit int at offset 8 of the update area.
        assertEquals(232004321, ByteBuffer.wrap(chip.memory(), 379 + 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals("232004321", mmsi.getText().toString());

        // A group MMSI starts with a zero before the MID.
        TextView group = activity.findViewById(R.id.groupmmsiContent);
        activity.findViewById(R.id.editGroupmmsiButton).performClick();
        BeaconRun.idle(500);
        enterAndWrite(activity, "0232", "023200001");
        BeaconRun.idleUntil(() -> group.getText().toString().equals("023200001"));
        // Stored as an int, "023200001" loses its leading zero and becomes 23200001 at offset 12;
        // the page still shows the nine digits.
        assertEquals(23200001, ByteBuffer.wrap(chip.memory(), 379 + 12, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals("023200001", group.getText().toString());
    }

    @Test
    @Config(shadows = {PlayServicesLocation.class, DeviceGeocoder.class}, instrumentedPackages = "com.google.android.gms.location")
    public void closedLoopWaitsForTheMmsiAndACancelledMmsiLeavesTheFlags() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        ST25DVChip chip = readM200WithoutMmsi(controller);
        // Copies the two flag bytes at offsets 20 and 21 (the end index is exclusive) before any
        // edit, to compare later.
        byte[] flags = Arrays.copyOfRange(chip.memory(), 379 + 20, 379 + 22);
        Address address = new Address(Locale.UK);
        address.setCountryCode("GB");
        DeviceGeocoder.addresses = Collections.singletonList(address);
        TextView mode = activity.findViewById(R.id.OperatingModeContent);

        // Closed loop needs an MMSI; the beacon has none, and the MMSI asked for is cancelled.
        chooseClosedLoop(activity);
        locationFix(activity, 50.9, -1.4);
        BeaconRun.idleUntil(() -> BeaconRun.dialog() != null && BeaconRun.dialog().findViewById(R.id.editTextInput) != null);
        // Cancelling the MMSI must drop the pending closed loop change, so the next write carries
        // the old flags.
        BeaconRun.dialog().findViewById(R.id.btn_cancel).performClick();
        BeaconRun.idle(500);
        // A group MMSI written next leaves the flags as they were.
        activity.findViewById(R.id.editGroupmmsiButton).performClick();
        BeaconRun.idle(500);
        enterAndWrite(activity, "0232", "023200001");
        TextView group = activity.findViewById(R.id.groupmmsiContent);
        BeaconRun.idleUntil(() -> group.getText().toString().equals("023200001"));
        // The group MMSI write left both flag bytes unchanged, and the mode still shows open loop.
        assertArrayEquals(flags, Arrays.copyOfRange(chip.memory(), 379 + 20, 379 + 22));
        assertEquals("Open loop", mode.getText().toString());

        // Closed loop again, with the MMSI entered: its write carries the flags and the mode shows.
        chooseClosedLoop(activity);
        // No new fix is sent here; the input dialog is expected to be up after the idle inside
        // chooseClosedLoop, prefilled with "232".
        enterAndWrite(activity, "232", "232004321");
        BeaconRun.idleUntil(() -> mode.getText().toString().equals("Closed loop"));
        // The closed loop flags reach the tag in the same write as the MMSI.
        assertEquals(0x9B, chip.memory()[379 + 21] & 0xFF);
        assertEquals("Closed loop", mode.getText().toString());
    }

    /**
     * Opens the operating mode dialog, picks closed loop and confirms; nothing is written until
     * the tag is held to the phone.
     */
    private static void chooseClosedLoop(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.editOperatingModeButton).performClick();
        BeaconRun.idle(500);
        Dialog dialog = BeaconRun.dialog();
        BeaconRun.clickText(dialog.getWindow().getDecorView(), "Closed loop");
        dialog.findViewById(R.id.btn_yes).performClick();
        BeaconRun.idle(1000);
    }

    @Test
    @Config(shadows = {PlayServicesLocation.class, DeviceGeocoder.class}, instrumentedPackages = "com.google.android.gms.location")
    public void aFixWithNoAddressEndsInAnErrorWhenTheTimeRunsOut() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        readM200WithoutMmsi(controller);
        // Offshore: the geocoder knows no address for the fix.
        DeviceGeocoder.addresses = Collections.emptyList();
        activity.findViewById(R.id.editmmsiButton).performClick();
        BeaconRun.idle(500);
        // With an empty address list no country is found; the assertion expects the error dialog
        // that reports a timeout after 10 seconds.
        locationFix(activity, 47.0, -30.0);
        assertTrue(BeaconRun.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> AppRun.texts(d.getWindow().getDecorView())
                .contains("The country could not be found: Location timeout after 10 seconds."))));
    }

    /**
     * An M200 with no MMSI, owned by the user, is read on a phone that may use its location;
     * returns its tag.
     */
    private static ST25DVChip readM200WithoutMmsi(ActivityController<? extends Activity> controller) throws InterruptedException {
        // Fine location permission is granted before reading, since the MMSI dialogs use the
        // location.
        shadowOf(controller.get().getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        BeaconRun.ownedByCurrentUser("M200", "12345678");
        // The MMSI argument is 0, giving a beacon without an MMSI.
        NdefMessage message = BeaconTag.message(BeaconTag.NO_CONTACT_URL, BeaconTag.mob2("M200", "12345678", 0, 0x1B));
        ST25DVChip chip = BeaconTag.chip(BeaconRun.TAG_ID, message);
        BeaconRun.deliver(controller, message);
        return chip;
    }

    /** The phone's location provider reports a fix. */
    private static void locationFix(Activity activity, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix goes through the platform LocationManager, where the PlayServicesLocation shadow
        // has registered the app's callback.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** In the text entry dialog on screen: checks the proposal, enters the value and writes it to the tag. */
    private static void enterAndWrite(Activity activity, String proposed, String value) throws InterruptedException {
        Dialog dialog = BeaconRun.dialog();
        EditText input = dialog.findViewById(R.id.editTextInput);
        // The prefilled proposal is checked before it is replaced with the full value.
        assertEquals(proposed, input.getText().toString());
        input.setText(value);
        dialog.findViewById(R.id.btn_ok).performClick();
        BeaconRun.idle(1000);
        BeaconTag.holdToPhone(activity, BeaconTag.tag(BeaconRun.TAG_ID));
    }

    @Test
    public void batteryExpiryIsWrittenForTheBatteryReplacementRole() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        // A second account is signed in; this test depends on its battery replacement role to
        // allow the battery edit.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("battery@example.com", "battery-pass-1");
        BeaconRun.idle(500);
        NdefMessage message = BeaconTag.message(BeaconTag.NO_CONTACT_URL, BeaconTag.mob2("MOB2", "12345678", 0, 0x19));
        ST25DVChip chip = BeaconTag.chip(BeaconRun.TAG_ID, message);
        BeaconRun.deliver(controller, message);
        TextView battery = activity.findViewById(R.id.BatteryContent);
        // The tag read shows expiry month 5 and a two-digit year 30.
        assertEquals("5 / 30", battery.getText().toString());

        activity.findViewById(R.id.editBatteryButton).performClick();
        BeaconRun.idle(500);
        Dialog picker = BeaconRun.dialog();
        ((NumberPicker) picker.findViewById(R.id.monthPicker)).setValue(3);
        ((NumberPicker) picker.findViewById(R.id.yearPicker)).setValue(2031);
        picker.findViewById(R.id.okButton).performClick();
        BeaconRun.idle(1000);
        BeaconTag.holdToPhone(activity, BeaconTag.tag(BeaconRun.TAG_ID));
        BeaconRun.idleUntil(() -> battery.getText().toString().equals("3 / 31"));

        // Month 3 sits at offset 16 and the year as two digits at offset 17: 2031 is stored as 31.
        assertEquals(3, chip.memory()[379 + 16]);
        assertEquals(31, chip.memory()[379 + 17]);
        assertEquals("3 / 31", battery.getText().toString());
    }
}
