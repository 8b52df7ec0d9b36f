package com.zaltefen.config.peldario;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as its host does it (not part of the normal test run): the manifest's launcher
 * activity is started, the home screen's texts are printed and a picture of it is saved to
 * target/start.png. Run with `mvn -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        Activity activity = AppRun.start().get();
        AppRun.texts(activity.getWindow().getDecorView()).forEach(System.out::println);
        AppRun.picture(activity, "target/start.png");
        System.out.println("Picture: target/start.png");
    }
}
