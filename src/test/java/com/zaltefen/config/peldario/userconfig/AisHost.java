package com.zaltefen.config.peldario.userconfig;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zaltefen.config.peldario.AppRun;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;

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
        Robolectric.buildService(NetworkCommsIntentService.class, intent).create().startCommand(0, 1);
        return true;
    }
}
