package com.zaltefen.config.peldario.userconfig.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.StepProceederResolver;
import com.zaltefen.config.peldario.userconfig.AISDeviceDataStructureViewModel;
import com.zaltefen.config.peldario.userconfig.OnAisFragmentInteractionListener;
import com.zaltefen.config.peldario.vendor.Vendor;
import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.PhoneAuthCredential;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.networking.external.OnAuthStateChanged;
import peldario.com.oceansignalsdk.networking.external.OnProgrammingStateChanged;
import peldario.com.oceansignalsdk.networking.external.ServerCommsHelper;

/**
 * Runs the server side of USB programming: each programming status becomes a queued progress
 * message, and status callbacks chain the next server request.
 */
public class ProgrammingUsbFragment extends BaseAisFragment implements View.OnClickListener, OnProgrammingStateChanged, OnAuthStateChanged {

    /**
     * Progress texts wait here until messagePoller shows them; a message shown at once is not
     * queued (see addMessageToUserInformationQueue).
     */
    Queue<String> mNotificationMessageQueue = new LinkedList<>();

    private final String TAG = ProgrammingUsbFragment.class.getName();

    private TextView mInformation_label, mErrorMessage, mUserProgress;
    private LinearLayout mSpinnerLayout;
    private RelativeLayout mErrorLayout;
    private ServerCommsHelper mServerCommsHelper;
    private Button mButtonYes, mButtonNo;
    private long mTimeStampLastMessage;
    private final Handler handler = new Handler();

    public ProgrammingUsbFragment() {
        // Used when the page is re-created; onAttach takes the rest from the parent fragment.
    }

    public ProgrammingUsbFragment(OnAisFragmentInteractionListener mOnAisFragmentInteractionListener) {
        super(mOnAisFragmentInteractionListener);
    }

    public static ProgrammingUsbFragment newInstance(AISDeviceDataStructureViewModel mAISDeviceDataStructureViewModel, OnAisFragmentInteractionListener mOnAisFragmentInteractionListener) {
        ProgrammingUsbFragment fragment = new ProgrammingUsbFragment(mOnAisFragmentInteractionListener);
        fragment.mAISDeviceDataStructureViewModel = mAISDeviceDataStructureViewModel;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device data is re-read from the view model on every resume, so later callbacks use
        // the MMSI and settings held at that moment.
        mAISDeviceDataStructure = (AISDeviceDataStructure) mAISDeviceDataStructureViewModel.getAisDeviceDataStructure().getValue();
        // A new helper is created and started on every resume. This fragment receives both its
        // programming and its auth callbacks.
        mServerCommsHelper = new ServerCommsHelper(this, this);
        mServerCommsHelper.start();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_programming, container, false);

        mUserProgress = view.findViewById(R.id.UserProgress);
        mSpinnerLayout = view.findViewById(R.id.Spinner_layout);
        mErrorLayout = view.findViewById(R.id.Error_layout);
        mInformation_label = view.findViewById(R.id.information_label);
        mButtonYes = view.findViewById(R.id.Error_button_ok);
        mButtonNo = view.findViewById(R.id.Error_button_cancel);
        mButtonYes.setTag(R.id.Error_button_ok);
        mButtonNo.setTag(R.id.Error_button_cancel);
        mButtonYes.setOnClickListener(this);
        mButtonNo.setOnClickListener(this);
        mErrorMessage = view.findViewById(R.id.Label_error);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        final Runnable messagePoller = new Runnable() {
            @Override
            public void run() {
                //Only show a message every 0.5 seconds to allow UI to display each message for at least 0.5 seconds.
                //Each message is a progress in the overall programming cycle.
                if (!mNotificationMessageQueue.isEmpty() && ((System.currentTimeMillis() - mTimeStampLastMessage) > 500)) {
                    mTimeStampLastMessage = System.currentTimeMillis();
                    showNextMessage(mNotificationMessageQueue.poll());
                }
                // The poller reposts itself every 1000 ms whether or not the queue is empty. With
                // the 500 ms gap test, queued messages therefore advance at most one per second,
                // not every 0.5 s.
                handler.postDelayed(this, 1000);
            }
        };

