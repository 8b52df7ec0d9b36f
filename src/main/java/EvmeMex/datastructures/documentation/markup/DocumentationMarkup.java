/*
 * Describes a document form's layout. String keys name each fillable item, and each instance
 * carries a list of Field entries. Each entry pairs a key with a relative position and a
 * FormFieldType subclass giving its drawing data. The constants supply the strings a Field's
 * fieldname is expected to hold.
 */
package EvmeMex.datastructures.documentation.markup;

import java.util.ArrayList;

public class DocumentationMarkup {
    /**
     * String names for three field kinds. They are plain text and are not linked, in this class,
     * to any FormFieldType subclass.
     */
    public static final String TYPE_SINGLETEXT = "singletext";
    public static final String TYPE_BOXED = "boxed";
    public static final String TYPE_CHECKBOX = "checkbox";

    /**
     * Keys for marks and labels on the document. The key used is the string value, which may
     * differ from the constant name.
     */
    public static final String RLS = "rls";
    public static final String RLSICON = "rlsIcon";
    public static final String MAP_MARK = "mapMark";
    public static final String WHEEL_MARK = "wheelMark";
    public static final String PRODUCT_TYPE = "productType";


    public static final String HVIN = "hvin";
    public static final String MANUFACTURED_IN = "manufacturedIn";

    public static final String COUNTRY = "country";
    public static final String TAC = "tac";
    /**
     * The constant name and the key differ here, so this field is keyed as "battery", not by
     * BATTERY_EXPIRY.
     */
    public static final String BATTERY_EXPIRY = "battery";
    public static final String FALSE_ACTIVATION = "falseActivation";
    public static final String AUTHORITY_PHONE = "authorityPhone";
    public static final String AUTHORITY_FAX = "authorityFax";
    public static final String MANUFACTURERS_ADDRESS = "manufacturersAddress";

    public static final String ISED = "ised";
    public static final String CATEGORY = "category";


    /**
     * Keys prefixed FIELD_ are for entered data. Beacon type uses three separate keys, plb, epirb
     * and elt, rather than one.
     */
    public static final String FIELD_HEX = "hex";
    public static final String FIELD_SBM = "sbmdate";
    public static final String FIELD_BEACON_TYPE_PLB = "plb";
    public static final String FIELD_BEACON_TYPE_EPIRB = "epirb";
    public static final String FIELD_BEACON_TYPE_ELT = "elt";
    public static final String FIELD_CALLSIGN = "callSign";
    public static final String FIELD_AUTHORITY_ADDRESS = "authorityAddress";

    public static final String FIELD_MANUFACTURER = "manufacturer";
    public static final String FIELD_MODEL = "model";
    public static final String FIELD_SERIAL = "serial";

    public static final String FIELD_OWNER_NAME = "ownerName";
    public static final String FIELD_OWNER_ADDRESS = "ownerAddress";
    public static final String FIELD_VESSEL_NAME = "vesselName";

    /**
     * The owner has text keys for home and mobile numbers plus checkbox keys for home, mobile and
     * work, so work has only a checkbox key.
     */
    public static final String FIELD_OWNER_HOME_PHONE = "ownerPhone";
    public static final String FIELD_OWNER_MOBILE_PHONE = "ownerMobilePhone";
    public static final String FIELD_CHECKBOX_OWNER_HOME_PHONE_NUMBER = "checkBoxOwnerHomePhoneNumber"; //bool
    public static final String FIELD_CHECKBOX_OWNER_MOBILE_PHONE_NUMBER = "checkBoxOwnerMobilePhoneNumber"; //bool
    public static final String FIELD_CHECKBOX_OWNER_WORK_PHONE_NUMBER = "checkBoxOwnerWorkPhoneNumber"; //bool

    public static final String FIELD_OWNER_EMAIL = "ownerEmail";

    /**
     * Follows the owner's pattern: a name, two phone text keys and three phone checkbox keys.
     */
    public static final String FIELD_EMERGENCY_CONTACT_1_NAME = "emergency1Name";
    public static final String FIELD_EMERGENCY_CONTACT_1_HOME_PHONE = "emergency1HomePhone";
    public static final String FIELD_EMERGENCY_CONTACT_1_MOBILE_PHONE = "emergency1MobilePhone";
    public static final String FIELD_CHECKBOX_EMERGENCY_CONTACT1_HOME_PHONE_NUMBER = "checkBoxEmergencyContact1HomePhoneNumber";
    public static final String FIELD_CHECKBOX_EMERGENCY_CONTACT1_MOBILE_PHONE_NUMBER = "checkBoxEmergencyContact1MobilePhoneNumber";
    public static final String FIELD_CHECKBOX_EMERGENCY_CONTACT1_WORK_PHONE_NUMBER = "checkBoxEmergencyContact1WorkPhoneNumber";


    /**
     * Mirrors contact 1 key for key, with 2 in place of 1 in each string.
     */
    public static final String FIELD_EMERGENCY_CONTACT_2_NAME = "emergency2Name";
    public static final String FIELD_EMERGENCY_CONTACT_2_HOME_PHONE = "emergency2HomePhone";
    public static final String FIELD_EMERGENCY_CONTACT_2_MOBILE_PHONE = "emergency2MobilePhone";
    public static final String FIELD_CHECKBOX_EMERGENCY_CONTACT2_HOME_PHONE_NUMBER = "checkBoxEmergencyContact2HomePhoneNumber";
    public static final String FIELD_CHECKBOX_EMERGENCY_CONTACT2_MOBILE_PHONE_NUMBER = "checkBoxEmergencyContact2MobilePhoneNumber";
    public static final String FIELD_CHECKBOX_EMERGENCY_CONTACT2_WORK_PHONE_NUMBER = "checkBoxEmergencyContact2WorkPhoneNumber";

    /**
     * The two AIS self ID keys differ only by the manual prefix, written in lower case as
     * manualaisSelfId.
     */
    public static final String FIELD_MANUAL_AIS_SELF_ID = "manualaisSelfId";
    public static final String FIELD_AIS_SELF_ID = "aisSelfId";
    public static final String FIELD_MMSI = "mmsi";

    public static final String FIELD_CHECKSUM = "checksum";

    /**
     * Starts empty for every instance and is public, so entries are added directly. It keeps them
     * in the order they were added.
     */
    public ArrayList<Field> fields = new ArrayList<>();


}
