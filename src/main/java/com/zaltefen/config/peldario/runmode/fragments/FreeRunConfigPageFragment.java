/*
 * Shows and edits a device's free-run settings: a silent-mode switch, a long-range-mode switch, a
 * Wi-Fi connections label and three alarm status lights. Device state arrives through the
 * ServerInterface and AlarmStatusCallback methods and is written into the views with the switch
 * listeners detached. User toggles go out through the FreeRunServerInterface as sentences that are
 * then added to its ack queue. Settings and firmware features handed over before the view exists
 * are cached and replayed in onStart, so setServerInterface must be called before onStart. A
 * silent-mode change is confirmed by polling until a POSG reply echoes the requested value.
 */
package com.zaltefen.config.peldario.runmode.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.runmode.interfaces.AlarmStatusCallback;
import com.zaltefen.config.peldario.runmode.interfaces.FreeRunServerInterface;
import com.zaltefen.config.peldario.runmode.interfaces.ServerInterface;

import java.util.Map;

import peldario.com.oceansignalsdk.datastructures.ais.FreeRunSettingsResponse;
import peldario.com.oceansignalsdk.firmware.FirmwareFeatures;
import peldario.com.oceansignalsdk.nmea.MessageSequenceCreationFactory;
import peldario.com.oceansignalsdk.nmea.NMEAPOS;
import peldario.com.oceansignalsdk.nmea.NMEAPOSBROADCAST;

