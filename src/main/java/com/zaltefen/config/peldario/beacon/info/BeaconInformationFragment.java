/*
 * Shows the details of one beacon, which arrive either as NFC records in the arguments or as basic
 * information picked from a device list. A splash animates while the helper signs in.
 * signInComplete then swaps the splash for a three-tab pager and starts a chain of server
 * callbacks: ownership, then registration and general statistics, then uploading newer tag data or
 * fetching test results. Each result lands in an activity-scoped view model that the tab pages
 * read. Overlays for account, registration, NFC programming and test results open in a child
 * container. Their results return through onFragmentResult, where pending flags make the next
 * sign-in or link callback add the beacon to the account.
 */
package com.zaltefen.config.peldario.beacon.info;

import EvmeMex.beacon.info.BeaconTestResultProcessorHandler;
import EvmeMex.datastructures.beacon.UpdateNFCMemoryResponse;
import EvmeMex.datastructures.beacon.databasemappings.NfcMemoryUpdaterHelper;
import EvmeMex.helpers.UrlCreator;
import EvmeMex.oceanprotocol.parser.MessageParser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.NdefRecord;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.account.AccountFragment;
import com.zaltefen.config.peldario.account.BeaconUserInfoFragment;
import com.zaltefen.config.peldario.account.ProductRegistrationFragment;
import com.zaltefen.config.peldario.beacon.batteryreplacement.BatteryReplacementFragment;
import com.zaltefen.config.peldario.beacon.config.NewNfcMessage;
import com.zaltefen.config.peldario.beacon.config.SimpleFragmentInteractionListener;
import com.zaltefen.config.peldario.beacon.config.fragments.BaseBeaconConfigFragment;
import com.zaltefen.config.peldario.beacon.config.fragments.NfcProgrammingFragment;
import com.zaltefen.config.peldario.beacon.info.fragments.BeaconInfoPagerAdapter;
import com.zaltefen.config.peldario.beacon.info.fragments.SharedBeaconInfoViewModel;
import com.zaltefen.config.peldario.beacon.info.fragments.TestResultFragmentButtonPressedListener;
import com.zaltefen.config.peldario.beacon.info.fragments.testResults.binders.Mob2TestResultFragment;
import com.zaltefen.config.peldario.beacon.info.fragments.testResults.binders.Plb3testResultFragment;
import com.zaltefen.config.peldario.helpers.AnimationFactory;
import com.zaltefen.config.peldario.helpers.DialogHelpers;
import com.zaltefen.config.peldario.home.MainActivity;
import com.zaltefen.config.peldario.home.SelectBeaconDeviceFragment;
import com.zaltefen.config.peldario.vendor.Vendor;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.database.DataSnapshot;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import peldario.com.oceansignalsdk.accesscontrol.UserLevel;
import peldario.com.oceansignalsdk.beacon.database.BeaconDatabaseInterface;
import peldario.com.oceansignalsdk.beacon.database.Mob2BeaconDatabase;
import peldario.com.oceansignalsdk.beacon.database.Plb3BeaconDatabase;
import peldario.com.oceansignalsdk.beacon.database.SartBeaconDatabase;
import peldario.com.oceansignalsdk.datastructures.account.AccountInformation;
import peldario.com.oceansignalsdk.datastructures.account.GDPR;
import peldario.com.oceansignalsdk.datastructures.account.ProductRegistrationInfo;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconGeneralStatistics;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconGnssTestResult;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconSelfTestResult;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconTestResult;
import peldario.com.oceansignalsdk.datastructures.beacon.FragmentDataWrapper;
import peldario.com.oceansignalsdk.networking.external.AccountOptions;
import peldario.com.oceansignalsdk.networking.external.OnAuthStateChanged;
import peldario.com.oceansignalsdk.networking.external.OnBeaconOwnershipStatus;
import peldario.com.oceansignalsdk.networking.external.OnBeaconTestResults;
import peldario.com.oceansignalsdk.networking.external.OnGeneralStatistics;
import peldario.com.oceansignalsdk.networking.external.OnProgrammingStateChanged;
import peldario.com.oceansignalsdk.networking.external.ReconcileBeaconsTask;
import peldario.com.oceansignalsdk.networking.external.ServerCommsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconInformationFragment
        extends Fragment
        implements OnAuthStateChanged, OnBeaconOwnershipStatus, OnBeaconTestResults, OnGeneralStatistics, TestResultFragmentButtonPressedListener, AccountOptions, NewNfcMessage, PopUpMenuInteractionListener, FragmentResultListener, SimpleFragmentInteractionListener, WriteNFCDataInterface {

    /**
     * These four codes go to showOverlayFragment and also become the overlay's fragment tag
     * through String.valueOf, so they must stay distinct from 0, 2, 3 and 4.
     */
    public static final int FRAGMENT_POPOVER_NFC = 8765424;
    public static final int FRAGMENT_POPOVER_NFC_UPDATE_PASSIVE_TAG = 9876532;
    public static final int FRAGMENT_POPOVER_NFC_READ_PASSIVE_TAG = 9876533;
    public static final int FRAGMENT_POPOVER_NFC_WRITE_READ_PASSIVE_TAG = 9876534;

    /**
     * Argument key for the NdefRecord that holds the beacon's URL; a non-null record under this
     * key is what puts onStart on the NFC path.
     */
    public static final String AUTOSTART_URL = "AUTOSTART_URL";
    /**
     * Argument key for the second NdefRecord, whose payload is the raw beacon database parsed in
     * onStart.
     */
    public static final String BEACON_DATABASE = "BEACON_DATABASE";
    /**
     * Used as the back stack name when the battery replacement overlay is added to the activity.
     */
    public static final String BEACON_INFORMATION = "BEACON_INFORMATION";


    /**
     * Code 0 opens a test result overlay; showOverlayFragment and onViewTestResultButtonPressed
     * compare and pass the literal 0 rather than this field.
     */
    private final int FRAGMENT_VIEW_RESULTS = 0;
    /**
     * Overlay codes; their string forms ("2", "3", "4") are the tags that removeFragment looks up
     * once a result comes back.
     */
    private static final int FRAGMENT_ACCOUNT_SIGN_IN = 2;
    private static final int FRAGMENT_ACCOUNT_SIGN_UP = 3;
    private static final int FRAGMENT_PRODUCT_REGISTRATION = 4;

    /**
     * TabLayoutMediator indexes this array by pager position, so it needs an entry for every page
     * BeaconInfoPagerAdapter reports.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_text_1, R.string.tab_text_2, R.string.tab_text_3};

    /**
     * Built in onCreateView with this fragment as the auth listener and started there; every
     * server request and callback in this class goes through it.
     */
    private ServerCommsHelper mServerCommsHelper;
    private FragmentContainerView mContainerView;
    private FrameLayout mProductSplash;
    private TextView mProductSplashText;
    private ImageView mProductSplashImage;
    private LottieAnimationView mAnimationView;
    private LinearLayout mAnimationLayout;
    /**
     * Set only on the NFC path in onStart; when the fragment opens from the device list it stays
     * null.
     */
    private UrlCreator mUrlCreator;
    /**
     * The URL the next FRAGMENT_POPOVER_NFC overlay writes to the tag: either the captured contact
     * URL or the default one after a removal.
     */
    private String mNewAutoStartUrl;
    /**
     * Decides whether the menu offers add or edit/remove, and whether the stored contact is shown
     * instead of asking to save one.
     */
    private boolean mIsUserContactInformationStoredOnNFC;
    private TabLayout mTabLayout;
    /**
     * Null when the fragment opened from the device list; many methods branch on that, and
     * getTacAsString and buildBeaconGeneralStatistics throw without it.
     */
    private BeaconDatabaseInterface mLatestBeaconDatabase;
    private AccountInformation mAccountInformation;
    /**
     * Hosts the local overlays in R.id.fragment_container; the back callback pops this manager
     * before handing the press to the activity.
     */
    public FragmentManager mLocalChildFragmentManager;
    private BeaconBasicInformation mBeaconBasicInformation;
    /**
     * Set when a sign-up result arrives; accountsLinked clears it and then adds the beacon to the
     * account.
     */
    private boolean mIsSignUpPending;
    /**
     * Set when a sign-in result arrives, so the next signInComplete adds the beacon instead of
     * rebuilding the pager.
     */
    private boolean mIsSignInPending;
    /**
     * Obtained from the activity's ViewModelProvider, so tab pages that ask the same activity see
     * the values put here.
     */
    private SharedBeaconInfoViewModel mModel;
    /**
     * Set once the ownership check returns another user's id; addMenuItems then drops every beacon
     * action.
     */
    private boolean mBeaconNotOwnedByUser;

    public BeaconInformationFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must provide every id looked up below; the pager and tabs are found later
        // from getView when the splash ends.
        View view = inflater.inflate(R.layout.activity_beacon_infomation, container, false);
        mProductSplash = view.findViewById(R.id.productsplash);
        mProductSplashImage = view.findViewById(R.id.product);
        mProductSplashText = view.findViewById(R.id.productName);
        mAnimationView = view.findViewById(R.id.animationView);
        mAnimationLayout = view.findViewById(R.id.loadingAnimationLayout);
        mContainerView = view.findViewById(R.id.fragment_container);
        mTabLayout = view.findViewById(R.id.tabs);
        // Scoped to the activity rather than this fragment, so it is shared with the pages and
        // outlives this view.
        mModel = new ViewModelProvider(requireActivity()).get(SharedBeaconInfoViewModel.class);
        mLocalChildFragmentManager = getChildFragmentManager();

        // The helper gets this fragment as its listener before start, so auth callbacks such as
        // signInComplete can reach it.
        mServerCommsHelper = new ServerCommsHelper(this);
        mServerCommsHelper.start();

        // Back presses pop the local overlay fragments first, then go to the activity.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Perform local navigation here
                if (mLocalChildFragmentManager.getBackStackEntryCount() > 0) {
                    mLocalChildFragmentManager.popBackStack();
                } else {
                    // If no more fragments to pop, disable this callback and let activity handle it
                    setEnabled(false);
                    // Disabling first matters: with the callback still enabled this call would
                    // dispatch straight back into it.
                    requireActivity().onBackPressed();
                }
            }
        });

        return view;
    }

    /**
     * Builds the activity menu from string resource ids, which onMenuButtonPressed later switches
     * on. With no database, or a beacon owned by someone else, the list is empty and the activity
     * shows no beacon actions. For an owned SART beacon with contact stored on the tag the list is
     * remove, edit, replace battery; without stored contact it is add, replace battery.
     */
    public void addMenuItems() {
        // The host activity has to be MainActivity for this cast and for addMenuOptions.
        MainActivity menuDownActivity = (MainActivity) getContext();
        List<Integer> menuTitles = new ArrayList<>();
        if (mLatestBeaconDatabase != null && !mBeaconNotOwnedByUser) {
            if (mIsUserContactInformationStoredOnNFC) {
                menuTitles.add(R.string.remove_contact_information);
                menuTitles.add(R.string.edit_contact_information);
            } else {
                menuTitles.add(R.string.add_contact_information);
            }
            // Battery replacement is offered only when the payload was parsed as a SART database.
            if (mLatestBeaconDatabase instanceof SartBeaconDatabase) {
                menuTitles.add(R.string.replace_battery);
            }
        }
        menuDownActivity.addMenuOptions(menuTitles, this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // On first attach onStart has not run, so the database is still null and an empty menu is
        // published; onStart calls this again after parsing.
        addMenuItems();
    }

    @Override
    public void onStart() {
        // Two sources are tried in turn: NFC records in the arguments, then basic information from
        // the device list if the first left nothing.
        super.onStart();
        try {
            // Check if we are loading up with a bundle already containing beacon information.
            if (getArguments() != null) {
                NdefRecord record = getArguments().getParcelable(AUTOSTART_URL);
                if (record != null) {
                    // The default and template URLs from resources are handed in with the record's
                    // URI; isContactInformationStored and parseURL work against them.
                    mUrlCreator = new UrlCreator(record.toUri().toString(),
                            getResources().getString(R.string.beacon_info_default_url),
                            getResources().getString(R.string.beacon_info_template_url));
                    mIsUserContactInformationStoredOnNFC = mUrlCreator.isContactInformationStored();

                    // If this record is missing, getPayload below throws, the catch swallows it,
                    // and mBeaconBasicInformation stays null so the device-list fallback runs.
                    record = getArguments().getParcelable(BEACON_DATABASE);

                    // Create the appropriate database depending on the contents
                    String str = new String(record.getPayload(), StandardCharsets.UTF_8);
                    // The payload is decoded as UTF-8 and searched for marker substrings in order,
                    // so the first match wins: a payload holding both "S200SART" and "M200"
                    // becomes a SART database, and one with no marker falls through to the PLB3
                    // database.
                    if (str.contains("S200SART") || str.contains("PATH AIS")) {
                        // Every database starts at STANDARD_CUSTOMER; signInComplete raises it to
                        // the highest level found in the claims.
                        mLatestBeaconDatabase = new SartBeaconDatabase(record.getPayload(), UserLevel.STANDARD_CUSTOMER);
                    } else if (str.contains("MOB2") || str.contains("M200")){
                        mLatestBeaconDatabase = new Mob2BeaconDatabase(record.getPayload(), UserLevel.STANDARD_CUSTOMER);
                    } else {
                        mLatestBeaconDatabase = new Plb3BeaconDatabase(record.getPayload(), UserLevel.STANDARD_CUSTOMER);
                    }
                    // getTacAsString reads mLatestBeaconDatabase, so the database has to be
                    // assigned before this constructor call.
                    mBeaconBasicInformation = new BeaconBasicInformation(mLatestBeaconDatabase.getProductName(),
                            mLatestBeaconDatabase.getSerialNumber(),
                            getTacAsString(),
                            mLatestBeaconDatabase.getProductCode(),
                            mLatestBeaconDatabase.getRakonOscSerialNumber());
                    // The pages read basic information from the model, so it is published as soon
                    // as it exists.
                    mModel.putBeaconBasicInformation(mBeaconBasicInformation);

                    // Update the header based on the database.
                    if (mLatestBeaconDatabase != null) {
                        mProductSplashText.setText(mLatestBeaconDatabase.getProductName());
                        mProductSplashImage.setImageResource(getProductSplashImage(
                                mLatestBeaconDatabase.getProductName()));
                    }
                    // Rebuilt now that the database and the contact flag are known.
                    addMenuItems();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (mBeaconBasicInformation == null) {
            // Device-list path: the basic information parcel sits under the key defined by
            // SelectBeaconDeviceFragment.
            mBeaconBasicInformation = (BeaconBasicInformation) getArguments().getParcelable(SelectBeaconDeviceFragment.BASIC_BEACON_INFO);
            if (mBeaconBasicInformation != null) {
                ((MainActivity) getActivity()).mToolBarTitle.setText(mBeaconBasicInformation.getProductName());
                mModel.putBeaconBasicInformation(mBeaconBasicInformation);
                try {
                    mProductSplashText.setText(mBeaconBasicInformation.getProductName());
                } catch (Exception e) {
                    // Any failure reading the name shows the unknown string instead.
                    mProductSplashText.setText(R.string.unknown);
                }
                // A null product name reaches the switch, throws there and is caught, giving the
                // PLB3 image.
                mProductSplashImage.setImageResource(getProductSplashImage(
                        mBeaconBasicInformation.getProductName()));
            }
        }

        // The name stays invisible while the image scales up and rotates; once the set ends the
        // name appears and pulses with an AccelerateInterpolator and a duration argument of 500.
        AnimatorSet animatorSet = AnimationFactory.createScaleUpAndRotateAnimation(mProductSplashImage);
        mProductSplashText.setVisibility(View.INVISIBLE);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mProductSplashText.setVisibility(View.VISIBLE);

                AnimationFactory.createPulseAnimation(mProductSplashText, new AccelerateInterpolator(), 500)
                        .start();
            }
        });
        animatorSet.start();
    }

    /**
     * Exact, case-sensitive match on the product name; any other name gets the PLB3 image. For
     * example "EPIRB3 Pro" gives epirb3pro, while "Pathfinder AIS SART" matches no case and also
     * gets plb3. A null name throws in the switch, and the catch returns plb3 as well.
     */
    private int getProductSplashImage(String productName) {
        try {
            switch (productName) {
                case "S200":
                    return R.drawable.s200;
                case "MOB2":
                    return R.drawable.mob2;
                case "M200":
                    return R.drawable.m200;
                case "PLB3":
                case "PLB450":
                    return R.drawable.plb3;
                case "GlobalFix V5":
                case "EPIRB3":
                    return R.drawable.epirb3;
                case "GlobalFix V6":
                case "EPIRB3 Pro":
                    return R.drawable.epirb3pro;
                default:
                    return R.drawable.plb3;
            }
        } catch (Exception ex) {
            return R.drawable.plb3;
        }
    }


    /**
     * Two modes, chosen by mIsSignInPending. Without a pending sign-in the method fetches account
     * details, shrinks the splash, attaches the pager and starts the ownership check. With one,
     * the sign-in came from the account overlay, so it only clears the flag and adds the beacon.
     */
    @Override
    public void signInComplete(boolean isAnonymous, Map<String, Object> claims) {

        if (!mIsSignInPending) {
            // The reply arrives in onExistingAccountInformationRetrieved, which stores the account
            // used to prefill contact capture.
            mServerCommsHelper.getUserAccountDetails(this);

            AnimatorSet animatorSet = AnimationFactory.createScaleDownAndRotateAnimation(mProductSplashImage);
            animatorSet.setStartDelay(1000);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The animation can finish after the view is gone; returning here avoids
                    // touching a missing view.
                    if (getView() == null) {
                        return;
                    }
                    mProductSplash.setVisibility(View.GONE);
                    // The pager is created only after the splash is hidden, so pages first read
                    // the model after the database and roles have been put below.
                    BeaconInfoPagerAdapter pageAdapter = new BeaconInfoPagerAdapter(BeaconInformationFragment.this);

                    ViewPager2 viewPager2 = getView().findViewById(R.id.view_pager2);
                    viewPager2.setAdapter(pageAdapter);
                    TabLayout tabLayout = getView().findViewById(R.id.tabs);
                    // Each tab's label is TAB_TITLES at that tab's position.
                    new TabLayoutMediator(tabLayout, viewPager2,
                            (tab, position) -> tab.setText(TAB_TITLES[position])
                    ).attach();

                    try {
                        String pn;
                        String ps;
                        // The product name and serial key come from the tag when possible. With
                        // TAC 123 and serial "4567" the key is "1234567"; with TAC_NOT_AVAILABLE
                        // it is just "4567". Without a database the basic information's own
                        // TAC-and-serial string is used.
                        if (mLatestBeaconDatabase != null) {
                            pn = mLatestBeaconDatabase.getProductName();
                            ps = String.format("%s%s", getTacAsString(), mLatestBeaconDatabase.getSerialNumber());
                        } else {
                            pn = mBeaconBasicInformation.getProductName();
                            ps = mBeaconBasicInformation.getTacAndSerial();
                        }
                        String productName = pn;
                        String serial = ps;

                        // Reconciliation is skipped when there is no database, or the product is
                        // S200, Pathfinder AIS SART, MOB2 or M200; every other product is
                        // reconciled first. The null test comes first, so getProductName is called
                        // only on a present database.
                        if (mLatestBeaconDatabase == null || mLatestBeaconDatabase.getProductName().equals("S200") ||
                                mLatestBeaconDatabase.getProductName().equals("Pathfinder AIS SART") ||
                                mLatestBeaconDatabase.getProductName().equals("MOB2") ||
                                mLatestBeaconDatabase.getProductName().equals("M200")) {
                            handleOwnershipCheck(claims, productName, serial);
                        } else {
                            // Reconcile the beacon with the server before checking ownership.
                            new ReconcileBeaconsTask(mServerCommsHelper,
                                    mBeaconBasicInformation.getTac(),
                                    mBeaconBasicInformation.getSerialNumber(),
                                    mBeaconBasicInformation.getProductName(),
                                    mBeaconBasicInformation.getProductCode(),
                                    mBeaconBasicInformation.getRakon()) {
                                @Override
                                protected void onPostExecute(JSONObject response) {
                                    try {
                                        // Process the response from the server
                                        if (response.has("errorMessage")) {
                                            String errorMessage = response.getString("errorMessage");
                                            DialogHelpers.showConfirmationDialog(getContext(), R.string.warning, errorMessage);
                                        } else if (response.getBoolean("completed")) {
                                            handleOwnershipCheck(claims, productName, serial);
                                        }
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            }.execute();
                        }
                    } catch (Exception ex) {
                        // Failures while building the pager or starting the check are printed and
                        // the pager stays as attached so far.
                        ex.printStackTrace();
                    }
                }
            });
            animatorSet.start();

            // Runs at once, before the delayed animation ends, so the model already holds the
            // database at the claimed user level and the role list when the pages attach.
            if (mLatestBeaconDatabase != null) {
                mLatestBeaconDatabase.setUserLevel(UserLevel.getHighestLevel(claims));
                mModel.putBeaconDatabase(mLatestBeaconDatabase);
                mModel.putUserRoles(UserLevel.parseUserLevel(claims));
            }
        } else {
            // The flag is cleared before adding, so a further sign-in callback would take the full
            // path again.
            mIsSignInPending = false;
            addBeaconToAccount();
        }
    }

    @Override
    public void signInFailed(OnProgrammingStateChanged.Error error, String email, String password, String exceptionMessage) {
        // The error dialog's button reopens the sign-in overlay so the user can retry.
        DialogHelpers.showMessageDialog(getContext(), R.string.error,
                getResources().getString(R.string.sign_in_failed),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showOverlayFragment(FRAGMENT_ACCOUNT_SIGN_IN, null);
                    }
                });
    }

    @Override
    public void passwordResetFailed(String email) {

    }

    @Override
    public void signInSecondFactorChallenge(MultiFactorResolver resolver) {

    }

    @Override
    public void onMultiFactorUnenRollComplete(boolean isSucssefull, String factorType) {

    }

    @Override
    public void onMultiFactorChallengeAutoVerified(PhoneAuthCredential credential) {

    }

    @Override
    public void multiFactorAuthRequestFailed(String errorMessage) {

    }

    @Override
    public void multiFactorAuthRequestEnrolled() {

    }

    @Override
    public void multiFactorAuthRequestSent() {

    }

    @Override
    public void signInWithTokenFailed(String email) {
        // Same recovery as signInFailed: the dialog button reopens the sign-in overlay.
        DialogHelpers.showMessageDialog(getContext(), R.string.error,
                getResources().getString(R.string.sign_in_failed),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showOverlayFragment(FRAGMENT_ACCOUNT_SIGN_IN, null);
                    }
                });
    }

    @Override
    public void accountsLinked(Bundle bundle) {
        // The bundle is the sign-up result handed to linkAccounts in onFragmentResult. The
        // existing account is fetched first only to carry its FCM token over. A new
        // AccountInformation is then built from the sign-up fields with GDPR consent and pushed to
        // the server.
        mServerCommsHelper.getUserAccountDetails(new AccountOptions() {

            @Override
            public void onAccountStaticInformation(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onNoAccountStaticInformationAvailable() {

            }

            @Override
            public void onExistingAccountInformationRetrieved(AccountInformation accountInformation) {
                // Consent defaults to false when the sign-up bundle lacks the flag.
                GDPR gdpr = new GDPR(bundle.getBoolean("ARG_CONSENT_GIVEN", false),
                        Vendor.GDPR_ORIGIN,
                        bundle.getString("ARG_CONSENT_TEXT"));

                AccountInformation ai = new AccountInformation(bundle.getString("ARG_VESSEL_TYPE"),
                        bundle.getString("ARG_VESSEL_USE"),
                        bundle.getString("ARG_COUNTRY"),
                        bundle.getString("mEmail"),
                        bundle.getString("ARG_FIRST_NAME"),
                        bundle.getString("ARG_LAST_NAME"),
                        Vendor.VendorName,
                        gdpr, null);
                // With no existing account, ai keeps whatever token its constructor set.
                if (accountInformation != null) {
                    ai.mFCMToken = accountInformation.mFCMToken;
                }
                mServerCommsHelper.updateAccountInfo(ai);

                // Cleared before adding, so another account-details reply on the same listener
                // cannot add the beacon twice.
                if (mIsSignUpPending) {
                    mIsSignUpPending = false;
                    addBeaconToAccount();
                }
            }
        });
    }

    @Override
    public void accountsLinkedError(String errorMessage) {
        // The server's message sits between the linking error text and the retry text; the first
        // button does nothing, the second reopens sign-up.
        DialogHelpers.showMessageDialog(getContext(), R.string.error,
                getResources().getString(R.string.Account_Signup_LinkingError) + errorMessage +
                        getResources().getString(R.string.Account_Signup_Retry),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Do nothing... really.
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showOverlayFragment(FRAGMENT_ACCOUNT_SIGN_UP, null);
                    }
                });
    }


    /**
     * Only users whose sole role is STANDARD_CUSTOMER trigger a server ownership check. Any other
     * role set gets statistics built from the NFC database, when present, plus a warning.
     */
    private void handleOwnershipCheck(Map<String, Object> claims, String productName, String serial) {
        // Example: claims giving only STANDARD_CUSTOMER go to the server check, while claims
        // giving STANDARD_CUSTOMER plus any other role take the else branch.
        ArrayList<UserLevel> ul = UserLevel.parseUserLevel(claims);
        if (ul.size() == 1 && ul.contains(UserLevel.STANDARD_CUSTOMER)) {
            mServerCommsHelper.checkOwnership(productName, serial, this);
        } else {
            try {
                // Statistics go into the model before the warning is shown, so the pages have data
                // behind the dialog.
                mModel.putBeaconStatistics(buildBeaconGeneralStatistics());
            } catch (Exception e) {
                e.printStackTrace();
            }

            DialogHelpers.showConfirmationDialog(getContext(), R.string.warning, getString(R.string.not_a_customer_warning));
        }
    }

    @Override
    public void onBeaconOwned(String uid) {

        // The helper's current user id is compared with the owner id; any other owner, including a
        // different signed-in account, takes the restricted branch.
        if (uid.equals(mServerCommsHelper.getUserId())) {
            try {
                if (mLatestBeaconDatabase != null) {
                    short tac = mLatestBeaconDatabase.getTac();
                    // TAC_NOT_AVAILABLE is mapped to 0 so the %03d below prints "000"; for example
                    // TAC 45, product code "AB" and serial "1234" give "045AB1234".
                    tac = tac == SartBeaconDatabase.TAC_NOT_AVAILABLE ? (short) 0 : mLatestBeaconDatabase.getTac();
                    String productCode = mLatestBeaconDatabase.getProductCode();

                    String productSerial = String.format("%03d%s%s", tac,
                            productCode,
                            mLatestBeaconDatabase.getSerialNumber());

                    // This key format must match the one built for registerProduct in
                    // onFragmentResult, or the registration lookup will not find it.
                    mServerCommsHelper.hasProductBeenRegistered(productSerial, this);
                }

                // Requested whether or not a database exists, keyed by the basic information; the
                // reply drives onGeneralStatistics or onNoGeneralStatisticsFound.
                mServerCommsHelper.getGeneralBeaconStatistics(mBeaconBasicInformation.getProductName(),
                        mBeaconBasicInformation.getTacAndSerial(),
                        this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // This flag hides the contact and battery menu items, which are rebuilt at once.
            mBeaconNotOwnedByUser = true;
            addMenuItems();

            // Contact details stored on the tag are shown instead of locking the view.
            if (mIsUserContactInformationStoredOnNFC) {
                showContactInformationPopup();
            } else {
                DialogHelpers.showConfirmationDialog(getContext(), R.string.warning, getResources().getString(R.string.beacon_basic_info_only));

                // The tabs are hidden and swiping is turned off, leaving only the page already
                // showing.
                getView().findViewById(R.id.tabs).setVisibility(View.GONE);
                ViewPager2 viewPager2 = getView().findViewById(R.id.view_pager2);
                viewPager2.setUserInputEnabled(false);
            }
        }
    }

    @Override
    public void onBeaconNotOwned() {

        // The first button locks the view to its current page; the second leads to adding the
        // beacon, through an account prompt when the user is anonymous.
        DialogHelpers.showMessageDialog(getContext(), R.string.beacon_not_owned, getResources().getString(R.string.add_beacon_to_account),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getView().findViewById(R.id.tabs).setVisibility(View.GONE);
                        ViewPager2 viewPager2 = getView().findViewById(R.id.view_pager2);
                        viewPager2.setUserInputEnabled(false);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mServerCommsHelper.isUserAnon()) {

                            // Sign in and sign up both end in onFragmentResult setting a pending
                            // flag, which then leads to addBeaconToAccount.
                            DialogHelpers.createMessageDialog(getContext(), R.string.account_required, "You need an account before you can add your beacon",
                                    getString(R.string.sign_in),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            showOverlayFragment(FRAGMENT_ACCOUNT_SIGN_IN, null);
                                        }
                                    },
                                    getString(R.string.sign_up),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            showOverlayFragment(FRAGMENT_ACCOUNT_SIGN_UP, null);
                                        }
                                    },
                                    getString(R.string.cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            getView().findViewById(R.id.tabs).setVisibility(View.GONE);
                                            ViewPager2 viewPager2 = getView().findViewById(R.id.view_pager2);
                                            viewPager2.setUserInputEnabled(false);
                                        }
                                    }).show();
                        } else {
                            addBeaconToAccount();
                        }
                    }
                });
    }

    /**
     * Shows the loading animation, then asks the server to add the beacon, preferring data from
     * the tag. Unlike onStart, the serial argument here already carries the TAC prefix. Without a
     * database the first getter throws, and the catch falls back to the basic information from the
     * device list.
     */
    public void addBeaconToAccount() {
        mAnimationLayout.setVisibility(View.VISIBLE);
        mAnimationView.playAnimation();
        BeaconBasicInformation beaconInformation = null;
        try {
            beaconInformation = new BeaconBasicInformation(mLatestBeaconDatabase.getProductName(),
                    String.format("%s%s", getTacAsString(), mLatestBeaconDatabase.getSerialNumber()),
                    getTacAsString(),
                    mLatestBeaconDatabase.getProductCode(),
                    mLatestBeaconDatabase.getRakonOscSerialNumber());
        } catch (Exception e) {
            e.printStackTrace();
            beaconInformation = mBeaconBasicInformation;
        }

        // This fragment is the listener; onBeaconAdded replaces the looping animation with the
        // completion one.
        mServerCommsHelper.addBeaconToAccount(beaconInformation, this);

    }

    @Override
    public void onBeaconAdded() {
        // The completion animation plays once instead of looping.
        mAnimationView.setAnimation(R.raw.loading_complete);
        mAnimationView.loop(false);
        mAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mAnimationLayout.setVisibility(View.GONE);
                mAnimationView.cancelAnimation();
                // Listeners are removed after the first end, so later additions do not stack
                // handlers that would hide the layout again.
                mAnimationView.removeAllAnimatorListeners();
            }
        });
        mAnimationView.playAnimation();
    }

    @Override
    public void onBeaconNotRegistered() {
        // The preference key is per beacon: "askRegisterBeacon" followed by product name and
        // serial, so declining for one beacon does not affect another.
        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Defaults to true, so a beacon never declined is asked.
        boolean askRegisterProduct = sharedPref.getBoolean("askRegisterBeacon" + mBeaconBasicInformation.getProductName() + mBeaconBasicInformation.getSerialNumber(), true);


        if (askRegisterProduct) {
            LovelyStandardDialog newDialog = DialogHelpers.createMessageDialog(getContext(), R.string.beacon_not_owned,
                    getResources().getString(R.string.register_beacon),
                    getString(R.string.buttonNo),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // "No" goes on to the contact prompt.
                            shouldAskUserToSaveContact();
                        }
                    },
                    getString(R.string.buttonYes),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // "Yes" opens the registration overlay; its result is handled under
                            // "PRODUCT_REGISTRATION".
                            performBeaconRegistrationCapture();
                        }
                    },
                    getString(R.string.buttonNever),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // "Never" only stores false for this beacon; it does not go on to the
                            // contact prompt.
                            SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                            editor.putBoolean("askRegisterBeacon" + mBeaconBasicInformation.getProductName() + mBeaconBasicInformation.getSerialNumber(), false);
                            editor.apply();
                        }
                    });
            newDialog.show();
        } else {
            // Once registration was declined permanently, this goes straight to the contact
            // prompt.
            shouldAskUserToSaveContact();
        }
    }

    @Override
    public void onBeaconRegistered() {
        // A registered beacon skips the registration prompt and goes straight to the contact
        // prompt.
        shouldAskUserToSaveContact();
    }

    @Override
    public void onNewBeaconTestResults(ArrayList<BeaconTestResult> beaconTestResults) {
        // A null list is ignored, so the model keeps what it already had.
        if (beaconTestResults != null) {
            mModel.putBeaconTestResults(beaconTestResults);
        }
    }

    @Override
    public void onBeaconTestResultsAdded(BeaconTestResult beaconTestResult) {
        try {
            // After one result is added, the whole list is fetched again, keyed by TAC plus serial
            // from the tag; without a database this throws and is printed.
            mServerCommsHelper.getBeaconTestResults(mLatestBeaconDatabase.getProductName(),
                    String.format("%s%s", getTacAsString(), mLatestBeaconDatabase.getSerialNumber()),
                    this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With nothing stored on the server, a default-constructed record is the baseline for deciding
     * which test results to send. Without an NFC database there is nothing to send, so the test
     * results are fetched instead.
     */
    @Override
    public void onNoGeneralStatisticsFound() {
        // The device-list path can only read: it fetches test results and returns before anything
        // is sent.
        if (mLatestBeaconDatabase == null) {
            try {
                mServerCommsHelper.getBeaconTestResults(mBeaconBasicInformation.getProductName(),
                        mBeaconBasicInformation.getTacAndSerial(),
                        this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        sendBeaconDataToServer(new BeaconGeneralStatistics());
    }

    @Override
    public void onGeneralStatistics(BeaconGeneralStatistics beaconGeneralStatistics) {
        try {
            // New data is uploaded only when the tag's absolute power-on time is ahead of the
            // server's: tag 5000 against server 4800 sends, while equal or smaller values only
            // fetch test results.
            if (mLatestBeaconDatabase != null &&
                    mLatestBeaconDatabase.getAbsolutePowerOnTime() > beaconGeneralStatistics.getAbsolutePowerOnTime()) {
                sendBeaconDataToServer(beaconGeneralStatistics);
            } else {
                // Otherwise just fetch the beacon test results.
                mServerCommsHelper.getBeaconTestResults(mBeaconBasicInformation.getProductName(),
                        mBeaconBasicInformation.getTacAndSerial(),
                        this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The model receives the server's statistics even when newer ones were just built from the
        // tag and sent.
        mModel.putBeaconStatistics(beaconGeneralStatistics);
    }

    /**
     * Builds statistics from the tag and sends them, then compares tag and server totals to decide
     * whether a new self-test or GNSS result exists. The comparison rules belong to
     * BeaconTestResultProcessorHandler, chosen by product name. Each result it adds is sent with
     * this fragment as listener.
     */
    public void sendBeaconDataToServer(BeaconGeneralStatistics beaconGeneralStatistics) {
        BeaconGeneralStatistics newBeaconGeneralStatistics = null;
        try {
            newBeaconGeneralStatistics = buildBeaconGeneralStatistics();

            mServerCommsHelper.sendGeneralStatistics(mLatestBeaconDatabase.getProductName(),
                    String.format("%s%s", getTacAsString(), mLatestBeaconDatabase.getSerialNumber()),
                    newBeaconGeneralStatistics,
                    this);

            // A null baseline skips both result checks; onNoGeneralStatisticsFound passes a
            // default-constructed baseline so they still run.
            if (beaconGeneralStatistics != null) {
                BeaconTestResultProcessorHandler beaconTestResultProcessorHandler = new BeaconTestResultProcessorHandler(mLatestBeaconDatabase.getProductName());
                // Tag totals are paired with the server's: self-test time in seconds against the
                // server's time, and the tag's count against tests the server counts as completed.
                if (beaconTestResultProcessorHandler.shouldSendSelfTestResult(mLatestBeaconDatabase.getTotalSelfTestOnTimeInSec(),
                        beaconGeneralStatistics.getSelfTestTime(),
                        mLatestBeaconDatabase.getSelfTestCount(),
                        beaconGeneralStatistics.getNumberOfSelfTestsCompleted())) {
                    // The self-test record takes the tag's latest status, battery value, 406 RF,
                    // 121 RF, AIS RF and temperature readings.
                    BeaconTestResult beaconTestResult = new BeaconTestResult(new BeaconSelfTestResult(mLatestBeaconDatabase.getSelfTestStatus(),
                            mLatestBeaconDatabase.getSelfTestBattValue(),
                            mLatestBeaconDatabase.getSelfTest406RfValue(),
                            mLatestBeaconDatabase.getSelfTest121RfValue(),
                            mLatestBeaconDatabase.getSelfTestAisRfValue(),
                            mLatestBeaconDatabase.getSelfTestTemp()));
                    mServerCommsHelper.addBeaconTestResult(beaconTestResult,
                            mLatestBeaconDatabase.getProductName(),
                            String.format("%s%s", getTacAsString(), mLatestBeaconDatabase.getSerialNumber()),
                            this);
                }

                // Check to see if a GNSS result is available
                if (beaconTestResultProcessorHandler.shouldSendGnssTestResult(mLatestBeaconDatabase.getTotalGnssTestTimeInSec(),
                        beaconGeneralStatistics.getGNSSTestTime(),
                        mLatestBeaconDatabase.getGnssTestCount(),
                        beaconGeneralStatistics.getNumberOfGnssTestsCompleted())) {
                    // The GNSS record carries only the tag's status and fix.
                    BeaconTestResult beaconTestResult = new BeaconTestResult(new BeaconGnssTestResult(mLatestBeaconDatabase.getGnssTestStatus(),
                            mLatestBeaconDatabase.getGnsstestGnssFix()));
                    mServerCommsHelper.addBeaconTestResult(beaconTestResult,
                            mLatestBeaconDatabase.getProductName(),
                            String.format("%s%s", getTacAsString(), mLatestBeaconDatabase.getSerialNumber()),
                            this);
                }
            }
        } catch (Exception e) {
            // A throw from any getter or send stops the remaining steps, so a failed statistics
            // send also skips both test results.
            e.printStackTrace();
        }
    }

    private BeaconGeneralStatistics buildBeaconGeneralStatistics() throws Exception {
        // Battery estimate and replacement count are packed into one int by the library helper
        // before construction.
        int batteryStatistics =
                BeaconGeneralStatistics.packBatteryEstimateAndReplacementCount(
                        mLatestBeaconDatabase.getBatteryStatus(),
                        mLatestBeaconDatabase.getBatteryReplacementCount());

        // Throws when there is no database; every caller catches it.
        return new BeaconGeneralStatistics(mLatestBeaconDatabase.getAbsolutePowerOnTime(),
                mLatestBeaconDatabase.getPowerOnTime(),
                mLatestBeaconDatabase.getSelfTestCount(),
                mLatestBeaconDatabase.getGnssTestCount(),
                mLatestBeaconDatabase.getTotalSelfTestOnTimeInSec(),
                mLatestBeaconDatabase.getTotalGnssTestTimeInSec(),
                batteryStatistics);
    }

    @Override
    public void onViewTestResultButtonPressed(FragmentDataWrapper fragmentDataWrapper) {
        showOverlayFragment(0, fragmentDataWrapper);
    }

    public void showOverlayFragment(int i, FragmentDataWrapper fragmentDataWrapper) {
        // The container is made visible first, even for a code that matches no branch and adds no
        // fragment.
        mContainerView.setVisibility(View.VISIBLE);

        Fragment fragment = null;
        if (i == 0) {
            fragment = getResultFragmentForBeacon(fragmentDataWrapper);
        } else if (i == FRAGMENT_POPOVER_NFC) {
            // Create the fragment.
            ArrayList<String> writeOperations = new ArrayList<>();
            // A single write of mNewAutoStartUrl, whether that is a new contact URL or the default
            // after a removal.
            writeOperations.add(mNewAutoStartUrl);

            fragment = NfcProgrammingFragment.newInstance(mBeaconBasicInformation.getProductName(),
                    writeOperations, false, this, this, false, true);
        } else if (i == FRAGMENT_ACCOUNT_SIGN_IN) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("SIGNINGIN", true);
            fragment = new AccountFragment();
            fragment.setArguments(bundle);
            // Registered on the child manager with this fragment as lifecycle owner, so the
            // listener goes away with this fragment.
            mLocalChildFragmentManager.setFragmentResultListener("SIGNINGIN", this, this);
        } else if (i == FRAGMENT_ACCOUNT_SIGN_UP) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("SIGNINGIN", false);
            fragment = new AccountFragment();
            fragment.setArguments(bundle);
            // The sign-up overlay is the same AccountFragment with the flag false; its result is
            // listened for under "SIGNINGUP".
            mLocalChildFragmentManager.setFragmentResultListener("SIGNINGUP", this, this);
        } else if (i == FRAGMENT_PRODUCT_REGISTRATION) {
            Bundle bundle = new Bundle();
            // Registration is prefilled with the product name and the TAC-and-serial string.
            bundle.putString("PRODUCT_NAME", mBeaconBasicInformation.getProductName());
            bundle.putString("PRODUCT_SERIAL", mBeaconBasicInformation.getTacAndSerial());
            ProductRegistrationFragment productRegistrationFragment = new ProductRegistrationFragment();
            productRegistrationFragment.setArguments(bundle);
            fragment = productRegistrationFragment;
            mLocalChildFragmentManager.setFragmentResultListener("PRODUCT_REGISTRATION", this, this);
        } else if (i == FRAGMENT_POPOVER_NFC_READ_PASSIVE_TAG) {
            ArrayList<String> readOperations = new ArrayList<>();
            // Get the passive memory data helper that has all the read information.
            Iterator<Map.Entry<Integer, String>> iterator = fragmentDataWrapper.getNfcMemoryUpdater().getPassiveMemoryDataHelper().getUpdateNFCMemory().getIterator();
            // for displaying results in the interface, display all the information
            while (iterator.hasNext()) {
                Map.Entry<Integer, String> entry = iterator.next();
                int key = entry.getKey();
                String value = entry.getValue();
                // Each entry is also printed to standard output.
                System.out.println("Offset: " + key + ", Value: " + value);
                String message = String.format("%s:%s:%s", "READ_DATA", key, value);
                readOperations.add(message);
            }
            fragment = NfcProgrammingFragment.newInstance(mBeaconBasicInformation.getProductName(),
                    readOperations, false, this, this, false, false, fragmentDataWrapper.getUpdateNFCMemoryResponse());

        } else if (i == FRAGMENT_POPOVER_NFC_WRITE_READ_PASSIVE_TAG){
            // The write-then-read overlay gets the updater and response as they are; a failed run
            // reopens it from rawDataWriteReadCompleted with the same pair.
            fragment = NfcProgrammingFragment.newInstance(mBeaconBasicInformation.getProductName(),
                    fragmentDataWrapper.getNfcMemoryUpdater(),
                    fragmentDataWrapper.getUpdateNFCMemoryResponse(),
                    false,
                    this,
                    this, false, false);
        }

        if (fragment != null) {
            // Replace keeps one overlay in the container at a time, and adding to the back stack
            // lets the back callback or popBackStack return to the previous one. The tag
            // String.valueOf(i) is what removeFragment searches for.
            mLocalChildFragmentManager.beginTransaction()
                    .setCustomAnimations(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out,
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                    )
                    .replace(R.id.fragment_container,
                            fragment,
                            String.valueOf(i))
                    .setReorderingAllowed(true)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private Fragment getResultFragmentForBeacon(FragmentDataWrapper fragmentDataWrapper) {
        // MOB2 and M200 get the MOB2 result layout; any other name, including null, gets the PLB3
        // one.
        if ("MOB2".equals(fragmentDataWrapper.getProductName()) || "M200".equals(fragmentDataWrapper.getProductName())) {
            return Mob2TestResultFragment.newInstance(fragmentDataWrapper.getBeaconTestResult());
        }

        return Plb3testResultFragment.newInstance(fragmentDataWrapper.getBeaconTestResult());
    }

    public void shouldAskUserToSaveContact() {
        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        // Keyed per beacon like the registration prompt: "askSaveContactInfo" plus product name
        // and serial.
        boolean askSaveContactInfo = sharedPref.getBoolean("askSaveContactInfo" + mBeaconBasicInformation.getProductName() + mBeaconBasicInformation.getSerialNumber(), true);

        // The dialog needs contact info to be absent and the popup below needs it present, so at
        // most one of them appears.
        if (askSaveContactInfo && !mIsUserContactInformationStoredOnNFC) {
            LovelyStandardDialog newDialog = DialogHelpers.createMessageDialog(getContext(), R.string.updating_information,
                    getResources().getString(R.string.contact_info_save),
                    getString(R.string.buttonNo),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Nothing to do.
                        }
                    },
                    getString(R.string.buttonYes),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Start user capture fragment for beacon capture
                            performBeaconContactInfoCapture();
                        }
                    },
                    getString(R.string.buttonNever),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                            editor.putBoolean("askSaveContactInfo" + mBeaconBasicInformation.getProductName() + mBeaconBasicInformation.getSerialNumber(), false);
                            editor.apply();
                        }
                    });
            newDialog.show();
        }
        if (mIsUserContactInformationStoredOnNFC) {
            showContactInformationPopup();
        }
    }

    /**
     * mUrlCreator is set whenever the stored-contact flag is true, which is the condition both
     * callers check before calling. A field missing from the parsed URL prints as "null" through
     * %s.
     */
    public void showContactInformationPopup() {
        String body = String.format("%s: %s\n%s: %s\n%s: %s",
                getResources().getString(R.string.contact_info_found_name),
                mUrlCreator.parseURL().get("name"),
                getResources().getString(R.string.contact_info_found_phone),
                mUrlCreator.parseURL().get("phone"),
                getResources().getString(R.string.contact_info_found_email),
                mUrlCreator.parseURL().get("email"));
        DialogHelpers.showConfirmationDialog(getContext(), R.string.contact_info_found, body);
    }

    public void performBeaconContactInfoCapture() {
        // Fields are prefilled only once onExistingAccountInformationRetrieved has stored account
        // details; otherwise the capture form starts empty.
        Bundle bundle = new Bundle();
        if (mAccountInformation != null) {
            bundle.putString("ARG_FIRST_NAME", mAccountInformation.getFirstName());
            bundle.putString("ARG_LAST_NAME", mAccountInformation.getLastName());
            bundle.putString("ARG_EMAIL_ADDRESS", mAccountInformation.getEmail());
        }
        BeaconUserInfoFragment beaconUserInfoFragment = new BeaconUserInfoFragment();
        beaconUserInfoFragment.setArguments(bundle);
        // The capture form goes into the activity's container rather than the local one. Its
        // result key "112" makes onFragmentResult store the new URL and open the NFC write
        // overlay.
        getActivity().getSupportFragmentManager().setFragmentResultListener("112", this, this);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .addToBackStack(null)
                .add(R.id.fragment_container_view, beaconUserInfoFragment, null).commit();
    }

    public void performBeaconRegistrationCapture() {
        showOverlayFragment(FRAGMENT_PRODUCT_REGISTRATION, null);
    }

    @Override
    public void onExistingAccountInformationRetrieved(AccountInformation accountInformation) {
        mAccountInformation = accountInformation;
    }

    @Override
    public void onAccountStaticInformation(DataSnapshot dataSnapshot) {

    }

    @Override
    public void onNoAccountStaticInformationAvailable() {

    }

    @Override
    public void ndefUrlWasWritten(Boolean success) {
        // The NFC overlay is popped before either dialog, so the dialog shows over the beacon
        // view.
        mLocalChildFragmentManager.popBackStack();
        if (success) {
            DialogHelpers.showConfirmationDialog(getContext(),
                    R.string.updating_information,
                    getResources().getString(R.string.ndef_save_complete));
        } else {
            LovelyStandardDialog newDialog = DialogHelpers.createMessageDialog(getContext(), R.string.error,
                    getResources().getString(R.string.contact_info_save_failed),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Nothing to do.
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The retry reopens the write overlay with mNewAutoStartUrl, which
                            // still holds the URL that failed.
                            showOverlayFragment(FRAGMENT_POPOVER_NFC, null);
                        }
                    });
            newDialog.show();
        }
    }

    @Override
    public void onNewNfcMessages(ArrayList<MessageParser> messageParsers) {

    }

    @Override
    public void onFragmentResumed(BaseBeaconConfigFragment fragment) {

    }

    @Override
    public void nfcCommunicationAttemptFinished() {

    }

    @Override
    public void rawDataWriteFailure(NfcMemoryUpdaterHelper nfcMemoryUpdaterHelper) {
        // Same as a failed URL write: close the overlay, then report.
        mLocalChildFragmentManager.popBackStack();
        DialogHelpers.showConfirmationDialog(getContext(), R.string.updating_information,
                getResources().getString(R.string.nfc_write_failure));
    }

    @Override
    public void rawDataWriteReadCompleted(NfcMemoryUpdaterHelper nfcMemoryUpdaterHelper, UpdateNFCMemoryResponse updateNFCMemoryResponse) {
        mLocalChildFragmentManager.popBackStack();
        // On success the response's delayed action runs after the overlay is popped.
        if (updateNFCMemoryResponse.getErrorCode() == UpdateNFCMemoryResponse.UpdateNFCMemoryErrorCode.OK) {
            updateNFCMemoryResponse.executeDelayedAction();
        } else {
            LovelyStandardDialog newDialog = DialogHelpers.createMessageDialog(getContext(), R.string.error,
                    String.format(getResources().getString(R.string.nfc_update_memory_error), updateNFCMemoryResponse.getErrorMessage()),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Nothing to do.
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The retry wraps the same helper and response again and reopens the
                            // write-then-read overlay.
                            showOverlayFragment(FRAGMENT_POPOVER_NFC_WRITE_READ_PASSIVE_TAG, new FragmentDataWrapper(nfcMemoryUpdaterHelper, updateNFCMemoryResponse));
                        }
                    });
            newDialog.show();
        }
    }

    @Override
    public void onOwnedBeacons(ArrayList foundBeacons) {

    }

    @Override
    public void onBeaconMetaDataUpdateFailed() {

    }

    @Override
    public void onPreviouslyConfiguredBeaconsByUser(Map<String, Map<String, Object>> userGroups) {

    }

    @Override
    public void onMenuButtonPressed(int id) {
        // Ids are the string resources addMenuItems put in the menu, so add and edit share one
        // path.
        switch (id) {
            case R.string.add_contact_information:
            case R.string.edit_contact_information: {
                // The URL is checked again rather than the cached flag, so a contact written in
                // this session is editable.
                if (mUrlCreator.isContactInformationStored()) {
                    Bundle bundle = new Bundle();

                    // - Parse the contacts into a bundle and pass to fragment
                    HashMap<String, String> contacts = mUrlCreator.parseURL();
                    String name = contacts.get("name");
                    // The name is split on single spaces: "Ann Lee" gives "Ann" and "Lee", "Ann
                    // Marie Lee" gives "Ann" and "Marie", and a single word leaves the last name
                    // empty.
                    String[] nameParts = name.split(" ");
                    String firstName = nameParts[0];
                    String lastName = nameParts.length > 1 ? nameParts[1] : "";
                    String email = contacts.get("email");

                    bundle.putString("ARG_FIRST_NAME", firstName);
                    bundle.putString("ARG_LAST_NAME", lastName);
                    bundle.putString("ARG_EMAIL_ADDRESS", email);
                    bundle.putString("ARG_PHONE", contacts.get("phone"));
                    BeaconUserInfoFragment beaconUserInfoFragment = new BeaconUserInfoFragment();
                    beaconUserInfoFragment.setArguments(bundle);
                    // Same result key as performBeaconContactInfoCapture, so edits also end with
                    // an NFC write of the new URL.
                    getActivity().getSupportFragmentManager().setFragmentResultListener("112", this, this);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setReorderingAllowed(true)
                            .addToBackStack(null)
                            .add(R.id.fragment_container_view, beaconUserInfoFragment, null)
                            .commit();
                } else {
                    //- Start user capture fragment for beacon capture
                    performBeaconContactInfoCapture();
                    break;
                }
                break;
            }
            case R.string.remove_contact_information: {
                LovelyStandardDialog newDialog = DialogHelpers.createMessageDialog(getContext(), R.string.updating_information,
                        getResources().getString(R.string.beacon_info_delete_contact_confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //Nothing to do (user decided not to reset)
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removing contact info means writing the default URL back to the
                                // tag.
                                mNewAutoStartUrl = mUrlCreator.getDefault();
                                showOverlayFragment(FRAGMENT_POPOVER_NFC, null);
                            }
                        });
                newDialog.show();
                break;
            }
            case R.string.replace_battery:
                // Added over this fragment in the activity's container, tagged "OVERLAY_FRAGMENT",
                // and given both the basic information and the tag database.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setReorderingAllowed(true)
                        .addToBackStack(BEACON_INFORMATION)
                        .add(R.id.fragment_container_view, new BatteryReplacementFragment(mBeaconBasicInformation, mLatestBeaconDatabase), "OVERLAY_FRAGMENT")
                        .commit();
                break;
        }
    }

    // Results from the overlay fragments opened by this fragment.
    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // Each result is handled once: its listener is cleared before the request key is switched
        // on.
        getActivity().getSupportFragmentManager().clearFragmentResultListener(requestKey);
        switch (requestKey) {
            case "SIGNINGIN":
                // Setting the flag before signIn makes the resulting signInComplete take the
                // pending branch and add the beacon.
                mIsSignInPending = true;
                removeFragment(String.valueOf(FRAGMENT_ACCOUNT_SIGN_IN));
                String email = result.getString("mEmail");
                String password = result.getString("PASS");
                mServerCommsHelper.signIn(email, password);
                break;
            case "SIGNINGUP":
                removeFragment(String.valueOf(FRAGMENT_ACCOUNT_SIGN_UP));
                // Set before linking so accountsLinked adds the beacon once account details come
                // back.
                mIsSignUpPending = true;
                AuthCredential credential = EmailAuthProvider.getCredential(result.getString("mEmail"),
                        result.getString("PASS"));
                // The whole result bundle is passed on, and accountsLinked reads the ARG_ keys and
                // consent fields from it.
                mServerCommsHelper.linkAccounts(credential, result);
                break;
            case "112":
                // "112" carries the URL built by the contact capture form, which is written to the
                // tag straight away.
                mNewAutoStartUrl = result.getString("ARG_URL");
                showOverlayFragment(FRAGMENT_POPOVER_NFC, null);
                break;
            case "PRODUCT_REGISTRATION":
                removeFragment(String.valueOf(FRAGMENT_PRODUCT_REGISTRATION));
                try {
                    // Registration and battery dates are parsed with the same "d/M/y" format. The
                    // battery date is day 1 of the battery month and year stored on the tag.
                    SimpleDateFormat sdf = new SimpleDateFormat("d/M/y", Locale.ENGLISH);
                    Date date = sdf.parse(result.getString("DATE"));
                    Date batteryReplacementDate = sdf.parse(String.format("1/%d/%d",
                            mLatestBeaconDatabase.getBatteryMonth(),
                            mLatestBeaconDatabase.getBatteryYear()));
                    // Built as onBeaconOwned reads it: TAC in three digits, product code, serial.
                    String productSerial = String.format("%03d%s%s",
                            mLatestBeaconDatabase.getTac() == SartBeaconDatabase.TAC_NOT_AVAILABLE ? 0 : mLatestBeaconDatabase.getTac(),
                            mLatestBeaconDatabase.getProductCode(),
                            mLatestBeaconDatabase.getSerialNumber());
                    // Both dates go to the server as milliseconds since the epoch. A parse failure
                    // or missing database is caught, and nothing is registered.
                    mServerCommsHelper.registerProduct(new ProductRegistrationInfo(mBeaconBasicInformation.getProductName(),
                            productSerial,
                            batteryReplacementDate.getTime(),
                            date.getTime(),
                            result.getString("RETAILER")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Finds the overlay by its code tag and removes it outside the back stack; a missing tag does
     * nothing.
     */
    private void removeFragment(String s) {
        Fragment fragment = mLocalChildFragmentManager.findFragmentByTag(s);
        if (fragment != null) {
            mLocalChildFragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onFragmentButtonPressed(int id) {
        if (id == R.id.button_cancel) {
            // Cancel goes through the activity's back dispatch, so the callback from onCreateView
            // pops the newest local overlay if one exists.
            getActivity().onBackPressed();
        }
    }

    /**
     * Returns "" for TAC_NOT_AVAILABLE and the plain decimal otherwise, e.g. 7 gives "7".
     * onBeaconOwned and the registration key pad to three digits instead ("007"), so the two key
     * formats differ. Throws when there is no database.
     */
    public String getTacAsString() throws Exception {
        short tac = mLatestBeaconDatabase.getTac();
        return tac == SartBeaconDatabase.TAC_NOT_AVAILABLE ? "" : String.valueOf(tac);
    }

    @Override
    public void readNfcFields(NfcMemoryUpdaterHelper mNfcMemoryUpdaterHelper) {
        // A read starts with a fresh response object, which the read overlay receives alongside
        // the operations.
        FragmentDataWrapper fragmentDataWrapper = new FragmentDataWrapper(mNfcMemoryUpdaterHelper, new UpdateNFCMemoryResponse());
        showOverlayFragment(FRAGMENT_POPOVER_NFC_READ_PASSIVE_TAG, fragmentDataWrapper);
    }

    @Override
    public void updateNfcFields(NfcMemoryUpdaterHelper mNfcMemoryUpdaterHelper, UpdateNFCMemoryResponse  updateNFCMemoryResponse) {
        // An update keeps the caller's response so rawDataWriteReadCompleted can run its delayed
        // action or report its error.
        FragmentDataWrapper fragmentDataWrapper = new FragmentDataWrapper(mNfcMemoryUpdaterHelper, updateNFCMemoryResponse);
        showOverlayFragment(FRAGMENT_POPOVER_NFC_WRITE_READ_PASSIVE_TAG, fragmentDataWrapper);
    }

    @Override
    public void onUserEmailIsVerified(boolean isVerified) {

    }

    @Override
    public void onUserVerificationEmailHasBeenSent(boolean isSent) {

    }

    @Override
    public void passwordResetComplete() {

    }
}
