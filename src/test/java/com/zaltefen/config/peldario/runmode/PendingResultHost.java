package com.zaltefen.config.peldario.runmode;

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
 * Android's part for Activity.createPendingResult (Robolectric returns null): a reply sent through
 * the PendingIntent reaches the activity's onActivityResult on the main thread.
 */
public final class PendingResultHost {
    private static final Map<PendingIntent, Object[]> TARGETS = new ConcurrentHashMap<>();

    private PendingResultHost() {
    }

    @Implements(Activity.class)
    public static class ActivityShadow extends ShadowActivity {
        @Implementation
        protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
            PendingIntent pending = PendingIntent.getBroadcast(realActivity, requestCode,
                    new Intent("pending-result." + requestCode).setPackage(realActivity.getPackageName()),
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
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
                super.send(context, code, intent);
                return;
            }
            new Handler(Looper.getMainLooper()).post(() ->
                    shadowOf((Activity) target[0]).callOnActivityResult((int) target[1], code, intent));
        }
    }
}
