/*
 * Drives a seven-page wizard that collects AIS device settings and writes them as a configuration
 * file to a document URI on a USB disk. One AISDeviceDataStructure, seeded from the fragment
 * arguments in onCreateView, is the shared state. Pages report edits through the listener
 * callbacks here, which update that object and republish it to a fragment-scoped view model that
 * the pages also receive. Navigation is index-driven: mCurrentFragment moves by one through
 * nextFragmentNumber and previousFragmentNumber, and the pager and step view follow it. Next only
 * advances when the page that last resumed agrees. A UsbHelper watches the disk, and unplugging it
 * before the completion page ends the sequence through an error dialog.
 */
package com.zaltefen.config.peldario.userconfig;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zaltefen.config.peldario.userconfig.fragments.AdvancedFragment;
import com.zaltefen.config.peldario.userconfig.fragments.BaseAisFragment;
import com.zaltefen.config.peldario.userconfig.fragments.CompleteFragment;
import com.zaltefen.config.peldario.userconfig.fragments.MmsiFragment;
import com.zaltefen.config.peldario.userconfig.fragments.ProgrammingFragment;
import com.zaltefen.config.peldario.userconfig.fragments.ProgrammingUsbFragment;
import com.zaltefen.config.peldario.userconfig.fragments.SummaryFragment;
import com.zaltefen.config.peldario.userconfig.fragments.VesselFragment;
import com.zaltefen.config.peldario.userconfig.fragments.WiFiFragment;
import com.zaltefen.config.peldario.vendor.Vendor;
import com.shuhart.stepview.StepView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.datastructures.ais.InvalidDeviceException;
import peldario.com.oceansignalsdk.nmea.decoders.NMEASSDDecoder;
import peldario.com.oceansignalsdk.usb.UsbHelper;
import peldario.com.oceansignalsdk.usb.UsbStatusInterface;

/**
 * Hosts the step-by-step AIS user configuration pages for programming a device
 * by writing a configuration file to a USB disk.
 */
