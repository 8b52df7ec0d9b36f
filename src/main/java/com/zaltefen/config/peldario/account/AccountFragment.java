/*
 * Shows one account form in two modes, chosen by the IS_SIGN_IN argument: sign-in, with email,
 * password and a reset button, or sign-up, the full form with names, country, vessel spinners and
 * consent. Creating the view starts a ServerCommsHelper with this fragment as its listener. Once
 * signInComplete arrives it asks for the static account lists, and onAccountStaticInformation
 * fills the three spinners and swaps the loading layout for the form. Button clicks validate the
 * input with AccountInformationValidator, then either show an error dialog or hand the values to
 * the parent FragmentManager as a fragment result keyed IS_SIGN_IN, IS_RESET_PASSWORD or
 * IS_SIGN_UP.
 */
package com.zaltefen.config.peldario.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.userconfig.AccountInformationValidator;
import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;
import java.util.Map;

import peldario.com.oceansignalsdk.datastructures.account.AccountInformation;
import peldario.com.oceansignalsdk.networking.external.AccountOptions;
import peldario.com.oceansignalsdk.networking.external.OnAuthStateChanged;
import peldario.com.oceansignalsdk.networking.external.OnProgrammingStateChanged;
import peldario.com.oceansignalsdk.networking.external.ServerCommsHelper;

public class AccountFragment extends Fragment implements android.view.View.OnClickListener, OnAuthStateChanged, AccountOptions {

    /**
     * Bundle keys for the sign-up result; the parent reads the values back under these strings.
     */
    public static final String ARG_FIRST_NAME  = "ARG_FIRST_NAME";
    public static final String ARG_LAST_NAME  = "ARG_LAST_NAME";
    public static final String ARG_COUNTRY  = "ARG_COUNTRY";
    public static final String ARG_VESSEL_TYPE  = "ARG_VESSEL_TYPE";
    public static final String ARG_VESSEL_USE = "ARG_VESSEL_USE";
    public static final String ARG_CONSENT_GIVEN  = "ARG_CONSENT_GIVEN";
    public static final String ARG_CONSENT_TEXT  = "ARG_CONSENT_TEXT";
    /**
     * Keys shared by the sign-in, reset and sign-up results.
     */
    public static final String ARG_EMAIL  = "mEmail";
    public static final String ARG_PASS  = "PASS";
    /**
     * IS_SIGN_IN is both the argument key that selects sign-in mode and the request key of a
     * sign-in result; the other two are only request keys.
     */
    public static final String IS_SIGN_IN  = "SIGNINGIN";
    public static final String IS_RESET_PASSWORD  = "RESETPASSWORD";
    public static final String IS_SIGN_UP  = "SIGNINGUP";


