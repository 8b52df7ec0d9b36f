package com.zaltefen.config.peldario.userconfig;

import static com.zaltefen.config.peldario.userconfig.AisHost.next;
import static com.zaltefen.config.peldario.userconfig.AisHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.ais.AisTransponderStandIn;

/** A new AIS device configured over WiFi, from the AIS menu to the saved configuration. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostPendingResult.ActivityShadow.class, HostPendingResult.PendingIntentShadow.class})
public class AisWifiConfigTest {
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
    public void newDeviceIsProgrammedAndItsConfigurationSaved() throws Exception {
        Activity main = AppRun.start().get();
        View screen = main.getWindow().getDecorView();
        AisHost.grantLocation();
        main.findViewById(R.id.aisButton).performClick();
        main.findViewById(R.id.ais_new_wifi_config_button).performClick();
        AisHost.connectOverWifi(main);

        // MMSI page: the handshake's serial and firmware; the validator rejects a mismatch.
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.Entry_MMSI) != null));
        assertTrue(AppRun.texts(screen).contains("2604117K"));
        assertTrue(AppRun.texts(screen).contains(AisTransponderStandIn.FIRMWARE_VERSION));
        type(main, R.id.Entry_MMSI, "235012345");
        // Differs from the MMSI only in its last digit, which is enough to get the no-match
        // refusal.
        type(main, R.id.Entry_ConfirmMMSI, "235012346");
        next(main);
        assertTrue(AisHost.takeDialog().contains(main.getString(R.string.MMSI_VALIDATION_NO_MATCH)));
        // The refusal leaves the wizard on the MMSI page, so the confirmation field can be typed
        // again in place.
        type(main, R.id.Entry_ConfirmMMSI, "235012345");
        next(main);

        // Vessel page: nothing entered is refused, then name, call sign, type and dimensions.
        next(main);
        assertTrue(AisHost.takeDialog().contains(main.getString(R.string.VESSEL_VALIDATION_VESSEL_NAME_NO_ENTRY)));
        AisHost.enterVessel(main, "SEA TEST", "MABC1", 3, "5", "7", "2", "3");
        next(main);
        // An empty dialog text means the vessel page took the entries without a refusal.
        assertTrue(AisHost.takeDialog().isEmpty());

        // Advanced page as it comes; on the WiFi page a short password is refused, then the
        // generated one is kept. The summary shows the entries.
        next(main);
        // Keeps the generated password before overwriting it, so that it can be typed back after
        // the refusal.
        String password = AisHost.text(main, R.id.edittext_password);
        // Seven characters, which the WiFi page refuses as too short.
        type(main, R.id.edittext_password, "1234567");
        next(main);
        // This refusal is read as the latest shadowed dialog and its message view is compared
        // exactly, then dismissed before the page is used again.
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.WIFI_VALIDATION_PASSWORD_LENGTH_SHORT),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        refusal.dismiss();
        type(main, R.id.edittext_password, password);
        next(main);
        assertEquals("235012345", AisHost.text(main, R.id.Label_MMSI));
        assertEquals("SEA TEST", AisHost.text(main, R.id.Label_VesselName));
        assertEquals("MABC1", AisHost.text(main, R.id.Label_CallSign));

        // Programming: MMSI reserved on the server, the device joined again and programmed.
        next(main);
        // Programming needs both steps to report success: the app asks to join a network, and the
        // next started service is run, before the completion text is awaited.
        assertTrue(AisHost.joinRequestedNetwork());
        assertTrue(AisHost.runNextService());
        assertTrue(AppRun.waitFor(() -> AisHost.shows(screen, main.getString(R.string.Setup_Complete))));

        assertEquals("235012345", mDevice.getSetting("MMSI Number"));
        assertEquals("SEA TEST", mDevice.getSetting("Vessel Name"));
        assertEquals("MABC1", mDevice.getSetting("Vessel Callsign"));
        assertEquals("32", mDevice.getSetting("Type of Vessel and Cargo"));

        DataSnapshot mmsi = AisHost.read("AIS/MMSI/235012345");
        assertEquals("isSet", mmsi.child("state").getValue());
        List<DataSnapshot> saved = AisHost.savedConfigs();
        // Exactly one saved configuration is expected for this single run.
        assertEquals(1, saved.size());
        assertEquals("235012345", saved.get(0).child("mAISDeviceDataStructure/mMMSI").getValue());
        assertEquals("2604117K", saved.get(0).child("mSerialNumber").getValue());
    }

    @Test
    public void wizardPageIsRebuiltWhenTheActivityIsRecreated() throws Exception {
        // The controller is kept so the same activity can be recreated later.
        ActivityController<? extends Activity> controller = AppRun.start();
        Activity main = controller.get();
        AisHost.toWifiPage(main);

        // The screen turns while the WiFi page shows: the pages are made again by the system.
        controller.recreate();
        // After recreate, controller.get() gives the new activity instance; the earlier main is no
        // longer the one on screen.
        Activity again = controller.get();
        assertTrue(AppRun.waitFor(() -> again.findViewById(R.id.edittext_ssid) != null));
        // The SSID is OS_AIS_ followed by the serial from the handshake.
        assertEquals("OS_AIS_2604117K", AisHost.text(again, R.id.edittext_ssid));
    }
}
