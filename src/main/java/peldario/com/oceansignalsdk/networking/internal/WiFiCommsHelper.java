/*
 * Connects the app to a hardware device's Wi-Fi network, whose SSID is passed in at construction,
 * and reports progress to a WiFiStatusInterface listener. Below Android 10 it registers a scan
 * receiver, filters and deduplicates scan results, saves a WifiConfiguration and enables it; a
 * connectivity broadcast receiver or a bind-network callback then detects the connection. On
 * Android 10 and later it skips scanning and asks ConnectivityManager for the network through a
 * WifiNetworkSpecifier request, keeping that callback in WifiSingleton so any instance can
 * unregister it. Both paths end in notifyConnected, which cancels the enable watchdog and fires
 * wifiConnected once per connection, guarded by mHasConnected. Below Android 10, connectToAP reads
 * mResultList, which only the scan receiver fills, so a scan must deliver results first.
 */
package peldario.com.oceansignalsdk.networking.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

public class WiFiCommsHelper {
    /**
     * Set by notifyConnected so wifiConnected fires only once; only the two disconnect paths reset
     * it, which lets the next connection notify again.
     */
    private boolean mHasConnected;
    private WiFiStatusInterface mListener;
    private WifiManager mWifiManager;
    public static String WIFI_SSID = "WIFI_SSID";
    public static String WIFI_PASSWORD = "WIFI_INFRASTRUCTURE_PASSWORD";

    private Context mContext;
    private final Activity mActivity;
    private ConnectivityManager mConnectivityManager;
    private BroadcastReceiver mWiFiScanResultReceiver;
    private BroadcastReceiver mWiFiConnectionChangedReceiver;
    /**
     * Id of the saved configuration that connectToAP enables and removeNetwork deletes; -1 from
     * addNetwork marks a failed save.
     */
    private int mNetworkID;
    /**
     * Deduplicated scan results; in auto-connect mode it is narrowed to matching SSIDs.
     * connectToAP searches this list for the SSID to join.
     */
    private List<ScanResult> mResultList;
    /**
     * Below-Android-10 bind request registered by setUpBindNetwork; removeBindNetworkListener
     * unregisters it.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * A Handler built without arguments posts to the Looper of the thread that created it. The
     * constructor replaces this instance, and it runs the enable watchdog.
     */
    Handler mHandler = new Handler();


    private String TAG = getClass().toString();

    /**
     * Unquoted device SSID, compared as a substring or as an exact name depending on the caller.
     */
    private String mHardwareDeviceSSID = null;
    /**
     * True when setUpBindNetwork registered its request. The connectivity receiver then stays
     * silent, and the bind callback notifies only after it has bound the process.
     */
    boolean mRequiresBoundNetwork;
    /**
     * Posted 10000 ms after enableNetwork in connectToAP. If notifyConnected has not removed it by
     * then, the listener gets an UNKNOWN disconnect.
     */
    Runnable mWifiEnableNetworkWatchdog;


    /**
        Network callback used for the Android 10+ network request; reports when the requested network is found, not found or lost
     */
    private ConnectivityManager.NetworkCallback mNetworkCallbackAndroid10;
    /**
     * Created lazily in onAvailable and discarded by cancelTimerAndroid10. A cancelled Timer
     * cannot schedule again, so the field is nulled and later rebuilt.
     */
    private Timer mTimerAndroid10;

    /**
     * Steps run in this order: enable Wi-Fi, drop any saved entry for the device SSID, attach the
     * listener, then start the bind request below Android 10 so its callback is live before any
     * connection attempt.
     */
    public WiFiCommsHelper(Activity activity, WiFiStatusInterface listener, String deviceName) {

        mContext = activity.getApplicationContext();

        mActivity = activity;

        mHardwareDeviceSSID = deviceName;
        Log.d(TAG, "mHardwareDeviceSSID:" + mHardwareDeviceSSID);
        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // try to enable wifi, and broadcast if that is not possible

        if(!mWifiManager.setWifiEnabled(true))
        {
            // Sent when setWifiEnabled reports failure; construction continues either way.
            mContext.sendBroadcast(new Intent("com.peldaRio.AIS.CANT_ENABLE_WIFI"));

        }

        // remove any previously saved configuration of the hardware device network

        cleanUpWiFiNetwork(mHardwareDeviceSSID);
        addConnectionStatusListener(listener);
        configureBindNetworkSupport();

        // Replaces the field-initialised Handler; both belong to the constructing thread.
        mHandler = new Handler();

        mWifiEnableNetworkWatchdog = new Runnable() {
            public void run() {
                Log.d(TAG, "mWifiEnableNetworkWatchdog firing");
                if (mListener != null) {
                    mListener.wifiDisconnected(WiFiStatusInterface.wifiError.UNKNOWN);
                } else {
                    Log.d(TAG, "mWifiEnableNetworkWatchdog mListener is null");
                }
            }
        };
    }

