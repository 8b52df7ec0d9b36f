/*
 * Holds a country's registration authority contact details (name, three address lines, town,
 * mailing country, phone, fax and email), the registration card text and one flag. The class has
 * no setters and no constructor with arguments, so other code can only read these values through
 * the getters.
 */
package EvmeMex.beacon.configuration;

/**
 * The registration authority of a country: where the beacon registration form goes, and whether it
 * may be emailed to the authority.
 */
public class Registration {
    /**
     * Every string field starts as the empty string, so a getter returns "" rather than null when
     * nothing has assigned that field.
     */
    private String registrationAuthority = "";
    private String addressLine1 = "";
    private String addressLine2 = "";
    private String addressLine3 = "";
    private String townCity = "";
    private String mailingCountry = "";
    private String phone = "";
    private String fax = "";
    private String email = "";
    private String registrationCard = "";
    /**
     * Starts false when nothing assigns it.
     */
    private boolean allowAuthorityEmail;

    public String getRegistrationAuthority() {
        return registrationAuthority;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getAddressLine3() {
        return addressLine3;
    }

    public String getTownCity() {
        return townCity;
    }

    public String getMailingCountry() {
        return mailingCountry;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public String getRegistrationCard() {
        return registrationCard;
    }

    public boolean getAllowAuthorityEmail() {
        return allowAuthorityEmail;
    }
}
