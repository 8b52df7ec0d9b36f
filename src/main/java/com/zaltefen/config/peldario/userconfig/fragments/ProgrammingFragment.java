/*
 * Drives one programming run of an AIS device from a configuration page. A ServerCommsHelper does
 * the server work, and its callbacks move the run forward: after signInComplete the MMSI is
 * verified, and MMSI_RESERVED leads to a connection to the hardware, either over its own WiFi
 * network through a WiFiCommsHelper or straight to an infrastructure-mode IP address. The device
 * settings are then sent as a Gson-encoded NMEA message sequence to NetworkCommsIntentService. Its
 * result comes back through onActivityResult and leads to retries, abort, or finishing and saving
 * on the server. Progress text is paced through a queue that a one-second handler loop drains. A
 * single error panel with two buttons serves both exhausted WiFi retries and server errors, and
 * mRetryCount and mActiveFirebaseError decide what its buttons do.
 */
package com.zaltefen.config.peldario.userconfig.fragments;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zaltefen.config.peldario.OnAisConfigInteractionListener;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.StepProceederResolver;
import com.zaltefen.config.peldario.userconfig.AISDeviceDataStructureViewModel;
import com.zaltefen.config.peldario.userconfig.OnAisFragmentInteractionListener;
import com.zaltefen.config.peldario.vendor.Vendor;
import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.firmware.FirmwareFeatures;
import peldario.com.oceansignalsdk.networking.external.OnAuthStateChanged;
import peldario.com.oceansignalsdk.networking.external.OnProgrammingStateChanged;
import peldario.com.oceansignalsdk.networking.external.ServerCommsHelper;
import peldario.com.oceansignalsdk.networking.internal.NetworkCommsIntentService;
import peldario.com.oceansignalsdk.networking.internal.WiFiCommsHelper;
import peldario.com.oceansignalsdk.networking.internal.WiFiStatusInterface;
import peldario.com.oceansignalsdk.nmea.MessageSequenceCreationFactory;

/**
 * for programming the AIS device
 */
public class ProgrammingFragment extends BaseAisFragment implements View.OnClickListener, OnProgrammingStateChanged, OnAuthStateChanged, WiFiStatusInterface {


    /**
     * Request code passed to createPendingResult in performProgram; onActivityResult only handles
     * results that carry this code.
     */
    public static final int AIS_PROGRAM_CODE = 21;
    /**
     * When mRetryCount passes this value, from the fourth failed WiFi scan on, each further miss
     * also queues a "can't find" warning.
     */
    private static final int WIFI_RETRY_COUNT_EARLY_WARNING = 3;
    /**
     * When mRetryCount reaches this value, the scan listener is removed and the error panel is
     * shown; onClick uses the same test to route its buttons to reset or leave.
     */
    private static final int WIFI_RETRY_COUNT_LIMIT = 8;

    /**
     * Set by newInstance, or taken from the parent fragment in onAttach when the page is
     * re-created.
     */
    private OnAisConfigInteractionListener mListener;


    /**
     * Progress messages waiting to be shown; filled by addMessageToUserInformationQueue and
     * drained one at a time by the runnable posted in onStart.
     */
    Queue<String> mNotificationMessageQueue = new LinkedList<>();


    private TextView mUserProgress;
    private LinearLayout mSpinnerLayout;
    private RelativeLayout mErrorLayout;
    private Button mButtonYes;
    private Button mButtonNo;
    private TextView mErrorMessage;
    public OnAisFragmentInteractionListener mOnAisFragmentInteractionListener;

    private final String TAG = ProgrammingFragment.class.getName();
    private Bundle mArguments = null;
    private WiFiCommsHelper mWiFiCommsHelper;

    private ServerCommsHelper mServerCommsHelper;


    /**
     * Time in milliseconds when a progress message was last shown; both the direct path and the
     * runnable require more than 500 ms to have passed since it.
     */
    private long mTimeStampLastMessage;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; onStop clears everything posted to it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Failed or invalid programming attempts in this run; shouldRetryProgram raises it, and only
     * the retry button of the abort dialog sets it back to 0.
     */
    private int mProgramCounter;

