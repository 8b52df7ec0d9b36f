/*
 * Shows a read-only summary of the AIS device settings held in a shared view model, as one step of
 * the configuration flow. onResume observes the view model's LiveData, stores each non-null value
 * in the inherited mAISDeviceDataStructure field and calls updateView, which fills the labels and
 * hides rows. Which rows stay visible depends on the product name, on whether a class A device has
 * a password, on whether a WiFi SSID is set, and on the options the device firmware string
 * enables. The views bound in onCreateView must exist before updateView runs, which the
 * resume-time observer provides.
 */
package com.zaltefen.config.peldario.userconfig.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zaltefen.config.peldario.OnAisConfigInteractionListener;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.StepProceeder;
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
 * As a StepProceeder this step never blocks the flow: canProceed always returns true and the skip
 * and resolver callbacks do nothing.
 */
public class SummaryFragment extends BaseAisFragment implements StepProceeder {

    private TextView mMMSI, mVesselName, mVesselType, mCallSign;
    private TextView mDimensionAInt, mDimensionBInt, mDimensionCInt, mDimensionDInt;
    private TextView mDimensionAExt, mDimensionBExt, mDimensionCExt, mDimensionDExt;
    private TextView mUseLongRangeMode, mUseSilentMode;
    private TextView mWiFiSSID, mWiFiPassPhrase;
    private TextView mUseRTCM;
    private TextView mPort1Sentence, mPort2Sentence;
    private TextView mPort1Baud, mPort2Baud;
    /**
     * This label and the three multiplexing labels below are not bound in onCreateView; updateView
     * looks each one up only when its firmware option is on, so each stays null otherwise.
     */
    private TextView mExternalSilentModeSwitch;
    private TextView mLabelMultiplexingNmea2000ToNmea0183;
    private TextView mLabelMultiplexingNmea0183ToWifi;
    private TextView mLabelMultiplexingPgnRouting;

    /**
     * Set by newInstance, or after the page is re-created by onAttach from the parent fragment.
     */
    private OnAisConfigInteractionListener mOnAisConfigInteractionListener;

    public SummaryFragment() {
        // Used when the page is re-created; onAttach takes the rest from the parent fragment.
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The null check keeps a listener already passed to newInstance; the parent is used only
        // if it implements the interface, otherwise the field stays null.
        if (mOnAisConfigInteractionListener == null && getParentFragment() instanceof OnAisConfigInteractionListener) {
            mOnAisConfigInteractionListener = (OnAisConfigInteractionListener) getParentFragment();
        }
    }

    public SummaryFragment(OnAisFragmentInteractionListener mOnAisFragmentInteractionListener) {
        super(mOnAisFragmentInteractionListener);
    }

    /**
     * Both dependencies are assigned straight onto the new instance rather than through an
     * arguments bundle.
     */
    public static SummaryFragment newInstance(AISDeviceDataStructureViewModel mAISDeviceDataStructureViewModel, OnAisFragmentInteractionListener mOnAisFragmentInteractionListener, OnAisConfigInteractionListener mOnAisConfigInteractionListener) {
        SummaryFragment fragment = new SummaryFragment(mOnAisFragmentInteractionListener);
        fragment.mOnAisConfigInteractionListener = mOnAisConfigInteractionListener;
        fragment.mAISDeviceDataStructureViewModel = mAISDeviceDataStructureViewModel;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_summary, container, false);

        mMMSI = view.findViewById(R.id.Label_MMSI);
        mVesselName = view.findViewById(R.id.Label_VesselName);
        mVesselType = view.findViewById(R.id.Label_VesselType);
        mCallSign = view.findViewById(R.id.Label_CallSign);
        mDimensionAInt = view.findViewById(R.id.Label_AntennaPostionIntA);
        mDimensionBInt = view.findViewById(R.id.Label_AntennaPostionIntB);
        mDimensionCInt = view.findViewById(R.id.Label_AntennaPostionIntC);
        mDimensionDInt = view.findViewById(R.id.Label_AntennaPostionIntD);
        mDimensionAExt = view.findViewById(R.id.Label_AntennaPostionExtA);
        mDimensionBExt = view.findViewById(R.id.Label_AntennaPostionExtB);
        mDimensionCExt = view.findViewById(R.id.Label_AntennaPostionExtC);
        mDimensionDExt = view.findViewById(R.id.Label_AntennaPostionExtD);

