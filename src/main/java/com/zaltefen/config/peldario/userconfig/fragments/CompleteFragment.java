/*
 * Shows the outcome of programming an AIS device and, for an anonymous user, offers an account
 * sign-up that is then linked to that anonymous account. onCreate takes the device data from the
 * shared view model and the success message id from the arguments, and starts a ServerCommsHelper
 * that reports auth events back here. setSuccess fills the views, so it needs onCreateView to have
 * run. Yes opens sign-up through MainActivity; its result reaches onFragmentResult, which links an
 * email credential and then waits for accountsLinked or accountsLinkedError.
 */
package com.zaltefen.config.peldario.userconfig.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.StepProceederResolver;
import com.zaltefen.config.peldario.home.MainActivity;
import com.zaltefen.config.peldario.userconfig.AISDeviceDataStructureViewModel;
import com.zaltefen.config.peldario.userconfig.OnAisFragmentInteractionListener;
import com.zaltefen.config.peldario.vendor.Vendor;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.database.DataSnapshot;

import java.util.Map;

import peldario.com.oceansignalsdk.datastructures.account.AccountInformation;
import peldario.com.oceansignalsdk.datastructures.account.GDPR;
import peldario.com.oceansignalsdk.datastructures.account.Products;
import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.networking.external.AccountOptions;
import peldario.com.oceansignalsdk.networking.external.OnAuthStateChanged;
import peldario.com.oceansignalsdk.networking.external.OnProgrammingStateChanged;
import peldario.com.oceansignalsdk.networking.external.ServerCommsHelper;

public class CompleteFragment extends BaseAisFragment implements View.OnClickListener, OnAuthStateChanged, FragmentResultListener {

    private final String TAG = CompleteFragment.class.getName();

    /**
     * Argument key under which newInstance stores the success message's string resource id.
     */
    private static final String PROGRAMMING_MESSAGE = "PROGRAMMING_MESSAGE";


    private TextView mInformationLabel;

    private Button mButtonYes;
    private Button mButtonNo;

    private ServerCommsHelper mServerCommsHelper;

    private int mSuccessMessageID;

    /**
     * Assigned only when Yes is pressed; accountsLinked later calls reloadUser on it, so linking
     * relies on the sign-up having started from onButtonPressed(2).
     */
    private MainActivity mMainActivity;

    /**
     * Set by accountsLinkedError and cleared on the next click; both click branches route the
     * buttons the same way.
     */
    private boolean mHasErrored;
    private boolean mSuccess;
    private String mEmail;
    private String mPass;

    private Bundle mArguments = null;

    private LinearLayout mSpinnerLayout;
    private LinearLayout mMainContent;
    private LinearLayout mButtonLayout;

    public CompleteFragment() {
        // Used when the page is re-created; onAttach takes the rest from the parent fragment.
    }

    public CompleteFragment(OnAisFragmentInteractionListener onAisFragmentInteractionListener) {
        super(onAisFragmentInteractionListener);
    }

