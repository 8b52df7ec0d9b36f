/*
 * Runs the home screen of the app and routes the user to every other screen. It starts a server
 * helper, and its sign-in callback loads the user's saved AIS configurations, run-mode settings
 * and beacons, then enables the matching menu buttons. Menu clicks and scanned NFC tags go through
 * showFragment, which adds each screen to one container on the back stack. Screens reply through
 * fragment-result keys handled in onFragmentResult, which may start WiFiConnectionActivity, whose
 * answer returns through onActivityResult. Shared fields such as mConfigurationMode,
 * mConfigurationToken and mBeaconBasicInformation carry a scanned beacon into the configuration
 * screen and into the purchase flow for more configurations.
 */
package com.zaltefen.config.peldario.home;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.account.AccountFragment;
import com.zaltefen.config.peldario.account.EulaFragment;
import com.zaltefen.config.peldario.account.ManageAccountFragment;
import com.zaltefen.config.peldario.beacon.config.BeaconConfigFragment;
import com.zaltefen.config.peldario.beacon.config.SimpleFragmentInteractionListener;
import com.zaltefen.config.peldario.beacon.config.TransitionListener;
import com.zaltefen.config.peldario.beacon.config.fragments.BaseBeaconConfigFragment;
import com.zaltefen.config.peldario.beacon.config.fragments.NfcProgrammingFragment;
import com.zaltefen.config.peldario.beacon.info.BeaconInformationFragment;
import com.zaltefen.config.peldario.beacon.info.PopUpMenuInteractionListener;
import com.zaltefen.config.peldario.billing.InAppPurchaseFragment;
import com.zaltefen.config.peldario.billing.InAppPurchaseItem;
import com.zaltefen.config.peldario.customviews.CanExit;
import com.zaltefen.config.peldario.customviews.MenuButton;
import com.zaltefen.config.peldario.customviews.PopUpMenu;
import com.zaltefen.config.peldario.customviews.PopUpMenuInterface;
import com.zaltefen.config.peldario.firmware.update.FirmwareUpdateActivity;
import com.zaltefen.config.peldario.helpers.AnimationFactory;
import com.zaltefen.config.peldario.helpers.BeaconDatabaseUpdater;
import com.zaltefen.config.peldario.helpers.DialogHelpers;
import com.zaltefen.config.peldario.runmode.FreeRunFragment;
import com.zaltefen.config.peldario.usb.USBConfigManager;
import com.zaltefen.config.peldario.userconfig.UserConfigEntryUsbMainFragment;
import com.zaltefen.config.peldario.userconfig.UserConfigEntryWiFiMainFragment;
import com.zaltefen.config.peldario.vendor.Vendor;
import com.zaltefen.config.peldario.userconfig.fragments.ProgrammingFragment;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneMultiFactorGenerator;
import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import peldario.com.oceansignalsdk.accesscontrol.UserLevel;
import peldario.com.oceansignalsdk.beacon.database.BeaconBasicData;
import peldario.com.oceansignalsdk.beacon.database.Mob2BeaconDatabase;
import peldario.com.oceansignalsdk.beacon.database.Plb3BeaconDatabase;
import peldario.com.oceansignalsdk.beacon.database.SartBeaconDatabase;
import peldario.com.oceansignalsdk.billing.BillingManager;
import peldario.com.oceansignalsdk.billing.BillingUpdatesListener;
import peldario.com.oceansignalsdk.datastructures.account.AccountInformation;
import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.datastructures.ais.RunModeSettings;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;
import peldario.com.oceansignalsdk.networking.external.AccountOptions;
import peldario.com.oceansignalsdk.networking.external.OnAuthStateChanged;
import peldario.com.oceansignalsdk.networking.external.OnBeaconOwnershipStatus;
import peldario.com.oceansignalsdk.networking.external.OnDeviceHistoryRetreived;
import peldario.com.oceansignalsdk.networking.external.OnEulaStatusCallback;
import peldario.com.oceansignalsdk.networking.external.OnProgrammingStateChanged;
import peldario.com.oceansignalsdk.networking.external.OnReloadUser;
import peldario.com.oceansignalsdk.networking.external.ServerCommsHelper;
import peldario.com.oceansignalsdk.networking.internal.WiFiCommsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements many listener interfaces so that the server helper, the billing manager, the pop-up
 * menu, the bottom navigation and the child fragments can all call back into this one activity,
 * which keeps the shared session state in its fields.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, OnAuthStateChanged, BottomNavigationView.OnNavigationItemSelectedListener, PopUpMenuInterface, FragmentResultListener, SimpleFragmentInteractionListener, AccountOptions, BeaconMetaDataChanged, OnBeaconOwnershipStatus, BillingUpdatesListener, ProductDetailsResponseListener, TransitionListener {

    /**
     * Result code the started activities must return for their extras to be used in
     * onActivityResult; any other value makes that branch do nothing.
     */
    public static final int SUCCESS = 0x00000000;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning activity
     * apart by these, so they must stay distinct from each other and from the other request codes
     * it checks.
     */
    public static int CONNECT_WIFI_CONFIG = 32;
    public static int CONNECT_WIFI_RUN = 33;
    public static int CONNECT_USB_CONFIG = 34;
    public static final String AIS_CONFIG = "AISCONFIG";
    public static final String AIS_RUN = "AISRUN";
    public static final String BEACON_CONFIG = "BEACONCONFIG";
    public static final String NFC_PROGRAMMING_HUSK = "NFC_PROGRAMMING_HUSK";
    public static final String OVERLAY_FRAGMENT = "OVERLAY_FRAGMENT";
    /**
     * Screen ids that showFragment accepts in the same switch as view ids such as
     * R.id.ais_connect_button, so they must not equal any view id used there.
     */
    public static final int FRAGMENT_AIS_CONFIG = 10302;
    public static final int FRAGMENT_AIS_RUN = 10303;
    public static final int FRAGMENT_AIS_USB_CONFIG = 10304;
    public static final int FRAGMENT_ACCOUNT_SIGN_UP = 10305;
    public static final int FRAGMENT_EULA = 10306;
    public static final int FRAGMENT_PURCHASE_CONFIGURATIONS = 10307;
    public static String RUN_MODE_SETTINGS = "RUN_MODE_SETTINGS";
    public static final String RUN_MODE = "RUN_MODE";
    public static final String SSID_NAME = "SSID_NAME";
    public static final String SSID_PASSWORD = "SSID_PASSWORD";
    /**
     * These values serve twice: as fragment-result request keys registered in showFragment and
     * matched in onFragmentResult, and as the RUN_MODE extra given to WiFiConnectionActivity.
     */
    public static final String RC_RECONFIGURE_MODE = "0";
    public static final String RC_FREE_RUN_MODE = "1";
    public static final String RC_EULA = "2";
    public static final String RC_PURCHASE_CONFIGURATIONS = "3";
    public static final String USER_ROLE_ADMIN = "Admin";
    public static final String USER_ROLE_DEALER = "Dealer";
    /**
     * Bundle key under which showFragment stores the requested mode for SelectAisDeviceFragment.
     */
    public static String MODE_REQUESTED = "RC_FREE_RUN_MODE";
    public static String USER_CONFIGS = "USER_CONFIGS";
    public static String USER_BEACONS = "USER_BEACONS";
    /**
     * Back-stack entry name for the next showFragment transaction. Only some cases set it, so
     * other cases reuse whatever value the previous call left here.
     */
    String backStackTransactionId = null;
    /**
     * Becomes true only once the user's AIS configurations have arrived in signInComplete;
     * onNewIntent ignores NFC tags until then.
     */
    private boolean mHasSignedIn = false;
    /**
     * Cleared in onCreate when the device has no NFC adapter; showFragment then refuses the NFC
     * screens with an error dialog.
     */
    private boolean mDeviceHasNFC = true;
    /**
     * Set when a tag with a beacon database is read. The 30 second timer started by the Connect
     * button reads it and then resets it.
     */
    private boolean nfc_database_scanned = false;
    private NfcAdapter mNfcAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Start time is taken when Connect is pressed and end time when a database record is read;
     * their difference is logged as time_taken.
     */
    long mAnalyticsStartTime;
    long mAnalyticsEndTime;
    private WiFiCommsHelper mWifiCommsHelper;
    private ServerCommsHelper mServerCommsHelper;
    private PendingIntent pendingIntent;
    private String[][] techListsArray;
    private IntentFilter[] intentFiltersArray;
    private ArrayList<AISDeviceDataStructure> mUserConfigurations;
    private ArrayList<BeaconBasicInformation> mBeacons;
    /**
     * Filled by onPreviouslyConfiguredBeaconsByUser and handed to SelectBeaconDeviceFragment when
     * My Beacons opens.
     */
    private Map<String, Map<String, Object>> mPrevoiuslyConfiguredBeacons;
    private BillingManager mBillingManager;
    /**
     * Filled by onProductDetailsResponse and searched by product id when the purchase screen
     * returns a choice.
     */
    private List<ProductDetails> mProductDetailsList;
    /**
     * Stored by signInSecondFactorChallenge and used when the user confirms the six-digit code in
     * multiFactorAuthRequestSent.
     */
    private MultiFactorResolver mMultiFactorResolver;
    /**
     * Raw claims from the last sign-in that carried claims; showFragment parses them into user
     * levels for the beacon configuration screen.
     */
    private Map<String, Object> mClaims;
    private USBConfigManager mUSBConfigManager;
    /**
     * Set from the data URI of a CONNECT_USB_CONFIG result before the USB screen is built, and
     * passed to the USB manager on each configureUSBMode call.
     */
    public Uri tempUsbConfigUri;
    private AccountInformation mAccountInformation;
    private BeaconBasicInformation mBeaconBasicInformation;
    private RunModeSettings mRunModeSettings;
    private boolean mIsUserAnon;
    /**
     * Null for the normal flows and SELF_CONFIGURATION after the self-configure button. It decides
     * how NFC tags are routed and whether the configuration screen starts hidden; back navigation
     * resets it once no fragments remain.
     */
    ConfigurationMode mConfigurationMode;
    /**
     * Token from a successful self-configuration status request, passed to the beacon
     * configuration screen.
     */
    private String mConfigurationToken;
    private Toolbar mToolbar;
    public BottomNavigationView mBottomNavigationView;
    private PopUpMenu mPopUpMenu;
    private TextView mVersion;
    public TextView mToolBarTitle;
    private LinearLayout mLoadingLayout;
    private LinearLayout mMainContentLayout;
    private ScrollView mScrollView;
    private LinearLayout mMainMenu;
    private LinearLayout mAisMenu;
    private LinearLayout mBeaconMenu;
    private MenuButton mAisButton;
    private MenuButton mWebsiteButton;
    private MenuButton mBeaconButton;
    private MenuButton mClassbButton;
    private MenuButton mAisWifiButton;
    private MenuButton mAisUsbButton;
    private MenuButton mMyBeaconsButton;
    private MenuButton mConfigureBeaconsButton;
    private MenuButton mBeaconFirmwareUpdateButton;
    private MenuButton mAisConnectButton;
    private MenuButton mAisReconfigureButton;
    private MenuButton mBeaconConnectButton;
    private MenuButton mBeaconSelfConfigurationMode;

    private ProgressBar mProgressbar;

    /**
     * Binds all views and click listeners and hides both submenus so only the top menu shows. It
     * then removes leftover AIS WiFi networks, starts the server helper, prepares NFC foreground
     * dispatch, and creates the billing and USB managers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = findViewById(R.id.toolbar_main);
        mLoadingLayout = findViewById(R.id.loadingLayout);
        mVersion = findViewById(R.id.version);
        mMainMenu = findViewById(R.id.topMenu);
        mAisMenu = findViewById(R.id.aisMenuButton);
        mBeaconMenu = findViewById(R.id.beaconMenuButton);
        mAisMenu.setVisibility(View.GONE);
        mBeaconMenu.setVisibility(View.GONE);
        mAisButton = findViewById(R.id.aisButton);
        mAisButton.setOnClickListener(this);
        mWebsiteButton = findViewById(R.id.websiteButton);
        mWebsiteButton.setOnClickListener(this);
        mBeaconButton = findViewById(R.id.beaconsButton);
        mBeaconButton.setOnClickListener(this);
        mClassbButton = findViewById(R.id.classBManualButton);
        mClassbButton.setOnClickListener(this);
        mAisWifiButton = findViewById(R.id.ais_new_wifi_config_button);
        mAisWifiButton.setOnClickListener(this);
        mAisUsbButton = findViewById(R.id.ais_usb_button);
        mAisUsbButton.setOnClickListener(this);
        mMyBeaconsButton = findViewById(R.id.myBeaconsButton);
        mMyBeaconsButton.setOnClickListener(this);
        mConfigureBeaconsButton = findViewById(R.id.configureBeaconsButton);
        mConfigureBeaconsButton.setOnClickListener(this);
        mBeaconFirmwareUpdateButton = findViewById(R.id.beaconFirmwareUpdateButton);
        mBeaconFirmwareUpdateButton.setOnClickListener(this);
        mAisConnectButton = findViewById(R.id.ais_connect_button);
        mAisConnectButton.setOnClickListener(this);
        mAisReconfigureButton = findViewById(R.id.ais_reconfigure_button);
        mAisReconfigureButton.setOnClickListener(this);
        mBeaconConnectButton = findViewById(R.id.beaconsConnect);
        mBeaconConnectButton.setOnClickListener(this);
        mBeaconSelfConfigurationMode = findViewById(R.id.selfConfigureBeaconsButton);
        mBeaconSelfConfigurationMode.setOnClickListener(this);
        mScrollView = findViewById(R.id.scrollView);
        mBottomNavigationView = findViewById(R.id.bottom_navigation);
        mPopUpMenu = findViewById(R.id.popUpMenu);
        mPopUpMenu.setInterface(this);
        mMainContentLayout = findViewById(R.id.mainContentLayout);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sets shared static product names from resources; other code that compares device names
        // against them relies on this having run first.
        AISDeviceDataStructure.CLASS_A_PRODUCT_NAME = getResources().getString(R.string.AIS_HARDWARE_CLASS_A);
        AISDeviceDataStructure.CLASS_B_PRODUCT_NAME = getResources().getString(R.string.AIS_HARDWARE_CLASS_B);
        mProgressbar = findViewById(R.id.progressBar);
        // Rebuilds the secondary text colour with full opacity and uses it to tint the progress
        // spinner. For example 0x80AABBCC becomes 0xFFAABBCC, and SRC_IN paints the spinner's
        // shape in that colour.
        int colorPrimary = getResources().getColor(R.color.textColourSecondary);
        int red = Color.red(colorPrimary);
        int green = Color.green(colorPrimary);
        int blue = Color.blue(colorPrimary);
        @SuppressLint("ResourceAsColor") int tint = Color.argb(255, red, green, blue);
        Drawable drawable = mProgressbar.getIndeterminateDrawable();
        drawable.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        // Make sure we close off any connections
        mWifiCommsHelper = new WiFiCommsHelper(this);
        // Removes both the exact AIS hardware SSID and networks matching it as a pattern, so a
        // connection left from an earlier session does not remain.
        mWifiCommsHelper.cleanUpWiFiNetwork(getResources().getString(R.string.AIS_HARDWARE_WIFI_SSID));
        mWifiCommsHelper.cleanUpWiFiNetworksWithPattern(getResources().getString(R.string.AIS_HARDWARE_WIFI_SSID));
        mServerCommsHelper = new ServerCommsHelper(this);
        // The helper is started once here, and showSignOutDialog starts it again after signing
        // out.
        mServerCommsHelper.start();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            mVersion.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mToolbar.setTitle("");
        // The title view must be found before the first setTitle call below, because the
        // overridden setTitle writes straight into it.
        mToolBarTitle = mToolbar.findViewById(R.id.title);
        this.setSupportActionBar(mToolbar);
        this.setTitle(R.string.home);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // NFC Setup
        pendingIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE
        );
        // With both the filters and the tech lists null, foreground dispatch matches every tag.
        intentFiltersArray = null;
        techListsArray = null;
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        mBottomNavigationView.setOnNavigationItemSelectedListener(this);
        if (mNfcAdapter == null) {
            mDeviceHasNFC = false;
        }

        // This activity is passed as the listener for purchase updates and billing setup.
        mBillingManager = new BillingManager(this, this);
        mUSBConfigManager = new USBConfigManager(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is treated like the back key. If no fragment is open the arrow is
        // hidden first, so it does not stay on the home screen.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                if (getSupportFragmentManager().getFragments().size() == 0) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Foreground dispatch has to be turned off before the activity leaves the foreground and
     * turned back on in onResume; with no adapter both steps are skipped.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray);
        }
    }

    /**
     * In self-configuration mode a tag is read only while the NFC husk screen is visible.
     * Otherwise it is read if no fragment is open, or if popping the back stack up to and
     * including the husk entry removed something. A scan made while some other screen is open,
     * with no husk entry on the stack, is ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NFC tag detected switch to the appropriate mode and display appropriate screen.
        if (mHasSignedIn) {
            String action = intent.getAction();
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) ||
                    NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) ||
                    NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                if (mConfigurationMode == ConfigurationMode.SELF_CONFIGURATION) {
                    final Fragment fragment = getSupportFragmentManager().findFragmentByTag(NFC_PROGRAMMING_HUSK);
                    if (fragment != null) {
                        if (fragment.isVisible()) {
                            getNfcMessages(intent);
                        }
                    }
                } else {
                    if ((getSupportFragmentManager().getFragments().size() == 0) ||
                            getSupportFragmentManager().popBackStackImmediate(NFC_PROGRAMMING_HUSK, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                        getNfcMessages(intent);
                    }
                }
            }
        }
    }

    /**
     * Dispatches every home, AIS and beacon menu button by view id; a click from any other view
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.aisButton) {
            showAisMenu();
        } else if (view.getId() == R.id.beaconsButton) {
            showBeaconMenu();
        } else if (view.getId() == R.id.websiteButton) {
            Uri webPage = Uri.parse(getResources().getString(R.string.companyLink));
            if (webPage != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.classBManualButton) {
            Uri webPage = Uri.parse(getResources().getString(R.string.classBManualLink));
            if (webPage != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.ais_new_wifi_config_button) {
            // A new WiFi configuration starts with no SSID, password or infrastructure IP, so the
            // connection activity has to find the device itself.
            Intent intent = new Intent(MainActivity.this, WiFiConnectionActivity.class);
            intent.putExtra(RUN_MODE, RC_RECONFIGURE_MODE);
            intent.putExtra(SSID_NAME, (String) null);
            intent.putExtra(SSID_PASSWORD, (String) null);
            intent.putExtra(SelectAisDeviceFragment.INFRASTRUCTURE_IP, (String) null);
            startActivityForResult(intent, CONNECT_WIFI_CONFIG);
        } else if (view.getId() == R.id.ais_usb_button) {
            final PackageManager pm = getPackageManager();
            // USB configuration needs USB host support and API level 19 or higher; otherwise an
            // error dialog is shown.
            if (!pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST) || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                setupNoUsbFailureDialog();
            } else {
                // The USB button always starts with the Class B product name and no saved
                // configuration.
                configureUSBMode(AISDeviceDataStructure.CLASS_B_PRODUCT_NAME, null);
            }
        } else if (view.getId() == R.id.configureBeaconsButton) {
            // Clears any self-configuration mode, then checks the EULA. Only onEulaFetched shows
            // the EULA screen first. Every other outcome opens the configuration screen directly,
            // error included.
            mConfigurationMode = null;
            mServerCommsHelper.checkEulaStatus(Vendor.VendorName, new OnEulaStatusCallback() {
                @Override
                public void onEulaAlreadyAccepted(int eulaIndex) {
                    showFragment(R.id.configureBeaconsButton, null);
                }

                @Override
                public void onEulaFetched(int eulaIndex, String eula) {
                    Bundle eulaBundle = new Bundle();
                    eulaBundle.putString("eula", eula);
                    eulaBundle.putInt("eulaIndex", eulaIndex);
                    showFragment(FRAGMENT_EULA, eulaBundle);
                }

                @Override
                public void onEulaNotFound() {
                    showFragment(R.id.configureBeaconsButton, null);
                }

                @Override
                public void onNoEulaRequired() {
                    showFragment(R.id.configureBeaconsButton, null);
                }

                @Override
                public void onError(DatabaseError databaseError) {
                    showFragment(R.id.configureBeaconsButton, null);
                }
            });

        } else if (view.getId() == R.id.beaconFirmwareUpdateButton) {
            Intent intent = new Intent(this, FirmwareUpdateActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.ais_connect_button) {
            showFragment(R.id.ais_connect_button, null);
        } else if (view.getId() == R.id.ais_reconfigure_button) {
            showFragment(R.id.ais_reconfigure_button, null);
        } else if (view.getId() == R.id.myBeaconsButton) {
            showFragment(R.id.myBeaconsButton, null);
        } else if (view.getId() == R.id.beaconsConnect) {
            // Logs the press and starts a 30 second timer. If no beacon database was read within
            // that time the timer logs no_tag_detected, and it then clears the flag for the next
            // press.
            mConfigurationMode = null;
            mFirebaseAnalytics.logEvent("beacons_connect_pressed", null);
            mAnalyticsStartTime = System.currentTimeMillis();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!nfc_database_scanned) {
                        mFirebaseAnalytics.logEvent("no_tag_detected", null);
                    }
                    nfc_database_scanned = false;
                }
            }, 30000);
            showFragment(R.id.beaconsConnect, null);
        } else if (view.getId() == R.id.selfConfigureBeaconsButton) {
            // Anonymous users get no response from the self-configure button.
            if (!mIsUserAnon) {
                mConfigurationMode = ConfigurationMode.SELF_CONFIGURATION;
                showFragment(R.id.selfConfigureBeaconsButton, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no screen open over the home menu, back leaves the app; open screens are closed
        // below, one at a time.
        if (mMainMenu.getVisibility() == View.VISIBLE && getSupportFragmentManager().getFragments().size() == 0) {
            super.onBackPressed();
            return;
        }
        // The pop-up menu opens when a bottom navigation item is selected, so closing it also puts
        // the selection back on home. The listener is detached around that change so that
        // onNavigationItemSelected does not run clearUpFragments.
        if (mPopUpMenu.getVisibility() == View.VISIBLE) {
            mBottomNavigationView.setOnNavigationItemSelectedListener(null);
            mBottomNavigationView.setSelectedItemId(R.id.home);
            mBottomNavigationView.setOnNavigationItemSelectedListener(this);
            popUpMenuVisible(false);
            return;
        } else if (getSupportFragmentManager().getFragments().size() != 0) {
            super.onBackPressed();
            if (getSupportFragmentManager().getFragments().size() == 0) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                mConfigurationMode = null;
            } else {
                return;
            }
        }
        if (mMainMenu.getVisibility() == View.GONE) {
            showMainMenu();
        }
    }

    /**
     * Fades the top menu in over whichever submenu is showing, using the beacon menu when the AIS
     * menu is not visible. The title is set even when the top menu is already visible.
     */
    private void showMainMenu() {
        this.setTitle(R.string.home);
        if (mMainMenu.getVisibility() == View.VISIBLE) {
            // Already Visible No need to change
            return;
        }
        if (mAisMenu.getVisibility() == View.VISIBLE) {
            AnimationFactory.fadeOutFadeIn(mMainMenu, mAisMenu);
        } else {
            AnimationFactory.fadeOutFadeIn(mMainMenu, mBeaconMenu);
        }
    }

    /**
     * The beacon and AIS submenus are reached only from the top menu, so the fade always goes from
     * the top menu.
     */
    private void showBeaconMenu() {
        this.setTitle(R.string.beacons);
        AnimationFactory.fadeOutFadeIn(mBeaconMenu, mMainMenu);
    }

    private void showAisMenu() {
        this.setTitle(R.string.ais);
        AnimationFactory.fadeOutFadeIn(mAisMenu, mMainMenu);
    }

    /**
     * Hands over tempUsbConfigUri, which stays null until a CONNECT_USB_CONFIG result has arrived.
     */
    public void configureUSBMode(String requestedDeviceName, AISDeviceDataStructure aisDeviceDataStructure) {
        mUSBConfigManager.configureUSBMode(requestedDeviceName, aisDeviceDataStructure, tempUsbConfigUri);
    }

    /**
     * The OK button also fades the main content back in over the loading layout, so this dialog
     * ends a loading state after an error. It cannot be cancelled, so OK is the only way out and
     * that step always runs. The message is centred after show() because the dialog's views exist
     * only from then on.
     */
    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.buttonOk),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        AnimationFactory.fadeOutFadeIn(mMainContentLayout, mLoadingLayout);
                    }
                });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * On Yes, signs out and restarts the helper, resets the pop-up texts, disables the
     * data-dependent buttons and selects home. With the listener attached, that selection runs
     * clearUpFragments through onNavigationItemSelected. No leaves everything as it is.
     */
    private void showSignOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.Account_Confirm));
        builder.setMessage(getResources().getString(R.string.Account_SignOut));
        builder.setPositiveButton(getResources().getString(R.string.buttonYes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mServerCommsHelper.signOut();
                        mServerCommsHelper.start();
                        dialog.dismiss();
                        mPopUpMenu.setSignInOutText(getResources().getString(R.string.signIn));
                        mPopUpMenu.setSignInText(getResources().getString(R.string.not_signed_in));
                        setupMenuSystem();
                        mBottomNavigationView.setSelectedItemId(R.id.home);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.buttonNo),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * Drops the cached beacons and configurations and disables or hides every button that needs
     * them. A later signInComplete or onOwnedBeacons turns them back on.
     */
    private void setupMenuSystem() {
        mBeacons = null;
        mUserConfigurations = null;
        mMyBeaconsButton.setEnabled(false);
        mAisReconfigureButton.setEnabled(false);
        mAisConnectButton.setEnabled(false);
        mAisReconfigureButton.setEnabled(false);
        mBeaconFirmwareUpdateButton.setVisibility(View.GONE);
        mConfigureBeaconsButton.setVisibility(View.GONE);
        mPopUpMenu.enableAccountButton(false);
    }

    private void setupNoUsbFailureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.DialogError));
        builder.setMessage(getResources().getString(R.string.noUsbHostSupport));
        builder.setPositiveButton(getResources().getString(R.string.buttonOk),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * The positive button picks Class A and the negative button Class B. The dialog cannot be
     * cancelled, so one of the two USB modes is always started.
     */
    public void showUsbModeDeviceClassDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.deviceSelection));
        builder.setMessage(getResources().getString(R.string.deviceTypeMessage));
        builder.setPositiveButton(getResources().getString(R.string.deviceTypeClassA),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        configureUSBMode(AISDeviceDataStructure.CLASS_A_PRODUCT_NAME, null);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.deviceTypeClassB),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        configureUSBMode(AISDeviceDataStructure.CLASS_B_PRODUCT_NAME, null);
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * Runs after each sign-in, anonymous or not. It refreshes local beacon data, shows the buttons
     * the user's claims allow, may offer MFA setup, updates the pop-up menu, and fires the
     * requests for run-mode settings, AIS configurations and beacons.
     */
    @Override
    public void signInComplete(boolean isAnonymous, Map<String, Object> claims) {
        // Update all the beacon information in local storage
        BeaconDatabaseUpdater.updateBeaconConfigDatabase(this);
        mServerCommsHelper.getUserAccountDetails(this);
        // Both buttons are hidden first, then DEALER shows configuration and OCEAN shows
        // configuration plus firmware update. For example, claims that parse to DEALER only leave
        // the firmware button hidden. When claims is null the buttons keep their current state.
        if (claims != null) {
            mClaims = claims;
            final ArrayList<UserLevel> userLevel = UserLevel.parseUserLevel(claims);
            mConfigureBeaconsButton.setVisibility(View.GONE);
            mBeaconFirmwareUpdateButton.setVisibility(View.GONE);
            if (userLevel.contains(UserLevel.DEALER)) {
                mConfigureBeaconsButton.setVisibility(View.VISIBLE);
            }
            if (userLevel.contains(UserLevel.OCEAN)) {
                mBeaconFirmwareUpdateButton.setVisibility(View.VISIBLE);
                mConfigureBeaconsButton.setVisibility(View.VISIBLE);
            }
        }
        // The MFA offer depends on the askToEnrollMFA preference, which defaults to true and is
        // set false below on any non-anonymous sign-in. So it can appear only on the first
        // non-anonymous sign-in, and only if MFA is not already enabled.
        if (!isAnonymous) {
            if (getPreferences(MODE_PRIVATE).getBoolean("askToEnrollMFA", true)) {
                if (!mServerCommsHelper.isMultiFactorEnabled()) {
                    createDialog(R.string.mfa_setup, getResources().getString(R.string.setup_mfa_now), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showFragment(R.id.action_account, null);
                        }
                    }, true);
                }
            }
        }
        mIsUserAnon = isAnonymous;
        if (mIsUserAnon) {
            mPopUpMenu.setSignInText(getResources().getString(R.string.not_signed_in));
            mPopUpMenu.setSignInOutText(getResources().getString(R.string.signIn));
            mPopUpMenu.enableAccountButton(false);
        } else {
            mPopUpMenu.setSignInText(mServerCommsHelper.getUserEmail());
            mPopUpMenu.setSignInOutText(getResources().getString(R.string.signOut));
            mPopUpMenu.enableAccountButton(true);
            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            editor.putBoolean("askToEnrollMFA", false);
            editor.apply();
        }
        // Only the settings matter here. They are passed to WiFiConnectionActivity for free-run
        // mode, and stay null if that mode is started before they arrive.
        mServerCommsHelper.retrieveUserRunModeSettings(new OnDeviceHistoryRetreived() {
            @Override
            public void onDeviceHistory(ArrayList<AISDeviceDataStructure> history) {
                // no operation not required
            }

            @Override
            public void onDeviceSettings(RunModeSettings runModeSettings) {
                mRunModeSettings = runModeSettings;
            }
        });
        // This callback also ends the loading screen. It filters the list, sets the AIS buttons,
        // reveals the bottom navigation and sets mHasSignedIn. If the activity was opened by an
        // NDEF tag, that tag is read now, because onNewIntent skipped it before sign-in.
        mServerCommsHelper.retrieveUserConfigurations(new OnDeviceHistoryRetreived() {
            @Override
            public void onDeviceHistory(ArrayList<AISDeviceDataStructure> aisDeviceDataStructures) {
                if (aisDeviceDataStructures != null) {
                    // Removes entries from other vendors through the iterator, since removing from
                    // the list inside a for-each loop would throw. For example, entries [own,
                    // other, own] leave two, so both AIS buttons are enabled.
                    ListIterator<AISDeviceDataStructure> iter = aisDeviceDataStructures.listIterator();
                    while (iter.hasNext()) {
                        AISDeviceDataStructure deviceDataStructure = iter.next();
                        if (!deviceDataStructure.getVendor().equals(Vendor.VendorName)) {
                            iter.remove();
                        }
                    }
                    mUserConfigurations = aisDeviceDataStructures;
                    if (mUserConfigurations.size() > 0) {
                        mAisConnectButton.setEnabled(true);
                        mAisReconfigureButton.setEnabled(true);
                    } else {
                        mAisConnectButton.setEnabled(false);
                        mAisReconfigureButton.setEnabled(false);
                    }
                    clearWiFiConnections(mUserConfigurations);
                }else {
                    mAisConnectButton.setEnabled(false);
                    mAisReconfigureButton.setEnabled(false);
                }
                mBottomNavigationView.setVisibility(View.VISIBLE);
                mHasSignedIn = true;
                Intent intent = MainActivity.this.getIntent();
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
                    AnimationFactory.fadeOutFadeIn(mMainContentLayout, mLoadingLayout);
                    mMainMenu.setVisibility(View.GONE);
                    getNfcMessages(intent);
                } else {
                    AnimationFactory.fadeOutFadeIn(mMainContentLayout, mLoadingLayout);
                }
            }
            @Override
            public void onDeviceSettings(RunModeSettings runModeSettings) {
                // no operation not required
            }
        });
        mServerCommsHelper.getUserBeacons(this);
        // On Android 10 and later, devices from two specific manufacturers get a WiFi warning; the
        // manufacturer name is formatted into the message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) || "OnePlus".equalsIgnoreCase(Build.MANUFACTURER)) {
                showMessage(getResources().getString(R.string.warning), String.format(getResources().getString(R.string.wifi_android_10_issue), Build.MANUFACTURER));
            }
        }
    }

    /**
     * For each saved device, removes the network named from the base AIS SSID plus an underscore
     * and the serial number, and also the device's own stored SSID. For example, base SSID X and
     * serial 123 give X_123.
     */
    private void clearWiFiConnections(ArrayList<AISDeviceDataStructure> aisDeviceDataStructures) {
        for (AISDeviceDataStructure device :
                aisDeviceDataStructures) {
            String aisSSID = getResources().getString(R.string.AIS_HARDWARE_WIFI_SSID);
            aisSSID = aisSSID.concat("_").concat(device.getSerialNumber());
            mWifiCommsHelper.cleanUpWiFiNetwork(aisSSID);
            String beaconSSID = device.getWiFiSSID();
            mWifiCommsHelper.cleanUpWiFiNetwork(beaconSSID);
        }
    }

    /**
     * Hides the loading layout. A wrong MFA code reopens the code dialog and shows the enum's
     * error text. Every other error shows the message passed in data1.
     */
    @Override
    public void signInFailed(OnProgrammingStateChanged.Error errorType, String data1, String data2, String data3) {
        mLoadingLayout.setVisibility(View.GONE);
        if (errorType == OnProgrammingStateChanged.Error.SIGN_IN_ERROR_MFA_CODE_INCORRECT) {
            multiFactorAuthRequestSent();
            showMessage(getResources().getString(R.string.DialogError), getResources().getString(errorType.getTextID()));
        } else {
            showMessage(getResources().getString(R.string.DialogError), data1);
        }
    }

    @Override
    public void signInWithTokenFailed(String message) {
        showMessage(getResources().getString(R.string.DialogError), message);
    }

    /**
     * After an anonymous account is linked to email credentials, the claims are fetched again so
     * the visible buttons can change.
     */
    @Override
    public void accountsLinked(Bundle args) {
        mServerCommsHelper.refreshUserClaims();
    }

    @Override
    public void accountsLinkedError(String errorMessage) {
        showMessage(getResources().getString(R.string.Dialog_Complete), errorMessage);
    }

    @Override
    public void passwordResetComplete() {
        showMessage(getResources().getString(R.string.Dialog_Complete), getResources().getString(R.string.resetPasswordComplete));
    }

    @Override
    public void passwordResetFailed(String data1) {
        showMessage(getResources().getString(R.string.DialogError), data1);
    }

    @Override
    public void multiFactorAuthRequestFailed(String data1) {
        mLoadingLayout.setVisibility(View.GONE);
        showMessage(getResources().getString(R.string.error), data1);
    }

    /**
     * Only the first hint is checked. If it is a phone factor, a code is sent to that number; for
     * any other factor nothing happens here.
     */
    @Override
    public void signInSecondFactorChallenge(MultiFactorResolver mResolver) {
        this.mMultiFactorResolver = mResolver;
        if (this.mMultiFactorResolver.getHints().get(0).getFactorId().equals(PhoneMultiFactorGenerator.FACTOR_ID)) {
            // The user is enrolled with two-factor authentication with phone number
            // as the second factor.
            // This assumes that the user is enrolled with exactly the one second
            // factor at index 0.
            PhoneMultiFactorInfo selectedHint = (PhoneMultiFactorInfo)
                    this.mMultiFactorResolver.getHints().get(0);
            mServerCommsHelper.sendVerificationCodeToUser(this.mMultiFactorResolver.getSession(), null, this, selectedHint);
        }
    }

    @Override
    public void multiFactorAuthRequestEnrolled() {

    }

    @Override
    public void onMultiFactorUnenRollComplete(boolean complete, String data) {

    }

    @Override
    public void onMultiFactorChallengeAutoVerified(PhoneAuthCredential phoneAuthCredential) {

    }

    /**
     * Accepts exactly six digits. For example 123456 passes, while 12345 or 12a456 show the
     * security_code_error text. On confirm, the loading layout appears and the stored resolver is
     * used to finish sign-in.
     */
    @Override
    public void multiFactorAuthRequestSent() {
        DialogHelpers.createTextEntryDialog(this, R.string.mfa_title, getResources().getString(R.string.send_enter_verification), R.string.security_code_error, new LovelyTextInputDialog.TextFilter() {
            @Override
            public boolean check(String text) {
                return text.matches("\\d{6}");
            }
        }, new LovelyTextInputDialog.OnTextInputConfirmListener() {
            @Override
            public void onTextInputConfirmed(String text) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mServerCommsHelper.resolveSignInChallengeWithVerificationCode(text, mMultiFactorResolver);
            }
        });
    }

    /**
     * The Yes button runs the given listener. With showNo, a No button is added whose null
     * listener only closes the dialog.
     */
    public void createDialog(int title, String message, View.OnClickListener onClickListener, boolean showNo) {
        LovelyStandardDialog dialog = new LovelyStandardDialog(this, LovelyStandardDialog.ButtonLayout.HORIZONTAL);
        dialog
                .setTopColorRes(R.color.viewColourPrimary)
                .setIcon(R.drawable.ic_baseline_account_circle_50)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, onClickListener);
        if (showNo) {
            dialog.setNegativeButton(android.R.string.no, null);
        }
        dialog.show();
    }

    /**
     * Routes each returning activity by request code. Successful WiFi results open the
     * configuration or free-run screen with the returned extras. Firmware and programming results
     * go to the first matching fragment found, and a USB result saves its URI before opening the
     * USB screen, because that screen's constructor takes the URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONNECT_WIFI_CONFIG) {
            if (resultCode == SUCCESS && data != null) {
                Bundle args = data.getExtras();
                showFragment(FRAGMENT_AIS_CONFIG, args);
            }
        } else if (requestCode == CONNECT_WIFI_RUN) {
            if (resultCode == SUCCESS && data != null) {
                Bundle args = data.getExtras();
                showFragment(FRAGMENT_AIS_RUN, args);
            }
        } else if (requestCode == WiFiConnectionActivity.AIS_FIRMWARE_CODE) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof FreeRunFragment) {
                    (f).onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        } else if (requestCode == ProgrammingFragment.AIS_PROGRAM_CODE) {
            if (resultCode == SUCCESS) {
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f instanceof UserConfigEntryWiFiMainFragment) {
                        (f).onActivityResult(requestCode, resultCode, data);
                        break;
                    }
                }
            }
        } else if (requestCode == CONNECT_USB_CONFIG) {
            if (resultCode == SUCCESS && data != null) {
                tempUsbConfigUri = data.getData();
                Bundle args = data.getExtras();
                showFragment(FRAGMENT_AIS_USB_CONFIG, args);
            }
        }
    }

    /**
     * Home clears all screens; any other item only opens the pop-up menu. Returning true lets the
     * navigation view mark the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.home) {
            clearUpFragments();
        } else {
            popUpMenuVisible(true);
        }
        return true;
    }

    /**
     * Removes open fragments one by one. A fragment that is not CanExit makes the cast throw, so
     * it is removed at once. A CanExit fragment gets a ready confirmation builder; if canExit
     * returns false, the method stops and leaves the remaining screens and menus as they are. That
     * dialog's OK removes the fragment and runs this method again to go on with the rest.
     */
    public void clearUpFragments() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            CanExit exitInterface = null;
            AlertDialog.Builder builder = null;
            try {
                exitInterface = (CanExit) f;
                try {
                    final Fragment fragment = f;
                    builder = new AlertDialog.Builder(f.getContext(), R.style.MyAlertDialogStyle);
                    builder.setTitle(getResources().getString(R.string.DialogError));
                    builder.setMessage(getResources().getString(R.string.wantToExit));
                    builder.setPositiveButton(getResources().getString(R.string.buttonOk),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
                                    clearUpFragments();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.buttonNo),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                } catch (Exception exception) {

                }
            } catch (Exception exception) {
                // Ignore this is not a CanExit Fragment
            }
            if (exitInterface == null) {
                getSupportFragmentManager().beginTransaction().remove(f).commitNow();
            } else {
                if (exitInterface.canExit(builder)) {
                    getSupportFragmentManager().beginTransaction().remove(f).commit();
                } else {
                    return;
                }
            }
        }
        popUpMenuVisible(false);
        showMainMenu();
        this.setTitle(R.string.home);
    }

    /**
     * Closes the pop-up menu before opening the account management screen.
     */
    @Override
    public void onAccountButtonPressed() {
        popUpMenuVisible(false);
        showFragment(R.id.action_account, null);
    }

    /**
     * An anonymous user gets the account screen in sign-in mode, added under OVERLAY_FRAGMENT
     * without a back-stack entry. Sign-in results go to onFragmentResult, while password resets
     * use the inline listener registered here. A signed-in user gets the sign-out confirmation.
     */
    @Override
    public void onSignInOutPressed() {
        if (mServerCommsHelper.isUserAnon()) {
            popUpMenuVisible(false);
            final Bundle data = new Bundle();
            getSupportFragmentManager().setFragmentResultListener("SIGNINGIN", this, this);
            getSupportFragmentManager().setFragmentResultListener("RESETPASSWORD", this, new FragmentResultListener() {
                @Override
                public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                    removeFragment(OVERLAY_FRAGMENT);
                    String email = result.getString("mEmail");
                    mServerCommsHelper.resetUserPassword(email);
                }
            });
            data.putBoolean("SIGNINGIN", true);
            AccountFragment frag = new AccountFragment();
            frag.setArguments(data);
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.fragment_container_view, frag, "OVERLAY_FRAGMENT")
                    .commit();
        } else {
            // Show a dialogue asking are you sure you want to signout
            showSignOutDialog();
        }
    }

    /**
     * The listener is registered before the screen opens, so the SIGNINGUP result reaches
     * onFragmentResult.
     */
    @Override
    public void onSignUpPressed() {
        getSupportFragmentManager().setFragmentResultListener("SIGNINGUP", this, this);
        showAccountSignUp();
    }

    /**
     * Does nothing if no fragment has the tag. Several screens share OVERLAY_FRAGMENT, so only the
     * one the manager finds is removed.
     */
    private void removeFragment(String FragmentName) {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(FragmentName);
        if (frag != null) {
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
        }
    }

    private void popUpMenuVisible(Boolean show) {
        if (show) {
            mPopUpMenu.setVisibility(View.VISIBLE);
        } else {
            mPopUpMenu.setVisibility(View.GONE);
        }
    }

    public void addMenuOptions(List<Integer> menuList, PopUpMenuInteractionListener listener) {
        // A fragment re-created with the activity attaches before the layout is set; it adds its
        // options again when it starts.
        if (mPopUpMenu != null) {
            mPopUpMenu.addMenuItems(menuList, listener);
        }
    }

    /**
     * Builds the screen for a menu id or screen id, registers any result listener it needs, and
     * adds it to the container. It sets the back-stack name and a tag, which defaults to
     * OVERLAY_FRAGMENT. The NFC cases on a device without NFC show an error and return before any
     * transaction.
     */
    public void showFragment(int fragmentID, Bundle args) {
        popUpMenuVisible(false);
        Fragment fragmentToShow = null;
        String fragmentName = OVERLAY_FRAGMENT;
        switch (fragmentID) {
            // Both AIS selection cases share SelectAisDeviceFragment. Only the requested mode and
            // the result key differ, and the result comes back in onFragmentResult under that key.
            case R.id.ais_connect_button:
                getSupportFragmentManager().setFragmentResultListener(RC_FREE_RUN_MODE, this, this);
                Bundle freeRunMode = new Bundle();
                freeRunMode.putSerializable(USER_CONFIGS, mUserConfigurations);
                freeRunMode.putSerializable(MODE_REQUESTED, RC_FREE_RUN_MODE);
                fragmentToShow = new SelectAisDeviceFragment();
                fragmentToShow.setArguments(freeRunMode);
                backStackTransactionId = AIS_RUN;
                break;
            case R.id.ais_reconfigure_button:
                getSupportFragmentManager().setFragmentResultListener(RC_RECONFIGURE_MODE, this, this);
                Bundle reconfigureMode = new Bundle();
                reconfigureMode.putSerializable(USER_CONFIGS, mUserConfigurations);
                reconfigureMode.putSerializable(MODE_REQUESTED, RC_RECONFIGURE_MODE);
                fragmentToShow = new SelectAisDeviceFragment();
                fragmentToShow.setArguments(reconfigureMode);
                backStackTransactionId = AIS_CONFIG;
                break;
            case R.id.action_account:
                fragmentToShow = new ManageAccountFragment();
                break;
            case R.id.beaconsConnect:
                if (mDeviceHasNFC) {
                    fragmentToShow = NfcProgrammingFragment.newInstance(getResources().getString(R.string.product_generic),
                            null, false, null, this, false, true);
                    backStackTransactionId = NFC_PROGRAMMING_HUSK;
                } else {
                    showMessage(getResources().getString(R.string.error),
                            getResources().getString(R.string.noNfcError));
                    return;
                }
                break;
            // Uses the husk tag so onNewIntent and removeNfcFragmentHusk can find this screen.
            case R.id.selfConfigureBeaconsButton:
                if (mDeviceHasNFC) {
                    fragmentToShow = NfcProgrammingFragment.newInstance(getResources().getString(R.string.product_generic),
                            null, false, null, this, false, true);
                    backStackTransactionId = NFC_PROGRAMMING_HUSK;
                    fragmentName = NFC_PROGRAMMING_HUSK;
                } else {
                    showMessage(getResources().getString(R.string.error),
                            getResources().getString(R.string.noNfcError));
                    return;
                }
                break;
            case R.id.beaconsButton:
                fragmentToShow = new BeaconInformationFragment();
                fragmentToShow.setArguments(args);
                break;
            case R.id.myBeaconsButton:
                Bundle userBeacons = new Bundle();
                userBeacons.putSerializable(USER_BEACONS, mBeacons);
                SelectBeaconDeviceFragment selectBeaconDeviceFragment = new SelectBeaconDeviceFragment();
                selectBeaconDeviceFragment.mPreviouslyConfiguredBeacons = mPrevoiuslyConfiguredBeacons;
                selectBeaconDeviceFragment.setArguments(userBeacons);
                selectBeaconDeviceFragment.setListener(this);
                fragmentToShow = selectBeaconDeviceFragment;
                break;
            // The args parameter is not used here; the screen receives the account information,
            // the parsed claims, the configuration mode and token, and the beacon read from the
            // last tag.
            case R.id.configureBeaconsButton:
                if (mDeviceHasNFC) {
                    fragmentToShow = new BeaconConfigFragment(mServerCommsHelper, this);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("accountInformation", mAccountInformation);
                    bundle.putSerializable("claims", UserLevel.parseUserLevel(mClaims));
                    bundle.putSerializable("configurationMode", mConfigurationMode);
                    bundle.putSerializable("configurationToken", mConfigurationToken);
                    bundle.putParcelable("beaconBasicInformation", mBeaconBasicInformation);
                    fragmentToShow.setArguments(bundle);
                    backStackTransactionId = BEACON_CONFIG;
                    fragmentName = BEACON_CONFIG;
                    break;
                } else {
                    showMessage(getResources().getString(R.string.error),
                            getResources().getString(R.string.noNfcError));
                    return;
                }
            case FRAGMENT_AIS_CONFIG:
                fragmentToShow = new UserConfigEntryWiFiMainFragment();
                fragmentToShow.setArguments(args);
                break;
            case FRAGMENT_AIS_RUN:
                fragmentToShow = new FreeRunFragment();
                fragmentToShow.setArguments(args);
                break;
            case FRAGMENT_AIS_USB_CONFIG:
                fragmentToShow = new UserConfigEntryUsbMainFragment(tempUsbConfigUri);
                fragmentToShow.setArguments(args);
                break;
            case FRAGMENT_ACCOUNT_SIGN_UP:
                fragmentToShow = new AccountFragment();
                break;
            // The bottom navigation stays hidden until the EULA screen answers under RC_EULA.
            case FRAGMENT_EULA:
                mBottomNavigationView.setVisibility(View.GONE);
                getSupportFragmentManager().setFragmentResultListener(RC_EULA, this, this);
                fragmentToShow = new EulaFragment();
                fragmentToShow.setArguments(args);
                break;
            case FRAGMENT_PURCHASE_CONFIGURATIONS:
                getSupportFragmentManager().setFragmentResultListener(RC_PURCHASE_CONFIGURATIONS, this, this);
                InAppPurchaseFragment fragment = new InAppPurchaseFragment();
                fragmentToShow = fragment;
                fragmentToShow.setArguments(args);
                break;
        }


        // In self-configuration mode the beacon configuration screen is added hidden.
        // removeNfcFragmentHusk shows it later, in the same transaction that removes the NFC
        // screen.
        if (fragmentName.equals(BEACON_CONFIG)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .addToBackStack(backStackTransactionId)
                    .add(R.id.fragment_container_view, fragmentToShow, fragmentName);
            if (mConfigurationMode == ConfigurationMode.SELF_CONFIGURATION) {
                transaction.hide(fragmentToShow);
            }
            transaction.commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setReorderingAllowed(true)
                    .addToBackStack(backStackTransactionId)
                    .add(R.id.fragment_container_view, fragmentToShow, fragmentName)
                    .commit();
        }

        // Every screen added here is on the back stack, so the up arrow is always shown
        // afterwards.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Handles the results of the screens opened by this activity. Each key gets its own next step:
     * sign-in, account linking, password reset, AIS connection, EULA acceptance or purchase.
     */
    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        switch (requestKey) {
            // Closes the account screen and shows the loading layout. The outcome arrives in
            // signInComplete or signInFailed, which end that loading state.
            case "SIGNINGIN":

                removeFragment(OVERLAY_FRAGMENT);
                String email = result.getString("mEmail");
                String password = result.getString("PASS");
                AnimationFactory.fadeOutFadeIn(mLoadingLayout, mMainContentLayout);
                mServerCommsHelper.signIn(email, password);
                break;

            case "SIGNINGUP":
                removeFragment(OVERLAY_FRAGMENT);

                // The email and password from the sign-up screen become a credential that is
                // linked to the current account; accountsLinked then refreshes the claims.
                AuthCredential credential = EmailAuthProvider.getCredential(result.getString("mEmail"), result.getString("PASS"));
                mServerCommsHelper.linkAccounts(credential, result);

                break;

            case "RESETPASSWORD":
                removeFragment(OVERLAY_FRAGMENT);
                String emailAddress = result.getString("mEmail");
                mServerCommsHelper.resetUserPassword(emailAddress);
                break;

            // The chosen connection mode decides between USB configuration and the WiFi connection
            // activity; any other mode value does nothing.
            case RC_RECONFIGURE_MODE:
                String commsMode = result.getString(SelectAisDeviceFragment.CONNECT_MODE);
                if (commsMode.equals(SelectAisDeviceFragment.START_USB)) {
                    AISDeviceDataStructure aisDeviceDataStructure = result.getParcelable(SelectAisDeviceFragment.PRODUCT_CONFIG);
                    configureUSBMode(result.getString(SelectAisDeviceFragment.PRODUCT_NAME), aisDeviceDataStructure);
                } else if (commsMode.equals(SelectAisDeviceFragment.START_WIFI)) {
                    Intent intent = new Intent(MainActivity.this, WiFiConnectionActivity.class);
                    intent.putExtra(RUN_MODE, RC_RECONFIGURE_MODE);
                    intent.putExtra(SSID_NAME, result.getString(SelectAisDeviceFragment.WIFI_SSID));
                    intent.putExtra(SSID_PASSWORD, result.getString(SelectAisDeviceFragment.WIFI_PASSWORD));
                    intent.putExtra(SelectAisDeviceFragment.INFRASTRUCTURE_IP, result.getString(SelectAisDeviceFragment.INFRASTRUCTURE_IP));
                    startActivityForResult(intent, CONNECT_WIFI_CONFIG);
                }
                break;

            // Free-run mode always goes over WiFi and also passes the run-mode settings loaded at
            // sign-in.
            case RC_FREE_RUN_MODE:
                Intent intent = new Intent(MainActivity.this, WiFiConnectionActivity.class);
                intent.putExtra(RUN_MODE, RC_FREE_RUN_MODE);
                intent.putExtra(SSID_NAME, result.getString(SelectAisDeviceFragment.WIFI_SSID));
                intent.putExtra(SSID_PASSWORD, result.getString(SelectAisDeviceFragment.WIFI_PASSWORD));
                intent.putExtra(SelectAisDeviceFragment.INFRASTRUCTURE_IP, result.getString(SelectAisDeviceFragment.INFRASTRUCTURE_IP));
                intent.putExtra(RUN_MODE_SETTINGS, mRunModeSettings);
                startActivityForResult(intent, CONNECT_WIFI_RUN);
                break;
            // A declined EULA only closes the screen. An accepted one records its index and opens
            // the configuration screen.
            case RC_EULA:
                removeFragment(OVERLAY_FRAGMENT);
                mBottomNavigationView.setVisibility(View.VISIBLE);
                if (result.getBoolean("isEulaAccepted")) {
                    int eulaIndex = result.getInt("eulaIndex");
                    mServerCommsHelper.setEulaStatus(eulaIndex, Vendor.VendorName);
                    showFragment(R.id.configureBeaconsButton, null);
                }
                break;
            // The chosen product id is looked up in the product details from the last query. With
            // no match, no purchase starts.
            case RC_PURCHASE_CONFIGURATIONS:
                removeFragment(OVERLAY_FRAGMENT);
                String productID = result.getString("product_id");
                for (ProductDetails details : mProductDetailsList) {
                    if (details.getProductId().equals(productID)) {
                        mBillingManager.initiatePurchaseFlow(details);
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Only NDEF intents are read, and only the first message. Its records are scanned in order;
     * each non-octet-stream record before the database record is stored under AUTOSTART_URL, a
     * later one replacing an earlier one. The first octet-stream record is parsed as the beacon
     * database and ends the scan.
     */
    public void getNfcMessages(Intent intent) {
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            BeaconBasicData basicData = null;
            Parcelable[] rawBeaconData = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawBeaconData != null) {
                NdefMessage[] beaconData = new NdefMessage[rawBeaconData.length];
                for (int i = 0; i < beaconData.length; i++) {
                    beaconData[i] = (NdefMessage) rawBeaconData[i];
                }
                Bundle args = new Bundle();
                for (NdefRecord rec : beaconData[0].getRecords()) {
                    if (rec.toMimeType() != null && rec.toMimeType().equals("application/octet-stream")) {
                        // returns the payload of the record as a String
                        String text = new String(rec.getPayload(), StandardCharsets.UTF_8);
                        // The database class is chosen by the text found in the payload, checked
                        // in this order. For example, a payload containing M200 becomes a
                        // Mob2BeaconDatabase; one containing both PATH AIS and MOB2 becomes a
                        // SartBeaconDatabase, since that test runs first. Anything else is read as
                        // Plb3.
                        if (text.contains("S200SART") || text.contains("PATH AIS")) {
                            basicData = new SartBeaconDatabase(rec.getPayload(), UserLevel.STANDARD_CUSTOMER);
                        } else if (text.contains("MOB2") || text.contains("M200")) {
                            basicData = new Mob2BeaconDatabase(rec.getPayload(), UserLevel.STANDARD_CUSTOMER);
                        } else {
                            basicData = new Plb3BeaconDatabase(rec.getPayload(), UserLevel.STANDARD_CUSTOMER);
                        }
                        nfc_database_scanned = true;
                        mAnalyticsEndTime = System.currentTimeMillis();
                        long analyticsTime = mAnalyticsEndTime - mAnalyticsStartTime;
                        Bundle bundle = new Bundle();
                        bundle.putLong("time_taken", analyticsTime);
                        mFirebaseAnalytics.logEvent("nfc_database_received", bundle);
                        try {
                            // A product this vendor does not accept shows an error and stops, so
                            // no screen opens.
                            if (!Vendor.isBeaconProductValid(basicData.getProductName())) {
                                DialogHelpers.showDialogWithPositiveListener(
                                        this, R.string.error, getResources().getString(R.string.errorProductAppMismatch),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        });
                                return;
                            }
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        args.putParcelable("BEACON_DATABASE", rec);
                        break;
                    } else {
                        args.putParcelable("AUTOSTART_URL", rec);
                    }
                }
                mLoadingLayout.setVisibility(View.GONE);
                // In self-configuration mode the beacon's identity is sent to the server. The
                // returned code decides between opening the configuration screen with the new
                // token and offering more configurations for purchase. In the normal mode the
                // beacon information screen opens with the records read.
                if (mConfigurationMode==ConfigurationMode.SELF_CONFIGURATION) {
                    if (basicData == null) {
                        mFirebaseAnalytics.logEvent("nfc_scanned_no_database", null);
                        return;
                    }
                    try {
                        mBeaconBasicInformation = new BeaconBasicInformation(basicData.getProductName(), basicData.getSerialNumber(), String.valueOf(basicData.getTac()), basicData.getProductCode(), basicData.getRakonOscSerialNumber());
                        mServerCommsHelper.getBeaconSelfConfigurationStatus(mBeaconBasicInformation)
                                .addOnCompleteListener(task -> {
                                    if (task.isSuccessful()) {
                                        try {
                                            // Task completed successfully
                                            JSONObject result = task.getResult();
                                            // Code 200 stores the token and stops reader mode. It
                                            // opens the configuration screen, which showFragment
                                            // adds hidden in this mode, and commits a second hide
                                            // as well. Codes other than 200 and 400 do nothing.
                                            if (result.getInt("code") == 200) {
                                                // Token for beacon configuration retrieved.
                                                mConfigurationToken = result.getString("token");
                                                mNfcAdapter.disableReaderMode(this);
                                                mLoadingLayout.setVisibility(View.VISIBLE);
                                                mLoadingLayout.setAlpha(1f);
                                                showFragment(R.id.configureBeaconsButton, args);
                                                final Fragment originalFragment = (Fragment) getSupportFragmentManager().findFragmentByTag(BEACON_CONFIG);
                                                if (originalFragment != null) {
                                                    getSupportFragmentManager().beginTransaction().hide(originalFragment).commit();
                                                }
                                                mLoadingLayout.setVisibility(View.GONE);

                                            } else if (result.getInt("code") == 400) {
                                                // Token not retrieved atempt to show dialogue
                                                mLoadingLayout.setVisibility(View.GONE);
                                                // Both buttons remove the NFC screen; the second
                                                // also starts the product query for buying more
                                                // configurations.
                                                DialogHelpers.createMessageDialog(this, R.string.error, getResources().getString(R.string.no_configurations_left), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        removeNfcFragmentHusk();
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        removeNfcFragmentHusk();
                                                        getIAP();
                                                    }
                                                }).show();
                                            }
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }
                                    } else {
                                        // Task failed with an exception
                                        Exception exception = task.getException();
                                        DialogHelpers.showConfirmationDialog(MainActivity.this, R.string.error,
                                                exception != null && exception.getLocalizedMessage() != null ? exception.getLocalizedMessage() : "");
                                    }
                                });
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    this.showFragment(R.id.beaconsButton, args);
                }
            } else {
                mFirebaseAnalytics.logEvent("nfc_scanned_no_database", null);
            }
        }
    }


    public void removeMenuOptions() {
        mPopUpMenu.removeMenuItems();
    }

    @Override
    public void onBeaconOwned(@NonNull String requestedBeaconSerialNumber) {

    }

    @Override
    public void onBeaconNotOwned() {

    }

    /**
     * Titles go to the custom toolbar TextView, not the activity title, so every setTitle call
     * needs mToolBarTitle to be set first.
     */
    @Override
    public void setTitle(int resID)  {
        mToolBarTitle.setText(resID);
    }


    /**
     * The cancel button inside a fragment acts like the back key.
     */
    @Override
    public void onFragmentButtonPressed(int fragmentID) {
        if (fragmentID == R.id.button_cancel) {
            onBackPressed();
        }
    }

    /**
     * Removes the NFC screen and shows a hidden configuration screen in a single transaction, so
     * the user sees the configuration screen take its place. Either step is skipped if its
     * fragment is not found.
     */
    @Override
    public void removeNfcFragmentHusk() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        final Fragment nfcHuskFragment = fragmentManager.findFragmentByTag(NFC_PROGRAMMING_HUSK);
        final Fragment beaconConfigFragment = fragmentManager.findFragmentByTag(BEACON_CONFIG);

        if (nfcHuskFragment != null) {
            transaction.remove(nfcHuskFragment);
        }

        if (beaconConfigFragment != null) {
            if (beaconConfigFragment.isHidden()) {
                transaction.show(beaconConfigFragment);
            }
        }
        transaction.commit();
    }

    @Override
    public void onBeaconAdded() {

    }

    public void showAccountSignUp() {
        showFragment(FRAGMENT_ACCOUNT_SIGN_UP, null);
    }

    @Override
    public void onAccountStaticInformation(DataSnapshot dataSnapshot) {

    }

    @Override
    public void onNoAccountStaticInformationAvailable() {

    }

    @Override
    public void onUserEmailIsVerified(boolean isVerified) {

    }

    @Override
    public void onUserVerificationEmailHasBeenSent(boolean ifSuccessful) {

    }


    /**
     * Reloads the user, then fetches the claims again, which can change the visible buttons.
     */
    public void reloadUser() {
        mServerCommsHelper.reloadUser(new OnReloadUser() {
            @Override
            public void userReloaded() {
                mServerCommsHelper.refreshUserClaims();
            }
        });
    }

    @Override
    public void onExistingAccountInformationRetrieved(AccountInformation aisAccountInformation) {
        mAccountInformation = aisAccountInformation;
    }

    @Override
    public void onBeaconMetaDataChanged(BeaconBasicInformation beaconBasicInformation) {
        mServerCommsHelper.updateBeaconMetaData(beaconBasicInformation, this);
    }

    /**
     * Any non-null list enables My Beacons, an empty one included; null disables it. The list is
     * what showFragment passes to the beacon selection screen.
     */
    @Override
    public void onOwnedBeacons(ArrayList beacons) {
        mMyBeaconsButton.setEnabled((beacons != null));
        mBeacons = beacons;
    }

    @Override
    public void onBeaconMetaDataUpdateFailed() {
        DialogHelpers.showConfirmationDialog(MainActivity.this, R.string.error, getResources().getString(R.string.beaconMetaDataUpdateFailed));
    }


    /**
     * SELF_CONFIGURATION sends scanned tags to the configuration token request; a null mode keeps
     * the normal information flow.
     */
    public enum ConfigurationMode {
        SELF_CONFIGURATION,
        VIEW_BEACON_INFORMATION
    }

    @Override
    public void onBeaconRegistered() {

    }

    @Override
    public void onBeaconNotRegistered() {

    }

    @Override
    public void onPreviouslyConfiguredBeaconsByUser(Map<String, Map<String, Object>> map) {
        mPrevoiuslyConfiguredBeacons = map;
    }

    @Override
    public void onConsumeFinished(String token, BillingResult result) {
    }

    /**
     * Queries the billing manager for four product ids; the answer arrives in
     * onProductDetailsResponse.
     */
    public void getIAP() {
        ArrayList<String> productList = new ArrayList<>();

        productList.add("android.test.purchased");
        productList.add("android.test.canceled");
        productList.add("android.test.refunded");
        productList.add("android.test.item_unavailable");

        mBillingManager.querySkuDetailsAsync(productList, this);
    }

    @Override
    public void onBillingClientSetupFinished() {
        // Billing Client set up successfully
    }

    /**
     * Acts only on an OK response that contains at least one purchased item. It then requests five
     * more configurations for the beacon read in the last self-configuration scan.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                || !hasCompletedPurchase(list)) {
            return;
        }
        mServerCommsHelper.addUserBeaconConfigurations(5,mBeaconBasicInformation)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        try {
                            // Task completed successfully
                            JSONObject result = task.getResult();
                            int x = result.getInt("code");
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        // Task failed with an exception
                        Exception exception = task.getException();
                    }
                });
    }

    /**
     * Returns true if any entry is purchased. For example, a list of one pending and one purchased
     * entry gives true, while a null or empty list gives false.
     */
    private boolean hasCompletedPurchase(List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the queried details for the later lookup by id, and gives the purchase screen three
     * fixed display items. A choice made there starts a purchase only if its id is also in the
     * stored details. The transaction runs through runOnUiThread, since this callback can arrive
     * off the main thread.
     */
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        mProductDetailsList = list;
        Bundle bundle = new Bundle();
        ArrayList<ProductDetails> productList = new ArrayList<>();
        ArrayList<InAppPurchaseItem> InAppProductList = new ArrayList<>();

        InAppPurchaseItem product1 = new InAppPurchaseItem();
        product1.setName("No Ads");
        product1.setDescription("Remove all ads from the app");
        product1.setPrice("$1.99");
        product1.setProductId("com.example.noads");

        InAppPurchaseItem product2 = new InAppPurchaseItem();
        product2.setName("Premium Subscription");
        product2.setDescription("Unlock all premium features");
        product2.setPrice("$4.99");
        product2.setProductId("com.example.premium");
        InAppPurchaseItem Item1 = new InAppPurchaseItem();
        Item1.setName("Test Product");
        Item1.setDescription("This is a test product");
        Item1.setPrice("$0.99");
        Item1.setProductId("android.test.purchased");

        InAppProductList.add(product1);
        InAppProductList.add(product2);
        InAppProductList.add(Item1);


        bundle.putParcelableArrayList("product_details_list", InAppProductList);
        this.runOnUiThread(new Runnable() {
            public void run() {
                showFragment(FRAGMENT_PURCHASE_CONFIGURATIONS, bundle);
            }
        });
    }

    @Override
    public void onFragmentResumed(BaseBeaconConfigFragment newFragment) {

    }
}
