/*
 * Holds one AIS device record that travels both through Android Parcels and through Firebase
 * Realtime Database. The main constructor reads the product name to choose a Class A or Class B
 * detail object, and most accessors pass straight through to that object or to MetaData, so the
 * detail object has to be set before they are called. Getters tagged @PropertyName fix the
 * Firebase key names, and the pass-through accessors carry @Exclude, which leaves them out of that
 * mapping. For an object built by the no-argument constructor,
 * createAISDeviceDataStructureFromSnapshot fills the detail object by matching on mModelNumber.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package peldario.com.oceansignalsdk.datastructures.ais;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import peldario.com.oceansignalsdk.R;
import peldario.com.oceansignalsdk.generalfactories.PasswordFactory;

/**
 * Main data store model for an AIS device.
 */

public class AISDeviceDataStructure implements Parcelable {

    /**
     * These names are matched as substrings of a trimmed product or model name, not as whole
     * values, and the Class A name is always tested first.
     */
    public static String CLASS_A_PRODUCT_NAME = "ATA100";
    public static String CLASS_B_PRODUCT_NAME = "ATB1";

    /**
     * Keeps the full, untrimmed product string given to the constructor, while mProductName keeps
     * only the class constant that matched.
     */
    private String mModelNumber;
    private String mSerialNumber;
    private String mManufacturerID;
    private String mProductName;
    /**
     * Set by the main constructor or read from a parcel; the vendor and generated-password
     * accessors below dereference it, so they throw NullPointerException while it is null.
     */
    private MetaData mMetaData;
    private String mPassword;
    /**
     * Typed as the Class B class because AISDeviceDataStructureClassA extends it, so one field
     * holds either kind. It is null after the no-argument constructor. While it is null, the
     * accessors that test instanceof return false or "", and the others throw
     * NullPointerException.
     */
    public  AISDeviceDataStructureClassB mAISDeviceDataStructure; // Information specific to that type of class device.
    private String encodedConfig;
    private String mFirmware;

    /**
     * Android calls this to rebuild instances from a Parcel; createFromParcel hands the work to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<AISDeviceDataStructure> CREATOR = new Parcelable.Creator<AISDeviceDataStructure>() {

        @Override
        public AISDeviceDataStructure createFromParcel(Parcel source) {
            return new AISDeviceDataStructure(source);
        }

        @Override
        public AISDeviceDataStructure[] newArray(int size) {
            return new AISDeviceDataStructure[size];
        }

    };

    /**
     * Leaves every field null, including mMetaData and the detail object; Firebase's snapshot
     * mapping builds objects through a no-argument constructor.
     */
    public AISDeviceDataStructure() {
    }

