/*
 * Runs the admin firmware-update flow end to end under Robolectric. openFirmwareUpdate signs in
 * from the home screen and builds FirmwareUpdateActivity from the intent that screen started.
 * chooseAndView picks a file in the spinner and downloads it. startWriting then brings a simulated
 * ST25DV chip backed by an OceanBeacon into the field and delivers its Tag. Expected bytes are
 * parsed with FirmwareUpdater from the same files in the local file-server directory and compared
 * with what the beacon ends up holding. The helpers share the activity controller in sController,
 * so each test must call openFirmwareUpdate before the other helpers.
 */
package com.zaltefen.config.peldario.firmware.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.st.st25sdk.type5.st25dv.ST25DVChip;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import peldario.com.oceansignalsdk.firmware.FirmwareUpdater;
import standin.beacon.OceanBeacon;

/** An admin updates a beacon's firmware through FirmwareUpdateActivity. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    /**
     * The same bytes identify the chip placed in the field, the mock Tag handed to the activity
     * and the chip removed after each test, so the three stay in step by sharing this constant.
     */
    private static final byte[] TAG_ID = {0x17, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, (byte) 0xE0};

    @After
    public void removeTag() {
        // Runs after every test, passed or failed, so a chip placed by startWriting is not left in
        // the field for the next test.
        ST25DVChip.removeFromField(TAG_ID);
    }

    @Test
    public void adminWritesSmallImageThroughBootloader() throws Exception {
        Activity update = openFirmwareUpdate();
        OceanBeacon beacon = new OceanBeacon("PLB3", "12345678");
        String file = "plb3_01.2.00.bin";
        chooseAndView(update, file);
        // The viewed file's details must include the product and the version in both its plain and
        // v-prefixed forms; containsAll ignores order and any other texts on screen.
        assertTrue(AppRun.texts(update.getWindow().getDecorView()).containsAll(
                Arrays.asList("PLB3", "01.2.00", "v01.2.00", "Stand-in image")));

        startWriting(update, beacon);
        // The write goes block by block, so the longer waitLong is used, and both the beacon
        // holding an image and the complete button showing must hold together.
        assertTrue(waitLong(() -> beacon.getFirmwareImage() != null
                && update.findViewById(R.id.completeButton).getVisibility() == View.VISIBLE));
        byte[] image = new FirmwareUpdater(serverFile(file)).getFirmware().getRawFirmwareDataExcludingMagicNumbers();
        // Only the first image.length bytes of the beacon's image are compared (copyOf pads with
        // zeros if it is shorter), and the expected bytes leave out the magic numbers.
        assertArrayEquals(image, Arrays.copyOf(beacon.getFirmwareImage(), image.length));
    }

    @Test
    public void adminWritesLargeImageThroughEfrWriter() throws Exception {
        Activity update = openFirmwareUpdate();
        OceanBeacon beacon = new OceanBeacon("PLB3", "12345678");
        // The beacon gets a 65536-byte application area and is put into its bootloader before the
        // tag appears; below, the full raw firmware, magic numbers included, is compared over its
        // whole length.
        beacon.setApplicationAreaSize(65536);
        beacon.restartInBootloader();
        String file = "plb3_efr_02.0.00.bin";
        chooseAndView(update, file);
        assertTrue(AppRun.texts(update.getWindow().getDecorView()).containsAll(
                Arrays.asList("PLB3", "02.0.00", "Stand-in large image")));

        startWriting(update, beacon);
        assertTrue(waitLong(() -> beacon.getFirmwareImage() != null
                && update.findViewById(R.id.completeButton).getVisibility() == View.VISIBLE));
        assertArrayEquals(new FirmwareUpdater(serverFile(file)).getFirmware().getRawFirmwareData(),
                beacon.getFirmwareImage());
        // The start_update view's text changing to the completed string marks the end of the flow.
        assertEquals(update.getString(R.string.completed_firmware_update),
                ((TextView) update.findViewById(R.id.start_update)).getText().toString());
    }

    @Test
    public void anotherProductStopsTheUpdateBeforeItsRestart() throws Exception {
        Activity update = openFirmwareUpdate();
        // The beacon reports product EPIRB3, while the chosen file is for PLB3.
        OceanBeacon beacon = new OceanBeacon("EPIRB3", "12345678");
        chooseAndView(update, "plb3_01.2.00.bin");
        startWriting(update, beacon);
        // The expected dialog text is the error string formatted with SEND_MESSAGE_00, and the
        // test polls until the latest dialog shows it.
        String error = update.getString(R.string.firmware_update_error, "SEND_MESSAGE_00");
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(error)));
        // The refused update leaves the beacon without any image.
        assertEquals(null, beacon.getFirmwareImage());
    }

    @Test
    public void screenRebuiltDuringADownloadShowsTheListingAgain() throws Exception {
        Activity first = openFirmwareUpdate();
        // The downloads started from here on wait until the screen has been rebuilt.
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is queued in held instead of running, so the download clicked below
        // cannot finish on the first activity.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        assertTrue(AppRun.waitFor(() -> first.findViewById(R.id.selectFirmware).getVisibility() == View.VISIBLE));
        first.findViewById(R.id.downloadButton).performClick();
        // recreate destroys the first activity and builds a new one on the same shared controller
        // while the download is still held.
        sController.recreate();
        // Releasing the queued tasks lets the download finish after the rebuild, and the new
        // activity must still show the file listing.
        held.forEach(Runnable::run);
        Activity update = sController.get();
        assertTrue(AppRun.waitFor(() -> update.findViewById(R.id.selectFirmware).getVisibility() == View.VISIBLE));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fileWithBadCrcIsRefusedWithItsDialog() throws Exception {
        Activity update = openFirmwareUpdate();
        Spinner spinner = update.findViewById(R.id.spinner);
        assertTrue(AppRun.waitFor(() -> update.findViewById(R.id.selectFirmware).getVisibility() == View.VISIBLE));
        // The spinner is set to the bad-CRC file by its position in the adapter.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition("plb3_01.1.00_badcrc.bin"));
        update.findViewById(R.id.downloadButton).performClick();
        String refusal = update.getString(R.string.file_crc);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refusal)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // While the refusal dialog is up, the write button stays hidden, so nothing can be written
        // from this file.
        assertEquals(View.GONE, update.findViewById(R.id.fab).getVisibility());

        // Clicking the dialog's yes button brings the screen back to the file listing.
        clickText(dialog.getWindow().getDecorView(), update.getString(android.R.string.yes));
        assertTrue(AppRun.waitFor(() -> update.findViewById(R.id.selectFirmware).getVisibility() == View.VISIBLE));
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text equals the given one,
     * without stopping at the first match. Buttons are TextViews, so dialog buttons are found, and
     * contentEquals compares styled text by its characters.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /**
     * Enables the NFC system feature, signs in as admin, waits for the firmware button to become
     * visible and clicks it. Robolectric does not launch started activities itself, so the started
     * intent is taken and FirmwareUpdateActivity is built from it with setup(), which takes it
     * through create, start and resume.
     */
    static Activity openFirmwareUpdate() throws Exception {
        // The phone has NFC.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity main = AppRun.start().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu);
        main.findViewById(R.id.signInOut).performClick();
        // The result is not asserted; if the sign-in fields never appear, the setText calls below
        // fail.
        AppRun.waitFor(() -> main.findViewById(R.id.editText_email) != null);
        ((EditText) main.findViewById(R.id.editText_email)).setText("admin@example.com");
        ((EditText) main.findViewById(R.id.editText_password)).setText("admin-pass-1");
        main.findViewById(R.id.button_signIn).performClick();
        View button = main.findViewById(R.id.beaconFirmwareUpdateButton);
        assertTrue(AppRun.waitFor(() -> button.getVisibility() == View.VISIBLE));
        main.findViewById(R.id.beaconsButton).performClick();
        button.performClick();
        // getNextStartedActivity takes the intent that the firmware button's click started off the
        // queue.
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<FirmwareUpdateActivity> controller =
                Robolectric.buildActivity(FirmwareUpdateActivity.class, started).setup();
        sController = controller;
        return controller.get();
    }

    /**
     * Set by each openFirmwareUpdate and read by startWriting and the recreate test; because it is
     * static, a test must open the screen before anything uses it.
     */
    private static ActivityController<FirmwareUpdateActivity> sController;

    static void chooseAndView(Activity update, String file) throws Exception {
        Spinner spinner = update.findViewById(R.id.spinner);
        // Waits for the listing before selecting by name; the write button becoming visible
        // afterwards is the sign that the download finished.
        assertTrue(AppRun.waitFor(() -> update.findViewById(R.id.selectFirmware).getVisibility() == View.VISIBLE));
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
        spinner.setSelection(adapter.getPosition(file));
        update.findViewById(R.id.downloadButton).performClick();
        assertTrue(AppRun.waitFor(() -> update.findViewById(R.id.fab).getVisibility() == View.VISIBLE));
    }

    /**
     * The write button opens the write page for the firmware on view; then the tag with the beacon
     * behind it comes into the field, and Android hands its Tag to the activity.
     */
    static void startWriting(Activity update, OceanBeacon beacon) throws InterruptedException {
        update.findViewById(R.id.fab).performClick();
        // Waits for the write page's start_update view before the tag comes into the field; the
        // result is not asserted.
        AppRun.waitFor(() -> update.findViewById(R.id.start_update) != null);
        // The chip, built with the shared TAG_ID and backed by the beacon, is registered as being
        // in the field.
        ST25DVChip.placeInField(new ST25DVChip(TAG_ID, 512, beacon));
        Tag tag = Tag.createMockTag(TAG_ID, new int[]{5}, new android.os.Bundle[]{new android.os.Bundle()}, 0L);
        // The Tag reaches the activity as an ACTION_TECH_DISCOVERED intent through the shared
        // controller's newIntent, the path a tag takes to an activity already in the foreground.
        sController.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    /** As AppRun.waitFor, for the block-by-block writes: runs the main looper for up to three minutes. */
    static boolean waitLong(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 180_000;
        // Each pass checks the condition, runs the main looper's queued work, then sleeps 2 ms so
        // background threads can progress.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(2);
        }
        // A last looper run and check, so a condition met during the final sleep or right at the
        // deadline is still reported as true.
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    static byte[] serverFile(String name) throws Exception {
        // The path is relative to the working directory the tests run in.
        return Files.readAllBytes(Paths.get("stubs/fileserver/downloads.example/plb3", name));
    }
}
