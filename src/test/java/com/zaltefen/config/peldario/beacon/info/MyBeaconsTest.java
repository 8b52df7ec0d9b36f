/*
 * Drives the My beacons screen against the Firebase backend the test run connects to: each test
 * seeds records under the signed-in user's uid, opens the list through the beacons and my beacons
 * buttons, acts on a row and checks both the screen and the database. The steps are chained by
 * waits on the main looper, so every click is followed by BeaconRun.idle or idleUntil before the
 * next view is read. The reprint test first builds a self-configured beacon through
 * ServerCommsHelper, where each server call waits for the one before. It then checks the print job
 * that ShadowPrintManager records.
 */
package com.zaltefen.config.peldario.beacon.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.functions.FirebaseFunctions;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.SharedBeaconConfigViewModel;
import com.zaltefen.config.peldario.beacon.config.ShadowPdfDocument;
import com.zaltefen.config.peldario.beacon.config.ShadowPrintManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import EvmeMex.datastructures.beacon.BeaconConfigurationMetaData;
import EvmeMex.datastructures.beacon.BeaconRegistrationDetails;
import EvmeMex.oceanprotocol.configurations.Epirb3Configuration;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;

import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconGeneralStatistics;
import peldario.com.oceansignalsdk.networking.external.OnAuthStateChanged;
import peldario.com.oceansignalsdk.networking.external.ServerCommsHelper;

