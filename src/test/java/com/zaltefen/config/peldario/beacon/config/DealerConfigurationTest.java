/*
 * Drives the dealer and admin configuration screens against a simulated beacon reached through NFC
 * taps. Each test starts the configuration as a given account, registers a fake EPIRB under a tag
 * ID with BeaconRun.epirb, taps it and waits for the country spinner. From there the first test
 * programs an MMSI configuration, then checks the printed, emailed and labelled forms and a batch
 * run on a second tag. The second test checks the message the beacon holds after programming. The
 * third test views the beacon's information, wipes it and writes one field in engineering mode.
 * The helpers enterMmsiConfiguration, program, text and visible are shared with
 * SelfConfigurationTest, and the @Config shadows capture print jobs, PDF bytes and Bluetooth label
 * data.
 */
package com.zaltefen.config.peldario.beacon.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import android.widget.EditText;

import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import com.st.st25sdk.type5.st25dv.ST25DVChip;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import EvmeMex.oceanprotocol.factories.OceanProtocolIdentifier;
import EvmeMex.oceanprotocol.parser.parsers.Message46Parser;
import EvmeMex.oceanprotocol.parser.structures.interfaces.Mmsi;
import standin.beacon.OceanBeacon;
import java.nio.charset.StandardCharsets;


/** A dealer configures a beacon over NFC and prints, emails and labels its forms. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfDocument.class, ShadowPrintManager.class, ShadowLabelPrinter.class})
public class DealerConfigurationTest {

    // Runs after every test, including failed ones, so BeaconRun's teardown always takes place.
    @After
    public void finish() {
        BeaconRun.finish();
    }
    // The two tag IDs differ only in the last byte, so the batch step reads as a different
    // physical tag.
    static final byte[] TAG_ID = {(byte) 0xE0, 0x02, 0x26, 0x01, 0x02, 0x03, 0x04, 0x05};
    static final byte[] TAG_ID_2 = {(byte) 0xE0, 0x02, 0x26, 0x01, 0x02, 0x03, 0x04, 0x06};

    // Native graphics mode gives Canvas a real native handle, which
    // ShadowPdfDocument.nativeStartPage returns for each page of the printed and emailed PDFs.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dealerProgramsAnEpirbAndGetsItsForms() throws Exception {
        Activity activity = BeaconRun.startConfigurationAs("dealer@example.com", "dealer-pass-1");
        // Sets up a beacon with this serial behind TAG_ID; the returned beacon is not needed in
        // this test.
        BeaconRun.epirb("2201234X", TAG_ID);
        BeaconRun.tap(activity, TAG_ID);
        BeaconRun.waitFor(() -> visible(activity, R.id.spinner_country));
        View screen = activity.getWindow().getDecorView();

        // Switches the country list to sorted order before the country is chosen by its label.
        BeaconRun.find(screen, "Sort by country").performClick();
        enterMmsiConfiguration(activity, "232 UK", "Standard", "012345");
        program(activity, TAG_ID);
        // The forms page joins the country's three-digit code to the six digits entered: "232 UK"
        // with "012345" gives "232012345".
        assertEquals("232012345", text(activity, R.id.Entry_mmsi));
        // The beacon's two-digit battery expiry year goes on the forms as a full year.
        assertEquals(2030, new ViewModelProvider((FragmentActivity) activity).get(SharedBeaconConfigViewModel.class)
                .getBeaconRegistrationDetails().getValue().getBatteryExpiryYear());

        ((EditText) activity.findViewById(R.id.Entry_Name)).setText("Ann Example");
        ((EditText) activity.findViewById(R.id.Entry_Vessel)).setText("Sea Test");
        // The shadow's job and document lists are static, so they are emptied here to keep earlier
        // prints out of the counts below.
        ShadowPrintManager.sJobs.clear();
        ShadowPrintManager.sDocuments.clear();
        // Registration is clicked before programming because the job list is compared in order.
        activity.findViewById(R.id.button_print_reg_cert).performClick();
        activity.findViewById(R.id.button_print_prog_cert).performClick();
        // Lets queued work finish so both print jobs have been recorded before the asserts.
        BeaconRun.settle();
        assertEquals(List.of("Registration Certificate", "Programming Certificate"), ShadowPrintManager.sJobs);
        // Every captured document must begin with the PDF header that ShadowPdfDocument writes.
        for (byte[] printed : ShadowPrintManager.sDocuments) {
            assertTrue(new String(printed, StandardCharsets.US_ASCII).startsWith("%PDF"));
        }

        // Labels and the SBM label go to the paired Bluetooth label printer.
        assertEquals(4, BeaconRun.printLabels(() -> activity.findViewById(R.id.button_print_reg_labels).performClick()));
        // The SBM label prints only after its dialog is confirmed with OK, and counts as a single
        // label.
        assertEquals(1, BeaconRun.printLabels(() -> {
            activity.findViewById(R.id.button_print_sbm_label).performClick();
            BeaconRun.press("OK");
        }));
        activity.findViewById(R.id.button_email_reg_cert).performClick();
        // The app starts a chooser, and the actual send intent travels inside it as EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        // The first recipient is the address that the app's form flow chose for this UK
        // configuration.
        assertEquals("registry.uk@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The attachment is shared through the app's file provider, not as a plain file path.
        Uri pdf = email.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content://com.zaltefen.config.peldario.fileprovider/files/beacon_registration.pdf", pdf.toString());
        // The file behind that content URI lives in the app's files directory and must already be
        // a written PDF.
        byte[] file = Files.readAllBytes(new File(activity.getFilesDir(), "beacon_registration.pdf").toPath());
        assertEquals("%PDF", new String(file, 0, 4, StandardCharsets.US_ASCII));
        activity.findViewById(R.id.button_email_prog_cert).performClick();
        // The programming certificate follows the same chooser path, with its own file name.
        email = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.zaltefen.config.peldario.fileprovider/files/beacon_programming.pdf",
                email.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString());

        // Batch mode: a second beacon of the same product takes the same configuration.
        activity.findViewById(R.id.button_start_batch_mode).performClick();
        // Confirms the batch-mode warning, after which the app waits for the next tag.
        BeaconRun.press(activity.getString(R.string.buttonYes), activity.getString(R.string.start_batch_warning));
        BeaconRun.waitFor(() -> visible(activity, R.id.animationView));
        // Takes the first tag out of the field so that only the second tag answers the next tap.
        ST25DVChip.removeFromField(TAG_ID);
        BeaconRun.epirb("2201235X", TAG_ID_2);
        BeaconRun.tap(activity, TAG_ID_2);
        // In batch mode the second beacon skips the country and protocol pages and goes straight
        // to the program button.
        BeaconRun.waitFor(() -> visible(activity, R.id.button_program));
        // The entry page keeps the MMSI from the first beacon, which shows that the configuration
        // carried over.
        assertEquals("012345", text(activity, R.id.Entry_MMSI));
        program(activity, TAG_ID_2);
        // After programming, the second beacon shows the same combined MMSI as the first one.
        assertEquals("232012345", text(activity, R.id.Entry_mmsi));
    }

    // Checks what the beacon itself holds after a User protocol with MMSI is programmed, rather
    // than what the screens show.
    @Test
    public void dealerProgramsTheUserProtocolWithAnMmsi() throws Exception {
        Activity activity = BeaconRun.startConfigurationAs("dealer@example.com", "dealer-pass-1");
        OceanBeacon beacon = BeaconRun.epirb("2201234X", TAG_ID);
        BeaconRun.tap(activity, TAG_ID);
        BeaconRun.waitFor(() -> visible(activity, R.id.spinner_country));
        enterMmsiConfiguration(activity, "209 Cyprus", "User", "246810");
        program(activity, TAG_ID);

        // Parses the message the simulated beacon stores: "209 Cyprus" should give MID 209, the
        // "User" protocol with the "MMSI" message should give USER_LOC_MARITIME_MMSI, and the
        // template should carry "246810".
        Message46Parser held = new Message46Parser(beacon.message46());
        assertEquals(209, held.getMID());
        assertEquals(OceanProtocolIdentifier.USER_LOC_MARITIME_MMSI.getValue(), held.getMessageProtocol());
        assertEquals("246810", ((Mmsi) held.getTemplate()).getMMSI());
    }

    // Needs the admin account, which offers menu entries for beacon information and engineering
    // mode.
    @Test
    public void adminViewsBeaconInfoWipesAndWritesAFieldInEngineeringMode() throws Exception {
        Activity activity = BeaconRun.startConfigurationAs("admin@example.com", "admin-pass-1");
        OceanBeacon beacon = BeaconRun.epirb("2201234X", TAG_ID);
        BeaconRun.tap(activity, TAG_ID);
        BeaconRun.waitFor(() -> visible(activity, R.id.spinner_country));
        View screen = activity.getWindow().getDecorView();

        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu);
        // Opens the beacon information page from the bottom navigation menu selected above.
        BeaconRun.find(screen, activity.getString(R.string.view_beacon_info)).performClick();
        BeaconRun.waitFor(() -> visible(activity, R.id.Content_Product));
        assertEquals("EPIRB3", text(activity, R.id.Content_Product));
        assertEquals("291 / 01234", text(activity, R.id.Content_CospasSerial));
        // The expected serial is the beacon's serial "2201234X" with the string "046" placed in
        // front of it.
        assertEquals("046" + "2201234X", text(activity, R.id.Content_Serial));

        activity.findViewById(R.id.button_wipe).performClick();
        // Confirms the wipe using the platform's own Yes label, not the app's buttonYes string.
        BeaconRun.press(activity.getString(android.R.string.yes), activity.getString(R.string.wipe_confirm));
        BeaconRun.waitFor(() -> visible(activity, R.id.animationView));
        // The wipe is applied on the next tap, and the waiting animation disappears once it is
        // done.
        BeaconRun.tap(activity, TAG_ID);
        BeaconRun.waitFor(() -> !visible(activity, R.id.animationView));

        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu);
        BeaconRun.find(screen, activity.getString(R.string.engineering_mode)).performClick();
        BeaconRun.waitFor(() -> visible(activity, R.id.editTextTextName));
        ((EditText) activity.findViewById(R.id.editTextTextName)).setText("Product Brand");
        ((EditText) activity.findViewById(R.id.editTextTextValue)).setText("130");
        // On the engineering page, the button with the button_wipe ID starts the write of the name
        // and value entered above.
        activity.findViewById(R.id.button_wipe).performClick();
        BeaconRun.waitFor(() -> visible(activity, R.id.animationView));
        BeaconRun.tap(activity, TAG_ID);
        // Waits on the simulated beacon's own field value, so the assert confirms that the write
        // reached the beacon.
        BeaconRun.waitFor(() -> "130".equals(beacon.getField("Product Brand")));
        assertEquals("130", beacon.getField("Product Brand"));
    }

    /** Country, then the location protocol with an MMSI, then the MMSI on the entry page. */
    static void enterMmsiConfiguration(Activity activity, String country, String protocol, String mmsi) throws Exception {
        // Expects the country spinner to be shown already; callers wait for it after the first
        // tap.
        BeaconRun.choose(activity.findViewById(R.id.spinner_country), country);
        activity.findViewById(R.id.button_next).performClick();
        BeaconRun.waitFor(() -> visible(activity, R.id.spinner_loc_protocol));
        // The protocol and message spinners sit on the same page, so both are set before moving
        // on.
        BeaconRun.choose(activity.findViewById(R.id.spinner_loc_protocol), protocol);
        BeaconRun.choose(activity.findViewById(R.id.spinner_message), "MMSI");
        activity.findViewById(R.id.button_next).performClick();
        // The MMSI entry page has a capital-letter ID, distinct from Entry_mmsi on the forms page.
        BeaconRun.waitFor(() -> visible(activity, R.id.Entry_MMSI));
        ((EditText) activity.findViewById(R.id.Entry_MMSI)).setText(mmsi);
    }

    /** Program beacon, then the beacon is held to the phone; the forms page follows. */
    static void program(Activity activity, byte[] tagId) throws Exception {
        // Programming needs a second tap: the animation view shows that the app is waiting for the
        // tag.
        activity.findViewById(R.id.button_program).performClick();
        BeaconRun.waitFor(() -> visible(activity, R.id.animationView));
        BeaconRun.tap(activity, tagId);
        // The forms page's registration print button marks a finished write.
        BeaconRun.waitFor(() -> visible(activity, R.id.button_print_reg_cert));
    }

    // Throws if the ID is absent or is not a TextView; callers use it only after waiting for the
    // view.
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Returns false for a missing view, and isShown also needs every ancestor visible, so a view
    // on a hidden page counts as not visible.
    static boolean visible(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }
}
