/*
 * Runs a four-step beacon configuration wizard. A ViewPager2 holds the country, protocol, user
 * entry and forms pages, moved by Back and Next buttons and mirrored by a StepView, while overlay
 * fragments such as the NFC prompt are stacked in a separate child container. On view creation it
 * loads the country table and queues an NFC read of the beacon. The replies arrive in
 * onNewNfcMessages, which either forwards them to a registered callback or parses them into the
 * shared GeneralBeaconConfiguration and BeaconRegistrationDetails. Pages report edits through the
 * listener methods, which change that state and republish it through SharedBeaconConfigViewModel.
 * In self-configuration mode, page changes and printing or programming results are also sent to
 * the server, and mCurrentFragmentNumber must move together with the pager.
 */
package com.zaltefen.config.peldario.beacon.config;

import EvmeMex.beacon.configuration.BeaconCountryConfiguration;
import EvmeMex.beacon.configuration.CountryOptions;
import EvmeMex.datastructures.beacon.BeaconConfigurationMetaData;
import EvmeMex.datastructures.beacon.BeaconRegistrationDetails;
import EvmeMex.datastructures.beacon.UpdateNFCMemoryResponse;
import EvmeMex.datastructures.beacon.databasemappings.NfcMemoryUpdaterHelper;
import EvmeMex.networking.external.CommandType;
import EvmeMex.networking.external.RemoteCommand;
import EvmeMex.oceanprotocol.configurations.BeaconConfiguration;
import EvmeMex.oceanprotocol.configurations.BeaconIdentifier;
import EvmeMex.oceanprotocol.configurations.ConfigurationFlags;
import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.factories.Message00Factory;
import EvmeMex.oceanprotocol.factories.Message10Factory;
import EvmeMex.oceanprotocol.factories.Message32Factory;
import EvmeMex.oceanprotocol.factories.Message45Factory;
import EvmeMex.oceanprotocol.factories.Message46Factory;
import EvmeMex.oceanprotocol.parser.MessageParser;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;
import EvmeMex.oceanprotocol.parser.messages.Message00;
import EvmeMex.oceanprotocol.parser.messages.Message10;
import EvmeMex.oceanprotocol.parser.messages.Message46;
import EvmeMex.oceanprotocol.parser.parsers.MessageGeneralResponseParser;

import android.app.Activity;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.fragments.BaseBeaconConfigFragment;
import com.zaltefen.config.peldario.beacon.config.fragments.BasicBeaconInfoFragment;
import com.zaltefen.config.peldario.beacon.config.fragments.BeaconConfigCountryFragment;
import com.zaltefen.config.peldario.beacon.config.fragments.BeaconConfigFormsFragment;
import com.zaltefen.config.peldario.beacon.config.fragments.BeaconConfigProtocolFragment;
import com.zaltefen.config.peldario.beacon.config.fragments.BeaconConfigUserEntryFragment;
import com.zaltefen.config.peldario.beacon.config.fragments.Message10EntryFragment;
import com.zaltefen.config.peldario.beacon.config.fragments.NfcProgrammingFragment;
import com.zaltefen.config.peldario.beacon.config.fragments.PrintingFragment;
import com.zaltefen.config.peldario.beacon.info.PopUpMenuInteractionListener;
import com.zaltefen.config.peldario.customviews.ToastUtils;
import com.zaltefen.config.peldario.helpers.DialogHelpers;
import com.zaltefen.config.peldario.helpers.UIUtils;
import com.zaltefen.config.peldario.home.MainActivity;
import com.zaltefen.config.peldario.vendor.Vendor;
import com.zaltefen.config.peldario.helpers.BeaconDatabaseUpdater;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.shuhart.stepview.StepView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import peldario.com.oceansignalsdk.accesscontrol.UserLevel;
import peldario.com.oceansignalsdk.datastructures.account.AccountInformation;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;
import peldario.com.oceansignalsdk.networking.external.OnBeaconOwnershipStatus;
import peldario.com.oceansignalsdk.networking.external.ServerCommsHelper;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tajchert.nammu.Nammu;

/**
 * This is primary fragment for starting and guiding users through the configuration process
 */
public class BeaconConfigFragment extends BaseNfcFragment implements BeaconInteractionListener, View.OnClickListener, NewNfcMessage, PopUpMenuInteractionListener, RemoteCommand, UserBeaconProgrammingListener {
    /**
     * Page count returned by getItemCount; it matches the four step titles given to the stepper
     * and the four cases in createFragment.
     */
    private static final int NUM_PAGES = 4;
    /**
     * Pager positions 0 to 3 used by createFragment. The overlay numbers below reuse 1, 2 and 3,
     * but only showOverlayFragment's switch reads them, so the two sets never meet in one switch.
     */
    private static final int FRAGMENT_DEFAULT_COUNTRIES = 0;
    private static final int FRAGMENT_POPOVER_BEACON_INFO = 1;
    private static final int FRAGMENT_USER_ENTRY = 2;
    private static final int FRAGMENT_FORMS = 3;
    /**
     * Equal to FRAGMENT_USER_ENTRY, so showOverlayFragment(FRAGMENT_USER_ENTRY, ...) from the
     * floating button or the engineering menu matches this case and opens Message10EntryFragment.
     */
    private static final int FRAGMENT_POPOVER_BEACON_MSG_10 = 2;
    /**
     * Lies outside the 0 to 3 range of the other numbers, so a page or overlay number cannot
     * select the NFC case by accident.
     */
    private static final int FRAGMENT_POPOVER_NFC = 8765424;
    private static final int FRAGMENT_PROTOCOL_SELECTION = 1;
    private static final int FRAGMENT_POPOVER_PRINTING = 3;

    protected static final int NEXT = 1;

    public ConstraintLayout mMainlayout;
    private Button mBackButton;
    private Button mNextButton;

    /**
     * Read from the arguments and passed to every server call and to the ownership check when the
     * wizard finishes.
     */
    private BeaconBasicInformation mBeaconBasicInformation;
    public AccountInformation mAccountInformation;

    private ViewPager2 mPager;

    private CountryOptions mCountryOptions;
    private BeaconCountryConfiguration mBeaconCountryConfiguration;
    private GeneralBeaconConfiguration mGeneralBeaconConfiguration;

    /**
     * Stays null until a 00 reply is parsed, including one for a product that is then rejected.
     * The back key, cancel and canExit use this null to tell whether a beacon has been read yet.
     */
    private Message00 mParsedMessage00;
    private Message10 mParsedMessage10ProductCode;
    private Message46 mParsedMessage46;
    private MessageGeneralResponseParser mParsedMessage45;

    private ServerCommsHelper mServerCommsHelper;

    private Bundle mBundle;

    /**
     * Set by startBatchMode and cleared when a 00 reply names a different product. While it is
     * true, a same-product 00 keeps the existing configuration and only takes the new serial, and
     * a 46 reply only updates the TAC.
     */
    public boolean mInBatchMode;
    /**
     * When non-null, NFC replies are handed to this listener instead of being parsed here. The
     * user entry page installs itself when it is created and when it resumes.
     */
    public NewNfcMessage mNFCMessageCallback;
    private SharedBeaconConfigViewModel mSharedBeaconConfigViewModel;

