/*
 * Backs the advanced page of the AIS device setup flow, which covers silent and long-range mode,
 * the output sentences and baud rates of two ports, an optional external silent-mode switch, and
 * three groups of message-routing flags. onCreateView reads the device's current
 * AISDeviceDataStructure from the shared view model, sets every control from it, and reveals
 * optional sections only for firmware features that are reported as enabled. Each routing switch
 * carries its flag in its tag, and a listener flips that flag in one of three BitFieldHelper bit
 * fields whenever the switch changes. canProceed then reads the controls and those bit fields back
 * and hands everything to the config listener in one onAdvancedInformationSet call, so the view
 * must have been created before it runs.
 */
package com.zaltefen.config.peldario.userconfig.fragments;

import EvmeMex.helpers.BitFieldHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;

import cl.jesualex.stooltip.Position;
import cl.jesualex.stooltip.Tooltip;

import com.zaltefen.config.peldario.OnAisConfigInteractionListener;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.StepProceederResolver;
import com.zaltefen.config.peldario.helpers.N2KToWiFi;
import com.zaltefen.config.peldario.helpers.OutputPorts;
import com.zaltefen.config.peldario.helpers.PgnRoutingFlags;
import com.zaltefen.config.peldario.helpers.Ports;
import com.zaltefen.config.peldario.userconfig.AISDeviceDataStructureViewModel;
import com.zaltefen.config.peldario.userconfig.OnAisFragmentInteractionListener;

import java.util.Map;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.firmware.FirmwareFeatures;

/**
 * One step of the AIS configuration sequence; the base class holds the step listener, the view
 * model and the device data structure this page reads.
 */
public class AdvancedFragment extends BaseAisFragment {
    private Switch mSilentModeSwitch;
    private Switch mLongRangeModeSwitch;
    private RadioGroup mPort1SentenceOutputRadioButtons;
    private RadioGroup mPort2SentenceOutputRadioButtons;
    /**
     * Receives the collected settings in canProceed; it comes from newInstance, or from onAttach
     * when the page is re-created.
     */
    private OnAisConfigInteractionListener mOnAisConfigInteractionListener;
    /**
     * True when the device data reached this page without a password, as worked out in
     * onCreateView.
     */
    private boolean mUserDeclinedPasswordEntry;
    /**
     * The help tooltip on screen now, if any, kept so that showHelp can close it before opening
     * another.
     */
    private Tooltip mTooltip;
    private ImageView mHelpIconPortSetup;
    private ImageView mHelpIconLongRangeMode;
    private ImageView mHelpIconSilentMode;
    private ImageView mHelpIconHardwarePortSetup;
    private RadioGroup mPort1BaudRateRadioButtons;
    private RadioGroup mPort2BaudRateRadioButtons;
    private Switch mSwitchHardwareSilentMode;
    private LinearLayout mPort2Layout;
    private LinearLayout mN2kWiFiRouting;
    private ImageView mHelpIconReceiveNMEA2000;

    /**
     * Switches for the NMEA 2000 PGN routing section; once set up, each one's tag holds its
     * PgnRoutingFlags value for the shared toggle listener.
     */
    private Switch mHeading127250;
    private Switch mSpeed128259;
    private Switch mWater128267;
    private Switch mWind130306;
    private Switch mLog128275;
    private Switch mDirection130577;
    private Switch mSpeedComponents130578;
    private Switch mEnvironmental130310;
    private Switch mEnvironmental130311;
    private Switch mTemperature130312;
    private Switch mTemperature130316;
    /**
     * Bit field mirroring the PGN routing switches; it is loaded from the device only when the PGN
     * feature is enabled, and canProceed reads its datastore.
     */
    private BitFieldHelper mPgnRoutingFlagsBitFielderHelper;
    private LinearLayout mPgnRouting;
    private LinearLayout mNmeaToWifi;
    private ImageView mHelpIconNmea2000toNMEA0183;
    /**
     * Switches for the NMEA 2000 to Wi-Fi section, tagged with N2KToWiFi values when that section
     * is set up.
     */
    private Switch mNmea2000Hdt;
    private Switch mNmea2000Hdg;
    private Switch mNmea2000Ths;
    private Switch mNmea2000Vhw;
    private Switch mNmea2000Dbt;
    private Switch mNmea2000Dpt;
    private Switch mNmea2000Mwd;
    private Switch mNmea2000Mwv;
    private Switch mNmea2000Vlw;
    private Switch mNmea2000Vbw;
    private Switch mNmea2000Mtw;
    /**
     * Bit field mirroring the NMEA 2000 to Wi-Fi switches, loaded from getN2kToWiFiFlags.
     */
    private BitFieldHelper mNmea2000ToWifiFlagsBitFielderHelper;
    /**
     * Bit field mirroring the NMEA 0183 to Wi-Fi switches, loaded from getNmea0183ToWiFiFlags and
     * indexed by the same N2KToWiFi constants.
     */
    private BitFieldHelper mNmea0183ToWifiFlagsBitFielderHelper;
    private ImageView mHelpIconNMEA0183toWiFi;
    /**
     * Switches for the NMEA 0183 to Wi-Fi section; they reuse the N2KToWiFi sentence flags as
     * their tags.
     */
    private Switch mNmea0183Hdt;
    private Switch mNmea0183Hdg;
    private Switch mNmea0183Ths;
    private Switch mNmea0183Vhw;
    private Switch mNmea0183Dbt;
    private Switch mNmea0183Dpt;
    private Switch mNmea0183Mwd;
    private Switch mNmea0183Mwv;
    private Switch mNmea0183Vlw;
    private Switch mNmea0183Vbw;
    private Switch mNmea0183Mtw;

