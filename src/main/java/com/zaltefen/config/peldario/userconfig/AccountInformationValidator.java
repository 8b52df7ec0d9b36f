/*
 * Checks account form input and returns one enum result whose id() gives a string resource for the
 * message. The three constructors match the three checks: the full one for validate(), email and
 * password for validateSignIn(), and email alone for validateEmail(). Fields a constructor leaves
 * null must not be read, since calling length() on null throws. Each check runs every test in turn
 * and a later failure overwrites an earlier one, so only the last failing test is reported.
 */
package com.zaltefen.config.peldario.userconfig;

import com.zaltefen.config.peldario.R;

public class AccountInformationValidator {

    private String mEmailAddressConfirmation;
    private String mPassword;
    private String mFirstName;
    private String mLastName;
    /**
     * A zero in the country, vessel or boat selection fields means nothing was chosen.
     */
    private int mCountryChoice;
    private int mVesselType;
    private int mBoatType;
    private final String mEmailAddress;

    public AccountInformationValidator(String first_name, String last_name, int countryChoice, int vesselType, int boatType, String email_address, String email_confirmation_address, String password) {
        mFirstName = first_name;
        mLastName = last_name;
        mCountryChoice = countryChoice;
        mVesselType = vesselType;
        mBoatType = boatType;
        mEmailAddress = email_address;
        mEmailAddressConfirmation = email_confirmation_address;
        mPassword = password;
    }

    public AccountInformationValidator(String email_address, String password) {
        mEmailAddress = email_address;
        mPassword = password;
    }

    public AccountInformationValidator(String email_address) {
        mEmailAddress = email_address;
    }

    public eVesselAccountInformationValidator validateEmail() {
        eVesselAccountInformationValidator validateResult = eVesselAccountInformationValidator.OK;
        // Empty text also lacks "@", so the next test overwrites this result: an empty address
        // returns EMAIL_INVALID, not EMAIL_NOT_LONG_ENOUGH.
        if (mEmailAddress.length() == 0)validateResult = eVesselAccountInformationValidator.EMAIL_NOT_LONG_ENOUGH;
        if (!((mEmailAddress.contains("@") && (mEmailAddress.contains(".")))))validateResult = eVesselAccountInformationValidator.EMAIL_INVALID;
        return validateResult;
    }

    public eVesselAccountInformationValidator validateSignIn() {
        eVesselAccountInformationValidator validateResult = eVesselAccountInformationValidator.OK;
        // The email tests come after the password test, so the address "abc" with the password
        // "12" gives EMAIL_INVALID, not PASSWORD_NOT_LONG_ENOUGH.
        if (mPassword.length() < 6)validateResult = eVesselAccountInformationValidator.PASSWORD_NOT_LONG_ENOUGH;
        if (mEmailAddress.length() == 0)validateResult = eVesselAccountInformationValidator.EMAIL_NOT_LONG_ENOUGH;
        if (!((mEmailAddress.contains("@") && (mEmailAddress.contains(".")))))validateResult = eVesselAccountInformationValidator.EMAIL_INVALID;
        return validateResult;
    }

    public eVesselAccountInformationValidator validate() {
        eVesselAccountInformationValidator validateResult = eVesselAccountInformationValidator.OK;
        // Example: an empty first name and a five-character password give
        // PASSWORD_NOT_LONG_ENOUGH, because the later password test overwrites the name result.
        if (mFirstName.length() <= 0)validateResult = eVesselAccountInformationValidator.FIRSTNAME_NOT_LONG_ENOUGH;
        if (mLastName.length() <= 0)validateResult = eVesselAccountInformationValidator.LASTNAME_NOT_LONG_ENOUGH;
        if (mCountryChoice == 0)validateResult = eVesselAccountInformationValidator.COUNTRY_NOT_SELECTED;
        if (mVesselType == 0) validateResult = eVesselAccountInformationValidator.VESSEL_NOT_SELECTED;
        if (mBoatType == 0) validateResult = eVesselAccountInformationValidator.BOAT_TYPE_NOT_SELECTED;
        if (mPassword.length() < 6)validateResult = eVesselAccountInformationValidator.PASSWORD_NOT_LONG_ENOUGH;
        if (mEmailAddress.length() == 0)validateResult = eVesselAccountInformationValidator.EMAIL_NOT_LONG_ENOUGH;
        else if ((mEmailAddress.contains("@") && (mEmailAddress.contains("."))))
        {
            if (!mEmailAddress.equals(mEmailAddressConfirmation))validateResult = eVesselAccountInformationValidator.EMAIL_NO_MATCH;
        }
        else validateResult = eVesselAccountInformationValidator.EMAIL_INVALID;
        return validateResult;
    }

    /**
     * Each constant carries an Android string resource id for the message shown to the user; OK
     * reuses the MMSI success text.
     */
    public enum eVesselAccountInformationValidator {
        OK(R.string.MMSI_VALIDATION_OK),
        FIRSTNAME_NOT_LONG_ENOUGH(R.string.ACCOUNT_VALIDATION_FIRSTNAME_NOT_LONG_ENOUGH),
        LASTNAME_NOT_LONG_ENOUGH(R.string.ACCOUNT_VALIDATION_LASTNAME_NOT_LONG_ENOUGH),
        COUNTRY_NOT_SELECTED(R.string.ACCOUNT_VALIDATION_COUNTRY_NOT_SELECTED),
        VESSEL_NOT_SELECTED(R.string.ACCOUNT_VALIDATION_VESSEL_NOT_SELECTED),
        BOAT_TYPE_NOT_SELECTED(R.string.ACCOUNT_VALIDATION_BOAT_TYPE_NOT_SELECTED),
        PASSWORD_NOT_LONG_ENOUGH(R.string.ACCOUNT_VALIDATION_PASSWORD_NOT_LONG_ENOUGH),
        EMAIL_NOT_LONG_ENOUGH(R.string.ACCOUNT_VALIDATION_EMAIL_NOT_LONG_ENOUGH),
        EMAIL_INVALID(R.string.ACCOUNT_VALIDATION_EMAIL_INVALID),
        EMAIL_NO_MATCH(R.string.ACCOUNT_VALIDATION_EMAIL_NO_MATCH);

        private final int id;

        eVesselAccountInformationValidator(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }
    }
}
