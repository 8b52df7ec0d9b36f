/*
 * Runs the live AIS session screen: it connects to the device over WiFi, loads its run-mode
 * settings and fans the incoming NMEA data out to pager pages and pop-ups. Startup is a chain.
 * signInComplete builds the pager, the sentence reader and the AIS processor, then asks a service
 * for the firmware version. That reply, back through onActivityResult, starts a looper thread
 * whose handler carries every socket write. onConnected then fetches the settings, and a valid
 * reply shows the UI and starts a reading thread. Child fragments join listener lists when created
 * and leave them when destroyed, and callbacks reach them as runnables posted to the main looper.
 * stopProcesses sets mIsStopping, which silences error dialogs, and shuts down the timer, readers,
 * WiFi, socket and looper.
 */
package com.zaltefen.config.peldario.runmode;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.info.PopUpMenuInteractionListener;
import com.zaltefen.config.peldario.home.MainActivity;
import com.zaltefen.config.peldario.home.SelectAisDeviceFragment;
import com.zaltefen.config.peldario.runmode.customparsers.THSParser;
import com.zaltefen.config.peldario.runmode.customparsers.TRLParser;
import com.zaltefen.config.peldario.runmode.customparsers.interfaces.TRLSentence;
import com.zaltefen.config.peldario.runmode.formatters.SentenceSanitation;
import com.zaltefen.config.peldario.runmode.fragments.FreeRunConfigPageFragment;
import com.zaltefen.config.peldario.runmode.fragments.FriendManagementFragment;
import com.zaltefen.config.peldario.runmode.fragments.FunctionalLogFragment;
import com.zaltefen.config.peldario.runmode.fragments.GeneralSettingsFragment;
import com.zaltefen.config.peldario.runmode.fragments.InstrumentsFragment;
import com.zaltefen.config.peldario.runmode.fragments.OwnShipSettingsFragment;
import com.zaltefen.config.peldario.runmode.fragments.OwnshipGpsInfoFragment;
import com.zaltefen.config.peldario.runmode.fragments.TargetDetailFragment;
import com.zaltefen.config.peldario.runmode.fragments.TargetListFragment;
import com.zaltefen.config.peldario.runmode.interfaces.AlarmStatusCallback;
import com.zaltefen.config.peldario.runmode.interfaces.FreeRunServerInterface;
import com.zaltefen.config.peldario.runmode.interfaces.OnNewBeaconAlert;
import com.zaltefen.config.peldario.runmode.interfaces.OnNewCpaAlert;
import com.zaltefen.config.peldario.runmode.interfaces.OnNewFunctionalLogSentence;
import com.zaltefen.config.peldario.runmode.interfaces.OnNewInstrumentSentence;
import com.zaltefen.config.peldario.runmode.interfaces.RunModeSettingsUpdated;
import com.zaltefen.config.peldario.runmode.interfaces.ServerInterface;
import com.zaltefen.config.peldario.runmode.interfaces.SettingsChanged;
import com.zaltefen.config.peldario.runmode.interfaces.TargetsUpdated;
import com.zaltefen.config.peldario.runmode.system.AisProcessor;
import com.zaltefen.config.peldario.runmode.system.AlarmHelper;
import com.zaltefen.config.peldario.runmode.system.FunctionalLogHelper;
import com.zaltefen.config.peldario.home.WiFiConnectionActivity;
import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.gson.Gson;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.marineapi.nmea.io.ExceptionListener;
import net.sf.marineapi.nmea.io.SentenceReader;
import net.sf.marineapi.nmea.parser.SentenceFactory;
import net.sf.marineapi.nmea.parser.UnsupportedSentenceException;
import net.sf.marineapi.nmea.sentence.RMCSentence;
import net.sf.marineapi.nmea.sentence.Sentence;
import net.sf.marineapi.nmea.sentence.VTGSentence;
import net.sf.marineapi.nmea.util.DataStatus;
import net.sf.marineapi.provider.PositionProvider;
import net.sf.marineapi.provider.event.PositionEvent;
import net.sf.marineapi.provider.event.PositionListener;

import peldario.com.oceansignalsdk.datastructures.ais.FreeRunSettingsResponse;
import peldario.com.oceansignalsdk.datastructures.ais.FriendStructure;
import peldario.com.oceansignalsdk.datastructures.ais.GeneralSettings;
import peldario.com.oceansignalsdk.datastructures.ais.OwnshipSettings;
import peldario.com.oceansignalsdk.datastructures.ais.Response;
import peldario.com.oceansignalsdk.datastructures.ais.RunModeSettings;
import peldario.com.oceansignalsdk.firmware.FirmwareFeatures;
import peldario.com.oceansignalsdk.networking.external.OnAuthStateChanged;
import peldario.com.oceansignalsdk.networking.external.OnProgrammingStateChanged;
import peldario.com.oceansignalsdk.networking.external.ServerCommsHelper;
import peldario.com.oceansignalsdk.networking.internal.FreeRunModeCallback;
import peldario.com.oceansignalsdk.networking.internal.NetworkComms;
import peldario.com.oceansignalsdk.networking.internal.NetworkCommsIntentService;
import peldario.com.oceansignalsdk.networking.internal.WiFiCommsHelper;
import peldario.com.oceansignalsdk.nmea.MessageSequenceCreationFactory;
import peldario.com.oceansignalsdk.nmea.NMEAALR;
import peldario.com.oceansignalsdk.nmea.NMEACreatorFactory;
import peldario.com.oceansignalsdk.nmea.NMEAPOS;
import peldario.com.oceansignalsdk.nmea.NMEAPOSBROADCAST;
import peldario.com.oceansignalsdk.nmea.NMEAParser;
import peldario.com.oceansignalsdk.nmea.NMEASentence;

/**
 * Passed as `this` to NetworkComms, AlarmHelper, ServerCommsHelper, AisProcessor and the child
 * pages, so one object receives device, auth, alarm, position and settings callbacks and relays
 * them to the registered pages.
 */
public class FreeRunFragment extends Fragment implements FreeRunModeCallback, AlarmStatusCallback, FreeRunServerInterface, PositionListener, ExceptionListener, TargetListFragment.OnListFragmentInteractionListener, OnNewInstrumentSentence, ViewPager.OnPageChangeListener, OnAuthStateChanged, RunModeSettingsUpdated, OnNewCpaAlert, OnNewFunctionalLogSentence, PopUpMenuInteractionListener {

    /**
     * Page indexes, used by the adapter's getItem and destroyItem and by onPageSelected for
     * titles; the last index is unreachable once NUM_PAGES drops to 3.
     */
    private static final int PAGE_1_CONFIG = 0;
    private static final int PAGE_2_GPS = PAGE_1_CONFIG + 1;
    private static final int PAGE_3_TARGET = PAGE_2_GPS + 1;
    private static final int PAGE_4_INSTRUMENTS = PAGE_3_TARGET + 1;
    /**
     * Bounds newInvalidResponse: the counter rises from 0 to 10 with a retry each time, so the
     * eleventh invalid reply in a row shows the dialog instead.
     */
    private final int mRetryLimit = 10;
    /**
     * Back-stack name shared by every pop-up, so a single inclusive pop by this name removes all
     * open pop-ups at once.
     */
    private final String POP_UP_FRAGMENT = "POP_UP_FRAGMENT";
    /**
     * Static, so the value survives across instances; onCreateView sets it back to 4 before a new
     * pager exists, and a firmware reply without multiplexing lowers it to 3.
     */
    private static int NUM_PAGES = 4;
    private LinearLayout mLoadingLayout, mViewContent;
    private TextView mLoadingLabel;