/** My beacons lists the account's beacons; view statistics, rename, delete, reprint labels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfDocument.class, ShadowPrintManager.class})
public class MyBeaconsTest {

    @Test
    public void myBeaconsListsRenamesShowsStatisticsAndDeletes() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The list is fed from this per-user node, so the child key "-beacon1" is the row the test
        // later renames and deletes.
        FirebaseDatabase.getInstance().getReference("BEACON/USER_OWNED/BY_USER").child(uid).child("-beacon1")
                .setValue(new BeaconBasicInformation("MOB2", "12345678", "", "012", "RK54321"));
        BeaconRun.ownedByCurrentUser("MOB2", "12345678");
        // These general statistics are what the statistics tab shows for the beacon; the assertion
        // further down expects "2hr 30min" among them.
        FirebaseDatabase.getInstance().getReference("BEACON/BEACONDATA/MOB2/12345678/GENERAL")
                .setValue(new BeaconGeneralStatistics(9000, 5000, (short) 6, (short) 3, 40, 90,
                        BeaconGeneralStatistics.packBatteryEstimateAndReplacementCount((short) 90, 0)));
        BeaconRun.idle(500);

        activity.findViewById(R.id.beaconsButton).performClick();
        activity.findViewById(R.id.myBeaconsButton).performClick();
        BeaconRun.idle(1000);
        ListView list = activity.findViewById(R.id.list);
        // One row gives four texts in this order: the name, the serial shown as product code "012"
        // followed by serial "12345678", then the two button labels.
        assertEquals(List.of("MOB2", "Serial number: 01212345678", "Options", "View statistics"), AppRun.texts(list));

        // Rename through the row's options.
        list.getChildAt(0).findViewById(R.id.buttonOptions).performClick();
        BeaconRun.idle(500);
        // The options dialog opens first; rename opens a second dialog, so BeaconRun.dialog() is
        // fetched again after idling.
        BeaconRun.dialog().findViewById(R.id.renameButton).performClick();
        BeaconRun.idle(500);
        Dialog rename = BeaconRun.dialog();
        // find walks the dialog's view tree for its first text field; if the dialog held none it
        // would return null and setText would throw.
        find(rename.getWindow().getDecorView()).setText("Crew vest");
        BeaconRun.clickText(rename.getWindow().getDecorView(), activity.getString(android.R.string.ok));
        BeaconRun.idle(1000);
        assertEquals("Crew vest", AppRun.texts(list).get(0));
        // The rename must reach both the row and the friendlyName field of the stored record.
        assertEquals("Crew vest", BeaconRun.value("BEACON/USER_OWNED/BY_USER/" + uid + "/-beacon1/friendlyName"));

        // Statistics of the beacon from the server.
        list.getChildAt(0).findViewById(R.id.buttonConnect).performClick();
        // The long wait lets the server data load before the statistics tab, index 1, is selected.
        BeaconRun.idle(5000);
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        BeaconRun.idle(1000);
        List<String> statistics = AppRun.texts(activity.findViewById(R.id.view_pager2));
        assertTrue(statistics.toString(), statistics.contains("2hr 30min"));
        // Back returns to the list, whose first row is reused for the delete.
        activity.onBackPressed();
        BeaconRun.idle(1000);

        // Delete.
        list.getChildAt(0).findViewById(R.id.buttonOptions).performClick();
        BeaconRun.idle(500);
        BeaconRun.dialog().findViewById(R.id.deleteButton).performClick();
        BeaconRun.idle(500);
        Dialog confirm = BeaconRun.dialog();
        BeaconRun.clickText(confirm.getWindow().getDecorView(), activity.getString(R.string.buttonYes));
        // Deletion finishes asynchronously, so the test waits until the adapter is empty rather
        // than for a fixed time.
        BeaconRun.idleUntil(() -> list.getCount() == 0);
        assertEquals(0, list.getCount());
        // Deleting the only beacon removes the whole user node as well as the record keyed by
        // product and serial.
        assertNull(BeaconRun.value("BEACON/USER_OWNED/BY_USER/" + uid));
        assertNull(BeaconRun.value("BEACON/USER_OWNED/BY_PRODUCT/MOB2/12345678"));
    }

    @Test
    public void optionsAreClosedAndOfferedAgainWhenTheActivityIsRecreated() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference("BEACON/USER_OWNED/BY_USER").child(uid).child("-beacon1")
                .setValue(new BeaconBasicInformation("MOB2", "12345678", "", "012", "RK54321"));
        BeaconRun.idle(500);
        activity.findViewById(R.id.beaconsButton).performClick();
        activity.findViewById(R.id.myBeaconsButton).performClick();
        BeaconRun.idle(1000);
        ((ListView) activity.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.buttonOptions).performClick();
        BeaconRun.idle(500);

        // The screen turns while the options show: they close, and the row offers them again.
        controller.recreate();
        Activity again = controller.get();
        BeaconRun.idle(1000);
        assertNull(BeaconRun.dialog());
        ((ListView) again.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.buttonOptions).performClick();
        BeaconRun.idle(500);
        assertTrue(AppRun.texts(BeaconRun.dialog().getWindow().getDecorView()).containsAll(List.of("Rename", "Delete")));
    }

    @Test
    public void reprintsTheLabelsOfASelfConfiguredBeacon() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The beacon's configuration is saved under the account as the self-configuration does.
        Map<String, Object> grant = new HashMap<>();
        // The callable is given a count of 1 and awaited before the self-configuration status is
        // requested.
        grant.put("numberOfConfigurationsToAdd", 1);
        AppRun.waitFor(FirebaseFunctions.getInstance().getHttpsCallable("addUserBeaconConfigurations").call(grant)::isComplete);
        BeaconBasicInformation beacon = new BeaconBasicInformation("EPIRB3", "2201234X", "291", "046", "R12345");
        // A null auth listener is passed; the helper is used here only for its server calls.
        ServerCommsHelper server = new ServerCommsHelper((OnAuthStateChanged) null);
        Task<JSONObject> status = server.getBeaconSelfConfigurationStatus(beacon);
        AppRun.waitFor(status::isComplete);
        BeaconConfigurationMetaData metadata = new BeaconConfigurationMetaData();
        // The token returned by the status call is put on the metadata, which both later calls
        // send, so the status call has to come first.
        metadata.setToken(status.getResult().getString("token"));
        AppRun.waitFor(server.updateUserConfigurationState(metadata, beacon, configuration(), details())::isComplete);
        metadata.setBeaconProgrammed(true);
        // The beacon is marked programmed only after its configuration state was saved.
        AppRun.waitFor(server.userConfigurationBeaconProgrammed(metadata, beacon)::isComplete);
        // The beacon is added to the user's list only after the server holds its configuration, so
        // the reprint finds it.
        FirebaseDatabase.getInstance().getReference("BEACON/USER_OWNED/BY_USER").child(uid).child("-beacon1").setValue(beacon);
        BeaconRun.idle(500);

        activity.findViewById(R.id.beaconsButton).performClick();
        activity.findViewById(R.id.myBeaconsButton).performClick();
        BeaconRun.idle(1000);
        ((ListView) activity.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.buttonOptions).performClick();
        BeaconRun.idle(500);
        BeaconRun.dialog().findViewById(R.id.reprintLabels).performClick();
        BeaconRun.idle(1000);
        // The labels take the battery expiry saved with the configuration.
        assertEquals(2030, new ViewModelProvider((FragmentActivity) activity).get(SharedBeaconConfigViewModel.class)
                .getBeaconRegistrationDetails().getValue().getBatteryExpiryYear());
        // The shadow's job and document lists are static, so they are cleared to hold only this
        // print.
        ShadowPrintManager.sJobs.clear();
        ShadowPrintManager.sDocuments.clear();
        activity.findViewById(R.id.button_print_reg_labels).performClick();
        BeaconRun.idle(500);
        assertEquals(List.of("User Labels"), ShadowPrintManager.sJobs);
        // In the PDF the page tree's /Count entry holds the number of pages, so one label page is
        // expected.
        assertTrue(new String(ShadowPrintManager.sDocuments.get(0), StandardCharsets.US_ASCII).contains("/Count 1 "));
    }

    /** The beacon's configuration as the configuration read it (cospas serial 291 / 01234). */
    private static Epirb3Configuration configuration() throws Exception {
        // The TAC is "291" here and "0291" in details(); serial 1234 is an int here while
        // details() holds the serial as a string.
        Epirb3Configuration configuration = new Epirb3Configuration("EPIRB3");
        configuration.setTacNumber("291");
        configuration.setSerialNumber(1234);
        return configuration;
    }

    /** What the configuration recorded of the beacon (UK, MMSI location protocol). */
    private static BeaconRegistrationDetails details() {
        BeaconRegistrationDetails details = new BeaconRegistrationDetails();
        details.setInternalProductName("EPIRB3");
        details.setInternalProductCode("046");
        details.setTac("0291");
        details.setSerial("2201234X");
        details.setMid("232");
        details.setMmsi("232012345");
        details.setBeaconHex15("9D0E8D1A2B3C4D5");
        details.setBatteryExpiryMonth(5);
        details.setBatteryExpiryYear(2030);
        details.setBeaconType(BeaconTypeEnum.EPIRB);
        details.setHvin("EPIRB3");
        details.setManufacturedIn("UK");
        details.setManufacturedInAddress("1 Quay Road");
        details.setAuthorityFaxNumber("");
        details.setAuthorityPhoneNumber("");
        return details;
    }

    // Depth-first search that returns the first EditText under the view, checking the view itself
    // before its children, or null if none exists.
    private static EditText find(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = find(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
