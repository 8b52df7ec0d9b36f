package com.zaltefen.config.peldario.runmode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.home.MainActivity;
import com.zaltefen.config.peldario.home.WiFiConnectionActivity;
import com.zaltefen.config.peldario.vendor.Vendor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.networking.external.ServerCommsHelper;
import peldario.com.oceansignalsdk.networking.internal.NetworkCommsIntentService;
import standin.ais.AisTransponderStandIn;

/**
 * Plays the user's and the host's part up to the AIS live view: a device configuration saved
 * under the user, the app reopened, AIS -> connect -> infrastructure IP 127.0.0.1, the WiFi
 * connection activity and the network intent service run as Android would run them.
 */
final class LiveViewRun {
    /** A loopback address of this machine the user types as the device's IP. */
    static final String DEVICE_IP = "127.0.0.2";

    ActivityController<? extends Activity> controller;
    MainActivity main;
    FreeRunFragment freeRun;

    /** Home screen with a saved configuration of the stand-in device. */
    void startWithSavedDevice() throws Exception {
        controller = AppRun.start();
        MainActivity first = (MainActivity) controller.get();
        AISDeviceDataStructure device = new AISDeviceDataStructure("2604117K", "1",
                first.getString(R.string.AIS_HARDWARE_CLASS_B), AisTransponderStandIn.FIRMWARE_VERSION,
                Vendor.VendorName, first.getResources());
        device.setVesselName("OWN SHIP");
        device.setMMSI("235000001");
        device.setWiFiSSID(first.getString(R.string.AIS_HARDWARE_WIFI_SSID));
        new ServerCommsHelper(first).saveUserSettings(device);
        // The user opens the app again: the saved configuration is read at sign-in.
        controller.recreate();
        main = (MainActivity) controller.get();
        View loading = main.findViewById(R.id.loadingLayout);
        AppRun.waitFor(() -> loading.getVisibility() != View.VISIBLE
                && main.findViewById(R.id.ais_connect_button).isEnabled());
    }

    /** AIS -> connect -> the saved device's infrastructure button -> IP typed -> live view. */
    void connectByIp(String ip) throws Exception {
        main.findViewById(R.id.aisButton).performClick();
        main.findViewById(R.id.ais_connect_button).performClick();
        AppRun.waitFor(() -> main.findViewById(R.id.buttonConnectInfra) != null);
        main.findViewById(R.id.buttonConnectInfra).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        find(window, EditText.class).get(0).setText(ip);
        button(window, "OK").performClick();
        openLiveView(false);
    }

    /** AIS -> connect -> the saved device's connect button: joins its access point. */
    void connectToAccessPoint() throws Exception {
        main.findViewById(R.id.aisButton).performClick();
        main.findViewById(R.id.ais_connect_button).performClick();
        AppRun.waitFor(() -> main.findViewById(R.id.buttonConnect) != null);
        main.findViewById(R.id.buttonConnect).performClick();
        openLiveView(true);
    }

    private void openLiveView(boolean joinAccessPoint) throws Exception {
        AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        // The WiFi connection activity, as Android starts it and returns its result.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<WiFiConnectionActivity> wifi =
                Robolectric.buildActivity(WiFiConnectionActivity.class, started.intent).setup();
        // Play services answers the location settings check: location is on.
        shadowOf(wifi.get()).callOnActivityResult(62432, Activity.RESULT_OK, null);
        if (joinAccessPoint) {
            // Android joins the network the app requested (the device's access point).
            ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            AppRun.waitFor(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty());
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            }
        }
        AppRun.waitFor(() -> wifi.get().isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(wifi.get()).getResultCode(),
                shadowOf(wifi.get()).getResultIntent());
        AppRun.waitFor(() -> fragment(FreeRunFragment.class) != null);
        freeRun = fragment(FreeRunFragment.class);

        // The firmware query: the intent service the live view started, run as the host runs it.
        AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(NetworkCommsIntentService.class, service).create().startCommand(0, 1);
    }

    /** The live view's pages are shown (the settings were read from the device). */
    boolean liveViewShown() throws InterruptedException {
        View root = freeRun.getView();
        return AppRun.waitFor(() -> root.findViewById(R.id.viewContent).getVisibility() == View.VISIBLE);
    }

    /** Picks an entry of the live view's menu (bottom navigation -> pop-up menu). */
    void menu(String item) throws InterruptedException {
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.menu);
        View popUp = main.findViewById(R.id.popUpMenu);
        AppRun.waitFor(() -> popUp.getVisibility() == View.VISIBLE);
        for (TextView t : find(popUp, TextView.class)) {
            if (t.getText().toString().equals(item)) {
                t.performClick();
                AppRun.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + item + " in " + AppRun.texts(popUp));
    }

    /** The live view's pop-up page (target detail, settings, friends, log). */
    View popUp() {
        return freeRun.getView().findViewById(R.id.popUpFragment);
    }

    /** Shows a page of the live view (as swiping to it does) and returns the page's view. */
    <T extends Fragment> View page(int index, Class<T> type) throws InterruptedException {
        ViewPager pager = freeRun.getView().findViewById(R.id.pager);
        pager.setCurrentItem(index);
        Fragment[] page = new Fragment[1];
        AppRun.waitFor(() -> {
            for (Fragment f : freeRun.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) page[0] = f;
            }
            return page[0] != null;
        });
        return page[0].getView();
    }

    /** The showing dialog whose texts contain the text, waiting for it; null if none appears. */
    static Dialog dialogWith(String text) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        AppRun.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The run mode settings saved under the user in the database, as text. */
    static String savedRunModeSettings() throws InterruptedException {
        String[] value = new String[1];
        FirebaseDatabase.getInstance().getReference("AIS/RUNMODESETTINGS/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = String.valueOf(snapshot.getValue());
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        value[0] = error.toString();
                    }
                });
        AppRun.waitFor(() -> value[0] != null);
        return value[0];
    }

    <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, found);
        }
    }

    static Button button(View root, String text) {
        for (Button b : find(root, Button.class)) {
            if (b.getText().toString().equalsIgnoreCase(text)) return b;
        }
        throw new AssertionError("no button " + text + " in " + AppRun.texts(root));
    }

    static boolean shows(View root, String text) {
        for (String t : AppRun.texts(root)) {
            if (t.contains(text)) return true;
        }
        return false;
    }
}
