/*
 * Runs a seven-page wizard that edits one AISDeviceDataStructure and shares it with every page
 * through a fragment-scoped ViewModel. onCreateView builds the structure from the fragment
 * arguments, copying all stored device settings only when the stored MMSI is not "0". It then
 * wires a StepView, Next/Back/Skip buttons, the back key and a ViewPager2 whose swipes are turned
 * off, so pages change only through these controls. Pages report edits through listener callbacks
 * that write into the shared structure and republish it. Each resumed page becomes the
 * StepProceeder that decides whether Next may advance. The counter mCurrentFragment starts at -1
 * and must move in step with the pager and stepper.
 */
package com.zaltefen.config.peldario.userconfig;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.zaltefen.config.peldario.OnAisConfigInteractionListener;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.StepProceeder;
import com.zaltefen.config.peldario.home.SelectAisDeviceFragment;
import com.zaltefen.config.peldario.userconfig.fragments.AdvancedFragment;
import com.zaltefen.config.peldario.userconfig.fragments.BaseAisFragment;
import com.zaltefen.config.peldario.userconfig.fragments.CompleteFragment;
import com.zaltefen.config.peldario.userconfig.fragments.MmsiFragment;
import com.zaltefen.config.peldario.userconfig.fragments.ProgrammingFragment;
import com.zaltefen.config.peldario.userconfig.fragments.SummaryFragment;
import com.zaltefen.config.peldario.userconfig.fragments.VesselFragment;
import com.zaltefen.config.peldario.userconfig.fragments.WiFiFragment;
import com.zaltefen.config.peldario.vendor.Vendor;
import com.shuhart.stepview.StepView;

import java.util.ArrayList;
import java.util.List;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.datastructures.ais.InvalidDeviceException;
import peldario.com.oceansignalsdk.networking.internal.WiFiCommsHelper;
import peldario.com.oceansignalsdk.nmea.decoders.NMEASSDDecoder;

/**
 * Serves as the main entry point to the User Configuration.  Contains all sub fragments and
 * provides data across them.
 */
public class UserConfigEntryWiFiMainFragment extends Fragment implements OnAisConfigInteractionListener, OnAisFragmentInteractionListener {

    /**
     * MMSI argument key.
     */
    public static final String MMSI = "MMSI";
    /**
     * Wi-Fi Settings Package
     */
    public static final String WIFI = "WIFI";
    /**
     * Argument key for the configuration mode; onCreateView reads it into mConfigurationMode,
     * which is handed only to the MMSI page.
     */
    public static final String CONFIG_MODE = "CONFIGMODE";

    /**
     * SSID of the hardware's own network, read from the arguments under WiFiCommsHelper.WIFI_SSID
     * and handed to pages through getHardwareSSID.
     */
    protected String mHardwareSSID;

    /**
     * Index of the page on screen, where -1 means no page yet. Pager, stepper and back-key
     * handling all read it, so every page change must go through nextFragmentNumber or
     * previousFragmentNumber to keep them in step.
     */
    private int mCurrentFragment = -1;
    /**
     * Starts true and changes only through setSuccess. It is passed to the completion page when
     * that page resumes, so it must be set before then.
     */
    private boolean mSuccess = true;


    /*
     * Fragment Positions
     */
    private static final int FRAGMENT_MMSI          = 0;
    /**
     * With FRAGMENT_MMSI = 0, these are the pager indexes matched in createFragment. Positions 0
     * to 5 also follow the order of the step labels built in onCreateView, while FRAGMENT_ACCOUNT
     * (6) has no label.
     */
    private static final int FRAGMENT_VESSEL        = 1;
    private static final int FRAGMENT_ADVANCED      = 2;
    private static final int FRAGMENT_WIFI          = 3;
    private static final int FRAGMENT_SUMMARY       = 4;
    private static final int FRAGMENT_PROGRAMMING   = 5;
    private static final int FRAGMENT_ACCOUNT       = 6;
    private static final int FRAGMENT_MAX           = 6;