    /**
     * Failed WiFi scans since the last reset(); compared against the two WIFI_RETRY_COUNT
     * constants.
     */
    private int mRetryCount = 0;
    /**
     * Last server error shown on the error panel; onClick switches on it whenever the WiFi retry
     * limit has not been reached.
     */
    private OnProgrammingStateChanged.Error mActiveFirebaseError;

    /**
     * IP address of the hardware when in infrastructure mode; when set, the WiFi connection step is skipped.
     * Null otherwise, in which case the hardware's own WiFi network is used.
     */
    private String mSelectedIpAddress;


    /**
     * Sets the fields on the instance directly instead of through arguments, so a copy re-created
     * by the system only has what onAttach can get back from its parent.
     */
    public static ProgrammingFragment newInstance(AISDeviceDataStructureViewModel AISDeviceDataStructureViewModel, OnAisConfigInteractionListener listener, OnAisFragmentInteractionListener imListener) {
        ProgrammingFragment fragment = new ProgrammingFragment(imListener);
        fragment.mOnAisFragmentInteractionListener = imListener;
        fragment.mAISDeviceDataStructureViewModel = AISDeviceDataStructureViewModel;
        fragment.mListener = listener;
        return fragment;
    }

    public ProgrammingFragment() {
        // Used when the page is re-created; onAttach takes the rest from the parent fragment.
    }

