/*
 * Gathers what is needed to register a beacon: vessel and owner details, two emergency contacts,
 * manufacturer and model data, identifiers and maintenance dates. Most members are plain
 * accessors, but several setters derive further fields: setSerial fills the wheel and map marks,
 * setManufacturedIn fills the manufacturer address, and setInternalProductCode zero-pads the code.
 * setIsed reads the product type, internal product name, product code and place of manufacture, so
 * it must run after all of those are set. Every field carries @Exclude, so the Firebase mapper
 * goes through the public getters and setters.
 */
package EvmeMex.datastructures.beacon;

import EvmeMex.helpers.BeaconUtils;
import EvmeMex.helpers.ProductCodingHelper;
import EvmeMex.oceanprotocol.configurations.BeaconConfiguration;
import EvmeMex.oceanprotocol.configurations.BeaconIdentifier;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;

import com.google.firebase.database.Exclude;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *  This class contains all of the details required to "register" a beacon.
 */
@SuppressWarnings({"UnusedDeclaration", "unused", "WeakerAccess"})
public class BeaconRegistrationDetails {

    // Null until setProductType is called; setIsed compares it with Product.EPIRB, so a null
    // product yields an empty ISED value.
    @Exclude
    private Product mProduct = null;
    @Exclude
    public String mVesselName = "";
    // Stored without any prefix; getTac may add one, but getRawTac never does.
    @Exclude
    private String mTac = "";
    @Exclude
    public int mBatteryExpiryMonth = 0;
    @Exclude
    public int mBatteryExpiryYear = 0;
    @Exclude
    public int mShoreBasedMaintenanceMonth = 0;
    @Exclude
    public int mShoreBasedMaintenanceYear = 0;
    // Filled only by setBeaconHex15. getFiveCharChecksum reads its first 15 characters and throws
    // StringIndexOutOfBoundsException if it is shorter, including with the empty default.
    @Exclude
    public String mBeaconHex15 = "";
    @Exclude
    public String mBeaconHex = "";
    @Exclude
    public BeaconContact mBeaconOwner = new BeaconContact();
    // Has two slots, each filled by the constructor; setBeaconEmergencyContact can replace the
    // array with one of any length.
    @Exclude
    public BeaconContact[] mBeaconEmergencyContact = new BeaconContact[2];
    @Exclude
    public String mManufacturer = "";
    @Exclude
    private String mModel = "";
    @Exclude
    private String mSerial = "";
    @Exclude
    private String mMmsi = "";
    @Exclude
    private String mCallsign = "";
    @Exclude
    private String mAuthorityAddress = "";
    // Set once by the constructor to the creation day. This class has no setter for it, so a copy
    // rebuilt by the mapper also gets its own construction day.
    @Exclude
    private String mDate = "";
    @Exclude
    private String mWheelMark = "";
    @Exclude
    private String mMapMark = "";
    @Exclude
    private String mAisSelfId = "";
    @Exclude
    private String mCountry = "";
    @Exclude
    public int mCategory = 0;
    @Exclude
    private String mHvin;
    // Starts null. setManufacturedIn throws NullPointerException on a null argument, and setIsed
    // does the same for EPIRB products if this was never set.
    @Exclude
    private String mManufacturedIn;
    @Exclude
    private String mManufacturedInAddress;
    @Exclude
    private String mInternalProductName = "";
    @Exclude
    private BeaconConfiguration.Model mBeaconGeneration;
    @Exclude
    private BeaconTypeEnum mBeaconType;
    @Exclude
    private String mProductCode;
    @Exclude
    private String mIsed;
    @Exclude
    private String mMid;
    // Defaults to false, and while it is false getTac returns the stored TAC unchanged.
    @Exclude
    private boolean mIsRLSEnabled;
    @Exclude
    public String mAuthorityFaxNumber;
    @Exclude
    public String mAuthorityPhoneNumber;
    @Exclude
    public String mAuthorityEmailAddress;
    @Exclude
    public String mAuthorityWebAddress;


