/*
 * Drives the account screen: email verification, plus enrolling or removing an SMS second factor.
 * Both go through a ServerCommsHelper created in onCreateView, whose OnAuthStateChanged callbacks
 * land back on this fragment. Enabling or disabling two-factor first re-authenticates: an overlay
 * AccountFragment returns credentials as the "SIGNINGIN" fragment result, onFragmentResult signs
 * in again, and signInComplete then branches on mWaitingForReAuth. Whichever of the enable and
 * disable buttons is visible doubles as the current enrolment state, and it picks the branch both
 * in signInComplete and in the verification-code dialog. The loading layout is shown before most
 * helper requests and hidden again in their callbacks.
 */
package com.zaltefen.config.peldario.account;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import com.zaltefen.config.peldario.R;
import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import java.util.Map;

import peldario.com.oceansignalsdk.networking.external.OnAuthStateChanged;
import peldario.com.oceansignalsdk.networking.external.OnProgrammingStateChanged;
import peldario.com.oceansignalsdk.networking.external.ServerCommsHelper;

public class ManageAccountFragment extends Fragment implements View.OnClickListener, OnAuthStateChanged,
        FragmentResultListener {

    private final static int RC_SIGN_IN = 123;

    private Button mVerifyButton, mTwoFactorEnableButton, mTwoFactorDisableButton;
    private TextView mTwoFactorWarning;
    private LinearLayout mVerifyLayout, mTwoFactorLayout, mLoadingLayout, mMainLayout;
    private LovelyTextInputDialog mEnterVerificationCodeDialog;
    private ServerCommsHelper mServerCommsHelper;

    /**
     * mIsWaitingForVerification stays true from the verify-email click until onUserEmailIsVerified
     * reports true. mWaitingForReAuth is set when the re-auth overlay opens and cleared by the
     * two-factor branches of signInComplete.
     */
    private boolean mIsWaitingForVerification, mWaitingForReAuth;
    /**
     * Resolver from the latest second-factor challenge, stored by signInSecondFactorChallenge. It
     * stays null until that callback has run, yet the code dialog and the auto-verify callback
     * pass it straight to the helper.
     */
    private MultiFactorResolver mMultiFactorResolver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manage_account_activity, container, false);

        mLoadingLayout = view.findViewById(R.id.loadingLayout);
        mMainLayout = view.findViewById(R.id.main_layout);
        mVerifyButton = view.findViewById(R.id.buttonVerifyEmail);
        mTwoFactorEnableButton = view.findViewById(R.id.buttonEnableTwoFactor);
        mTwoFactorDisableButton = view.findViewById(R.id.buttonDisableTwoFactor);
        mVerifyLayout = view.findViewById(R.id.verify_layout);
        mTwoFactorLayout = view.findViewById(R.id.two_factor_layout);
        mTwoFactorWarning = view.findViewById(R.id.twoFactorWarning);

        mVerifyButton.setOnClickListener(this);
        mTwoFactorEnableButton.setOnClickListener(this);
        mTwoFactorDisableButton.setOnClickListener(this);

        // One helper instance is built with this fragment as its listener and started here; every
        // later request in this class goes through it.
        mServerCommsHelper = new ServerCommsHelper(this);
        mServerCommsHelper.start();

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // While a verification is pending, the user is reloaded on every resume, until
        // onUserEmailIsVerified reports true and clears the flag.
        if (mIsWaitingForVerification) {
            mServerCommsHelper.reloadUser();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonVerifyEmail) {
            // The loading layout stays up until a callback such as
            // onUserVerificationEmailHasBeenSent hides it.
            showLoadingScreen(true);
            mIsWaitingForVerification = true;
            mServerCommsHelper.verifyEmail();
        } else if (view.getId() == R.id.buttonEnableTwoFactor || view.getId() == R.id.buttonDisableTwoFactor) {
            createDialog(R.string.mfa_setup, getResources().getString(R.string.mfa_reauth),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Set before the overlay opens, so the signInComplete that follows the
                            // renewed sign-in takes a two-factor branch instead of only refreshing
                            // the buttons.
                            mWaitingForReAuth = true;
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("SIGNINGIN", true);
                            AccountFragment fragment = new AccountFragment();
                            fragment.setArguments(bundle);

                            // Registered with this fragment as lifecycle owner under the same
                            // "SIGNINGIN" key the overlay receives as a boolean argument;
                            // onFragmentResult clears it once a result arrives.
                            getActivity().getSupportFragmentManager().setFragmentResultListener("SIGNINGIN",
                                    ManageAccountFragment.this, ManageAccountFragment.this);
                            // The overlay is added on top rather than replacing anything, under
                            // the tag "OVERLAY_FRAGMENT", which removeFragment later uses to find
                            // and remove it.
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true)
                                    .add(R.id.fragment_container_view, fragment, "OVERLAY_FRAGMENT")
                                    .commit();
                        }
                    }, true);
        }
    }

    public void showLoadingScreen(boolean activating) {
        if (activating) {
            mLoadingLayout.setVisibility(View.VISIBLE);

        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void signInComplete(boolean isAnonymous, Map<String, Object> additionalUserInfo) {
        // With a re-auth pending, the visible button picks the action. A visible enable button
        // means no factor is enrolled, so the user confirms an SMS and then enters a phone number.
        if (mWaitingForReAuth && mTwoFactorEnableButton.getVisibility() == View.VISIBLE) {
            mWaitingForReAuth = false;
            showLoadingScreen(false);
            createDialog(R.string.two_factor_auth, getResources().getString(R.string.send_sms_confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createTextEntryDialog(R.string.mfa_setup, getResources().getString(R.string.send_enter_number),
                                    R.string.phone_number_incorrect, new LovelyTextInputDialog.TextFilter() {
                                        @Override
                                        public boolean check(String text) {
                                            // matches must consume the whole string: one plus sign
                                            // followed by 9 to 15 digits. A plus with 10 digits
                                            // passes, while 8 digits or a missing plus is rejected
                                            // with phone_number_incorrect.
                                            return text.matches("\\+{1}\\d{9,15}");
                                        }
                                    }, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                                        @Override
                                        public void onTextInputConfirmed(String text) {
                                            showLoadingScreen(true);
                                            mServerCommsHelper.startMultiFactor(text, getActivity());
                                        }
                                    });
                        }
                    }, true);
        } else if (mWaitingForReAuth && mTwoFactorDisableButton.getVisibility() == View.VISIBLE) {
            // Disable path: no further dialog here, and the outcome arrives in
            // onMultiFactorUnenRollComplete.
            mWaitingForReAuth = false;
            showLoadingScreen(false);
            mServerCommsHelper.unenrollMultiFactorAuth();
        } else {
            // Plain sign-in result with no re-auth pending: the two buttons are set mutually
            // exclusive from the helper's enrolment state, and only now is the main layout
            // revealed.
            if (mServerCommsHelper.isMultiFactorEnabled()) {
                mTwoFactorDisableButton.setVisibility(View.VISIBLE);
                mTwoFactorEnableButton.setVisibility(View.GONE);
            } else {
                mTwoFactorDisableButton.setVisibility(View.GONE);
                mTwoFactorEnableButton.setVisibility(View.VISIBLE);
            }

            showLoadingScreen(false);
            mMainLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void signInFailed(OnProgrammingStateChanged.Error errorCode, String errorMessage,
                             String email, String credentials) {
        showLoadingScreen(false);
        createDialog(R.string.error, errorMessage, null, false);
    }

    @Override
    public void accountsLinked(Bundle result) {

    }

    @Override
    public void accountsLinkedError(String errorMessage) {

    }

    @Override
    public void onUserEmailIsVerified(boolean isEmailVerified) {
        showLoadingScreen(false);
        // Until the email is verified the enable button stays disabled. Once it is, the verify
        // section and warning are hidden and the pending flag is cleared, so onResume stops
        // reloading.
        if (isEmailVerified) {
            mIsWaitingForVerification = false;
            mVerifyLayout.setVisibility(View.GONE);
            mTwoFactorWarning.setVisibility(View.GONE);
            mTwoFactorEnableButton.setEnabled(true);
        } else {
            mTwoFactorEnableButton.setEnabled(false);
        }
    }

    @Override
    public void onUserVerificationEmailHasBeenSent(boolean success) {
        showLoadingScreen(false);
        createDialog(R.string.verify_email, success ? getResources().getString(R.string.verify_email_sent)
                : getResources().getString(R.string.verify_email_not_sent), null, false);
    }

    @Override
    public void passwordResetComplete() {

    }

    @Override
    public void passwordResetFailed(String errorMessage) {

    }

    @Override
    public void signInWithTokenFailed(String errorMessage) {

    }

    @Override
    public void multiFactorAuthRequestSent() {
        // One code dialog serves both the enrolment and the challenge flow; the helper call is
        // chosen when the user confirms, not when the dialog opens.
        createTextEntryDialog(R.string.mfa_setup, getResources().getString(R.string.send_enter_verification),
                R.string.security_code_error, new LovelyTextInputDialog.TextFilter() {
                    @Override
                    public boolean check(String text) {
                        // Exactly six digits, e.g. "123456"; five digits or any other character is
                        // rejected with security_code_error.
                        return text.matches("\\d{6}");
                    }
                }, new LovelyTextInputDialog.OnTextInputConfirmListener() {
                    @Override
                    public void onTextInputConfirmed(String text) {
                        showLoadingScreen(true);
                        // A visible enable button means enrolment is in progress, so the code
                        // completes it. A visible disable button means a sign-in challenge, so the
                        // code resolves it with the stored resolver. If neither is visible,
                        // nothing is sent and the loading layout stays shown.
                        if (mTwoFactorEnableButton.getVisibility() == View.VISIBLE) {
                            mServerCommsHelper.verifyPhoneNumberForMultiFactorEnrollment(text);
                        } else if (mTwoFactorDisableButton.getVisibility() == View.VISIBLE) {
                            mServerCommsHelper.resolveSignInChallengeWithVerificationCode(
                                    text, mMultiFactorResolver);
                        }

                    }
                });
        // Hides the loading layout raised when the phone number was confirmed, while the code
        // dialog stays open.
        showLoadingScreen(false);
    }

    @Override
    public void multiFactorAuthRequestEnrolled() {
        mTwoFactorEnableButton.setVisibility(View.GONE);
        mTwoFactorDisableButton.setVisibility(View.VISIBLE);
        showLoadingScreen(false);
        // The field holds the most recently created text dialog, here the code dialog, which is
        // closed before the success message appears.
        if (mEnterVerificationCodeDialog != null) {
            mEnterVerificationCodeDialog.dismiss();
        }
        createDialog(R.string.mfa_setup, getResources().getString(R.string.mfa_success), null, false);
    }

    @Override
    public void multiFactorAuthRequestFailed(String errorMessage) {
        showLoadingScreen(false);
        createDialog(R.string.mfa_setup, errorMessage, null, false);
    }

    @Override
    public void signInSecondFactorChallenge(MultiFactorResolver resolver) {
        mMultiFactorResolver = resolver;
        // Only the first hint is examined; if its factor is not "phone", nothing is sent from
        // here.
        if (resolver.getHints().get(0).getFactorId().equals("phone")) {
            PhoneMultiFactorInfo multiFactorInfo = (PhoneMultiFactorInfo) resolver.getHints().get(0);
            mServerCommsHelper.sendVerificationCodeToUser(resolver.getSession(), null,
                    getActivity(), multiFactorInfo);
        }
    }

    @Override
    public void onMultiFactorUnenRollComplete(boolean success, String errorMessage) {
        // On success the buttons swap back, so a later signInComplete treats the account as
        // unenrolled. On failure the buttons are left as they are and the message is shown.
        if (success) {
            mTwoFactorEnableButton.setVisibility(View.VISIBLE);
            mTwoFactorDisableButton.setVisibility(View.GONE);
        } else {
            createDialog(R.string.mfa_setup, errorMessage, null, false);
        }
    }

    @Override
    public void onMultiFactorChallengeAutoVerified(PhoneAuthCredential phoneAuthCredential) {
        // Auto-verification skips the code dialog and hands the credential, with the stored
        // resolver, straight to the helper.
        mServerCommsHelper.resolveSignInChallengeWithCredential(phoneAuthCredential, mMultiFactorResolver);
    }

    /**
     * onClickListener goes on the positive button and is null for message-only dialogs. The
     * negative button is added only when showNegativeButton is true, and it has no listener.
     */
    public void createDialog(int title, String message, View.OnClickListener onClickListener, boolean
            showNegativeButton) {
        LovelyStandardDialog dialog = new LovelyStandardDialog(getContext(), LovelyStandardDialog.ButtonLayout.HORIZONTAL)
                .setTopColorRes(R.color.controlBackground)
                .setIcon(R.drawable.ic_baseline_account_circle_50)
                .setTitle(title)
                .setMessage(message);

        dialog = dialog.setPositiveButton(android.R.string.yes, onClickListener);
        if (showNegativeButton) {
            dialog.setNegativeButton(android.R.string.no, null);
        }
        dialog.show();
    }

    private void createTextEntryDialog(int title, String message, int errorString, LovelyTextInputDialog.TextFilter
            textFilter, LovelyTextInputDialog.OnTextInputConfirmListener confirmListener) {
        // Each call replaces the field, so multiFactorAuthRequestEnrolled can only dismiss the
        // latest text dialog. The filter shows errorString for any input that textFilter rejects.
        mEnterVerificationCodeDialog = new LovelyTextInputDialog(getContext(), R.style.AppTheme)
                .setTopColorRes(R.color.controlBackground)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.ic_baseline_account_circle_50)
                .setInputFilter(errorString, textFilter)
                .setConfirmButton(android.R.string.ok, confirmListener);
        mEnterVerificationCodeDialog.show();
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        switch (requestKey) {
            case "SIGNINGIN":
                // The listener is cleared and the overlay removed before signing in again, so
                // further results under this key are no longer delivered here.
                getActivity().getSupportFragmentManager().clearFragmentResultListener("SIGNINGIN");
                removeFragment("OVERLAY_FRAGMENT");

                showLoadingScreen(true);
                // The credentials come from the overlay's result under "mEmail" and "PASS". The
                // renewed sign-in is then handled by signInComplete while mWaitingForReAuth is
                // still set.
                String mEmail = result.getString("mEmail");
                String mPass = result.getString("PASS");
                mServerCommsHelper.signIn(mEmail, mPass);
                break;
        }
    }

    private void removeFragment(String tag) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        // If no fragment carries the tag, there is nothing to remove.
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }
}