    /**
     * A listener already set by newInstance is kept; only a missing one is replaced by the parent
     * fragment, and only if that parent implements the interface.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mListener == null && getParentFragment() instanceof OnAisConfigInteractionListener) {
            mListener = (OnAisConfigInteractionListener) getParentFragment();
        }
    }

    /**
     * Passes the listener to BaseAisFragment; newInstance also stores the same listener in
     * mOnAisFragmentInteractionListener.
     */
    public ProgrammingFragment(OnAisFragmentInteractionListener imListener) {
        super(imListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mArguments = getArguments();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentLayout = inflater.inflate(R.layout.fragment_programming, container, false);
        //mAISDeviceDataStructure is set up in onResume()

        mUserProgress = fragmentLayout.findViewById(R.id.UserProgress);
        // Both error-panel buttons are routed to onClick, which tells them apart by view id.
        mSpinnerLayout = fragmentLayout.findViewById(R.id.Spinner_layout);
        mErrorLayout = fragmentLayout.findViewById(R.id.Error_layout);
        mButtonYes = fragmentLayout.findViewById(R.id.Error_button_ok);
        mButtonNo = fragmentLayout.findViewById(R.id.Error_button_cancel);
        mButtonYes.setTag(R.id.Error_button_ok);
        mButtonNo.setTag(R.id.Error_button_cancel);

        mButtonYes.setOnClickListener(this);
        mButtonNo.setOnClickListener(this);
        mErrorMessage = fragmentLayout.findViewById(R.id.Label_error);

        return fragmentLayout;
    }

    /**
     * The null check makes the server process start only on the first resume; later resumes keep
     * the running helper, and restarts go through startProgrammingProcess.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mServerCommsHelper == null) {
            // mAISDeviceDataStructure is read only here, so every later step that uses it needs
            // onResume to have run first.
            mAISDeviceDataStructure = mAISDeviceDataStructureViewModel.getAisDeviceDataStructure().getValue();

            //the firebase is required to check the mmsi and save the users settings back
            mServerCommsHelper = new ServerCommsHelper((ProgrammingFragment) this, this);
            mServerCommsHelper.start();

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Shows at most one queued message per tick: a tick displays the head of the queue only if
        // more than 500 ms have passed since the last message, so a backlog drains at about one
        // message per second.
        Runnable r = new Runnable() {
            public void run() {
                if (!mNotificationMessageQueue.isEmpty()) {
                    if ((System.currentTimeMillis() - mTimeStampLastMessage) > 500) {
                        mTimeStampLastMessage = System.currentTimeMillis();
                        //time to post the next message
                        showNextMessage(mNotificationMessageQueue.poll());
                    }
                }
                // The runnable posts itself again, so it keeps running until onStop removes it
                // from the handler.
                mHandler.postDelayed(this, 1000);
            }
        };
        mHandler.postDelayed(r, 0);

    }

    /**
     * Removes the self-posting message loop; onStart posts a new one when the page becomes visible
     * again.
     */
    @Override
    public void onStop() {
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onClick(View view) {

        if (mRetryCount >= WIFI_RETRY_COUNT_LIMIT) {//told the user about there issues, they have done all they can, try again or go back to cancel

            if (view.getId() == R.id.Error_button_ok) {
                reset();
            } else if (view.getId() == R.id.Error_button_cancel) {
                mWiFiCommsHelper.cleanUpBroadcastReceivers();
                mWiFiCommsHelper.removeConnectionStatusListener();
                returnToMainMenu();
            }
        } else {//deal with differently with firbase errors
            // Only MMSI_ALREADY_SET and CANT_CONNECT have button actions; for any other error
            // value both buttons do nothing.
            switch (mActiveFirebaseError) {
                case MMSI_ALREADY_SET:
                    if (view.getId() == R.id.Error_button_ok) {
                        mSpinnerLayout.setVisibility(View.VISIBLE);
                        mErrorLayout.setVisibility(View.GONE);
                        showNextMessage(getResources().getString(R.string.Requesting_MMSI_unlock));

                        // Yes asks the server to release the MMSI that the device data already
                        // holds; the spinner is shown again while the request runs.
                        mServerCommsHelper.requestMMSIRelease(mAISDeviceDataStructure.getMMSI());
                    } else if (view.getId() == R.id.Error_button_cancel) {

                        // No marks this page as unsuccessful and moves the flow on through the
                        // interaction listener.
                        mOnAisFragmentInteractionListener.setSuccess(false);
                        mOnAisFragmentInteractionListener.next();
                    }
                    break;
                case CANT_CONNECT:
                    if (view.getId() == R.id.Error_button_ok) {
                        mSpinnerLayout.setVisibility(View.VISIBLE);
                        mErrorLayout.setVisibility(View.GONE);
                        // Yes on a connection error starts the whole server sequence again with a
                        // new helper.
                        startProgrammingProcess();
                    } else if (view.getId() == R.id.Error_button_cancel) {
                        returnToMainMenu();
                    }
                    break;
            }
        }
    }

    /**
     * Drops the old helper and builds a new one, so sign-in, MMSI checks and the later callbacks
     * all run again from the beginning.
     */
    public void startProgrammingProcess() {
        mServerCommsHelper = null;
        mServerCommsHelper = new ServerCommsHelper((ProgrammingFragment) this, this);
        mServerCommsHelper.start();

    }

    public void returnToMainMenu() {

        //return to home
        FragmentActivity fragmentActivity = getActivity();
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        // The "AISCONFIG" entry itself is popped too.
        fragmentManager.popBackStackImmediate("AISCONFIG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Called after the pop, so the back action acts on whatever the pop left on the stack.
        fragmentActivity.onBackPressed();
    }

    /**
     * Every progress update in this class goes through here except showNextMessage, which the
     * runnable uses, and onFirebaseError, which writes the text directly.
     */
    public void addMessageToUserInformationQueue(String message) {
        // On an empty queue, with the last message shown over 500 ms ago, the message is shown at
        // once and the timestamp reset, so the runnable waits at least 500 ms. Otherwise it is
        // queued.
        if (mNotificationMessageQueue.isEmpty() && ((System.currentTimeMillis() - mTimeStampLastMessage) > 500)) {
            //time to post the next message
            mUserProgress.setText(message);
            mTimeStampLastMessage = System.currentTimeMillis();
        } else {
            mNotificationMessageQueue.add(message);
        }
    }

    /**
     * Sets the text without touching mTimeStampLastMessage; the runnable updates the timestamp
     * just before calling it.
     */
    public void showNextMessage(String message) {
        //post the next message
        mUserProgress.setText(message);
    }


    /**
     * Asks the interaction listener for the SSID and the infrastructure IP on every call; with an
     * IP, no WiFiCommsHelper is created and mWiFiCommsHelper stays null.
     */
    public void connectToHardwareWiFi() {
        String hardWareSSIDName = mOnAisFragmentInteractionListener.getHardwareSSID();
        mSelectedIpAddress = mOnAisFragmentInteractionListener.getInfrastructureModeIPAddress();


        if (mSelectedIpAddress != null) {
            wifiConnected();
        } else {
            mWiFiCommsHelper = new WiFiCommsHelper(getActivity(), (ProgrammingFragment) this, hardWareSSIDName);
            mWiFiCommsHelper.addConnectionStatusListener(this);


            mWiFiCommsHelper.setupConnectivityListener();
            mWiFiCommsHelper.setupNetworkScanListener(true, true);
            mWiFiCommsHelper.scanForNetworks();
        }
    }


    /**
     * Every status first queues its own text; the branches below then decide the next step of the
     * run.
     */
    @Override
    public void onStateUpdated(OnProgrammingStateChanged.Status status) {
        addMessageToUserInformationQueue(getResources().getText(status.getTextID()).toString());

        // Reservation of the MMSI is what triggers the connection to the hardware.
        if (status == OnProgrammingStateChanged.Status.MMSI_RESERVED) {

            Log.d(TAG, "MMSI has been reserved");
            //Connect to device

            connectToHardwareWiFi();

        } else if (status == OnProgrammingStateChanged.Status.MMSI_SET) {


            Log.d(TAG, "MMSI has been set");
            // The server has set the MMSI, so the user settings are saved next; that save is
            // expected to come back as DATA_SAVED.
            addMessageToUserInformationQueue(getResources().getText(R.string.PROGRAMMING_STATE_HOUSEKEEPING_IN_PROGRESS).toString());
            mServerCommsHelper.saveUserSettings(mAISDeviceDataStructure);

        } else if (status == OnProgrammingStateChanged.Status.DATA_SAVED) {
            Log.d(TAG, "DATA_SAVED");
            addMessageToUserInformationQueue(getResources().getText(R.string.PROGRAMMING_STATE_PROGRAMMING_COMPLETE).toString());
            // DATA_SAVED ends the run by moving the flow to the next page.
            mOnAisFragmentInteractionListener.next();


        } else if (status == OnProgrammingStateChanged.Status.MMSI_PROGRAM_ABORT) {

            Log.d(TAG, "MMSI abort");
            addMessageToUserInformationQueue(getResources().getText(R.string.PROGRAMMING_STATE_PROGRAMMING_ABORT).toString());

            // Non-cancelable abort dialog: Retry sets the attempt counter back to 0 and restarts
            // the server sequence, No returns to the main menu.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            builder.setTitle(getResources().getString(R.string.DialogError));
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.Setup_Complete_Fail));
            builder.setPositiveButton(getResources().getString(R.string.buttonOk),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mProgramCounter = 0;
                            startProgrammingProcess();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.buttonNo),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            //return to home
                            returnToMainMenu();
                            dialog.dismiss();
                        }
                    });
            AlertDialog  mDialog = builder.create();
            mDialog.show();

