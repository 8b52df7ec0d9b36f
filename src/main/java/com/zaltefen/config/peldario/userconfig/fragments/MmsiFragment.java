/*
 * Shows the serial, model, firmware and MMSI of the selected AIS device so the user can check and
 * edit them, then passes the validated values on when the step is asked to proceed. onCreateView
 * fills the fields from the view model's device record. For a Class B device whose MMSI is not "0"
 * it shows the MMSI read-only and starts ServerCommsHelper; its sign-in callback asks for the MMSI
 * lock state and the latest firmware. onMMSIStateUpdated then either opens the editable MMSI
 * fields or, for Class B over WIFI, offers a button that asks the server to release the lock, and
 * onStateUpdated reports the result. Other products get a password dialog first; declining it
 * hides the MMSI views and sets a flag that makes MMSI state updates and MMSI validation errors be
 * ignored.
 */
package com.zaltefen.config.peldario.userconfig.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cl.jesualex.stooltip.Position;
import cl.jesualex.stooltip.Tooltip;

import com.zaltefen.config.peldario.OnAisConfigInteractionListener;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.StepProceederResolver;
import com.zaltefen.config.peldario.home.MainActivity;
import com.zaltefen.config.peldario.userconfig.AISDeviceDataStructureViewModel;
import com.zaltefen.config.peldario.userconfig.MmsiValidator;
import com.zaltefen.config.peldario.userconfig.OnAisFragmentInteractionListener;
import com.zaltefen.config.peldario.userconfig.SerialValidator;
import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.PhoneAuthCredential;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import java.util.Map;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.datastructures.firmware.Firmware;
import peldario.com.oceansignalsdk.networking.external.FirmwareUpdate;
import peldario.com.oceansignalsdk.networking.external.OnAuthStateChanged;
import peldario.com.oceansignalsdk.networking.external.OnProgrammingStateChanged;
import peldario.com.oceansignalsdk.networking.external.ServerCommsHelper;

/**
 * Enter the mmsi, serial num for the AIS device which user selected from list
 */

public class MmsiFragment extends BaseAisFragment implements OnProgrammingStateChanged, OnAuthStateChanged {

    /**
     * Key for the configuration mode in the arguments bundle. onCreateView and onMMSIStateUpdated
     * compare its value with "WIFI".
     */
    public static final String ARG_CONFIG_MODE = "configMode";

    private EditText mMMSI, mConfirmMMSI, mSerialNumber, mEntryLockedMMSI;
    private TextView mFirmware, mModelNumber, mCatDeviceEditable;
    private ImageView mHelpIcon;
    private LinearLayout mSpinnerLayout, mMMSILayout, mMMSILockedLayout, mConfirmMMSILayout;
    private ProgressBar mMMSIReleaseLoadingSpinner;
    private Button mReleaseButton;

    /**
     * Stays null when the fragment has no arguments, and then onCreateView skips filling the
     * fields.
     */
    private Bundle mArgs;
    private Tooltip mTooltip;
    /**
     * Created only in the Class B branch of onCreateView. signInComplete and the release button
     * both call it, so they rely on that branch having run.
     */
    private ServerCommsHelper mServerCommsHelper;
    /**
     * Receives the MMSI, serial and password in canProceed. If it is null, canProceed returns
     * false even for valid input.
     */
    private OnAisConfigInteractionListener mOnAisConfigInteractionListener;

    public MmsiFragment() {
        // Used when the page is re-created; onAttach takes the rest from the parent fragment.
    }

    /**
     * newInstance sets the config listener directly. When the page is re-created that field is
     * null, so it is taken from the parent fragment if the parent implements the interface.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mOnAisConfigInteractionListener == null && getParentFragment() instanceof OnAisConfigInteractionListener) {
            mOnAisConfigInteractionListener = (OnAisConfigInteractionListener) getParentFragment();
        }
    }

    /**
     * The fragment listener is handed to BaseAisFragment. The config listener is set separately by
     * newInstance or onAttach.
     */
    public MmsiFragment(OnAisFragmentInteractionListener onAisFragmentInteractionListener) {
        super(onAisFragmentInteractionListener);
    }