    /**
     * False unless the arguments say otherwise. It decides which widgets are hidden and which
     * branch onClick takes.
     */
    private boolean                       mIsSigningIn = false;
    private EditText                      mEmail;
    private EditText                      mEmailValidation;
    private EditText                      mPass;
    private EditText                      mFirstName;
    private EditText                      mLastName;
    private Spinner                       mCountry;
    private Spinner mVesselType;
    private Spinner mVesselUse;
    private Switch                        mConsent;
    /**
     * Assigned only in sign-in mode and stays null in sign-up mode.
     */
    private Button                        mResetButton;
    /**
     * Created and started anew in each onCreateView call, and delivers the auth and
     * static-information callbacks below to this fragment.
     */
    private ServerCommsHelper             mServerCommsHelper;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.activity_account, container, false);
        // Passing this makes the fragment the receiver of the helper's callbacks, which the shown
        // flow relies on to load the spinner lists.
        mServerCommsHelper = new ServerCommsHelper(this);
        mServerCommsHelper.start();
        mEmail = v.findViewById(R.id.editText_email);
        mEmailValidation = v.findViewById(R.id.editText_email_confirm);
        mPass = v.findViewById(R.id.editText_password);
        mFirstName = v.findViewById(R.id.editText_first_name);
        mLastName = v.findViewById(R.id.editText_last_name);
        mCountry = v.findViewById(R.id.spinner_Country);
        mVesselType = v.findViewById(R.id.spinner_vessel_type);
        mVesselUse = v.findViewById(R.id.spinner_boat_use);
        mConsent = v.findViewById(R.id.switch_consent);
        Button b = v.findViewById(R.id.button_signIn);
        // The tag carries the view id, so onClick can tell the buttons apart by casting getTag()
        // to Integer.
        b.setTag(R.id.button_signIn);
        b.setOnClickListener(this);
        Bundle bundle = getArguments();
        // With no arguments the fragment stays in sign-up mode, with every field visible.
        if(bundle != null) {
            mIsSigningIn = bundle.getBoolean(IS_SIGN_IN);
            if (mIsSigningIn) {
                b.setText(R.string.signIn);
                // The reset button is looked up only here, so in sign-up mode it never gets a
                // listener or a tag.
                mResetButton = v.findViewById(R.id.button_reset);
                mResetButton.setVisibility(View.VISIBLE);
                mResetButton.setOnClickListener(this);
                mResetButton.setTag(R.id.button_reset);
                // Sign-in needs only email and password, so every sign-up field and its title is
                // hidden.
                mEmailValidation.setVisibility(View.GONE);
                mFirstName.setVisibility(View.GONE);
                mLastName.setVisibility(View.GONE);
                mCountry.setVisibility(View.GONE);
                mVesselType.setVisibility(View.GONE);
                mVesselUse.setVisibility(View.GONE);
                mConsent.setVisibility(View.GONE);
                v.findViewById(R.id.title_first_name).setVisibility(View.GONE);
                v.findViewById(R.id.title_last_name).setVisibility(View.GONE);
                v.findViewById(R.id.boat_use_title).setVisibility(View.GONE);
                v.findViewById(R.id.vessel_type_title).setVisibility(View.GONE);
                v.findViewById(R.id.country_title).setVisibility(View.GONE);
                v.findViewById(R.id.email_confirm_title).setVisibility(View.GONE);
                v.findViewById(R.id.silentModeLayout).setVisibility(View.GONE);
            }
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // In sign-in mode both buttons are handled, and each one validates only the fields it
        // needs.
        if (mIsSigningIn) {
            if((Integer) v.getTag() == R.id.button_signIn) {
                // validateSignIn checks just email and password; any result other than OK goes to
                // the error dialog.
                AccountInformationValidator.eVesselAccountInformationValidator validationResult = new AccountInformationValidator(
                        mEmail.getText().toString(),
                        mPass.getText().toString()).validateSignIn();
                if (validationResult == AccountInformationValidator.eVesselAccountInformationValidator.OK) {
                    Bundle result = new Bundle();
                    result.putString(ARG_EMAIL, mEmail.getText().toString());
                    result.putString(ARG_PASS, mPass.getText().toString());
                    // The parent receives email and password under ARG_EMAIL and ARG_PASS, with
                    // request key IS_SIGN_IN.
                    getParentFragmentManager().setFragmentResult(IS_SIGN_IN, result);
                } else {
                    showValidationError(validationResult);
                }
            }
            // Reset validates only the email, and its result carries just ARG_EMAIL.
            if((Integer) v.getTag() == R.id.button_reset) {
                AccountInformationValidator.eVesselAccountInformationValidator validationResult = new AccountInformationValidator(
                        mEmail.getText().toString()).validateEmail();
                if (validationResult == AccountInformationValidator.eVesselAccountInformationValidator.OK) {
                    Bundle result = new Bundle();
                    result.putString(ARG_EMAIL, mEmail.getText().toString());
                    getParentFragmentManager().setFragmentResult(IS_RESET_PASSWORD, result);
                } else {
                    showValidationError(validationResult);
                }
            }
        } else {
            // Sign-up validates the whole form before the tag is checked, passing spinner
            // positions rather than the selected text. An invalid form therefore shows an error
            // whichever view was clicked.
            AccountInformationValidator.eVesselAccountInformationValidator validationResult = new AccountInformationValidator(
                    mFirstName.getText().toString(),
                    mLastName.getText().toString(),
                    mCountry.getSelectedItemPosition(),
                    mVesselType.getSelectedItemPosition(),
                    mVesselUse.getSelectedItemPosition(),
                    mEmail.getText().toString(),
                    mEmailValidation.getText().toString(),
                    mPass.getText().toString()).validate();
            if (validationResult == AccountInformationValidator.eVesselAccountInformationValidator.OK) {
                Bundle result = new Bundle();
                // Only the sign-in button submits. The bundle carries the spinners' selected text,
                // the consent switch state and the consent title read from resources.
                if((Integer) v.getTag() == R.id.button_signIn) {
                    result.putString(ARG_EMAIL, mEmail.getText().toString());
                    result.putString(ARG_PASS, mPass.getText().toString());
                    result.putString(ARG_FIRST_NAME, mFirstName.getText().toString());
                    result.putString(ARG_LAST_NAME, mLastName.getText().toString());
                    result.putString(ARG_COUNTRY, mCountry.getSelectedItem().toString());
                    result.putString(ARG_VESSEL_TYPE, mVesselType.getSelectedItem().toString());
                    result.putString(ARG_VESSEL_USE, mVesselUse.getSelectedItem().toString());
                    result.putBoolean(ARG_CONSENT_GIVEN, mConsent.isChecked());
                    result.putString(ARG_CONSENT_TEXT, this.getResources().getString(R.string.Account_Consent_Title));
                    getParentFragmentManager().setFragmentResult(IS_SIGN_UP, result);
                }
            } else {
                showValidationError(validationResult);
            }
        }

    }

    /**
     * Builds a non-cancelable error dialog whose message is the string resource returned by the
     * validation result's id(); only the OK button closes it.
     */
    public void showValidationError(AccountInformationValidator.eVesselAccountInformationValidator validationResult) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this.getContext(), R.style.MyAlertDialogStyle);
        builder1.setTitle(this.getResources().getString(R.string.DialogError));
        builder1.setMessage(this.getResources().getString(validationResult.id()));
        builder1.setPositiveButton(this.getResources().getString(R.string.buttonOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder1.setCancelable(false);

        AlertDialog alert11 = builder1.create();
        alert11.show();
        // The dialog's message view exists only after show(), so this lookup and the centering
        // must follow that call.
        TextView textView = alert11.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    /**
     * The user has been signed in; requests the static account information used to fill the spinners.
     * @param bSuccess to indicate success
     * @param userInfo contains the information of the user
     */
    @Override
    public void signInComplete(boolean isAnonymous, Map<String, Object> userInfo) {
        // Requested whatever isAnonymous says. The spinners stay empty, and the form stays hidden,
        // until onAccountStaticInformation runs.
        mServerCommsHelper.getAccountStaticInformation(this);
    }

    /**
     * This and the callbacks below are left empty; of the auth and account callbacks, this
     * fragment acts only on signInComplete and onAccountStaticInformation.
     */
    @Override
    public void signInFailed(OnProgrammingStateChanged.Error error /*enum */,
                             String sErrorId,
                             String sErrorMessage,
                             String sErrorEmail) {

    }

    @Override
    public void signInSecondFactorChallenge(MultiFactorResolver resolver) {
    }

    @Override
    public void multiFactorAuthRequestSent() {
    }

    @Override
    public void multiFactorAuthRequestFailed(String sErrorMessage) {

    }

    @Override
    public void multiFactorAuthRequestEnrolled() {
    }

    @Override
    public void onUserVerificationEmailHasBeenSent(boolean bSuccess) {
    }

    @Override
    public void onMultiFactorUnenRollComplete(boolean bSuccess, String sError) {

    }

    @Override
    public void signInWithTokenFailed(String sMessage) {
    }

    @Override
    public void onUserEmailIsVerified(boolean bIsVerified) {

    }

    @Override
    public void passwordResetComplete() {

    }

    @Override
    public void passwordResetFailed(String sError) {

    }

    @Override
    public void onMultiFactorChallengeAutoVerified(PhoneAuthCredential phoneAuthCredential) {

    }

    @Override
    public void accountsLinked(Bundle fbResponse) {

    }

    @Override
    public void accountsLinkedError(String errorDesc) {

    }

    @Override
    public void onAccountStaticInformation(DataSnapshot accountInfo) {
        // The lists arrive asynchronously, and by then the view or context may be gone; without
        // this check the adapters and findViewById calls would fail.
        if (getView() == null || getContext() == null) {
            return;
        }
        // Each child pairs a key naming a spinner with a list of strings for it. For example,
        // COUNTRY with two names gives the country spinner two rows, with the first one selected.
        // Any other key still builds an adapter, which is then dropped.
        for (DataSnapshot entry: accountInfo.getChildren()) {
            String key = entry.getKey();
            // Unchecked cast: the snapshot value must be a list of strings for the adapter to
            // display it.
            ArrayList<String> value = (ArrayList<String>) entry.getValue();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, value);
            switch (key) {
                case "COUNTRY":
                    mCountry.setAdapter(adapter);
                    // Passing false selects the first row without animating.
                    mCountry.setSelection(0,false);
                    break;
                case "BOAT_TYPE":
                    mVesselType.setAdapter(adapter);
                    mVesselType.setSelection(0,false);
                    break;
                case "BOAT_USE":
                    mVesselUse.setAdapter(adapter);
                    mVesselUse.setSelection(0,false);
                    break;
            }
        }
        // The form is shown after the loop whatever keys were present, so a list that was not sent
        // leaves its spinner empty.
        this.getView().findViewById(R.id.accountLoadingLayout).setVisibility(View.GONE);
        this.getView().findViewById(R.id.ScrollViewAccount).setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoAccountStaticInformationAvailable() {

    }

    @Override
    public void onExistingAccountInformationRetrieved(AccountInformation accountInformation) {

    }
}
