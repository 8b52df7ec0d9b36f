/*
 * Carries one GNSS position fix as plain integers plus a flags object, in a form that both
 * Firebase and Android Parcel can move. Firebase maps the public fields under their @PropertyName
 * keys, while the getters and setters are marked @Exclude so they are not mapped as extra
 * properties. Parcelling writes nine ints and then the flags value, and the Parcel constructor
 * must read them back in the same order.
 */
package peldario.com.oceansignalsdk.beacon.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class GnssFix implements Parcelable {

    @PropertyName("timeStamp")
    public int mTimeStamp;

    @PropertyName("latitude")
    public int mLatitude;            /* Latitude */

    @PropertyName("longitude")
    public int mLongitude;           /* Longitude */

    @PropertyName("sog")
    public int mSog;                 /* speed over ground*/

    @PropertyName("cog")
    public int mCog;                 /* course over ground */

    @PropertyName("hdop")
    public int mHdop;                /* horizontal dilution of precision */

    @PropertyName("acc")
    public int mAcc;

    @PropertyName("satCount")
    public int mSatCount;            /* satellite count*/

    @PropertyName("timeToFirstFix")
    public int mTimeToFirstFix;

    /**
     * Typed as the interface so either decoded flag layout can be stored; it may be null, which
     * writeValue and readValue carry through.
     */
    @PropertyName("flags")
    public GnssFlagsInterface mFlags;

    /**
     * Firebase's data mapper needs a no-argument constructor; the numbers stay zero and flags
     * stays null until filled.
     */
    public GnssFix() {
    }

    /**
     * speed is stored as mSog and course as mCog; flags is kept by reference.
     */
    public GnssFix(int timeStamp, int latitude, int longitude, int speed, int course, int hdop,
                   int accuracy, int sats, int timeToFirstFix, GnssFlagsInterface flags) {
        this.mTimeStamp = timeStamp;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mSog = speed;
        this.mCog = course;
        this.mHdop = hdop;
        this.mAcc = accuracy;
        this.mSatCount = sats;
        this.mTimeToFirstFix = timeToFirstFix;

        this.mFlags = flags;
    }

    /**
     * Copies every number but shares the same flags object with aFix, so changing it through one
     * fix shows in the other; aFix must not be null.
     */
    public GnssFix(GnssFix aFix) {
        mTimeStamp = aFix.getTimeStamp();
        mLatitude = aFix.getLatitude();
        mLongitude = aFix.getLongitude();
        mSog = aFix.getSog();
        mCog = aFix.getCog();
        mHdop = aFix.getHdop();
        mAcc = aFix.getAcc();
        mSatCount = aFix.getSatCount();
        mTimeToFirstFix = aFix.getTimeToFirstFix();
        mFlags = aFix.getFlags();
    }

    /**
     * Reads in exactly the order writeToParcel writes. readValue uses the interface's class loader
     * to rebuild whichever Parcelable flags class was written.
     */
    protected GnssFix(Parcel in) {
        mTimeStamp = in.readInt();
        mLatitude = in.readInt();
        mLongitude = in.readInt();
        mSog = in.readInt();
        mCog = in.readInt();
        mHdop = in.readInt();
        mAcc = in.readInt();
        mSatCount = in.readInt();
        mTimeToFirstFix = in.readInt();
        mFlags = (GnssFlagsInterface) in.readValue(GnssFlagsInterface.class.getClassLoader());
    }

    public static final Creator<GnssFix> CREATOR = new Creator<GnssFix>() {
        @Override
        public GnssFix createFromParcel(Parcel in) {
            return new GnssFix(in);
        }

        @Override
        public GnssFix[] newArray(int size) {
            return new GnssFix[size];
        }
    };

    @Exclude
    public int getTimeStamp() {
        return mTimeStamp;
    }

    @Exclude
    public void setTimeStamp(int timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    @Exclude
    public int getLatitude() {
        return mLatitude;
    }

    @Exclude
    public void setLatitude(int latitude) {
        this.mLatitude = latitude;
    }

    @Exclude
    public int getLongitude() {
        return mLongitude;
    }

    @Exclude
    public void setLongitude(int longitude) {
        this.mLongitude = longitude;
    }

    @Exclude
    public int getSog() {
        return mSog;
    }

    @Exclude
    public void setSog(int sog) {
        this.mSog = sog;
    }

    @Exclude
    public int getCog() {
        return mCog;
    }

    @Exclude
    public void setCog(int cog) {
        this.mCog = cog;
    }

    @Exclude
    public int getHdop() {
        return mHdop;
    }

    @Exclude
    public void setHdop(int hdop) {
        this.mHdop = hdop;
    }

    @Exclude
    public int getAcc() {
        return mAcc;
    }

    @Exclude
    public void setAcc(int acc) {
        this.mAcc = acc;
    }

    @Exclude
    public int getSatCount() {
        return mSatCount;
    }

    @Exclude
    public void setSatCount(int satCount) {
        this.mSatCount = satCount;
    }

    @Exclude
    public int getTimeToFirstFix() {
        return mTimeToFirstFix;
    }

    @Exclude
    public void setTimeToFirstFix(int timeToFirstFix) {
        this.mTimeToFirstFix = timeToFirstFix;
    }

    @Exclude
    public GnssFlagsInterface getFlags() {
        return mFlags;
    }

    @Exclude
    public void setFlags(GnssFlagsInterface flags) {
        this.mFlags = flags;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format; any change here needs the same change in the Parcel
        // constructor. writeValue records the flags' concrete class alongside its data so the
        // reader can restore it through the interface type.
        dest.writeInt(mTimeStamp);
        dest.writeInt(mLatitude);
        dest.writeInt(mLongitude);
        dest.writeInt(mSog);
        dest.writeInt(mCog);
        dest.writeInt(mHdop);
        dest.writeInt(mAcc);
        dest.writeInt(mSatCount);
        dest.writeInt(mTimeToFirstFix);
        dest.writeValue(mFlags);
    }
}
