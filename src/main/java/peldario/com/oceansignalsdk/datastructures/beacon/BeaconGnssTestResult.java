/*
 * Extends a GNSS fix with an integer test status, so one object carries both the fix data and the
 * result of a GNSS test. The parent's parcel constructor and writeToParcel run first, so the
 * parent's fields come before the status in the parcel, and the two methods must stay in step.
 */
package peldario.com.oceansignalsdk.datastructures.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.PropertyName;

import peldario.com.oceansignalsdk.beacon.database.GnssFix;

public class BeaconGnssTestResult extends GnssFix implements Parcelable, IGnssTestResult {
    @PropertyName("testStatus")
    public int mTestStatus;

    public BeaconGnssTestResult(int testStatus, GnssFix gnssFix) {
        // Passes the given fix to the parent's constructor before storing the status.
        super(gnssFix);
        mTestStatus = testStatus;
    }

    public BeaconGnssTestResult() {
        // Default constructor for Firebase
    }

    @Override
    public int getTestStatus() {
        return mTestStatus;
    }

    protected BeaconGnssTestResult(Parcel in) {
        super(in);
        // The status is read last because writeToParcel writes it after the parent's data.
        mTestStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mTestStatus);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<BeaconGnssTestResult> CREATOR = new Parcelable.Creator<BeaconGnssTestResult>() {
        @Override
        public BeaconGnssTestResult createFromParcel(Parcel in) {
            return new BeaconGnssTestResult(in);
        }

        @Override
        public BeaconGnssTestResult[] newArray(int size) {
            return new BeaconGnssTestResult[size];
        }
    };
}
