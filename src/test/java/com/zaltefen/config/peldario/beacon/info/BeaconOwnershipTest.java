/*
 * Drives the beacon info screen end to end under Robolectric. Each test starts the app, seeds
 * Firebase state, delivers a beacon tag's NDEF message, then taps dialogs and fills forms. It
 * checks both the server paths and the URL written back into the simulated ST25DV chip's memory.
 * Waits come from BeaconRun.idle and idleUntil, so each step relies on the looper work of the step
 * before it having run.
 */
package com.zaltefen.config.peldario.beacon.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.widget.EditText;

import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.st.st25sdk.type5.st25dv.ST25DVChip;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import peldario.com.oceansignalsdk.datastructures.account.AccountInformation;
import peldario.com.oceansignalsdk.datastructures.account.GDPR;

/** From the info screen the beacon is added to the account, registered and given contact info. */
@RunWith(RobolectricTestRunner.class)
public class BeaconOwnershipTest {

    @Test
    public void beaconIsAddedRegisteredAndGivenContactInformation() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        FirebaseAuth.getInstance().getCurrentUser()
                .linkWithCredential(EmailAuthProvider.getCredential("owner@example.com", "owner-pass-1"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference("USERS").child(uid).setValue(new AccountInformation("Sail",
                "Leisure", "United Kingdom", "owner@example.com", "Ann", "Lee", "Vendor",
                new GDPR(true, "app", "consent"), null));
        NdefMessage message = BeaconTag.message(BeaconTag.NO_CONTACT_URL, BeaconTag.mob2("MOB2", "12345678", 0, 0x19));
        // The chip holds the same message and is what holdToPhone writes to; urlOnTag reads the
        // chip's memory, not the intent's message.
        ST25DVChip chip = BeaconTag.chip(BeaconRun.TAG_ID, message);
        BeaconRun.deliver(controller, message);

        // Not owned yet: the user adds it to the account.
        press("OK");
        // Adding to the account writes to the server in the background; two seconds of looper time
        // let the write land before the paths are read.
        BeaconRun.idle(2000);
        assertEquals(uid, BeaconRun.value("BEACON/USER_OWNED/BY_PRODUCT/MOB2/12345678/userid"));
        // String.valueOf turns the stored map into its toString form, so the check is a substring
        // match on serialNumber=12345678.
        assertTrue(String.valueOf(BeaconRun.value("BEACON/USER_OWNED/BY_USER/" + uid)).contains("serialNumber=12345678"));
        // Not registered yet: the user registers it.
        press(activity.getString(R.string.buttonYes));
        BeaconRun.idle(1000);
        ((EditText) activity.findViewById(R.id.purchasedFromContent)).setText("Harbour Chandlery");
        ((EditText) activity.findViewById(R.id.purchasedDateContent)).setText("14/5/2025");
        activity.findViewById(R.id.button_save).performClick();
        BeaconRun.idle(1000);
        // Same toString substring check, here on the user's registered products.
        String registered = String.valueOf(BeaconRun.value("USERS/" + uid + "/PRODUCTS/REGISTERED_PRODUCTS"));
        assertTrue(registered, registered.contains("purchasedFrom=Harbour Chandlery"));

        // Contact information from the pop-up menu, written to the tag's URL.
        BeaconRun.clickText(activity.findViewById(R.id.popUpMenu), activity.getString(R.string.add_contact_information));
        BeaconRun.idle(1000);
        // The first name comes prefilled from the account record written above.
        assertEquals("Ann", ((EditText) activity.findViewById(R.id.firstNameContent)).getText().toString());
        ((EditText) activity.findViewById(R.id.phoneNumberContent)).setText("+44 1234 567890");
        activity.findViewById(R.id.button_save).performClick();
        BeaconRun.idle(1000);
        BeaconTag.holdToPhone(activity, BeaconTag.tag(BeaconRun.TAG_ID));
        // Waits on real background writing to the chip; the extra idle after it lets the write
        // finish and its completion dialog appear before the exact checks.
        BeaconRun.idleUntil(() -> BeaconTag.urlOnTag(chip).startsWith("vendor.example/nfc?name=Ann"));
        BeaconRun.idle(3000);
        // Worked length: name=Ann%20Lee, email=owner%40example.com and phone=%2B441234567890
        // (spaces dropped, + encoded) bring the URL to 81 characters, and 30 underscores pad it to
        // the fixed 111 that NO_CONTACT_URL also has.
        assertEquals("vendor.example/nfc?name=Ann%20Lee&email=owner%40example.com&phone=%2B441234567890"
                + "_".repeat(30), BeaconTag.urlOnTag(chip));
        assertTrue(AppRun.texts(BeaconRun.dialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.ndef_save_complete)));

        // Read again from home: the registered beacon is not offered for registration again; the
        // app goes on to the owner's contact information.
        press("OK");
        activity.findViewById(R.id.home).performClick();
        // The original message, still without contact information, is delivered again, so only the
        // server state differs from the first delivery.
        BeaconRun.deliver(controller, message);
        java.util.List<String> shown = AppRun.texts(BeaconRun.dialog().getWindow().getDecorView());
        assertFalse(shown.contains(activity.getString(R.string.register_beacon)));
        assertTrue(shown.contains(activity.getString(R.string.contact_info_save)));
    }