    @SuppressWarnings("SimpleDateFormat")
    public BeaconRegistrationDetails(){
        super();
        // Fills both emergency contact slots so a fresh object hands out no null entries.
        for(int count = 0; count < mBeaconEmergencyContact.length;count++) {
            mBeaconEmergencyContact[count] = new BeaconContact();
        }

        // Uses day/month/four-digit year in the device default locale, captured at the moment of
        // construction.
        mDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
    }

    public String getInternalProductName() { return mInternalProductName; }

    public void setInternalProductName(String internalProductName) { this.mInternalProductName = internalProductName; }

    public String getTac() throws Exception {
        if(isRLSEnabled()) {
            // With RLS enabled, the result is the type-specific prefix from
            // ProductCodingHelper.getTacPrePend followed by the stored TAC.
            return String.format("%s%s", ProductCodingHelper.getTacPrePend(getBeaconType()),mTac);
        } else {
            return mTac;
        }
    }

    // Ignores the RLS flag. Use this when storing the value again: passing getTac's result back to
    // setTac would add the prefix twice.
    public String getRawTac() throws Exception {
        return mTac;
    }

    public void setTac(String tac) { mTac = tac; }

    public String getCountry() { return mCountry; }

    public void setCountry(String country) { mCountry = country; }

    public boolean isRLSEnabled() { return mIsRLSEnabled; }

    public void setRLSEnabled(boolean RLSEnabled) { mIsRLSEnabled = RLSEnabled; }

    public String getVesselName() {
        return mVesselName;
    }

    public void setVesselName(String vesselName) { this.mVesselName = vesselName; }

    public int getBatteryExpiryMonth() { return mBatteryExpiryMonth; }

    public void setBatteryExpiryMonth(int batteryExpiryMonth) {
        this.mBatteryExpiryMonth = batteryExpiryMonth;
    }

    public int getBatteryExpiryYear() {
        return mBatteryExpiryYear;
    }

    @SuppressWarnings("WeakerAccess")
    public void setBatteryExpiryYear(int batteryExpiryYear) {
        // Takes the four-digit year, as the database mapper hands back what the getter gave.
        mBatteryExpiryYear = batteryExpiryYear;
    }