    /**
     * The view model is assigned straight to the field rather than stored in the bundle, so a
     * re-created instance gets it from the parent fragment in onAttach instead. Only the message
     * id survives in the arguments.
     */
    public static CompleteFragment newInstance(AISDeviceDataStructureViewModel aisDeviceDataStructureViewModel, int successMessageID, OnAisFragmentInteractionListener onAisFragmentInteractionListener) {
        CompleteFragment fragment = new CompleteFragment(onAisFragmentInteractionListener);
        fragment.mAISDeviceDataStructureViewModel = aisDeviceDataStructureViewModel;
        Bundle args = new Bundle();
        args.putInt(PROGRAMMING_MESSAGE, successMessageID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On false, shows the error text and hides Yes, leaving a single OK button that finishes the
     * sequence. On true, an anonymous user gets the success text plus an account prompt with both
     * buttons kept. A signed-in user gets the plain text, only a Finish button, and an
     * asynchronous update of the account record.
     */
    public void setSuccess(boolean success){
        if (!success) {
            //didn't succeed.
            mInformationLabel.setText(getResources().getString(R.string.PROGRAMMING_COMPLETE_ERROR));
            mButtonYes.setVisibility(View.GONE);
            mButtonNo.setText(getResources().getString(R.string.buttonOk));
        }else{
            //It did go fine.
            mInformationLabel.setText(getResources().getString(mSuccessMessageID));
            String data = getResources().getString(mSuccessMessageID);
            //If the current account is anonymous, then show the option to sign up to an account.
            if (mServerCommsHelper.isUserAnon()){
                data = data.concat(getResources().getString(R.string.Setup_Complete_account));
            }else {
                mServerCommsHelper.getUserAccountDetails(new AccountOptions() {
                    @Override
                    public void onExistingAccountInformationRetrieved(AccountInformation existingAccountInformation) {
                        // When no account record comes back nothing is written; a record without
                        // products gets a new Products object so the device's product name can be
                        // stored as "true".
                        if (null != existingAccountInformation){
                            if (null == existingAccountInformation.mProducts) {
                                existingAccountInformation.mProducts = new Products();
                            }
                            existingAccountInformation.mProducts.ProductsMap.put(mAISDeviceDataStructure.getProductName(), "true");
                            mServerCommsHelper.updateAccountInfo(existingAccountInformation);

                        }
                    }

                    @Override
                    public void onAccountStaticInformation(DataSnapshot snapshot) {

                    }

                    @Override
                    public void onNoAccountStaticInformationAvailable() {

                    }
                });
                //if the account is not anonymous, then do the below, and change the button option texts.
                mButtonNo.setText(getResources().getString(R.string.buttonFinish));
                mButtonYes.setVisibility(View.GONE);
            }
            mInformationLabel.setText(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArguments = getArguments();
        // Reads the view model's current value once, so the view model must be set before
        // onCreate, either by newInstance or by onAttach.
        mAISDeviceDataStructure = mAISDeviceDataStructureViewModel.getAisDeviceDataStructure().getValue();

        mSuccessMessageID = mArguments.getInt(PROGRAMMING_MESSAGE);
        // The helper is given this fragment as its auth listener, which is why the
        // OnAuthStateChanged callbacks below receive the linking results.
        mServerCommsHelper = new ServerCommsHelper(this);
        mServerCommsHelper.start();
    }

    /**
     * 2 means Yes, which starts sign-up; any other value ends the programming sequence through the
     * listener.
     */
    public void onButtonPressed(int optioneSelected) {
        // Update UI depending on which user button was pressed
        if (optioneSelected == 2){
            // The listener is registered on the activity's fragment manager under "SIGNINGUP"
            // before the sign-up screen is shown, so that screen's result is delivered to
            // onFragmentResult while this fragment is at least started.
            getActivity().getSupportFragmentManager().setFragmentResultListener("SIGNINGUP", this, this);
            mMainActivity = (MainActivity)getActivity();
            mMainActivity.showAccountSignUp();
        }else {
            mOnAisFragmentInteractionListener.finishProgrammingSequence();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retVal = inflater.inflate(R.layout.fragment_complete, container, false);

        mButtonYes = retVal.findViewById(R.id.button_yes);
        mButtonNo = retVal.findViewById(R.id.button_no);

        mButtonYes.setTag(R.id.button_yes);
        mButtonNo.setTag(R.id.button_no);

        mButtonYes.setOnClickListener(this);
        mButtonNo.setOnClickListener(this);

        mInformationLabel = retVal.findViewById(R.id.information_label);

        mSpinnerLayout = retVal.findViewById(R.id.Spinner_layout);
        mMainContent = retVal.findViewById(R.id.maincontent);
        mButtonLayout = retVal.findViewById(R.id.button_layout);

        return retVal;
    }

    @Override
    public void onClick(View view) {
        // After an error the flag is reset and the same routing applies, so Yes starts sign-up
        // again as a retry.
        if (!mHasErrored) {
            if (view.getId() == R.id.button_yes) {
                onButtonPressed(2);
            } else if (view.getId() == R.id.button_no) {
                onButtonPressed(1);
            }
        }else {
            mHasErrored = false;
            if (view.getId() == R.id.button_yes) {
                onButtonPressed(2);
            } else if (view.getId() == R.id.button_no) {
                onButtonPressed(1);
            }
        }
    }

    @Override
    public void onMultiFactorUnenRollComplete(boolean success, String message) {

    }

    @Override
    public void signInComplete(boolean isAnonymous, Map<String, Object> additionalData) {
        //Not needed.
        Log.d(TAG, "signInComplete");
    }

    @Override
    public void signInFailed(OnProgrammingStateChanged.Error error, String message, String title, String positiveButtonText) {
        //Not Needed.
        Log.d(TAG, "signInFailed");
    }

    @Override
    public void signInWithTokenFailed(String message) {
        //Not Needed.

    }

    @Override
    public void signInSecondFactorChallenge(MultiFactorResolver resolver) {

    }

    @Override
    public void onMultiFactorChallengeAutoVerified(PhoneAuthCredential phoneAuthCredential) {

    }

    @Override
    public void passwordResetComplete() {

    }

    @Override
    public void passwordResetFailed(String message) {

    }

    @Override
    public void accountsLinked(Bundle data) {
        Log.d(TAG, "accounts are now linked");
        // We're successfully signed in, we can safely create a new account information and set it up.
        mServerCommsHelper.getUserAccountDetails(new AccountOptions() {
            @Override
            public void onExistingAccountInformationRetrieved(AccountInformation existingAccountInformation) {
                AccountInformation newAccountInfo;
                // An existing record that already has products only gains this product name. Any
                // other case builds a whole new record from the bundle, with consent defaulting to
                // false. For example, an existing record whose mProducts is null is replaced, and
                // only its FCM token is carried over.
                if (existingAccountInformation != null && null != existingAccountInformation.mProducts) {

                    existingAccountInformation.mProducts.ProductsMap.put(mAISDeviceDataStructure.getProductName(), "true");
                    mServerCommsHelper.updateAccountInfo(existingAccountInformation);

                } else {
                    GDPR gdpr = new GDPR(data.getBoolean("ARG_CONSENT_GIVEN", false), Vendor.GDPR_ORIGIN, data.getString("ARG_CONSENT_TEXT"));
                    Products products = new Products();
                    products.ProductsMap.put(mAISDeviceDataStructure.getProductName(), "true");
                    newAccountInfo = new AccountInformation(
                            data.getString("ARG_VESSEL_TYPE"),
                            data.getString("ARG_VESSEL_USE"),
                            data.getString("ARG_COUNTRY"),
                            data.getString("mEmail"),
                            data.getString("ARG_FIRST_NAME"),
                            data.getString("ARG_LAST_NAME"),
                            Vendor.VendorName,
                            gdpr,
                            products);
                    if (existingAccountInformation != null) {
                        newAccountInfo.mFCMToken = existingAccountInformation.mFCMToken;
                    }
                    mServerCommsHelper.updateAccountInfo(newAccountInfo);
                }
                // Restores the content hidden in onFragmentResult and leaves a single OK button
                // after reloading the signed-in user.
                mMainActivity.reloadUser();
                mInformationLabel.setText(getResources().getString(R.string.Account_Signup_Complete));
                mButtonYes.setVisibility(View.GONE);
                mButtonNo.setText(getResources().getString(R.string.buttonOk));
                setMainContentVisibility(View.VISIBLE);
            }

            @Override
            public void onAccountStaticInformation(DataSnapshot snapshot) {

            }

            @Override
            public void onNoAccountStaticInformationAvailable() {

            }
        });
    }

    /**
     * The label reads linking-error text, then the reason, then retry text. The buttons are left
     * as they were, so Yes can restart sign-up.
     */
    @Override
    public void accountsLinkedError(String reason) {
        // There appears to be an error. Show the error and the "try again" button.
        mHasErrored = true;
        mInformationLabel.setText(getResources().getString(R.string.Account_Signup_LinkingError) + reason + getResources().getString(R.string.Account_Signup_Retry));
        setMainContentVisibility(View.VISIBLE);
    }

    /**
     * Always false, the same as the base class.
     */
    @Override
    public boolean canProceed() {
        return false;
    }

    /**
     * VISIBLE shows the content and buttons and hides the spinner; any other value does the
     * reverse. INVISIBLE keeps each layout's space, so the screen does not jump.
     */
    public void setMainContentVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            mSpinnerLayout.setVisibility(View.INVISIBLE);
            mMainContent.setVisibility(View.VISIBLE);
            mButtonLayout.setVisibility(View.VISIBLE);
        } else {
            mSpinnerLayout.setVisibility(View.VISIBLE);
            mMainContent.setVisibility(View.INVISIBLE);
            mButtonLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // Removing the listener first means each sign-up result is handled once. Popping the
        // sign-up screen and showing the spinner covers the wait for linkAccounts to report back.
        getActivity().getSupportFragmentManager().clearFragmentResultListener(requestKey);
        getActivity().getSupportFragmentManager().popBackStackImmediate();
        setMainContentVisibility(View.INVISIBLE);

        // The email is read under "mEmail" and the password under "PASS". The whole result bundle
        // is handed to linkAccounts alongside the credential.
        mEmail = result.getString("mEmail");
        mPass = result.getString("PASS");
        // Link up the email and password credential to the anonymous account.
        AuthCredential credential = EmailAuthProvider.getCredential(mEmail, mPass);
        mServerCommsHelper.linkAccounts(credential, result);
    }

    @Override
    public void multiFactorAuthRequestEnrolled() {

    }

    @Override
    public void multiFactorAuthRequestSent() {

    }

    @Override
    public void multiFactorAuthRequestFailed(String reason) {

    }

    @Override
    public void onUserVerificationEmailHasBeenSent(boolean success) {

    }

    @Override
    public void onUserEmailIsVerified(boolean verified) {

    }

    @Override
    public void showReasonAndResolve(@NonNull StepProceederResolver resolver) {
        //Not needed.
    }

    /**
     * Does nothing here, so a skip press on this page has no effect.
     */
    @Override
    public void skipPressed() {

    }
}