        // A zero delay runs the first poll on the next loop pass; from then on the runnable keeps
        // itself scheduled until onStop.
        handler.postDelayed(messagePoller, 0);
    }

    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Yes asks the server to release the MMSI. Cancel records failure and moves the flow on.
        if (view.getId() == R.id.Error_button_ok) {
            mServerCommsHelper.requestMMSIRelease(mAISDeviceDataStructure.getMMSI());
        } else if (view.getId() == R.id.Error_button_cancel) {
            mOnAisFragmentInteractionListener.setSuccess(false);
            mOnAisFragmentInteractionListener.next();
        }
    }

    /**
     * On an empty queue, with the last message shown over 500 ms ago, the message is shown at once
     * and the timestamp reset, so the poller waits at least 500 ms. Otherwise it is queued. For
     * example, A, B, C queued together show A, B, C.
     */
    public void addMessageToUserInformationQueue(String message) {
        if (mNotificationMessageQueue.isEmpty() && ((System.currentTimeMillis() - mTimeStampLastMessage) > 500)) {

            //As we are always showing some sort of message this should be shown immediately on load. Subsequent messages get lined up and
            //shown with a timer.
            mUserProgress.setText(message);
            mTimeStampLastMessage = System.currentTimeMillis();
        } else {
            mNotificationMessageQueue.add(message);
        }
    }

    public void showNextMessage(String message) {
        mUserProgress.setText(message);
    }

    @Override
    public void onStateUpdated(Status status) {
        // Every status text is queued first. MMSI_SET and DATA_SAVED then queue a second message
        // after it.
        addMessageToUserInformationQueue(getResources().getText(status.getTextID()).toString());
        // Status chain: MMSI_RESERVED leads to completeProgramming, MMSI_SET leads to
        // saveUserSettings, and DATA_SAVED only reports. Comparing ordinals is the same as
        // comparing the enum constants.
        if (status.ordinal() == Status.MMSI_RESERVED.ordinal()) {
            Log.d(TAG, "MMSI has been reserved");
            // now save the MMSI setting
            mServerCommsHelper.completeProgramming(mAISDeviceDataStructure.getMMSI());
        } else if (status.ordinal() == Status.MMSI_SET.ordinal()) {
            Log.d(TAG, "MMSI has been set");
            addMessageToUserInformationQueue(getResources().getText(R.string.PROGRAMMING_STATE_HOUSEKEEPING_IN_PROGRESS).toString());
            // now we start the checklist to update the server with the completed programming data
            mServerCommsHelper.saveUserSettings(mAISDeviceDataStructure);
        } else if (status.ordinal() == Status.DATA_SAVED.ordinal()) {
            addMessageToUserInformationQueue(getResources().getText(R.string.PROGRAMMING_STATE_DATA_SAVED_USB).toString());
        }
    }

    @Override
    public void onMMSIStateUpdated(Status status) {
    }

    @Override
    public void onFirebaseError(Error error) {
        // Set directly rather than queued, so the error text appears at once; the poller can still
        // replace it with a queued message.
        mUserProgress.setText(getResources().getText(error.getTextID()));
        handleFirebaseError(error);
    }

    @Override
    public void base64EncodingReceived(String base64Encoding) {
        // Completion is queued and the flow advanced only when the config file is created; on
        // false nothing is shown and the screen stays put.
        if (mOnAisFragmentInteractionListener.createConfigFile(base64Encoding)) {
            Log.d(TAG, "DATA_SAVED");
            addMessageToUserInformationQueue(getResources().getText(R.string.PROGRAMMING_STATE_PROGRAMMING_COMPLETE).toString());
            mOnAisFragmentInteractionListener.next();
        }
    }

    /**
     * Swaps the spinner for the error panel, whose Yes/No buttons are handled in onClick.
     */
    private void handleFirebaseError(Error error) {
        mSpinnerLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        mErrorMessage.setText(getResources().getText(error.getTextID()));
    }

    @Override
    public void signInComplete(boolean isAnonymous, Map<String, Object> data) {
        Log.d(TAG, "signInComplete");
        // if a password exists the next stage is verify MMSI, otherwise it is saveUserSettings.
        if (mAISDeviceDataStructure.getPassword()!= null) {
            mServerCommsHelper.verifyMMSI(mAISDeviceDataStructure.getMMSI(), Vendor.VendorName);
        } else {
            mServerCommsHelper.saveUserSettings(mAISDeviceDataStructure);
        }
    }

    @Override
    public void signInFailed(Error error, String errorMessage, String exceptionClass, String exceptionMessage) {
        Log.d(TAG, "signInFailed");
        onFirebaseError(error);
    }

    @Override
    public boolean canProceed() {
        // This step never blocks the user from moving on.
        return true;
    }

    @Override
    public void onUserEmailIsVerified(boolean emailVerified){ }

    @Override
    public void onUserVerificationEmailHasBeenSent(boolean emailSent){ }

    @Override
    public void multiFactorAuthRequestSent(){ }

    @Override
    public void onMultiFactorUnenRollComplete(boolean success, String message){ }

    @Override
    public void showReasonAndResolve(StepProceederResolver resolver){ }

    @Override
    public void onMultiFactorChallengeAutoVerified(PhoneAuthCredential phoneAuthCredential){ }

    @Override
    public void signInSecondFactorChallenge(MultiFactorResolver resolver) { }

    @Override
    public void multiFactorAuthRequestEnrolled(){ }

    @Override
    public void multiFactorAuthRequestFailed(String errorMessage){ }

    @Override
    public void passwordResetComplete(){ }

    @Override
    public void passwordResetFailed(String errorMessage){ }

    @Override
    public void skipPressed() { }

    @Override
    public void accountsLinked(Bundle data) { }

    @Override
    public void accountsLinkedError(String message) { }

    @Override
    public void signInWithTokenFailed(String message) { }
}