    /**
     * Create an instance of MmsiFragment
     *
     * @param data                            The model associated with this fragment
     * @param configMode                      string representation of the chosen configuration mode
     * @param onAisFragmentInteractionListener the callback to be fired when this fragment has completed its
     *                                        input
     * @param onAisConfigInteractionListener  the callback to update data and move to the next step
     * @return a new instance of MmsiFragment
     */
    public static MmsiFragment newInstance(AISDeviceDataStructureViewModel data,
                                                   String configMode,
                                                   OnAisFragmentInteractionListener onAisFragmentInteractionListener,
                                                   OnAisConfigInteractionListener onAisConfigInteractionListener) {
        // The view model and config listener go straight into fields. Only the config mode goes
        // into the arguments bundle.
        MmsiFragment fragment = new MmsiFragment(onAisFragmentInteractionListener);
        fragment.mAISDeviceDataStructureViewModel = data;
        fragment.mOnAisConfigInteractionListener = onAisConfigInteractionListener;
        Bundle args = new Bundle();
        args.putString(ARG_CONFIG_MODE, configMode);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Stays null until the password dialog is confirmed, and Class B devices never see that
     * dialog. canProceed passes it to onPasswordSet.
     */
    private String mPassword;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mArgs = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mmsi = inflater.inflate(R.layout.fragment_mmsi, container, false);
        mSerialNumber = mmsi.findViewById(R.id.Entry_SerialNumber);
        mModelNumber = mmsi.findViewById(R.id.Entry_AISModelNumber);
        mFirmware = mmsi.findViewById(R.id.Entry_Firmware);
        mMMSI = mmsi.findViewById(R.id.Entry_MMSI);
        mConfirmMMSI = mmsi.findViewById(R.id.Entry_ConfirmMMSI);
        mSpinnerLayout = mmsi.findViewById(R.id.SpinnerLayout);
        mMMSIReleaseLoadingSpinner = mmsi.findViewById(R.id.progressSpinner);
        mReleaseButton = mmsi.findViewById(R.id.button_release);
        mMMSILayout = mmsi.findViewById(R.id.mmsiLayout);
        mConfirmMMSILayout = mmsi.findViewById(R.id.confirmMmsiLayout);
        mCatDeviceEditable = mmsi.findViewById(R.id.Cat_Device_Editable);
        mEntryLockedMMSI = mmsi.findViewById(R.id.Entry_LockedMMSI);
        mMMSILockedLayout = mmsi.findViewById(R.id.mmsiLockedLayout);
        mHelpIcon = mmsi.findViewById(R.id.helpIconmmsi);
        mHelpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp(getResources().getString(R.string.mmsiHelp), mMMSI);
            }
        });
        // Reads the current LiveData value once. The code below calls methods on it without a null
        // check, so a device record must already be set.
        mAISDeviceDataStructure = mAISDeviceDataStructureViewModel.getAisDeviceDataStructure().getValue();
        if(mArgs != null) {

            // An MMSI of "0" is treated as "not set", both here and where the fields are prefilled
            // below. A locked read-only view is shown only for Class B devices that already have
            // an MMSI.
            if(!mAISDeviceDataStructure.getMMSI().equals("0") && mAISDeviceDataStructure.getProductName().equals(AISDeviceDataStructure.CLASS_B_PRODUCT_NAME)) {
                // The editable fields are hidden in this case, so the soft keyboard is kept
                // closed.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                mEntryLockedMMSI.setText(mAISDeviceDataStructure.getMMSI());
                mMMSILockedLayout.setVisibility(View.VISIBLE);
                mMMSILayout.setVisibility(View.GONE);
                mConfirmMMSILayout.setVisibility(View.GONE);
                // Get information on mmsi lock
                mServerCommsHelper = new ServerCommsHelper(this, this);
                mServerCommsHelper.start();
            }
            // In WIFI mode the serial number is shown but cannot be edited. canProceed still
            // validates it.
            if(mArgs.getString(ARG_CONFIG_MODE).equals("WIFI")) {
                mSerialNumber.setEnabled(false);
            }
            mSerialNumber.setText(mAISDeviceDataStructure.getSerialNumber());
            mModelNumber.setText(mAISDeviceDataStructure.getModelNumber());
            mFirmware.setText(mAISDeviceDataStructure.getFirmware());
            // Both MMSI fields get the stored value, so an unchanged MMSI passes the matching
            // check in canProceed.
            if(!mAISDeviceDataStructure.getMMSI().equals("0")) {
                mMMSI.setText(mAISDeviceDataStructure.getMMSI());
                mConfirmMMSI.setText(mAISDeviceDataStructure.getMMSI());
            }

        }

        //Don't do this for class b
        if(!mAISDeviceDataStructure.getProductName().equals(AISDeviceDataStructure.CLASS_B_PRODUCT_NAME)) {
            //Ask User for password to change mmsi
            new LovelyTextInputDialog(getActivity(), R.style.DialogTheme)
                    .setTitle(R.string.enterPassword)
                    .setCancelable(false)
                    .setMessage(R.string.passwordRequest)
                    .setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                        // The dialog cannot be cancelled, so one of its two buttons must close it.
                        // Confirming stores the typed text as mPassword, even if it is empty.
                        @Override
                        public void onTextInputConfirmed(String text) {
                            mPassword = text;
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
                        // This click comes after onCreateView has returned, so getView() in
                        // hideMMSILayout is already set.
                        @Override
                        public void onClick(View v) {
                            mPassword = null;
                            // Set before the layouts are hidden. From then on, onMMSIStateUpdated
                            // returns at once and canProceed skips MMSI errors.
                            mUserDeclinedPasswordEntry = true;
                            hideMMSILayout();
                            showDeclinedPassword();
                        }
                    })
                    .show();
        }

        return mmsi;
    }

    /**
     * Closes the open tooltip, if there is one.
     */
    private void hideHelp() {
        if (mTooltip != null) {
            mTooltip.close();
        }
    }
    /**
     * Any earlier tooltip is closed first, so at most one help bubble is open at a time.
     */
    private void showHelp(String text, View v) {
        if (mTooltip != null) {
            mTooltip.close();
        }
        mTooltip = Tooltip.on(v)
                .text(text)
                .textColor(getResources().getColor(R.color.colorPopUpText))
                .color(getResources().getColor(R.color.colorPeldaRioWhite))
                .border(getResources().getColor(R.color.controlBackground), 3)
                .clickToHide(true)
                .arrowSize(30, 20)
                .corner(20)
                .position(Position.TOP)
                .show();
    }


    /**
     * True once the user has pressed cancel on the password dialog. It is never set back to false
     * here.
     */
    private boolean mUserDeclinedPasswordEntry = false;

    /**
     * Hides both the editable and the locked MMSI views and the editable-device caption, and shows
     * the declined-password message in their place.
     */
    private void hideMMSILayout() {
        mEntryLockedMMSI.setVisibility(View.GONE);
        mMMSILockedLayout.setVisibility(View.GONE);
        mMMSILayout.setVisibility(View.GONE);
        mConfirmMMSILayout.setVisibility(View.GONE);
        getView().findViewById(R.id.Cat_Device_Editable).setVisibility(View.GONE);
        getView().findViewById(R.id.declined_password).setVisibility(View.VISIBLE);
    }
    /**
     * Error or information dialog whose message text is centred. If the listener is null, the OK
     * button only closes the dialog, as AlertDialog buttons dismiss by default. The cancel button
     * is added only when showNegative is true.
     */
    private void showDialog(boolean showNegative, String message, int title, DialogInterface.OnClickListener dialogInterface) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setTitle(getResources().getString(title));
        dialog.setMessage(message);
        dialog.setPositiveButton(getResources().getString(R.string.buttonOk), dialogInterface);
        if(showNegative) {
            dialog.setNegativeButton(getResources().getString(R.string.buttonCancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // The message view exists only after show() has built the dialog, so it is looked up after
        // that call.
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }
    /**
     * The given string resource becomes the message. Both buttons only dismiss.
     */
    private void showDialog(int additionalInformation) {
        // The title is always the generic error title.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setTitle(getResources().getString(R.string.DialogError));
        dialog.setMessage(getResources().getString(additionalInformation));
        dialog.setPositiveButton(getResources().getString(R.string.buttonOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.buttonCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        TextView messageText = alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);

    }

    private void showDeclinedPassword() {
    }

    /**
     * None of the account, email, password-reset and multi-factor callbacks up to
     * base64EncodingReceived does anything in this fragment.
     */
    @Override
    public void accountsLinked(Bundle data) {

    }

    @Override
    public void accountsLinkedError(String message) {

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

    @Override
    public void passwordResetFailed(String reason) {

    }

    @Override
    public void multiFactorAuthRequestSent() {

    }

    @Override
    public void multiFactorAuthRequestFailed(String reason) {

    }

    @Override
    public void multiFactorAuthRequestEnrolled() {

    }

    @Override
    public void onMultiFactorUnenRollComplete(boolean success, String message) {

    }
    @Override
    public void signInComplete(boolean isAnonymous, Map<String, Object> userData) {
        // Asks for the lock state of the MMSI shown in the locked view. The answer is handled in
        // onMMSIStateUpdated.
        mServerCommsHelper.getMMSIState(mAISDeviceDataStructure.getMMSI());

        //Check firmware is current
        mServerCommsHelper.checkFirmware("embedded/ais/" + mAISDeviceDataStructure.getProductName(), new FirmwareUpdate() {
            @Override
            public void onLatestFirmwareVersion(Firmware firmware) {
                // A null answer shows nothing. Otherwise the versions are compared as exact
                // strings, so "1.2" and "1.2.0" would count as different and trigger the update
                // warning.
                if(firmware != null) {
                    //Check update vs current version
                    if (!firmware.getLatestFirmware().equals(mAISDeviceDataStructure.getFirmware())) {
                        //Warn user to get latest firmware
                        showDialog(false, String.format("%s %s",
                                getResources().getString(R.string.SoftwareUpdate),
                                getResources().getString(R.string.SoftwareUpdateAddress)),
                                R.string.SoftwareUpdateTitle,
                                null);
                    }
                }
            }
        });

    }

    @Override
    public void signInWithTokenFailed(String reason) {

    }

    @Override
    public void signInFailed(OnProgrammingStateChanged.Error errCode, String uid, String pid, String message) {

    }

    @Override
    public void signInSecondFactorChallenge(MultiFactorResolver resolver) {

    }

    @Override
    public void onMultiFactorChallengeAutoVerified(PhoneAuthCredential credential) {

    }

    @Override
    public void onFirebaseError(OnProgrammingStateChanged.Error error) {

    }

    @Override
    public void base64EncodingReceived(String base64Encoding) {
    }

    /**
     * Any answer hides the release spinner. Only MMSI_REQUEST_CLEAR leads to the completion
     * dialog.
     */
    @Override
    public void onStateUpdated(Status state) {
        // The server has answered, so the release spinner is hidden.
        mSpinnerLayout.setVisibility(View.GONE);
        if(state == Status.MMSI_REQUEST_CLEAR) {
            showDialog(false,
                    getResources().getString(R.string.UnlockRequestComplete),
                    R.string.Dialog_Complete,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // finish() takes effect later, so getActivity() can still serve as the
                            // context for the intent that reopens MainActivity.
                            getActivity().finish();
                            Intent mainPageIntent = new Intent(getActivity(), MainActivity.class);
                            startActivity(mainPageIntent);
                        }
                    });
        }
    }

    @Override
    public void onMMSIStateUpdated(Status state) {
        // After the password was declined, the MMSI views stay hidden whatever the server reports.
        if (mUserDeclinedPasswordEntry) {
            return;
        }
        // Check if user is class b and allow mmsi reset if it is.
        if(state == Status.MMSI_RELEASED || state == Status.MMSI_NOT_USED || state == Status.MMSI_RESERVED) {
            //Hide spinner, show the mmsi
            mMMSIReleaseLoadingSpinner.setVisibility(View.GONE);
            // Released, not-used and reserved states all count as free. The locked view is swapped
            // for the editable MMSI and confirmation fields.
            mMMSILockedLayout.setVisibility(View.GONE);
            mMMSILayout.setVisibility(View.VISIBLE);
            mConfirmMMSILayout.setVisibility(View.VISIBLE);
        } else {
            // The release option is offered only for Class B devices in WIFI mode. For any other
            // locked case only the spinner is hidden, and the read-only view set up in
            // onCreateView stays.
            if(mAISDeviceDataStructure.getProductName().equals(AISDeviceDataStructure.CLASS_B_PRODUCT_NAME)
                    && mArgs.getString(ARG_CONFIG_MODE).equals("WIFI")) {
                mMMSILockedLayout.setVisibility(View.VISIBLE);
                // The caption changes to the text for a locked MMSI, while the MMSI itself stays
                // read-only.
                mCatDeviceEditable.setText(R.string.userEntryDeviceInfoEditableMMSILocked);
                mMMSILayout.setVisibility(View.GONE);
                mConfirmMMSILayout.setVisibility(View.GONE);
                mEntryLockedMMSI.setText(mAISDeviceDataStructure.getMMSI());
                // A new listener is set each time this state arrives and replaces the previous
                // one, so one tap sends one request.
                mReleaseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Show dialog
                        showDialog(true,
                                getResources().getString(R.string.Dialog_MMSIUnlock),
                                R.string.Dialog_Confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Request mmsi lock release
                                        mSpinnerLayout.setVisibility(View.VISIBLE);
                                        // The spinner shown just before this is hidden again in
                                        // onStateUpdated when the server answers.
                                        mServerCommsHelper.requestMMSIRelease(mAISDeviceDataStructure.getMMSI());
                                    }
                                }
                        );
                    }
                });
                //Show the release mmsi button
                mMMSIReleaseLoadingSpinner.setVisibility(View.GONE);
                //Fade into button
                AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                // The button fades from fully transparent to fully opaque over 1000 ms as it
                // becomes visible.
                fadeInAnimation.setDuration(1000);
                mReleaseButton.startAnimation(fadeInAnimation);
                mReleaseButton.setVisibility(View.VISIBLE);
            } else {
                //Hide spinner
                mMMSIReleaseLoadingSpinner.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean canProceed() {
        // The validator gets both entries, so it can check the format and that the two fields
        // match.
        MmsiValidator mmsiValidator = new MmsiValidator(mMMSI.getText().toString(), mConfirmMMSI.getText().toString());
        MmsiValidator.eMMSIValidator result = mmsiValidator.Validate();
        if(result != MmsiValidator.eMMSIValidator.OK) {
            // After the password was declined, a failed MMSI check is ignored and the serial
            // number check runs next.
            if (!mUserDeclinedPasswordEntry) {
                showDialog(false,
                        getResources().getString(result.id()),
                        R.string.DialogError,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                return false;
            }
        }

        SerialValidator serialValidator = new SerialValidator(mSerialNumber.getText().toString());
        SerialValidator.eSerialValidator serialResult = serialValidator.Validate();
        if(serialResult != SerialValidator.eSerialValidator.OK) {
            // The single-argument showDialog shows the validator's message under the fixed error
            // title.
            showDialog(serialResult.id());
            return false;
        }
        if(mOnAisConfigInteractionListener != null) {
            // The serial number is upper-cased before it is passed on, so "ab12" becomes "AB12".
            // The MMSI is passed exactly as typed.
            mOnAisConfigInteractionListener.onMMSISet(mMMSI.getText().toString(), mSerialNumber.getText().toString().toUpperCase());
            mOnAisConfigInteractionListener.onPasswordSet(mPassword);
            return true;
        }
        // Valid input still does not proceed unless a config listener is set.
        return false;
    }

    /**
     * Skipping the step takes no action in this fragment.
     */
    @Override
    public void skipPressed() {

    }

    /**
     * No reason is shown and the resolver is not called here.
     */
    @Override
    public void showReasonAndResolve(StepProceederResolver stepProceederResolver) {

    }
}