    @Test
    public void contactInformationOnTheTagIsShownEditedAndRemoved() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        BeaconRun.ownedByCurrentUser("MOB2", "12345678");
        // Seeds a registration record on the server next to the ownership record before the tag is
        // read.
        FirebaseDatabase.getInstance().getReference("REGISTERED_PRODUCTS/00001212345678").setValue(true);
        String stored = "vendor.example/nfc?name=Bob%20Ray&email=bob%40example.com&phone=%2B4411112222";
        // Worked padding: the stored URL is 77 characters, so 34 underscores bring it to the 111
        // the URL record holds.
        NdefMessage message = BeaconTag.message(stored + "_".repeat(111 - stored.length()),
                BeaconTag.mob2("MOB2", "12345678", 0, 0x19));
        ST25DVChip chip = BeaconTag.chip(BeaconRun.TAG_ID, message);
        BeaconRun.deliver(controller, message);
        // The contact information found on the tag is shown.
        assertTrue(AppRun.texts(BeaconRun.dialog().getWindow().getDecorView()).toString().contains("Bob Ray"));

        // Edit: the form comes filled from the tag.
        BeaconRun.clickText(activity.findViewById(R.id.popUpMenu), activity.getString(R.string.edit_contact_information));
        BeaconRun.idle(1000);
        // Bob%20Ray yields first name Bob and %2B4411112222 yields +4411112222, so the form is
        // filled from the tag's URL decoded.
        assertEquals("Bob", ((EditText) activity.findViewById(R.id.firstNameContent)).getText().toString());
        assertEquals("+4411112222", ((EditText) activity.findViewById(R.id.phoneNumberContent)).getText().toString());
        ((EditText) activity.findViewById(R.id.phoneNumberContent)).setText("+4433334444");
        activity.findViewById(R.id.button_save).performClick();
        BeaconRun.idle(1000);
        BeaconTag.holdToPhone(activity, BeaconTag.tag(BeaconRun.TAG_ID));
        BeaconRun.idleUntil(() -> BeaconTag.urlOnTag(chip).contains("phone=%2B4433334444"));
        // Only the phone changed; the name and email are written back unchanged.
        assertTrue(BeaconTag.urlOnTag(chip).startsWith("vendor.example/nfc?name=Bob%20Ray&email=bob%40example.com"));
        BeaconRun.idle(3000);

        // Remove: the tag gets the URL without contact information.
        BeaconRun.clickText(activity.findViewById(R.id.popUpMenu), activity.getString(R.string.remove_contact_information));
        BeaconRun.idle(500);
        press(activity.getString(R.string.buttonYes));
        BeaconRun.idle(1000);
        BeaconTag.holdToPhone(activity, BeaconTag.tag(BeaconRun.TAG_ID));
        // Removing writes the URL with no contact information, underscore padding included.
        BeaconRun.idleUntil(() -> BeaconTag.urlOnTag(chip).equals(BeaconTag.NO_CONTACT_URL));
        assertEquals(BeaconTag.NO_CONTACT_URL, BeaconTag.urlOnTag(chip));
    }

    @Test
    public void anonymousUserSignsInFromTheInfoScreenToAddTheBeacon() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        NdefMessage message = BeaconTag.message(BeaconTag.NO_CONTACT_URL, BeaconTag.mob2("MOB2", "12345678", 0, 0x19));
        BeaconRun.deliver(controller, message);

        // Accepting the add step leads to a dialog with a sign-in button, which is pressed next.
        press("OK");
        BeaconRun.idle(500);
        press(activity.getString(R.string.sign_in));
        BeaconRun.idle(1000);
        ((EditText) activity.findViewById(R.id.editText_email)).setText("battery@example.com");
        ((EditText) activity.findViewById(R.id.editText_password)).setText("battery-pass-1");
        activity.findViewById(R.id.button_signIn).performClick();
        // Polls for up to 300 rounds of 100 ms looper time until sign-in and the ownership write
        // finish.
        BeaconRun.idleUntil(() -> BeaconRun.value("BEACON/USER_OWNED/BY_PRODUCT/MOB2/12345678/userid") != null);

        assertEquals("batteryAccount00000000000001", BeaconRun.value("BEACON/USER_OWNED/BY_PRODUCT/MOB2/12345678/userid"));
    }

    /**
     * Taps the button with this text in the dialog now showing. With no dialog showing,
     * BeaconRun.dialog returns null and the call throws.
     */
    private static void press(String button) {
        android.app.Dialog dialog = BeaconRun.dialog();
        BeaconRun.clickText(dialog.getWindow().getDecorView(), button);
    }
}
