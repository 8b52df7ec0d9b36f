package com.zaltefen.config.peldario.beacon.info;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.nfc.NdefMessage;
import android.widget.TextView;

import com.st.st25sdk.type5.st25dv.ST25DVChip;
import com.zaltefen.config.peldario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 10: MOB2 / M200 passive NFC settings edited from product info, written to the tag and read back. */
@RunWith(RobolectricTestRunner.class)
public class PassiveNfcSettingsTest {

    @Test
    public void operatingModeIsWrittenToTheTagAndShown() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        BeaconRun.ownedByCurrentUser("MOB2", "12345678");
        NdefMessage message = BeaconTag.message(BeaconTag.NO_CONTACT_URL, BeaconTag.mob2("MOB2", "12345678", 235000001, 0x19));
        ST25DVChip chip = BeaconTag.chip(BeaconRun.TAG_ID, message);
        controller.newIntent(BeaconTag.ndefIntent(activity, message, BeaconTag.tag(BeaconRun.TAG_ID)));
        BeaconRun.idle(5000);
        TextView mode = activity.findViewById(R.id.OperatingModeContent);
        assertEquals("Open loop", mode.getText().toString());

        activity.findViewById(R.id.editOperatingModeButton).performClick();
        BeaconRun.idle(500);
        Dialog dialog = BeaconRun.dialog();
        BeaconRun.clickText(dialog.getWindow().getDecorView(), "Closed loop");
        dialog.findViewById(R.id.btn_yes).performClick();
        BeaconRun.idle(1000);
        BeaconTag.holdToPhone(activity, BeaconTag.tag(BeaconRun.TAG_ID));
        BeaconRun.idleUntil(() -> mode.getText().toString().equals("Closed loop"));

        // Update area at 379: production flags (NFC standard config update enabled) and the
        // standard configuration flags with closed loop on.
        assertEquals(0x8B, chip.memory()[379 + 20] & 0xFF);
        assertEquals(0x99, chip.memory()[379 + 21] & 0xFF);
        assertEquals("Closed loop", mode.getText().toString());
    }
}
