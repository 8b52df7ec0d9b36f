package com.zaltefen.config.peldario.beacon.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.st.st25sdk.type5.st25dv.ST25DVChip;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.beacon.OceanBeacon;

/** Plays the user's and the host's part in the beacon configuration runs. */
final class BeaconRun {
    private BeaconRun() {
    }

    /** The phone the runs use has NFC (the host's part); call before AppRun.start(). */
    static void phoneWithNfc() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** Signs in through the pop-up menu's sign-in form and waits for the signed-in home screen. */
    static void signIn(Activity activity, String email, String password) throws Exception {
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.menu);
        activity.findViewById(R.id.signInOut).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.editText_email) != null);
        ((EditText) activity.findViewById(R.id.editText_email)).setText(email);
        ((EditText) activity.findViewById(R.id.editText_password)).setText(password);
        activity.findViewById(R.id.button_signIn).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.loadingLayout).getVisibility() != View.VISIBLE
                && dialogWith(activity.getString(R.string.setup_mfa_now)) != null);
        // The app offers to set up the SMS second factor after the first sign-in.
        press(android.R.string.no, activity);
    }

    /** Runs the main looper, moving its clock on, until the condition holds (or 30 s of app time). */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** A beacon wired to a stand-in ST25DV tag placed in the phone's field. */
    static OceanBeacon beacon(String product, String serial, byte[] tagId) {
        OceanBeacon beacon = new OceanBeacon(product, serial);
        ST25DVChip.placeInField(new ST25DVChip(tagId, 512, beacon));
        return beacon;
    }

    /** Android hands the tag to the reader-mode callback the app registered. */
    static void tap(Activity activity, byte[] tagId) {
        Tag tag = Tag.createMockTag(tagId, new int[]{TagTechnology.NFC_V}, new Bundle[]{new Bundle()}, 0L);
        Shadows.shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(tag);
    }

    /** The showing dialog whose window holds all these texts, or null. */
    static Dialog dialogWith(String... texts) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            List<String> shown = AppRun.texts(dialog.getWindow().getDecorView());
            boolean all = true;
            for (String t : texts) all &= shown.stream().anyMatch(s -> s.contains(t));
            if (all) return dialog;
        }
        return null;
    }

    static void press(int textRes, Activity activity) {
        press(activity.getString(textRes));
    }

    /** Clicks the button with this text in the showing dialogs. */
    static void press(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View button = find(dialog.getWindow().getDecorView(), text);
            if (button != null) {
                button.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no dialog button " + text);
    }

    /** The visible view showing exactly this text under root, or null. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
