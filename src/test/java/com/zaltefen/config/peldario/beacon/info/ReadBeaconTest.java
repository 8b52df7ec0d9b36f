package com.zaltefen.config.peldario.beacon.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A beacon's tag read over NFC shows its product info, statistics and test results. */
@RunWith(RobolectricTestRunner.class)
public class ReadBeaconTest {

    @Test
    public void ndefIntentShowsProductInfoStatisticsAndTestResults() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        Activity activity = controller.get();
        BeaconRun.ownedByCurrentUser("PLB3", "1212345678");
        NdefMessage message = BeaconTag.message(BeaconTag.NO_CONTACT_URL, BeaconTag.plb3("12345678", 12, 1, 0));
        BeaconRun.deliver(controller, message);

        List<String> info = AppRun.texts(activity.findViewById(R.id.view_pager2));
        assertTrue(info.toString(), info.containsAll(List.of("PLB3", "987654", "6 / 31", "1.2.3")));
        // Its serial (product code and serial) and TAC are shown, and no error dialog is up
        // (the prompt to register the beacon, which is not registered yet, may be).
        assertEquals(List.of("Serial number", "00712345678"), AppRun.texts(activity.findViewById(R.id.SerialNumberLayout)));
        assertEquals(List.of("TAC", "12"), AppRun.texts(activity.findViewById(R.id.tacLayout)));
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(activity.getString(R.string.error))));

        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        BeaconRun.idle(1000);
        List<String> statistics = AppRun.texts(activity.findViewById(R.id.view_pager2));
        assertTrue(statistics.toString(), statistics.containsAll(List.of("2hr 00min", "5 tests completed")));

        // The beacon's self test and GNSS test went to the server and are listed, newest first.
        tabs.getTabAt(2).select();
        BeaconRun.idle(1000);
        ListView list = activity.findViewById(R.id.list);
        assertEquals(List.of("GNSS test", "Pass", "View", "Self test", "Pass", "View"), AppRun.texts(list));

        // The GNSS detail page shows without Google Play services (the map says it is missing).
        list.getChildAt(0).findViewById(R.id.buttonView).performClick();
        BeaconRun.idle(1000);
        List<String> detail = AppRun.texts(activity.findViewById(R.id.fragment_container));
        assertTrue(detail.toString(), detail.containsAll(List.of("Pass", "45 Seconds", "7")));
        activity.onBackPressed();
        BeaconRun.idle(1000);
        list.getChildAt(1).findViewById(R.id.buttonView).performClick();
        BeaconRun.idle(1000);
        detail = AppRun.texts(activity.findViewById(R.id.fragment_container));
        assertTrue(detail.toString(), detail.containsAll(List.of("Pass", "21.00 C")));
    }

    @Test
    public void testResultOpensAfterTheActivityIsRecreated() throws Exception {
        ActivityController<? extends Activity> controller = BeaconRun.start();
        BeaconRun.ownedByCurrentUser("S200", "ABC12345");
        BeaconRun.deliver(controller, BeaconTag.message(BeaconTag.NO_CONTACT_URL, BeaconTag.sart("ABC12345", 1, 0)));
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(2).select();
        BeaconRun.idle(1000);
        // The screen turns: the pages are made again by the system.
        controller.recreate();
        Activity activity = controller.get();
        BeaconRun.idle(2000);
        ((ListView) activity.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.buttonView).performClick();
        BeaconRun.idle(1000);
        List<String> detail = AppRun.texts(activity.findViewById(R.id.fragment_container));
        assertTrue(detail.toString(), detail.containsAll(List.of("Pass", "50 Seconds", "7")));
    }

    @Test
    public void ndefLaunchIntentOpensTheBeaconInformation() throws Exception {
        // The tag read while the app was not running starts MainActivity with the NDEF intent.
        Activity running = BeaconRun.start().get();
        NdefMessage message = BeaconTag.message(BeaconTag.NO_CONTACT_URL, BeaconTag.sart("ABC12345", 1, 0));
        Activity activity = Robolectric.buildActivity(running.getClass(),
                BeaconTag.ndefIntent(running, message, BeaconTag.tag(BeaconRun.TAG_ID))).setup().get();
        BeaconRun.idle(5000);
        List<String> info = AppRun.texts(activity.findViewById(R.id.view_pager2));
        assertTrue(info.toString(), info.containsAll(List.of("S200", "456789")));
    }
}
