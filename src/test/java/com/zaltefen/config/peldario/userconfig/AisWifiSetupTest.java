/*
 * Checks that infrastructure mode on the wizard's WiFi page hands off to WiFiConfigActivity and
 * that the network entered there comes back to the wizard. The setup activity is started from the
 * recorded intent. It shows an information dialog, then a scan error, and then the manual entry
 * form. That form refuses an empty OK, and after a valid entry it shows the connection details
 * before finishing. The result is then returned to the main activity with the request it was
 * started for. The wizard's SSID field and the summary page must show the entered SSID and
 * password.
 */
package com.zaltefen.config.peldario.userconfig;

import static com.zaltefen.config.peldario.userconfig.AisHost.next;
import static com.zaltefen.config.peldario.userconfig.AisHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.wifitestconfig.WiFiConfigActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ais.AisTransponderStandIn;

/** Infrastructure mode on the wizard's WiFi page, the network entered in WiFiConfigActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostPendingResult.ActivityShadow.class, HostPendingResult.PendingIntentShadow.class})
public class AisWifiSetupTest {
    private AisTransponderStandIn mDevice;

    @Before
    public void setUp() throws Exception {
        mDevice = new AisTransponderStandIn();
        mDevice.start();
    }

    @After
    public void tearDown() {
        mDevice.stop();
    }

    @Test
    public void infrastructureNetworkComesBackToTheWizard() throws Exception {
        Activity main = AppRun.start().get();
        AisHost.toWifiPage(main);

        // WiFi page: infrastructure mode opens the network setup.
        main.findViewById(R.id.infrastructureMode).performClick();
        // peek reads the started intent without removing it, so it is still available when the
        // result is returned further down.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        WiFiConfigActivity setup = AisHost.startNext(main, WiFiConfigActivity.class);
        assertTrue(AisHost.takeDialogTexts(false).contains(setup.getString(R.string.WiFi_Message)));
        // A scan is asked for; this Android has no scan for the app, so manual entry follows.
        AisHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AisHost.takeDialogTexts(false).contains(setup.getString(R.string.WiFi_scan_error)));
        AisHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.waitFor(() -> setup.findViewById(R.id.edittext_ssid) != null));

        // Both fields are still empty, so this first OK must be refused with the validation error.
        setup.findViewById(R.id.button_ok).performClick();
        assertTrue(AisHost.takeDialog().contains(setup.getString(R.string.Setup_WiFi_Validation_Error)));
        type(setup, R.id.edittext_ssid, "Marina");
        type(setup, R.id.edittext_password, "harbour123");
        setup.findViewById(R.id.button_ok).performClick();
        // A valid entry does not finish at once; it first shows the connection information, and
        // only a second OK finishes the activity.
        assertTrue(AppRun.waitFor(() -> setup.findViewById(R.id.information_label_ssid_connection) != null));
        setup.findViewById(R.id.button_ok).performClick();
        assertTrue(setup.isFinishing());
        // Delivers the setup activity's result to the main activity for the request recorded
        // above.
        AisHost.returnResult(main, setup, started);
        AppRun.waitFor(() -> true);

        assertEquals("Marina", AisHost.text(main, R.id.edittext_ssid));
        next(main);
        // The summary page shows what came back from the setup activity, the password as well as
        // the SSID.
        assertEquals("Marina", AisHost.text(main, R.id.Label_WiFiSSID));
        assertEquals("harbour123", AisHost.text(main, R.id.Label_PassPhrase));
    }
}