public class FreeRunConfigPageFragment extends Fragment implements ServerInterface, AlarmStatusCallback,
        CompoundButton.OnCheckedChangeListener {

    private Switch mSilentModeSwitch;
    private Switch mLongRangeModeSwitch;
    private LinearLayout mSilentModeLayout;
    private TextView mWiFiConnectionsLabel;
    private TextView mPositionStatusContent;
    private TextView mHardwareStatusContent;
    private TextView mVhfStatusStatusContent;
    private ImageView mPositionStatusIcon;
    private ImageView mHardwareStatusIcon;
    private ImageView mVhfStatusStatusIcon;
    private FreeRunServerInterface mFreeRunServerInterface;
    /**
     * The silent-mode value the user last asked for; processPOSG compares the device's reply
     * against it as "1" for true and "0" for false.
     */
    private boolean mPendingSilentModeState;
    private LinearLayout mWifiConnections;
    private LinearLayout mAlarms;
    private LinearLayout mAlarmLoading;
    private ProgressBar mProgressBarAlarm;
    private AlphaAnimation mBlinkAnimation;
    /**
     * Cached by the setters until onStart can apply it to the views; it may still be null then,
     * which the handler ignores.
     */
    private FreeRunSettingsResponse mFreeRunSettingsResponse;
    private FirmwareFeatures mFirmwareFeatures;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_free_run, container, false);
        int colorPrimaryNoAlpha = getResources().getColor(R.color.textColourSecondary);
        int colorPrimary = Color.argb(255, Color.red(colorPrimaryNoAlpha), Color.green(colorPrimaryNoAlpha), Color.blue(colorPrimaryNoAlpha));

        mSilentModeSwitch = root.findViewById(R.id.SwitchSilentMode);
        mLongRangeModeSwitch = root.findViewById(R.id.SwitchLongRangeMode);
        mProgressBarAlarm = root.findViewById(R.id.progressBarAlarm);
        mSilentModeSwitch.setOnCheckedChangeListener(this);
        mLongRangeModeSwitch.setOnCheckedChangeListener(this);
        mSilentModeLayout = root.findViewById(R.id.silentModeLayout);
        mWiFiConnectionsLabel = root.findViewById(R.id.WiFiConnections);
        mPositionStatusContent = root.findViewById(R.id.PositionStatusContent);
        mHardwareStatusContent = root.findViewById(R.id.HardwareStatusContent);
        mVhfStatusStatusContent = root.findViewById(R.id.VhfStatusContent);
        mPositionStatusIcon = root.findViewById(R.id.GpsStatusIcon);
        mHardwareStatusIcon = root.findViewById(R.id.HardwareStatusIcon);
        mVhfStatusStatusIcon = root.findViewById(R.id.VhfStatusIcon);

        mWifiConnections = root.findViewById(R.id.wifiConnections);
        mAlarms = root.findViewById(R.id.alarms);
        mAlarmLoading = root.findViewById(R.id.alarmLoading);
        // Fades alpha from 1 to 0 in 300 ms and then back, repeating forever, so each full blink
        // lasts 600 ms; the three alarm icons share this one instance.
        mBlinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        mBlinkAnimation.setDuration(300);
        mBlinkAnimation.setInterpolator(new LinearInterpolator());
        mBlinkAnimation.setRepeatCount(Animation.INFINITE);
        mBlinkAnimation.setRepeatMode(Animation.REVERSE);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replays the cached values, which may have arrived before onCreateView created the views
        // these handlers write to; null values return without change.
        this.onNewFreeRunSettingsResponse(mFreeRunSettingsResponse);
        this.onNewFirmwareFeaturesResponse(mFirmwareFeatures);
        // Dereferences the interface set by setServerInterface, which must already have run.
        mFreeRunServerInterface.requestStatusAndStartServices();
    }

    @Override
    public void onNewFirmwareFeaturesResponse(FirmwareFeatures firmwareFeatures) {
        if(firmwareFeatures != null) {

            for (Map.Entry<String, Boolean> entry :
                    firmwareFeatures.getFirmwareFeatures().entrySet()) {
                // Only features whose flag is true are acted on, and only the Wi-Fi broadcast
                // feature has an effect; other keys are ignored, and nothing here hides the layout
                // again.
                if (entry.getValue()) {
                    String feature = entry.getKey();

                    switch (feature) {
                        case "BROADCAST WIFI CONNECTIONS":
                            mWifiConnections.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //This is used to catch when the adaptor recieves an internal POSG message after pinging it for the silent mode state
    @Override
    public void processPOSG(NMEAPOS nmeapos) {
        String val = "0";
        // If the user switched silent mode on, val becomes "1"; a reply of "0" leaves the switch
        // disabled and polling running, and only a matching reply re-enables the switch and stops
        // polling.
        if(mPendingSilentModeState) {
            val = "1";
        }
        if (nmeapos.getValue().equals(val)) {
            mSilentModeSwitch.setEnabled(true);
            mFreeRunServerInterface.startPollingForSilentMode(false);
        }
    }

    @Override
    public void processBroadcast(NMEAPOSBROADCAST nmeaposbroadcast) {
        // Detaching the listeners first keeps setChecked from firing onCheckedChanged, which would
        // send the reported state back to the device as a new command and queue another
        // acknowledgement.
        mSilentModeSwitch.setOnCheckedChangeListener(null);
        mLongRangeModeSwitch.setOnCheckedChangeListener(null);

        // "Silent Mode" and "Wifi Connections" match case-sensitively, while "MESSAGE 27 ENABLED"
        // ignores case; a value of "1" checks a switch and any other value unchecks it, and an
        // unrecognised name changes nothing.
        if (nmeaposbroadcast.getName().equals("Silent Mode")) {

            String enableStr = nmeaposbroadcast.getValue();

            mSilentModeSwitch.setChecked(enableStr.equals("1"));
        } else if (nmeaposbroadcast.getName().equalsIgnoreCase("MESSAGE 27 ENABLED")) {

            String enableStr = nmeaposbroadcast.getValue();

            mLongRangeModeSwitch.setChecked(enableStr.equals("1"));
        } else if (nmeaposbroadcast.getName().equals("Wifi Connections")) {

            mWiFiConnectionsLabel.setText(nmeaposbroadcast.getValue());
        }

        mSilentModeSwitch.setOnCheckedChangeListener(this);
        mLongRangeModeSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onNewFreeRunSettingsResponse(FreeRunSettingsResponse freeRunSettingsResponse) {
        if (freeRunSettingsResponse == null) {
            return;
        }

        // A null external-switch flag counts as not set; once the silent-mode layout is hidden,
        // nothing in this class shows it again.
        if (freeRunSettingsResponse.getExternalSilentModeSwitchEnabled() != null && freeRunSettingsResponse.getExternalSilentModeSwitchEnabled().equals("1")) {
            mSilentModeLayout.setVisibility(View.GONE);
        }

        mSilentModeSwitch.setOnCheckedChangeListener(null);
        mLongRangeModeSwitch.setOnCheckedChangeListener(null);
        // Unlike the external flag, these two values are compared without a null check, so the
        // response must carry both.
        mSilentModeSwitch.setChecked(freeRunSettingsResponse.getSilentModeEnabled().equals("1"));
        mLongRangeModeSwitch.setChecked(freeRunSettingsResponse.getLongRangeEnabled().equals("1"));
        mSilentModeSwitch.setOnCheckedChangeListener(this);
        mLongRangeModeSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void NewAlarmData(String gpsAlarmStatus, String VHFAlarmStatus, String hardwareAlarmStatus) {
        // The first alarm report replaces the loading view with the alarm panel.
        mAlarmLoading.setVisibility(View.GONE);
        mAlarms.setVisibility(View.VISIBLE);

        // An empty string means no alarm: the text clears, the light stops blinking and turns
        // green. Any other text is shown beside a blinking red light. All three arguments must be
        // non-null.
        if (gpsAlarmStatus.length() != 0) {
            mPositionStatusContent.setText(gpsAlarmStatus);
            mPositionStatusIcon.setImageResource(R.drawable.redlighticon);
            mPositionStatusIcon.startAnimation(mBlinkAnimation);
        } else {
            mPositionStatusContent.setText("");
            mPositionStatusIcon.setAnimation(null);
            mPositionStatusIcon.setImageResource(R.drawable.greenlighticon);
        }

        if (VHFAlarmStatus.length() != 0) {
            mVhfStatusStatusContent.setText(VHFAlarmStatus);
            mVhfStatusStatusIcon.setImageResource(R.drawable.redlighticon);
            mVhfStatusStatusIcon.startAnimation(mBlinkAnimation);
        } else {
            mVhfStatusStatusContent.setText("");
            mVhfStatusStatusIcon.setAnimation(null);
            mVhfStatusStatusIcon.setImageResource(R.drawable.greenlighticon);
        }

        if (hardwareAlarmStatus.length() != 0) {
            mHardwareStatusContent.setText(hardwareAlarmStatus);
            mHardwareStatusIcon.setImageResource(R.drawable.redlighticon);
            mHardwareStatusIcon.startAnimation(mBlinkAnimation);
        } else {
            mHardwareStatusContent.setText("");
            mHardwareStatusIcon.setAnimation(null);
            mHardwareStatusIcon.setImageResource(R.drawable.greenlighticon);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean fieldValue) {

        switch (compoundButton.getId()) {
            // Long-range mode is sent and queued for acknowledgement with no polling and without
            // disabling the switch, unlike silent mode below.
            case R.id.SwitchLongRangeMode:

                mFreeRunServerInterface.sendMessageToServer(new MessageSequenceCreationFactory().makeLongRangeModeSentence(fieldValue));
                mFreeRunServerInterface.addToAckQueue(compoundButton);
                break;

            case R.id.SwitchSilentMode:

                // The switch stays disabled until processPOSG sees the device report the requested
                // state, which blocks further toggles while a change is pending.
                mSilentModeSwitch.setEnabled(false);

                mPendingSilentModeState = fieldValue;

                Log.d("mAdaptor", "whats happening");

                // Polling is turned on here and turned off in processPOSG once a reply matches
                // mPendingSilentModeState.
                mFreeRunServerInterface.startPollingForSilentMode(true);
                mFreeRunServerInterface.sendMessageToServer(new MessageSequenceCreationFactory().makeSilentModeSentence(fieldValue));
                mFreeRunServerInterface.addToAckQueue(compoundButton);
                break;
        }
    }

    /**
     * Must be called before onStart and before any switch can be toggled, since both paths call
     * into this interface.
     */
    public void setServerInterface(FreeRunServerInterface f) {
        mFreeRunServerInterface = f;
    }

    /**
     * Only caches the response; it reaches the views when onStart replays it.
     */
    public void setFreeRunSettingsResponse(FreeRunSettingsResponse freeRunSettingsResponse) {
        mFreeRunSettingsResponse = freeRunSettingsResponse;
    }

    @Override
    public void setFirmwareFeatures(FirmwareFeatures firmwareFeatures) {
        mFirmwareFeatures = firmwareFeatures;
    }


}
