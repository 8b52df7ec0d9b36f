/*
 * Carries a beacon's identity strings (product name, serial number, TAC, product code, rakon and
 * friendly name) for storage in Firebase, for Android parcels and as a plain map. The annotated
 * public fields give the database keys, and the @Exclude accessors stop Firebase from mapping the
 * same values a second time. getTacAndSerial joins the TAC and serial into one identifier without
 * repeating the TAC, and convertToMap builds a smaller key-value view. Parcel reads and writes
 * follow one fixed order of the six strings.
 */
package peldario.com.oceansignalsdk.datastructures.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.util.HashMap;
import java.util.Map;

public class BeaconBasicInformation implements Parcelable {
    @PropertyName("productName")
    public String mProductName;

    @PropertyName("serialNumber")
    public String mSerialNumber;

    @PropertyName("tac")
    public String mTac;

    @PropertyName("productCode")
    public String mProductCode;

    @PropertyName("rakon")
    public String mRakon;

    @PropertyName("friendlyName")
    public String mFriendlyName;

    public BeaconBasicInformation() {
        // Default constructor for Firebase
    }

    /**
     * Leaves the friendly name null; the six-argument constructor below also sets it.
     */
    public BeaconBasicInformation(String productName, String serialNumber, String tac, String productCode, String rakon) {
        mProductName = productName;
        mSerialNumber = serialNumber;
        mTac = tac;
        mProductCode = productCode;
        mRakon = rakon;
    }

    public BeaconBasicInformation(String productName,
                                  String serialNumber,
                                  String tac,
                                  String productCode,
                                  String rakon,
                                  String friendlyName) {
        mProductName = productName;
        mSerialNumber = serialNumber;
        mTac = tac;
        mProductCode = productCode;
        mRakon = rakon;
        mFriendlyName = friendlyName;
    }

    /**
     * Reads the six strings in the order writeToParcel writes them; since all are strings,
     * swapping two lines would silently swap values rather than fail.
     */
    protected BeaconBasicInformation(Parcel in) {
        mProductName = in.readString();
        mSerialNumber = in.readString();
        mTac = in.readString();
        mProductCode = in.readString();
        mRakon = in.readString();
        mFriendlyName = in.readString();
    }

    @Exclude
    public String getProductName() {
        return mProductName;
    }

        @Exclude
    public void setProductName(String productName) {
        mProductName = productName;
    }

    @Exclude
    public String getSerialNumber() {
        return mSerialNumber;
    }

        @Exclude
    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

        @Exclude
    public String getTac() {
        return mTac;
    }

        @Exclude
    public void setTac(String tac) {
        mTac = tac;
    }

    @Exclude
    public String getProductCode() {
        return mProductCode;
    }

        @Exclude
    public void setProductCode(String productCode) {
        mProductCode = productCode;
    }

        @Exclude
    public String getRakon() {
        return mRakon;
    }

        @Exclude
    public void setRakon(String rakon) {
        mRakon = rakon;
    }

        @Exclude
    public String getFriendlyName() {
        return mFriendlyName;
    }

        @Exclude
    public void setFriendlyName(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    @Exclude
    public String getTacAndSerial() {
        // If the TAC already equals the first three characters of the serial, the serial is
        // returned as it is, e.g. TAC "ABC" and serial "ABC123" give "ABC123". Whenever the TAC is
        // non-null, the serial must be non-null and at least three characters long, since
        // substring(0, 3) is taken.
        if (getTac() != null && getTac().equals(getSerialNumber().substring(0, 3))) {
            return getSerialNumber();
        } else {
            // Otherwise the TAC, or an empty string when it is null, goes in front: TAC "ABC" and
            // serial "123" give "ABC123", and a null TAC with serial "123" gives "123".
            return String.format("%s%s", getTac() == null ? "" : getTac(), getSerialNumber());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProductName);
        dest.writeString(mSerialNumber);
        dest.writeString(mTac);
        dest.writeString(mProductCode);
        dest.writeString(mRakon);
        dest.writeString(mFriendlyName);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<BeaconBasicInformation> CREATOR = new Parcelable.Creator<BeaconBasicInformation>() {
        @Override
        public BeaconBasicInformation createFromParcel(Parcel in) {
            return new BeaconBasicInformation(in);
        }

        @Override
        public BeaconBasicInformation[] newArray(int size) {
            return new BeaconBasicInformation[size];
        }
    };

    /**
     * Builds a new HashMap with five entries. The rakon goes under "rakonSerialNumber" rather than
     * the "rakon" database key, the friendly name is left out, and null fields are kept as null
     * values.
     */
    public Map<String, Object> convertToMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("tac", getTac());
        map.put("serialNumber", getSerialNumber());
        map.put("productName", getProductName());
        map.put("productCode", getProductCode());
        map.put("rakonSerialNumber", getRakon());
        return map;
    }
}