    /*
     * Navigation statics
     */
    public static final int NEXT = 1;
    public static final int BACK = 2;

    public static final int NO = 1;
    public static final int YES = 2;


    /**
     * Configuration Data Structure
     */
    private AISDeviceDataStructure          mDeviceConfigurationStructure;
    /**
     * Scoped to this fragment and passed to every page through newInstance. Each callback below
     * mutates mDeviceConfigurationStructure and then sets it here again so pages reading the model
     * see the change.
     */
    private AISDeviceDataStructureViewModel AISDeviceDataStructureViewModel;


    // Configuration mode passed in the arguments.
    public String mConfigurationMode;

    /**
     * The page most recently reported by onFragmentResumed. Next asks it canProceed and Skip calls
     * its skipPressed, so it stays null until the first page resumes.
     */
    private StepProceeder mStepProceeder;

    //The pager widget, which handles animation between wizard steps.
    private ViewPager2 mPager;

    //The pager adapter, which provides the pages to the view pager widget.
    private ScreenSlidePagerAdapter mPagerAdapter;

    private FragmentManager mFragmentManager;

    /**
     * Step indicator that is moved with mStepper.go after every pager change, using the updated
     * counter.
     */
    private StepView mStepper;

    /**
     * Visible only while the Wi-Fi page is resumed; see onFragmentResumed.
     */
    private Button mSkipButton;

    private Button mNextButton;

    private Button mBackButton;

    /**
     * Hardware network password from the arguments under WiFiCommsHelper.WIFI_PASSWORD, exposed
     * through getHardwarePassword.
     */
    private String mHardwarePassword;

