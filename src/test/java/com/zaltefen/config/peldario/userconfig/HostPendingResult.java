/*
 * Two Robolectric shadows share the static TARGETS map. ActivityShadow.createPendingResult makes a
 * broadcast PendingIntent and records the activity and request code behind it.
 * PendingIntentShadow.send looks the PendingIntent up in that map. A PendingIntent found there
 * gets its reply posted to the activity's onActivityResult; any other one is sent the way
 * Robolectric normally sends it. Both shadows must be installed together, and a PendingIntent only
 * reaches an activity if it was made by the shadowed createPendingResult before send is called.
 */
package com.zaltefen.config.peldario.userconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays Android's part for Activity.createPendingResult, which Robolectric leaves null: a reply
 * sent through the PendingIntent reaches the activity's onActivityResult on the main thread with
 * its request code and result code, as the activity manager delivers it.
 */
public final class HostPendingResult {
    /**
     * Maps each PendingIntent made here to its activity and request code. Entries are only ever
     * added, so every such activity stays referenced for the life of the map.
     */
    private static final Map<PendingIntent, Object[]> TARGETS = new ConcurrentHashMap<>();

    private HostPendingResult() {
    }

    @Implements(Activity.class)
    public static class ActivityShadow extends ShadowActivity {
        @Implementation
        protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
            // Putting the request code in the action gives each request code its own intent,
            // limited to the app's package.
            Intent target = new Intent("pending-result." + requestCode).setPackage(realActivity.getPackageName());
            // FLAG_MUTABLE lets a sender fill in the reply intent; FLAG_UPDATE_CURRENT reuses a
            // matching PendingIntent with its contents updated.
            PendingIntent pending = PendingIntent.getBroadcast(realActivity, requestCode, target,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // The caller's data and flags go into neither the intent nor the map, so only the
            // activity and request code are kept.
            TARGETS.put(pending, new Object[]{realActivity, requestCode});
            return pending;
        }
    }

    @Implements(PendingIntent.class)
    public static class PendingIntentShadow extends ShadowPendingIntent {
        @RealObject
        private PendingIntent mReal;

        @Implementation
        protected void send(Context context, int code, Intent intent) throws PendingIntent.CanceledException {
            Object[] target = TARGETS.get(mReal);
            if (target == null) {
                // PendingIntents that did not come from createPendingResult keep Robolectric's own
                // send behaviour.
                super.send(context, code, intent);
                return;
            }
            // The reply is posted rather than called directly, so onActivityResult runs only when
            // the main looper next runs. The send code becomes the result code and the intent
            // becomes the result data.
            new Handler(Looper.getMainLooper()).post(() ->
                    shadowOf((Activity) target[0]).callOnActivityResult((int) target[1], code, intent));
        }
    }
}
