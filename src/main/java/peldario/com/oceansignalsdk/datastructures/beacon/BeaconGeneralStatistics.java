/*
 * Holds a beacon's usage counters and timers as ints for Firebase, Android parcels and callers.
 * One field, the estimated battery life, packs two byte-sized values: the estimate in the low byte
 * and a battery replacement count in the next byte. The static pack method builds that int and two
 * getters take it apart, while Firebase and the parcel store the packed int unchanged. Parcel
 * reads and writes use the same fixed order of the seven ints.
 */
package peldario.com.oceansignalsdk.datastructures.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class BeaconGeneralStatistics implements Parcelable {
    @PropertyName("absoluteTimeOn")
    public int mAbsolutePowerOnTime;

    @PropertyName("powerOnTime")
    public int mPowerOnTime;

    @PropertyName("numberOfSelfTestsCompleted")
    public int mNumberOfSelfTestsCompleted;

    @PropertyName("numberOfGnssTestsCompleted")
    public int mNumberOfGnssTestsCompleted;

    @PropertyName("selfTestTime")
    public int mSelfTestTime;

    @PropertyName("gnssTestTime")
    public int mGNSSTestTime;

    /**
     * Packed value: bits 0 to 7 are the estimate and bits 8 to 15 the replacement count; see
     * packBatteryEstimateAndReplacementCount.
     */
    @PropertyName("estimatedBatteryLife")
    public int mEstimatedBatteryLife;

    public BeaconGeneralStatistics() {
        // Default constructor for Firebase
    }

    /**
     * estimatedBatteryLife is taken as the already packed int, not the bare estimate.
     */
    public BeaconGeneralStatistics(int absolutePower, int powerOnTime, int numberOfSelfTests, int numberOfGnssTests,
                                   int selfTestTime, int gnssTestTime, int estimatedBatteryLife) {
        mAbsolutePowerOnTime = absolutePower;
        mPowerOnTime = powerOnTime;
        mNumberOfSelfTestsCompleted = numberOfSelfTests;
        mNumberOfGnssTestsCompleted = numberOfGnssTests;
        mSelfTestTime = selfTestTime;
        mGNSSTestTime = gnssTestTime;
        mEstimatedBatteryLife = estimatedBatteryLife;
    }

    /**
     * Reads the seven ints in exactly the order writeToParcel writes them, since the ints carry no
     * tags.
     */
    protected BeaconGeneralStatistics(Parcel in) {
        mAbsolutePowerOnTime = in.readInt();
        mPowerOnTime = in.readInt();
        mNumberOfSelfTestsCompleted = in.readInt();
        mNumberOfGnssTestsCompleted = in.readInt();
        mSelfTestTime = in.readInt();
        mGNSSTestTime = in.readInt();
        mEstimatedBatteryLife = in.readInt();
    }

    @Exclude
    public int getAbsolutePowerOnTime() {
        return mAbsolutePowerOnTime;
    }

    @Exclude
    public void setAbsolutePowerOnTime(int absolutePowerOnTime) {
        mAbsolutePowerOnTime = absolutePowerOnTime;
    }

    @Exclude
    public int getNumberOfSelfTestsCompleted() {
        return mNumberOfSelfTestsCompleted;
    }

    @Exclude
    public void setNumberOfSelfTestsCompleted(int numberOfSelfTestsCompleted) {
        mNumberOfSelfTestsCompleted = numberOfSelfTestsCompleted;
    }

    @Exclude
    public int getNumberOfGnssTestsCompleted() {
        return mNumberOfGnssTestsCompleted;
    }

    @Exclude
    public void setNumberOfGnssTestsCompleted(int numberOfGnssTestsCompleted) {
        mNumberOfGnssTestsCompleted = numberOfGnssTestsCompleted;
    }

    @Exclude
    public int getPowerOnTime() {
        return mPowerOnTime;
    }

    @Exclude
    public void setPowerOnTime(int powerOnTime) {
        mPowerOnTime = powerOnTime;
    }

    @Exclude
    public int getGNSSTestTime() {
        return mGNSSTestTime;
    }

    @Exclude
    public void setGNSSTestTime(int GNSSTestTime) {
        mGNSSTestTime = GNSSTestTime;
    }

    @Exclude
    public int getSelfTestTime() {
        return mSelfTestTime;
    }

    @Exclude
    public void setSelfTestTime(int selfTestTime) {
        mSelfTestTime = selfTestTime;
    }

    @Exclude
    public int getEstimatedBatteryLife() {
        // Keeps only the low byte, so a packed 968 returns 200.
        return mEstimatedBatteryLife & 0xff;
    }

    @Exclude
    public int getBatteryReplacementCount() {
        // Shifts the second byte down and masks it, so a packed 968 returns 3.
        return (mEstimatedBatteryLife >> 8) & 0xff;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAbsolutePowerOnTime);
        dest.writeInt(mPowerOnTime);
        dest.writeInt(mNumberOfSelfTestsCompleted);
        dest.writeInt(mNumberOfGnssTestsCompleted);
        dest.writeInt(mSelfTestTime);
        dest.writeInt(mGNSSTestTime);
        // Writes the packed int, so both the estimate and the replacement count survive the round
        // trip.
        dest.writeInt(mEstimatedBatteryLife);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<BeaconGeneralStatistics> CREATOR = new Parcelable.Creator<BeaconGeneralStatistics>() {
        @Override
        public BeaconGeneralStatistics createFromParcel(Parcel in) {
            return new BeaconGeneralStatistics(in);
        }

        @Override
        public BeaconGeneralStatistics[] newArray(int size) {
            return new BeaconGeneralStatistics[size];
        }
    };

    @Exclude
    public static int packBatteryEstimateAndReplacementCount(int estimateBatteryLife, int replacementCount) {
        // Each input is cut to its low byte before the two are combined. For example, estimate 200
        // and count 3 give 200 | (3 << 8) = 968, while an estimate of 300 keeps only 44 because
        // 300 & 0xff = 44.
        return (estimateBatteryLife & 0xff) | ((replacementCount & 0xff) << 8);
    }
}