    /**
     * Sets only the activity and the two system managers. mContext, mListener, the device SSID and
     * the watchdog stay null, so this form serves calls that use just those managers, such as
     * getCurrentSSID, cleanUpWiFiNetwork or getScanResultSecurity.
     */
    public WiFiCommsHelper(Activity mActivity) {
        this.mActivity = mActivity;
        mWifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Saved configurations store the SSID wrapped in double quotes, so the name is quoted before
     * an exact comparison; Buoy1 becomes "Buoy1". Every matching entry is removed, with the
     * configuration saved after each removal. A null SSID or a null configured list does nothing.
     */
    public void cleanUpWiFiNetwork(String theSSID) {
        // remove configured networks
        if (theSSID == null) {
            return;
        }
        theSSID = "\"" + theSSID + "\"";

        // get list of existing savedNetworks
        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();

        // search through the existing list, and remove the ones matching the given SSID
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                if (config.SSID.equals(theSSID)) {
                    boolean b = mWifiManager.removeNetwork(config.networkId);
                    Log.d(TAG, "cleanUpWiFiNetwork: " + b);
                    mWifiManager.saveConfiguration();
                }
            }

        }
    }

    /**
     * Unlike cleanUpWiFiNetwork, it does not quote the pattern and matches by substring against
     * the quoted saved SSID, so pattern AB also removes "AB-12".
     */
    public void cleanUpWiFiNetworksWithPattern(String theSSID) {
        // remove configured networks
        if (theSSID == null) {
            return;
        }

        // get list of existing savedNetworks
        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();

        // search through the existing list, and remove the ones containing the given pattern
        if (configuredNetworks != null) {
            for (WifiConfiguration config : configuredNetworks) {
                if (config.SSID.contains(theSSID)) {
                    boolean b = mWifiManager.removeNetwork(config.networkId);
                    Log.d(TAG, "cleanUpWiFiNetwork: " + b);
                    mWifiManager.saveConfiguration();
                }
            }

        }
    }

    /**
     * Returns null when there is no active network, and an empty string when the active network is
     * not connected or Wi-Fi info has no SSID. Otherwise it returns the SSID with its first and
     * last characters stripped.
     */
    public String getCurrentSSID()
    {


        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        if (info == null) {
            // There are no active networks.
            return null;
        } else {
            if (info.isConnected()) {
                String SSID = null;
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                if(wifiInfo == null || wifiInfo.getSSID().length() == 0)
                {
                    SSID = null;
                }
                else
                {
                    SSID = wifiInfo.getSSID();
                }

                if(SSID != null)
                {
                    // WifiInfo reports a UTF-8 SSID wrapped in double quotes; dropping the first
                    // and last characters unwraps "Dev1" to Dev1.
                    return SSID.substring(1 , SSID.length() -1);

                }
                else
                {
                    return "";
                }
            }

        }
        return "";
    }

    /**
     * Removes the saved entry for the network currently in use. cleanUpWiFiNetwork ignores a null
     * SSID, and an empty one is compared as a pair of quotes.
     */
    public void forgetWiFiNetwork() {
        cleanUpWiFiNetwork(getCurrentSSID());
    }

    public void setHardwareDeviceSSID(String hardwareDeviceSSID) {
        mHardwareDeviceSSID = hardwareDeviceSSID;
    }

    // This method turns on the request of bindnetwork if the OS is earlier than Android 10.
    public void configureBindNetworkSupport() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mRequiresBoundNetwork = setUpBindNetwork();
        }
    }

    /**
     * if autoConnect is true, the list of wifi networks will be parsed and when they are found, the listener will be notified,
     * which will continue the workflow by connecting the UI to the wifi network.
     *
     * @return true if the scan listener was registered
     */
    public boolean setupNetworkScanListener(final boolean autoConnect, final boolean shouldMatchExactly) {

        // On Android 10 and later nothing is registered and false is returned. The receiver never
        // starts the first scan itself; scanForNetworks does that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            IntentFilter intentFilter;

            mWiFiScanResultReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "mWiFiScanResultReceiver");
                    mResultList = mWifiManager.getScanResults();
                    // processResultList turns an empty scan into null, which triggers a rescan.
                    // The receiver stays registered, so scanning repeats until results arrive.
                    mResultList = processResultList(mResultList);
                    if (mResultList == null)//an empty scan result gives no list
                    {
                        Log.d(TAG, "ResultList is empty, do another scan");
                        mWifiManager.startScan();
                    } else //if the list has data, we want to show it
                    {
                        Log.d(TAG, "ResultList received");
                        int networkCount = 0;
                        String selectedSSID = "";

                        //ResultList now holds the processed list
                        ListIterator<ScanResult> iterator = mResultList.listIterator();
                        while (iterator.hasNext()) {
                            ScanResult networkResults = iterator.next();

                            //Either match any SSID containing the device name, or only the exact name
                            if (!shouldMatchExactly) {
                                boolean thisIsOurNetwork = false;

                                if (networkResults.SSID.contains(mHardwareDeviceSSID)) {
                                    thisIsOurNetwork = true;
                                    // set the SSID here for later use when trying to connect
                                    selectedSSID = networkResults.SSID;
                                    Log.d(TAG, "OC_AIS SSID found:" + selectedSSID);
                                }

                                if (thisIsOurNetwork) {
                                    networkCount += 1;
                                } else {
                                    if (autoConnect) {
                                        iterator.remove();
                                    }

                                }
                            }
                            else {
                                // Exact mode stops at the first equal SSID and leaves the other
                                // entries in the list. With autoConnect the count is then 0 or 1.
                                if (networkResults.SSID.equals(mHardwareDeviceSSID)) {
                                    networkCount += 1;
                                    selectedSSID = networkResults.SSID;
                                    break;
                                }
                            }


                        }

                        // One match with autoConnect: unregister and hand the SSID to the
                        // listener. No match with autoConnect: report not found and keep the
                        // receiver registered. Any other case, such as two matches Dev-1 and Dev-2
                        // or autoConnect off: unregister and pass the whole list.
                        if(networkCount ==1 && autoConnect) {
                            removeNetworkScanListener();
                            mListener.onSelectedSSIDName(selectedSSID);
                        }
                        else if(networkCount <=1 && autoConnect) {
                            mListener.wifiNetworkNotFound(true);
                        }
                        else {
                            removeNetworkScanListener();
                            mListener.wifiNetworkList(mResultList);
                        }

                    }

                }


            };

            intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

            mContext.registerReceiver(mWiFiScanResultReceiver, intentFilter);
            return true;
        }

        return false;
    }

    /**
     * Available only below Android 10. All three actions reach the connection check at the end,
     * but only the supplicant action runs the state logging and the authentication error check.
     */
    public void setupConnectivityListener() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Log.d(TAG, ">>setupConnectivityListener");
            IntentFilter intentFilter;
            mWiFiConnectionChangedReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("SupplicantState", "CONNECTIVITY_ACTION");
                    if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                        Log.d("WifiReceiver", ">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");
                        SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

                        switch (state) {
                            case DISCONNECTED:
                                Log.i("SupplicantState", "Disconnected");
                                break;
                            case COMPLETED:
                                Log.i("SupplicantState", "Connected");
                                break;
                            case DORMANT:
                                Log.i("SupplicantState", "DORMANT");
                                break;
                            case UNINITIALIZED:
                                Log.i("SupplicantState", "UNINITIALIZED");
                                break;
                            case INVALID:
                                Log.i("SupplicantState", "INVALID");
                                break;
                            case AUTHENTICATING:
                                Log.i("SupplicantState", "Authenticating...");
                                break;
                            case ASSOCIATING:
                                Log.i("SupplicantState", "ASSOCIATING");
                                break;
                            case ASSOCIATED:
                                Log.i("SupplicantState", "ASSOCIATED");
                                break;
                            case FOUR_WAY_HANDSHAKE:
                                Log.i("SupplicantState", "FOUR_WAY_HANDSHAKE");
                                break;
                            case GROUP_HANDSHAKE:
                                Log.i("SupplicantState", "GROUP_HANDSHAKE");
                                break;
                            case SCANNING:
                                Log.i("SupplicantState", "SCANNING");
                                break;
                            case INACTIVE:
                                Log.i("SupplicantState", "INACTIVE");
                                break;
                            case INTERFACE_DISABLED:
                                Log.i("SupplicantState", "INTERFACE_DISABLED");
                                break;
                            default:
                                Log.i("SupplicantState", "Unknown");
                                break;
                        }

                        // The extra defaults to -1 when absent, so only an explicit authentication
                        // error reports an AUTH disconnect.
                        int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                        if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                            Log.i("ERROR_AUTHENTICATING", "ERROR_AUTHENTICATING!!");
                            mListener.wifiDisconnected(WiFiStatusInterface.wifiError.AUTH);
                        }
                    }

                    // assume its wireless

                    NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    Log.d(TAG, networkInfo.toString());
                    Log.d(TAG, "state:" + networkInfo.getState());
                    String ssid = mWifiManager.getConnectionInfo().getSSID();

                    // if we are on the hardware device network and connected
                    if (ssid.contains(mHardwareDeviceSSID)) {
                        if (networkInfo.isConnected()) {
                            // notify here only when no bound network is required
                            if (!mRequiresBoundNetwork) {
                                Log.i(TAG, "going to notify");
                                notifyConnected();
                            }

                        }
                    }
                }


            };

            intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

            mContext.registerReceiver(mWiFiConnectionChangedReceiver, intentFilter);
        }
    }

    /**
     * Below Android 10 the scan results reach the scan receiver, which must already be registered.
     * On Android 10 and later no scan runs; the configured SSID goes straight to the listener, and
     * the system network request does the searching.
     */
    public void scanForNetworks() {

        Log.i(TAG, "Current SSID:" + mWifiManager.getConnectionInfo().getSSID());
        Log.i(TAG, "Current IP:" + mWifiManager.getConnectionInfo().getIpAddress());
        Log.i(TAG, "Starting scan");

        // On Android 10 we have a different way of finding and automatically connecting to devices.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            mListener.onSelectedSSIDName(mHardwareDeviceSSID);

        }
        else {
            mWifiManager.startScan();
        }
    }


    /**
     * Requests the exact device SSID with a WPA2 passphrase, or as an open network when the
     * password is null. Only Android 10 and later act; earlier versions return without doing
     * anything.
     */
    public void connectToWiFiAndroid10(String password){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            final WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder()
                    .setSsid(mHardwareDeviceSSID);

            if (password != null) {
                builder.setWpa2Passphrase(password);
            }
            final WifiNetworkSpecifier wifiNetworkSpecifier = builder.build();
            final NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
            networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            networkRequestBuilder.setNetworkSpecifier(wifiNetworkSpecifier);
            final NetworkRequest networkRequest = networkRequestBuilder.build();
            // Fetched again from the application context before the request is made.
            mConnectivityManager =  (ConnectivityManager) mActivity.getBaseContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if(mConnectivityManager != null){

                // need to make sure there's no previously registered network callback

                cancelTimerAndroid10();
                if(WifiSingleton.getInstance().getNetworkCallback() != null)
                {
                    mConnectivityManager.unregisterNetworkCallback(WifiSingleton.getInstance().getNetworkCallback());
                    WifiSingleton.getInstance().deleteNetworkCallback();
                }

                mNetworkCallbackAndroid10 = new ConnectivityManager.NetworkCallback() {
                    TimerTask theTask;
                    // onAvailable can fire more than once for one request. This flag keeps it to a
                    // single scheduled bind and notify until onLost or onUnavailable clears it.
                    Boolean networkHasBecomeAvailable = false;

                    /**
                     * On the first availability, binds the process to the network and notifies the listener after a delay.
                     */
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        if(networkHasBecomeAvailable){
                            return;
                        }
                        networkHasBecomeAvailable = true;
                        if (mTimerAndroid10 == null) {
                            mTimerAndroid10 = new Timer();
                        }

                        theTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer thread 2000 ms after availability. Binding
                                // sends the process's traffic over this network. notifyConnected
                                // then moves the listener call onto the UI thread.
                                mConnectivityManager.bindProcessToNetwork(network);
                                notifyConnected();
                            }
                        };

                        mTimerAndroid10.schedule(theTask, 2000); //two second delay before binding and notifying

                    }



                    @Override
                    public void onUnavailable() {

                        // called when the requested network could not be found before the request timed out
                        networkHasBecomeAvailable = false;
                        cancelTimerAndroid10();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "wifiNetworkNotFound, Android 10");
                                mListener.wifiNetworkNotFound(false);
                            }
                        });

                    }

                    /**
                     * Called every time the connection is lost; cancels the pending task and reports the disconnect.
                     */
                    @Override
                    public void onLost(Network network) {
                        Log.d(TAG, "wifiNetwork lost, Android 10");
                        cancelTimerAndroid10();
                        if (theTask != null) theTask.cancel();
                        theTask = null;
                        networkHasBecomeAvailable = false;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mListener.wifiDisconnected(WiFiStatusInterface.wifiError.UNKNOWN);
                            }
                        });
                    }
                };

                // Stored before requesting, so a later connect or disconnectWiFiAndroid10 can
                // unregister the callback.
                WifiSingleton.getInstance().setNetworkCallback(mNetworkCallbackAndroid10);
                // the request times out after 10 seconds
                mConnectivityManager.requestNetwork(networkRequest, mNetworkCallbackAndroid10, 10000);
            }
        }
    }

    /**
     * Timer.cancel also drops any scheduled task. Nulling the field makes the next onAvailable
     * build a new Timer.
     */
    private void cancelTimerAndroid10() {
        if (mTimerAndroid10 != null) {
            mTimerAndroid10.cancel();
            mTimerAndroid10 = null;
        }
    }

    /**
     * Order: unbind the process, stop any pending bind, reset mHasConnected so the next connection
     * notifies again, then release the network request held in WifiSingleton.
     */
    private void disconnectWiFiAndroid10(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            Log.d(TAG, "disconnectWiFiAndroid10");
            mConnectivityManager.bindProcessToNetwork(null);
            cancelTimerAndroid10();
            mHasConnected = false;
            if(WifiSingleton.getInstance().getNetworkCallback() != null)
            {
                mConnectivityManager.unregisterNetworkCallback(WifiSingleton.getInstance().getNetworkCallback());
                WifiSingleton.getInstance().deleteNetworkCallback();
            }
        }
    }

    /**
     * On Android 10 and later, networkSSID is ignored and the request targets mHardwareDeviceSSID.
     * Earlier versions build a configuration for whichever scanned entry equals networkSSID.
     * processResultList keeps one entry per SSID, so there is at most one match.
     */
    public void connectToAP(String networkSSID, String networkPass) {

        Log.i(TAG, "connectToAP");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            connectToWiFiAndroid10(networkPass);
        }
        else{
            WifiConfiguration conf = new WifiConfiguration();
            Log.d(TAG, "networkSSID " + networkSSID);
            Log.d(TAG, "networkPass " + (networkPass != null ? "<hidden>" : "null"));

            for (ScanResult result : mResultList) {
                if (result.SSID.equals(networkSSID)) {
                    String securityMode = getScanResultSecurity(result);
                    // Results come from getScanResultSecurity, so PSK and EAP both fall through to
                    // the WPA branch below.
                    if (securityMode.equalsIgnoreCase("OPEN")) {

                        conf.SSID = "\"" + networkSSID + "\"";
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

                    } else if (securityMode.equalsIgnoreCase("WEP")) {

                        conf.SSID = "\"" + networkSSID + "\"";
                        // A quoted WEP key is treated as an ASCII key rather than hex.
                        conf.wepKeys[0] = "\"" + networkPass + "\"";
                        conf.wepTxKeyIndex = 0;
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);

                    } else {

                        conf.SSID = "\"" + networkSSID + "\"";
                        // WPA WPA2?
                        conf.preSharedKey = "\"" + networkPass + "\"";
                        conf.hiddenSSID = true;
                        conf.status = WifiConfiguration.Status.ENABLED;
                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

                    }


                    // addNetwork returns -1 when the configuration cannot be saved.
                    mNetworkID = mWifiManager.addNetwork(conf);
                    Log.d(TAG, "add Network returned " + mNetworkID);
                    // If a saved entry for the device SSID has a different id, that id wins. When
                    // networkSSID is, say, Dev-1 and the device name is Dev, no saved entry equals
                    // "Dev", so the id from addNetwork stays.
                    List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
                    String deviceSSID = "\"" + mHardwareDeviceSSID + "\"";
                    for (WifiConfiguration config : configuredNetworks) {
                        if (config.SSID.equals(deviceSSID)) {
                            Log.d(TAG, String.format("config.networkId: %d", config.networkId));
                            if (mNetworkID != config.networkId) {
                                Log.d(TAG, String.format("mNetworkID: %d, config.networkId: %d", mNetworkID, config.networkId));
                                mNetworkID = config.networkId;
                            }

                        }
                    }

                    // A failed save is reported as CANT_SAVE, and no watchdog is posted.
                    if (mNetworkID != -1) {

                        Log.d(TAG, "changeOccurred");
                        mWifiManager.setWifiEnabled(true);

                        // Passing true disables the other saved networks so the device joins this
                        // one. The watchdog then allows 10000 ms for notifyConnected to arrive.
                        boolean b = mWifiManager.enableNetwork(mNetworkID, true);

                        mHandler.postDelayed(mWifiEnableNetworkWatchdog, 10000);
                        Log.d(TAG, "enableResult: " + b);
                    } else {
                        Log.d(TAG, "changeOccurred FAIL");
                        mListener.wifiDisconnected(WiFiStatusInterface.wifiError.CANT_SAVE);
                    }

                }
            }
        }

    }

    /**
     * Checks from the end of the array: EAP, then PSK, then WEP, and the first one present wins.
     * [WPA2-PSK-CCMP][ESS] gives PSK. Capabilities with none of them give OPEN.
     */
    public String getScanResultSecurity(ScanResult scanResult) {
        Log.i(TAG, "* getScanResultSecurity");
        final String cap = scanResult.capabilities;
        final String[] securityModes = {"WEP", "PSK", "EAP"};
        for (int i = securityModes.length - 1; i >= 0; i--) {
            if (cap.contains(securityModes[i])) {
                return securityModes[i];
            }
        }
        return "OPEN";
    }

    /**
     * Requests any Wi-Fi network with the INTERNET and TRUSTED requirements removed, so a device
     * network without internet still satisfies it. Any earlier callback is removed first. Returns
     * true when a request was registered, which needs API 21 or later.
     */
    @TargetApi(23)
    public boolean setUpBindNetwork() {

        // this only happens if we are lollipop or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            //set the transport type do WIFI
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED);
            final ConnectivityManager cm = mConnectivityManager;
            removeBindNetworkListener();
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {

                    String ssid = mWifiManager.getConnectionInfo().getSSID();

                    Log.d(TAG, "*************onAvailable!:" + ssid);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // When the app lacks write-settings permission, the system screen to grant
                        // it is opened; binding carries on without waiting for the user.
                        if (!Settings.System.canWrite(mContext)) {

                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);

                        }
                        // Any earlier binding is cleared before the SSID check, so a non-device
                        // network never stays bound.
                        cm.bindProcessToNetwork(null);
                        // For other networks the callback stays registered and waits for a later
                        // onAvailable.
                        if (ssid.contains(mHardwareDeviceSSID)) {
                            //only use this network
                            Log.d(TAG, "going to bind process to network");
                            cm.bindProcessToNetwork(network);
                            // Unregister at first successful connection.
                            cm.unregisterNetworkCallback(this);
                            notifyConnected();

                        } else {
                            Log.d(TAG, "not going to bind process to network, its not AIS");
                        }
                    } else if (ssid.contains(mHardwareDeviceSSID)) {
                        Log.d(TAG, "earlier than Android M, notifyConnected()");
                        notifyConnected();

                        // Unregister at first successful connection.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            cm.unregisterNetworkCallback(this);
                        }
                    }

                }
            };

            cm.requestNetwork(builder.build(), mNetworkCallback);
            return true;
        }
        return false;
    }

    /**
     * Called from broadcast receivers, ConnectivityManager callbacks and the Timer thread, and
     * posts the listener call to the UI thread. It always removes the watchdog, but calls
     * wifiConnected only once until a disconnect method resets mHasConnected.
     */
    public void notifyConnected() {
        Log.d(TAG, "notifyConnected");
        mHandler.removeCallbacks(mWifiEnableNetworkWatchdog);
        if (!mHasConnected) {
            Log.d(TAG, "mHasConnected is false, calling wifiConnected");
            mHasConnected = true;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "calling wifiConnected now");
                    mListener.wifiConnected();
                }
            });
        }
    }


    // This should only ever kill the AIS Network
    public void disconnectFromHardwareWiFiNetwork() {

        Log.d(TAG, "disconnectFromHardwareWiFiNetwork");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            disconnectWiFiAndroid10();
        }
        else
        if (mHardwareDeviceSSID != null && mWifiManager.getConnectionInfo().getSSID().contains(mHardwareDeviceSSID)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mConnectivityManager.bindProcessToNetwork(null);
            }

            mWifiManager.disconnect();
            removeNetwork();

            mHasConnected = false;

            mWifiManager.setWifiEnabled(false);
            mWifiManager.setWifiEnabled(true);

        }


    }

    /**
     * Removes by mNetworkID, so it targets whichever entry connectToAP last chose; the result is
     * logged only.
     */
    public void removeNetwork() {
        //remove the network
        boolean b = mWifiManager.removeNetwork(mNetworkID);
        mWifiManager.saveConfiguration();
        Log.d(TAG, "network removed: " + b + ", mNetworkID: " + mNetworkID);
    }


    /**
     * After this, the watchdog checks for a null listener and logs instead of calling it.
     */
    public void removeConnectionStatusListener() {

        Log.d("whoa", "removeConnectionStatusListener");
        if (mListener != null) {
            mListener = null;
        }
    }

    /**
     * Returns null for an empty list so the scan receiver rescans. Otherwise it keeps the first
     * result for each SSID in order. The list is seeded with element 0, which the loop then skips
     * as a duplicate; [A, B, A, C] becomes [A, B, C].
     */
    private List<ScanResult> processResultList(List<ScanResult> tempResultList) {
        if (tempResultList.size() == 0) {
            return null;
        }
        List<ScanResult> rList = new LinkedList<ScanResult>();
        rList.add(tempResultList.get(0));

        // keep only the first result for each SSID
        for (ScanResult gsr : tempResultList) {
            boolean addToList = true;
            Log.d(TAG, "Network found: " + gsr.SSID);
            for (ScanResult lsr : rList) {
                if (lsr.SSID.equals(gsr.SSID)) {
                    addToList = false;
                    break;
                }
            }
            if (addToList) {
                rList.add(gsr);
            }
        }
        return rList;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
     * catching it means repeated or early calls only log.
     */
    public void removeNetworkScanListener() {
        try {
            mContext.unregisterReceiver(mWiFiScanResultReceiver);
            mWiFiScanResultReceiver = null;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "attempting to tearDown NetworkScan when there is no receiver:" + e.toString());
        }
    }

    public void addConnectionStatusListener(WiFiStatusInterface listener) {
        Log.d("whoa", "addConnectionStatusListener");

        mListener = listener;
    }

    public void removeConnectivityListener() {
        try {
            mContext.unregisterReceiver(mWiFiConnectionChangedReceiver);
            mWiFiConnectionChangedReceiver = null;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "attempting to tearDown Connectivity when there is no receiver:" + e.toString());
        }
    }

    /**
     * Failures from an unregistered callback or a null one are caught and logged, so it can run
     * before setUpBindNetwork or after the callback has removed itself.
     */
    public void removeBindNetworkListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
                mNetworkCallback = null;
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "attempting to tearDown bindnetwork when there is no receiver:" + e.toString());
            } catch (NullPointerException e) {
                Log.d(TAG, "attempting to tearDown bindnetwork when callback is null:" + e.toString());
            }
        }
    }

    /**
     * Tears down the three pre-Android 10 registrations. The Android 10 network request is
     * released only by disconnectFromHardwareWiFiNetwork.
     */
    public void cleanUpBroadcastReceivers() {
        removeBindNetworkListener();
        removeConnectivityListener();
        removeNetworkScanListener();
    }
}
