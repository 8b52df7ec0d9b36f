/*
 * Holds one snapshot of a class B AIS device's settings as public fields, so it can be filled from
 * device responses, stored through the Firebase database mapper and passed between Android
 * components as a Parcelable. Every accessor carries @Exclude, which keeps the getter and setter
 * pairs out of Firebase's mapping, so only the public fields reach the database, under their own
 * names. The Parcel constructor and writeToParcel work as a pair and must handle the same fields
 * in the same order. A field added to one but not the other shifts every later value.
 */
package peldario.com.oceansignalsdk.datastructures.ais;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;

/**
 * Shared settings structure for a class B AIS device, holding everything read from
 * the device in one place.
 */
public class AISDeviceDataStructureClassB implements Parcelable {

    /**
     * The identity, name and dimension strings start as empty strings rather than null, so they
     * can be read before any device data has been copied in.
     */
    public String mMMSI = "";

    //Call Sign and Name
    public String mCallSign = "";
    /**
     * The vessel type is kept as text, like the other identity fields, not as a numeric code.
     */
    public String mVesselType = "";
    public String mVesselName = "";

    //Dimensions
    public String mDimensionIntA = "";
    /**
     * All four dimensions are plain strings, and nothing in this class checks that they hold
     * numbers.
     */
    public String mDimensionIntB = "";
    public String mDimensionIntC = "";
    public String mDimensionIntD = "";

    //WiFi
    public String mWiFiSSID = null;
    /**
     * The WiFi SSID and this passphrase default to null, unlike the vessel fields. Parcel's
     * writeString and readString carry a null through a round trip unchanged.
     */
    public String mWiFiPassPhrase = null;

    public boolean mUseRTCM = false;

    public boolean mDSCEnabled = false;
    public boolean mSilentModeEnabled = false;
    public boolean mLongRangeModeEnabled = false;

    //Uart Port 1&2 Sentence Settings
    public String mPort1SentenceSetting;
    /**
     * The four port strings and the external silent mode flag have no initialiser, so the strings
     * start as null and the flag as false until they are set.
     */
    public String mPort2SentenceSetting;
    public String mPort1BaudRateSetting;
    public String mPort2BaudRateSetting;
    public boolean mExternalSilentModeEnabled;

    //PGN routing flags, N2K to WiFi routing flags, 0183 to WiFi routing flags
    public int mNmea0183ToWiFiFlags = 0;
    /**
     * This field is read and written through getN2kToWiFiFlags and setN2kToWiFiFlags, so search
     * for both names when tracing it. All three routing flag ints start at 0.
     */
    public int mN2kToNmea0183Flags = 0;
    public int mPgnRoutingFlags = 0;

    /**
     * Holds the config flags for the AIS device
     */
    public String mWiFiConfigFlags = "";

