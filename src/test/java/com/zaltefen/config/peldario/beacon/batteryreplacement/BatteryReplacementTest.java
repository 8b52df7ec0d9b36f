/*
 * Drives the battery replacement flow end to end under Robolectric. toWritePage delivers a SART
 * tag's NDEF intent, opens the flow from the menu, grants the camera and scans a refused code and
 * then an accepted one, stopping once NFC reader mode is on. Each test then puts an ST25DV chip
 * holding a database in the field, dispatches the matching mock Tag and checks the seven
 * update-area bytes in the chip's memory and what the screen shows. The chip and the mock Tag
 * share TAG_ID, and the chip is taken out of the field after each test.
 */
package com.zaltefen.config.peldario.beacon.batteryreplacement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.st.st25sdk.type5.st25dv.ST25DVChip;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import EvmeMex.datastructures.beacon.UpdateNFCMemoryResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** A SART's battery is replaced, the new battery's QR code scanned and its expiry written to the tag. */
@RunWith(RobolectricTestRunner.class)
public class BatteryReplacementTest {
    /**
     * One id serves both the chip placed in the field and the mock Tag that is dispatched, so the
     * app's reads and writes reach that chip.
     */
    private static final byte[] TAG_ID = {0x16, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, (byte) 0xE0};

    @After
    public void removeTag() {
        // Runs after every test, pass or fail, so a chip placed by one test is not still in the
        // field for the next.
        ST25DVChip.removeFromField(TAG_ID);
    }

    @Test
    public void newBatteryExpiryIsScannedWrittenAndReadBack() throws Exception {
        // The NDEF intent carries serial 98765432 with a March 2027 battery, and the scanned code
        // "0530" stages a May 2030 expiry.
        FragmentActivity main = toWritePage(SartTag.database("98765432", 3, 27), "0530");
        ST25DVChip chip = SartTag.inField(TAG_ID, SartTag.database("98765432", 3, 27));
        // This reaches the app because toWritePage returned only after reader mode was on.
        shadowOf(NfcAdapter.getDefaultAdapter(main)).dispatchTagDiscovered(SartTag.tag(TAG_ID));

        // The prompt image appears only after the write's background work is done, so this waits
        // for up to 30 s of wall time.
        assertTrue(runFor(() -> main.findViewById(R.id.prompt_image) != null));
        // Byte 0x05 is month 05 and 0x1E is year 30 from "0530", and 0x01 is the database's
        // packing flag kept as it was. The last four bytes are the layout's update magic in place
        // of the 0 the database held.
        assertArrayEquals(new byte[]{0x05, 0x1E, 0x01, 0x5A, 0x3C, 0x69, 0x1F},
                Arrays.copyOfRange(chip.memory(), SartTag.UPDATE_AREA, SartTag.UPDATE_AREA + 7));
        assertEquals(main.getString(R.string.buttonFinish),
                ((TextView) main.findViewById(R.id.button_next)).getText().toString());
    }

