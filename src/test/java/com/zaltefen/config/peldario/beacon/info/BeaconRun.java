package com.zaltefen.config.peldario.beacon.info;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.zaltefen.config.peldario.AppRun;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A run of the app on a phone with NFC, for the beacon jobs. */
final class BeaconRun {
    static final byte[] TAG_ID = {(byte) 0xE0, 0x02, 0x26, 0x01, 0x02, 0x03, 0x04, 0x05};

    private BeaconRun() {
    }

    static ActivityController<? extends Activity> start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        return AppRun.start();
    }

    /** Android delivers the tag's NDEF message to the running app, which reads it. */
    static void deliver(ActivityController<? extends Activity> controller, android.nfc.NdefMessage message) throws InterruptedException {
        controller.newIntent(BeaconTag.ndefIntent(controller.get(), message, BeaconTag.tag(TAG_ID)));
        idle(5000);
    }

    /** Runs the main looper while the clock moves on (animations, delayed steps). */
    static void idle(int ms) throws InterruptedException {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** As idle, until the condition holds (background tag tasks take real time); returns it. */
    static boolean idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The server's record that the signed-in user owns the beacon. */
    static void ownedByCurrentUser(String product, String serial) {
        FirebaseDatabase.getInstance().getReference("BEACON/USER_OWNED/BY_PRODUCT")
                .child(product).child(serial).child("userid")
                .setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** Taps the visible or hidden view under root whose text is this (a menu entry, a button). */
    static void clickText(android.view.View root, String text) {
        android.view.View found = find(root, text);
        if (found == null) throw new AssertionError("no view with text " + text);
        found.performClick();
    }

    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The server's value at the path (plain values, maps and lists), or null. */
    static Object value(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(
                new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        try {
            idle(200);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return value[0];
    }

    /** The dialog on top, or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