        mWiFiSSID = view.findViewById(R.id.Label_WiFiSSID);
        mWiFiPassPhrase = view.findViewById(R.id.Label_PassPhrase);

        mUseRTCM = view.findViewById(R.id.Label_RTCM);
        mUseSilentMode = view.findViewById(R.id.Label_Silent_Mode);
        mUseLongRangeMode = view.findViewById(R.id.Label_Long_Range_Mode);
        mPort1Sentence = view.findViewById(R.id.Label_Port_Sentence_1);
        mPort2Sentence = view.findViewById(R.id.Label_Port_Sentence_2);
        mPort1Baud = view.findViewById(R.id.Label_Port_baud_1);
        mPort2Baud = view.findViewById(R.id.Label_Port_baud_2);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Observing with the view lifecycle owner ties the observer to the fragment's view;
        // LiveData hands over its current value once the owner is active, so the summary fills as
        // the page resumes and refreshes on every later change. Null values are skipped, so
        // updateView never runs with a null structure.
        mAISDeviceDataStructureViewModel.getAisDeviceDataStructure().observe(getViewLifecycleOwner(), mAISDeviceDataStructure -> {
                    if (mAISDeviceDataStructure != null) {
                        this.mAISDeviceDataStructure = mAISDeviceDataStructure;
                        updateView();
                    }
                }
        );
    }

    /**
     * Needs a non-null mAISDeviceDataStructure and a created view, since getView() is dereferenced
     * below. Rows are only switched to GONE or VISIBLE here and never set back, so a later call
     * with different data keeps any row an earlier call hid.
     */
    @Override
    public void updateView() {
        super.updateView();
        View v;
        v = getView();
        mMMSI.setText(mAISDeviceDataStructure.getMMSI());
        mVesselName.setText(mAISDeviceDataStructure.getVesselName());
        mVesselType.setText(mAISDeviceDataStructure.getVesselType());
        mCallSign.setText(mAISDeviceDataStructure.getCallSign());
        mDimensionAInt.setText(mAISDeviceDataStructure.getDimensionIntA());
        mDimensionBInt.setText(mAISDeviceDataStructure.getDimensionIntB());
        mDimensionCInt.setText(mAISDeviceDataStructure.getDimensionIntC());
        mDimensionDInt.setText(mAISDeviceDataStructure.getDimensionIntD());
        mDimensionAExt.setText(mAISDeviceDataStructure.getDimensionExtA());
        mDimensionBExt.setText(mAISDeviceDataStructure.getDimensionExtB());
        mDimensionCExt.setText(mAISDeviceDataStructure.getDimensionExtC());
        mDimensionDExt.setText(mAISDeviceDataStructure.getDimensionExtD());

        mWiFiSSID.setText(mAISDeviceDataStructure.getWiFiSSID());
        // A null or empty user passphrase falls back to the generated password; for example, a
        // passphrase of "" shows whatever getGeneratedWiFiPassword returns.
        if (mAISDeviceDataStructure.getWiFiPassPhrase() != null && !mAISDeviceDataStructure.getWiFiPassPhrase().equals("")){
            mWiFiPassPhrase.setText(mAISDeviceDataStructure.getWiFiPassPhrase());
        } else {
            mWiFiPassPhrase.setText(mAISDeviceDataStructure.getGeneratedWiFiPassword());
        }

        // Each boolean setting is shown with the Yes or No button strings.
        mUseRTCM.setText(mAISDeviceDataStructure.getUseRTCM() ? getResources().getString(R.string.buttonYes) : getResources().getString(R.string.buttonNo));
        mUseSilentMode.setText(mAISDeviceDataStructure.getIsSilentModeEnabled() ? getResources().getString(R.string.buttonYes) : getResources().getString(R.string.buttonNo));
        mUseLongRangeMode.setText(mAISDeviceDataStructure.getIsLongRangeModeEnabled() ? getResources().getString(R.string.buttonYes) : getResources().getString(R.string.buttonNo));

        // class B: hide external dimensions and RTCM, show port settings
        if (mAISDeviceDataStructure.getProductName().equals(AISDeviceDataStructure.CLASS_B_PRODUCT_NAME)) {
            v.findViewById(R.id.ExternalDimensionsLayout).setVisibility(View.GONE);
            v.findViewById(R.id.Label_RTCM).setVisibility(View.GONE);
            v.findViewById(R.id.Title_RTCM).setVisibility(View.GONE);


            // Port settings are held as strings and parsed as decimal integers; any value other
            // than GPS_OUT_FLAGS_AND_OSG_ONLY is shown with the everything label.
            if (Integer.parseInt(mAISDeviceDataStructure.getPort1SentenceSetting()) == OutputPorts.GPS_OUT_FLAGS_AND_OSG_ONLY)
                mPort1Sentence.setText(getResources().getText(R.string.baudGpsOnly));
            else
                mPort1Sentence.setText(getResources().getText(R.string.baudEverything));
            if (Integer.parseInt(mAISDeviceDataStructure.getPort2SentenceSetting()) == OutputPorts.GPS_OUT_FLAGS_AND_OSG_ONLY)
                mPort2Sentence.setText(getResources().getText(R.string.baudGpsOnly));
            else
                mPort2Sentence.setText(getResources().getText(R.string.baudEverything));
            // Only the two rates have labels: any value other than PORT_BAUD_RATE_4800 is shown as
            // the 38400 label.
            if (Integer.parseInt(mAISDeviceDataStructure.getPort1BaudRateSetting()) == Ports.PORT_BAUD_RATE_4800)
                mPort1Baud.setText(getResources().getText(R.string.baud4800));
            else
                mPort1Baud.setText(getResources().getText(R.string.baud38400));
            if (Integer.parseInt(mAISDeviceDataStructure.getPort2BaudRateSetting()) == Ports.PORT_BAUD_RATE_4800)
                mPort2Baud.setText(getResources().getText(R.string.baud4800));
            else
                mPort2Baud.setText(getResources().getText(R.string.baud38400));

            // The firmware string yields a map from option name to an enabled flag; the switch
            // matches the names exactly and ignores keys it does not list, and a false flag leaves
            // that row as the layout defines it.
            FirmwareFeatures firmwareFeatures = new FirmwareFeatures(mAISDeviceDataStructure.getFirmware());
            Map<String, Boolean> firmwareDatabaseOptions = firmwareFeatures.getFirmwareDatabaseOptions();
            for (Map.Entry<String, Boolean> entry : firmwareDatabaseOptions.entrySet()) {
                switch (entry.getKey()) {
                    // The label reads defaults only when the stored flags equal the default
                    // constant exactly; any other value reads custom.
                    case "0183 to WiFi routing flags":
                        if (entry.getValue()) {
                            v.findViewById(R.id.summary_multiplex_nmea0183_to_wifi).setVisibility(View.VISIBLE);
                            mLabelMultiplexingNmea0183ToWifi = v.findViewById(R.id.Label_multiplex_nmea0183_to_wifi);
                            if (mAISDeviceDataStructure.getNmea0183ToWiFiFlags() == N2KToWiFi.N2K_TO_WIFI_DEFAULTS) {
                                mLabelMultiplexingNmea0183ToWifi.setText(getText(R.string.defaults));
                            } else {
                                mLabelMultiplexingNmea0183ToWifi.setText(getText(R.string.custom));
                            }
                        }
                        break;
                    // This option controls the row whose ids name NMEA 2000 to NMEA 0183; its
                    // value is compared with the N2K to WiFi default constant.
                    case "N2K to WiFi routing flags":
                        if (entry.getValue()) {
                            v.findViewById(R.id.summary_multiplex_nmea2000_to_nmea0183).setVisibility(View.VISIBLE);
                            mLabelMultiplexingNmea2000ToNmea0183 = v.findViewById(R.id.Label_multiplex_nmea2000_to_nmea0183);
                            if (mAISDeviceDataStructure.getN2kToWiFiFlags() == N2KToWiFi.N2K_TO_WIFI_DEFAULTS) {
                                mLabelMultiplexingNmea2000ToNmea0183.setText(getText(R.string.defaults));
                            } else {
                                mLabelMultiplexingNmea2000ToNmea0183.setText(getText(R.string.custom));
                            }
                        }
                        break;
                    case "PGN routing flags":
                        if (entry.getValue()) {
                            v.findViewById(R.id.summary_multiplex_pgn_routing).setVisibility(View.VISIBLE);
                            mLabelMultiplexingPgnRouting = v.findViewById(R.id.Label_multiplex_pgn_routing);
                            // PGN routing is shown as defaults only on an exact match with
                            // PGN_DEFAULTS.
                            if (mAISDeviceDataStructure.getPgnRoutingFlags() == PgnRoutingFlags.PGN_DEFAULTS) {
                                mLabelMultiplexingPgnRouting.setText(getText(R.string.defaults));
                            } else {
                                mLabelMultiplexingPgnRouting.setText(getText(R.string.custom));
                            }
                        }
                        break;
                    case "EXTERNAL SILENT MODE SWITCH":
                        if (entry.getValue()) {
                            v.findViewById(R.id.summary_port_2_external_switch_layout).setVisibility(View.VISIBLE);
                            mExternalSilentModeSwitch = v.findViewById(R.id.Label_port_2_external_switch);
                            // With the external switch enabled, both port 2 rows are hidden and
                            // the switch row reads Yes; with it disabled, the port 2 rows keep
                            // their state and the row reads No.
                            if (mAISDeviceDataStructure.getExternalSilentModeEnabled()) {
                                v.findViewById(R.id.summary_port_2_baud_layout).setVisibility(View.GONE);
                                v.findViewById(R.id.summary_port_2_layout).setVisibility(View.GONE);
                            }
                            mExternalSilentModeSwitch.setText(mAISDeviceDataStructure.getExternalSilentModeEnabled() ? getResources().getString(R.string.buttonYes) : getResources().getString(R.string.buttonNo));
                        }
                        break;
                }
            }
        } else {
            // hide all elements related to class B.
            v.findViewById(R.id.Label_Warning).setVisibility(View.GONE);
            // Any product name other than the class B constant lands here, so every non-class-B
            // device loses the warning and both port rows.
            v.findViewById(R.id.summary_port_1_layout).setVisibility(View.GONE);
            v.findViewById(R.id.summary_port_2_layout).setVisibility(View.GONE);
        }

        // hide user data ot display blank according to visibility of class A set up stage
        if ((mAISDeviceDataStructure.getPassword() == null) && mAISDeviceDataStructure.getProductName().equals(AISDeviceDataStructure.CLASS_A_PRODUCT_NAME)) {
            // Runs after the product branch, so for class A the warning is already hidden; a null
            // password matches the path in ProgrammingUsbFragment.signInComplete that skips MMSI
            // verification and goes straight to saving user settings, and here every vessel
            // identity and dimension row is hidden.
            v.findViewById(R.id.Label_Warning).setVisibility(View.GONE);

            v.findViewById(R.id.summary_mmsi_layout).setVisibility(View.GONE);
            v.findViewById(R.id.summary_callsign_layout).setVisibility(View.GONE);
            v.findViewById(R.id.summary_vessel_layout).setVisibility(View.GONE);
            v.findViewById(R.id.summary_vessel_name_layout).setVisibility(View.GONE);
            v.findViewById(R.id.summary_dimensions_layout).setVisibility(View.GONE);
            v.findViewById(R.id.ExternalDimensionsLayout).setVisibility(View.GONE);
        }

        // hide data relating to WiFi if not present.
        if (mAISDeviceDataStructure.getWiFiSSID() == null) {
            // With no SSID both WiFi title and value pairs go; with an SSID but neither a user nor
            // a generated passphrase only the passphrase pair goes. A passphrase of "" with a null
            // generated password passes neither test, so the passphrase row stays visible with
            // empty text.
            mWiFiSSID.setVisibility(View.GONE);
            mWiFiPassPhrase.setVisibility(View.GONE);
            v.findViewById(R.id.Title_PassPhrase).setVisibility(View.GONE);
            v.findViewById(R.id.Title_WiFiSSID).setVisibility(View.GONE);
        } else if ((mAISDeviceDataStructure.getWiFiSSID() != null) && (mAISDeviceDataStructure.getWiFiPassPhrase() == null) && (mAISDeviceDataStructure.getGeneratedWiFiPassword() == null)) {
            mWiFiPassPhrase.setVisibility(View.GONE);
            v.findViewById(R.id.Title_PassPhrase).setVisibility(View.GONE);
        }
    }



    @Override
    public boolean canProceed(){
        // Nothing on the summary needs validating, so moving on is always allowed.
        return true;
    }

    @Override
    public void skipPressed(){ }

    @Override
    public void showReasonAndResolve(StepProceederResolver resolver){ }
}
