/*
 * Holds the outcome of a beacon self-test as six ints (a test status, a battery value, three RF
 * values and a temperature) for Firebase and Android parcels. Java field names cannot start with a
 * digit, so keys such as "406RfValue" and "121RfValue" come only from the annotations, and the
 * @Exclude accessors stop Firebase from mapping the values again. No value is checked or
 * converted; whatever is passed in is stored.
 */
package peldario.com.oceansignalsdk.datastructures.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class BeaconSelfTestResult implements Parcelable {
    @PropertyName("testStatus")
    public int mTestStatus;

    @PropertyName("batteryValue")
    public int mBatteryValue;

    @PropertyName("406RfValue")
    public int m406RfValue;

    @PropertyName("121RfValue")
    public int m121RfValue;

    @PropertyName("aisRfValue")
    public int mAisRfValue;

    @PropertyName("temp")
    public int mTemp;

    /**
     * Arguments follow the same order as the fields and the parcel: status, battery, 406, 121,
     * AIS, temperature.
     */
    public BeaconSelfTestResult(int testStatus, int batteryValue, int value406RfValue, int value121RfValue, int aisRfValue, int temp) {
        mTestStatus = testStatus;
        mBatteryValue = batteryValue;
        m406RfValue = value406RfValue;
        m121RfValue = value121RfValue;
        mAisRfValue = aisRfValue;
        mTemp = temp;
    }

    /**
     * Firebase builds the object with this constructor and then sets the fields, so every value
     * starts at zero until then.
     */
    public BeaconSelfTestResult() {
        // Default constructor for Firebase
    }

    @Exclude
    public int getTestStatus() {
        return mTestStatus;
    }

    @Exclude
    public void setTestStatus(int testStatus) {
        mTestStatus = testStatus;
    }

    @Exclude
    public int getBatteryValue() {
        return mBatteryValue;
    }

    @Exclude
    public void setBatteryValue(int batteryValue) {
        mBatteryValue = batteryValue;
    }

    @Exclude
    public int get406RfValue() {
        return m406RfValue;
    }

    @Exclude
    public void set406RfValue(int value406RfValue) {
        m406RfValue = value406RfValue;
    }

    @Exclude
    public int get121RfValue() {
        return m121RfValue;
    }

    @Exclude
    public void set121RfValue(int value121RfValue) {
        m121RfValue = value121RfValue;
    }

    @Exclude
    public int getAisRfValue() {
        return mAisRfValue;
    }

    @Exclude
    public void setAisRfValue(int aisRfValue) {
        mAisRfValue = aisRfValue;
    }

    @Exclude
    public int getTemp() {
        return mTemp;
    }

    @Exclude
    public void setTemp(int temp) {
        mTemp = temp;
    }

    /**
     * Reads the six ints in exactly the order writeToParcel writes them. A change in one method
     * must be mirrored in the other, because the ints carry no tags and a mismatch would silently
     * shift values between fields.
     */
    protected BeaconSelfTestResult(Parcel in) {
        mTestStatus = in.readInt();
        mBatteryValue = in.readInt();
        m406RfValue = in.readInt();
        m121RfValue = in.readInt();
        mAisRfValue = in.readInt();
        mTemp = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTestStatus);
        dest.writeInt(mBatteryValue);
        dest.writeInt(m406RfValue);
        dest.writeInt(m121RfValue);
        dest.writeInt(mAisRfValue);
        dest.writeInt(mTemp);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<BeaconSelfTestResult> CREATOR = new Parcelable.Creator<BeaconSelfTestResult>() {
        @Override
        public BeaconSelfTestResult createFromParcel(Parcel in) {
            return new BeaconSelfTestResult(in);
        }

        @Override
        public BeaconSelfTestResult[] newArray(int size) {
            return new BeaconSelfTestResult[size];
        }
    };
}
