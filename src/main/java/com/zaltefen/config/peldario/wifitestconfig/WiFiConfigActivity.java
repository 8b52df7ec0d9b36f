/*
 * Guides the user through picking a Wi-Fi network, showing one page at a time in a single fragment
 * container. On creation it asks whether the user is in range: yes starts a scan through
 * WiFiCommsHelper, and no goes to manual entry. Scan results become a list page, or the manual
 * page when none remain. A chosen SSID then either triggers a connection attempt, whose outcome
 * callback shows the result page, or goes straight to that page marked as connected.
 * mCurrentFragment holds the step number that NEXT and BACK from the pages move through.
 */
package com.zaltefen.config.peldario.wifitestconfig;

import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zaltefen.config.peldario.OnWiFiFragmentInteractionListener;
import com.zaltefen.config.peldario.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import peldario.com.oceansignalsdk.networking.internal.WiFiCommsHelper;
import peldario.com.oceansignalsdk.networking.internal.WiFiStatusInterface;

public class WiFiConfigActivity extends AppCompatActivity implements OnWiFiFragmentInteractionListener, WiFiStatusInterface
{

    /**
     * Extra keys under which the SSID, passphrase and result flag travel back to the caller;
     * WiFiFragment reads all three.
     */
    public static final String ARG_SSID = "ARG_SSID";
    public static final String ARG_PASSPHRASE = "ARG_PASSPHRASE";
    public static final String ARG_RESULT = "ARG_RESULT";

