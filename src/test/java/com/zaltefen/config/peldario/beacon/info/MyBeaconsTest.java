package com.zaltefen.config.peldario.beacon.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconGeneralStatistics;

/** Job 11: my beacons lists the account's beacons; view statistics, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyBeaconsTest {

    @Test
    public void myBeaconsListsRenamesShowsStatisticsAndDeletes() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference("BEACON/USER_OWNED/BY_USER").child(uid).child("-beacon1")
                .setValue(new BeaconBasicInformation("MOB2", "12345678", "", "012", "RK54321"));
        BeaconRun.ownedByCurrentUser("MOB2", "12345678");
        FirebaseDatabase.getInstance().getReference("BEACON/BEACONDATA/MOB2/12345678/GENERAL")
                .setValue(new BeaconGeneralStatistics(9000, 5000, (short) 6, (short) 3, 40, 90,
                        BeaconGeneralStatistics.packBatteryEstimateAndReplacementCount((short) 90, 0)));
        BeaconRun.idle(500);

        activity.findViewById(R.id.beaconsButton).performClick();
        activity.findViewById(R.id.myBeaconsButton).performClick();
        BeaconRun.idle(1000);
        ListView list = activity.findViewById(R.id.list);
        assertEquals(List.of("MOB2", "Serial number: 01212345678", "Options", "View statistics"), AppRun.texts(list));

        // Rename through the row's options.
        list.getChildAt(0).findViewById(R.id.buttonOptions).performClick();
        BeaconRun.idle(500);
        BeaconRun.dialog().findViewById(R.id.renameButton).performClick();
        BeaconRun.idle(500);
        Dialog rename = BeaconRun.dialog();
        find(rename.getWindow().getDecorView()).setText("Crew vest");
        BeaconRun.clickText(rename.getWindow().getDecorView(), activity.getString(android.R.string.ok));
        BeaconRun.idle(1000);
        assertEquals("Crew vest", AppRun.texts(list).get(0));
        assertEquals("Crew vest", BeaconRun.value("BEACON/USER_OWNED/BY_USER/" + uid + "/-beacon1/friendlyName"));

        // Statistics of the beacon from the server.
        list.getChildAt(0).findViewById(R.id.buttonConnect).performClick();
        BeaconRun.idle(5000);
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        BeaconRun.idle(1000);
        List<String> statistics = AppRun.texts(activity.findViewById(R.id.view_pager2));
        assertTrue(statistics.toString(), statistics.contains("2hr 30min"));
        activity.onBackPressed();
        BeaconRun.idle(1000);

        // Delete.
        list.getChildAt(0).findViewById(R.id.buttonOptions).performClick();
        BeaconRun.idle(500);
        BeaconRun.dialog().findViewById(R.id.deleteButton).performClick();
        BeaconRun.idle(500);
        Dialog confirm = BeaconRun.dialog();
        BeaconRun.clickText(confirm.getWindow().getDecorView(), activity.getString(R.string.buttonYes));
        BeaconRun.idleUntil(() -> list.getCount() == 0);
        assertEquals(0, list.getCount());
        assertNull(BeaconRun.value("BEACON/USER_OWNED/BY_USER/" + uid));
        assertNull(BeaconRun.value("BEACON/USER_OWNED/BY_PRODUCT/MOB2/12345678"));
    }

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
