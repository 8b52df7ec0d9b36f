package com.zaltefen.config.peldario.userconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.Manifest;

import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.ais.AisTransponderStandIn;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {HostPendingResult.ActivityShadow.class, HostPendingResult.PendingIntentShadow.class})
public class AisWifiConfigTest {
    private AisTransponderStandIn mDevice;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        mDevice = new AisTransponderStandIn();
        mDevice.start();
    }

    @After
    public void tearDown() {
        mDevice.stop();
    }

    @Test
    public void newDeviceOverWifi() throws Exception {
        Activity main = AppRun.start().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.aisButton).performClick();
        main.findViewById(R.id.ais_new_wifi_config_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        System.out.println("STARTED " + started);
        Activity wifi = Robolectric.buildActivity(com.zaltefen.config.peldario.home.WiFiConnectionActivity.class, started).setup().get();
        AisHost.locationOn(wifi);
        AisHost.joinRequestedNetwork();
        AisHost.runNextService();
        AisHost.runNextService();
        AppRun.waitFor(() -> wifi.isFinishing());
        System.out.println("TEXTS " + AppRun.texts(wifi.getWindow().getDecorView()));
        System.out.println("RESULT " + shadowOf(wifi).getResultCode() + " " + shadowOf(wifi).getResultIntent().getExtras());
    }
}