    private final String TAG = WiFiConfigActivity.class.getName();
    /**
     * Page numbers handled by showFragment: 1 processing, 2 network list, 3 manual entry, 4
     * result; any other number shows nothing.
     */
    private static final int FRAGMENT_DEFAULT = 0x01;
    private static final int FRAGMENT_1 = 0x02;
    private static final int FRAGMENT_2 = 0x03;
    private static final int FRAGMENT_3 = 0x04;
    private static final int FRAGMENT_4 = 0x05;
    private static final int FRAGMENT_5 = 0x06;
    /**
     * Several choice codes share values, TEST and NEXT both being 1 and CANCEL and BACK both being
     * 2, so onFragmentInteraction treats a cancel as back and a test as next.
     */
    protected static final int CANCEL = 2;
    protected static final int TEST = 1;
    protected static final int NEXT = 1;
    protected static final int RETRY = 5;
    protected static final int BACK = 2;
    private FragmentManager mFragmentManager;
    /**
     * Starts at 0, below every page number, and changes only through nextFragmentNumber and
     * previousFragmentNumber; direct showFragment calls leave it unchanged.
     */
    private int mCurrentFragment = 0x00;
    /**
     * Boxed, so it stays null until a connection outcome or a skipped connection sets it.
     */
    private Boolean mDidConnect;
    private String mSSID;
    private String mPassPhrase;
    private String mInfoMessage;
    /**
     * Built by wifiNetworkList and handed to the list page.
     */
    ArrayList<String> mListOfWiFiNetworks;
    private WiFiCommsHelper mWiFiCommsHelper;
    protected static final int NO = 1;
    protected static final int YES = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_credentials);
        // Keeps the screen on for the whole scan and connect flow.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The activity serves as both the context and the status listener, and the hardware SSID
        // name is passed to the helper.
        mWiFiCommsHelper = new WiFiCommsHelper(this, this, getResources().getString(R.string.AIS_HARDWARE_WIFI_SSID));
        mFragmentManager = getSupportFragmentManager();
        mInfoMessage = getResources().getString(R.string.Setup_WiFi_Progress_Searching_WiFi_SSID);
        // The in-range question is asked at once, so no page is shown until the user answers.
        setUpDialog();
    }


    public void setUpDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.WiFi_Title));
        builder.setMessage(getResources().getString(R.string.WiFi_Message));


        builder.setPositiveButton(getResources().getString(R.string.WiFi_range_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User pressed Yes button
                scanForWifi();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.WiFi_range_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User pressed No button
                showFragment(FRAGMENT_2);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        ((TextView)alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }

    public void scanForWifi()
    {
        // Shows the step before the current one, which from the initial 0 clamps to 1, the
        // processing page with the searching message.
        showFragment(previousFragmentNumber());
        // A network scan starts only when the scan listener was set up; otherwise an error dialog
        // offers a single button that opens manual entry.
        if (mWiFiCommsHelper.setupNetworkScanListener(false, false)) {
            mWiFiCommsHelper.scanForNetworks();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setTitle(getResources().getString(R.string.error));
            builder.setMessage(getResources().getString(R.string.WiFi_scan_error));

            builder.setPositiveButton(getResources().getString(R.string.WiFi_range_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showFragment(FRAGMENT_2);
                }
            });

            AlertDialog alertDialog = builder.create() ;
            alertDialog.show() ;
            ((TextView)alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        }
    }

    /**
     * Advances with no upper bound; from 4 it returns 5, for which showFragment shows nothing.
     */
    public int nextFragmentNumber() {
        int mNextFragment = mCurrentFragment + 1;
        mCurrentFragment = mNextFragment;
        return mNextFragment;
    }

    public int previousFragmentNumber() {

        // Never goes below 1: from 3 it returns 2, while from 1 or 0 it returns 1.
        if (mCurrentFragment > 1) {
            int mPreviousFragment = mCurrentFragment - 1;
            mCurrentFragment = mPreviousFragment;
            return mPreviousFragment;
        }
        mCurrentFragment = 1;
        return mCurrentFragment;
    }

    public void showFragment(int fragment) {
        Fragment newFragment = null;
        switch (fragment) {
            case FRAGMENT_DEFAULT:
                newFragment = WiFiFragmentProcessing.newInstance(mInfoMessage);
                getSupportActionBar().setTitle(R.string.action_bar_Connect_WiFi);
                break;
            case FRAGMENT_1:

                newFragment = WiFiFragmentSelect.newInstance(mListOfWiFiNetworks);
                getSupportActionBar().setTitle(R.string.action_bar_Connect_WiFi);
                break;
            case FRAGMENT_2:

                newFragment = WiFiFragmentSelectManual.newInstance();
                getSupportActionBar().setTitle(R.string.action_bar_Connect_WiFi);
                break;
            case FRAGMENT_3:
                newFragment = WiFiFragmentResult.newInstance(mDidConnect, mSSID, mPassPhrase);
                getSupportActionBar().setTitle(R.string.action_bar_Connect_WiFi);
                break;

        }
        // Unknown numbers leave the current page in place.
        if (newFragment != null) {
            // Replace keeps at most one page in the container, and no back stack entry is added.
            mFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, newFragment, null)
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(int choice) {
        if (choice == NEXT) {
            showFragment(nextFragmentNumber());
        } else if (choice == BACK) {
            showFragment(previousFragmentNumber());
        } else if (choice == RETRY) {
            // The searching message is reset first because the processing page copies the message
            // when it is created.
            mInfoMessage = getResources().getString(R.string.Setup_WiFi_Progress_Searching_WiFi_SSID);
            showFragment(FRAGMENT_DEFAULT);
            // scanForWifi then shows the previous step, so the page displayed after a retry
            // depends on mCurrentFragment.
            scanForWifi();
        }
    }

    /**
     * Drops both helper listeners and disconnects from the hardware network once a connection
     * attempt has an outcome.
     */
    public void cleanUpWiFiListeners() {
        mWiFiCommsHelper.removeConnectivityListener();
        mWiFiCommsHelper.removeNetworkScanListener();
        mWiFiCommsHelper.disconnectFromHardwareWiFiNetwork();
    }


    @Override
    public void onSSIDSet(String SSID, String PassPhrase, boolean connect) {
        // The message must change before the processing page is built, since that page reads it
        // only through its arguments.
        if (connect) {
            mInfoMessage = getResources().getString(R.string.Setup_WiFi_Attempting_Connection);
        }
        showFragment(FRAGMENT_DEFAULT);
        // Stored before the result page is created, because that page receives them together with
        // the connection flag.
        mSSID = SSID;
        mPassPhrase = PassPhrase;
        if (connect) {
            // The connectivity listener is registered before connectToAP, so the attempt's outcome
            // can reach wifiConnected or wifiDisconnected.
            mWiFiCommsHelper.setupConnectivityListener();
            mWiFiCommsHelper.setHardwareDeviceSSID(SSID);
            mWiFiCommsHelper.connectToAP(SSID, PassPhrase);
        } else {
            // Without a connection attempt, the entry is reported as connected and the result page
            // replaces the processing page straight away.
            mDidConnect = true;
            showFragment(FRAGMENT_3);
        }
    }

    @Override
    public void onSelectedSSIDName(String SSIDName) {
    }

    @Override
    public void wifiConnected() {
        Log.d(TAG, "wifiConnected");
        cleanUpWiFiListeners();
        mDidConnect = true;
        showFragment(FRAGMENT_3);

    }

    @Override
    public void wifiDisconnected(WiFiStatusInterface.wifiError error) {
        Log.d(TAG, "wifiDisconnected");
        cleanUpWiFiListeners();
        // The result page is shown with a failed flag; the error kind does not change what is
        // shown.
        mDidConnect = false;
        showFragment(FRAGMENT_3);

        switch (error) {
            case AUTH:
                break;
            case UNKNOWN:
                break;
            case CANT_SAVE:
                break;
        }
    }

    @Override
    public void wifiNetworkNotFound(boolean retry) {
    }

    @Override
    public void wifiNetworkList(List<ScanResult> results) {
        Log.d(TAG, "here is the list");
        // Stops listening for scan results once a list has been delivered.
        mWiFiCommsHelper.removeNetworkScanListener();
        mListOfWiFiNetworks = new ArrayList<String>();
        // Index 0 is always the placeholder label, so real networks start at index 1.
        mListOfWiFiNetworks.add(getResources().getString(R.string.Setup_WiFi_Spinner_Default_Label));
        ListIterator<ScanResult> iterator = results.listIterator();
        ScanResult network;
        while (iterator.hasNext()) {
            network = iterator.next();
            // The hardware's own SSID is dropped through the iterator from both the display list
            // and the passed results list, and other SSIDs are added in scan order, duplicates
            // included. For results A, hardware, B the list becomes label, A, B, size 3, and the
            // list page is shown.
            if (network.SSID.equals(getResources().getString(R.string.AIS_HARDWARE_WIFI_SSID))) {
                iterator.remove();
            } else {
                mListOfWiFiNetworks.add(network.SSID);
            }
        }
        // Only the default label means no networks were found
        if (mListOfWiFiNetworks.size() != 1) {
            showFragment(FRAGMENT_1);
        } else {
            // No networks were found, so the only way on is manual entry.
            showFragment(FRAGMENT_2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every helper listener, including the bind network listener, and disconnects
        // before dropping the helper.
        mWiFiCommsHelper.removeConnectivityListener();
        mWiFiCommsHelper.removeNetworkScanListener();
        mWiFiCommsHelper.removeBindNetworkListener();
        mWiFiCommsHelper.disconnectFromHardwareWiFiNetwork();
        mWiFiCommsHelper = null;
    }


}
