/*
 * Checks that the signed-in role decides which beacon buttons show, that sign out returns to an
 * anonymous account, and that password reset and a wrong password report through dialogs. The
 * private signIn and signOut helpers go through the pop-up menu each time and wait for the app to
 * settle. That lets the first test chain dealer, sign out, admin, sign out and sign up on one
 * activity.
 */
package com.zaltefen.config.peldario.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign in with e-mail and password (roles gate the beacon buttons), reset password, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SignInOutTest {

    @Test
    public void signInShowsTheButtonsOfTheRoleAndSignOutReturnsToAnonymous() throws Exception {
        Activity activity = AppRun.start().get();
        View configure = activity.findViewById(R.id.configureBeaconsButton);
        View firmware = activity.findViewById(R.id.beaconFirmwareUpdateButton);
        // Before any sign-in the anonymous user sees neither beacon button.
        assertEquals(View.GONE, configure.getVisibility());
        assertEquals(View.GONE, firmware.getVisibility());

        signIn(activity, "dealer@example.com", "dealer-pass-1");
        // A dealer gets the configure button but not firmware update; the admin below gets both.
        assertEquals(View.VISIBLE, configure.getVisibility());
        assertEquals(View.GONE, firmware.getVisibility());

        signOut(activity);
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals("Not signed in", AccountSteps.popUpText(activity, R.id.signedInAs));
        assertEquals("Sign in", AccountSteps.popUpText(activity, R.id.signInOut));
        assertEquals(View.GONE, configure.getVisibility());

        signIn(activity, "admin@example.com", "admin-pass-1");
        assertEquals(View.VISIBLE, configure.getVisibility());
        assertEquals(View.VISIBLE, firmware.getVisibility());

        // Signing up again after signing out links the new anonymous account.
        signOut(activity);
        assertEquals(View.GONE, firmware.getVisibility());
        String anonymousUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        AccountSteps.signUp(activity, "bob@example.com", "sea-pass-2");
        assertTrue(AppRun.waitFor(() -> "bob@example.com".equals(AccountSteps.popUpText(activity, R.id.signedInAs))));
        // Sign-up after sign-out keeps the uid of the anonymous account it replaces, showing the
        // account was linked rather than created anew.
        assertEquals(anonymousUid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("bob@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void resetPasswordAnswersWithItsDialog() throws Exception {
        Activity activity = AppRun.start().get();
        AccountSteps.popUp(activity, R.id.signInOut);
        View form = AccountSteps.accountForm(activity);
        // Opened through Sign in, the form hides the sign-up fields such as first name.
        assertEquals(View.GONE, form.findViewById(R.id.editText_first_name).getVisibility());
        AccountSteps.type(form, R.id.editText_email, "dealer@example.com");
        form.findViewById(R.id.button_reset).performClick();
        assertTrue(AccountSteps.dialogTexts().contains("A password reset email has been sent."));
        AccountSteps.press("OK");

        AccountSteps.popUp(activity, R.id.signInOut);
        form = AccountSteps.accountForm(activity);
        AccountSteps.type(form, R.id.editText_email, "nobody@example.com");
        form.findViewById(R.id.button_reset).performClick();
        // The dialog texts are passed as the failure message, so a missing Error shows what
        // appeared instead.
        assertTrue(AccountSteps.dialogTexts().toString(), AccountSteps.dialogTexts().contains("Error"));
        AccountSteps.press("OK");

        // A wrong password is refused and the user stays anonymous.
        AccountSteps.popUp(activity, R.id.signInOut);
        AccountSteps.signIn(AccountSteps.accountForm(activity), "dealer@example.com", "wrong-pass");
        // The first visible text of the error dialog is its title.
        assertEquals("Error", AccountSteps.dialogTexts().get(0));
        AccountSteps.press("OK");
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertFalse(activity.findViewById(R.id.configureBeaconsButton).getVisibility() == View.VISIBLE);
    }

    private static void signIn(Activity activity, String email, String password) throws Exception {
        AccountSteps.popUp(activity, R.id.signInOut);
        AccountSteps.signIn(AccountSteps.accountForm(activity), email, password);
        // After the form is sent the app shows either the signed-in e-mail or a dialog; the only
        // dialog accepted here is the offer to set up the second factor, which is declined.
        AppRun.waitFor(() -> AccountSteps.dialogShowing() || email.equals(AccountSteps.popUpText(activity, R.id.signedInAs)));
        if (AccountSteps.dialogShowing()) {
            assertTrue(AccountSteps.dialogTexts().contains(activity.getString(R.string.setup_mfa_now)));
            AccountSteps.press(activity.getString(android.R.string.no));
        }
        // Also waits for the main content, so callers can check button visibility right after this
        // returns.
        assertTrue(AppRun.waitFor(() -> email.equals(AccountSteps.popUpText(activity, R.id.signedInAs))
                && activity.findViewById(R.id.mainContentLayout).getVisibility() == View.VISIBLE));
    }

    private static void signOut(Activity activity) throws Exception {
        AccountSteps.popUp(activity, R.id.signInOut);
        assertTrue(AccountSteps.dialogTexts().contains("Do you want to sign out of your account?"));
        AccountSteps.press("Yes");
        // Sign out is complete once the anonymous user that replaces the signed-out one is
        // current.
        AppRun.waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
    }
}
