package com.zaltefen.config.peldario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.files.FileServerStandIn;

/**
 * Plays the host's part for a run of the app under Robolectric: fresh stand-in servers, the
 * launcher activity started from the manifest's MAIN/LAUNCHER intent, and the main looper run
 * while the app's background work finishes.
 */
public final class AppRun {
    private static FileServerStandIn sFileServer;

    private AppRun() {
    }

    /** Starts the manifest's launcher activity and waits for the home screen (loading view gone). */
    public static ActivityController<? extends Activity> start() throws Exception {
        FirebaseAuth.resetForTests();
        FirebaseDatabase.resetForTests();
        if (sFileServer == null) {
            sFileServer = new FileServerStandIn();
            int port = sFileServer.start(0);
            System.setProperty("peldario.fileserver", "http://127.0.0.1:" + port + "/");
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(cls, new Intent(main).setClassName(context, name)).setup();
        View loading = controller.get().findViewById(R.id.loadingLayout);
        waitFor(() -> loading.getVisibility() != View.VISIBLE);
        return controller;
    }

    /** Runs the main looper until the condition holds (or about ten seconds pass); returns it. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** The texts of the visible TextViews under a view, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void picture(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