    public AdvancedFragment() {
        // Used when the page is re-created; onAttach takes the rest from the parent fragment.
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is filled in only when it is still null, so one given to newInstance is
        // kept; after re-creation it is taken from the parent fragment if that implements the
        // interface, and otherwise it stays null.
        if (mOnAisConfigInteractionListener == null && getParentFragment() instanceof OnAisConfigInteractionListener) {
            mOnAisConfigInteractionListener = (OnAisConfigInteractionListener) getParentFragment();
        }
    }

    /**
     * Keeps the step-change listener in the base class; the config listener and view model are set
     * afterwards by newInstance.
     */
    @SuppressLint("ValidFragment")
    public AdvancedFragment(OnAisFragmentInteractionListener listener) {
        super(listener);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @param listener the on step has changed listener.
     * @param mOnAisConfigInteractionListener {@link OnAisConfigInteractionListener} the on product config changed interface listener
     * @param mAISDeviceDataStructureViewModel {@link AISDeviceDataStructureViewModel} the latest data structure view model for this AIS device
     *
     * @return A new instance of fragment AdvancedFragment.
     */
    public static AdvancedFragment newInstance(AISDeviceDataStructureViewModel mAISDeviceDataStructureViewModel, OnAisFragmentInteractionListener listener, OnAisConfigInteractionListener mOnAisConfigInteractionListener) {
        // The fields are set straight after construction, so the view model is in place before
        // onCreateView reads from it.
        AdvancedFragment fragment = new AdvancedFragment(listener);
        fragment.mOnAisConfigInteractionListener = mOnAisConfigInteractionListener;
        fragment.mAISDeviceDataStructureViewModel = mAISDeviceDataStructureViewModel;
        return fragment;
    }

    /**
     * Skipping does nothing here, so no settings are sent to the config listener.
     */
    @Override
    public void skipPressed() {
    }

    /**
     * Always returns true once the settings have been handed on; it needs onCreateView to have run
     * and a non-null config listener, otherwise a field dereference fails.
     */
    @Override
    public boolean canProceed() {
        // Each port sends everything unless its GPS-only button is checked; for example, port 1
        // set to GPS-only gives port1Output = GPS_OUT_FLAGS_AND_OSG_ONLY.
        int port1Output = OutputPorts.EVERYTHING;
        if(mPort1SentenceOutputRadioButtons.getCheckedRadioButtonId() == R.id.RadioPort1GpsOnly) {
            port1Output = OutputPorts.GPS_OUT_FLAGS_AND_OSG_ONLY;
        }

        int port2Output = OutputPorts.EVERYTHING;
        if(mPort2SentenceOutputRadioButtons.getCheckedRadioButtonId() == R.id.RadioPort2GpsOnly) {
            port2Output = OutputPorts.GPS_OUT_FLAGS_AND_OSG_ONLY;
        }

        // Each baud rate falls back to 4800 unless the 38400 button is the one checked.
        int port1Baud = Ports.PORT_BAUD_RATE_4800;
        if(mPort1BaudRateRadioButtons.getCheckedRadioButtonId() == R.id.RadioPort1Speed38400) {
            port1Baud = Ports.PORT_BAUD_RATE_38400;
        }

        int port2Baud = Ports.PORT_BAUD_RATE_4800;
        if(mPort2BaudRateRadioButtons.getCheckedRadioButtonId() == R.id.RadioPort2Speed38400) {
            port2Baud = Ports.PORT_BAUD_RATE_38400;
        }

        // The first argument is always true; port settings go over as decimal strings, the three
        // routing bit fields as their raw datastores, and the hardware silent-mode switch state
        // comes last. Bit fields whose feature was not enabled keep their freshly constructed
        // state.
        mOnAisConfigInteractionListener.onAdvancedInformationSet(true,
                mSilentModeSwitch.isChecked(),
                mLongRangeModeSwitch.isChecked(),
                Integer.toString(port1Output),
                Integer.toString(port2Output),
                Integer.toString(port1Baud),
                Integer.toString(port2Baud),
                mPgnRoutingFlagsBitFielderHelper.getDatastore(),
                mNmea2000ToWifiFlagsBitFielderHelper.getDatastore(),
                mNmea0183ToWifiFlagsBitFielderHelper.getDatastore(),
                mSwitchHardwareSilentMode.isChecked()
                );
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds every control, sets it from the device data, wires the listeners and help icons, and
     * then turns on whichever optional sections the firmware features allow.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_advanced, container, false);
        // Every view reference is looked up here, before any listener or value setting below uses
        // it.
        mSilentModeSwitch = view.findViewById(R.id.SwitchSilentMode);
        mLongRangeModeSwitch = view.findViewById(R.id.SwitchLongRangeMode);
        mPort1SentenceOutputRadioButtons = view.findViewById(R.id.port1SentenceOutputRadioButtons);
        mPort2SentenceOutputRadioButtons = view.findViewById(R.id.port2SentenceOutputRadioButtons);
        mPort1BaudRateRadioButtons = view.findViewById(R.id.Port1BaudRateRadioButtons);
        mPort2BaudRateRadioButtons = view.findViewById(R.id.Port2BaudRateRadioButtons);
        mSwitchHardwareSilentMode = view.findViewById(R.id.SwitchHardwareSilentMode);
        mPort2Layout = view.findViewById(R.id.Port2Layout);
        mN2kWiFiRouting = view.findViewById(R.id.nmea2000ToWifi);
        mHelpIconReceiveNMEA2000 = view.findViewById(R.id.helpIconReceiveNmea2000);

        mHeading127250 = view.findViewById(R.id.heading_127250);
        mSpeed128259 = view.findViewById(R.id.speed_128259);
        mWater128267 = view.findViewById(R.id.water_128267);
        mWind130306 = view.findViewById(R.id.wind_130306);
        mLog128275 = view.findViewById(R.id.log_128275);
        mDirection130577 = view.findViewById(R.id.direction_130577);
        mSpeedComponents130578 = view.findViewById(R.id.speed_components_130578);
        mEnvironmental130310 = view.findViewById(R.id.environmental_130310);
        mEnvironmental130311 = view.findViewById(R.id.environmental_130311);
        mTemperature130312 = view.findViewById(R.id.temperature_130312);
        mTemperature130316 = view.findViewById(R.id.temperature_130316);
        mPgnRouting = view.findViewById(R.id.receiveNmea2000);
        mHelpIconNmea2000toNMEA0183 = view.findViewById(R.id.helpIconNMEA2000ToWifi);
        mNmea2000Hdt = view.findViewById(R.id.nmea2000_hdt);
        mNmea2000Hdg = view.findViewById(R.id.nmea2000_hdg);
        mNmea2000Ths = view.findViewById(R.id.nmea2000_ths);
        mNmea2000Vhw = view.findViewById(R.id.nmea2000_vhw);
        mNmea2000Dbt = view.findViewById(R.id.nmea2000_dbt);
        mNmea2000Dpt = view.findViewById(R.id.nmea2000_dpt);
        mNmea2000Mwd = view.findViewById(R.id.nmea2000_mwd);
        mNmea2000Mwv = view.findViewById(R.id.nmea2000_mwv);
        mNmea2000Vlw = view.findViewById(R.id.nmea2000_vlw);
        mNmea2000Vbw = view.findViewById(R.id.nmea2000_vbw);
        mNmea2000Mtw = view.findViewById(R.id.nmea2000_mtw);
        mNmeaToWifi = view.findViewById(R.id.nmea0183ToWifi);
        mHelpIconNMEA0183toWiFi = view.findViewById(R.id.helpIconNMEA0183toWiFi);
        mNmea0183Hdt = view.findViewById(R.id.nmea0183_hdt);
        mNmea0183Hdg = view.findViewById(R.id.nmea0183_hdg);
        mNmea0183Ths = view.findViewById(R.id.nmea0183_ths);
        mNmea0183Vhw = view.findViewById(R.id.nmea0183_vhw);
        mNmea0183Dbt = view.findViewById(R.id.nmea0183_dbt);
        mNmea0183Dpt = view.findViewById(R.id.nmea0183_dpt);
        mNmea0183Mwd = view.findViewById(R.id.nmea0183_mwd);
        mNmea0183Mwv = view.findViewById(R.id.nmea0183_mwv);
        mNmea0183Vlw = view.findViewById(R.id.nmea0183_vlw);
        mNmea0183Vbw = view.findViewById(R.id.nmea0183_vbw);
        mNmea0183Mtw = view.findViewById(R.id.nmea0183_mtw);

        // The device data held by the view model at this moment is read once; later changes to the
        // view model do not refresh this page.
        mAISDeviceDataStructure = mAISDeviceDataStructureViewModel.getAisDeviceDataStructure().getValue();
        // A null password marks the user as having declined password entry.
        mUserDeclinedPasswordEntry = mAISDeviceDataStructure.getPassword() == null;

        // These baud-rate listeners are attached before the saved baud rate is checked below, so
        // restoring 4800 also runs them and forces the GPS-only sentence option.
        mPort1BaudRateRadioButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // At 4800 baud the Everything option is hidden and GPS-only is checked; choosing
                // 38400 shows Everything again but leaves the current choice as it is.
                if(checkedId == R.id.RadioPort1Speed4800) {
                    // the only out available is gps only
                    mPort1SentenceOutputRadioButtons.findViewById(R.id.RadioPort1OutputEverything).setVisibility(View.INVISIBLE);
                    mPort1SentenceOutputRadioButtons.check(R.id.RadioPort1GpsOnly);
                }
                else {
                    mPort1SentenceOutputRadioButtons.findViewById(R.id.RadioPort1OutputEverything).setVisibility(View.VISIBLE);
                }
            }
        });

        // Same rule as port 1, applied to the port 2 radio buttons.
        mPort2BaudRateRadioButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.RadioPort2Speed4800) {
                    // the only out available is gps only
                    mPort2SentenceOutputRadioButtons.findViewById(R.id.RadioPort2OutputEverything).setVisibility(View.INVISIBLE);
                    mPort2SentenceOutputRadioButtons.check(R.id.RadioPort2GpsOnly);
                }
                else {
                    mPort2SentenceOutputRadioButtons.findViewById(R.id.RadioPort2OutputEverything).setVisibility(View.VISIBLE);
                }
            }
        });

        // The mode switches take their state straight from the device flags, before any switch
        // listener is attached.
        mSilentModeSwitch.setChecked(mAISDeviceDataStructure.getIsSilentModeEnabled());
        mLongRangeModeSwitch.setChecked(mAISDeviceDataStructure.getIsLongRangeModeEnabled());

        String port1SentenceSetting = mAISDeviceDataStructure.getPort1SentenceSetting();
        // A null setting counts as 0, and a non-numeric string makes Integer.parseInt throw
        // NumberFormatException, which aborts the view creation.
        int currentSetting = port1SentenceSetting != null ? Integer.parseInt(port1SentenceSetting) : 0;
        // Port 1 shows Everything for any value other than the GPS-only constant.
        if(currentSetting == OutputPorts.GPS_OUT_FLAGS_AND_OSG_ONLY){
            mPort1SentenceOutputRadioButtons.check(R.id.RadioPort1GpsOnly);
        }
        else {
            mPort1SentenceOutputRadioButtons.check(R.id.RadioPort1OutputEverything);
        }

        String port2SentenceSetting = mAISDeviceDataStructure.getPort2SentenceSetting();
        currentSetting = port2SentenceSetting != null ? Integer.parseInt(port2SentenceSetting) : 0;
        // Port 2 works the other way round: any value other than the Everything constant,
        // including a null that became 0, shows GPS-only.
        if(currentSetting == OutputPorts.EVERYTHING){
            mPort2SentenceOutputRadioButtons.check(R.id.RadioPort2OutputEverything);
        }
        else {
            mPort2SentenceOutputRadioButtons.check(R.id.RadioPort2GpsOnly);
        }

        String port1BaudRateSetting = mAISDeviceDataStructure.getPort1BaudRateSetting();
        currentSetting = port1BaudRateSetting != null ? Integer.parseInt(port1BaudRateSetting) : 0;
        // Port 1 shows 38400 for any value other than the 4800 constant; checking 4800 here
        // overrides the sentence choice made above, through the listener attached earlier.
        if(currentSetting == Ports.PORT_BAUD_RATE_4800){
            mPort1BaudRateRadioButtons.check(R.id.RadioPort1Speed4800);
        }
        else {
            mPort1BaudRateRadioButtons.check(R.id.RadioPort1Speed38400);
        }

        String port2BaudRateSetting = mAISDeviceDataStructure.getPort2BaudRateSetting();
        currentSetting = port2BaudRateSetting != null ? Integer.parseInt(port2BaudRateSetting) : 0;
        // Port 2 shows 4800 for any value other than the 38400 constant.
        if(currentSetting == Ports.PORT_BAUD_RATE_38400){
            mPort2BaudRateRadioButtons.check(R.id.RadioPort2Speed38400);
        }
        else {
            mPort2BaudRateRadioButtons.check(R.id.RadioPort2Speed4800);
        }

        mAISDeviceDataStructure.getProductName().equals(AISDeviceDataStructure.CLASS_B_PRODUCT_NAME);

        // Each help icon opens a tooltip over the control it explains; the routing help icons are
        // wired only inside their feature cases.
        mHelpIconSilentMode = view.findViewById(R.id.helpIconSilentMode);
        mHelpIconSilentMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp(getResources().getString(R.string.silentModeHelp), mSilentModeSwitch);
            }
        });
        mHelpIconLongRangeMode = view.findViewById(R.id.helpIconLongrange);
        mHelpIconLongRangeMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp(getResources().getString(R.string.longRangeHelp), mLongRangeModeSwitch);
            }
        });
        mHelpIconPortSetup = view.findViewById(R.id.helpIconPortSetup);
        mHelpIconPortSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp(getResources().getString(R.string.portSetupHelp), mPort1SentenceOutputRadioButtons);
            }
        });
        mHelpIconHardwarePortSetup = view.findViewById(R.id.helpIconHardwareSilentMode);
        mHelpIconHardwarePortSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp(getResources().getString(R.string.hardwareSwitchHelp), mSwitchHardwareSilentMode);
            }
        });
        // Fresh bit fields are created on every view creation, so flags toggled in an earlier view
        // are replaced.
        mPgnRoutingFlagsBitFielderHelper = new BitFieldHelper();
        mNmea2000ToWifiFlagsBitFielderHelper = new BitFieldHelper();
        mNmea0183ToWifiFlagsBitFielderHelper = new BitFieldHelper();

        // The firmware reported by the device decides which optional sections appear; those not
        // enabled keep whatever visibility the layout gives them.
        FirmwareFeatures firmwareFeatures =  new FirmwareFeatures(mAISDeviceDataStructure.getFirmware());
        Map<String, Boolean> features = firmwareFeatures.getFirmwareDatabaseOptions();
        for (Map.Entry<String, Boolean> entry : features.entrySet()) {
            // Only features whose map value is true are handled, and a feature name that matches
            // no case does nothing.
            if(entry.getValue()) {
                // each enabled routing feature also sets up the routing sections of the cases below it
                switch (entry.getKey()) {
                    case "EXTERNAL SILENT MODE SWITCH":
                        // The hardware silent-mode row is revealed only when the firmware reports
                        // an external silent-mode switch.
                        view.findViewById(R.id.HardwareSilentModeLayout).setVisibility(View.VISIBLE);

                        // While the hardware silent-mode switch is on, the port 2 settings are
                        // removed from the layout; turning it off shows them again.
                        mSwitchHardwareSilentMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if(buttonView.isChecked()){
                                    mPort2Layout.setVisibility(View.GONE);
                                }
                                else {
                                    mPort2Layout.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        // This case ends with a break, so the PGN, N2K and 0183 sections below
                        // are set up only by their own features.
                        mSwitchHardwareSilentMode.setChecked(mAISDeviceDataStructure.getExternalSilentModeEnabled());
                        break;

                    // Shows the multiplexing area and the NMEA 2000 receive section, then fills
                    // the PGN switches from the device's routing flags.
                    case "PGN routing flags":
                        view.findViewById(R.id.multiPlexingLayout).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.receiveNmea2000).setVisibility(View.VISIBLE);
                        mHelpIconReceiveNMEA2000.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showHelp(getResources().getString(R.string.receiveNmeaHelp), mHeading127250);
                            }
                        });

                        // The device flags are loaded before the switches are set, so each isSet
                        // call reflects the stored value.
                        mPgnRoutingFlagsBitFielderHelper.setDataStore(mAISDeviceDataStructure.getPgnRoutingFlags());

                        // Each switch's checked state and tag are set before pgnRoutingListener is
                        // attached, so these setChecked calls do not toggle any bits.
                        mHeading127250.setChecked(mPgnRoutingFlagsBitFielderHelper.isSet(PgnRoutingFlags.ROUTE_PGN127250));
                        mHeading127250.setTag(PgnRoutingFlags.ROUTE_PGN127250);
                        mSpeed128259.setChecked(mPgnRoutingFlagsBitFielderHelper.isSet(PgnRoutingFlags.ROUTE_PGN128259));
                        mSpeed128259.setTag(PgnRoutingFlags.ROUTE_PGN128259);
                        mWater128267.setChecked(mPgnRoutingFlagsBitFielderHelper.isSet(PgnRoutingFlags.ROUTE_PGN128267));
                        mWater128267.setTag(PgnRoutingFlags.ROUTE_PGN128267);
                        mWind130306.setChecked(mPgnRoutingFlagsBitFielderHelper.isSet(PgnRoutingFlags.ROUTE_PGN130306));
                        mWind130306.setTag(PgnRoutingFlags.ROUTE_PGN130306);
                        mLog128275.setChecked(mPgnRoutingFlagsBitFielderHelper.isSet(PgnRoutingFlags.ROUTE_PGN128275));
                        mLog128275.setTag(PgnRoutingFlags.ROUTE_PGN128275);
                        mDirection130577.setChecked(mPgnRoutingFlagsBitFielderHelper.isSet(PgnRoutingFlags.ROUTE_PGN130577));
                        mDirection130577.setTag(PgnRoutingFlags.ROUTE_PGN130577);
                        mSpeedComponents130578.setChecked(mPgnRoutingFlagsBitFielderHelper.isSet(PgnRoutingFlags.ROUTE_PGN130578));
                        mSpeedComponents130578.setTag(PgnRoutingFlags.ROUTE_PGN130578);
                        mEnvironmental130310.setChecked(mPgnRoutingFlagsBitFielderHelper.isSet(PgnRoutingFlags.ROUTE_PGN130310));
                        mEnvironmental130310.setTag(PgnRoutingFlags.ROUTE_PGN130310);
                        mEnvironmental130311.setChecked(mPgnRoutingFlagsBitFielderHelper.isSet(PgnRoutingFlags.ROUTE_PGN130311));
                        mEnvironmental130311.setTag(PgnRoutingFlags.ROUTE_PGN130311);
                        mTemperature130312.setChecked(mPgnRoutingFlagsBitFielderHelper.isSet(PgnRoutingFlags.ROUTE_PGN130312));
                        mTemperature130312.setTag(PgnRoutingFlags.ROUTE_PGN130312);
                        mTemperature130316.setChecked(mPgnRoutingFlagsBitFielderHelper.isSet(PgnRoutingFlags.ROUTE_PGN130316));
                        mTemperature130316.setTag(PgnRoutingFlags.ROUTE_PGN130316);

                        // One listener serves all eleven switches; it reads the flag from the
                        // switch's tag instead of checking which switch fired.
                        CompoundButton.OnCheckedChangeListener pgnRoutingListener = new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Toggles instead of using isChecked, so the bit stays in step
                                // only while every checked change reaches this listener exactly
                                // once; an untagged switch would make the Integer unboxing fail.
                                mPgnRoutingFlagsBitFielderHelper.toggle((Integer) buttonView.getTag());
                            }
                        };

                        mHeading127250.setOnCheckedChangeListener(pgnRoutingListener);
                        mSpeed128259.setOnCheckedChangeListener(pgnRoutingListener);
                        mWater128267.setOnCheckedChangeListener(pgnRoutingListener);
                        mWind130306.setOnCheckedChangeListener(pgnRoutingListener);
                        mLog128275.setOnCheckedChangeListener(pgnRoutingListener);
                        mDirection130577.setOnCheckedChangeListener(pgnRoutingListener);
                        mSpeedComponents130578.setOnCheckedChangeListener(pgnRoutingListener);
                        mEnvironmental130310.setOnCheckedChangeListener(pgnRoutingListener);
                        mEnvironmental130311.setOnCheckedChangeListener(pgnRoutingListener);
                        mTemperature130312.setOnCheckedChangeListener(pgnRoutingListener);
                        mTemperature130316.setOnCheckedChangeListener(pgnRoutingListener);

                    // This case is also reached by fall-through from the PGN case above it.
                    case "N2K to WiFi routing flags":
                        // Reached directly or by fall-through; the multiplexing layout is made
                        // visible again, which is harmless when it is already shown.
                        view.findViewById(R.id.multiPlexingLayout).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.nmea2000ToWifi).setVisibility(View.VISIBLE);

                        mHelpIconNmea2000toNMEA0183.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showHelp(getResources().getString(R.string.nmea2000ToWifiHelp), mNmea2000Hdt);
                            }
                        });

                        // Loads the NMEA 2000 to Wi-Fi flags before the switches read them, in the
                        // same order as the PGN section.
                        mNmea2000ToWifiFlagsBitFielderHelper.setDataStore(mAISDeviceDataStructure.getN2kToWiFiFlags());

                        // Tags and checked states are set before n2kToWifiListener is attached,
                        // for the same reason as in the PGN section.
                        mNmea2000Hdt.setChecked(mNmea2000ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_HDT));
                        mNmea2000Hdt.setTag(N2KToWiFi.WIFI_SEND_HDT);
                        mNmea2000Hdg.setChecked(mNmea2000ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_HDG));
                        mNmea2000Hdg.setTag(N2KToWiFi.WIFI_SEND_HDG);
                        mNmea2000Ths.setChecked(mNmea2000ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_THS));
                        mNmea2000Ths.setTag(N2KToWiFi.WIFI_SEND_THS);
                        mNmea2000Vhw.setChecked(mNmea2000ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_VHW));
                        mNmea2000Vhw.setTag(N2KToWiFi.WIFI_SEND_VHW);
                        mNmea2000Dbt.setChecked(mNmea2000ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_DBT));
                        mNmea2000Dbt.setTag(N2KToWiFi.WIFI_SEND_DBT);
                        mNmea2000Dpt.setChecked(mNmea2000ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_DPT));
                        mNmea2000Dpt.setTag(N2KToWiFi.WIFI_SEND_DPT);
                        mNmea2000Mwd.setChecked(mNmea2000ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_MWD));
                        mNmea2000Mwd.setTag(N2KToWiFi.WIFI_SEND_MWD);
                        mNmea2000Mwv.setChecked(mNmea2000ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_MWV));
                        mNmea2000Mwv.setTag(N2KToWiFi.WIFI_SEND_MWV);
                        mNmea2000Vlw.setChecked(mNmea2000ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_VLW));
                        mNmea2000Vlw.setTag(N2KToWiFi.WIFI_SEND_VLW);
                        mNmea2000Vbw.setChecked(mNmea2000ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_VBW));
                        mNmea2000Vbw.setTag(N2KToWiFi.WIFI_SEND_VBW);
                        mNmea2000Mtw.setChecked(mNmea2000ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_MTW));
                        mNmea2000Mtw.setTag(N2KToWiFi.WIFI_SEND_MTW);

                        // Flips the tagged N2KToWiFi bit in the NMEA 2000 to Wi-Fi bit field on
                        // each change of any of these eleven switches.
                        CompoundButton.OnCheckedChangeListener n2kToWifiListener = new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                mNmea2000ToWifiFlagsBitFielderHelper.toggle((Integer) buttonView.getTag());
                            }
                        };

                        mNmea2000Hdt.setOnCheckedChangeListener(n2kToWifiListener);
                        mNmea2000Hdg.setOnCheckedChangeListener(n2kToWifiListener);
                        mNmea2000Ths.setOnCheckedChangeListener(n2kToWifiListener);
                        mNmea2000Vhw.setOnCheckedChangeListener(n2kToWifiListener);
                        mNmea2000Dbt.setOnCheckedChangeListener(n2kToWifiListener);
                        mNmea2000Dpt.setOnCheckedChangeListener(n2kToWifiListener);
                        mNmea2000Mwd.setOnCheckedChangeListener(n2kToWifiListener);
                        mNmea2000Mwv.setOnCheckedChangeListener(n2kToWifiListener);
                        mNmea2000Vlw.setOnCheckedChangeListener(n2kToWifiListener);
                        mNmea2000Vbw.setOnCheckedChangeListener(n2kToWifiListener);
                        mNmea2000Mtw.setOnCheckedChangeListener(n2kToWifiListener);

                    // Reached directly, or by fall-through from either case above; its break ends
                    // the chain.
                    case "0183 to WiFi routing flags":
                        view.findViewById(R.id.multiPlexingLayout).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.nmea0183ToWifi).setVisibility(View.VISIBLE);

                        mHelpIconNMEA0183toWiFi.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showHelp(getResources().getString(R.string.nmea0183ToWifiHelp), mNmea0183Hdt);
                            }
                        });

                        // Loads the NMEA 0183 to Wi-Fi flags, which use the same bit positions as
                        // the NMEA 2000 to Wi-Fi flags.
                        mNmea0183ToWifiFlagsBitFielderHelper.setDataStore(mAISDeviceDataStructure.getNmea0183ToWiFiFlags());

                        // Checked states and tags come before the listener is attached, so
                        // restoring the device values leaves the bit field unchanged.
                        mNmea0183Hdt.setChecked(mNmea0183ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_HDT));
                        mNmea0183Hdt.setTag(N2KToWiFi.WIFI_SEND_HDT);
                        mNmea0183Hdg.setChecked(mNmea0183ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_HDG));
                        mNmea0183Hdg.setTag(N2KToWiFi.WIFI_SEND_HDG);
                        mNmea0183Ths.setChecked(mNmea0183ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_THS));
                        mNmea0183Ths.setTag(N2KToWiFi.WIFI_SEND_THS);
                        mNmea0183Vhw.setChecked(mNmea0183ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_VHW));
                        mNmea0183Vhw.setTag(N2KToWiFi.WIFI_SEND_VHW);
                        mNmea0183Dbt.setChecked(mNmea0183ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_DBT));
                        mNmea0183Dbt.setTag(N2KToWiFi.WIFI_SEND_DBT);
                        mNmea0183Dpt.setChecked(mNmea0183ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_DPT));
                        mNmea0183Dpt.setTag(N2KToWiFi.WIFI_SEND_DPT);
                        mNmea0183Mwd.setChecked(mNmea0183ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_MWD));
                        mNmea0183Mwd.setTag(N2KToWiFi.WIFI_SEND_MWD);
                        mNmea0183Mwv.setChecked(mNmea0183ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_MWV));
                        mNmea0183Mwv.setTag(N2KToWiFi.WIFI_SEND_MWV);
                        mNmea0183Vlw.setChecked(mNmea0183ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_VLW));
                        mNmea0183Vlw.setTag(N2KToWiFi.WIFI_SEND_VLW);
                        mNmea0183Vbw.setChecked(mNmea0183ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_VBW));
                        mNmea0183Vbw.setTag(N2KToWiFi.WIFI_SEND_VBW);
                        mNmea0183Mtw.setChecked(mNmea0183ToWifiFlagsBitFielderHelper.isSet(N2KToWiFi.WIFI_SEND_MTW));
                        mNmea0183Mtw.setTag(N2KToWiFi.WIFI_SEND_MTW);

                        // Flips the tagged bit in the NMEA 0183 to Wi-Fi bit field, separate from
                        // the NMEA 2000 one, even though both use the same tag values.
                        CompoundButton.OnCheckedChangeListener nmea0183ToWifiListener = new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                mNmea0183ToWifiFlagsBitFielderHelper.toggle((Integer) buttonView.getTag());
                            }
                        };

                        mNmea0183Hdt.setOnCheckedChangeListener(nmea0183ToWifiListener);
                        mNmea0183Hdg.setOnCheckedChangeListener(nmea0183ToWifiListener);
                        mNmea0183Ths.setOnCheckedChangeListener(nmea0183ToWifiListener);
                        mNmea0183Vhw.setOnCheckedChangeListener(nmea0183ToWifiListener);
                        mNmea0183Dbt.setOnCheckedChangeListener(nmea0183ToWifiListener);
                        mNmea0183Dpt.setOnCheckedChangeListener(nmea0183ToWifiListener);
                        mNmea0183Mwd.setOnCheckedChangeListener(nmea0183ToWifiListener);
                        mNmea0183Mwv.setOnCheckedChangeListener(nmea0183ToWifiListener);
                        mNmea0183Vlw.setOnCheckedChangeListener(nmea0183ToWifiListener);
                        mNmea0183Vbw.setOnCheckedChangeListener(nmea0183ToWifiListener);
                        mNmea0183Mtw.setOnCheckedChangeListener(nmea0183ToWifiListener);
                        // Stops the fall-through chain that starts at the PGN case.
                        break;
                    // Enabled features with any other name change nothing on this page.
                    default:
                        break;
                }
            }
        }
        return view;
    }

    /**
     * Closes the current tooltip if one has been shown; mTooltip keeps its reference afterwards.
     */
    private void hideHelp(){
        if(mTooltip != null){
            mTooltip.close();
        }
    }

    /**
     * Shows a help bubble above the anchor view, closing any earlier one first, so at most one
     * tooltip opened by this page is on screen.
     */
    private void showHelp(String text, View anchorView){
        if(mTooltip != null){
            mTooltip.close();
        }

        // The new tooltip is kept so that the next showHelp or hideHelp call can close it; a tap
        // on it also hides it.
        mTooltip = Tooltip.on(anchorView)
                .text(text)
                .textColor(getResources().getColor(R.color.colorPopUpText))
                .color(getResources().getColor(R.color.colorPeldaRioWhite))
                .border(getResources().getColor(R.color.controlBackground), 3)
                .clickToHide(true)
                .arrowSize(30, 25)
                .corner(25)
                .position(Position.TOP)
                .show();
    }

    /**
     * Used to hide the keyboard
     */
    public void hideKeyboard() {
        // Needs the fragment to be attached to an activity, since getActivity is dereferenced
        // directly.
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Needs a focused view in the activity, because its window token is read without a null
        // check.
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns the position of the first spinner item whose text starts with the given two
     * characters, or 0 when none matches, so a miss cannot be told apart from a match at the first
     * item.
     */
    private int getIndex(Spinner spinner, String myString){
        for (int i=0;i<spinner.getCount();i++){
            // Every item's text must be at least two characters long, since substring(0, 2) throws
            // StringIndexOutOfBoundsException on a shorter one.
            if (spinner.getItemAtPosition(i).toString().substring(0, 2).equals(myString)){
                return i;
            }
        }

        return 0;
    }

    /**
     * This page never blocks moving on, so no reason is shown and the resolver is not used.
     */
    @Override
    public void showReasonAndResolve(StepProceederResolver resolver) {

    }
}