    /**
     * Address from the arguments under SelectAisDeviceFragment.INFRASTRUCTURE_IP, exposed through
     * getInfrastructureModeIPAddress.
     */
    private String mInfrastructureIPAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.activity_user_data_entry, container, false);

        Bundle args = getArguments();

        // ViewModelProvider(this) keys the model to this fragment, so the structure survives
        // configuration changes and child pages can share it.
        AISDeviceDataStructureViewModel = new ViewModelProvider(this).get(AISDeviceDataStructureViewModel.class);


        // With no arguments nothing below runs: buttons, pager and key listener stay unset and the
        // bare layout is returned.
        if (args != null) {

            try {
                // The constructor can throw InvalidDeviceException. It is caught at the end, where
                // an error dialog replaces the rest of the setup.
                mDeviceConfigurationStructure = new AISDeviceDataStructure(args.getString("SERIAL_NUMBER"),
                        args.getString("MANUFACTURER_ID"), args.getString("PRODUCT_NAME"),
                        args.getString("FIRMWARE_VERSION"), Vendor.VendorName, getResources());

                // An MMSI of "0" marks a device with nothing stored, so only that MMSI is copied.
                // Any other value copies every stored setting so the pages open with the device's
                // current values.
                if (!args.getString("AIS_MMSI").equals("0")) {
                    mDeviceConfigurationStructure.setMMSI(args.getString("AIS_MMSI"));
                    mDeviceConfigurationStructure.setVesselName(args.getString("AIS_VESSEL_NAME"));
                    mDeviceConfigurationStructure.setCallSign(args.getString("AIS_VESSEL_CALLSIGN"));
                    mDeviceConfigurationStructure.setVesselType(args.getString("AIS_VESSELTYPE"));
                    mDeviceConfigurationStructure.setWiFiSSID(args.getString("AIS_WIFI_SSID"));
                    mDeviceConfigurationStructure.setWiFiInfrastructurePassPhrase(args.getString("AIS_WIFI_PASSPHRASE"));
                    mDeviceConfigurationStructure.setUseRTCM(args.getBoolean("AIS_USE_RTCM"));

                    mDeviceConfigurationStructure.setLongRangeModeEnabled(args.getBoolean("OPTION_MSG27_ENABLED"));
                    mDeviceConfigurationStructure.setSilentModeEnabled(args.getBoolean("SILENT_MODE"));
                    mDeviceConfigurationStructure.setPort1SentenceSetting(args.getString("AIS_PORT_1_NMEA_FLAGS"));
                    mDeviceConfigurationStructure.setPort2SentenceSetting(args.getString("AIS_PORT_2_NMEA_FLAGS"));
                    mDeviceConfigurationStructure.setPort1BaudRateSetting(args.getString("AIS_PORT_1_BAUD_RATE"));
                    mDeviceConfigurationStructure.setPort2BaudRateSetting(args.getString("AIS_PORT_2_BAUD_RATE"));
                    mDeviceConfigurationStructure.setExternalSilentModeEnabled(args.getBoolean("AIS_EXTERNAL_SILENT_MODE_SWITCH"));
                    mDeviceConfigurationStructure.setPgnRoutingFlags(args.getInt("PGN_ROUTING_FLAGS"));
                    mDeviceConfigurationStructure.setN2kToWiFiFlags(args.getInt("N2K_TO_WIFI_FLAGS"));
                    mDeviceConfigurationStructure.setNmea0183ToWiFiFlags(args.getInt("NMEA0183_TO_WIFI_FLAGS"));

                    // The internal dimensions arrive as one integer string that NMEASSDDecoder
                    // splits into parts A to D. Each part is stored back as text because the
                    // dimension setters take strings.
                    NMEASSDDecoder ssdDecoderInt = new NMEASSDDecoder(Integer.parseInt(args.getString("AIS_INTERNAL_DIMENSIONS")));
                    mDeviceConfigurationStructure.setDimensionIntA(String.valueOf(ssdDecoderInt.getDimensionA()));
                    mDeviceConfigurationStructure.setDimensionIntB(String.valueOf(ssdDecoderInt.getDimensionB()));
                    mDeviceConfigurationStructure.setDimensionIntC(String.valueOf(ssdDecoderInt.getDimensionC()));
                    mDeviceConfigurationStructure.setDimensionIntD(String.valueOf(ssdDecoderInt.getDimensionD()));

                    // Same decoding for the external dimension set.
                    NMEASSDDecoder ssdDecoderExt = new NMEASSDDecoder(Integer.parseInt(args.getString("AIS_EXTERNAL_DIMENSIONS")));
                    mDeviceConfigurationStructure.setDimensionExtA(String.valueOf(ssdDecoderExt.getDimensionA()));
                    mDeviceConfigurationStructure.setDimensionExtB(String.valueOf(ssdDecoderExt.getDimensionB()));
                    mDeviceConfigurationStructure.setDimensionExtC(String.valueOf(ssdDecoderExt.getDimensionC()));
                    mDeviceConfigurationStructure.setDimensionExtD(String.valueOf(ssdDecoderExt.getDimensionD()));
                    mDeviceConfigurationStructure.setWiFiConfigFlags(args.getString("Wifi ConfigFlags"));

                    // Only a passphrase that differs from the default string resource is kept as
                    // the generated password. A null or default value leaves it unset.
                    String accessPointPassword = args.getString("AIS_WIFI_ACCESS_POINT_PASSPHRASE");

                    String defaultPassword = getResources().getString(R.string.AIS_HARDWARE_DEFAULT_WIFI_ACCESS_POINT_PASSWORD);

                    if (accessPointPassword != null && !accessPointPassword.equals(defaultPassword)) {
                        mDeviceConfigurationStructure.setGeneratedWiFiPassword(accessPointPassword);
                    }
                } else {
                    mDeviceConfigurationStructure.setMMSI(args.getString("AIS_MMSI"));
                }

                // Published before the pager adapter exists, so the first page created finds the
                // structure in the ViewModel.
                AISDeviceDataStructureViewModel.setAisDeviceDataStructure(mDeviceConfigurationStructure);

                mHardwareSSID = args.getString(WiFiCommsHelper.WIFI_SSID);

                mHardwarePassword = args.getString(WiFiCommsHelper.WIFI_PASSWORD);

                mInfrastructureIPAddress = args.getString(SelectAisDeviceFragment.INFRASTRUCTURE_IP);

                mConfigurationMode = args.getString(CONFIG_MODE);
                mStepper = rootView.findViewById(R.id.step_view);

                // Six labels for pager positions 0 to 5; the completion page at position 6 has no
                // step.
                List<String> steps = new ArrayList<>();
                steps.add(getResources().getString(R.string.action_bar_MMSI));
                steps.add(getResources().getString(R.string.action_bar_Vessel));
                steps.add(getResources().getString(R.string.action_bar_Advanced));
                steps.add(getResources().getString(R.string.action_bar_WiFi));
                steps.add(getResources().getString(R.string.action_bar_Summary));
                steps.add(getResources().getString(R.string.action_bar_Programming));

                mStepper.setSteps(steps);
                mStepper.getState().animationType(0);


                mNextButton = rootView.findViewById(R.id.Button_Next);
                mNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The counter is incremented first, so both the pager and the stepper read
                        // the new index. For example, from 2 both move to 3.
                        if (mStepProceeder.canProceed()) {
                            mPager.setCurrentItem(nextFragmentNumber());
                            mStepper.go(getFragmentNumber(), true);
                        }
                    }
                });

                mBackButton = rootView.findViewById(R.id.Button_Back);
                mBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On the first page (index 0), Back leaves the wizard through
                        // finishProgrammingSequence instead of moving the counter to -1.
                        if (mCurrentFragment > 0) {
                            mPager.setCurrentItem(previousFragmentNumber());
                            mStepper.go(getFragmentNumber(), true);
                        } else {
                            finishProgrammingSequence();
                        }
                    }
                });


                mSkipButton = rootView.findViewById(R.id.button_Skip);
                mSkipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skip does not ask canProceed. The page is told through skipPressed and
                        // the wizard advances unconditionally.
                        mStepProceeder.skipPressed();
                        mPager.setCurrentItem(nextFragmentNumber());
                        mStepper.go(getFragmentNumber(), true);
                    }
                });


                // Instantiate a ViewPager and a PagerAdapter.
                mPager = rootView.findViewById(R.id.pager);
                // Keeps one page on each side of the current one alive.
                mPager.setOffscreenPageLimit(1);
                // With swipes off, the page can change only through the buttons and back key,
                // which keeps mCurrentFragment matching the pager.
                mPager.setUserInputEnabled(false);
                mPagerAdapter = new ScreenSlidePagerAdapter(this);
                mPager.setAdapter(mPagerAdapter);
                mFragmentManager = getActivity().getSupportFragmentManager();
                // The first call moves the counter from -1 to 0 and shows the MMSI page; the
                // stepper is not moved here.
                mPager.setCurrentItem(nextFragmentNumber());

                // The root view must be focusable and focused to receive the back key through its
                // key listener.
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                rootView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        // The back key delivers both a down and an up event. Only the up event is
                        // acted on and consumed; the down event falls through to return false.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                // On the first page the activity handles back. On the programming
                                // and completion pages back does nothing. On other pages the pager
                                // moves back one page.
                                if (getFragmentNumber() == 0) {
                                    getActivity().onBackPressed();
                                } else if (getFragmentNumber() < FRAGMENT_PROGRAMMING) {
                                    mPager.setCurrentItem(previousFragmentNumber());
                                    mStepper.go(getFragmentNumber(), true);
                                }

                                return true;
                            }
                        }
                        return false;
                    }
                });

            } catch (InvalidDeviceException e) {
                // The dialog's OK button ends the sequence, since setup stopped partway.
                showDeviceNameFailure(e.getMessage());
                e.printStackTrace();
            }
        }

        return rootView;
    }


    /**
     * Reads the counter without changing it.
     */
    public int getFragmentNumber() {
        return mCurrentFragment;
    }

    /**
     * Pre-increments and returns the new value. Every call moves the counter, so it must be called
     * exactly once per forward page change; from 3 it returns 4.
     */
    public int nextFragmentNumber() {
        mCurrentFragment++;
        return mCurrentFragment;
    }

    /**
     * Pre-decrements and returns the new value; from 4 it returns 3.
     */
    public int previousFragmentNumber() {
        mCurrentFragment--;
        return mCurrentFragment;
    }

    @Override
    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    private void dismissKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    }

    /**
     * Callback when MMSI data entry has completed
     */
    @Override
    public void onMMSISet(String mmsi, String serialNumber) {
        // Overwrites both values and republishes the structure, so other pages reading the
        // ViewModel see the new MMSI.
        this.mDeviceConfigurationStructure.setMMSI(mmsi);
        this.mDeviceConfigurationStructure.setSerialNumber(serialNumber);
        AISDeviceDataStructureViewModel.setAisDeviceDataStructure(mDeviceConfigurationStructure);

    }

    @Override
    public void onPasswordSet(String password) {
        // Stores the password and republishes the structure.
        this.mDeviceConfigurationStructure.setPassword(password);
        AISDeviceDataStructureViewModel.setAisDeviceDataStructure(mDeviceConfigurationStructure);

    }

    @Override
    public void onVesselDataSet(String vesselName, String callSign, String vesselType, String dimIntA, String dimIntB, String dimIntC, String dimIntD, String dimExtA,
                                String dimExtB, String dimExtC, String dimExtD, boolean useRTCM) {
        // Replaces all vessel fields at once, including the eight dimension strings, before one
        // republish.
        mDeviceConfigurationStructure.setVesselName(vesselName);
        mDeviceConfigurationStructure.setCallSign(callSign);
        mDeviceConfigurationStructure.setVesselType(vesselType);
        mDeviceConfigurationStructure.setDimensionIntA(dimIntA);
        mDeviceConfigurationStructure.setDimensionIntB(dimIntB);
        mDeviceConfigurationStructure.setDimensionIntC(dimIntC);
        mDeviceConfigurationStructure.setDimensionIntD(dimIntD);
        mDeviceConfigurationStructure.setDimensionExtA(dimExtA);
        mDeviceConfigurationStructure.setDimensionExtB(dimExtB);
        mDeviceConfigurationStructure.setDimensionExtC(dimExtC);
        mDeviceConfigurationStructure.setDimensionExtD(dimExtD);
        mDeviceConfigurationStructure.setUseRTCM(useRTCM);

        AISDeviceDataStructureViewModel.setAisDeviceDataStructure(mDeviceConfigurationStructure);
    }

    @Override
    public boolean createConfigFile(String password) {
        return false;
    }

    @Override
    public void onWiFiInformationSet(boolean EnableWiFiToEngineInterface, String SSID, String usePassword, boolean AutoGenerateWiFiPassword) {
        // When the flag is false nothing is stored, so the earlier SSID, passphrase and flags
        // remain.
        if (EnableWiFiToEngineInterface == true) {

            mDeviceConfigurationStructure.setWiFiSSID(SSID);

            // Auto-generate stores the password as the generated password, clears the
            // infrastructure passphrase and sets flags "1". Manual entry does the reverse and sets
            // flags "3".
            if (AutoGenerateWiFiPassword == true) {
                mDeviceConfigurationStructure.setWiFiInfrastructurePassPhrase("");
                mDeviceConfigurationStructure.setGeneratedWiFiPassword(usePassword);
                mDeviceConfigurationStructure.setWiFiConfigFlags("1");
            } else {
                mDeviceConfigurationStructure.setWiFiInfrastructurePassPhrase(usePassword);
                mDeviceConfigurationStructure.setGeneratedWiFiPassword("");
                mDeviceConfigurationStructure.setWiFiConfigFlags("3");
            }

            AISDeviceDataStructureViewModel.setAisDeviceDataStructure(mDeviceConfigurationStructure);
        }
    }

    @Override
    public void onAdvancedInformationSet(boolean saveChanges, Boolean silentMode,
                                         Boolean longRange, String port1Sentences,
                                         String port2Sentences, String port1BaudRate,
                                         String port2BaudRate, int pgnRoutingFlags,
                                         int n2kToWiFiFlags, int nmea0183ToWiFiFlags, Boolean externalSilentMode) {

        // When saveChanges is false every passed value is ignored and the structure keeps its
        // previous advanced settings.
        if (saveChanges == true) {
            mDeviceConfigurationStructure.setSilentModeEnabled(silentMode);
            mDeviceConfigurationStructure.setLongRangeModeEnabled(longRange);
            mDeviceConfigurationStructure.setPort1SentenceSetting(port1Sentences);
            mDeviceConfigurationStructure.setPort2SentenceSetting(port2Sentences);
            mDeviceConfigurationStructure.setPort1BaudRateSetting(port1BaudRate);
            mDeviceConfigurationStructure.setPort2BaudRateSetting(port2BaudRate);
            mDeviceConfigurationStructure.setPgnRoutingFlags(pgnRoutingFlags);
            mDeviceConfigurationStructure.setN2kToWiFiFlags(n2kToWiFiFlags);
            mDeviceConfigurationStructure.setNmea0183ToWiFiFlags(nmea0183ToWiFiFlags);
            mDeviceConfigurationStructure.setExternalSilentModeEnabled(externalSilentMode);

            AISDeviceDataStructureViewModel.setAisDeviceDataStructure(mDeviceConfigurationStructure);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of activities started on behalf of the pages arrive here and are routed by
        // request code.
        switch (requestCode) {
            case WiFiFragment.SELECT_SSID:
                // A chosen SSID and passphrase are stored the same way as manual entry on the
                // Wi-Fi page, with flags "3".
                if (resultCode == Activity.RESULT_OK) {

                    data.getStringExtra("ARG_RESULT");
                    String accessPointSSID = data.getStringExtra("ARG_SSID");
                    String userPassword = data.getStringExtra("ARG_PASSPHRASE");

                    mDeviceConfigurationStructure.setWiFiSSID(accessPointSSID);
                    mDeviceConfigurationStructure.setWiFiInfrastructurePassPhrase(userPassword);
                    mDeviceConfigurationStructure.setWiFiConfigFlags("3");
                    AISDeviceDataStructureViewModel.setAisDeviceDataStructure(mDeviceConfigurationStructure);
                }
                break;


            case ProgrammingFragment.AIS_PROGRAM_CODE:

                // Forward to the programming page if it is present, otherwise fall through to the default handling.
                List<androidx.fragment.app.Fragment> fragments = getChildFragmentManager().getFragments();
                for (androidx.fragment.app.Fragment fragment : fragments) {
                    if (fragment instanceof ProgrammingFragment) {
                        ProgrammingFragment programmingFragment = (ProgrammingFragment) fragment;
                        programmingFragment.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finishProgrammingSequence() {

        // Uses the host activity's manager rather than the child manager, because the "AISCONFIG"
        // entry lives on the activity's back stack.
        FragmentActivity fragmentActivity = getActivity();
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();

        // Pops the "AISCONFIG" entry along with everything above it before the back press leaves
        // the screen.
        fragmentManager.popBackStackImmediate("AISCONFIG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentActivity.onBackPressed();
    }

    @Override
    public void next() {
        // Runs the same path as tapping Next, including the canProceed check, so a page can
        // advance the wizard itself.
        mNextButton.callOnClick();
    }

    @Override
    public String getHardwareSSID() {
        return mHardwareSSID;
    }

    @Override
    public String getInfrastructureModeIPAddress() {
        return mInfrastructureIPAddress;
    }

    @Override
    public String getHardwarePassword() {
        return mHardwarePassword;
    }

    /**
     * Not cancelable, so the OK button is the only way out, and it always ends the sequence.
     */
    public void showDeviceNameFailure(String failureMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.DialogError));
        builder.setMessage(failureMessage);

        builder.setPositiveButton(getResources().getString(R.string.Dialog_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishProgrammingSequence();
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The message view exists only after show(), which is why centring happens after the
        // dialog is displayed.
        TextView messageView = alertDialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
    }


    @Override
    public void onFragmentResumed(BaseAisFragment resumedFragment) {

        // The resumed page becomes the gate for Next and Skip, replacing the previous page.
        mStepProceeder = resumedFragment;

        if (resumedFragment instanceof MmsiFragment) {
            mSkipButton.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
        } else if (resumedFragment instanceof VesselFragment) {
            mSkipButton.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
        } else if (resumedFragment instanceof AdvancedFragment) {
            mSkipButton.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
        } else if (resumedFragment instanceof WiFiFragment) {
            mSkipButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
        } else if (resumedFragment instanceof SummaryFragment) {
            mSkipButton.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.VISIBLE);
        } else if (resumedFragment instanceof ProgrammingFragment) {
            // Back is hidden here, and no branch makes it visible again, so it stays hidden from
            // the programming page onward.
            mSkipButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
            mBackButton.setVisibility(View.GONE);
        } else if (resumedFragment instanceof CompleteFragment) {
            ((CompleteFragment) resumedFragment).setSuccess(mSuccess);
            mSkipButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
            mBackButton.setVisibility(View.GONE);
        }

    }


    /**
     * A pager adapter that provides the 7 wizard step fragments, in sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {

        /**
         * Covers positions 0 to 6, one per FRAGMENT_ constant.
         */
        private final int NUM_PAGES = 7;

        public ScreenSlidePagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position) {
            BaseAisFragment returnFragment = null;
            switch (position) {
                case FRAGMENT_MMSI:
                    returnFragment = MmsiFragment.newInstance(AISDeviceDataStructureViewModel, mConfigurationMode, UserConfigEntryWiFiMainFragment.this, UserConfigEntryWiFiMainFragment.this);
                    break;
                case FRAGMENT_VESSEL:
                    returnFragment = VesselFragment.newInstance(AISDeviceDataStructureViewModel, UserConfigEntryWiFiMainFragment.this, UserConfigEntryWiFiMainFragment.this);
                    break;
                case FRAGMENT_ADVANCED:
                    returnFragment = AdvancedFragment.newInstance(AISDeviceDataStructureViewModel, UserConfigEntryWiFiMainFragment.this, UserConfigEntryWiFiMainFragment.this);
                    break;
                case FRAGMENT_WIFI:
                    returnFragment = WiFiFragment.newInstance(AISDeviceDataStructureViewModel, UserConfigEntryWiFiMainFragment.this, UserConfigEntryWiFiMainFragment.this);
                    break;
                case FRAGMENT_SUMMARY:
                    returnFragment = SummaryFragment.newInstance(AISDeviceDataStructureViewModel, UserConfigEntryWiFiMainFragment.this, UserConfigEntryWiFiMainFragment.this);
                    break;
                case FRAGMENT_PROGRAMMING:
                    returnFragment = ProgrammingFragment.newInstance(AISDeviceDataStructureViewModel, UserConfigEntryWiFiMainFragment.this, UserConfigEntryWiFiMainFragment.this);
                    break;
                case FRAGMENT_ACCOUNT:
                    // The completion page gets a message resource instead of the mode, and only
                    // one listener reference.
                    returnFragment = CompleteFragment.newInstance(AISDeviceDataStructureViewModel, R.string.Setup_Complete, UserConfigEntryWiFiMainFragment.this);
                    break;

                default:
                    break;
            }
            return returnFragment;
        }

        @Override
        public int getItemCount() {
            return NUM_PAGES;
        }
    }

}