public class UserConfigEntryUsbMainFragment extends Fragment implements OnAisConfigInteractionListener,
                                                                       UsbStatusInterface,
                                                                       OnAisFragmentInteractionListener
{
    protected static final String MMSI = "MMSI";
    public static final String USBMODE = "USBMODE";
    /**
     * Pager positions of the pages. These match the cases in
     * ScreenSlidePagerAdapter.createFragment, and the first six also match the order of the step
     * labels given to the step view.
     */
    private static final int FRAGMENT_MMSI = 0;
    private static final int FRAGMENT_VESSEL = 1;
    private static final int FRAGMENT_ADVANCED = 2;
    private static final int FRAGMENT_WIFI = 3;
    private static final int FRAGMENT_SUMMARY = 4;
    private static final int FRAGMENT_PROGRAMMING = 5;
    /**
     * The completion page has a pager position but no step label, so the step view lists six steps
     * while the pager holds seven pages.
     */
    private static final int FRAGMENT_ACCOUNT = 6;
    private static final int FRAGMENT_MAX = 6;
    /**
     * Index of the page being shown. It starts at -1 so that the first nextFragmentNumber call in
     * onCreateView lands on 0, the MMSI page. Only the three number methods change it, and they do
     * no range check of their own.
     */
    private int mCurrentFragment = -1;

    private ViewPager2 mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private FragmentManager mFragmentManager;
    private AISDeviceDataStructureViewModel AISDeviceDataStructureViewModel;
    private AISDeviceDataStructure mDeviceConfigurationStructure;
    private Button skipButton;
    private Button nextButton;
    private Button backButton;
    private StepView mStepper;
    /**
     * The page that most recently resumed; Next and Skip ask it whether and how to advance. Null
     * until the first page resumes.
     */
    private StepProceeder mStepProceeder;
    public String mConfigurationMode;
    private UsbHelper mUsbHelper;
    /**
     * Document the configuration file is written to. It is set by the one-argument constructor and
     * carried across recreation through the saved state.
     */
    public Uri mFileURI;
    /**
     * Outcome handed to the completion page when it resumes. Starts true and only setSuccess
     * changes it.
     */
    private boolean mSuccess = true;

    public UserConfigEntryUsbMainFragment() {
    }

    /**
     * Keeps the target file URI. When the system recreates the fragment it uses the no-argument
     * constructor, so onCreate restores the URI from the saved state instead.
     */
    public UserConfigEntryUsbMainFragment(Uri mFileURI) {
        this.mFileURI = mFileURI;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores only when no URI came from a constructor, so a URI passed in directly takes
        // precedence over saved state.
        if (savedInstanceState != null && mFileURI == null)
            mFileURI = savedInstanceState.getParcelable("FILE_URI");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("FILE_URI", mFileURI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view =  inflater.inflate(R.layout.activity_user_data_entry, container, false);

        Bundle args = getArguments();
        // Scoped to this fragment. The pages receive this same instance, so they all share one
        // view model for the fragment's lifetime.
        AISDeviceDataStructureViewModel = new ViewModelProvider(this).get(AISDeviceDataStructureViewModel.class);
        try
        {
            // Without arguments nothing below runs: no device structure, listeners, pager or USB
            // helper is set up, and the bare layout is returned.
            if (args != null)
            {
                // The constructor can throw InvalidDeviceException, which is caught at the end of
                // this method and leaves setup unfinished.
                mDeviceConfigurationStructure = new AISDeviceDataStructure("",
                                                                           "---",
                                                                           args.getString("PRODUCT_NAME"),
                                                                           "01.7.00",
                                                                           Vendor.VendorName,
                                                                           getResources());
                // When an MMSI argument is present, the other stored settings are copied in too.
                // Otherwise the MMSI is set to "0" and the rest keeps the structure's defaults.
                if(args.getString("AIS_MMSI") != null)
                {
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
                    // Each dimension argument is a single integer that NMEASSDDecoder splits into
                    // the four values A to D. The string must parse with Integer.parseInt.
                    NMEASSDDecoder nmeassdDecoder = new NMEASSDDecoder(Integer.parseInt(args.getString("AIS_INTERNAL_DIMENSIONS")));
                    mDeviceConfigurationStructure.setDimensionIntA(String.valueOf(nmeassdDecoder.getDimensionA()));
                    mDeviceConfigurationStructure.setDimensionIntB(String.valueOf(nmeassdDecoder.getDimensionB()));
                    mDeviceConfigurationStructure.setDimensionIntC(String.valueOf(nmeassdDecoder.getDimensionC()));
                    mDeviceConfigurationStructure.setDimensionIntD(String.valueOf(nmeassdDecoder.getDimensionD()));
                    nmeassdDecoder = new NMEASSDDecoder(Integer.parseInt(args.getString("AIS_EXTERNAL_DIMENSIONS")));
                    mDeviceConfigurationStructure.setDimensionExtA(String.valueOf(nmeassdDecoder.getDimensionA()));
                    mDeviceConfigurationStructure.setDimensionExtB(String.valueOf(nmeassdDecoder.getDimensionB()));
                    mDeviceConfigurationStructure.setDimensionExtC(String.valueOf(nmeassdDecoder.getDimensionC()));
                    mDeviceConfigurationStructure.setDimensionExtD(String.valueOf(nmeassdDecoder.getDimensionD()));
                }
                else
                    mDeviceConfigurationStructure.setMMSI("0");
                // Publishes the seeded structure before any page is created, so the first page
                // sees the incoming values.
                AISDeviceDataStructureViewModel.setAisDeviceDataStructure(mDeviceConfigurationStructure);
                // Passed only to the MMSI page.
                mConfigurationMode = args.getString("CONFIGMODE");

                // Define button actions
                nextButton = view.findViewById(R.id.Button_Next);
                nextButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The page that last resumed decides. If it refuses, the index, pager and
                        // step view stay unchanged. If it agrees, nextFragmentNumber increments
                        // the index before the pager reads it, and the step view then reads the
                        // new value.
                        if(mStepProceeder.canProceed())
                        {
                            mPager.setCurrentItem(nextFragmentNumber());
                            mStepper.go(getFragmentNumber(), true);
                        }
                    }
                });

                backButton = view.findViewById(R.id.Button_Back);
                backButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // On the first page Back leaves the whole sequence instead of moving the
                        // pager.
                        if (mCurrentFragment > 0)
                        {
                            mPager.setCurrentItem(previousFragmentNumber());
                            mStepper.go(getFragmentNumber(), true);
                        }
                        else
                            finishProgrammingSequence();
                    }
                });

                // Setup the stepper
                mStepper = view.findViewById(R.id.step_view);
                // Six labels for pages 0 to 5; the completion page has none.
                ArrayList<String> steps = new ArrayList<String>();
                steps.add(getResources().getString(R.string.action_bar_MMSI));
                steps.add(getResources().getString(R.string.action_bar_Vessel));
                steps.add(getResources().getString(R.string.action_bar_Advanced));
                steps.add(getResources().getString(R.string.action_bar_WiFi));
                steps.add(getResources().getString(R.string.action_bar_Summary));
                steps.add(getResources().getString(R.string.action_bar_Programming));
                mStepper.setSteps(steps);
                mStepper.getState().animationType(0);

                // Setup skip button
                skipButton = view.findViewById(R.id.button_Skip);
                skipButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Skip does not consult canProceed. The page is told first so it can react
                        // before the pager moves on. The button is shown only on the WiFi page.
                        mStepProceeder.skipPressed();
                        mPager.setCurrentItem(nextFragmentNumber());
                        mStepper.go(getFragmentNumber(), true);
                    }
                });

                // Instantiate a ViewPager and a PagerAdapter.
                mPager = view.findViewById(R.id.pager);
                // Keeps the page on either side of the current one created while the user steps
                // back and forth.
                mPager.setOffscreenPageLimit(1);
                // Swiping is off, so the page can only change through the buttons and the back
                // key. This keeps mCurrentFragment in step with the pager.
                mPager.setUserInputEnabled(false);
                mPagerAdapter = new ScreenSlidePagerAdapter(this);
                mPager.setAdapter(mPagerAdapter);

                // The root view takes focus so that the key listener below receives the hardware
                // back key.
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                view.setOnKeyListener(new View.OnKeyListener()
                {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event)
                    {
                        boolean result = false;
                        // Only the key-up is handled, and every back key-up is consumed, even on
                        // pages where no page change happens.
                        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                        {
                            // On the first page the activity handles back. On the programming and
                            // completion pages back does nothing. On any other page the pager goes
                            // back one page.
                            if (getFragmentNumber() == 0)
                                getActivity().onBackPressed();
                            else if (getFragmentNumber() < FRAGMENT_PROGRAMMING)
                            {
                                mPager.setCurrentItem(previousFragmentNumber());
                                mStepper.go(getFragmentNumber(), true);
                            }
                            result = true;
                        }
                        return result;
                    }
                });
                mFragmentManager = getActivity().getSupportFragmentManager();
                // Moves the index from -1 to 0 and shows the MMSI page.
                mPager.setCurrentItem(nextFragmentNumber() );

                // Picks the configuration file name by comparing the product name with the class A
                // string. Any other product name gets the class B file name.
                String  configFileName = mDeviceConfigurationStructure.getProductName().equals(getResources().getString(R.string.AIS_HARDWARE_CLASS_A)) ?
                                  getResources().getString(R.string.AIS_HARDWARE_CLASS_A_CONFIG_FILE) : getResources().getString(R.string.AIS_HARDWARE_CLASS_B_CONFIG_FILE);
                // This fragment receives the disk connect and disconnect callbacks. The helper is
                // released in onDestroy.
                mUsbHelper = new UsbHelper(getActivity(), this, configFileName);
                mUsbHelper.init();

                mFragmentManager = getActivity().getSupportFragmentManager();
            }
        }
        catch (InvalidDeviceException e)
        {
            // The exception is only logged. The view is still returned, set up only as far as the
            // step that threw.
            e.printStackTrace();
        }

        return view;
    }

    public int getFragmentNumber()
    {
        return mCurrentFragment;
    }

    /**
     * Pre-increments, so from page 3 it returns 4 and the index is already 4 when the pager and
     * step view read it.
     */
    public int nextFragmentNumber()
    {
        return ++mCurrentFragment;
    }

    public int previousFragmentNumber()
    {
        // Pre-decrements the same way; from page 2 it returns 1 and leaves mCurrentFragment at 1.
        return --mCurrentFragment;
    }

    @Override
    public void setSuccess(boolean success)
    {
        // Kept until the completion page resumes, where it is passed on.
        this.mSuccess = success;
    }

    /**
     * This callback and the ones below write into the shared structure and then republish the same
     * object to the view model, so pages reading it see the change.
     */
    @Override
    public void onMMSISet(String MMSI, String serial)
    {
        mDeviceConfigurationStructure.setMMSI(MMSI);
        mDeviceConfigurationStructure.setSerialNumber(serial);
        AISDeviceDataStructureViewModel.setAisDeviceDataStructure(mDeviceConfigurationStructure);
    }

    @Override
    public void onPasswordSet(String password)
    {
        mDeviceConfigurationStructure.setPassword(password);
        AISDeviceDataStructureViewModel.setAisDeviceDataStructure(mDeviceConfigurationStructure);
    }

    @Override
    public void onVesselDataSet(String name, String callSign, String type,
                                String intDimA, String intDimB, String intDimC, String intDimD,
                                String extDimA, String extDimB, String extDimC, String extDimD,
                                boolean useRTCM)
    {
        mDeviceConfigurationStructure.setVesselName(name);
        mDeviceConfigurationStructure.setCallSign(callSign);
        mDeviceConfigurationStructure.setVesselType(type);
        mDeviceConfigurationStructure.setDimensionIntA(intDimA);
        mDeviceConfigurationStructure.setDimensionIntB(intDimB);
        mDeviceConfigurationStructure.setDimensionIntC(intDimC);
        mDeviceConfigurationStructure.setDimensionIntD(intDimD);
        mDeviceConfigurationStructure.setDimensionExtA(extDimA);
        mDeviceConfigurationStructure.setDimensionExtB(extDimB);
        mDeviceConfigurationStructure.setDimensionExtC(extDimC);
        mDeviceConfigurationStructure.setDimensionExtD(extDimD);
        mDeviceConfigurationStructure.setUseRTCM(useRTCM);
        AISDeviceDataStructureViewModel.setAisDeviceDataStructure(mDeviceConfigurationStructure);
    }

    /**
     * Stores the infrastructure WiFi settings when infrastructure mode is enabled.
     * A generated passphrase is kept separately from a user-entered one.
     */
    @Override
    public void onWiFiInformationSet(boolean infrastructureEnabled, String name, String passPhrase, boolean passPhraseGenerated)
    {
        // When infrastructure mode is off nothing is written, so any SSID and passphrase stored
        // earlier remain in the structure.
        if(infrastructureEnabled)
        {
            mDeviceConfigurationStructure.setWiFiSSID(name);
            // Only one of the two passphrase fields is filled. The generated case sets the flags
            // to "1". The entered case sets them to "3", the same value the SSID picker result
            // stores.
            if(passPhraseGenerated)
            {
                mDeviceConfigurationStructure.setWiFiInfrastructurePassPhrase("");
                mDeviceConfigurationStructure.setGeneratedWiFiPassword(passPhrase);
                mDeviceConfigurationStructure.setWiFiConfigFlags("1");
            }
            else
            {
                mDeviceConfigurationStructure.setWiFiInfrastructurePassPhrase(passPhrase);
                mDeviceConfigurationStructure.setGeneratedWiFiPassword("");
                mDeviceConfigurationStructure.setWiFiConfigFlags("3");
            }
            AISDeviceDataStructureViewModel.setAisDeviceDataStructure(mDeviceConfigurationStructure);
        }
    }

    @Override
    public void onAdvancedInformationSet(boolean enabled, Boolean silentMode, Boolean longRangeMode,
                                         String port1NMEA, String port2NMEA, String port1BaudRate,
                                         String port2BaudRate, int pgnRoutingFlags, int n2kToWiFiFlags,
                                         int nmea0183ToWiFiFlags, Boolean externalSilentModeState)
    {
        // When the advanced page reports disabled, the structure keeps its current advanced
        // values, including any copied from the arguments.
        if (enabled)
        {
            mDeviceConfigurationStructure.setSilentModeEnabled(silentMode);
            mDeviceConfigurationStructure.setLongRangeModeEnabled(longRangeMode);
            mDeviceConfigurationStructure.setPort1SentenceSetting(port1NMEA);
            mDeviceConfigurationStructure.setPort2SentenceSetting(port2NMEA);
            mDeviceConfigurationStructure.setPort1BaudRateSetting(port1BaudRate);
            mDeviceConfigurationStructure.setPort2BaudRateSetting(port2BaudRate);
            mDeviceConfigurationStructure.setPgnRoutingFlags(pgnRoutingFlags);
            mDeviceConfigurationStructure.setN2kToWiFiFlags(n2kToWiFiFlags);
            mDeviceConfigurationStructure.setNmea0183ToWiFiFlags(nmea0183ToWiFiFlags);
            mDeviceConfigurationStructure.setExternalSilentModeEnabled(externalSilentModeState);
            AISDeviceDataStructureViewModel.setAisDeviceDataStructure(mDeviceConfigurationStructure);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A picked network is stored as a user-entered passphrase with flags "3", like the
        // non-generated branch of onWiFiInformationSet. Unlike that branch, the generated password
        // field is left as it was. A cancelled pick changes nothing.
        if (requestCode == WiFiFragment.SELECT_SSID)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                data.getStringExtra("ARG_RESULT");
                String ssid = data.getStringExtra("ARG_SSID");
                String passphrase = data.getStringExtra("ARG_PASSPHRASE");
                mDeviceConfigurationStructure.setWiFiSSID(ssid);
                mDeviceConfigurationStructure.setWiFiInfrastructurePassPhrase(passphrase);
                mDeviceConfigurationStructure.setWiFiConfigFlags("3");
                AISDeviceDataStructureViewModel.setAisDeviceDataStructure(mDeviceConfigurationStructure);
            }
        }
        else if (requestCode  == ProgrammingFragment.AIS_PROGRAM_CODE)
        {
            // Forward to the USB programming page if it is present
            for (Fragment fragment : getChildFragmentManager().getFragments())
            {
                // Only the first match receives the result. If none is among the child fragments,
                // the result goes to the default handling.
                if (fragment instanceof ProgrammingUsbFragment)
                {
                    ((ProgrammingUsbFragment)fragment).onActivityResult(requestCode,  resultCode,  data);
                    return;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finishProgrammingSequence()
    {
        FragmentActivity activity = getActivity();
        // Pops the "AISCONFIG" entry itself along with everything above it, then hands back to the
        // activity.
        activity.getSupportFragmentManager().popBackStackImmediate("AISCONFIG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Runs after the pop, so the activity handles back with the popped entries already gone.
        activity.onBackPressed();
    }

    @Override
    public void next()
    {
        // Goes through the Next button's listener, so the same canProceed check applies.
        nextButton.callOnClick();
    }

    /**
     * Adapter for the view pager, creating the correct page fragment for each step.
     */
    private class ScreenSlidePagerAdapter extends FragmentStateAdapter
    {
        /**
         * One more than FRAGMENT_ACCOUNT, covering positions 0 to 6.
         */
        private final int NUM_PAGES = 7;

        public ScreenSlidePagerAdapter(UserConfigEntryUsbMainFragment fragment)
        {
            super(fragment);
        }

        @Override
        public Fragment createFragment(int position)
        {
            // Positions 0 to 6 each have a case, so null is only returned outside the range
            // getItemCount allows.
            Fragment result = null;
            switch (position)
            {
                case FRAGMENT_ACCOUNT:
                    // Pages get the shared view model and this fragment as listener, so their
                    // callbacks land in the methods above.
                    result = CompleteFragment.newInstance(AISDeviceDataStructureViewModel, R.string.Setup_Complete_usb,
                                                          UserConfigEntryUsbMainFragment.this);
                    break;

                case FRAGMENT_ADVANCED:
                    result = AdvancedFragment.newInstance(AISDeviceDataStructureViewModel, UserConfigEntryUsbMainFragment.this,
                                                          UserConfigEntryUsbMainFragment.this);
                    break;

                case FRAGMENT_MMSI:
                    result = MmsiFragment.newInstance(AISDeviceDataStructureViewModel, mConfigurationMode,
                                                      UserConfigEntryUsbMainFragment.this, UserConfigEntryUsbMainFragment.this);
                    break;

                case FRAGMENT_SUMMARY:
                    result = SummaryFragment.newInstance(AISDeviceDataStructureViewModel, UserConfigEntryUsbMainFragment.this,
                                                         UserConfigEntryUsbMainFragment.this);
                    break;

                case FRAGMENT_VESSEL:
                    result = VesselFragment.newInstance( AISDeviceDataStructureViewModel, UserConfigEntryUsbMainFragment.this,
                                                        UserConfigEntryUsbMainFragment.this);
                    break;

                case FRAGMENT_WIFI:
                    result = WiFiFragment.newInstance(AISDeviceDataStructureViewModel, UserConfigEntryUsbMainFragment.this,
                                                      UserConfigEntryUsbMainFragment.this);
                    break;

                case FRAGMENT_PROGRAMMING:
                    result = ProgrammingUsbFragment.newInstance(AISDeviceDataStructureViewModel, UserConfigEntryUsbMainFragment.this);
                    break;
            }
            return result;
        }

        @Override
        public int getItemCount()
        {
            return NUM_PAGES;
        }
    }

    @Override
    public void onFragmentResumed(BaseAisFragment fragment)
    {
        // Called when a page becomes current. That page becomes the one Next and Skip consult, and
        // Skip is shown only on the WiFi page.
        mStepProceeder = fragment;
        if(fragment instanceof MmsiFragment)
            skipButton.setVisibility(View.GONE);
        else if(fragment instanceof VesselFragment)
            skipButton.setVisibility(View.GONE);
        else if(fragment instanceof AdvancedFragment)
            skipButton.setVisibility(View.GONE);
        else if(fragment instanceof WiFiFragment)
            skipButton.setVisibility(View.VISIBLE);
        else if(fragment instanceof SummaryFragment)
            skipButton.setVisibility(View.GONE);
        else if(fragment instanceof ProgrammingUsbFragment)
        {
            // From the programming page on, all three buttons are hidden. No branch here shows
            // Next or Back again, so the user cannot navigate out through them.
            skipButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }
        else if(fragment instanceof CompleteFragment)
        {
            ((CompleteFragment) fragment).setSuccess(mSuccess);
            // mSuccess reaches the completion page only here, so it must be set before that page
            // resumes.
            skipButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean createConfigFile(String configJsonString)
    {
        // Reports whether the write succeeded. False covers both a file that cannot be opened and
        // a write failure.
        return writeConfigFile(configJsonString);
    }

    private boolean writeConfigFile(String data)
    {
        boolean result = true;
        try
        {
            // Opens the target through the content resolver, so the URI need not be a plain
            // filesystem path.
            OutputStream outputStream = getActivity().getContentResolver().openOutputStream(mFileURI);
            try
            {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                outputStream.write(data.getBytes());
                outputStream.flush();
                // For a file-backed stream the descriptor is synced so the bytes reach the disk
                // before it is unplugged. Other stream types get only the flush.
                if (outputStream instanceof FileOutputStream)
                    ((FileOutputStream)outputStream).getFD().sync();
            }
            finally
            {
                // Closes even when write, flush or sync throws. A failure from close is caught
                // below like a write failure.
                outputStream.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            result = false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Null when onCreateView returned before creating it, as happens with no arguments.
        if (mUsbHelper != null)
            mUsbHelper.cleanup();
    }

    @Override
    public void permissionDenied()
    {

    }

    private void showErrorDialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.DialogError));
        builder.setMessage(message);


        builder.setPositiveButton(getResources().getString(R.string.buttonOk), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                arg0.dismiss();
                finishProgrammingSequence();
            }
        });
        // Not cancelable, so the only way out is OK, which dismisses the dialog and ends the
        // sequence.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        // The message view exists only once the dialog is shown, so centering it has to come after
        // show.
        alert.show();
        ((TextView)alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }

    @Override
    public void USBDiskConnected()
    {
    }

    @Override
    public void USBDiskDisconnected()
    {
        // Unplugging on the completion page raises no dialog. On any earlier page the dialog ends
        // the whole sequence.
        if (mCurrentFragment != FRAGMENT_ACCOUNT)
            showErrorDialog(getResources().getString(R.string.usb_dialog_unplugged));
    }

    @Override
    public String getHardwareSSID()
    {
        // Returns null, as do the password and IP address methods below. This host supplies none
        // of these values.
        return null;
    }

    @Override
    public String getHardwarePassword()
    {
        return null;
    }

    @Override
    public String getInfrastructureModeIPAddress()
    {
        return null;
    }
}