    /**
     * Latest settings reply; processBroadcast updates it in place. The config page may be built
     * before the first reply, while this is still null, and then gets the reply through
     * onNewFreeRunSettingsResponse because getItem registers it as a ServerInterface.
     */
    private FreeRunSettingsResponse mFreeRunSettingsResponse;
    private CompoundButton.OnCheckedChangeListener mCheckedChangedListener;

    private AlarmHelper mAlarmHelper;
    /**
     * Points at the config page while the pager holds it and is null otherwise, so NewAlarmData
     * drops alarms while that page is destroyed.
     */
    private AlarmStatusCallback mAlarmStatusCallback;
    /**
     * Created in signInComplete; handleFirmwareComplete adds a listener to it, so sign-in must
     * finish before the firmware reply is handled, which holds because getFirmware is the last
     * step of signInComplete.
     */
    private SentenceReader mReader;
    private AisProcessor mAisProcessor;
    /**
     * One Timer for the fragment's life; stopProcesses cancels it, and a cancelled java.util.Timer
     * cannot schedule new tasks.
     */
    private Timer mSilentModePollTimer;
    /**
     * First-in first-out queue of switches waiting for the device's reply; processSentence matches
     * each ack or error against the head, so entries must be added in the order their commands are
     * sent.
     */
    private ArrayList<CompoundButton> mPendingAck;
    private NetworkComms mNetworkComms;
    private WiFiCommsHelper mWifiCommsHelper;
    /**
     * Consecutive invalid settings replies; onConnected resets it, so each connection gets the
     * full retry budget.
     */
    private int mFailCounter;
    /**
     * Device address from the arguments; when null, the IP in the app resources is used for both
     * the firmware request and the socket.
     */
    private String mSelectedIPAddress;

    /**
     * Listener lists, changed only through the synchronized register and unRegister methods; loops
     * that walk a snapshotOf copy cannot be disturbed by a page joining or leaving mid-loop.
     */
    private ArrayList<PositionListener> mPositionListenerArray;
    private ArrayList<TargetsUpdated> mTargetListenerArray;
    private ArrayList<OnNewInstrumentSentence> mOnNewInstrumentSentence;
    private ArrayList<OnNewBeaconAlert> mOnNewBeaconArray;
    private ArrayList<SettingsChanged> mSettingsChangedArray;
    private ArrayList<ServerInterface> mServerInterfaceListenerArray;
    private ViewPager mPager;
    private DotsIndicator mDotsIndicator;
    private ScreenSlidePagerAdapter mPagerAdapter;
    /**
     * Source that mReader reads from; sentences are pushed in with addSentence rather than read
     * from a stream.
     */
    private SimpleDataReader mSimpleNmeaDataReader;
    private PositionProvider mPositionProvider;
    /**
     * Latest sentence per sentence id; the same map object is handed to the instruments page, so
     * that page reads the live contents.
     */
    private ConcurrentHashMap<String, Sentence> mInstrumentSentences;
    /**
     * The only silent-mode task that can be cancelled; replaced or cleared on the network thread
     * in startPollingForSilentMode.
     */
    private TimerTask mSilentModePollTask;

    private RunModeSettings mRunModeSettings;

    private Thread mMainHandlerThread;
    /**
     * mUserInterfaceHandler posts to the main looper; mBackgroundNetworkHandler belongs to the
     * network thread and stays null until a firmware reply starts that thread.
     */
    private Handler mUserInterfaceHandler, mBackgroundNetworkHandler;
    private DialogHelper mDialogHelper;
    /**
     * Child manager holding both the pager pages and the pop-ups placed in the popUpFragment
     * container.
     */
    private FragmentManager mLocalChildFragmentManager;

    private MainActivity mMainActivity;
    private FirmwareFeatures mFirmwareFeatures;
    private FunctionalLogHelper mFunctionalLogHelper;
    private int mSelectedMenuItemId;
    /**
     * Set once by stopProcesses and never cleared; onError, showError and the reading thread check
     * it so teardown errors open no dialog.
     */
    private boolean mIsStopping;

    private ServerCommsHelper mServerCommsHelper;


