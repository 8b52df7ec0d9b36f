/*
 * Drives one user through the whole second-factor life cycle in a single test, because each stage
 * needs what the previous one left: a signed-up account, a verified e-mail, an enrolled SMS
 * factor. The helpers wrap the repeated dialog sequences. manageAccount opens the page,
 * reauthenticate answers the re-sign-in prompt that both enabling and disabling start with, and
 * enableWithCode adds the phone-number and code dialogs. Codes are read back from the sign-in
 * service's log through AccountSteps, so a wrong code is any six digits that differ from the
 * logged one.
 */
package com.zaltefen.config.peldario.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Manage account (verify e-mail, enable and disable the SMS factor) and the SMS second factor
 * at sign in (a wrong code asks again, the right one signs in).
 */
@RunWith(RobolectricTestRunner.class)
public class ManageAccountTest {
    /**
     * Reused for sign-up, every re-authentication and the second-factor sign-in, so all of them
     * must match.
     */
    private static final String EMAIL = "cat@example.com";
    private static final String PASSWORD = "sea-pass-3";

    @Test
    public void verifyEmailEnableSmsFactorSignInWithItAndDisableIt() throws Exception {
        ActivityController<? extends Activity> controller = AppRun.start();
        Activity activity = controller.get();
        AccountSteps.signUp(activity, EMAIL, PASSWORD);
        // Declines the dialog that follows sign-up, the second-factor offer, so the factor is
        // enrolled through the manage page instead.
        AccountSteps.press(activity.getString(android.R.string.no));

        View page = manageAccount(activity);
        View enable = page.findViewById(R.id.buttonEnableTwoFactor);
        // Enabling the factor is refused until the e-mail is verified; the check after the resume
        // expects it to turn on.
        assertFalse(enable.isEnabled());
        page.findViewById(R.id.buttonVerifyEmail).performClick();
        assertTrue(AccountSteps.dialogTexts().contains(activity.getString(R.string.verify_email_sent)));
        AccountSteps.press("OK");
        // The user opens the link in the e-mail and comes back to the app.
        FirebaseAuth.getInstance().applyActionCode(AccountSteps.verificationLink());
        // Pausing and resuming the activity mimics coming back from the mail app; the wait below
        // expects the verify section to be hidden afterwards.
        controller.pause().resume();
        assertTrue(AppRun.waitFor(() -> page.findViewById(R.id.verify_layout).getVisibility() == View.GONE));
        assertTrue(enable.isEnabled());

        // A wrong SMS code is reported and enrolls nothing; the right one enables the factor.
        enableWithCode(activity, enable, false);
        // The text comes from the sign-in service's error, so the check searches the joined texts
        // rather than matching one entry.
        assertTrue(AccountSteps.dialogTexts().toString().contains("verification code used to create the phone auth credential is invalid"));
        AccountSteps.press("OK");
        assertEquals(View.GONE, page.findViewById(R.id.buttonDisableTwoFactor).getVisibility());
        assertEquals(0, FirebaseAuth.getInstance().getCurrentUser().getMultiFactor().getEnrolledFactors().size());
        enableWithCode(activity, enable, true);
        assertTrue(AccountSteps.dialogTexts().contains(activity.getString(R.string.mfa_success)));
        AccountSteps.press("OK");
        assertEquals(View.VISIBLE, page.findViewById(R.id.buttonDisableTwoFactor).getVisibility());
        // Exactly one factor is enrolled, so the earlier wrong code left nothing behind.
        assertEquals(1, FirebaseAuth.getInstance().getCurrentUser().getMultiFactor().getEnrolledFactors().size());

        // Sign in with the factor: sign out, sign in; a wrong code asks again, the SMS code signs in.
        activity.findViewById(R.id.home).performClick();
        AccountSteps.popUp(activity, R.id.signInOut);
        AccountSteps.press("Yes");
        // After sign out the app signs in anonymously again; waiting for a current user keeps the
        // menu from being opened before that account exists.
        AppRun.waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        AccountSteps.popUp(activity, R.id.signInOut);
        AccountSteps.signIn(AccountSteps.accountForm(activity), EMAIL, PASSWORD);
        assertTrue(AccountSteps.dialogTexts().contains(activity.getString(R.string.send_enter_verification)));
        String code = AccountSteps.smsCode();
        // Any six digits other than the logged code: with 000000 logged the test types 111111,
        // with any other code it types 000000.
        AccountSteps.dialogType(code.equals("000000") ? "111111" : "000000");
        AccountSteps.press("OK");
        assertTrue(AccountSteps.dialogTexts().contains("The verification code is not correct."));
        AccountSteps.press("OK");
        // The failed code leaves the anonymous account current, and the prompt comes back for
        // another try.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertTrue(AccountSteps.dialogTexts().contains(activity.getString(R.string.send_enter_verification)));
        AccountSteps.dialogType(code);
        AccountSteps.press("OK");
        assertTrue(AppRun.waitFor(() -> EMAIL.equals(AccountSteps.popUpText(activity, R.id.signedInAs))));
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());