    /**
     * Leaves every field at its declared default. A public no-argument constructor is what the
     * Firebase mapper needs to create instances.
     */
    public AISDeviceDataStructureClassB() {

    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them: ten strings, four boolean
     * bytes, four port strings, one boolean byte, three ints, then the config flags string.
     */
    protected AISDeviceDataStructureClassB(Parcel in) {
        mMMSI = in.readString();
        mCallSign = in.readString();
        mVesselType = in.readString();
        mVesselName = in.readString();
        mDimensionIntA = in.readString();
        mDimensionIntB = in.readString();
        mDimensionIntC = in.readString();
        mDimensionIntD = in.readString();
        mWiFiSSID = in.readString();
        mWiFiPassPhrase = in.readString();
        // Each boolean travels as a single byte. Any nonzero byte reads back as true, which
        // matches the 1 or 0 that writeToParcel emits.
        mUseRTCM = in.readByte() != 0;
        mDSCEnabled = in.readByte() != 0;
        mSilentModeEnabled = in.readByte() != 0;
        mLongRangeModeEnabled = in.readByte() != 0;
        mPort1SentenceSetting = in.readString();
        mPort2SentenceSetting = in.readString();
        mPort1BaudRateSetting = in.readString();
        mPort2BaudRateSetting = in.readString();
        mExternalSilentModeEnabled = in.readByte() != 0;
        mNmea0183ToWiFiFlags = in.readInt();
        mN2kToNmea0183Flags = in.readInt();
        mPgnRoutingFlags = in.readInt();
        mWiFiConfigFlags = in.readString();
    }

    @Exclude
    public String getMMSI() {
        return mMMSI;
    }

    @Exclude
    public void setMMSI(String MMSI) {
        mMMSI = MMSI;
    }

    @Exclude
    public String getCallSign() {
        return mCallSign;
    }

    @Exclude
    public void setCallSign(String callSign) {
        mCallSign = callSign;
    }

    @Exclude
    public String getVesselType() {
        return mVesselType;
    }

    @Exclude
    public void setVesselType(String vesselType) {
        mVesselType = vesselType;
    }

    @Exclude
    public String getVesselName() {
        return mVesselName;
    }

    @Exclude
    public void setVesselName(String vesselName) {
        mVesselName = vesselName;
    }

    @Exclude
    public String getDimensionIntA() {
        return mDimensionIntA;
    }

    @Exclude
    public void setDimensionIntA(String mDimensionIntA) {
        this.mDimensionIntA = mDimensionIntA;
    }

    @Exclude
    public String getDimensionIntB() {
        return mDimensionIntB;
    }

    @Exclude
    public void setDimensionIntB(String mDimensionIntB) {
        this.mDimensionIntB = mDimensionIntB;
    }

    @Exclude
    public String getDimensionIntC() {
        return mDimensionIntC;
    }

    @Exclude
    public void setDimensionIntC(String mDimensionIntC) {
        this.mDimensionIntC = mDimensionIntC;
    }

    @Exclude
    public String getDimensionIntD() {
        return mDimensionIntD;
    }

    @Exclude
    public void setDimensionIntD(String mDimensionIntD) {
        this.mDimensionIntD = mDimensionIntD;
    }

    @Exclude
    public String getWifiSSID() {
        return mWiFiSSID;
    }

    @Exclude
    public void setWifiSSID(String wifiSSID) {
        mWiFiSSID = wifiSSID;
    }

    @Exclude
    public String getPassPhrase() {
        return mWiFiPassPhrase;
    }

    @Exclude
    public void setPassPhrase(String passPhrase) {
        this.mWiFiPassPhrase = passPhrase;
    }

    @Exclude
    public boolean getUseRTCM() {
        return mUseRTCM;
    }

    @Exclude
    public void setUseRTCM(boolean useRTCM) {
        this.mUseRTCM = useRTCM;
    }

    @Exclude
    public boolean getIsDSCEnabled() {
        return mDSCEnabled;
    }

    @Exclude
    public void setDSCEnabled(boolean DSCEnabled) {
        mDSCEnabled = DSCEnabled;
    }

    @Exclude
    public boolean getIsSilentModeEnabled() {
        return mSilentModeEnabled;
    }

    @Exclude
    public void setSilentModeEnabled(boolean silentModeEnabled) {
        mSilentModeEnabled = silentModeEnabled;
    }

    @Exclude
    public boolean getIsLongRangeModeEnabled() {
        return mLongRangeModeEnabled;
    }

    @Exclude
    public void setLongRangeModeEnabled(boolean longRangeModeEnabled) {
        mLongRangeModeEnabled = longRangeModeEnabled;
    }

    @Exclude
    public String getPort1SentenceSetting() {
        return mPort1SentenceSetting;
    }

    @Exclude
    public void setPort1SentenceSetting(String port1SentenceSetting) {
        mPort1SentenceSetting = port1SentenceSetting;
    }

    @Exclude
    public String getPort1BaudRateSetting() {
        return mPort1BaudRateSetting;
    }

    @Exclude
    public void setPort1BaudRateSetting(String port1BaudRateSetting) {
        mPort1BaudRateSetting = port1BaudRateSetting;
    }

    @Exclude
    public String getPort2SentenceSetting() {
        return mPort2SentenceSetting;
    }

    @Exclude
    public void setPort2SentenceSetting(String port2SentenceSetting) {
        mPort2SentenceSetting = port2SentenceSetting;
    }

    @Exclude
    public String getPort2BaudRateSetting() {
        return mPort2BaudRateSetting;
    }

    @Exclude
    public void setPort2BaudRateSetting(String port2BaudRateSetting) {
        mPort2BaudRateSetting = port2BaudRateSetting;
    }

    @Exclude
    public boolean getExternalSilentModeEnabled() {
        return mExternalSilentModeEnabled;
    }

    @Exclude
    public void setExternalSilentModeEnabled(boolean externalSilentModeEnabled) {
        this.mExternalSilentModeEnabled = externalSilentModeEnabled;
    }

    @Exclude
    public int getPgnRoutingFlags() {
        return mPgnRoutingFlags;
    }

    @Exclude
    public void setPgnRoutingFlags(int pgnRoutingFlags) {
        this.mPgnRoutingFlags = pgnRoutingFlags;
    }

    /**
     * Returns mN2kToNmea0183Flags, so code using these WiFi-named accessors and code using the
     * field directly see the same value.
     */
    @Exclude
    public int getN2kToWiFiFlags() {
        return mN2kToNmea0183Flags;
    }

    @Exclude
    public void setN2kToWiFiFlags(int n2kToNmea0183Flags) {
        this.mN2kToNmea0183Flags = n2kToNmea0183Flags;
    }

    @Exclude
    public int getNmea0183ToWiFiFlags() {
        return mNmea0183ToWiFiFlags;
    }

    @Exclude
    public void setNmea0183ToWiFiFlags(int nmea0183ToWiFiFlags) {
        this.mNmea0183ToWiFiFlags = nmea0183ToWiFiFlags;
    }

    @Exclude
    public String getWiFiConfigFlags() {
        return mWiFiConfigFlags;
    }

    @Exclude
    public void setWiFiConfigFlags(String WiFiConfigFlags) {
        this.mWiFiConfigFlags = WiFiConfigFlags;
    }

    /**
     * Android's Parcel machinery looks up this public static field named CREATOR to rebuild
     * instances and to allocate arrays of them.
     */
    public static final Creator<AISDeviceDataStructureClassB> CREATOR = new Creator<AISDeviceDataStructureClassB>() {
        @Override
        public AISDeviceDataStructureClassB createFromParcel(Parcel in) {
            return new AISDeviceDataStructureClassB(in);
        }

        @Override
        public AISDeviceDataStructureClassB[] newArray(int size) {
            return new AISDeviceDataStructureClassB[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored. Each boolean becomes a byte of 1 or 0; for example,
     * mDSCEnabled set to true writes 1, which the Parcel constructor turns back into true.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mMMSI);
        parcel.writeString(mCallSign);
        parcel.writeString(mVesselType);
        parcel.writeString(mVesselName);
        parcel.writeString(mDimensionIntA);
        parcel.writeString(mDimensionIntB);
        parcel.writeString(mDimensionIntC);
        parcel.writeString(mDimensionIntD);
        parcel.writeString(mWiFiSSID);
        parcel.writeString(mWiFiPassPhrase);
        parcel.writeByte((byte) (mUseRTCM ? 1 : 0));
        parcel.writeByte((byte) (mDSCEnabled ? 1 : 0));
        parcel.writeByte((byte) (mSilentModeEnabled ? 1 : 0));
        parcel.writeByte((byte) (mLongRangeModeEnabled ? 1 : 0));
        parcel.writeString(mPort1SentenceSetting);
        parcel.writeString(mPort2SentenceSetting);
        parcel.writeString(mPort1BaudRateSetting);
        parcel.writeString(mPort2BaudRateSetting);
        parcel.writeByte((byte) (mExternalSilentModeEnabled ? 1 : 0));
        parcel.writeInt(mNmea0183ToWiFiFlags);
        parcel.writeInt(mN2kToNmea0183Flags);
        parcel.writeInt(mPgnRoutingFlags);
        parcel.writeString(mWiFiConfigFlags);
    }
}