    /**
     * Back-stack name given only to the printing overlay, so button id 333 can pop exactly that
     * entry by name.
     */
    static final String PRINTING_FRAGMENT = "PRINTING";

    /**
     * Button ids that overlay fragments pass to onFragmentButtonPressed, alongside the raw ids 332
     * and 333 and the cancel view id.
     */
    public static final int WIPE = 3;
    public static final int CLOSE = 4;
    public static final int NEXT_SCREEN = 5;
    public static final int PREV_SCREEN = 6;

    /**
     * Index of the wizard page, kept by hand next to the pager's current item. Every path that
     * moves the pager also sets this counter, and the stepper is moved from it.
     */
    private int mCurrentFragmentNumber = 0;

    private FragmentContainerView mContainerView;
    private FloatingActionButton mFab2;

    /**
     * Child manager that holds the overlays. Its back stack is what the back key, cancel and CLOSE
     * pop.
     */
    public FragmentManager mLocalChildFragmentManager;
    private ScreenSlidePagerAdapter mPagerAdapter;

    private MainActivity.ConfigurationMode mConfigurationMode;
    /**
     * Created in onCreateView and given the token from the arguments. Its state and printing flags
     * are updated here and sent to the server in self-configuration mode.
     */
    private BeaconConfigurationMetaData mBeaconConfigurationMetaData;
    /**
     * Registration data gathered from the beacon replies and from page edits, republished to the
     * view model after most changes.
     */
    private BeaconRegistrationDetails mBeaconRegistrationDetails;
    private String mConfigurationToken;
    private StepView mStepper;

    /**
     * The page that resumed most recently. Next asks it whether the step may proceed and, if not,
     * lets it explain why.
     */
    private StepProceeder mBeaconStepProceeder;
    /**
     * When true, NFC replies go to mNFCMessageCallback and the NFC overlay is left open. It is set
     * by shouldContinueBeaconCommunications and sendMessageToBeacon, and cleared by
     * startBatchMode.
     */
    private boolean mVerificationRequired = false;

    private final TransitionListener mTransitionListener;

    /**
     * The server helper and transition listener come in through the constructor. Everything else
     * comes from the arguments bundle read at the end of onCreateView.
     */
    public BeaconConfigFragment(ServerCommsHelper serverCommsHelper, TransitionListener transitionListener) {
        mServerCommsHelper = serverCommsHelper;
        this.mTransitionListener = transitionListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_beacon_config_entry, container, false);

        mMainlayout = rootView.findViewById(R.id.mainlayoutnfc);
        mStepper = rootView.findViewById(R.id.step_view);

        // Step titles in page order. The stepper is moved by the same index as the pager, so this
        // order must match the positions in createFragment.
        ArrayList<String> steps = new ArrayList<>();
        steps.add(getResources().getString(R.string.countryTitle));
        steps.add(getResources().getString(R.string.messageTitle));
        steps.add(getResources().getString(R.string.configureTitle));
        steps.add(getResources().getString(R.string.formsTitle));

        mStepper.setSteps(steps);
        mStepper.getState().animationType(0);

        mNextButton  = rootView.findViewById(R.id.button_next);
        mNextButton.setOnClickListener(this);

        mBackButton  = rootView.findViewById(R.id.button_back);
        mBackButton.setOnClickListener(this);