            // The message view is looked up only after show(), once the dialog's views exist, so
            // its text can be centred.
            TextView message1 =  mDialog.findViewById(android.R.id.message);
            message1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);


        } else if (status == OnProgrammingStateChanged.Status.MMSI_REQUEST_CLEAR) {
            // Shown after an MMSI clear request; the only way out is back to the main menu.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
            builder.setTitle(getResources().getString(R.string.Dialog_Complete));
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.Dialog_MMSIUnlock));
            builder.setPositiveButton(getResources().getString(R.string.buttonOk),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //return to home

                            returnToMainMenu();
                            dialog.dismiss();
                        }
                    });
            AlertDialog mDialog = builder.create();
            mDialog.show();

            TextView message =  mDialog.findViewById(android.R.id.message);
            message.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        }
    }

    /**
     * Writes the error text straight onto the progress line, bypassing the message queue, before
     * switching to the error panel.
     */
    @Override
    public void onFirebaseError(OnProgrammingStateChanged.Error error) {
        mUserProgress.setText(getResources().getText(error.getTextID()));
        handleFirebaseError(error);

    }


    /**
     * Stores the error for onClick, swaps the spinner for the error panel and sets the buttons to
     * Yes and No; the WiFi limit path later sets them to Retry and Cancel instead.
     */
    private void handleFirebaseError(OnProgrammingStateChanged.Error aisError) {

        mActiveFirebaseError = aisError;

        //hide transient data
        mSpinnerLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);

        //update
        mButtonYes.setText(R.string.buttonYes);
        mButtonNo.setText(R.string.buttonNo);
        mErrorMessage.setText(getResources().getText(aisError.getTextID()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AIS_PROGRAM_CODE) {
            //result codes sent back by the NetworkCommsIntentService: 0 = finished, 1 = failed
            switch (resultCode) {
                case 0:
                    handleProgramComplete(data);

                    break;
                case 1:
                    handleProgramFailed(data);
                    break;
            }
        }
        // Any other request or result code is left to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A failed service run uses the same retry budget as an invalid result: for example, with
     * mProgramCounter at 2, the next failure makes it 3 and programming is aborted.
     */
    private void handleProgramFailed(Intent data) {

        if (shouldRetryProgram()) {
            performProgram();
        } else {
            abortProgramming();
        }
    }

    @Override
    public void multiFactorAuthRequestSent() {

    }


    /**
     * Sign-in success leads to the MMSI check, using the MMSI from the device data and the vendor
     * name.
     */
    @Override
    public void signInComplete(boolean isAnonymous, Map<String, Object> record) {
        Log.d(TAG, "signInComplete");

        //now let's check this MMSI
        mServerCommsHelper.verifyMMSI(mAISDeviceDataStructure.getMMSI(), Vendor.VendorName);
    }

    /**
     * A sign-in failure shows the same error panel as onFirebaseError, but the progress text is
     * left as it was.
     */
    @Override
    public void signInFailed(OnProgrammingStateChanged.Error authFireBaseErrorState, String title, String message, String sourceStepNumber) {
        Log.d(TAG, "signInFailed");
        handleFirebaseError(authFireBaseErrorState);
    }


    @Override
    public void signInSecondFactorChallenge(MultiFactorResolver resolver) {

    }

    @Override
    public void multiFactorAuthRequestEnrolled() {

    }

    @Override
    public void multiFactorAuthRequestFailed(String title) {

    }

    @Override
    public void onMultiFactorUnenRollComplete(boolean hasBeenEnrolled, String message) {

    }

    @Override
    public void signInWithTokenFailed(String title) {

    }

    @Override
    public void onMultiFactorChallengeAutoVerified(PhoneAuthCredential credential) {

    }

    @Override
    public void skipPressed() {

    }

    /**
     * Returns true unconditionally.
     */
    @Override
    public boolean canProceed() {
        return true;
    }

    @Override
    public void onMMSIStateUpdated(OnProgrammingStateChanged.Status status) {

    }

    @Override
    public void onUserEmailIsVerified(boolean verified) {

    }

    @Override
    public void onUserVerificationEmailHasBeenSent(boolean sent) {

    }

    @Override
    public void passwordResetComplete() {

    }

    @Override
    public void passwordResetFailed(String err) {

    }

    @Override
    public void accountsLinked(Bundle data) {

    }

    @Override
    public void accountsLinkedError(String message) {

    }

    @Override
    public void base64EncodingReceived(String BASE64EncodedString) {

    }

    @Override
    public void showReasonAndResolve(StepProceederResolver resolver) {

    }

    @Override
    public void wifiNetworkList(List<ScanResult> networkNames) {

    }

    /**
     * Reached as the WiFiStatusInterface callback, or directly from connectToHardwareWiFi in
     * infrastructure mode; the two messages are queued, so the second follows about a second after
     * the first.
     */
    @Override
    public void wifiConnected() {

        Log.d(TAG, "wifiConnected");
        addMessageToUserInformationQueue(getResources().getText(R.string.PROGRAMMING_STATE_CONNECTED_TO_AIS_HARDWARE).toString());
        addMessageToUserInformationQueue(getResources().getText(R.string.PROGRAMMING_STATE_SENDING_CONFIGURATION).toString());

        performProgram();
    }

    /**
     * Each call builds the message sequence from the current device data and starts the service
     * again; the result comes back through onActivityResult with AIS_PROGRAM_CODE.
     */
    public void performProgram() {

        Gson gson = new Gson();

        // The firmware features go to the message factory together with the device data, so the
        // sequence that is built depends on the device's firmware.
        FirmwareFeatures firmwareFeatures = new FirmwareFeatures(mAISDeviceDataStructure.getFirmware());

        //set up the pending result
        PendingIntent pendingResult = getActivity().createPendingResult(ProgrammingFragment.AIS_PROGRAM_CODE, new Intent(), 0);


        //execute the new AIS style messages for the user
        MessageSequenceCreationFactory mNMEAMessageFactory = new MessageSequenceCreationFactory();

        Intent ourIntent = new Intent(getActivity().getApplicationContext(), NetworkCommsIntentService.class);
        ourIntent.putExtra("REQUEST_TYPE", "REQUEST_PROGRAM");
        // The sequence is sent to the service as a single JSON string under "AIS_SENTENCE".
        String program_entries = gson.toJson(mNMEAMessageFactory.createProgramMessageSequence(mAISDeviceDataStructure, firmwareFeatures));
        ourIntent.putExtra("AIS_SENTENCE", program_entries);
        ourIntent.putExtra("ip", getResources().getString(R.string.AIS_Hardware_IP));
        // The second putExtra replaces the default address under the same key, so an
        // infrastructure-mode IP takes precedence.
        if (mSelectedIpAddress != null) {
            ourIntent.putExtra("ip", mSelectedIpAddress);
        }
        // The port resource is stored as a string and must parse as an int, or parseInt throws.
        ourIntent.putExtra("port", Integer.parseInt(getResources().getString(R.string.AIS_Hardware_PORT)));
        ourIntent.putExtra("pending_result", pendingResult);

        getActivity().startService(ourIntent);

    }

    /**
     * Raises the counter before testing it: starting from 0, the first two failures return true
     * and the third returns false, so a run makes at most three attempts.
     */
    private boolean shouldRetryProgram() {
        mProgramCounter++;

        return mProgramCounter < 3;
    }

    /**
     * Only an exact "INVALID" value counts as a rejected configuration; a missing VALID extra or
     * any other value takes the success path.
     */
    private void handleProgramComplete(Intent data) {

        if (data.getStringExtra("VALID") != null && (data.getStringExtra("VALID").equals("INVALID"))) {
            // the AIS device reported the programmed configuration as invalid
            addMessageToUserInformationQueue(getResources().getString(R.string.WiFiCantRead) + " attempt: " + mProgramCounter);
            if (shouldRetryProgram()) {
                performProgram();
            } else {
                abortProgramming();

            }
        } else {

            // The hardware WiFi is released only when a helper exists, that is, only when the
            // device's own network was used.
            if (mWiFiCommsHelper != null) {
                mWiFiCommsHelper.disconnectFromHardwareWiFiNetwork();
                mWiFiCommsHelper.cleanUpBroadcastReceivers();
                mWiFiCommsHelper.removeConnectionStatusListener();
            }

            // A non-empty password, or a null one since "".equals(null) is false, goes to
            // completeProgramming; only an empty string saves the user settings directly.
            if (!"".equals(mAISDeviceDataStructure.getPassword())) {

                mServerCommsHelper.completeProgramming(mAISDeviceDataStructure.getMMSI());

            } else {

                addMessageToUserInformationQueue(getResources().getText(R.string.PROGRAMMING_STATE_HOUSEKEEPING_IN_PROGRESS).toString());
                mServerCommsHelper.saveUserSettings(mAISDeviceDataStructure);
            }
        }

    }

    /**
     * Releases the hardware WiFi if it was used, then asks the server to reset programming for
     * this MMSI.
     */
    public void abortProgramming(){
        if (mWiFiCommsHelper != null) {
            mWiFiCommsHelper.disconnectFromHardwareWiFiNetwork();
            mWiFiCommsHelper.cleanUpBroadcastReceivers();
            mWiFiCommsHelper.removeConnectionStatusListener();
        }
        mServerCommsHelper.resetProgramming(mAISDeviceDataStructure.getMMSI());

    }

    /**
     * The three handled errors each queue their own message and then rescan; any other value is
     * ignored.
     */
    @Override
    public void wifiDisconnected(wifiError error) {
        Log.d(TAG, "wifiDisconnected");
        switch (error) {

            case AUTH:
                addMessageToUserInformationQueue(getResources().getString(R.string.WiFiConnectToWiFiAuth));
                rescanForWiFiNetworks();
                break;

            case UNKNOWN:
                addMessageToUserInformationQueue(getResources().getString(R.string.WiFiConnectToWiFiUnknown));
                rescanForWiFiNetworks();
                break;

            case CANT_SAVE:
                addMessageToUserInformationQueue(getResources().getString(R.string.WiFiConnectToWiFiCantSave));
                rescanForWiFiNetworks();

                break;

        }


    }

    /**
     * Scans again only while shouldRetryWiFiScan allows it; on the eighth miss the error panel
     * takes over.
     */
    @Override
    public void wifiNetworkNotFound(boolean retry) {
        Log.d(TAG, "wifiNetworkNotFound");

        if (shouldRetryWiFiScan()) {
            if (mWiFiCommsHelper != null) {
                mWiFiCommsHelper.scanForNetworks();
            }

        }

    }


    /**
     * Without a helper, as in infrastructure mode, there is nothing to rescan, so programming is
     * sent again to the fixed IP.
     */
    public void rescanForWiFiNetworks() {
        if (mWiFiCommsHelper != null) {
            mWiFiCommsHelper.disconnectFromHardwareWiFiNetwork();
            mWiFiCommsHelper.configureBindNetworkSupport();
            mWiFiCommsHelper.setupConnectivityListener();
            mWiFiCommsHelper.setupNetworkScanListener(true, true);
            mWiFiCommsHelper.scanForNetworks();
        } else {
            wifiConnected();
        }

    }

    /**
     * The counter is raised before both checks, so with mRetryCount at 7 the next call makes it 8,
     * shows the panel and returns false.
     */
    private boolean shouldRetryWiFiScan() {

        Log.d(TAG, "shouldRetryWiFiScan: " + mRetryCount);

        boolean result = true;

        mRetryCount = mRetryCount + 1;

        if (mRetryCount > WIFI_RETRY_COUNT_EARLY_WARNING) {
            addMessageToUserInformationQueue(getResources().getString(R.string.WiFiOnCantFind));
        }

        // At the limit the scan listener is removed, and the error panel lists each line of the
        // WiFi_Issues array on a line of its own.
        if (mRetryCount >= WIFI_RETRY_COUNT_LIMIT) {
            mWiFiCommsHelper.removeNetworkScanListener();

            addMessageToUserInformationQueue(getResources().getString(R.string.WiFiOnFail));
            mSpinnerLayout.setVisibility(View.GONE);
            mErrorLayout.setVisibility(View.VISIBLE);
            final String arrayOfStrings[] = getResources().getStringArray(R.array.WiFi_Issues);
            StringBuffer finalMessage = new StringBuffer();
            for (int i = 0; i < arrayOfStrings.length; i++) {
                finalMessage.append(arrayOfStrings[i] + "\n");
            }

            mButtonYes.setText(R.string.buttonRetry);
            mButtonNo.setText(R.string.buttonCancel);
            mErrorMessage.setText(finalMessage.toString());
            result = false;
        }

        return result;
    }

    /**
     * Undoes the limit state: the counter goes back to 0 and the scan listener removed in
     * shouldRetryWiFiScan is registered again before scanning starts. It is called only when
     * mWiFiCommsHelper exists.
     */
    public void reset() {
        mRetryCount = 0;
        mWiFiCommsHelper.setupNetworkScanListener(true, true);
        mWiFiCommsHelper.scanForNetworks();
        addMessageToUserInformationQueue(getResources().getString(R.string.WiFiConnecting));
        mSpinnerLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
    }


    /**
     * Connects to the SSID chosen by the helper, using the hardware password from the interaction
     * listener; a successful connection is reported through wifiConnected.
     */
    @Override
    public void onSelectedSSIDName(String SSIDName) {
        String hardWarePassword = mOnAisFragmentInteractionListener.getHardwarePassword();
        mWiFiCommsHelper.connectToAP(SSIDName, hardWarePassword);
    }
}
