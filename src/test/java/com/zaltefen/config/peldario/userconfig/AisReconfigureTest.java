/*
 * Drives the app through reconfiguring a device from configurations saved under the signed-in
 * user. Each test writes AISDeviceDataStructure records under the user's AIS/USERSAVEDCONFIGS
 * node, then recreates the activity so the home screen loads them into its list. connect() then
 * presses Connect on the row that names a vessel. The first test follows a WiFi record through the
 * wizard, which ends by writing to the device served by mDevice, and then follows a USB record to
 * UsbConnectionActivity. The second checks that a row reused after scrolling still connects to its
 * own record's network.
 */
package com.zaltefen.config.peldario.userconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.home.MainActivity;
import com.zaltefen.config.peldario.home.UsbConnectionActivity;
import com.zaltefen.config.peldario.vendor.Vendor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import standin.ais.AisTransponderStandIn;

/** A saved configuration is picked; a WiFi one reconnects, a USB one goes the USB way. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostPendingResult.ActivityShadow.class, HostPendingResult.PendingIntentShadow.class})
public class AisReconfigureTest {
    // Device server the WiFi flow and program() talk to; setUp makes and starts a new one before
    // each test and tearDown stops it after.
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
    public void savedWifiAndUsbConfigurationsAreReconfigured() throws Exception {
        // The controller is kept so recreate() can rerun the activity after the configurations are
        // written, making it read them at start.
        ActivityController<? extends Activity> controller = AppRun.start();
        Activity first = controller.get();
        // The account holds two earlier configurations; the WiFi device still holds its settings.
        AISDeviceDataStructure wifiConfig = new AISDeviceDataStructure("2604117K", null, "ATB1", "01.5.00",
                Vendor.VendorName, first.getResources());
        wifiConfig.setMMSI("235012345");
        wifiConfig.setVesselName("OLD NAME");
        wifiConfig.setWiFiSSID("OS_AIS_2604117K");
        wifiConfig.setGeneratedWiFiPassword("PASS1234");
        // Unlike wifiConfig, this record has "---" as its second argument and no SSID or password;
        // the test expects its row to open UsbConnectionActivity.
        AISDeviceDataStructure usbConfig = new AISDeviceDataStructure("2604118K", "---", "ATB1", "01.7.00",
                Vendor.VendorName, first.getResources());
        usbConfig.setMMSI("235099999");
        usbConfig.setVesselName("USB OLD");
        usbConfig.setDimensionIntA("4");
        usbConfig.setDimensionIntB("6");
        usbConfig.setDimensionIntC("1");
        usbConfig.setDimensionIntD("2");
        // The same per-user path AisHost.savedConfigs reads back.
        String configs = "AIS/USERSAVEDCONFIGS/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference(configs).child("k1").setValue(wifiConfig);
        FirebaseDatabase.getInstance().getReference(configs).child("k2").setValue(usbConfig);
        // The device is given the MMSI and name saved in wifiConfig plus vessel type 36, which no
        // saved record holds, so a 36 shown later must have come from the device.
        program("MMSI Number", "235012345");
        program("Vessel Name", "OLD NAME");
        program("Type of Vessel and Cargo", "36");

        // The app is opened again and reads them.
        Activity main = controller.recreate().get();
        View loading = main.findViewById(R.id.loadingLayout);
        // Both conditions together mean the saved configurations have been read and the
        // reconfigure path is open.
        assertTrue(AppRun.waitFor(() -> loading.getVisibility() != View.VISIBLE
                && main.findViewById(R.id.ais_reconfigure_button).isEnabled()));
        AisHost.grantLocation();
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);

        // WiFi: the saved network is joined and the wizard shows what the device holds.
        main.findViewById(R.id.aisButton).performClick();
        main.findViewById(R.id.ais_reconfigure_button).performClick();
        connect(main, "OLD NAME");
        // Peeked, not taken, so connectOverWifi can still consume the same start request.
        Intent wifiStart = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals("OS_AIS_2604117K", wifiStart.getStringExtra(MainActivity.SSID_NAME));
        assertEquals("PASS1234", wifiStart.getStringExtra(MainActivity.SSID_PASSWORD));
        AisHost.connectOverWifi(main);
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.Entry_VesselName) != null));
        assertEquals("OLD NAME", AisHost.text(main, R.id.Entry_VesselName));
        // Clears whatever dialog follows the connection; it returns an empty list if none shows.
        AisHost.takeDialog();
        // On the vessel page name and call sign change; the vessel type the device holds is left as it is shown.
        AisHost.next(main);
        AisHost.type(main, R.id.Entry_VesselName, "NEW NAME");
        AisHost.type(main, R.id.Entry_VesselCallsign, "MNEW2");
        // Three more pages lead to the summary, where Label_VesselType is read.
        for (int page = 0; page < 3; page++) {
            AisHost.next(main);
        }
        assertEquals("36", AisHost.text(main, R.id.Label_VesselType));
        // The last Next makes the app join the access point again and start one more service to
        // write the settings, which the next two calls play out.
        AisHost.next(main);
        assertTrue(AisHost.joinRequestedNetwork());
        assertTrue(AisHost.runNextService());
        assertTrue(AppRun.waitFor(() -> AisHost.shows(main.getWindow().getDecorView(), main.getString(R.string.Setup_Complete))));
        // Read from the device itself, proving the edited name and the untouched type 36 were both
        // written.
        assertEquals("NEW NAME", mDevice.getSetting("Vessel Name"));
        assertEquals("36", mDevice.getSetting("Type of Vessel and Cargo"));
        ((MainActivity) main).clearUpFragments();

        // USB: the saved settings go to the USB screen and come back with the chosen file.
        main.findViewById(R.id.aisButton).performClick();
        main.findViewById(R.id.ais_reconfigure_button).performClick();
        connect(main, "USB OLD");
        Intent usbStart = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(UsbConnectionActivity.class.getName(), usbStart.getComponent().getClassName());
        // The vessel name goes to the USB screen as a plain string extra under this key.
        assertEquals("USB OLD", usbStart.getStringExtra("AIS_VESSEL_NAME"));
        // Consumes the USB start request, mounts a disk, answers the file picker and hands
        // UsbConnectionActivity's result back to main.
        AisHost.chooseUsbFile(main, new java.io.File(main.getCacheDir(), "ATB1_config.cfg"));
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.Entry_VesselName) != null));
        assertEquals("USB OLD", AisHost.text(main, R.id.Entry_VesselName));
        // "4" is usbConfig's antenna distance A, carried through the USB round trip into the
        // wizard.
        assertEquals("4", AisHost.text(main, R.id.Entry_AntennaPostionIntA));
    }

    @Test
    public void aRowScrolledIntoViewConnectsToItsOwnDevice() throws Exception {
        ActivityController<? extends Activity> controller = AppRun.start();
        Activity first = controller.get();
        // More saved configurations than the list shows at once.
        String configs = "AIS/USERSAVEDCONFIGS/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Twelve records with serials 26041110K to 26041121K under keys k10 to k21; all keys have
        // two digits, so sorting them as text keeps numeric order.
        for (int i = 0; i < 12; i++) {
            AISDeviceDataStructure config = new AISDeviceDataStructure("260411" + (10 + i) + "K", null, "ATB1", "01.5.00",
                    Vendor.VendorName, first.getResources());
            config.setVesselName("VESSEL " + i);
            config.setWiFiSSID("OS_AIS_" + i);
            config.setGeneratedWiFiPassword("PASS" + i);
            FirebaseDatabase.getInstance().getReference(configs).child("k" + (10 + i)).setValue(config);
        }
        Activity main = controller.recreate().get();
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.ais_reconfigure_button).isEnabled()));
        AisHost.grantLocation();
        main.findViewById(R.id.aisButton).performClick();
        main.findViewById(R.id.ais_reconfigure_button).performClick();
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.list) != null
                && ((ListView) main.findViewById(R.id.list)).getChildCount() > 0));

        // Scrolled down row by row, the list hands the row views that leave on to the rows that come.
        ListView list = main.findViewById(R.id.list);
        // Item 11 is the last of the twelve, read from the adapter before any scrolling.
        AISDeviceDataStructure last = (AISDeviceDataStructure) list.getAdapter().getItem(11);
        for (int i = 0; i < 12; i++) {
            // One row height per step for twelve steps brings the last row into view, with row
            // views that left the top reused for the rows that come in.
            list.scrollListBy(list.getChildAt(0).getHeight());
            AppRun.waitFor(() -> true);
        }
        // The parentheses make the contains test in shows exact: "VESSEL 1" is contained in
        // "VESSEL 11", but "(VESSEL 1)" is not in "(VESSEL 11)".
        connect(main, "(" + last.getVesselName() + ")");
        // Only the last record's SSID passes, so a reused row view must carry its new record
        // rather than the one it was first built for.
        assertEquals(last.getWiFiSSID(), shadowOf(main).peekNextStartedActivityForResult().intent.getStringExtra(MainActivity.SSID_NAME));
    }

    /** Presses Connect on the saved configuration whose row names the vessel. */
    private static void connect(Activity main, String vessel) throws InterruptedException {
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.list) != null
                && ((ListView) main.findViewById(R.id.list)).getChildCount() > 0));
        ListView list = main.findViewById(R.id.list);
        // Only rows laid out as children are searched, so the vessel's row has to be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AisHost.shows(row, vessel)) {
                row.findViewById(R.id.buttonConnect).performClick();
                // Waits for the start request the connect caused, so callers can peek at it right
                // after.
                AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
                return;
            }
        }
        throw new AssertionError("no saved configuration for " + vessel);
    }

    /** Sets a value on the device over its own protocol, as an earlier programming left it. */
    private static void program(String name, String value) throws Exception {
        // For example, program("Vessel Name", "OLD NAME") gives the body "POSG,SET,Vessel
        // Name,,OLD NAME,".
        String body = "POSG,SET," + name + ",," + value + ",";
        int sum = 0;
        // XOR of every character of the body; this is the checksum sent after the '*'.
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        try (Socket socket = new Socket("127.0.0.1", AisTransponderStandIn.DEFAULT_PORT)) {
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            // Frames the line as '$', body, '*', the checksum as two uppercase hex digits, then CR
            // LF; a sum of 0x5A would be sent as "*5A".
            out.print(String.format("$%s*%02X\r\n", body, sum));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            String line;
            // Skips replies until an ACK; a NAK fails the test, while a closed stream just ends
            // the loop.
            while ((line = in.readLine()) != null && !line.startsWith("$POSG,ACK")) {
                if (line.startsWith("$POSG,NAK")) {
                    throw new AssertionError(line);
                }
            }
        }
    }
}
