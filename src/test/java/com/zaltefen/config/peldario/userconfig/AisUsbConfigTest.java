/*
 * Runs the USB configuration path end to end: the home screen's USB button, the file chosen
 * through AisHost.chooseUsbFile, then the wizard filled page by page. Afterwards it reads the
 * record saved under the user and checks the wizard's values in it. The file the picker handed
 * over must hold exactly that record's encodedConfig string.
 */
package com.zaltefen.config.peldario.userconfig;

import static com.zaltefen.config.peldario.userconfig.AisHost.next;
import static com.zaltefen.config.peldario.userconfig.AisHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Configuration over USB, the server's encoded configuration written to the chosen file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostPendingResult.ActivityShadow.class, HostPendingResult.PendingIntentShadow.class})
public class AisUsbConfigTest {

    @Test
    public void wizardValuesAreSavedAndTheEncodedConfigurationWrittenToTheFile() throws Exception {
        Activity main = AppRun.start().get();
        View screen = main.getWindow().getDecorView();
        // Declares USB host support on the package manager before the USB button is pressed.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        main.findViewById(R.id.aisButton).performClick();
        main.findViewById(R.id.ais_usb_button).performClick();

        // chooseUsbFile checks that the picker's suggested title equals this file's name.
        File file = new File(main.getCacheDir(), main.getString(R.string.AIS_HARDWARE_CLASS_B_CONFIG_FILE));
        AisHost.chooseUsbFile(main, file);

        // The wizard: serial and MMSI, vessel, one NMEA 2000 PGN routed, WiFi as offered.
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.Entry_MMSI) != null));
        // Typed in lower case; the saved serial is checked as "2604118K", so it is upper-cased on
        // the way to the database.
        type(main, R.id.Entry_SerialNumber, "2604118k");
        type(main, R.id.Entry_MMSI, "235099999");
        type(main, R.id.Entry_ConfirmMMSI, "235099999");
        next(main);
        AisHost.enterVessel(main, "USB BOAT", "MUSB2", 5, "4", "6", "1", "2");
        next(main);
        // Selecting this one PGN heading is what the saved mPgnRoutingFlags value of 1 reflects.
        main.findViewById(R.id.heading_127250).performClick();
        next(main);
        next(main);
        assertEquals("USB BOAT", AisHost.text(main, R.id.Label_VesselName));
        next(main);
        assertTrue(AppRun.waitFor(() -> AisHost.shows(screen, main.getString(R.string.Setup_Complete_usb))));

        List<DataSnapshot> saved = AisHost.savedConfigs();
        // Exactly one record means the run saved once, under the signed-in user.
        assertEquals(1, saved.size());
        DataSnapshot config = saved.get(0);
        assertEquals("2604118K", config.child("mSerialNumber").getValue());
        DataSnapshot device = config.child("mAISDeviceDataStructure");
        assertEquals("235099999", device.child("mMMSI").getValue());
        assertEquals("USB BOAT", device.child("mVesselName").getValue());
        assertEquals(1L, ((Number) device.child("mPgnRoutingFlags").getValue()).longValue());
        // Stored as the string "1", since the WiFi page was passed without changes.
        assertEquals("1", device.child("mWiFiConfigFlags").getValue());
        String encoded = (String) config.child("encodedConfig").getValue();
        assertNotNull(encoded);
        // The file's bytes, read as UTF-8, must match the saved encoded string exactly.
        assertEquals(encoded, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
