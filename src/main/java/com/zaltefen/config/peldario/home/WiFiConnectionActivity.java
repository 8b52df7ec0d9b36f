package com.zaltefen.config.peldario.home;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zaltefen.config.peldario.R;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;

import peldario.com.oceansignalsdk.firmware.FirmwareFeatures;
import peldario.com.oceansignalsdk.networking.internal.NetworkCommsIntentService;
import peldario.com.oceansignalsdk.networking.internal.WiFiCommsHelper;
import peldario.com.oceansignalsdk.networking.internal.WiFiStatusInterface;
import peldario.com.oceansignalsdk.nmea.MessageSequenceCreationFactory;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Connects to the AIS device over WiFi, reads its firmware version, runs the matching handshake
 * and returns the device settings to MainActivity. Scan and handshake retries are limited by the
 * counters below.
 */
public class WiFiConnectionActivity extends AppCompatActivity implements PermissionCallback, WiFiStatusInterface {

    private static final int RETRY_COUNT_LIMIT = 8;
    private static final int RETRY_COUNT_EARLY_WARNING = 3;
    private static final int HANDSHAKE_RETRY_LIMIT = 3;

    /**
     * Used with startResolutionForResult. An AppCompatActivity only accepts request codes in the
     * lower 16 bits, so this value must stay below 65536.
     */
    private final int REQUEST_CHECK_LOCATION_SETTINGS = 62432;

    private WiFiCommsHelper mWiFiCommsHelper;
    private String mSelectedNetworkSSID;
    private String mSelectedNetworkPassword;
    private AlertDialog mSSIDSelectionDialog;

    private int mRetryWiFiScanCount = 0;
    private int mRetryHandShakeCount = 0;

    // Log tag
    private final String TAG = WiFiConnectionActivity.class.getName();

    private LinearLayout mRetryLayout;
    private LinearLayout mFailureLayout;
    private ScrollView mFailureScrollView;
    private TextView mReasonForFailure;
    private ProgressBar mProgressbar;
    private TextView mWiFiStatus;
    private Button mButtonRetry;
    private Button mButtonCancel;
    private String mSelectedIPAddress = null;

    private Intent mWiFIConnectionIntent;
    private String mSelectedMode;

    /**
     * Request codes given to createPendingResult, so the intent service's replies come back to
     * onActivityResult and can be told apart there.
     */
    public static final int AIS_FIRMWARE_CODE = 14321;
    public static final int AIS_HANDSHAKE_CODE = 20;
    
    private FirmwareFeatures mFirmwareFeatures;