    @Test
    public void tagWithAnotherSerialIsRefusedAndLeftAsItWas() throws Exception {
        FragmentActivity main = toWritePage(SartTag.database("98765432", 3, 27), "0530");
        byte[] other = SartTag.database("98765433", 3, 27);
        ST25DVChip chip = SartTag.inField(TAG_ID, other);
        shadowOf(NfcAdapter.getDefaultAdapter(main)).dispatchTagDiscovered(SartTag.tag(TAG_ID));

        // The expected text is nfc_update_memory_error filled with the SERIAL_MISMATCH message, so
        // the check holds only for that error and not for other write failures.
        String refusal = String.format(main.getString(R.string.nfc_update_memory_error),
                new UpdateNFCMemoryResponse(null, UpdateNFCMemoryResponse.UpdateNFCMemoryErrorCode.SERIAL_MISMATCH)
                        .getErrorMessage());
        assertTrue(runFor(() -> ShadowDialog.getLatestDialog() != null
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refusal)));
        // The tag must still hold the record's own update area, at offset 313 - 151 = 162: month
        // 3, year 27, flag 1 and magic 0.
        assertArrayEquals(Arrays.copyOfRange(other, SartTag.UPDATE_AREA - SartTag.DATABASE_ADDRESS, other.length),
                Arrays.copyOfRange(chip.memory(), SartTag.UPDATE_AREA, SartTag.UPDATE_AREA + 7));
    }

    @Test
    public void flowGoesOnWhenTheActivityIsRecreated() throws Exception {
        // With recreate set, the activity is rebuilt after the camera grant, and the scan and the
        // write must carry on in the new instance.
        FragmentActivity main = toWritePage(SartTag.database("98765432", 3, 27), "0530", true);
        ST25DVChip chip = SartTag.inField(TAG_ID, SartTag.database("98765432", 3, 27));
        shadowOf(NfcAdapter.getDefaultAdapter(main)).dispatchTagDiscovered(SartTag.tag(TAG_ID));
        assertTrue(runFor(() -> main.findViewById(R.id.prompt_image) != null));
        assertArrayEquals(new byte[]{0x05, 0x1E, 0x01, 0x5A, 0x3C, 0x69, 0x1F},
                Arrays.copyOfRange(chip.memory(), SartTag.UPDATE_AREA, SartTag.UPDATE_AREA + 7));
    }

    /**
     * The same walk without recreating the activity.
     */
    static FragmentActivity toWritePage(byte[] database, String qr) throws Exception {
        return toWritePage(database, qr, false);
    }

    /**
     * From the home screen: the SART tag is read, battery replacement opened, the battery swapped
     * and its code scanned; when recreate is set, the screen turns on the first page.
     */
    static FragmentActivity toWritePage(byte[] database, String qr, boolean recreate) throws Exception {
        // The phone has NFC.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        // The home screen starts first; newIntent then hands it the tag as if it had just been
        // read.
        ActivityController<? extends Activity> controller = AppRun.start();
        FragmentActivity first = (FragmentActivity) controller.get();
        controller.newIntent(SartTag.ndefIntent(TAG_ID, database));
        ((BottomNavigationView) first.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu);
        String replace = first.getString(R.string.replace_battery);
        // The menu fills in asynchronously, so the item is clicked only once its text is listed.
        assertTrue(AppRun.waitFor(() -> AppRun.texts(first.findViewById(R.id.menuItems)).contains(replace)));
        clickText(first.findViewById(R.id.menuItems), replace);

        // The flow asks for the camera; the user grants it.
        assertTrue(AppRun.waitFor(() -> first.findViewById(R.id.button_next) != null));
        // The shadow only records the request, so the test checks that it asked for the camera
        // alone, grants it and delivers the result by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        shadowOf(first.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        if (recreate) {
            // Recreating destroys the first activity, which is why main is fetched again from the
            // controller instead of reusing first.
            controller.recreate();
        }
        FragmentActivity main = (FragmentActivity) controller.get();
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.button_next) != null));

        // Next opens the scanner page, and the scanner view must be shown before a result is
        // posted to it.
        main.findViewById(R.id.button_next).performClick();
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.barcode_scanner) != null
                && main.findViewById(R.id.barcode_scanner).isShown()));
        CompoundBarcodeView scanner = main.findViewById(R.id.barcode_scanner);
        // A code that is no month and year (month 13) is refused; the error's button scans again.
        scan(scanner, "1330");
        String refused = main.getString(R.string.cant_decode_qr_code_data);
        assertTrue(runFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(refused)));
        // The dialog's yes button returns to scanning, and the scanner must be visible again
        // before the second scan.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(android.R.string.yes));
        assertTrue(AppRun.waitFor(() -> scanner.isShown()));
        scan(scanner, qr);
        TextView expiry = main.findViewById(R.id.batteryExpiry);
        assertTrue(runFor(() -> expiry.isShown()));
        // "0530" is read as month 05 and year 30, hence May 2030.
        assertEquals("New battery expiry: May 2030", expiry.getText().toString());

        main.findViewById(R.id.button_next).performClick();
        // The caller dispatches the tag next, and that only reaches the app once reader mode is
        // on.
        assertTrue(AppRun.waitFor(() -> shadowOf(NfcAdapter.getDefaultAdapter(main)).isInReaderMode()));
        return main;
    }

    /** The camera saw the code: zxing's decoder thread hands the result to the view's main-thread handler. */
    static void scan(CompoundBarcodeView view, String text) throws Exception {
        // A scan is faked by posting the decode-succeeded message to the private resultHandler,
        // which BarcodeView reads on the main thread.
        BarcodeView barcodeView = view.getBarcodeView();
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        // A QR result carrying only the text; the raw bytes, result points and source image are
        // null.
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        Message.obtain((android.os.Handler) handler.get(barcodeView),
                com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget();
    }

    /**
     * Runs the main looper with the clock moving (animations end) until the condition holds, for
     * up to half a minute while the background NFC work finishes.
     */
    static boolean runFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall time, not looper time, so slow background NFC threads still get
        // their 30 s.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass moves the main looper clock on by 100 ms so that posted and delayed work
            // and animations run, then sleeps 10 ms so that other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The condition is checked once more so that one met right at the deadline still counts.
        return condition.getAsBoolean();
    }

    /**
     * Depth-first, clicking every TextView whose text equals text exactly, not just the first, and
     * without checking visibility.
     */
    static void clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
