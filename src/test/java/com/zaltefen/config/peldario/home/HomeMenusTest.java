/*
 * Drives home-screen navigation in MainActivity under Robolectric. The first test opens the AIS
 * and Beacons submenus and checks that each replaces the top menu and sets the toolbar title, and
 * that Back restores home. It also checks that the website and manual buttons start ACTION_VIEW
 * intents. The second test opens the sign-up screen twice from the pop-up menu. It then checks
 * that Back removes one fragment per press and finishes the activity only once none is left.
 */
package com.zaltefen.config.peldario.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.List;

/** The AIS and Beacons menus open and Back returns; the two links start ACTION_VIEW. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenusTest {

    @Test
    public void menusOpenAndBackReturnsAndLinksStartViewIntents() throws Exception {
        Activity activity = AppRun.start().get();
        View top = activity.findViewById(R.id.topMenu);
        View ais = activity.findViewById(R.id.aisMenuButton);
        View beacons = activity.findViewById(R.id.beaconMenuButton);
        // The title is the view with id title inside the main toolbar, and it is read again after
        // each change.
        TextView title = activity.findViewById(R.id.toolbar_main).findViewById(R.id.title);

        activity.findViewById(R.id.aisButton).performClick();
        // Visibility is polled with AppRun.waitFor rather than checked at once, since the switch
        // can land on a later looper pass.
        assertTrue(AppRun.waitFor(() -> ais.getVisibility() == View.VISIBLE && top.getVisibility() == View.GONE));
        assertEquals("AIS", title.getText().toString());
        assertTrue(AppRun.texts(ais).contains("Connect (live view)"));

        activity.onBackPressed();
        assertTrue(AppRun.waitFor(() -> top.getVisibility() == View.VISIBLE && ais.getVisibility() == View.GONE));
        assertEquals("Home", title.getText().toString());

        activity.findViewById(R.id.beaconsButton).performClick();
        assertTrue(AppRun.waitFor(() -> beacons.getVisibility() == View.VISIBLE && top.getVisibility() == View.GONE));
        assertEquals("Beacons", title.getText().toString());
        activity.onBackPressed();
        assertTrue(AppRun.waitFor(() -> top.getVisibility() == View.VISIBLE && beacons.getVisibility() == View.GONE));

        activity.findViewById(R.id.websiteButton).performClick();
        // getNextStartedActivity removes the intent from the queue, so the next call returns the
        // manual's intent rather than the website's.
        Intent web = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.vendor.example/", web.getDataString());
        activity.findViewById(R.id.classBManualButton).performClick();
        Intent manual = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        assertEquals("https://www.vendor.example/manuals/class-b-manual.pdf", manual.getDataString());
    }

    @Test
    public void backAtHomeClosesOneOpenScreenAtATime() throws Exception {
        FragmentActivity activity = (FragmentActivity) AppRun.start().get();
        View popUp = activity.findViewById(R.id.popUpMenu);
        // Each pass adds one sign-up fragment, which gives the two counted below.
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.menu).performClick();
            assertTrue(AppRun.waitFor(() -> popUp.getVisibility() == View.VISIBLE));
            activity.findViewById(R.id.signUp).performClick();
            // The condition is always true; the call only lets the main looper run pending work
            // before the next pass.
            AppRun.waitFor(() -> true);
        }
        List<Fragment> open = activity.getSupportFragmentManager().getFragments();
        assertEquals(2, open.size());

        activity.onBackPressed();
        // The first Back removes only the later fragment and keeps the earlier one.
        assertEquals(Collections.singletonList(open.get(0)), activity.getSupportFragmentManager().getFragments());
        activity.onBackPressed();
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
        // With no fragment left, Back has not yet finished the activity; only the third press
        // does.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