    /**
     * Standard android on create
     * @param savedInstanceState the instance settings
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_connection);
        // Keeps the screen on while scanning, connecting and the device exchange are in progress.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mProgressbar = findViewById(R.id.progressBar);
        int color = getResources().getColor(R.color.textColourSecondary);
        // Forces full opacity and keeps the colour channels, for example 0x80336699 becomes
        // 0xFF336699.
        int newColour = Color.argb(0xFF, Color.red(color), Color.green(color), Color.blue(color));
        mProgressbar.getIndeterminateDrawable().setColorFilter(newColour, PorterDuff.Mode.SRC_IN);

        mFailureLayout = findViewById(R.id.FailureLayout);
        mReasonForFailure = findViewById(R.id.TextView_Reason_For_Failure);
        mFailureScrollView = findViewById(R.id.FailureScrollView);
        mWiFiStatus = findViewById(R.id.Text_WiFi_Status);
        mRetryLayout = findViewById(R.id.retryButtonLayout);

        //Initialise Nammu location permission
        Nammu.init(getApplicationContext());

        mButtonRetry = findViewById(R.id.Button_Retry);
        mButtonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAndRestart();
            }
        });

        mButtonCancel = findViewById(R.id.buttonCancel);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWiFiCommsHelper != null) {
                    mWiFiCommsHelper.cleanUpBroadcastReceivers();
                    mWiFiCommsHelper.removeNetwork();
                }
                Intent intent = new Intent(WiFiConnectionActivity.this, MainActivity.class);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


        // Get Network SSID and Password
        mSelectedNetworkSSID = getIntent().getStringExtra("SSID_NAME");
        mSelectedNetworkPassword = getIntent().getStringExtra("SSID_PASSWORD");
        mSelectedIPAddress = getIntent().getStringExtra(SelectAisDeviceFragment.INFRASTRUCTURE_IP);

        // Get the run mode
        mSelectedMode = getIntent().getStringExtra("RUN_MODE");
        mWiFIConnectionIntent = getIntent();
    }

    /**
     * Opens this app's write-settings page. onStart checks the permission again when the user
     * comes back.
     */
    public void goToSystemSettings() {
        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Standard android onBackPressed
     */
    @Override
    public void onBackPressed() {
        // The helper only exists after setupWiFi has taken the scanning path. Removing the
        // configured network keeps it from staying behind after the user leaves.
        if (mWiFiCommsHelper != null) {
            mWiFiCommsHelper.cleanUpBroadcastReceivers();
            // Also remove the configured network
            mWiFiCommsHelper.removeNetwork();
        }

        // Respond by going back to main menu
        returnToMainMenu();
    }

    /** Standard Android on Start overridden to set up WiFi
     */
    @Override
    public void onStart() {
        // This runs on every start, so returning from the write-settings screen or the location
        // dialog checks everything again. Below API 23 there is no runtime check, so the flow goes
        // straight on.
        super.onStart();
        // Set up WiFi networks, provided the app may write system settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(Settings.System.canWrite(this.getApplicationContext())){
                checkLocationEnabled();
            } else {
                setUpErrorDialog(getResources().getString(R.string.permissions_error_message));
            }
        } else {
            checkLocationEnabled();
        }
    }

    /**
     * Starts the process to set up a WiFi object
     */
    public void setupWiFi() {
        // A given IP address means the device is reached over an existing network, so scanning and
        // AP connection are skipped completely.
        if(mSelectedIPAddress != null){
            wifiConnected();
        } else {
            // default network to the hardware's SSID if none was passed in
            if(mSelectedNetworkSSID == null){
                // Without an SSID from the caller, the hardware's own network name is used.
                mSelectedNetworkSSID = getResources().getString(R.string.AIS_HARDWARE_WIFI_SSID);
            }
            // The helper is created once and reused when onStart runs again, so listeners are not
            // registered twice.
            if(mWiFiCommsHelper == null) {
                mWiFiCommsHelper = new WiFiCommsHelper(this, this, mSelectedNetworkSSID);
                mWiFiCommsHelper.addConnectionStatusListener(this);
            }

            // Check permissions to perform wifi scanning
            if (Nammu.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                startWiFiNetworkScan();
            } else {
                // Shows an explanation first when Android reports that the user has already
                // refused the permission.
                if (Nammu.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    setUpPermissionDialog(getResources().getString(R.string.permissions_error_message_Wifi));
                } else {
                    //we never asked before
                    askForPermission();
                }
            }
        }
    }

    /**
     * WiFi scan results need location services switched on. A low power request is enough for this
     * check, because only the device's location setting matters here. setAlwaysShow asks for the
     * dialog to be shown even when the user refused it before.
     */
    private void checkLocationEnabled() {

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> task =
            LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response =
                            task.getResult(ApiException.class);
                    // All location settings are satisfied, so WiFi can be set up.
                    setupWiFi();
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult(),
                                // and check the result in onActivityResult().
                                resolvable.startResolutionForResult(
                                        WiFiConnectionActivity.this,
                                        REQUEST_CHECK_LOCATION_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            break;
                        default:
                            // Location settings are not satisfied and cannot be resolved here
                            break;
                    }
                }
            }
        });
    }

    /**
     * Requests the following permission:
     * - ACCESS_COARSE_LOCATION
     */
    private void askForPermission() {
        Nammu.askForPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION, this);
    }

    /**
     * Resets the retry counters and restarts the WiFi network scan.
     */
    public void resetAndRestart() {
        // reset retry counters, rebind the network and scan again
        mRetryWiFiScanCount = 0;
        mRetryHandShakeCount = 0;
        mWiFiCommsHelper.configureBindNetworkSupport();
        startWiFiNetworkScan();

        updateStatusText(getResources().getString(R.string.WiFiConnecting));
        mFailureLayout.setVisibility(View.INVISIBLE);
        mFailureScrollView.setVisibility(View.INVISIBLE);
        mProgressbar.setVisibility(View.VISIBLE);
        mRetryLayout.setVisibility(View.GONE);
    }

    /**
     * Standard android onRequestPermissionResult, instantly forwards to the Nammu library to make
     * the proper callbacks.
     * @param requestCode the request code
     * @param permissions the permissions
     * @param grantResults the results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Nammu turns this into the permissionGranted or permissionRefused callbacks below.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Results when the legacyPermissionCheck is granted
     */
    @Override
    public void permissionGranted() {
        Log.i(TAG, "yes, granted");
        // After the permission is granted, the location setting is checked again first, so
        // setupWiFi only runs once both conditions hold.
        checkLocationEnabled();
    }

    /**
     * Results when the legacyPermissionCheck is refused
     */
    @Override
    public void permissionRefused() {
        Log.i(TAG, "no, refused");
        // If the user has denied it, show the permission dialog again
        setUpPermissionDialog(getResources().getString(R.string.permissions_error_message_Wifi));
    }

    /**
     * Called once WiFi is connected. In infrastructure mode the IP address and run mode settings
     * are returned straight away, otherwise the firmware check is started.
     */
    @Override
    public void wifiConnected() {
        // Check to see if this is infrastructure
        if(mSelectedMode.equals("1")){

            // Success so return the IP address we have enabled in this activity
            Intent returnIntent = new Intent();

            Bundle sentBundle = new Bundle();
            sentBundle.putString(SelectAisDeviceFragment.INFRASTRUCTURE_IP, mSelectedIPAddress);

            // Get setting passed from launching MainActivity and append here
            Parcelable parcelable = mWiFIConnectionIntent.getParcelableExtra(MainActivity.RUN_MODE_SETTINGS);
            sentBundle.putParcelable(MainActivity.RUN_MODE_SETTINGS, parcelable);

            returnIntent.putExtras(sentBundle);
            setResult(0, returnIntent);

            finish();
        } else {

            updateStatusText(getResources().getString(R.string.WiFiOnConnected));

            if (mWiFiCommsHelper != null) {
                // Receivers are released before the firmware check, so later WiFi broadcasts do
                // not start more work while the device is queried.
                mWiFiCommsHelper.cleanUpBroadcastReceivers();
            }

            Log.i(TAG, "WiFi is connected");
            performFirmwareCheck();
        }
    }

    /**
     * Scan for WIFI Networks
     */
    public void startWiFiNetworkScan() {
        // Check for WiFi connectivity
        mWiFiCommsHelper.setupConnectivityListener();
        mWiFiCommsHelper.setupNetworkScanListener(true, true);
        // This will trigger the receiver
        mWiFiCommsHelper.scanForNetworks();
    }

    /**
     * Take the steps to read the firmware version
     */
    public void performFirmwareCheck()
    {
        Log.i(TAG, "spinning up intent service");
        Gson gson = new Gson();

        /* The pending result delivers the intent service's outcome to onActivityResult here. */
        PendingIntent mPendingResult = createPendingResult(AIS_FIRMWARE_CODE, new Intent(), 0);

        Intent intent = new Intent(this.getApplicationContext(), NetworkCommsIntentService.class);
        intent.putExtra("REQUEST_TYPE", "REQUEST_FIRMWARE");
        // serialise and wrap up the authentication sentences
        intent.putExtra("AIS_AUTH_SENTENCE", gson.toJson(new MessageSequenceCreationFactory().createFirmwareMessageSequence()));

        // The hardware default address is used unless an infrastructure IP was selected. The port
        // string must parse as an integer, or Integer.parseInt throws NumberFormatException.
        intent.putExtra("ip", getResources().getString(R.string.AIS_Hardware_IP));
        if(!(mSelectedIPAddress == null)){
            intent.putExtra("ip", mSelectedIPAddress);
        }

        intent.putExtra("port", Integer.parseInt(getResources().getString(R.string.AIS_Hardware_PORT)));
        intent.putExtra("pending_result", mPendingResult);

        startService(intent);
    }

    /**
     * Take the steps to initiate a hand shake
     */
    public void performHandshake(Queue<String> handshakeSequence)
    {
        Log.i(TAG, "spinning up intent service");
        Gson gson = new Gson();

        /* The pending result delivers the intent service's outcome to onActivityResult here. */
        PendingIntent mPendingResult = createPendingResult(AIS_HANDSHAKE_CODE, new Intent(), 0);

        Intent intent = new Intent(this.getApplicationContext(), NetworkCommsIntentService.class);
        intent.putExtra("REQUEST_TYPE", "REQUEST_HANDSHAKE");
        // serialise and wrap up the authentication sentences
        intent.putExtra("AIS_AUTH_SENTENCE", gson.toJson(handshakeSequence));

        // Same address and port choice as in performFirmwareCheck.
        intent.putExtra("ip", getResources().getString(R.string.AIS_Hardware_IP));
        if(!(mSelectedIPAddress == null)){
            intent.putExtra("ip", mSelectedIPAddress);
        }

        intent.putExtra("port", Integer.parseInt(getResources().getString(R.string.AIS_Hardware_PORT)));
        intent.putExtra("pending_result", mPendingResult);

        startService(intent);
    }

    /**
     * Initiate rescanning for WiFi networks (retry)
     */
    public void rescanForWiFiNetworks()
    {
        // Ensures we drop the connection to the old network and are ready to go with the new
        mWiFiCommsHelper.disconnectFromHardwareWiFiNetwork();
        // Resetup binding
        mWiFiCommsHelper.configureBindNetworkSupport();
        // Scan for WiFi
        startWiFiNetworkScan();
    }

    /**
     * Standard on Activity Result for capturing intent service request completion
     * @param requestCode  which request code
     * @param resultCode  whether the request was successful or not
     * @param data any resultant data
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // The three request codes must stay distinct, because this switch picks the handler by
        // code alone. Result codes 0 and 1 come from the intent service; any other code is
        // ignored.
        switch(requestCode)
        {
            case REQUEST_CHECK_LOCATION_SETTINGS :
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        setupWiFi();
                        break;
                    case Activity.RESULT_CANCELED:
                        // Declining the location dialog checks again, which shows the dialog
                        // again. WiFi setup does not go on until location is enabled or the user
                        // leaves.
                        checkLocationEnabled();
                        break;
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case AIS_FIRMWARE_CODE:
                switch(resultCode){
                    case 0:
                        handleFirmwareComplete(data);
                        break;
                    case 1:
                        handleFirmwareFailed(data);
                        break;
                }
                break;
            case AIS_HANDSHAKE_CODE:
                switch(resultCode){
                    case 0:
                        handleHandShakeComplete(data);
                        break;
                    case 1:
                        handleHandShakeFailed(data);
                        break;
                }
                break;
        }
    }

    private void handleFirmwareFailed(Intent data){
        Log.d(TAG, "FAIL FAIL FAIL");
        if(shouldRetryHandshake()){
            updateStatusText(getResources().getString(R.string.WiFiCantReadViaWifi));
            rescanForWiFiNetworks();
        }
    }


    /**
     * An "INVALID" reply retries the firmware read over the current connection without rescanning.
     * Any other reply builds mFirmwareFeatures from the reported version. The handshake retry and
     * the option loop depend on that field, so the handshake must only start from here.
     */
    private void handleFirmwareComplete(Intent data){

        // Check the validity of the FirmwareVersion Key
        if (data.getStringExtra("VALID") != null && data.getStringExtra("VALID").equals("INVALID")){
            // invalid
            updateStatusText(getResources().getString(R.string.WiFiCantRead));
            // The counter is shared with handshake failures, so earlier failures reduce the
            // retries left here.
            if(shouldRetryHandshake()){
                updateStatusText(getResources().getString(R.string.WiFiCantReadFailed));
                performFirmwareCheck();
            }
        } else {
            // Setup Firmware Handler
            mFirmwareFeatures = new FirmwareFeatures(data.getStringExtra("FIRMWARE_VERSION"));

            // Set up the messages based on the firmware version
            performHandshake(new MessageSequenceCreationFactory().createHandShakeMessageSequence(mFirmwareFeatures));
        }
    }


    @Override
    public void wifiDisconnected(wifiError error) {
        switch(error){
            case AUTH:
                updateStatusText(getResources().getString(R.string.WiFiConnectToWiFiAuth));
                // After an authentication failure the receivers are released first;
                // startWiFiNetworkScan registers its listeners again during the rescan.
                mWiFiCommsHelper.cleanUpBroadcastReceivers();
                rescanForWiFiNetworks();
                break;
            case UNKNOWN:
                updateStatusText(getResources().getString(R.string.WiFiConnectToWiFiUnknown));
                rescanForWiFiNetworks();
                break;
            case CANT_SAVE:
                updateStatusText(getResources().getString(R.string.WiFiConnectToWiFiCantSave));
                rescanForWiFiNetworks();
                break;
        }
    }

    private void handleHandShakeFailed(Intent data){
        Log.d(TAG, "FAIL FAIL FAIL");
        if(shouldRetryHandshake()){
            updateStatusText(getResources().getString(R.string.WiFiCantReadViaWifi));
            rescanForWiFiNetworks();
        }
    }

    /**
     * Process the handshake actions
     * @param data the returned fragmentData in the activity result
     */
    public void handleHandShakeComplete(Intent data)
    {
        // Check to see if this is still an error state
        if (data.getStringExtra("VALID") != null && data.getStringExtra("VALID").equals("INVALID")){
            // An "INVALID" reply rebuilds the sequence from the stored firmware features and
            // resends it, within the shared retry limit.
            updateStatusText(getResources().getString(R.string.WiFiCantRead));
            if(shouldRetryHandshake()){
                updateStatusText(getResources().getString(R.string.WiFiCantReadFailed));
                performHandshake(new MessageSequenceCreationFactory().createHandShakeMessageSequence(mFirmwareFeatures));
            }
        } else {
            // Before leaving this activity, disconnect WiFi listeners
            if (mWiFiCommsHelper != null) {
                // The listener is removed before disconnecting, so the disconnect below cannot
                // come back through wifiDisconnected and start a new scan just as this activity
                // finishes.
                mWiFiCommsHelper.removeConnectionStatusListener();
                mWiFiCommsHelper.disconnectFromHardwareWiFiNetwork();
                mWiFiCommsHelper.cleanUpBroadcastReceivers();
            }

            // Get the data fragment
            String serialNumber = data.getStringExtra("SERIAL_NUMBER");
            String manufacturerId = data.getStringExtra("MANUFACTURER_ID");
            String productName = data.getStringExtra("PRODUCT_NAME");
            String firmwareVersion = data.getStringExtra("FIRMWARE_VERSION");
            String mmsiString = data.getStringExtra("AIS_MMSI");
            String externalDimensionsString = data.getStringExtra("AIS_EXTERNAL_DIMENSIONS");
            String vesselCallsignString = data.getStringExtra("AIS_VESSEL_CALLSIGN");
            String vesselTypeString = data.getStringExtra("AIS_VESSELTYPE");
            String wifiPassphrase = data.getStringExtra("AIS_WIFI_PASSPHRASE");
            String accessPointPassphrase = data.getStringExtra("AIS_WIFI_ACCESS_POINT_PASSPHRASE");
            String broadcastWifiSsidString = data.getStringExtra("AIS_WIFI_SSID");
            String internalDimensionsString = data.getStringExtra("AIS_INTERNAL_DIMENSIONS");
            String vesselNameString = data.getStringExtra("AIS_VESSEL_NAME");
            String slotConfigurationString = data.getStringExtra("AIS_NMEA2000_CONFIG");
            String installLocationString = data.getStringExtra("AIS_NMEA2000_LOCATION");
            // These flags are true only for the exact text "1"; any other value gives false.
            Boolean rtcmEnabled = data.getStringExtra("AIS_USE_RTCM").equals("1");
            Boolean msg27Enabled = data.getStringExtra("OPTION_MSG27_ENABLED").equals("1");
            Boolean silentMode = data.getStringExtra("SILENT_MODE").equals("1");

            String serialPort1 = data.getStringExtra("AIS_PORT_1_NMEA_FLAGS");
            String serialPort2 = data.getStringExtra("AIS_PORT_2_NMEA_FLAGS");

            String serialPort1Baud = data.getStringExtra("AIS_PORT_1_BAUD_RATE");
            String serialPort2Baud = data.getStringExtra("AIS_PORT_2_BAUD_RATE");

            String wifiConfigFlags = data.getStringExtra("Wifi ConfigFlags");

            // Default values for the optional items, used when the firmware does not
            // support them
            boolean externalSilentModeSwitch = false;
            int pgnRouterFlags = 0;
            int n2kWifiFlags = 0;
            int nmea0183WifiFlags = 0;

            // Iterate through the list of db options generated from the firmware version,
            // and extract the values of the enabled options
            Map<String, Boolean> databaseOptions = mFirmwareFeatures.getFirmwareDatabaseOptions();
            for (Map.Entry<String, Boolean> option : databaseOptions.entrySet()) {
                if (option.getValue()) {
                    switch(option.getKey()){
                        case "EXTERNAL SILENT MODE SWITCH":
                            externalSilentModeSwitch = data.getStringExtra("AIS_EXTERNAL_SILENT_MODE_SWITCH").equals("1");
                            break;
                        case "PGN routing flags":
                            pgnRouterFlags = Integer.parseInt(data.getStringExtra("PGN_ROUTING_FLAGS"));
                            break;
                        case "N2K to WiFi routing flags":
                            n2kWifiFlags = Integer.parseInt(data.getStringExtra("N2K_TO_WIFI_FLAGS"));
                            break;
                        case "0183 to WiFi routing flags":
                            nmea0183WifiFlags = Integer.parseInt(data.getStringExtra("NMEA0183_TO_WIFI_FLAGS"));
                            break;
                        default:
                            break;
                    }
                }
            }

            // Put these into an intent
            Intent returnIntent = new Intent();
            // Success returns result code 0, which equals Activity.RESULT_CANCELED, together with
            // the device data. The cancel and back paths return RESULT_OK with no extras, so the
            // two outcomes can be told apart.
            Bundle sentBundle = new Bundle();
            sentBundle.putString("SERIAL_NUMBER", serialNumber);
            sentBundle.putString("MANUFACTURER_ID", manufacturerId);
            sentBundle.putString("PRODUCT_NAME", productName);
            sentBundle.putString("FIRMWARE_VERSION", firmwareVersion);
            sentBundle.putString(WiFiCommsHelper.WIFI_SSID, mSelectedNetworkSSID);
            sentBundle.putString(WiFiCommsHelper.WIFI_PASSWORD, mSelectedNetworkPassword);
            sentBundle.putString(SelectAisDeviceFragment.INFRASTRUCTURE_IP, mSelectedIPAddress);
            sentBundle.putString("AIS_EXTERNAL_SILENT_MODE_SWITCH", mSelectedNetworkPassword);
            sentBundle.putString("CONFIGMODE", "WIFI");

            sentBundle.putString("AIS_MMSI", mmsiString);
            sentBundle.putString("AIS_VESSEL_NAME", vesselNameString);
            sentBundle.putString("AIS_VESSEL_CALLSIGN", vesselCallsignString);
            sentBundle.putString("AIS_VESSELTYPE", vesselTypeString);
            sentBundle.putString("AIS_WIFI_PASSPHRASE", wifiPassphrase);
            sentBundle.putString("AIS_WIFI_ACCESS_POINT_PASSPHRASE", accessPointPassphrase);
            sentBundle.putString("AIS_WIFI_SSID", broadcastWifiSsidString);
            sentBundle.putString("AIS_INTERNAL_DIMENSIONS", internalDimensionsString);
            sentBundle.putString("AIS_EXTERNAL_DIMENSIONS", externalDimensionsString);
            sentBundle.putString("AIS_NMEA2000_CONFIG", slotConfigurationString);
            sentBundle.putString("AIS_NMEA2000_LOCATION", installLocationString);
            sentBundle.putBoolean("AIS_USE_RTCM", rtcmEnabled);
            sentBundle.putBoolean("OPTION_MSG27_ENABLED", msg27Enabled);
            sentBundle.putBoolean("SILENT_MODE", silentMode);

            sentBundle.putString("AIS_PORT_1_NMEA_FLAGS", serialPort1);
            sentBundle.putString("AIS_PORT_2_NMEA_FLAGS", serialPort2);

            sentBundle.putString("AIS_PORT_1_BAUD_RATE", serialPort1Baud);
            sentBundle.putString("AIS_PORT_2_BAUD_RATE", serialPort2Baud);

            sentBundle.putInt("PGN_ROUTING_FLAGS", pgnRouterFlags);
            sentBundle.putInt("N2K_TO_WIFI_FLAGS", n2kWifiFlags);
            sentBundle.putInt("NMEA0183_TO_WIFI_FLAGS", nmea0183WifiFlags);

            sentBundle.putBoolean("AIS_EXTERNAL_SILENT_MODE_SWITCH", externalSilentModeSwitch);

            sentBundle.putString("Wifi ConfigFlags", wifiConfigFlags);

            returnIntent.putExtras(sentBundle);
            setResult(0, returnIntent);

            finish();
        }
    }

    @Override
    public void wifiNetworkNotFound(boolean connectivityChange) {
        Log.d(TAG, "wifiNetworkNotFound");
        // A rescan is only requested when a connectivity change was reported and the scan limit is
        // not yet reached; otherwise shouldRetryWiFiScan has already updated the screen.
        if(shouldRetryWiFiScan(connectivityChange)){
            if(connectivityChange) {
                mWiFiCommsHelper.scanForNetworks();
            }
        }
    }

    @Override
    public void onSelectedSSIDName(String SSIDName) {
        // SSID selected
        setNetworkAndConnect(SSIDName);
    }

    @Override
    public void wifiNetworkList(final List<ScanResult> wifiList) {
        // The scan listener is removed so further scan results do not rebuild the list while the
        // user is choosing. Any earlier list dialog is dismissed, so only one is ever open.
        mWiFiCommsHelper.removeNetworkScanListener();
        // hide previous dialogs
        if(mSSIDSelectionDialog != null) {
            mSSIDSelectionDialog.dismiss();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getResources().getString(R.string.WiFi_SelectNetwork));

        // create an array adapter for the wiflist items
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);

        // Entries are added in scan order, exactly as reported, including repeated SSIDs.
        for (ListIterator<ScanResult> listIterator = wifiList.listIterator(); listIterator.hasNext();) {
            String wifiName = listIterator.next().SSID;
            arrayAdapter.add(wifiName);
        }

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Once we have the wifi name, connect to it
                String strName = arrayAdapter.getItem(which);
                setNetworkAndConnect(strName);
            }
        });
        mSSIDSelectionDialog = builder.create();
        mSSIDSelectionDialog.show();
    }

    public void setNetworkAndConnect(String SSIDName){
        // Once we have the wifi name, connect to it
        mSelectedNetworkSSID = SSIDName;
        // The password passed in with the launching intent is used for whichever SSID is chosen.
        String password = mSelectedNetworkPassword;
        mWiFiCommsHelper.connectToAP(mSelectedNetworkSSID, password);
    }

    /**
     * Counts failed scan attempts and decides whether another scan may be requested. With a
     * connectivity change the count rises by one per call: calls 1 to 3 change nothing on screen,
     * calls 4 to 7 show the can't-find text, and call 8 reaches RETRY_COUNT_LIMIT and switches to
     * the failure view. Without a connectivity change the count is forced to the limit, so that
     * single call fails at once.
     */
    private boolean shouldRetryWiFiScan(boolean connectivityChange)
    {
        Log.d(TAG, "shouldRetryWiFiScan: " + mRetryWiFiScanCount);

        // Without a connectivity change, go straight to the failure state
        if(!connectivityChange){
            // Setting the count to the limit before the increment below makes it 9, which is past
            // the limit, so the failure branch is always taken on this path.
            mRetryWiFiScanCount = RETRY_COUNT_LIMIT;
        }

        mRetryWiFiScanCount++;
        boolean sendNewWifiRequest = true;

        // If we've tried more than 3 times, display the finding option
        if (mRetryWiFiScanCount > RETRY_COUNT_EARLY_WARNING) {
            updateStatusText(getResources().getString(R.string.WiFiOnCantFind));
        }

        // If we've tried 8 times, then fail
        if (mRetryWiFiScanCount >= RETRY_COUNT_LIMIT) {

            // stop the search for a failed network
            mWiFiCommsHelper.removeNetworkScanListener();

            // Update the status text
            updateStatusText(getResources().getString(R.string.WiFiOnFail));

            // Swap to a list of all the things that can fail
            mFailureLayout.setVisibility(View.VISIBLE);
            mFailureScrollView.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.GONE);
            mRetryLayout.setVisibility(View.VISIBLE);
            // Display reason
            String[] wifi_issues_list = getResources().getStringArray(R.array.WiFi_Issues);

            StringBuffer issues_block = new StringBuffer();
            for (int issue_item = 0; issue_item < wifi_issues_list.length; issue_item++) {
                issues_block.append(wifi_issues_list[issue_item] + "\n");
            }
            mReasonForFailure.setText(issues_block.toString());

            // Don't process for future attempts
            sendNewWifiRequest = false;
        }

        return sendNewWifiRequest;
    }

    /**
     * Counts failed firmware reads and failed handshakes together in one counter, so both kinds of
     * failure use up the same budget. The first and second failures allow a retry; the third
     * reaches HANDSHAKE_RETRY_LIMIT and shows the failure view instead. Only resetAndRestart sets
     * the count back to zero.
     */
    private boolean shouldRetryHandshake()
    {
        Log.d(TAG, "shouldRetryHandshake: " + mRetryHandShakeCount);

        mRetryHandShakeCount++;
        boolean canHandShakeAgain = true;

        // If we've tried 3 or more times, remove broadcast receiver, display fail dialog
        // and clean up
        if (mRetryHandShakeCount >= HANDSHAKE_RETRY_LIMIT) {
            mWiFiCommsHelper.cleanUpBroadcastReceivers();
            // we've tried too many times, fail and clean up
            updateStatusText(getResources().getString(R.string.WiFiHandshakeOnFail));
            // Swap to a list of all the things that can fail
            mFailureLayout.setVisibility(View.VISIBLE);
            mFailureScrollView.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.GONE);
            mRetryLayout.setVisibility(View.VISIBLE);
            // Don't process for future attempts
            canHandShakeAgain = false;
        }

        return canHandShakeAgain;
    }

    public void returnToMainMenu()
    {
        Intent intent = new Intent(WiFiConnectionActivity.this, MainActivity.class);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Update the status text to inform the user of what is happening
     */
    private void updateStatusText(String text)
    {
        mWiFiStatus.setText(text);
    }

    /**
     * Set up a dialog to request the user to provide permission to access the location system
     */
    private void setUpPermissionDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.permissions_error_title));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.buttonYes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user allows permission request
                askForPermission();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.buttonNo), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                returnToMainMenu();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        ((TextView)alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }

    /**
     * Set up an error dialog offering to open the system settings
     */
    public void setUpErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.permissions_error_title));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.buttonYes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user opens the system settings
                goToSystemSettings();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.buttonNo), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                returnToMainMenu();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        ((TextView)alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }
}