    public AISDeviceDataStructure (String serialNumber, String manufacturerID, String productName, String firmWare, String vendor,
                                   Resources mResources) throws InvalidDeviceException{
        mMetaData = new MetaData();
        // Each new record gets its own Wi-Fi password, taken from PasswordFactory.generateRandom
        // with an argument of 8 and stored in the new MetaData.
        String randomPass = PasswordFactory.generateRandom(8);
        mMetaData.setGeneratedWifiPassword(randomPass);
        mMetaData.setVendor(vendor);
        // The model number keeps the raw argument, while only the matching test below trims it.
        mModelNumber = productName;
        mSerialNumber = serialNumber;
        mManufacturerID = manufacturerID;
        mFirmware = firmWare;

        // Example: " ATA100 v2 " trims to "ATA100 v2", which contains "ATA100", so a Class A
        // object is made and mProductName becomes exactly "ATA100". "ATB100" has no "ATA100" but
        // does contain "ATB1", so it becomes Class B. A null productName throws
        // NullPointerException at trim().
        if (productName.trim().contains(CLASS_A_PRODUCT_NAME)) {
            mAISDeviceDataStructure = new AISDeviceDataStructureClassA();
            mProductName = CLASS_A_PRODUCT_NAME;
        } else if (productName.trim().contains(CLASS_B_PRODUCT_NAME)) {
            mAISDeviceDataStructure = new AISDeviceDataStructureClassB();
            mProductName = CLASS_B_PRODUCT_NAME;
        } else {
            // Reached when neither substring matches. mResources is read only on this path, and
            // the throw aborts construction, so the partly filled object is never returned.
            throw new InvalidDeviceException(mResources.getString(R.string.INVALID_DEVICE));
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. mProductName, read fourth, must
     * be non-null because it picks the cast for the detail object.
     */
    protected AISDeviceDataStructure(Parcel in) {
        mModelNumber = in.readString();
        mSerialNumber = in.readString();
        mManufacturerID = in.readString();
        mProductName = in.readString();
        mPassword = in.readString();
        encodedConfig = in.readString();
        // Passing the class's own loader lets readValue find the Parcelable class that writeValue
        // recorded.
        mMetaData = (MetaData) in.readValue(MetaData.class.getClassLoader());
        if(mProductName.contains(CLASS_A_PRODUCT_NAME)) {
            mAISDeviceDataStructure = (AISDeviceDataStructureClassA) in.readValue(AISDeviceDataStructureClassA.class.getClassLoader());
        } else {
            // Any product name without "ATA100" takes this branch, so the recorded product name
            // and the parcelled object's class have to agree.
            mAISDeviceDataStructure = (AISDeviceDataStructureClassB) in.readValue(AISDeviceDataStructureClassB.class.getClassLoader());
        }
        mFirmware = in.readString();
    }

    /**
     * Parse snapshot and create the appropriate AIS device data structure based on the model number
     */
    public void createAISDeviceDataStructureFromSnapshot(DataSnapshot snapshot) {
        // Matches on the full mModelNumber, so the model number has to be set before this call,
        // and a null model number throws NullPointerException. A model matching neither name
        // leaves the current detail object as it was.
        if (getModelNumber().trim().contains(CLASS_A_PRODUCT_NAME)) {
            mAISDeviceDataStructure = snapshot.getValue(AISDeviceDataStructureClassA.class);
        } else if (getModelNumber().trim().contains(CLASS_B_PRODUCT_NAME)) {
            mAISDeviceDataStructure = snapshot.getValue(AISDeviceDataStructureClassB.class);
        }
    }

    @PropertyName("mMetaData")
    public MetaData getMetaData() {
        return mMetaData;
    }

    @PropertyName("mProductName")
    public String getProductName() {
        return mProductName;
    }

    @PropertyName("mModelNumber")
    public String getModelNumber() {
        return mModelNumber;
    }

    @PropertyName("mSerialNumber")
    public String getSerialNumber() {
        return mSerialNumber;
    }

    @Exclude
    public void setSerialNumber (String serialNumber) {
        mSerialNumber = serialNumber;
    }

    @PropertyName("mManufacturerID")
    public String getManufacturerID() {
        return mManufacturerID;
    }

    @PropertyName("mFirmware")
    public String getFirmware() {
        return mFirmware;
    }

    @PropertyName("encodedConfig")
    public String getEncodedConfig() {
        return encodedConfig;
    }

    @Exclude
    public void setEncodedConfig (String encodedConfig) {
        this.encodedConfig = encodedConfig;
    }

    // encapsulated method calls for getting and setting AIS specific device information
    @Exclude
    public String getMMSI() {
        // Has no type or null check, so it throws NullPointerException when the detail object is
        // unset.
        return mAISDeviceDataStructure.getMMSI();
    }

    @Exclude
    public void setMMSI (String mmsi) { mAISDeviceDataStructure.setMMSI(mmsi); }

    @Exclude
    public String getCallSign() {
        return mAISDeviceDataStructure.getCallSign();
    }

    @Exclude
    public void setCallSign (String callSign) {
        mAISDeviceDataStructure.setCallSign(callSign);
    }

    @Exclude
    public String getVesselType() {
        return mAISDeviceDataStructure.getVesselType();
    }

    @Exclude
    public void setVesselType (String vesselType) { mAISDeviceDataStructure.setVesselType(vesselType); }

    @Exclude
    public String getVesselName() {
        return mAISDeviceDataStructure.getVesselName();
    }

    @Exclude
    public void setVesselName (String vesselName) {
        mAISDeviceDataStructure.setVesselName(vesselName);
    }

    @Exclude
    public String getDimensionIntA() {
        return mAISDeviceDataStructure.getDimensionIntA();
    }

    @Exclude
    public void setDimensionIntA (String vesselDimension_A) {
        mAISDeviceDataStructure.setDimensionIntA(vesselDimension_A);
    }

    @Exclude
    public String getDimensionIntB() {
        return mAISDeviceDataStructure.getDimensionIntB();
    }

    @Exclude
    public void setDimensionIntB (String vesselDimension_B) {
        mAISDeviceDataStructure.setDimensionIntB(vesselDimension_B);
    }

    @Exclude
    public String getDimensionIntC() {
        return mAISDeviceDataStructure.getDimensionIntC();
    }

    @Exclude
    public void setDimensionIntC (String vesselDimension_C) {
        mAISDeviceDataStructure.setDimensionIntC(vesselDimension_C);
    }

    @Exclude
    public String getDimensionIntD() {
        return mAISDeviceDataStructure.getDimensionIntD();
    }

    @Exclude
    public void setDimensionIntD (String vesselDimension_D) {
        mAISDeviceDataStructure.setDimensionIntD(vesselDimension_D);
    }

    @Exclude
    public String getWiFiSSID() {
        return mAISDeviceDataStructure.getWifiSSID();
    }

    @Exclude
    public void setWiFiSSID (String wifiSSID) {
        mAISDeviceDataStructure.setWifiSSID(wifiSSID);
    }

    @Exclude
    public String getWiFiPassPhrase() {
        return mAISDeviceDataStructure.getPassPhrase();
    }

    @Exclude
    public boolean getExternalSilentModeEnabled() {
        return mAISDeviceDataStructure.getExternalSilentModeEnabled();
    }

    @Exclude
    public void setExternalSilentModeEnabled (boolean externalSilentModeEnabled) {
        mAISDeviceDataStructure.setExternalSilentModeEnabled(externalSilentModeEnabled);
    }

    @Exclude
    public void setWiFiInfrastructurePassPhrase (String wifiPassPhrase) {
        mAISDeviceDataStructure.setPassPhrase(wifiPassPhrase);
    }

    @Exclude
    public String getDimensionExtA() {
        // Only Class A records carry extended dimensions. For any other detail object, the getters
        // return "" and the matching setters drop the value without any signal.
        if(mAISDeviceDataStructure instanceof AISDeviceDataStructureClassA) {
            return ((AISDeviceDataStructureClassA)mAISDeviceDataStructure).getDimensionExtA();
        } else {
            return "";
        }
    }

    @Exclude
    public void setDimensionExtA (String vesselDimensionExt_A) {
        // The cast is guarded by the same instanceof test, so a Class B object is never cast to
        // Class A.
        if(mAISDeviceDataStructure instanceof AISDeviceDataStructureClassA) {
            ((AISDeviceDataStructureClassA)mAISDeviceDataStructure).setDimensionExtA(vesselDimensionExt_A);
        }
    }

    @Exclude
    public String getDimensionExtB() {
        if (mAISDeviceDataStructure instanceof AISDeviceDataStructureClassA) {
            return ((AISDeviceDataStructureClassA) mAISDeviceDataStructure).getDimensionExtB();
        } else {
            return "";
        }
    }

    @Exclude
    public void setDimensionExtB (String vesselDimensionExt_B) {
        if(mAISDeviceDataStructure instanceof AISDeviceDataStructureClassA) {
            ((AISDeviceDataStructureClassA)mAISDeviceDataStructure).setDimensionExtB(vesselDimensionExt_B);
        }
    }

    @Exclude
    public String getDimensionExtC() {
        if (mAISDeviceDataStructure instanceof AISDeviceDataStructureClassA) {
            return ((AISDeviceDataStructureClassA) mAISDeviceDataStructure).getDimensionExtC();
        } else {
            return "";
        }
    }

    @Exclude
    public void setDimensionExtC (String vesselDimensionExt_C) {
        if(mAISDeviceDataStructure instanceof AISDeviceDataStructureClassA) {
            ((AISDeviceDataStructureClassA)mAISDeviceDataStructure).setDimensionExtC(vesselDimensionExt_C);
        }
    }

    @Exclude
    public String getDimensionExtD() {
        if (mAISDeviceDataStructure instanceof AISDeviceDataStructureClassA) {
            return ((AISDeviceDataStructureClassA) mAISDeviceDataStructure).getDimensionExtD();
        } else {
            return "";
        }
    }

    @Exclude
    public void setDimensionExtD (String vesselDimensionExt_D) {
        if(mAISDeviceDataStructure instanceof AISDeviceDataStructureClassA) {
            ((AISDeviceDataStructureClassA)mAISDeviceDataStructure).setDimensionExtD(vesselDimensionExt_D);
        }
    }

    /**
     * Reads through mMetaData, which is null after the no-argument constructor until something
     * fills it.
     */
    @Exclude
    public String getGeneratedWiFiPassword() {
        return mMetaData.getGeneratedWifiPassword();
    }

    @Exclude
    public void setGeneratedWiFiPassword (String generatedWifiPassword) {
        mMetaData.setGeneratedWifiPassword(generatedWifiPassword);
    }

    @Exclude
    public String getVendor() {
        return mMetaData.getVendor();
    }

    @Exclude
    public void setVendor (String vendor) {
        mMetaData.setVendor(vendor);
    }

    @Exclude
    public boolean getUseRTCM() {
        // AISDeviceDataStructureClassA extends the Class B class, so this instanceof test passes
        // for both kinds. The false fallback comes back only when the detail object is null.
        return mAISDeviceDataStructure instanceof AISDeviceDataStructureClassB ? mAISDeviceDataStructure.getUseRTCM() : false;
    }

    @Exclude
    public void setUseRTCM(boolean useRTCM) {
        // Like the getter, this passes the value on for both classes and skips it only when the
        // detail object is null.
        if (mAISDeviceDataStructure instanceof AISDeviceDataStructureClassB ) {
            mAISDeviceDataStructure.setUseRTCM(useRTCM);
        }
    }

    @Exclude
    public boolean getIsSilentModeEnabled() {
        return mAISDeviceDataStructure instanceof AISDeviceDataStructureClassB ? mAISDeviceDataStructure.getIsSilentModeEnabled() : false;
    }

    @Exclude
    public void setSilentModeEnabled(boolean silentModeEnabled) {
        if (mAISDeviceDataStructure instanceof AISDeviceDataStructureClassB ) {
            mAISDeviceDataStructure.setSilentModeEnabled(silentModeEnabled);
        }
    }

    @Exclude
    public boolean getIsLongRangeModeEnabled() {
        return mAISDeviceDataStructure instanceof AISDeviceDataStructureClassB ? mAISDeviceDataStructure.getIsLongRangeModeEnabled() : false;
    }

    @Exclude
    public void setLongRangeModeEnabled(boolean longRangeModeEnabled) {
        if (mAISDeviceDataStructure instanceof AISDeviceDataStructureClassB ) {
            mAISDeviceDataStructure.setLongRangeModeEnabled(longRangeModeEnabled);
        }
    }

    @PropertyName("mPassword")
    public String getPassword() {
        return mPassword;
    }

    public void setPassword (String password) {
        mPassword = password;
    }

    @Exclude
    public String getPort1SentenceSetting() {
        // The "" fallback follows the same rule: it appears only when no detail object is set,
        // because Class A objects also pass the test.
        return  mAISDeviceDataStructure instanceof AISDeviceDataStructureClassB ? mAISDeviceDataStructure.getPort1SentenceSetting() : "";
    }

    @Exclude
    public void setPort1SentenceSetting(String port1SentenceSetting) {
        if (mAISDeviceDataStructure instanceof AISDeviceDataStructureClassB ) {
            mAISDeviceDataStructure.setPort1SentenceSetting(port1SentenceSetting);
        }
    }

    @Exclude
    public String getPort2SentenceSetting() {
        return  mAISDeviceDataStructure instanceof AISDeviceDataStructureClassB ? mAISDeviceDataStructure.getPort2SentenceSetting() : "";
    }

    @Exclude
    public void setPort2SentenceSetting(String port2SentenceSetting) {
        if (mAISDeviceDataStructure instanceof AISDeviceDataStructureClassB ) {
            mAISDeviceDataStructure.setPort2SentenceSetting(port2SentenceSetting);
        }
    }

    @Exclude
    public String getPort1BaudRateSetting() {
        return mAISDeviceDataStructure instanceof AISDeviceDataStructureClassB ? mAISDeviceDataStructure.getPort1BaudRateSetting() : "";
    }

    @Exclude
    public void setPort1BaudRateSetting(String port1BaudRateSetting) {
        if (mAISDeviceDataStructure instanceof AISDeviceDataStructureClassB ) {
            mAISDeviceDataStructure.setPort1BaudRateSetting(port1BaudRateSetting);
        }
    }

    @Exclude
    public String getPort2BaudRateSetting() {
        return mAISDeviceDataStructure instanceof AISDeviceDataStructureClassB ? mAISDeviceDataStructure.getPort2BaudRateSetting() : "";
    }

    @Exclude
    public void setPort2BaudRateSetting(String port2BaudRateSetting) {
        if (mAISDeviceDataStructure instanceof AISDeviceDataStructureClassB ) {
            mAISDeviceDataStructure.setPort2BaudRateSetting(port2BaudRateSetting);
        }
    }

    @Exclude
    public int getPgnRoutingFlags() {
        // Unlike the port and mode accessors, these flag accessors do no type test, so they throw
        // NullPointerException when the detail object is null.
        return mAISDeviceDataStructure.getPgnRoutingFlags();
    }

    @Exclude
    public void setPgnRoutingFlags(int mPgnRoutingFlags){
        mAISDeviceDataStructure.setPgnRoutingFlags(mPgnRoutingFlags);
    }

    @Exclude
    public int getN2kToWiFiFlags() {
        return mAISDeviceDataStructure.getN2kToWiFiFlags();
    }

    @Exclude
    public void setN2kToWiFiFlags (int mN2kToWiFiFlags){
        mAISDeviceDataStructure.setN2kToWiFiFlags(mN2kToWiFiFlags);
    }

    @Exclude
    public String getWiFiConfigFlags() {
        return mAISDeviceDataStructure.getWiFiConfigFlags();
    }

    @Exclude
    public void setWiFiConfigFlags (String mWifiConfigFlags) {
        mAISDeviceDataStructure.setWiFiConfigFlags(mWifiConfigFlags);
    }

    @Exclude
    public int getNmea0183ToWiFiFlags() {
        return mAISDeviceDataStructure.getNmea0183ToWiFiFlags();
    }

    @Exclude
    public void setNmea0183ToWiFiFlags (int mNmea0183ToWiFiFlags) {
        mAISDeviceDataStructure.setNmea0183ToWiFiFlags(mNmea0183ToWiFiFlags);
    }

    /**
     * Returns zero because the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the protocol, and the Parcel constructor reads it back in the same
        // sequence. mProductName has to go before the detail object so the reader can choose the
        // cast.
        dest.writeString(mModelNumber);
        dest.writeString(mSerialNumber);
        dest.writeString(mManufacturerID);
        dest.writeString(mProductName);
        dest.writeString(mPassword);
        dest.writeString(encodedConfig);
        dest.writeValue(mMetaData);
        // writeValue records the object's runtime class along with its data, so a Class A object
        // is written with its extra fields and rebuilt by Class A's CREATOR.
        dest.writeValue(mAISDeviceDataStructure);
        dest.writeString(mFirmware);
    }
}
