/*
 * Starts MainActivity and checks the state after start-up. The Firebase user must be anonymous,
 * the home layout with its AIS and Beacons buttons must be visible and the version text must
 * match. The beacon configuration file named by BeaconDatabaseUpdater must then be written into
 * the app's files directory.
 */
package com.zaltefen.config.peldario.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.helpers.BeaconDatabaseUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app starts, signs in anonymously, updates the beacon configuration and shows home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsHomeAfterAnonymousSignInAndConfigurationUpdate() throws Exception {
        Activity activity = AppRun.start().get();

        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainContentLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.aisButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.beaconsButton).getVisibility());
        assertEquals("2.8.5", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        File config = new File(activity.getFilesDir(), BeaconDatabaseUpdater.filename);
        // Polled because the file is written after start returns; it must exist, be non-empty and
        // contain issue 2.
        assertTrue(AppRun.waitFor(() -> config.exists() && config.length() > 0
                && read(config).contains("\"issue\": \"2\"")));
    }

    /**
     * Returns an empty string on any read failure, so the polling check stays false instead of
     * throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
