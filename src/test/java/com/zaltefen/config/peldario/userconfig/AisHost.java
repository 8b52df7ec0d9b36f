package com.zaltefen.config.peldario.userconfig;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.home.SelectAisDeviceFragment;
import com.zaltefen.config.peldario.home.UsbConnectionActivity;
import com.zaltefen.config.peldario.home.WiFiConnectionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import peldario.com.oceansignalsdk.networking.internal.NetworkCommsIntentService;

/**
 * Plays the host's part around the AIS configuration jobs: location settings answered by Play
 * services, the device's access point joined through ConnectivityManager's network callback,
 * started services run as Android runs them, and activity results handed back to the caller.
 */
final class AisHost {
    /** WiFiConnectionActivity's request code for the location settings resolution. */
    static final int LOCATION_SETTINGS = 62432;

    private AisHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the activity the caller started for a result. */
    static <T extends Activity> T startNext(Activity caller, Class<T> cls) {
        ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
        if (started == null || !cls.getName().equals(started.intent.getComponent().getClassName())) {
            return null;
        }
        shadowOf(caller).getNextStartedActivityForResult();
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    /** Hands a finished activity's result back to the activity that started it. */
    static void returnResult(Activity caller, Activity finished, Intent startedWith) {
        shadowOf(caller).receiveResult(startedWith, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /**
     * Android delivers a system broadcast (a disk mounted) to the receivers registered for it.
     * (Robolectric's sendBroadcast needs Guava's failureaccess, which the build leaves out.)
     */
    static int deliverBroadcast(Intent intent) {
        int delivered = 0;
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app()).getRegisteredReceivers())) {
            if (wrapper.intentFilter.match(app().getContentResolver(), intent, false, "AisHost") >= 0) {
                wrapper.broadcastReceiver.onReceive(wrapper.context, intent);
                delivered++;
            }
        }
        return delivered;
    }

