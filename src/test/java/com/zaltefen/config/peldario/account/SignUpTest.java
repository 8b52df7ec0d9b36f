/*
 * Walks the sign-up form through two refused submissions and one accepted one on the same form. It
 * then checks that the anonymous account became the e-mail account rather than a new user. Refused
 * submissions must leave the user anonymous, and the accepted one must update the pop-up menu and
 * keep both role buttons hidden.
 */
package com.zaltefen.config.peldario.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign up from the pop-up menu turns the anonymous account into an e-mail account. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void signUpRefusesBadInputThenLinksTheAnonymousAccount() throws Exception {
        Activity activity = AppRun.start().get();
        String anonymousUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Not signed in", AccountSteps.popUpText(activity, R.id.signedInAs));

        AccountSteps.popUp(activity, R.id.signUp);
        View form = AccountSteps.accountForm(activity);
        Spinner country = form.findViewById(R.id.spinner_Country);
        // Eighteen entries with the placeholder selected at position 0, so position 15 chosen
        // below is not the placeholder.
        assertEquals(18, country.getCount());
        assertEquals("Select country", country.getSelectedItem());
        // Position 1 holds a real vessel type, so the default position 0 is the unselected state
        // the form rejects below.
        assertEquals("Sailing yacht", ((Spinner) form.findViewById(R.id.spinner_vessel_type)).getItemAtPosition(1));

        AccountSteps.type(form, R.id.editText_email, "ann@example.com");
        // The confirmation differs only in the domain, and the vessel type is also missing; the
        // first dialog names the e-mail mismatch, so that check runs first.
        AccountSteps.type(form, R.id.editText_email_confirm, "ann@example.org");
        AccountSteps.type(form, R.id.editText_password, "sea-pass-1");
        AccountSteps.type(form, R.id.editText_first_name, "Ann");
        AccountSteps.type(form, R.id.editText_last_name, "Sailor");
        AccountSteps.choose(form, R.id.spinner_Country, 15);
        AccountSteps.choose(form, R.id.spinner_boat_use, 2);
        form.findViewById(R.id.button_signIn).performClick();
        assertTrue(AccountSteps.dialogTexts().contains("The email addresses do not match."));
        AccountSteps.press("OK");

        AccountSteps.type(form, R.id.editText_email_confirm, "ann@example.com");
        form.findViewById(R.id.button_signIn).performClick();
        // With the e-mails matching, the still-unselected vessel type is reported next.
        assertTrue(AccountSteps.dialogTexts().contains("Please select a vessel type."));
        AccountSteps.press("OK");
        // Neither refusal changed the account.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());

        AccountSteps.choose(form, R.id.spinner_vessel_type, 3);
        form.findViewById(R.id.button_signIn).performClick();
        // Signed in with an e-mail account: the app offers to set up the SMS second factor.
        assertTrue(AccountSteps.dialogTexts().contains(activity.getString(R.string.setup_mfa_now)));
        AccountSteps.press(activity.getString(android.R.string.no));

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Same uid as before sign-up: the anonymous account was linked, not replaced.
        assertEquals(anonymousUid, user.getUid());
        assertFalse(user.isAnonymous());
        assertEquals("ann@example.com", user.getEmail());
        assertEquals("ann@example.com", AccountSteps.popUpText(activity, R.id.signedInAs));
        assertEquals("Sign out", AccountSteps.popUpText(activity, R.id.signInOut));
        // Once signed in, the menu hides its sign-up entry.
        assertEquals(View.GONE, activity.findViewById(R.id.signUp).getVisibility());
        // A plain user has no role: neither the dealer nor the admin button.
        assertEquals(View.GONE, activity.findViewById(R.id.configureBeaconsButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.beaconFirmwareUpdateButton).getVisibility());
    }
}