        View page2 = manageAccount(activity);
        View disable = page2.findViewById(R.id.buttonDisableTwoFactor);
        assertEquals(View.VISIBLE, disable.getVisibility());
        disable.performClick();
        reauthenticate(activity);
        String firstCode = code;
        // Disabling re-authenticates and sends a fresh SMS; polling until the logged code differs
        // from the sign-in code keeps the test from typing the old one.
        AppRun.waitFor(() -> !firstCode.equals(AccountSteps.smsCode()));
        assertNotEquals(firstCode, AccountSteps.smsCode());
        AccountSteps.dialogType(AccountSteps.smsCode());
        AccountSteps.press("OK");
        View enableAgain = page2.findViewById(R.id.buttonEnableTwoFactor);
        assertTrue(AppRun.waitFor(() -> enableAgain.getVisibility() == View.VISIBLE));
        // Disabling ends with the enable button back and no factors enrolled.
        assertEquals(0, FirebaseAuth.getInstance().getCurrentUser().getMultiFactor().getEnrolledFactors().size());
    }

    /** Opens the manage account page from the pop-up menu; returns it once loaded. */
    private static View manageAccount(Activity activity) throws Exception {
        AccountSteps.popUp(activity, R.id.account);
        // The page counts as loaded once main_layout exists and is visible; the container is
        // returned so its buttons are looked up inside that page.
        AppRun.waitFor(() -> activity.findViewById(R.id.main_layout) != null
                && activity.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        return activity.findViewById(R.id.fragment_container_view);
    }

    /** Presses Enable two-factor, signs in again, gives the phone number and the right or a wrong SMS code. */
    private static void enableWithCode(Activity activity, View enable, boolean rightCode) throws Exception {
        enable.performClick();
        reauthenticate(activity);
        assertTrue(AccountSteps.dialogTexts().contains(activity.getString(R.string.send_sms_confirm)));
        AccountSteps.press("OK");
        AccountSteps.dialogType("+441234567890");
        AccountSteps.press("OK");
        assertTrue(AccountSteps.dialogTexts().contains(activity.getString(R.string.send_enter_verification)));
        String code = AccountSteps.smsCode();
        // Same rule as in the sign-in step: the wrong code is 111111 when 000000 is logged,
        // otherwise 000000.
        AccountSteps.dialogType(rightCode ? code : code.equals("000000") ? "111111" : "000000");
        AccountSteps.press("OK");
    }

    /** Confirms the re-authentication dialog and signs in again on the form it opens. */
    private static void reauthenticate(Activity activity) throws Exception {
        assertTrue(AccountSteps.dialogTexts().contains(activity.getString(R.string.mfa_reauth)));
        AccountSteps.press("OK");
        AccountSteps.signIn(AccountSteps.accountForm(activity), EMAIL, PASSWORD);
        // Waits for the next dialog of the re-authenticated flow: the SMS confirmation when
        // enabling, the code prompt when disabling.
        AppRun.waitFor(AccountSteps::dialogShowing);
    }
}
