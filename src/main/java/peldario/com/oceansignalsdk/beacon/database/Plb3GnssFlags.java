/*
 * Decodes a 16-bit GNSS status word into a fix type, seven booleans and a six-bit seconds count,
 * and exposes them through GnssFlagsInterface. The int constructor and the Parcel constructor run
 * the same decode, so a parcelled instance comes back through the identical bit layout. Firebase
 * maps the public fields, and the getters are @Exclude so they are not mapped as extra properties.
 */
package peldario.com.oceansignalsdk.beacon.database;

import EvmeMex.helpers.BitFieldHelper;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

/**
 * A word rebuilt from the decoded fields is the only state that gets parcelled. Every decoded
 * field is recomputed from it when read back.
 */
public class Plb3GnssFlags implements Parcelable, GnssFlagsInterface {

    /**
     * Single-bit masks: bits 0 to 2 (FIX_1 to FIX_3) form the fix-type value, bits 3 to 9 are the
     * flags, and bits 10 to 15 (SECONDS_1 to SECONDS_6) form the seconds count.
     */
    public static int FIX_1 = 1;
    public static int FIX_2 = 2;
    public static int FIX_3 = 4;
    public static int TIME_GOOD = 8;
    public static int DOP_GOOD = 16;
    public static int PA_FLAG = 32;
    public static int USABLE = 64;
    public static int POSITION_UPDATED = 128;
    public static int DOP_UPDATED = 256;
    public static int DATA_VALID = 512;
    public static int SECONDS_1 = 1024;
    public static int SECONDS_2 = 2048;
    public static int SECONDS_3 = 4096;
    public static int SECONDS_4 = 8192;
    public static int SECONDS_5 = 16384;
    public static int SECONDS_6 = 32768;

    @PropertyName("fixType")
    public FIXTYPE mFixType;

    @PropertyName("timeGood")
    public boolean mTimeGood;

    @PropertyName("dopGood")
    public boolean mDopGood;

    @PropertyName("paFlag")
    public boolean mPaFlag;

    @PropertyName("usable")
    public boolean mUsable;

    @PropertyName("positionUpdated")
    public boolean mPositionUpdated;

    @PropertyName("dopUpdated")
    public boolean mDopUpdated;

    @PropertyName("dataValid")
    public boolean mDataValid;

    @PropertyName("seconds")
    public int mSeconds;

    private int mFlags;

    /**
     * Firebase's mapper needs a no-argument constructor; mFixType stays null, which writeToParcel
     * encodes as ordinal 0, the same as NO_FIX.
     */
    public Plb3GnssFlags() {
    }

    /**
     * Example: 0x1C5B sets FIX_1 and FIX_2, TIME_GOOD, DOP_GOOD and USABLE, and its seconds are
     * (0x1C5B & 65535) >> 10 = 7.
     */
    public Plb3GnssFlags(int flags) {
        BitFieldHelper bitFieldHelper = new BitFieldHelper(flags);

        this.mFlags = flags;

        mFixType = setFixType(bitFieldHelper.readBits(3));
        mTimeGood = bitFieldHelper.isSet(TIME_GOOD);
        mDopGood = bitFieldHelper.isSet(DOP_GOOD);
        mPaFlag = bitFieldHelper.isSet(PA_FLAG);
        mUsable = bitFieldHelper.isSet(USABLE);
        mPositionUpdated = bitFieldHelper.isSet(POSITION_UPDATED);
        mDopUpdated = bitFieldHelper.isSet(DOP_UPDATED);
        mDataValid = bitFieldHelper.isSet(DATA_VALID);

        // seconds
        mSeconds = (flags & 65535) >> (10);
    }


    /**
     * Indexes FIXTYPE by ordinal; the eight constants cover 0..7, and any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private FIXTYPE setFixType(int rawFixType) {
        return FIXTYPE.values()[rawFixType];
    }


    /**
     * Rebuilds every decoded field from the single int written by writeToParcel by repeating the
     * int constructor's decode, so the two must change together.
     */
    protected Plb3GnssFlags(Parcel in) {
        mFlags = in.readInt();
        BitFieldHelper bitFieldHelper = new BitFieldHelper(mFlags);
        mFixType = setFixType(bitFieldHelper.readBits(3));
        mTimeGood = bitFieldHelper.isSet(TIME_GOOD);
        mDopGood = bitFieldHelper.isSet(DOP_GOOD);
        mPaFlag = bitFieldHelper.isSet(PA_FLAG);
        mUsable = bitFieldHelper.isSet(USABLE);
        mPositionUpdated = bitFieldHelper.isSet(POSITION_UPDATED);
        mDopUpdated = bitFieldHelper.isSet(DOP_UPDATED);
        mDataValid = bitFieldHelper.isSet(DATA_VALID);
       // seconds
        mSeconds = (mFlags & 65535) >> (10);
    }

    @Exclude
    @Override
    public boolean isTimeGood() {
        return mTimeGood;
    }

    @Exclude
    @Override
    public boolean isDopGood() {
        return mDopGood;
    }

    @Exclude
    @Override
    public boolean isPaFlag() {
        return mPaFlag;
    }

    @Exclude
    @Override
    public boolean isUsable() {
        return mUsable;
    }

    @Exclude
    @Override
    public boolean isPositionUpdated() {
        return mPositionUpdated;
    }

    @Exclude
    @Override
    public boolean isDopUpdated() {
        return mDopUpdated;
    }

    @Exclude
    @Override
    public boolean isDataValid() {
        return mDataValid;
    }

    @Exclude
    @Override
    public int getSeconds() {
        return mSeconds;
    }

    @Exclude
    @Override
    public FIXTYPE getFixType() {
        return mFixType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fix-type ordinal fills bits 0 to 2, each true flag adds its mask, and seconds shift
        // up to bit 10. Example: FIX_3D, timeGood, usable and 5 seconds give 3|8|64|5120 = 5195,
        // which decodes back to the same values. Seconds above 63 reach past bit 15 and are masked
        // off when read back.
        int word = (mFixType != null ? mFixType.ordinal() : 0)
                | (mTimeGood ? TIME_GOOD : 0)
                | (mDopGood ? DOP_GOOD : 0)
                | (mPaFlag ? PA_FLAG : 0)
                | (mUsable ? USABLE : 0)
                | (mPositionUpdated ? POSITION_UPDATED : 0)
                | (mDopUpdated ? DOP_UPDATED : 0)
                | (mDataValid ? DATA_VALID : 0)
                | (mSeconds << 10);
        dest.writeInt(word);

    }

    public static final Creator<Plb3GnssFlags> CREATOR = new Creator<Plb3GnssFlags>() {
        @Override
        public Plb3GnssFlags createFromParcel(Parcel in) {
            return new Plb3GnssFlags(in);
        }

        @Override
        public Plb3GnssFlags[] newArray(int size) {
            return new Plb3GnssFlags[size];
        }
    };
}
