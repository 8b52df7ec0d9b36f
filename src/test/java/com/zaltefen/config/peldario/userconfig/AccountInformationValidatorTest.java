/*
 * Pins the results of AccountInformationValidator for sign-up, sign-in and e-mail-only checks,
 * including which single result wins when several fields are wrong. Sign-up goes through the
 * signUp helper, and the other checks use the two- and one-argument constructors.
 */
package com.zaltefen.config.peldario.userconfig;

import static org.junit.Assert.assertEquals;

import com.zaltefen.config.peldario.userconfig.AccountInformationValidator.eVesselAccountInformationValidator;

import org.junit.Test;

/** The rules of the account form: what sign-up, sign-in and reset password accept and refuse. */
public class AccountInformationValidatorTest {

    private static eVesselAccountInformationValidator signUp(String first, String last, int country, int type,
                                                             int use, String email, String confirm, String password) {
        // Builds the full sign-up form and returns the single result that validate() gives.
        return new AccountInformationValidator(first, last, country, type, use, email, confirm, password).validate();
    }

    @Test
    public void signUpAcceptsACompleteFormAndNamesTheFieldItRefuses() {
        // Country, vessel and boat type are indexes where 0 means nothing chosen. Six characters
        // is the shortest password the cases here accept.
        assertEquals(eVesselAccountInformationValidator.OK, signUp("Ann", "Sailor", 3, 1, 2, "a@b.com", "a@b.com", "123456"));
        assertEquals(eVesselAccountInformationValidator.FIRSTNAME_NOT_LONG_ENOUGH, signUp("", "Sailor", 3, 1, 2, "a@b.com", "a@b.com", "123456"));
        assertEquals(eVesselAccountInformationValidator.LASTNAME_NOT_LONG_ENOUGH, signUp("Ann", "", 3, 1, 2, "a@b.com", "a@b.com", "123456"));
        assertEquals(eVesselAccountInformationValidator.COUNTRY_NOT_SELECTED, signUp("Ann", "Sailor", 0, 1, 2, "a@b.com", "a@b.com", "123456"));
        assertEquals(eVesselAccountInformationValidator.VESSEL_NOT_SELECTED, signUp("Ann", "Sailor", 3, 0, 2, "a@b.com", "a@b.com", "123456"));
        assertEquals(eVesselAccountInformationValidator.BOAT_TYPE_NOT_SELECTED, signUp("Ann", "Sailor", 3, 1, 0, "a@b.com", "a@b.com", "123456"));
        // A five-character password is refused.
        assertEquals(eVesselAccountInformationValidator.PASSWORD_NOT_LONG_ENOUGH, signUp("Ann", "Sailor", 3, 1, 2, "a@b.com", "a@b.com", "12345"));
        // In sign-up an empty e-mail is reported as too short, while sign-in reports an empty
        // e-mail as invalid.
        assertEquals(eVesselAccountInformationValidator.EMAIL_NOT_LONG_ENOUGH, signUp("Ann", "Sailor", 3, 1, 2, "", "", "123456"));
        // Without a dot after the @, the address is invalid.
        assertEquals(eVesselAccountInformationValidator.EMAIL_INVALID, signUp("Ann", "Sailor", 3, 1, 2, "a@bcom", "a@bcom", "123456"));
        // The confirmation differs only in case, so the comparison is case-sensitive.
        assertEquals(eVesselAccountInformationValidator.EMAIL_NO_MATCH, signUp("Ann", "Sailor", 3, 1, 2, "a@b.com", "A@b.com", "123456"));
        // Several faults: the e-mail, checked last, is the one reported.
        assertEquals(eVesselAccountInformationValidator.EMAIL_INVALID, signUp("", "", 0, 0, 0, "ab.com", "ab.com", "1"));
    }

    @Test
    public void signInAndResetPasswordCheckEmailAndPassword() {
        assertEquals(eVesselAccountInformationValidator.OK, new AccountInformationValidator("a@b.com", "123456").validateSignIn());
        assertEquals(eVesselAccountInformationValidator.PASSWORD_NOT_LONG_ENOUGH, new AccountInformationValidator("a@b.com", "12345").validateSignIn());
        // Both fields are wrong here, and the e-mail result wins over the short password.
        assertEquals(eVesselAccountInformationValidator.EMAIL_INVALID, new AccountInformationValidator("a.b.com", "12345").validateSignIn());
        assertEquals(eVesselAccountInformationValidator.EMAIL_INVALID, new AccountInformationValidator("", "123456").validateSignIn());
        assertEquals(eVesselAccountInformationValidator.OK, new AccountInformationValidator("a@b.com").validateEmail());
        assertEquals(eVesselAccountInformationValidator.EMAIL_INVALID, new AccountInformationValidator("a@b").validateEmail());
        assertEquals(eVesselAccountInformationValidator.EMAIL_INVALID, new AccountInformationValidator("").validateEmail());
    }
}