    public String getBeaconHex15() {
        return mBeaconHex15;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setBeaconHex15(String beaconHex15) {
        mBeaconHex15 = beaconHex15;
    }

    public String getBeaconHex() {
        return mBeaconHex;
    }

    public void setBeaconHex(String beaconHex) {
        mBeaconHex = beaconHex;
    }

    public BeaconContact getBeaconOwner() { return mBeaconOwner; }

    public void setBeaconOwner(BeaconContact beaconOwner) { this.mBeaconOwner = beaconOwner; }

    // The getter carries @Exclude, so the database mapper does not write the emergency contacts
    // through it.
    public @Exclude BeaconContact[] getBeaconEmergencyContact() { return mBeaconEmergencyContact; }
    @SuppressWarnings("UnusedDeclaration")
    public void setBeaconEmergencyContact(BeaconContact[] beaconEmergencyContact) { this.mBeaconEmergencyContact = beaconEmergencyContact; }

    public void setManufacturer(String manufacturer){
        this.mManufacturer = manufacturer;
    }

    public String getManufacturer(){
        return mManufacturer;
    }

    public void setModel(String model){
        this.mModel = model;
    }

    public String getModel(){
        return mModel;
    }

    // Both marks are derived from the new serial through BeaconUtils.getWheelMark, so calling
    // setSerial overwrites any mark set earlier by setWheelMark or setMapMark.
    public void setSerial(String serial){
        this.mSerial = serial;
        this.setWheelMark(BeaconUtils.getWheelMark(getSerial()));
        this.setMapMark(BeaconUtils.getWheelMark(getSerial()));
    }

    public String getSerial(){
        return mSerial;
    }

    public void setMmsi(String mmsi){
        this.mMmsi = mmsi;
    }

    public String getMmsi(){
        return mMmsi;
    }

    public void setCallsign(String callsign){
        this.mCallsign = callsign;
    }

    public String getCallsign(){
        return mCallsign;
    }

    public String getDate() { return mDate; }

    public void setAuthorityAddress(String authorityAddress){
        this.mAuthorityAddress = authorityAddress;
    }

    public String getAuthorityAddress(){
        return mAuthorityAddress;
    }

    public String getWheelMark() {
        return mWheelMark;
    }

    public void setWheelMark(String wheelMark) {
        this.mWheelMark = wheelMark;
    }

    public String getMapMark() {
        return mMapMark;
    }

    public void setMapMark(String mapMark) {
        this.mMapMark = mapMark;
    }

    public String getAisSelfId() {
        return mAisSelfId;
    }

    public void setAisSelfId(String aisSelfId) {
        this.mAisSelfId = aisSelfId;
    }

    public BeaconConfiguration.Model getBeaconGeneration() {
        return mBeaconGeneration;
    }

    public void setBeaconGeneration(BeaconConfiguration.Model beaconGeneration) {
        this.mBeaconGeneration = beaconGeneration;
    }

    // Checksum over the first 15 characters of the hex id, with a multiplier that changes per character
    public String getFiveCharChecksum() {
        // Each step sets the multiplier to 3911 times itself modulo 3847, so the second character
        // uses 3911 × 3803 mod 3847 = 1031.
        int multiplier = 3803;
        int result = 0;

        int count = 0;
        // Characters 0 to 13 go through this loop, which leaves count at 14, so the step after it
        // handles the fifteenth character with a different modulus.
        for(;count < 14;++count) {
            // Uses the low byte of the character code, e.g. '0' adds 48 and 'A' adds 65. The
            // result stays below 538471 and the multiplier below 3847, so the product stays under
            // the int limit.
            int primed = result * multiplier + (getBeaconHex15().charAt(count) & 0xFF);
            // Equal to primed % 538471 for these non-negative values.
            result = primed - ((primed / 538471) * 538471);

            int nextMultiplier = 3911 * multiplier;
            multiplier = nextMultiplier - ((nextMultiplier / 3847) * 3847);
        }

        int primed = result * multiplier + (getBeaconHex15().charAt(count) & 0xFF);
        // Reduces modulo 1048576, which is 2 to the 20th, so the checksum fits in five hex digits.
        int checksum = primed - ((primed / 1048576) * 1048576);

        // Prints uppercase hex, left-padded with zeros to five characters; for example, a checksum
        // of 255 prints as 000FF.
        return String.format(Locale.UK,"%05X", checksum);
    }

    public BeaconTypeEnum getBeaconType() { return mBeaconType; }

    public void setBeaconType(BeaconTypeEnum beaconType) { this.mBeaconType = beaconType; }

    public String getManufacturedIn() { return mManufacturedIn; }

    public void setManufacturedIn(String manufacturedIn) {
        mManufacturedIn = manufacturedIn;
        // Any value other than "UK", including "USA", selects the second fixed address.
        if(mManufacturedIn.equals("UK")) {
            setManufacturedInAddress("Sample Beacons Co., Unit 1, Example Way, Sampletown, AB1 2CD, United Kingdom.");
        } else {
            setManufacturedInAddress("Demo Marine Inc., 100 Example Road, Sampleville, FL 00000 USA.");
        }
    }

    public String getInternalProductCode() { return mProductCode; }

    // Parses the text as an int and zero-pads it to three digits, e.g. "7" becomes "007" and "042"
    // stays "042". Longer values are kept as they are, and non-numeric text throws
    // NumberFormatException.
    public void setInternalProductCode(String productCode) { this.mProductCode = String.format("%03d",Integer.parseInt(productCode)); }

    public String getHvin() {
        return mHvin;
    }

    public void setHvin(String hvin) { mHvin = hvin; }

    public String getManufacturedInAddress() {
        return mManufacturedInAddress;
    }

    public void setManufacturedInAddress(String manufacturedInAddress) {
        mManufacturedInAddress = manufacturedInAddress;
    }

    public Product getProductType() {
        return mProduct;
    }

    public void setProductType(Product product) {
        this.mProduct = product;
    }

    public void setIsed() {
        // Stays null when no product name matches; in that case an EPIRB still ends with an empty
        // value.
        String isedSuffix = null;
        String isedValue = "";
        String isedPrefix = "";

        // Products other than EPIRB always end with an empty ISED value.
        if(getProductType() == Product.EPIRB) {
            // Matching is exact and case-sensitive, and a name not listed leaves isedSuffix null.
            switch (getInternalProductName()) {
                case "EPIRB2":
                case "EPIRB2 Pro":
                    isedSuffix = "EPIRB2E1E2";
                    break;
                case "EPIRB3":
                case "EPIRB3 Pro":
                    isedSuffix = "EPIRB3E1E2";
                    break;
                case "GlobalFix V5":
                    isedSuffix = "RLB44E1E2";
                    break;
                case "GlobalFix V6":
                    // The V6 suffix also depends on the internal product code, so
                    // setInternalProductCode must be called before setIsed.
                    if (BeaconIdentifier.isProductClass3(getInternalProductCode())) {
                        isedSuffix = "RLB45E1E2";
                    } else {
                        isedSuffix = "RLB43E1E2";
                    }
                    break;
            }

            // Only the exact text "USA" picks the first prefix. For example, an EPIRB3 made in
            // "USA" gives "1322A-EPIRB3E1E2", and one made in "UK" gives "9296A-EPIRB3E1E2".
            if(getManufacturedIn().equals("USA")) {
                isedPrefix = "1322A-";
            } else {
                isedPrefix = "9296A-";
            }

            if (isedSuffix != null) {
                isedValue = String.format("%s%s", isedPrefix, isedSuffix);
            }
        }

        mIsed = isedValue;
    }

    // Null until setIsed has run; after that it is either empty or the prefix followed by the
    // suffix.
    public String getIsed() { return mIsed; }

    public int getShoreBasedMaintenanceMonth() {
        return mShoreBasedMaintenanceMonth;
    }

    public void setShoreBasedMaintenanceMonth(int mShoreBasedMaintenanceMonth) {
        this.mShoreBasedMaintenanceMonth = mShoreBasedMaintenanceMonth;
    }

    public int getShoreBasedMaintenanceYear() {
        return mShoreBasedMaintenanceYear;
    }

    public void setShoreBasedMaintenanceYear(int mShoreBasedMaintenanceYear) {
        this.mShoreBasedMaintenanceYear = mShoreBasedMaintenanceYear;
    }

    public String getMid() { return mMid; }

    public void setMid(String mid) { mMid = mid; }

    public boolean isMidUSA() {
        // Integer.parseInt throws NumberFormatException if the MID is unset or not a number. For
        // example, "366" returns true and "235" returns false.
        switch(Integer.parseInt(getMid())) {
            case 368:
            case 338:
            case 367:
            case 366:
            case 369:
            case 379:
            case 536:
            case 303:
            case 559:
            case 358: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        this.mCategory = category;
    }

    public void setAuthorityFaxNumber(String authorityFaxNumber) {
        mAuthorityFaxNumber = authorityFaxNumber;
    }

    public void setAuthorityPhoneNumber(String authorityPhoneNumber) {
        mAuthorityPhoneNumber = authorityPhoneNumber;
    }

    public String getAuthorityFaxNumber() {
        return mAuthorityFaxNumber;
    }

    public String getAuthorityPhoneNumber() {
        return mAuthorityPhoneNumber;
    }

    public String getAuthorityEmailAddress() {
        return mAuthorityEmailAddress;
    }

    public void setAuthorityEmailAddress(String authorityEmailAddress) {
        mAuthorityEmailAddress = authorityEmailAddress;
    }

    public String getAuthorityWebAddress() {
        return mAuthorityWebAddress;
    }

    public void setAuthorityWebAddress(String authorityWebAddress) {
        mAuthorityWebAddress = authorityWebAddress;
    }
}
