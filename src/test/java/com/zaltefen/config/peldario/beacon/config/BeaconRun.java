package com.zaltefen.config.peldario.beacon.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.Dialog;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Parcelable;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.st.st25sdk.type5.st25dv.ST25DVChip;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.beacon.OceanBeacon;

/** Plays the user's and the host's part in the beacon configuration runs. */
final class BeaconRun {
    private BeaconRun() {
    }

    /** The phone the runs use has NFC (the host's part); call before AppRun.start(). */
    static void phoneWithNfc() {
        // A spinner tells its listener of a new selection at its next layout, as on a phone,
        // rather than inside setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** Puts the spinner selection back to Robolectric's default for other runs. */
    static void finish() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Signs in through the pop-up menu's sign-in form and waits for the signed-in home screen. */
    static void signIn(Activity activity, String email, String password) throws Exception {
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.menu);
        activity.findViewById(R.id.signInOut).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.editText_email) != null);
        ((EditText) activity.findViewById(R.id.editText_email)).setText(email);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(password);
        activity.findViewById(R.id.button_signIn).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.loadingLayout).getVisibility() != View.VISIBLE
                && dialogWith(activity.getString(R.string.setup_mfa_now)) != null);
        // The app offers to set up the SMS second factor after the first sign-in.
        press(android.R.string.no, activity);
    }

    static ActivityController<? extends Activity> sController;

    /** Starts the app on a phone with NFC and signs in. */
    static Activity startSignedIn(String email, String password) throws Exception {
        phoneWithNfc();
        sController = AppRun.start();
        Activity activity = sController.get();
        signIn(activity, email, password);
        return activity;
    }

    /** The beacon's NFC database (the layout Plb3BeaconDatabase reads), as its tag's NDEF record holds it. */
    static byte[] ndefDatabase(String product, String serial, int tac, String rakon, int productCode) {
        ByteBuffer db = ByteBuffer.allocate(400).order(ByteOrder.LITTLE_ENDIAN);
        db.put(new byte[]{1, 0, 0}).put((byte) 5).put((byte) 30).putShort((short) 100).putInt(7).putShort((short) tac);
        db.put(Arrays.copyOf(serial.getBytes(StandardCharsets.US_ASCII), 9));
        db.put(Arrays.copyOf(rakon.getBytes(StandardCharsets.US_ASCII), 7));
        db.put(new byte[11]);
        db.put(Arrays.copyOf(product.getBytes(StandardCharsets.US_ASCII), 9));
        db.position(db.position() + 6 + 2 + 4 + 4 + 2 + 2 + 2 + 2 + 3 + 2 + 2 + 1 + 18 + 4);
        db.putShort((short) productCode);
        return db.array();
    }

    /** Android delivers the tag's NDEF message to the activity in front (foreground dispatch). */
    static void deliverNdef(byte[] database) {
        NdefMessage message = new NdefMessage(NdefRecord.createMime("application/octet-stream", database));
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
        sController.newIntent(intent);
    }

    /** Starts the app on a phone with NFC, signs in, accepts the EULA: the configuration's first page. */
    static Activity startConfigurationAs(String email, String password) throws Exception {
        Activity activity = startSignedIn(email, password);
        activity.findViewById(R.id.beaconsButton).performClick();
        activity.findViewById(R.id.configureBeaconsButton).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.buttonAccept) != null);
        activity.findViewById(R.id.buttonAccept).performClick();
        waitFor(() -> activity.findViewById(R.id.step_view) != null);
        return activity;
    }

    /** An EPIRB3 as it leaves the factory (UK MID, standard location, 2030 battery). */
    static OceanBeacon epirb(String serial, byte[] tagId) {
        OceanBeacon beacon = beacon("EPIRB3", serial, tagId);
        beacon.setTac(0x0123);
        beacon.setConfiguration(0, 0x11, 232, new int[18]);
        beacon.setField("Battery Expiry Month", "05");
        beacon.setField("Battery Expiry Year", "30");
        beacon.setField("Product Brand", "5");
        beacon.setField("UniqueId", "007");
        beacon.setField("Product Code", "46");
        return beacon;
    }

    /** Runs the main looper, moving its clock on, until the condition holds (or 30 s of app time). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Lets half a second of app time pass (layouts, posted work). */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** A beacon wired to a stand-in ST25DV tag placed in the phone's field. */
    static OceanBeacon beacon(String product, String serial, byte[] tagId) {
        OceanBeacon beacon = new OceanBeacon(product, serial);
        ST25DVChip.placeInField(new ST25DVChip(tagId, 512, beacon));
        return beacon;
    }

    /** Android hands the tag to the reader-mode callback the app registered. */
    static void tap(Activity activity, byte[] tagId) {
        Tag tag = Tag.createMockTag(tagId, new int[]{TagTechnology.NFC_V}, new Bundle[]{new Bundle()}, 0L);
        Shadows.shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(tag);
    }

    /** The user picks the item with this text; the spinner reports it at its next layout. */
    static void choose(Spinner spinner, String item) throws InterruptedException {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** The showing dialog whose window holds all these texts, or null. */
    static Dialog dialogWith(String... texts) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            List<String> shown = AppRun.texts(dialog.getWindow().getDecorView());
            boolean all = true;
            for (String t : texts) all &= shown.stream().anyMatch(s -> s.contains(t));
            if (all) return dialog;
        }
        return null;
    }

    static void press(int textRes, Activity activity) {
        press(activity.getString(textRes));
    }

    /** Clicks the button with this text in the showing dialog that says message. */
    static void press(String text, String message) {
        pressIn(dialogWith(message), text);
    }

    static void pressIn(Dialog dialog, String text) {
        View button = find(dialog.getWindow().getDecorView(), text);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the button with this text in the showing dialogs. */
    static void press(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View button = find(dialog.getWindow().getDecorView(), text);
            if (button != null) {
                button.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no dialog button " + text);
    }

    /** The visible view showing exactly this text under root, or null. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A PT-P710BT label printer is paired and Bluetooth is on (the host's part); the action prints
     * to it. Returns how many labels the raster job it received holds, after checking its form.
     */
    static int printLabels(Runnable action) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:80:92:0A:0B:0C");
        ((ShadowBluetoothDevice) Shadow.extract(printer)).setName("PT-P710BT4321");
        Shadows.shadowOf(adapter).setBondedDevices(Set.of(printer));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLabelPrinter.sReader = null;
        ShadowLabelPrinter.sReceived.reset();
        action.run();
        waitFor(() -> ShadowLabelPrinter.sReader != null);
        ShadowLabelPrinter.sReader.join(60000);
        settle();
        byte[] job = ShadowLabelPrinter.sReceived.toByteArray();
        // Invalidate, initialise, raster mode; then per label its settings, raster lines and print.
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1B, 0x69, 0x61, 0x01}, Arrays.copyOfRange(job, 100, 106));
        int at = 106, labels = 0, dark = 0;
        while (at < job.length) {
            assertEquals(0x7A, job[at + 2]);
            at += 13 + 4 + 4 + 5 + 2;
            labels++;
            for (; job[at] == 0x5A || job[at] == 0x47; at += job[at] == 0x5A ? 1 : 20) {
                if (job[at] == 0x47) dark++;
            }
            assertEquals(at == job.length - 1 ? 0x1A : 0x0C, job[at++]);
        }
        assertTrue(dark > 0);
        return labels;
    }
}