    public FreeRunFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds the view and everything that does not need sign-in: helpers, listener lists, parsers,
     * settings and the back key handling; the pager and readers wait for signInComplete.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_free_run_mode_main, container, false);


        // The arguments must be present, since getString is called on them below without a null
        // check.
        final Bundle bundle = getArguments();
        mLocalChildFragmentManager = getChildFragmentManager();
        // Friend pop-ups are registered for beacon alerts in onMenuButtonPressed, and the pager
        // adapter never sees them, so this callback removes each one when it is destroyed; false
        // limits it to direct children of this manager.
        mLocalChildFragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                if (f instanceof FriendManagementFragment) {
                    unRegisterBeaconAlert((FriendManagementFragment) f);
                }
            }
        }, false);

        mPager = view.findViewById(R.id.pager);
        mLoadingLayout = view.findViewById(R.id.loadingLayout);
        mLoadingLabel = view.findViewById(R.id.loadingLabel);
        mViewContent = view.findViewById(R.id.viewContent);

        // The helper reports alarms back through NewAlarmData on this fragment.
        mAlarmHelper = new AlarmHelper(getContext(), this);
        mSilentModePollTimer = new Timer();
        mPendingAck = new ArrayList<>();

        // get context to manage wifi connections
        mWifiCommsHelper = new WiFiCommsHelper(getActivity());
        mUserInterfaceHandler = new Handler(Looper.getMainLooper());

        mPositionListenerArray = new ArrayList<>();
        mTargetListenerArray = new ArrayList<>();
        mOnNewInstrumentSentence = new ArrayList<>();
        mOnNewBeaconArray = new ArrayList<>();
        mInstrumentSentences = new ConcurrentHashMap<>();
        mSettingsChangedArray = new ArrayList<>();

        mDialogHelper = new DialogHelper(getContext(), mUserInterfaceHandler);
        // May be null; getFirmware and startNetwork then fall back to the resource IP.
        mSelectedIPAddress = bundle.getString(SelectAisDeviceFragment.INFRASTRUCTURE_IP);

        mDotsIndicator = view.findViewById(R.id.dots_indicator);


        mServerInterfaceListenerArray = new ArrayList<>();
        // Resets the shared static count for this new pager, undoing a 3 left by an earlier
        // instance.
        NUM_PAGES = 4;

        //Registers the custom THS and TRL sentence parsers
        SentenceFactory.getInstance().registerParser("THS", THSParser.class);
        SentenceFactory.getInstance().registerParser("TRL", TRLParser.class);

        //Get runmode settings from the fragment arguments
        mRunModeSettings = bundle.getParcelable(MainActivity.RUN_MODE_SETTINGS);

        // Gets this fragment as its auth listener; the rest of the session is built in
        // signInComplete rather than here.
        mServerCommsHelper = new ServerCommsHelper(this);
        mServerCommsHelper.start();

        // The view must hold focus for the key listener below to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release and consumes it; the press is not consumed. The first
                // step closes every pop-up, and only when none was open does it stop the session
                // and remove the "AISRUN" entry, inclusive, from the activity's back stack.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (!mLocalChildFragmentManager.popBackStackImmediate(POP_UP_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE))
                    {
                        stopProcesses();
                        getActivity().getSupportFragmentManager().popBackStackImmediate("AISRUN", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    return true;
                }
                return false;
            }
        });

        return view;
    }


    /**
     * stopProcesses can already have run from the back key or goToMainActivity; its steps check
     * for null, so a second run here reaches the same objects again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopProcesses();
    }

    /**
     * The host must be MainActivity, as the cast shows. The menu entries are string resource ids,
     * and onMenuButtonPressed switches on those same ids.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mMainActivity = (MainActivity) context;

        List<Integer> menuOptions = new ArrayList<>();
        menuOptions.add(R.string.friendManagement);
        menuOptions.add(R.string.ownshipSettings);
        menuOptions.add(R.string.generalSetup);
        menuOptions.add(R.string.functionalLog);
        mMainActivity.addMenuOptions(menuOptions,this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMainActivity.removeMenuOptions();
    }


    /**
     * Starts NetworkCommsIntentService with a firmware query serialised by Gson; the outcome
     * arrives in onActivityResult with request code AIS_FIRMWARE_CODE and result 0 or 1.
     */
    public void getFirmware() {
        Gson gson = new Gson();
        // The request code must match the case in onActivityResult, which routes the result back
        // here.
        PendingIntent pendingResult = getActivity().createPendingResult(
                WiFiConnectionActivity.AIS_FIRMWARE_CODE, new Intent(), 0);

        Intent mServiceIntent = new Intent(getActivity().getApplicationContext(), NetworkCommsIntentService.class);
        mServiceIntent.putExtra("REQUEST_TYPE", "REQUEST_FIRMWARE");
        mServiceIntent.putExtra("AIS_AUTH_SENTENCE", gson.toJson(new MessageSequenceCreationFactory().createFirmwareMessageSequence()));
        mServiceIntent.putExtra("ip", getResources().getString(R.string.AIS_Hardware_IP));
        // The same extra key is written again, so a selected IP replaces the resource IP.
        if (mSelectedIPAddress != null) mServiceIntent.putExtra("ip", mSelectedIPAddress);
        // The port is stored as a string resource and parsed here, so it must hold a plain
        // integer.
        mServiceIntent.putExtra("port", Integer.parseInt(getResources().getString(R.string.AIS_Hardware_PORT)));
        mServiceIntent.putExtra("pending_result", pendingResult);

        getActivity().startService(mServiceIntent);
    }

    /**
     * Handles a successful firmware reply: a missing VALID extra counts as valid. It reads the
     * version, adjusts the pager, tells the listeners and finally starts the network thread, which
     * is what lets onConnected and the settings request happen.
     */
    private void handleFirmwareComplete(Intent data) {
        if (data.getStringExtra("VALID") != null && data.getStringExtra("VALID").equals("INVALID")) {
            onError();
        } else {
            mFirmwareFeatures = new FirmwareFeatures(data.getStringExtra("FIRMWARE_VERSION"));
            switch (mFirmwareFeatures.mVersion) {
                case VERSION_1_4:
                case VERSION_1_5:
                    // Only these two versions get the functional log listener on mReader; other
                    // versions never feed TRL sentences through it.
                    mReader.addSentenceListener(new FunctionalLogProvider(this));
                    break;
                default:
                    break;

            }

            // Without multiplexing the instruments page is dropped: the count goes from 4 to 3 and
            // the adapter is told to refresh.
            if (!mFirmwareFeatures.getFirmwareFeatures().get(mFirmwareFeatures.MULTIPLEXING)) {
                NUM_PAGES = 3;
                mPagerAdapter.notifyDataSetChanged();
            }

            // Attached after the page count is final so the dots match the number of pages.
            mDotsIndicator.setViewPager(mPager);

            updateFirmwareFeatures();


            for (final ServerInterface item : mServerInterfaceListenerArray) {
                Runnable runnable = new Runnable() {
                    public void run() {
                        item.setFirmwareFeatures(mFirmwareFeatures);
                    }
                };
                mUserInterfaceHandler.post(runnable);
            }

            // The thread gets its own Looper so mBackgroundNetworkHandler can exist.
            // Looper.prepare must run before new Handler(), and Looper.loop only returns once
            // stopProcesses quits the looper, so startNetwork only posts work that then runs on
            // this thread. Every later network write relies on mBackgroundNetworkHandler, which
            // stays null until this thread has started.
            mMainHandlerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    mBackgroundNetworkHandler = new Handler();
                    startNetwork();
                    Looper.loop();
                }
            });
            mMainHandlerThread.start();
        }
    }

    private void handleFirmwareFailed(Intent data) {
        // No connection to the device: the settings retry needs the network thread, which only
        // a firmware reply starts.
        onError();
    }


    /*
        FreeRunModeCallback overrides
     */

    @Override
    public void newResponse(Response response) {
        // The cast assumes every Response reaching this callback is a settings reply; a valid one
        // shows the UI and sends the start-up sentences, and an invalid one goes through the retry
        // in newInvalidResponse.
        mFreeRunSettingsResponse = (FreeRunSettingsResponse) response;
        Log.d("newResponse", String.format("%s, %s", mFreeRunSettingsResponse.getLongRangeEnabled(), mFreeRunSettingsResponse.getSilentModeEnabled()));

        if (response.getIsValid()) {
            setupUI(mFreeRunSettingsResponse);
            startSystemServices();
        } else {
            newInvalidResponse(response);
        }
    }

    /**
     * Sends the start-up sentences for each firmware feature flagged true; only "BROADCAST WIFI
     * CONNECTIONS" has any, and with no firmware info yet nothing is sent. It runs after every
     * valid settings reply and on requestStatusAndStartServices, so the sentences can go out more
     * than once.
     */
    public void startSystemServices() {
        if (mFirmwareFeatures != null) {
            Set set = mFirmwareFeatures.getFirmwareFeatures().entrySet();
            Iterator i = set.iterator();
            while (i.hasNext()) {
                Map.Entry me = (Map.Entry) i.next();
                if ((boolean) me.getValue()) {
                    switch ((String) me.getKey()) {
                        case "BROADCAST WIFI CONNECTIONS":
                            // Both writes go through the network looper in posting order, so the
                            // device receives the false sentence before the true one.
                            sendMessageToServer(new MessageSequenceCreationFactory().makeBroadCastWiFiSentence(false));
                            sendMessageToServer(new MessageSequenceCreationFactory().makeBroadCastWiFiSentence(true));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void newInvalidResponse(Response response) {
        // Example: after the third invalid reply the counter is 3, the label shows 3 and another
        // request is posted; when it is already 10 the error dialog is shown and closing it leaves
        // the screen.
        if (mFailCounter < mRetryLimit) {
            mFailCounter++;
            mLoadingLabel.setText(String.format(getResources().getString(R.string.FreeRunCantGetSettingsWillRetry), mFailCounter));
            getFreeRunModeSettings();
        } else {
            mDialogHelper.showDialogMessage(R.string.DialogError, R.string.FreeRunCantGetSettings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goToMainActivity();
                }
            });
        }
    }

    /**
     * Builds the settings query for the current firmware and runs it on the network thread; this
     * needs mBackgroundNetworkHandler, so it can only follow a firmware reply, as it does through
     * onConnected.
     */
    public void getFreeRunModeSettings() {
        Log.d("reschecker", "getFreeRunModeSettings");
        final Queue currentSettings = new MessageSequenceCreationFactory().createFreeRunModeMessageSequence(mFirmwareFeatures);
        mBackgroundNetworkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mNetworkComms.HandleWriteReadSequence(1, currentSettings);

                } catch (IOException e) {
                    Log.d("fail!!!!", e.getMessage());
                    e.printStackTrace();
                    // A write or read failure ends the session through the error dialog rather
                    // than retrying.
                    showError(R.string.GeneralErrorFreeRun);

                }
            }
        });
    }

    @Override
    public void onConnected() {
        // Called once the socket connects, from the network thread that startNetwork used.
        mFailCounter = 0;
        getFreeRunModeSettings();
    }

    @Override
    public void onError() {

        // Posted to the UI thread because it is called from the network and reading threads;
        // closing the dialog leaves the screen through goToMainActivity.
        if (!mIsStopping) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mDialogHelper.showDialogMessage(R.string.DialogError, R.string.FreeRunCantConnect, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToMainActivity();
                        }
                    });
                }
            });
        }
    }

    /**
     * Same path as onError but with the caller's message resource id.
     */
    public void showError(final int error) {
        if (!mIsStopping) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialogHelper.showDialogMessage(R.string.DialogError, error, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToMainActivity();
                        }
                    });
                }
            });
        }
    }

    /**
     * Creates and connects the socket on the network thread, passing this fragment as the callback
     * that later gets onConnected, responses and sentences. Any exception, including a bad port
     * string, opens the general error dialog.
     */
    private void startNetwork() {
        mBackgroundNetworkHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    if (mSelectedIPAddress != null) {
                        mNetworkComms = new NetworkComms(mSelectedIPAddress, Integer.parseInt(getResources().getString(R.string.AIS_Hardware_PORT)), FreeRunFragment.this);
                    } else {
                        mNetworkComms = new NetworkComms(getResources().getString(R.string.AIS_Hardware_IP), Integer.parseInt(getResources().getString(R.string.AIS_Hardware_PORT)), FreeRunFragment.this);
                    }

                    mNetworkComms.connect();

                } catch (Exception e) {
                    e.printStackTrace();
                    showError(R.string.GeneralErrorFreeRun);
                }
            }
        });
    }


    /**
     * Entry point for each raw sentence from the device. Parsing failures leave type null, so the
     * position step is skipped but the sentence still reaches the reader, the AIS processor and
     * processSentence.
     */
    @Override
    public void onNewNmeaSentence(String sentence) {
        Log.d("fail!!! - timeout!",sentence);

        Sentence newSentence = null;
        String type = null;
        try {
            newSentence = SentenceFactory.getInstance().createParser(sentence);
            type = newSentence.getSentenceId();
        } catch (UnsupportedSentenceException e) {
            //Sentences without a parser are still passed on below.
        } catch (IllegalArgumentException e) {
            //Malformed sentences are still passed on below.
        }
        // Only a valid RMC sentence with ACTIVE status makes a position event; it carries the RMC
        // position, with the remaining fields set to 0.0 or null, and is relayed straight to the
        // position listeners.
        if (type != null && type.equals("RMC")) {
            if (newSentence.isValid()) {
                RMCSentence rmcSentence = ((RMCSentence) newSentence);
                if (rmcSentence.getStatus() == DataStatus.ACTIVE) {
                    PositionEvent event = new PositionEvent(this, rmcSentence.getPosition(), 0.0, 0.0, null, null, null, null);
                    providerUpdate(event);

                }
            }
        }


        // The reader gets a sanitized copy, while the AIS processor and the local parser get the
        // sentence as received.
        mSimpleNmeaDataReader.addSentence(SentenceSanitation.sanitizeSentence(sentence));
        mAisProcessor.addSentence(sentence);
        Log.d("fail!!! - timeout!","passing sentence to local proc");
        processSentence(sentence);
    }


    /**
     * Swaps the loading layout for the content the first time, posts the settings to every
     * ServerInterface and starts the data-reading thread.
     */
    private void setupUI(final FreeRunSettingsResponse freeRunSettingsResponse) {
        if (mLoadingLayout.getVisibility() == View.VISIBLE) {
            mLoadingLayout.setVisibility(View.GONE);
            mViewContent.setVisibility(View.VISIBLE);
        }


        for (final ServerInterface item : snapshotOf(mServerInterfaceListenerArray)) {
            Runnable runnable = new Runnable() {
                public void run() {
                    item.onNewFreeRunSettingsResponse(freeRunSettingsResponse);
                }
            };
            mUserInterfaceHandler.post(runnable);
        }

        // Reading runs on its own thread, apart from the network looper, which stays free for the
        // writes posted by sendMessageToServer and the other senders.
        Thread otherThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    mNetworkComms.startReadingData();
                } catch (Exception e) {
                    // On a read failure the socket is closed, and the dialog opens only when the
                    // failure did not come from stopProcesses.
                    mNetworkComms.disconnect();
                    e.printStackTrace();
                    Log.d("fail1!!!", e.getMessage());

                    if (!mIsStopping) {
                        onError();
                    }

                }
            }
        });
        otherThread.start();
    }

    private void simulateGPS() {
        try {
            String temp;
            SentenceFactory factory = SentenceFactory.getInstance();

            InputStream inputStream = getResources().openRawResource(R.raw.gps_sample);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            while ((temp = bufferedReader.readLine()) != null) {
                String type = "";
                Sentence sents = null;
                try {
                    sents = factory.createParser(temp);
                    type = sents.getSentenceId();
                } catch (UnsupportedSentenceException e) {
                }

                if (type.equals("RMC")) {
                    RMCSentence rmcSentence = (RMCSentence) sents;
                    rmcSentence.setSpeed(3);
                    temp = rmcSentence.toSentence();
                    mSimpleNmeaDataReader.addSentence(temp);
                } else if (type.equals("VTG")) {
                    VTGSentence vtgSentence = (VTGSentence) sents;
                    vtgSentence.setSpeedKnots(3);
                    temp = vtgSentence.toSentence();
                    mSimpleNmeaDataReader.addSentence(temp);
                } else {
                    mSimpleNmeaDataReader.addSentence(temp);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the firmware features to each ServerInterface on the main thread.
     */
    private void updateFirmwareFeatures() {
        for (final ServerInterface item : mServerInterfaceListenerArray) {
            Runnable runnable = new Runnable() {
                public void run() {
                    item.onNewFirmwareFeaturesResponse(mFirmwareFeatures);
                }
            };
            mUserInterfaceHandler.post(runnable);
        }


    }

    /**
     * Forwards alarm data to the config page when it exists.
     */
    @Override
    public void NewAlarmData(String fullData, String alarmData, String origin) {

        if (mAlarmStatusCallback != null) {
            mAlarmStatusCallback.NewAlarmData(fullData, alarmData, origin);
        }

    }

    /**
     * Parses a sentence with the device parser and acts by type: AIALR messages go to the alarm
     * helper, BROADCAST results to processBroadcast, VAL results to processPOSG. A null parse
     * result is ignored.
     */
    private void processSentence(String sentence) {
        NMEAParser parser = new NMEAParser();
        NMEASentence result = parser.parseSentence(sentence);

        if (result == null) return;

        if (result.getParsedSentence().getMessageType().equals("AIALR")) {
            mAlarmHelper.processAlarm((NMEAALR) result.getParsedSentence());
        }
        if (result.getParsedSentence().getResultType().equals("BROADCAST")) {
            processBroadcast((NMEAPOSBROADCAST) result.getParsedSentence());
        }
        if (result.getParsedSentence().getResultType().equals("VAL")) {
            processPOSG((NMEAPOS) result.getParsedSentence());
        }
        // Any ack or error reply settles the oldest pending switch. An error flips the switch back
        // with toggle, which goes through setChecked, so the switch's change listener fires again;
        // for example a switch the user turned on is turned off again.
        if (mPendingAck.size() != 0) {
            if (result.getIsAck()) {
                mPendingAck.remove(0);
            } else if (result.getIsError()) {
                mPendingAck.get(0).toggle();
                mPendingAck.remove(0);
            }
        }
    }

    /**
     * Relays VAL query results to every ServerInterface on the main thread.
     */
    private void processPOSG(final NMEAPOS parsedSentence) {
        for (final ServerInterface item : snapshotOf(mServerInterfaceListenerArray)) {
            Runnable runnable = new Runnable() {
                public void run() {
                    item.processPOSG(parsedSentence);
                }
            };
            mUserInterfaceHandler.post(runnable);
        }
    }

    /**
     * "Silent Mode" must match exactly and "MESSAGE 27 ENABLED" in any case; either updates the
     * cached settings reply before every broadcast is passed on to the listeners.
     */
    private void processBroadcast(final NMEAPOSBROADCAST parsedSentence) {
        if (parsedSentence.getName().equals("Silent Mode")) {
            String value = parsedSentence.getValue();
            mFreeRunSettingsResponse.updateFieldWithData("Silent Mode", value);
        } else if (parsedSentence.getName().equalsIgnoreCase("MESSAGE 27 ENABLED")) {
            String value = parsedSentence.getValue();
            mFreeRunSettingsResponse.updateFieldWithData("MESSAGE 27 ENABLED", value);

        }
        for (final ServerInterface item : snapshotOf(mServerInterfaceListenerArray)) {
            Runnable runnable = new Runnable() {
                public void run() {
                    item.processBroadcast(parsedSentence);
                }
            };
            mUserInterfaceHandler.post(runnable);
        }
    }

    /**
     * Runs on the network thread so the task swap is ordered with other posted work; starting
     * again cancels the old task first, so this method keeps at most one poll running. The
     * TimerTask writes on the Timer's own thread rather than through the handler.
     */
    @Override
    public void startPollingForSilentMode(final boolean startSilentModePolling) {
        // Polling sends a silent-mode query every 5000 ms after a first delay of 5000 ms. Stopping
        // cancels only the task held in mSilentModePollTask.
        mBackgroundNetworkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (startSilentModePolling) {
                    if (mSilentModePollTask != null) {
                        mSilentModePollTask.cancel();
                    }
                    mSilentModePollTask = new TimerTask() {
                        @Override
                        public void run() {
                            mNetworkComms.writeQueueToSocket(new MessageSequenceCreationFactory().createSilentModeSequence());
                        }
                    };
                    mSilentModePollTimer.scheduleAtFixedRate(mSilentModePollTask, 5000, 5000);
                } else {
                    if (mSilentModePollTask != null) {
                        mSilentModePollTask.cancel();
                        mSilentModePollTask = null;
                    }
                }
            }
        });
    }

    /**
     * Posts a write to the network looper, so writes go out in the order they were posted; it
     * relies on the network thread having started, as mBackgroundNetworkHandler is null before
     * then.
     */
    @Override
    public void sendMessageToServer(final Queue<String> messageQueue) {
        mBackgroundNetworkHandler.post(new Runnable() {
            @Override
            public void run() {
                mNetworkComms.writeQueueToSocket(messageQueue);
            }
        });
    }

    /**
     * Pair each entry with the command it waits for; processSentence assumes replies come back in
     * the same order.
     */
    @Override
    public void addToAckQueue(CompoundButton component) {
        mPendingAck.add(component);
    }

    /*
        TargetsUpdated overrides.
     */
    @Override
    public void targetsUpdated(final AisTarget target, final ConcurrentHashMap<Integer, AisTarget> aisTargets) {
        // Posts the changed target and the full target map to each registered page.
        for (final TargetsUpdated item : snapshotOf(mTargetListenerArray)) {
            Runnable runnable = new Runnable() {
                public void run() {
                    item.targetsUpdated(target, aisTargets);
                }
            };
            mUserInterfaceHandler.post(runnable);
        }
    }

    /*
        PositionListener overrides.
     */

    @Override
    public void providerUpdate(final PositionEvent evt) {
        Log.d("providerUpdate", "speed: " + String.valueOf(evt.getSpeed()));
        for (final PositionListener item : snapshotOf(mPositionListenerArray)) {
            Runnable runnable = new Runnable() {
                public void run() {
                    item.providerUpdate(evt);
                }
            };
            mUserInterfaceHandler.post(runnable);
        }
    }

    /*
        OnListFragmentInteractionListener overrides
     */

    @Override
    public void onListFragmentInteraction(AisTarget item) {
        // Opens target details as a pop-up under POP_UP_FRAGMENT so the back key and
        // goToMainActivity can close it.
        TargetDetailFragment targetDetailFragment = TargetDetailFragment.newInstance();
        targetDetailFragment.setTarget(item);
        targetDetailFragment.setGeneralSettings(mRunModeSettings.getGeneralSettings());
        FragmentTransaction transaction = mLocalChildFragmentManager.beginTransaction();
        transaction.setReorderingAllowed(true);
        transaction.addToBackStack(POP_UP_FRAGMENT);
        transaction.replace(R.id.popUpFragment, targetDetailFragment, "targetDetailFragment");
        transaction.commit();
    }


    /*
        OnNewInstrumentSentence overrides
     */

    @Override
    public void onInstrumentsUpdated(ConcurrentHashMap<String, Sentence> currentSentences) {
        //Does nothing.
    }


    @Override
    public void onNewInstrumentSentence(Sentence fullSentence) {
        // A newer sentence with the same id replaces the old one, and listeners receive the whole
        // map, not just the new sentence.
        mInstrumentSentences.put(fullSentence.getSentenceId(), fullSentence);
        for (final OnNewInstrumentSentence item : snapshotOf(mOnNewInstrumentSentence)) {
            Runnable runnable = new Runnable() {
                public void run() {
                    item.onInstrumentsUpdated(mInstrumentSentences);
                }
            };
            mUserInterfaceHandler.post(runnable);
        }
    }

    @Override
    public void onNewFunctionalLogSentence(final TRLSentence fullSentence) {
        // The helper is created only when the functional log pop-up opens from the menu, and it is
        // read when the runnable runs, so the newest helper gets the sentence.
        Runnable runnable = new Runnable() {
            public void run() {
                mFunctionalLogHelper.addToList(fullSentence);
            }
        };
        mUserInterfaceHandler.post(runnable);
    }

    @Override
    public void noFunctionalLogMessages() {
        //Do nothing
    }

    @Override
    public void onFunctionalLogUpdated(ArrayList trlSentenceArrayList) {
        //Do nothing
    }

    /**
     * Exceptions reported by mReader end here and are neither logged nor shown.
     */
    @Override
    public void onException(Exception e) {
        //Do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Sets the action bar title for the page; signInComplete calls it directly for the first page,
     * since ViewPager does not report the initial page.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case PAGE_1_CONFIG: {
                mMainActivity.setTitle(R.string.RunModeTitle);
                break;
            }
            case PAGE_2_GPS: {
                mMainActivity.setTitle(R.string.gpsTitle);
                break;
            }
            case PAGE_3_TARGET: {
                mMainActivity.setTitle(R.string.targetListTitle);
                break;
            }
            case PAGE_4_INSTRUMENTS: {
                mMainActivity.setTitle(R.string.labelInstruments);
                break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Tells every registered friend page, then raises one alert per matching friend. The alerting
     * flag stops a second dialog and sound loop for the same friend until the first is dismissed.
     */
    @Override
    public void onNewBeaconAlert(final int mmsi) {
        for (final OnNewBeaconAlert item : snapshotOf(mOnNewBeaconArray)) {
            Runnable runnable = new Runnable() {
                public void run() {
                    item.onNewBeaconAlert(mmsi);
                }
            };
            mUserInterfaceHandler.post(runnable);
        }

        if (mRunModeSettings != null && mRunModeSettings.getFriendsList() != null) {
            for (FriendStructure structure : mRunModeSettings.getFriendsList()) {
                if (structure.getMmsi() == mmsi) {
                    if (!structure.getIsAlerting()) {
                        showBeaconAlert(structure);
                    }
                }
            }
        }
    }

    @Override
    public void requestStatusAndStartServices() {
        mAlarmHelper.requestStatus();
        startSystemServices();
    }

    /**
     * Marks the friend as alerting, plays a looping sound and shows a dialog; pressing its button
     * stops and releases the player and clears the flag.
     */
    private void showBeaconAlert(final FriendStructure friendStructure) {
        // build an alert box
        friendStructure.setIsAlerting(true);
        String messageFormat = getString(R.string.FriendAlertMessage);
        final MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.whoopwhoop);
        mp.setLooping(true);
        mp.start();

        String type = getResources().getString(R.string.friend);

        // Integer division keeps the leading digits: 972123456 / 1_000_000 is 972, so this MMSI
        // gets the mob label instead of the friend label.
        if (friendStructure.getMmsi() / 1_000_000 == 972 || friendStructure.getMmsi() / 1_000_000 == 973) {
            type = getResources().getString(R.string.mob);
        }

        // The format arguments are the label, the friend's name and the MMSI, in that order.
        mDialogHelper.showDialogMessage(R.string.FriendAlertTitle, String.format(Locale.getDefault(), messageFormat, type, friendStructure.getFriendName(), friendStructure.getMmsi()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mp.stop();
                        mp.release();
                        friendStructure.setIsAlerting(false);
                    }
                });
    }


    @Override
    public void onNewCpaAlert(final String targetName, final String cpaDetails) {
        showCpaAlert(targetName, cpaDetails);
    }

    /**
     * Uses the detailed message when CPA details are present and the name-only one when they are
     * null or empty. Each alert has no flag, unlike friend alerts, so every call opens its own
     * dialog and looping foghorn.
     */
    private void showCpaAlert(final String targetName, final String cpaDetails) {
        String messageFormat = getString(R.string.VesselAlertMessage);
        String messageFormatNoNumbers = getString(R.string.VesselAlertMessageSimple);
        String message;
        if (cpaDetails != null && cpaDetails.length() != 0) {
            message = String.format(Locale.getDefault(), messageFormat, targetName, cpaDetails);
        } else {
            message = String.format(Locale.getDefault(), messageFormatNoNumbers, targetName);
        }

        final MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.foghorn);
        mp.setLooping(true);

        mp.start();

        mDialogHelper.showDialogMessage(R.string.CpaAlertTitle, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mp.stop();
                        mp.release();
                    }
                });
    }


    /*
        OnAuthStateChanged Overrides
     */
    @Override
    public void signInComplete(boolean isAnonymous, Map<String, Object> additionalUserInfo) {
        // Fill in and save default settings where none exist yet.
        if (mRunModeSettings == null) {
            mRunModeSettings = new RunModeSettings();
        }
        if (mRunModeSettings.getGeneralSettings() == null) {
            GeneralSettings generalSettings = new GeneralSettings();
            generalSettings.setDefaults();
            mRunModeSettings.setGeneralSettings(generalSettings);
            // Each missing part is saved as soon as it is added, so when both are missing the
            // settings are saved twice.
            mServerCommsHelper.saveUserRunModeSettings(mRunModeSettings);
        }
        if (mRunModeSettings.getOwnshipSettings() == null) {
            OwnshipSettings ownshipSettings = new OwnshipSettings();
            ownshipSettings.setDefaults();
            mRunModeSettings.setOwnshipSettings(ownshipSettings);
            mServerCommsHelper.saveUserRunModeSettings(mRunModeSettings);
        }

        // The adapter is created here, not in onCreateView, because getItem reads the general
        // settings that were just defaulted.
        mPagerAdapter = new ScreenSlidePagerAdapter(mLocalChildFragmentManager);
        mPager.addOnPageChangeListener(this);
        onPageSelected(PAGE_1_CONFIG);
        mPager.setAdapter(mPagerAdapter);

        mSimpleNmeaDataReader = new SimpleDataReader();
        // mReader pulls from mSimpleNmeaDataReader; instrument sentences go to this fragment
        // through InstrumentationProvider and positions through mPositionProvider, which calls
        // providerUpdate.
        mReader = new SentenceReader(mSimpleNmeaDataReader);
        mReader.addSentenceListener(new InstrumentationProvider(this));
        mReader.setExceptionListener(this);
        mPositionProvider = new PositionProvider(mReader);
        mPositionProvider.addListener(this);
        mReader.start();

        // The AIS processor receives settings changes, server data and positions through the same
        // lists the pages use, and reports targets and CPA alerts back here.
        mAisProcessor = new AisProcessor();
        mAisProcessor.setServerInterface(this);
        mAisProcessor.setCpaCallback(this);
        mAisProcessor.setOwnshipSettings(mRunModeSettings.getOwnshipSettings());
        registerSettings(mAisProcessor);
        registerServerInterface(mAisProcessor);
        registerPositionUpdates(mAisProcessor);

        // Called last because handleFirmwareComplete uses mReader and mPagerAdapter, which are
        // created above.
        getFirmware();
    }

    /**
     * Only signInComplete drives this screen; the other auth callbacks below are empty, so a
     * failed sign-in never starts the device connection.
     */
    @Override
    public void signInSecondFactorChallenge(MultiFactorResolver mResolver) {
        //Do nothing.
    }

    @Override
    public void signInFailed(OnProgrammingStateChanged.Error error, String reason, String details, String uiMessage) {
        //Do nothing.
    }

    @Override
    public void signInWithTokenFailed(String details) {
        //Do nothing.
    }

    @Override
    public void onUserVerificationEmailHasBeenSent(boolean success) {
        //Do nothing.
    }

    @Override
    public void onUserEmailIsVerified(boolean isEmailVerified) {
        //Do nothing.
    }

    @Override
    public void onMultiFactorUnenRollComplete(boolean success, String message) {
        //Do nothing.
    }

    @Override
    public void accountsLinked(Bundle data) {
        // Do Nothing.
    }

    @Override
    public void accountsLinkedError(String errorMsg) {
        // Do Nothing.
    }

    @Override
    public void onMultiFactorChallengeAutoVerified(PhoneAuthCredential phoneAuthCredential) {

    }

    @Override
    public void multiFactorAuthRequestSent() {

    }

    @Override
    public void multiFactorAuthRequestEnrolled() {

    }

    @Override
    public void multiFactorAuthRequestFailed(String errorMessage) {

    }

    @Override
    public void passwordResetComplete() {

    }

    @Override
    public void passwordResetFailed(String reason) {

    }

    @Override
    public void onFriendsUpdated(ArrayList<FriendStructure> friendStructures) {
        // Replaces the whole friend list and saves the full settings object.
        mRunModeSettings.setFriendsList(friendStructures);
        mServerCommsHelper.saveUserRunModeSettings(mRunModeSettings);
    }


    @Override
    public void onGeneralSettingsUpdated(final GeneralSettings generalSettings) {
        // Saves first, then posts the new general settings to every SettingsChanged listener, the
        // AIS processor included.
        mRunModeSettings.setGeneralSettings(generalSettings);
        mServerCommsHelper.saveUserRunModeSettings(mRunModeSettings);
        for (final SettingsChanged item : mSettingsChangedArray) {
            Runnable runnable = new Runnable() {
                public void run() {
                    item.onGeneralSettingsChanged(generalSettings);
                }
            };
            mUserInterfaceHandler.post(runnable);
        }

    }

    @Override
    public void onOwnshipSettingsUpdated(final OwnshipSettings ownshipSettings) {
        // Saves first, then posts the new ownship settings, which is how the AIS processor
        // receives them after its initial setOwnshipSettings.
        mRunModeSettings.setOwnshipSettings(ownshipSettings);
        mServerCommsHelper.saveUserRunModeSettings(mRunModeSettings);

        for (final SettingsChanged item : mSettingsChangedArray) {
            Runnable runnable = new Runnable() {
                public void run() {
                    item.onOwnshipSettingsChanged(ownshipSettings);
                }
            };
            mUserInterfaceHandler.post(runnable);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the firmware request is handled: result 0 carries the firmware reply and 1 means
        // the device could not be reached; other codes fall through to super.
        switch (requestCode) {
            case WiFiConnectionActivity.AIS_FIRMWARE_CODE: {
                if (resultCode == 0) {
                    handleFirmwareComplete(data);
                } else if (resultCode == 1) {
                    handleFirmwareFailed(data);
                }

                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes any open pop-ups, then in either case stops the session and sends the activity a back
     * press.
     */
    private void goToMainActivity() {
        if (!mLocalChildFragmentManager.popBackStackImmediate(POP_UP_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            stopProcesses();
            getActivity().onBackPressed();
        }
        else
        {
            stopProcesses();
            getActivity().onBackPressed();
        }
    }

    /**
     * FragmentStatePagerAdapter builds pages on demand and destroys those off-screen, so each
     * getItem registration is undone by destroyItem for the same position and redone when the page
     * is rebuilt.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;

            switch (position) {
                case PAGE_1_CONFIG: {
                    FreeRunConfigPageFragment freeRunConfigPageFragment = new FreeRunConfigPageFragment();
                    freeRunConfigPageFragment.setServerInterface(FreeRunFragment.this);
                    freeRunConfigPageFragment.setFreeRunSettingsResponse(mFreeRunSettingsResponse);
                    freeRunConfigPageFragment.setFirmwareFeatures(mFirmwareFeatures);
                    registerServerInterface(freeRunConfigPageFragment);

                    // The config page also becomes the alarm callback while it exists.
                    mAlarmStatusCallback = freeRunConfigPageFragment;
                    mCheckedChangedListener = freeRunConfigPageFragment;
                    fragment = freeRunConfigPageFragment;
                    break;
                }
                case PAGE_2_GPS: {
                    OwnshipGpsInfoFragment ownshipGpsInfoFragment = new OwnshipGpsInfoFragment();
                    fragment = ownshipGpsInfoFragment;
                    registerPositionUpdates(ownshipGpsInfoFragment);
                    ownshipGpsInfoFragment.setGeneralSettings(mRunModeSettings.getGeneralSettings());
                    registerSettings(ownshipGpsInfoFragment);
                    break;
                }
                case PAGE_3_TARGET: {
                    TargetListFragment targetListFragment = new TargetListFragment();
                    fragment = targetListFragment;
                    targetListFragment.mListener = FreeRunFragment.this;
                    targetListFragment.setGeneralSettings((mRunModeSettings.getGeneralSettings()));
                    registerSettings(targetListFragment);
                    registerTargetUpdates(targetListFragment);
                    registerServerInterface(targetListFragment);
                    break;
                }
                case PAGE_4_INSTRUMENTS: {
                    InstrumentsFragment instrumentFragment = InstrumentsFragment.newInstance(2);
                    fragment = instrumentFragment;
                    // Shares the live instruments map instead of a copy.
                    instrumentFragment.setInstrumentSentences(mInstrumentSentences);
                    instrumentFragment.setGeneralSettings(mRunModeSettings.getGeneralSettings());
                    registerInstruments(instrumentFragment);
                    //Make the instruments fragment get updated settings too.
                    registerSettings(instrumentFragment);
                    break;
                }
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Reads the shared static count, so 3 hides the instruments page.
            return NUM_PAGES;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            switch (position) {
                case PAGE_1_CONFIG: {
                    unRegisterServerInterface((ServerInterface) object);

                    mAlarmStatusCallback = null;
                    mCheckedChangedListener = null;
                    break;
                }
                case PAGE_2_GPS: {
                    unRegisterPositionUpdates((OwnshipGpsInfoFragment) object);
                    unRegisterSettings((SettingsChanged) object);
                    break;
                }
                case PAGE_3_TARGET: {
                    TargetListFragment targetListFragment = (TargetListFragment) object;
                    unRegisterTargetUpdates(targetListFragment);
                    unRegisterServerInterface(targetListFragment);
                    unRegisterSettings(targetListFragment);
                    break;
                }
                case PAGE_4_INSTRUMENTS: {
                    InstrumentsFragment instrumentsFragment = (InstrumentsFragment) object;
                    unRegisterInstruments(instrumentsFragment);
                    unRegisterSettings(instrumentsFragment);
                    break;
                }
            }

        }
    }


    /**
     * Synchronized on the fragment, the same lock the register methods use, so the copy never
     * catches a list mid-change.
     */
    private synchronized <T> ArrayList<T> snapshotOf(ArrayList<T> list) {
        return new ArrayList<>(list);
    }

    private synchronized void registerTargetUpdates(TargetsUpdated listener) {
        mTargetListenerArray.add(listener);
    }

    private synchronized void registerPositionUpdates(PositionListener listener) {
        mPositionListenerArray.add(listener);
    }

    private synchronized void registerServerInterface(ServerInterface serverInterface) {
        mServerInterfaceListenerArray.add(serverInterface);
    }

    private synchronized void unRegisterServerInterface(ServerInterface serverInterface) {
        mServerInterfaceListenerArray.remove(serverInterface);
    }

    private synchronized void unRegisterTargetUpdates(TargetsUpdated listener) {
        mTargetListenerArray.remove(listener);
    }

    private synchronized void unRegisterPositionUpdates(PositionListener listener) {
        mPositionListenerArray.remove(listener);
    }

    private synchronized void registerInstruments(OnNewInstrumentSentence newInstrument) {
        mOnNewInstrumentSentence.add(newInstrument);
    }

    private synchronized void unRegisterInstruments(OnNewInstrumentSentence newInstrument) {
        mOnNewInstrumentSentence.remove(newInstrument);
    }

    private synchronized void registerBeaconAlert(OnNewBeaconAlert newBeaconAlert) {
        mOnNewBeaconArray.add(newBeaconAlert);
    }

    private synchronized void unRegisterBeaconAlert(OnNewBeaconAlert newBeaconAlert) {
        mOnNewBeaconArray.remove(newBeaconAlert);
    }

    private synchronized void registerSettings(SettingsChanged settingsChanged) {
        mSettingsChangedArray.add(settingsChanged);
    }

    private synchronized void unRegisterSettings(SettingsChanged settingsChanged) {
        mSettingsChangedArray.remove(settingsChanged);
    }


    /**
     * Sets the flag first so errors caused by the teardown open no dialogs. Quitting the looper
     * makes Looper.loop return, ends the network thread and drops any writes still queued; the
     * cancelled Timer means silent-mode polling cannot restart on this instance.
     */
    public void stopProcesses() {
        mIsStopping = true;

        mSilentModePollTimer.cancel();
        mWifiCommsHelper.forgetWiFiNetwork();
        if (mSimpleNmeaDataReader != null) {
            mSimpleNmeaDataReader.stop();
        }
        if (mAisProcessor != null) {
            mAisProcessor.stop();
        }
        mWifiCommsHelper.disconnectFromHardwareWiFiNetwork();
        if (mNetworkComms != null) {
            mNetworkComms.disconnect();
        }
        if (mBackgroundNetworkHandler != null) {
            mBackgroundNetworkHandler.getLooper().quit();
        }
    }


    @Override
    public void onMenuButtonPressed(int menuOptionId) {

        // Menu ids are the string resource ids added in onAttach; each case opens a pop-up under
        // POP_UP_FRAGMENT with the current settings and this fragment as callback.
        switch (menuOptionId) {
            case R.string.friendManagement: {
                mSelectedMenuItemId = R.id.nav_item_settings_friends;
                FriendManagementFragment friendManagementFragment = FriendManagementFragment.newInstance();
                // Registered for beacon alerts here and removed by the lifecycle callback set up
                // in onCreateView when the pop-up is destroyed.
                registerBeaconAlert(friendManagementFragment);
                friendManagementFragment.setCallback(this);
                friendManagementFragment.onSetFriends(mRunModeSettings.getFriendsList());
                FragmentTransaction transaction = mLocalChildFragmentManager.beginTransaction();
                transaction.addToBackStack(POP_UP_FRAGMENT);
                transaction.replace(R.id.popUpFragment, friendManagementFragment, "friendMode");
                transaction.setReorderingAllowed(true);
                transaction.commit();
                break;
            }
            case R.string.ownshipSettings: {
                mSelectedMenuItemId = R.id.nav_item_settings_ownship_settings;
                OwnShipSettingsFragment ownShipSettingsFragment = OwnShipSettingsFragment.newInstance();
                ownShipSettingsFragment.setCallback(this);
                ownShipSettingsFragment.onSetOwnshipSettings(mRunModeSettings.getOwnshipSettings());
                FragmentTransaction transaction = mLocalChildFragmentManager.beginTransaction();
                transaction.addToBackStack(POP_UP_FRAGMENT);
                transaction.replace(R.id.popUpFragment, ownShipSettingsFragment, "ownship");
                transaction.setReorderingAllowed(true);
                transaction.commit();
                break;
            }
            case R.string.generalSetup: {
                mSelectedMenuItemId = R.id.nav_item_settings_general_settings;
                GeneralSettingsFragment generalSettingsFragment = GeneralSettingsFragment.newInstance();
                generalSettingsFragment.setCallback(this);
                generalSettingsFragment.onSetGeneralSettings(mRunModeSettings.getGeneralSettings());
                FragmentTransaction transaction = mLocalChildFragmentManager.beginTransaction();
                transaction.addToBackStack(POP_UP_FRAGMENT);
                transaction.replace(R.id.popUpFragment, generalSettingsFragment, "generalSettings");
                transaction.setReorderingAllowed(true);
                transaction.commit();
                break;
            }
            case R.string.functionalLog: {
                mSelectedMenuItemId = R.id.nav_item_settings_functional_log;
                FunctionalLogFragment functionalLogFragment = FunctionalLogFragment.newInstance();
                mFunctionalLogHelper = null;
                // A new helper per opening, tied to the new log page; onNewFunctionalLogSentence
                // then feeds this one.
                mFunctionalLogHelper = new FunctionalLogHelper(functionalLogFragment);

                // Asks the device for its functional log once the pop-up opens; replies come back
                // as TRL sentences, which the TRLParser registered in onCreateView parses.
                sendMessageToServer(new MessageSequenceCreationFactory().makeSentenceSequence(NMEACreatorFactory.addChecksumAndTerminationToSentence("$IIAIQ,TRL")));
                FragmentTransaction transaction = mLocalChildFragmentManager.beginTransaction();
                transaction.addToBackStack(POP_UP_FRAGMENT);
                transaction.replace(R.id.popUpFragment, functionalLogFragment, "functionalLog");
                transaction.setReorderingAllowed(true);
                transaction.commit();
                break;
            }

        }
    }
}
