/*
 * Wraps one beacon test outcome, either a self-test or a GNSS test result, together with a product
 * name and test id, for Firebase and Android parcels. Each single-result constructor sets only one
 * of the two results and leaves the other null. ProductName and TestId have no @PropertyName, so
 * Firebase maps them under their field names.
 */
package peldario.com.oceansignalsdk.datastructures.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class BeaconTestResult implements Parcelable {
    @PropertyName("beaconSelfTestResult")
    public BeaconSelfTestResult mBeaconSelfTestResult;

    @PropertyName("beaconGnssTestResult")
    public BeaconGnssTestResult mBeaconGnssTestResult;

    /**
     * No constructor here sets these two; they are filled directly or by Firebase.
     */
    public String ProductName;
    public String TestId;

    public BeaconTestResult(BeaconGnssTestResult beaconGnssTestResult) {
        mBeaconGnssTestResult = beaconGnssTestResult;
    }

    public BeaconTestResult(BeaconSelfTestResult beaconTesthResult) {
        mBeaconSelfTestResult = beaconTesthResult;
    }

    public BeaconTestResult() {
        //default constructor for Firebase
    }

    @Exclude
    public BeaconGnssTestResult getBeaconGnssTestResult() {
        return mBeaconGnssTestResult;
    }

    @Exclude
    public void setBeaconGnssTestResult(BeaconGnssTestResult beaconGnssTestResult) {
        mBeaconGnssTestResult = beaconGnssTestResult;
    }

    @Exclude
    public BeaconSelfTestResult getBeaconSelfTestResult() {
        return mBeaconSelfTestResult;
    }

    @Exclude
    public void setBeaconSelfTestResult(BeaconSelfTestResult beaconSelfTestResult) {
        mBeaconSelfTestResult = beaconSelfTestResult;
    }

    protected BeaconTestResult(Parcel in) {
        // readValue gives back null for a result that was written as null, which lets either
        // result be absent.
        mBeaconSelfTestResult = (BeaconSelfTestResult) in.readValue(BeaconSelfTestResult.class.getClassLoader());
        mBeaconGnssTestResult = (BeaconGnssTestResult) in.readValue(BeaconGnssTestResult.class.getClassLoader());
        ProductName = in.readString();
        TestId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each object so that a null result can be written and read back. The
        // order of these writes must match the parcel constructor.
        dest.writeValue(mBeaconSelfTestResult);
        dest.writeValue(mBeaconGnssTestResult);
        dest.writeString(ProductName);
        dest.writeString(TestId);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<BeaconTestResult> CREATOR = new Parcelable.Creator<BeaconTestResult>() {
        @Override
        public BeaconTestResult createFromParcel(Parcel in) {
            return new BeaconTestResult(in);
        }

        @Override
        public BeaconTestResult[] newArray(int size) {
            return new BeaconTestResult[size];
        }
    };
}