        // Back starts hidden because the wizard opens on page 0. onFragmentResumed shows it on the
        // later pages.
        mBackButton.setVisibility(View.INVISIBLE);
        mLocalChildFragmentManager = getChildFragmentManager();
        // The view model is scoped to the activity, so it outlives this fragment's view and is
        // shared with anything that obtains it from the same activity.
        mSharedBeaconConfigViewModel = new ViewModelProvider(getActivity()).get(SharedBeaconConfigViewModel.class);
        mSharedBeaconConfigViewModel.putConfiguration(mGeneralBeaconConfiguration);
        // Loads the country and product table that the country lists, MID lookups, HVIN and
        // product protocol lookups depend on. A decoding failure is only logged, which leaves the
        // field unset.
        try {
            this.parseBeaconConfigurations();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        mFab2 = rootView.findViewById(R.id.floatingActionButton2);
        mFab2.setOnClickListener(this);
        mContainerView = rootView.findViewById(R.id.fragment_container);
        mPager = rootView.findViewById(R.id.pager);
        // Swiping is disabled, so pages change only through Next, Back, the back key and remote
        // commands, each of which also updates mCurrentFragmentNumber.
        mPager.setUserInputEnabled(false);

        // The adapter is built here but attached to the pager only after the first valid 00 reply,
        // so no wizard page exists until the beacon has been read.
        mPagerAdapter = new ScreenSlidePagerAdapter(this);
        mBeaconRegistrationDetails = new BeaconRegistrationDetails();
        mBeaconConfigurationMetaData = new BeaconConfigurationMetaData();

        // Opens the NFC overlay at once. It needs mContainerView, mFab2 and mMainlayout, which are
        // all looked up above.
        this.startCommunications();

        // The root view takes focus so the key listener below receives the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the key release is handled; returning true consumes it, while the key press
                // returns false.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
                    // Before any 00 reply, back leaves the whole BEACONCONFIG entry on the
                    // activity's back stack. After one, back first closes an open overlay. Only
                    // with no overlay does it step the pager back, or on page 0 hand the key to
                    // the activity.
                    if (mParsedMessage00 == null) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate("BEACONCONFIG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else if (!mLocalChildFragmentManager.popBackStackImmediate()) {
                        if (mPager.getCurrentItem() != 0) {
                            mPager.setCurrentItem(previousFragmentNumber(), true);
                            mStepper.go(getFragmentNumber(), true);
                            mNextButton.setText(getResources().getText(R.string.buttonNext));
                        } else {
                            getActivity().onBackPressed();
                        }
                    }
                    return true;
                }
                return false;
            }
        } );

        // Arguments are read after startCommunications has started. mBeaconConfigurationMetaData
        // is created above, so it exists before its token is set.
        mBundle = this.getArguments();

        if (mBundle != null) {
            this.mAccountInformation = mBundle.getParcelable("accountInformation");
            this.mConfigurationMode =  (MainActivity.ConfigurationMode) mBundle.getSerializable("configurationMode");
            this.mConfigurationToken =  mBundle.getString("configurationToken");
            this.mBeaconBasicInformation = (BeaconBasicInformation) mBundle.getParcelable("beaconBasicInformation");
            this.mBeaconConfigurationMetaData.setToken(this.mConfigurationToken);
        }

        return rootView;
    }

    /**
     * This method is used to set the menu options that appear as part of the popup that appears when the ... is tapped from the main view.
     */
    public void populateAdditionalMenuItems() {
        // Called after the first valid 00 reply. Beacon info is always offered, and engineering
        // mode is added only when the arguments' claims list contains UserLevel.OCEAN. Existing
        // options are removed first, so repeated calls do not add duplicate entries.
        MainActivity mainact = (MainActivity) this.getActivity();

        List<Integer> menuItems = new ArrayList<>();
        menuItems.add(R.string.view_beacon_info);

        if (this.getArguments().getSerializable("claims") != null) {
            ArrayList mClaims = (ArrayList) this.getArguments().getSerializable("claims");

            if (mClaims != null) {
                if (mClaims.contains(UserLevel.OCEAN)) {
                    menuItems.add(R.string.engineering_mode);
                }
            }
        }

        mainact.removeMenuOptions();
        mainact.addMenuOptions(menuItems, this);
    }

    /**
     * Cleans up popup menu options when the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // The context is cast to MainActivity, so this fragment expects to be hosted by that
        // activity.
        MainActivity mainact = (MainActivity) getContext();
        mainact.removeMenuOptions();
    }

    /**
     * This methods initiates the NFC communications with the beacon as soon as the fragment is in call.
     */
    public void startCommunications() {
        // 00 leads the list because its reply identifies the product and creates the configuration
        // that the 46 case in onNewNfcMessages writes into. The Message 10 getters fetch the
        // fields that onNewNfcMessages matches by name.
        ArrayList<String> listOfMessages = new ArrayList<>();
        //always start with MSG 00
        listOfMessages.add(Message00Factory.Generate());
        listOfMessages.add(Message46Factory.Generate());
        listOfMessages.add(Message10Factory.createGetterForField("Battery Expiry Month"));
        listOfMessages.add(Message10Factory.createGetterForField("Battery Expiry Year"));
        listOfMessages.add(Message10Factory.createGetterForField("Product Brand"));
        listOfMessages.add(Message10Factory.createGetterForField("UniqueId"));
        listOfMessages.add(Message10Factory.createGetterForField("Product Code"));
        listOfMessages.add(Message32Factory.Generate());

        // This fragment is passed to the overlay as both listener arguments. The replies are
        // handled in onNewNfcMessages, and the end of an attempt in
        // nfcCommunicationAttemptFinished.
        showOverlayFragment(FRAGMENT_POPOVER_NFC, listOfMessages);
        mMainlayout.setVisibility(View.VISIBLE);
    }

    /**
     * Pass the permission results through to Nammu
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void parseBeaconConfigurations() throws UnsupportedEncodingException {
        // Prefers a configuration file in the app's private storage.
        mBeaconCountryConfiguration = BeaconDatabaseUpdater.readBeaconConfiguration(getContext());
    }

    /**
     * Gets a list of all the countries
     * @param orderByMid set to true if you wish list to be order by MID/TAC, or false if you wish list to be ordered by country
     * @return a list of all the countries
     */
    @Override
    public ArrayList<String> getBeaconCountriesList(boolean orderByMid) {
        if (orderByMid) {
            return mBeaconCountryConfiguration.getCountryAndMidListOrderedByMid();
        } else {
            return mBeaconCountryConfiguration.getCountryAndMidListOrderedByCountry();
        }
    }

    /**
     * Moves the current fragment number one step forwards, then returns it.
     */
    public int nextFragmentNumber() {
        // Has no bounds check. onClick ends the wizard instead of advancing from page 3, so Next
        // does not push the counter past 3.
        mCurrentFragmentNumber = mCurrentFragmentNumber + 1;
        return mCurrentFragmentNumber ;
    }

    /**
     * Moves the current fragment number one step backwards, then returns it.
     */
    public int previousFragmentNumber() {
        // The back key checks the pager's item for page 0 and the Back button checks this counter
        // before stepping back.
        mCurrentFragmentNumber = mCurrentFragmentNumber - 1;
        return mCurrentFragmentNumber;
    }

    /**
     * Returns the number of the current fragment onscreen.
     */
    public int getFragmentNumber() {
        return mCurrentFragmentNumber;
    }

    /**
     * Displays a modal fragment on screen. Accepts any arguments that may be required.
     */
    public void showOverlayFragment(int fragmentNumber, ArrayList<String> args) {
        // tag stays null for every overlay except printing, so only that back-stack entry can be
        // popped by name.
        String tag = null;
        Fragment newFragment = null;

        // The container is shown and the floating button hidden before the switch, even when no
        // case matches and nothing is added.
        mContainerView.setVisibility(View.VISIBLE);
        mFab2.setVisibility(View.GONE);

        switch (fragmentNumber) {
            case FRAGMENT_POPOVER_NFC:
                String productName;
                try {
                    // Before the first 00 reply mParsedMessage00 is null, so this throws and the
                    // generic product string is used. The same fallback covers a name that
                    // convertProductName fails on.
                    productName = BeaconIdentifier.convertProductName(mParsedMessage00.getProductName());
                } catch (Exception e) {
                    productName =  getResources().getString(R.string.product);
                }
                // mVerificationRequired is handed over, so the overlay is created with the
                // verification mode in force when it is opened.
                newFragment = NfcProgrammingFragment.newInstance(
                        productName,
                        args,
                        true,
                        this,
                        this,
                        mVerificationRequired,
                        false);
                break;
            case FRAGMENT_POPOVER_BEACON_INFO:
                newFragment = BasicBeaconInfoFragment.newInstance(this);
                break;
            case FRAGMENT_POPOVER_BEACON_MSG_10:
                newFragment = Message10EntryFragment.newInstance(this);
                break;
            case FRAGMENT_POPOVER_PRINTING:
                tag = BeaconConfigFragment.PRINTING_FRAGMENT;
                newFragment = PrintingFragment.newInstance(this);
                break;
        }

        if (newFragment != null) {
            FragmentTransaction fragmentTransaction = mLocalChildFragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(
                    android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
            // Every overlay goes on the child back stack, which lets the back key, cancel and
            // CLOSE dismiss it with a pop. The fragment tag is the overlay number as text, for
            // example "1" for beacon info.
            fragmentTransaction.addToBackStack(tag);
            // replace keeps one overlay in the container at a time; a new overlay swaps out the
            // one shown.
            fragmentTransaction.replace(R.id.fragment_container, newFragment, String.valueOf(fragmentNumber));
            fragmentTransaction.commit();
        }
    }

    /**
     * Handles button presses from popup fragments.
     */
    @Override
    public void onFragmentButtonPressed(int id) {
        // The keyboard is hidden for every id, including ids that match no branch.
        dismissKeyboard();
        if (id == WIPE) {
            // WIPE closes the current overlay and opens the NFC overlay with a Message 45 wipe
            // command built from the current configuration. popBackStack is queued, and the
            // following replace is committed after it in order.
            mLocalChildFragmentManager.popBackStack();
            ArrayList<String> listOfMessages = new ArrayList<>();

            listOfMessages.add(Message45Factory.buildWipeMessage(mGeneralBeaconConfiguration));
            this.showOverlayFragment(FRAGMENT_POPOVER_NFC, listOfMessages);

        } else if (id == 332) {
            this.showOverlayFragment(FRAGMENT_POPOVER_PRINTING, null);
        } else if (id == 333) {
            mLocalChildFragmentManager.popBackStackImmediate(PRINTING_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (id == R.id.button_cancel) {
            // Before any 00 reply there are no pages to return to, so cancel leaves the whole
            // configuration entry. After one, only the top overlay is closed.
            if (mParsedMessage00 == null) {
                getActivity().getSupportFragmentManager().popBackStackImmediate("BEACONCONFIG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                mLocalChildFragmentManager.popBackStackImmediate();
            }
        } else if (id == CLOSE) {
            mLocalChildFragmentManager.popBackStack();
        } else if (id == NEXT_SCREEN) {
            // Requests from overlays go through performClick, so they pass through exactly the
            // same checks as taps on the buttons.
            mNextButton.performClick();
        } else if (id == PREV_SCREEN) {
            mBackButton.performClick();
        }
    }

    @Override
    public void onFragmentResumed(BaseBeaconConfigFragment beaconStepProceeder) {
        // Next consults whichever page resumed last. Each page type also sets Back's visibility
        // and reports its configuration state, which reaches the server only in self-configuration
        // mode.
        mBeaconStepProceeder = beaconStepProceeder;
        if (mBeaconStepProceeder instanceof  BeaconConfigCountryFragment) {
            mBackButton.setVisibility(View.INVISIBLE);
            this.updateConfigurationInProgress(BeaconConfigurationMetaData.ConfigurationState.CONFIG_COUNTRY);
        } else if (mBeaconStepProceeder instanceof  BeaconConfigProtocolFragment) {
            mBackButton.setVisibility(View.VISIBLE);
            this.updateConfigurationInProgress(BeaconConfigurationMetaData.ConfigurationState.CONFIG_PROTOCOL);
        } else if (mBeaconStepProceeder instanceof  BeaconConfigUserEntryFragment) {
            mBackButton.setVisibility(View.VISIBLE);
            // Batch mode clears the callback to parse the next beacon's replies; coming back to
            // this page diverts the replies to it again, as its creation did.
            mNFCMessageCallback = (BeaconConfigUserEntryFragment) mBeaconStepProceeder;
            this.updateConfigurationInProgress(BeaconConfigurationMetaData.ConfigurationState.CONFIG_DATA_ENTRY);
        }  else if (mBeaconStepProceeder instanceof  BeaconConfigFormsFragment) {
            mBackButton.setVisibility(View.VISIBLE);
            this.updateConfigurationInProgress(BeaconConfigurationMetaData.ConfigurationState.CONFIG_FORMS);
        }

    }

    /**
     * Updates configuration details on the server when the configuration mode is set to SELF_CONFIGURATION.
     */
    public void updateConfigurationInProgress(BeaconConfigurationMetaData.ConfigurationState state) {
        // Does nothing when no mode was passed or the mode is not SELF_CONFIGURATION. Otherwise
        // the remote listener is started again with this fragment as its RemoteCommand, the state
        // is stored, and the state, configuration and registration details are sent together.
        if (this.mConfigurationMode != null && this.mConfigurationMode == MainActivity.ConfigurationMode.SELF_CONFIGURATION) {
            mServerCommsHelper.startRemoteConfigurationListener(this, this.mBeaconBasicInformation);
            this.mBeaconConfigurationMetaData.setState(state);
            mServerCommsHelper.updateUserConfigurationState(mBeaconConfigurationMetaData, this.mBeaconBasicInformation, mGeneralBeaconConfiguration, this.mBeaconRegistrationDetails)
                    .addOnCompleteListener(task -> this.handleServerResponse(task));
        }
    }

    /**
     * Parses the response from the server
     */
    private void handleServerResponse(Task<JSONObject> task) {
        if (task.isSuccessful()) {
            try {
                JSONObject result = task.getResult();
                int httpResponse = result.getInt("code");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else {
            Exception ex = task.getException();
        }
    }

    @Override
    public void onSetMmsi(String mmsi) {
        // Each setter here changes the single GeneralBeaconConfiguration object and republishes
        // it. That object exists only after a 00 reply has created it.
        mGeneralBeaconConfiguration.setMmsi(mmsi);
        mSharedBeaconConfigViewModel.putConfiguration(mGeneralBeaconConfiguration);

    }

    @Override
    public void onSetBeaconNumber(int number) {
        boolean changeMade = false;

       // Republished only when the number changes. For example, setting 3 while 3 is stored leaves
       // the view model untouched.
       if (mGeneralBeaconConfiguration.getBeaconNumber() == number) {
           changeMade = false;
       } else {
           changeMade = true;
           mGeneralBeaconConfiguration.setBeaconNumber(number);

       }

        if (changeMade) {
            mSharedBeaconConfigViewModel.putConfiguration(mGeneralBeaconConfiguration);
        }
    }

    @Override
    public void onSetBeaconType(BeaconTypeEnum beaconTypeEnum) {
        mGeneralBeaconConfiguration.setBeaconType(beaconTypeEnum);
        mSharedBeaconConfigViewModel.putConfiguration(mGeneralBeaconConfiguration);
        // Beacon type is kept both in the configuration and in the registration details, and each
        // is published separately.
        mBeaconRegistrationDetails.setBeaconType(beaconTypeEnum);
        mSharedBeaconConfigViewModel.putBeaconRegistrationDetails(mBeaconRegistrationDetails);
    }

    @Override
    public void onSetAirSerial(String airSerial) {
        mGeneralBeaconConfiguration.setAirSerial(airSerial);
        mSharedBeaconConfigViewModel.putConfiguration(mGeneralBeaconConfiguration);
    }

    @Override
    public void onSetNationalSerialNumber(int number) {
        mGeneralBeaconConfiguration.setNationalSerialNumber(number);
        mSharedBeaconConfigViewModel.putConfiguration(mGeneralBeaconConfiguration);
    }

    @Override
    public void onSetNrnNumber(int number, boolean enabled) {
        // Stored without republishing. The change reaches the view model with the next put of the
        // same configuration object.
        mGeneralBeaconConfiguration.setNrn(number, enabled);
    }

    @Override
    public void setNrnSerialNumber(int serialNumber) {
        mGeneralBeaconConfiguration.setNrnSerialNumber(serialNumber);
        mSharedBeaconConfigViewModel.putConfiguration(mGeneralBeaconConfiguration);
    }

    @Override
    public void shouldContinueBeaconCommunications(ArrayList<String> listOfMessages, boolean doNotPopBackStack) {
        // A null list means no further messages, so the NFC overlay is closed.
        if (listOfMessages == null) {
            mLocalChildFragmentManager.popBackStack();
        } else {
            // doNotPopBackStack becomes mVerificationRequired, so onNewNfcMessages forwards the
            // next replies to the callback and leaves the overlay open.
            mVerificationRequired = doNotPopBackStack;

            boolean doContinue = false;
            List<Fragment> list = mLocalChildFragmentManager.getFragments();

            // Only the first NfcProgrammingFragment among the child fragments is reused. With none
            // present, an error dialog is shown and the messages are not sent.
            for (Fragment f : list) {
                if (f instanceof NfcProgrammingFragment) {
                    NfcProgrammingFragment nfcManagerPromptFragment = (NfcProgrammingFragment) f;
                    nfcManagerPromptFragment.setPromptTextForProduct("programming beacon");
                    nfcManagerPromptFragment.continueBeaconCommunication(listOfMessages);
                    doContinue = true;
                    break;
                }
            }

            if (!doContinue) {
                DialogHelpers.showConfirmationDialog(this.getActivity(), R.string.error, getResources().getString(R.string.beacon_verify_error));
            }
        }
    }

    @Override
    public CountryOptions getCountryOptionByMid(String mid) {
        return mBeaconCountryConfiguration.getConfigurationByMID(mid);
    }

    @Override
    public CountryOptions getCountryOptionByName(String name) {
        return mBeaconCountryConfiguration.getConfigurationByName(name);
    }

    @Override
    public void onSetCallsign(String callsign) {
        mGeneralBeaconConfiguration.setCallsign(callsign);
        mSharedBeaconConfigViewModel.putConfiguration(mGeneralBeaconConfiguration);
    }

    @Override
    public void onSetAirOpDesingnator(String airOpDesignator) {
        mGeneralBeaconConfiguration.setAirOpDes(airOpDesignator);
        mSharedBeaconConfigViewModel.putConfiguration(mGeneralBeaconConfiguration);
    }

    @Override
    public void onSetAirCraftAddress(String airCraftAddress) {
        mGeneralBeaconConfiguration.setAirCraftAddress(airCraftAddress);
        mSharedBeaconConfigViewModel.putConfiguration(mGeneralBeaconConfiguration);
    }

    @Override
    public void onSetAirCraftRegistrationMarkings(String airCraftMarking) {
        mGeneralBeaconConfiguration.setAirRegMarks(airCraftMarking);
        mSharedBeaconConfigViewModel.putConfiguration(mGeneralBeaconConfiguration);
    }

    @Override
    public void onSetIdentifier(BeaconConfiguration.Identifier identifier) {
        boolean changeMade = false;

        // Identity comparison on the enum value, so the configuration is republished only when a
        // different identifier is chosen.
        if (mGeneralBeaconConfiguration.getIdentifier() == identifier)  {
            changeMade = false;
        } else {
            mGeneralBeaconConfiguration.setIdentifier(identifier);
            changeMade = true;
        }

        if (changeMade) {
            mSharedBeaconConfigViewModel.putConfiguration(mGeneralBeaconConfiguration);
        }
    }

    @Override
    public void onSetLocationProtocol(BeaconConfiguration.LocationProtocol locationProtocol) {
        boolean changeMade = false;

        if (mGeneralBeaconConfiguration.getLocationProtocol() == locationProtocol) {
            changeMade = false;
        } else {
            mGeneralBeaconConfiguration.setLocationProtocol(locationProtocol);
            changeMade = true;
        }

        if (changeMade) {
            mSharedBeaconConfigViewModel.putConfiguration(mGeneralBeaconConfiguration);

            // RLS registration follows the protocol: choosing RLS sets it to true, and any other
            // protocol sets it to false. This runs only on a real change.
            mBeaconRegistrationDetails.setRLSEnabled(locationProtocol == BeaconConfiguration.LocationProtocol.RLS);
            mSharedBeaconConfigViewModel.putBeaconRegistrationDetails(mBeaconRegistrationDetails);
        }
    }

    @Override
    public void sendMessageToBeacon(String message, Boolean informUserOfResponse) {
        ArrayList<String> listOfMessages = new ArrayList<String>();
        // informUserOfResponse sets verification mode and also picks what is sent. True sends only
        // a fresh Message 00 query in place of message, and its reply goes to mNFCMessageCallback
        // with the overlay left open. False sends message itself.
        this.mVerificationRequired = informUserOfResponse;

        if (informUserOfResponse) {
            listOfMessages.add(Message00Factory.Generate());
        } else {
            listOfMessages.add(message);
        }

        this.sendMessagesToBeacon(listOfMessages);
    }

    @Override
    public void sendMessagesToBeacon(ArrayList<String> listOfMessages) {
        showOverlayFragment(FRAGMENT_POPOVER_NFC, listOfMessages);
    }

    private void dismissKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();
        // With no focused view, a new View that is not attached to any window supplies the window
        // token.
        if (v == null) {
            v = new View(getActivity());
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onCountrySelectionChanged(String countryWithMid) {
        // The first three characters are taken as the MID: a selection starting "123" looks up MID
        // "123" and stores "123" in the registration details. A string shorter than three
        // characters throws.
        mCountryOptions = mBeaconCountryConfiguration.getConfigurationByMID(countryWithMid.substring(0, 3));
        mSharedBeaconConfigViewModel.putCountryConfiguration(mCountryOptions);
        // The Morse setting in the configuration is copied from the chosen country's programming
        // options.
        mGeneralBeaconConfiguration.setMorsePEnabled(mCountryOptions.programming.getMorseAllowed());
        mBeaconRegistrationDetails.setMid(countryWithMid.substring(0, 3));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.floatingActionButton2) {
            showOverlayFragment(FRAGMENT_USER_ENTRY, null);
        } else if (v.getId() == R.id.button_next) {
            // mBeaconStepProceeder is set only once a page has resumed, and pages exist only after
            // the adapter is attached on the first valid 00 reply.
            if (mBeaconStepProceeder.canProceed()) {
                dismissKeyboard();
                // The label depends on the page being left. Leaving page 2 means the forms page,
                // the last one, comes next, so the button reads Finish; on any other page it reads
                // Next.
                if (getFragmentNumber() == (2)) {
                    mNextButton.setText(getResources().getText(R.string.buttonFinish));
                } else {
                    mNextButton.setText(getResources().getText(R.string.buttonNext));
                }

                // On page 3 Next ends the wizard. In self-configuration mode the state is sent
                // once more and ownership is checked. A beacon the account does not own takes its
                // TAC-and-serial as its serial number and is added to the account; the other
                // ownership outcomes do nothing.
                if (getFragmentNumber() == 3) {
                    if (this.mConfigurationMode == MainActivity.ConfigurationMode.SELF_CONFIGURATION) {
                        mServerCommsHelper.updateUserConfigurationState(this.mBeaconConfigurationMetaData, this.mBeaconBasicInformation, this.mGeneralBeaconConfiguration, this.mBeaconRegistrationDetails);
                        mServerCommsHelper.checkOwnership(this.mBeaconBasicInformation.getProductName(), this.mBeaconBasicInformation.getTacAndSerial(),new OnBeaconOwnershipStatus() {
                            @Override
                            public void onBeaconNotOwned(){
                                mBeaconBasicInformation.setSerialNumber(mBeaconBasicInformation.getTacAndSerial());
                                mServerCommsHelper.addBeaconToAccount(mBeaconBasicInformation, null);
                            }
                            @Override
                            public void onBeaconRegistered(){
                            }
                            @Override
                            public void onBeaconMetaDataUpdateFailed() {

                            }
                            @Override
                            public void onBeaconOwned(String beaconIdnotification){
                            }

                            @Override
                            public void onOwnedBeacons(ArrayList beaconNotifications) {

                            }

                            @Override
                            public void onBeaconAdded() {

                            }

                            @Override
                            public void onBeaconNotRegistered() {

                            }

                            @Override
                            public void onPreviouslyConfiguredBeaconsByUser(Map<String, Map<String, Object>> beaconNotifications) {

                            }
                        });
                    }

                    // The activity is fetched before the child back stack is popped, and it then
                    // receives onBackPressed.
                    FragmentActivity activity = getActivity();
                    mLocalChildFragmentManager.popBackStackImmediate("BEACONCONFIG", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    activity.onBackPressed();
                } else {
                    // The counter and the pager advance together, and the stepper follows the
                    // counter.
                    mPager.setCurrentItem(nextFragmentNumber());
                    mStepper.go(getFragmentNumber(), true);
                }
            } else {
                // A page that cannot proceed explains why. Once that is resolved, the resolver
                // clicks the same button again, so the whole Next check runs anew.
                mBeaconStepProceeder.showReasonAndResolve(new StepProceederResolver() {
                    @Override
                    public void resolved() {
                        v.callOnClick();
                    }
                });
            }
        } else if (v.getId() == R.id.button_back) {
            // Back does nothing on page 0. On other pages it also re-enables Next and restores its
            // label.
            if (mCurrentFragmentNumber != 0) {
                mPager.setCurrentItem(previousFragmentNumber());
                mStepper.go(getFragmentNumber(), true);

                mNextButton.setEnabled(true);

                if (getFragmentNumber() != 3) {
                    mNextButton.setText(getResources().getText(R.string.buttonNext));
                }
            }
        }
    }

    @Override
    public void onNewNfcMessages(ArrayList<MessageParser> messages ) {
        // Replies take one of three routes. In verification mode they go to mNFCMessageCallback
        // and the NFC overlay stays open. With a callback set they go there and the overlay is
        // closed. Otherwise the overlay is closed and each reply is parsed here by its message id.
        if (mVerificationRequired) {
            this.mNFCMessageCallback.onNewNfcMessages(messages);
        } else if (mNFCMessageCallback != null) {
            this.mNFCMessageCallback.onNewNfcMessages(messages);
            mLocalChildFragmentManager.popBackStack();
        } else {
            try {
                mLocalChildFragmentManager.popBackStack();

                // Replies are handled in list order. The 46 case writes into the configuration
                // that only the 00 case creates, so a 00 reply must be handled before it, in this
                // list or in an earlier read.
                for (MessageParser message : messages) {
                    switch (message.getMessageId()) {
                        case "00":
                            mParsedMessage00 = (Message00)message;
                            // A product that the vendor check rejects shows an error and, on OK,
                            // leaves the configuration entry. The return also skips any replies
                            // after it in the list.
                            if (Vendor.isBeaconProductValid(BeaconIdentifier.convertProductName(mParsedMessage00.getProductName()))) {
                                // In batch mode, a beacon of a different product ends batch mode
                                // and falls through to the full setup below. A beacon of the same
                                // product keeps the existing configuration and only takes the new
                                // serial.
                                if (mInBatchMode) {
                                    if (!mBeaconRegistrationDetails.getInternalProductName().equals(BeaconIdentifier.convertProductName(mParsedMessage00.getProductName()))) {
                                        mInBatchMode = false;
                                    } else {
                                        mBeaconRegistrationDetails.setSerial(mParsedMessage00.getSerialNumber());
                                        mGeneralBeaconConfiguration.setSerialNumber(Integer.parseInt(mParsedMessage00.getShortSerialNumber()));
                                    }
                                }

                                if (!mInBatchMode ) {
                                    try {
                                        // A fresh configuration is built from the product name.
                                        // Any failure here, in the serial parse or in the protocol
                                        // lookup shows the exception's message and stops
                                        // processing the list.
                                        mGeneralBeaconConfiguration = BeaconIdentifier.createBeaconConfiguration(mParsedMessage00.getProductName());
                                        mGeneralBeaconConfiguration.setSerialNumber(Integer.parseInt(mParsedMessage00.getShortSerialNumber()));
                                        // Protocols are looked up by the name of the product
                                        // generation's enum value in the table's product protocols
                                        // map.
                                        mSharedBeaconConfigViewModel.putProductProtocols((ArrayList) mBeaconCountryConfiguration.getProductProtocols().get(this.mGeneralBeaconConfiguration.getProductGeneration().name()));
                                    } catch (Exception e) {
                                        DialogHelpers.showDialogWithPositiveListener(this.getContext(), R.string.error,
                                                e.getMessage(), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        getActivity().getSupportFragmentManager().popBackStackImmediate("BEACONCONFIG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    }
                                                });
                                        return;
                                    }
                                    mSharedBeaconConfigViewModel.putMessage00(mParsedMessage00);

                                    mBeaconRegistrationDetails.setSerial(mParsedMessage00.getSerialNumber());
                                    mBeaconRegistrationDetails.setInternalProductName(BeaconIdentifier.convertProductName(mParsedMessage00.getProductName()));
                                    //set generation
                                    mBeaconRegistrationDetails.setBeaconGeneration(mGeneralBeaconConfiguration.getProductGeneration());
                                    mBeaconRegistrationDetails.setBeaconType(mGeneralBeaconConfiguration.getBeaconType());
                                    mBeaconRegistrationDetails.setHvin(mBeaconCountryConfiguration.getHvinByRawProductName(mParsedMessage00.getProductName()));
                                    mBeaconRegistrationDetails.setProductType(mGeneralBeaconConfiguration.getProduct());

                                    // Detaching and reattaching the adapter resets the pager for
                                    // the new beacon. On the first reply, this is where the wizard
                                    // pages first appear.
                                    mPager.setAdapter(null);
                                    mPager.setAdapter(mPagerAdapter);

                                    populateAdditionalMenuItems();
                                }

                                // Published in both the batch path and the full path, so the new
                                // serial reaches the view model either way.
                                mSharedBeaconConfigViewModel.putBeaconRegistrationDetails(mBeaconRegistrationDetails);
                            } else {
                                DialogHelpers.showDialogWithPositiveListener(this.getContext(), R.string.error,
                                        getResources().getString(R.string.errorProductAppMismatch), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                getActivity().getSupportFragmentManager().popBackStackImmediate("BEACONCONFIG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            }
                                        });
                                return;
                            }
                            break;
                        case "10":
                            // Product Code stores the code and calls setIsed on the registration
                            // details. In batch mode it also steps the counter, pager and stepper
                            // back one page and resets the Next label.
                            if (((Message10)message).getField().equals("Product Code")) {
                                mBeaconRegistrationDetails.setInternalProductCode(((Message10) message).getValue());
                                mBeaconRegistrationDetails.setIsed();
                                mParsedMessage10ProductCode = (Message10) message;
                                mSharedBeaconConfigViewModel.putMessage10ProductCode(mParsedMessage10ProductCode);

                                if (mInBatchMode) {
                                    mPager.setCurrentItem(previousFragmentNumber());
                                    mStepper.go(getFragmentNumber(), true);
                                    mNextButton.setText(getResources().getText(R.string.buttonNext));
                                }
                            } else {
                                switch (((Message10)message).getField()) {
                                    case "Battery Expiry Month":
                                        // A month of 0 is treated as unset: nothing is stored, and
                                        // an error dialog offers to leave the configuration entry.
                                        // A non-numeric value throws into the outer catch.
                                        int month = Integer.parseInt(((Message10) message).getValue());
                                        if (month != 0) {
                                            mBeaconRegistrationDetails.setBatteryExpiryMonth(month);
                                        } else {
                                            DialogHelpers.showDialogWithPositiveListener(this.getContext(), R.string.error,
                                                    getString(R.string.battery_expiry_month_invalid), new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            getActivity().getSupportFragmentManager().popBackStackImmediate("BEACONCONFIG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                        }
                                                    });
                                        }
                                        break;
                                    case "Battery Expiry Year":
                                        // As with the month, 0 is not stored and raises an error
                                        // dialog that leaves the configuration entry on OK.
                                        int year = Integer.parseInt(((Message10) message).getValue());
                                        if (year != 0) {
                                            // A two-digit year: 23 to 99 become 2023 to 2099, and
                                            // 0 to 22 become 2100 to 2122.
                                            mBeaconRegistrationDetails.setBatteryExpiryYear(year >= 23 ? year + 2000 : year + 2100);
                                        } else {
                                            DialogHelpers.showDialogWithPositiveListener(this.getContext(), R.string.error,
                                                    getString(R.string.battery_expiry_year_invalid), new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            getActivity().getSupportFragmentManager().popBackStackImmediate("BEACONCONFIG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                        }
                                                    });
                                        }
                                        break;
                                    case "Product Brand":
                                        // Only bit 128 is read. For example, 130 & 128 = 128 gives
                                        // "USA", while 5 & 128 = 0 gives "UK".
                                        int manufacturedIn = Integer.parseInt(((Message10) message).getValue());
                                        mBeaconRegistrationDetails.setManufacturedIn((manufacturedIn & 128) == 128 ? "USA" : "UK");
                                        break;
                                    case "UniqueId":
                                        // The value is parsed and turned back into text, so "0042"
                                        // is stored as "42". A non-numeric value throws into the
                                        // outer catch.
                                        int selfid = Integer.parseInt(((Message10)message).getValue());
                                        mBeaconRegistrationDetails.setAisSelfId(String.valueOf(selfid));
                                        break;
                                }
                            }
                            break;
                        case "46":
                            mParsedMessage46 = (Message46)message;

                            // In batch mode only the TAC is updated, which keeps the country
                            // chosen for the previous beacon. Otherwise the country options come
                            // from the beacon's MID, and the 46 reply, TAC and message template
                            // hex are published.
                            if (mInBatchMode) {
                                mBeaconRegistrationDetails.setTac(mParsedMessage46.getTacNumber());
                            } else {
                                mCountryOptions = mBeaconCountryConfiguration.getConfigurationByMID(String.valueOf(mParsedMessage46.getMID()));
                                mSharedBeaconConfigViewModel.putCountryConfiguration(mCountryOptions);
                                mSharedBeaconConfigViewModel.putMessage46(mParsedMessage46);

                                mBeaconRegistrationDetails.setTac(mParsedMessage46.getTacNumber());
                                mBeaconRegistrationDetails.setBeaconHex15(mParsedMessage46.getMessageTemplateAsHex());

                                mSharedBeaconConfigViewModel.putBeaconRegistrationDetails(mBeaconRegistrationDetails);

                            }

                            // In both modes the configuration flags, parsed as a decimal integer,
                            // and the TAC are stored in the configuration and republished. A 46
                            // with no configuration yet fails into the outer catch.
                            mGeneralBeaconConfiguration.setConfigurationFlags(
                                    new ConfigurationFlags(
                                            Integer.parseInt(mParsedMessage46.getConfigurationFlags())));

                            mGeneralBeaconConfiguration.setTacNumber(mParsedMessage46.getTacNumber());
                            mSharedBeaconConfigViewModel.putConfiguration(mGeneralBeaconConfiguration);
                            break;
                        case "45":
                            mParsedMessage45 = (MessageGeneralResponseParser)message;

                            // A non-zero error code shows the error text. A zero code is forwarded
                            // to mNFCMessageCallback when one is set.
                            if (mParsedMessage45.getError() != 0) {
                                DialogHelpers.showMessageDialog(getActivity(), R.string.error, mParsedMessage45.getErrorText());
                            } else {
                                if (mNFCMessageCallback != null) {
                                    mNFCMessageCallback.onNewNfcMessages(messages);
                                }
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing, including number format and cast failures, shows
                // its message and, on OK, leaves the configuration entry. Replies after the one
                // that failed are not handled.
                DialogHelpers.showDialogWithPositiveListener(this.getContext(), R.string.error,
                        e.getMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().getSupportFragmentManager().popBackStackImmediate("BEACONCONFIG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }
                        });
            }
        }

    }

    @Override
    public void nfcCommunicationAttemptFinished() {
        // Called when an NFC attempt ends; the transition listener removes the NFC fragment husk.
        mTransitionListener.removeNfcFragmentHusk();
    }

    public void startBatchMode() {
        // Prepares to read the next beacon with the current settings. Clearing the callback and
        // the verification flag sends the replies to this fragment's own parser, where a
        // same-product 00 keeps the configuration. The same read list is then sent again.
        mInBatchMode = true;
        mNFCMessageCallback = null;
        mVerificationRequired = false;
        this.startCommunications();
    }

    public boolean getBatchMode() {
        return mInBatchMode;
    }

    @Override
    public void onMenuButtonPressed(int identifier) {
        if (identifier == R.string.view_beacon_info) {
            showOverlayFragment(FRAGMENT_POPOVER_BEACON_INFO, null);
        } else if (identifier == R.string.engineering_mode) {
            showOverlayFragment(FRAGMENT_USER_ENTRY, null);
        }
    }

    public boolean canExit(AlertDialog.Builder exitDialogBuilder) {
        // Before any beacon has been read, the caller may exit at once. Afterwards the builder's
        // dialog is shown and false is returned, leaving the decision to that dialog. The message
        // view is looked up after show(), when the dialog's views exist.
        if (mParsedMessage00 == null) {
            return true;
        } else {
            AlertDialog alertDialog = exitDialogBuilder.create();
            alertDialog.show();

            TextView textView = alertDialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
            return false;
        }
    }

    /**
     * Builds the four wizard pages by position and connects each one to this fragment as its
     * listener.
     */
    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {
        public ScreenSlidePagerAdapter(BeaconConfigFragment parentFragment) {
            super(parentFragment);
        }

        @Override
        public Fragment createFragment(int position) {
            BaseBeaconConfigFragment f = null;

            // Positions outside 0 to 3 return null. getItemCount keeps the pager inside that
            // range.
            switch (position) {
                case FRAGMENT_DEFAULT_COUNTRIES:
                    f = BeaconConfigCountryFragment.newInstance();
                    f.mListener = BeaconConfigFragment.this;
                    break;
                case FRAGMENT_PROTOCOL_SELECTION:
                    f = BeaconConfigProtocolFragment.newInstance();
                    f.mListener = BeaconConfigFragment.this;
                    break;
                case FRAGMENT_USER_ENTRY:
                    f = BeaconConfigUserEntryFragment.newInstance();
                    f.mListener = BeaconConfigFragment.this;
                    // Creating the user entry page makes it the NFC reply callback, so later
                    // replies go to it instead of to the parser in onNewNfcMessages.
                    mNFCMessageCallback = (BeaconConfigUserEntryFragment) f;
                    break;
                case FRAGMENT_FORMS:
                    BeaconConfigFormsFragment formsFragment = BeaconConfigFormsFragment.newInstance();
                    f = formsFragment;
                    // The forms page also receives the account, the listener for programming,
                    // printing and registration results, and the configuration mode.
                    formsFragment.mAccountInformation = BeaconConfigFragment.this.mAccountInformation;
                    formsFragment.mListener = BeaconConfigFragment.this;
                    formsFragment.mUserBeaconProgrammingListener = BeaconConfigFragment.this;
                    formsFragment.mConfigurationMode = mConfigurationMode;
                    break;
            }
            return f;
        }

        @Override
        public int getItemCount() {
            return NUM_PAGES;
        }
    }

    @Override
    public void onCommandReceived(CommandType commandType) {
        // Remote commands follow the same paths as local taps. NEXT and BACK click the buttons, so
        // the page checks still apply, and the lock commands switch the whole activity's UI off or
        // on with a toast.
        if (commandType == CommandType.NEXT) {
            this.mNextButton.callOnClick();
        } else if (commandType == CommandType.BACK) {
            this.mBackButton.callOnClick();
        } else if (commandType == CommandType.LOCK_INTERFACE) {
            ToastUtils.showCenteredCustomToast(getContext(), "INTERFACE LOCKED");
            UIUtils.setActivityUIEnabled(this.getActivity(), false);
        } else if (commandType == CommandType.UNLOCK_INTERFACE) {
            ToastUtils.showCenteredCustomToast(getContext(), "INTERFACE UNLOCKED");
            UIUtils.setActivityUIEnabled(this.getActivity(), true);
        } else if (commandType == CommandType.PROGRAM) {
            // PROGRAM jumps straight to the forms page. It sets the counter first so the counter
            // equals the pager position, and it leaves the Next label unchanged.
            mCurrentFragmentNumber = 3;
            mPager.setCurrentItem(3);
            mStepper.go(mCurrentFragmentNumber, true);

        }
    }

    @Override
    public void ndefUrlWasWritten(Boolean success){

    }

    @Override
    public void rawDataWriteFailure(NfcMemoryUpdaterHelper failureResponse){

    }

    @Override
    public void rawDataWriteReadCompleted(NfcMemoryUpdaterHelper updatedBeaconDetails, UpdateNFCMemoryResponse updateNFCMemoryResponse) {

    }

    //region UserBeaconProgrammingListener

    @Override
    public void userBeaconProgrammed(boolean successfulProgramming) {
        // Reported only while no successful programming is recorded. A false result is sent and
        // later results still go out, but once true is stored, further calls send nothing.
        if (this.mConfigurationMode != null && this.mConfigurationMode == MainActivity.ConfigurationMode.SELF_CONFIGURATION && mBeaconConfigurationMetaData.getBeaconProgrammed() == false) {
            this.mBeaconConfigurationMetaData.setBeaconProgrammed(successfulProgramming);
            mServerCommsHelper.userConfigurationBeaconProgrammed(mBeaconConfigurationMetaData, this.mBeaconBasicInformation);
        }
    }

    @Override
    public void beaconProgrammingCertPrinted(boolean clickedAccept) {
        // Each printing or registration result sets its flag on the metadata, then sends the whole
        // state with the configuration and registration details, in self-configuration mode only.
        if (this.mConfigurationMode != null && this.mConfigurationMode == MainActivity.ConfigurationMode.SELF_CONFIGURATION) {
            mBeaconConfigurationMetaData.setProgrammingCertPrinted(clickedAccept);
            mServerCommsHelper.updateUserConfigurationState(mBeaconConfigurationMetaData, this.mBeaconBasicInformation, this.mGeneralBeaconConfiguration, this.mBeaconRegistrationDetails)
                    .addOnCompleteListener(task -> this.handleServerResponse(task));
        }
    }

    @Override
    public void beaconRegistrationFormPrinted(boolean clickedAccept) {
        if (this.mConfigurationMode != null && this.mConfigurationMode == MainActivity.ConfigurationMode.SELF_CONFIGURATION) {
            mBeaconConfigurationMetaData.setBeaconRegistrationFormCompleted(clickedAccept);
            mServerCommsHelper.updateUserConfigurationState(mBeaconConfigurationMetaData, this.mBeaconBasicInformation, this.mGeneralBeaconConfiguration, this.mBeaconRegistrationDetails)
                    .addOnCompleteListener(task -> this.handleServerResponse(task));
        }
    }

    @Override
    public void beaconAutomaticallyRegistered(boolean beaconAutomaticallyRegistered) {
        if (this.mConfigurationMode != null && this.mConfigurationMode == MainActivity.ConfigurationMode.SELF_CONFIGURATION) {
            mBeaconConfigurationMetaData.setBeaconAutomaticallyRegistered(beaconAutomaticallyRegistered);
            mServerCommsHelper.updateUserConfigurationState(mBeaconConfigurationMetaData, this.mBeaconBasicInformation, this.mGeneralBeaconConfiguration, this.mBeaconRegistrationDetails)
                    .addOnCompleteListener(task -> this.handleServerResponse(task));
        }
    }

    @Override
    public void beaconLabelsPrinted(boolean labelsPrinted) {
        if (this.mConfigurationMode != null && this.mConfigurationMode == MainActivity.ConfigurationMode.SELF_CONFIGURATION) {
            mBeaconConfigurationMetaData.setBeaconLabelsPrinted(labelsPrinted);
            mServerCommsHelper.updateUserConfigurationState(mBeaconConfigurationMetaData, this.mBeaconBasicInformation, this.mGeneralBeaconConfiguration, this.mBeaconRegistrationDetails)
                    .addOnCompleteListener(task -> this.handleServerResponse(task));
        }
    }

    //endregion
    //region Remote Programmers

    @Override
    public void onSetProduct(Product product) {

    }

    @Override
    public void onSetTacNumber(int tacNumber) {

    }

    @Override
    public void onSetSerialNumber(int serialNumber) {

    }

    //endregion
}