    /**
     * On the UsbConnectionActivity the caller started: a USB disk is mounted, the user agrees to
     * pick the file, the document picker returns a document on the disk (written to the given
     * file); the activity's result goes back to the caller.
     */
    static UsbConnectionActivity chooseUsbFile(Activity caller, File file) throws InterruptedException {
        Intent started = shadowOf(caller).peekNextStartedActivityForResult().intent;
        UsbConnectionActivity usb = startNext(caller, UsbConnectionActivity.class);
        if (deliverBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/5A3B-11C2"))) != 1
                || !shows(usb.getWindow().getDecorView(), usb.getString(R.string.USB_device_detected))) {
            throw new AssertionError("USB disk not seen");
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> shadowOf(usb).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult picker = shadowOf(usb).getNextStartedActivityForResult();
        if (!Intent.ACTION_CREATE_DOCUMENT.equals(picker.intent.getAction())
                || !file.getName().equals(picker.intent.getStringExtra(Intent.EXTRA_TITLE))) {
            throw new AssertionError("unexpected picker request " + picker.intent);
        }
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/5A3B-11C2%3A" + file.getName());
        shadowOf(usb.getContentResolver()).registerOutputStreamSupplier(document, () -> {
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        shadowOf(usb).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        AppRun.waitFor(usb::isFinishing);
        returnResult(caller, usb, started);
        return usb;
    }

    /** Play services answers the location settings check: location is on. */
    static void locationOn(Activity activity) {
        shadowOf(activity).callOnActivityResult(LOCATION_SETTINGS, Activity.RESULT_OK, null);
    }

    /** The requested WiFi network (the device's access point) becomes available. */
    static boolean joinRequestedNetwork() throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!AppRun.waitFor(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty())) {
            return false;
        }
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        return true;
    }

    /** Runs the next service the app started (NetworkCommsIntentService) as Android runs it. */
    static boolean runNextService() throws InterruptedException {
        if (!AppRun.waitFor(() -> shadowOf(app()).peekNextStartedService() != null)) {
            return false;
        }
        Intent intent = shadowOf(app()).getNextStartedService();
        ServiceController<NetworkCommsIntentService> service =
                Robolectric.buildService(NetworkCommsIntentService.class, intent).create().startCommand(0, 1);
        // An IntentService stops itself once its work is done; Android then destroys it.
        boolean done = AppRun.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        return done;
    }

    /**
     * Joins the device over WiFi from the WiFiConnectionActivity the caller started: location on,
     * the access point joined, firmware read and handshake run on the device; the activity's
     * result goes back to the caller.
     */
    static WiFiConnectionActivity connectOverWifi(Activity caller) throws InterruptedException {
        Intent started = shadowOf(caller).peekNextStartedActivityForResult().intent;
        WiFiConnectionActivity wifi = startNext(caller, WiFiConnectionActivity.class);
        locationOn(wifi);
        if (started.getStringExtra(SelectAisDeviceFragment.INFRASTRUCTURE_IP) == null) {
            joinRequestedNetwork();
        }
        runNextService();
        runNextService();
        AppRun.waitFor(wifi::isFinishing);
        returnResult(caller, wifi, started);
        return wifi;
    }

    /** From the home screen: a new device over WiFi, MMSI and vessel entered, on to the WiFi page. */
    static void toWifiPage(Activity main) throws InterruptedException {
        grantLocation();
        main.findViewById(R.id.aisButton).performClick();
        main.findViewById(R.id.ais_new_wifi_config_button).performClick();
        connectOverWifi(main);
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.Entry_MMSI) != null));
        type(main, R.id.Entry_MMSI, "235012345");
        type(main, R.id.Entry_ConfirmMMSI, "235012345");
        next(main);
        enterVessel(main, "SEA TEST", "MABC1", 3, "5", "7", "2", "3");
        next(main);
        next(main);
    }

    /** The wizard's vessel page: name, call sign, vessel type and the antenna distances A to D. */
    static void enterVessel(Activity activity, String name, String callsign, int vesselType, String... antenna) {
        type(activity, R.id.Entry_VesselName, name);
        type(activity, R.id.Entry_VesselCallsign, callsign);
        ((Spinner) activity.findViewById(R.id.Spinner_VesselType)).setSelection(vesselType);
        int[] ids = {R.id.Entry_AntennaPostionIntA, R.id.Entry_AntennaPostionIntB,
                R.id.Entry_AntennaPostionIntC, R.id.Entry_AntennaPostionIntD};
        for (int i = 0; i < ids.length; i++) {
            type(activity, ids[i], antenna[i]);
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Whether a visible text under the view contains the given text. */
    static boolean shows(View view, String text) {
        return AppRun.texts(view).stream().anyMatch(t -> t.contains(text));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses the wizard's Next button and lets the page change settle. */
    static void next(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.Button_Next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts of the dialog on screen, dismissed after reading; empty when none shows. */
    static List<String> takeDialog() {
        return takeDialogTexts(true);
    }

    /** The texts of the dialog on screen, dismissed after reading if asked; empty when none shows. */
    static List<String> takeDialogTexts(boolean dismiss) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return new ArrayList<>();
        }
        List<String> texts = AppRun.texts(dialog.getWindow().getDecorView());
        if (dismiss) {
            dialog.dismiss();
        }
        return texts;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog on screen. */
    static void pressDialogButton(int which) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        AppRun.waitFor(() -> true);
    }

    /** Reads a node of the database replacement. */
    static DataSnapshot read(String path) throws InterruptedException {
        DataSnapshot[] found = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                found[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppRun.waitFor(() -> found[0] != null);
        return found[0];
    }

    /** The configurations saved under the signed-in user. */
    static List<DataSnapshot> savedConfigs() throws InterruptedException {
        List<DataSnapshot> configs = new ArrayList<>();
        for (DataSnapshot config : read("AIS/USERSAVEDCONFIGS/" + FirebaseAuth.getInstance().getCurrentUser().getUid()).getChildren()) {
            configs.add(config);
        }
        return configs;
    }
}
