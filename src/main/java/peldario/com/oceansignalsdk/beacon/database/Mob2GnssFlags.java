/*
 * Decodes a packed integer of GNSS status bits into a fix type and seven booleans and serves them
 * through GnssFlagsInterface. After the int constructor runs, the raw word is not kept; the
 * decoded fields are the whole state, and parcelling writes them one by one rather than
 * re-encoding a word.
 */
package peldario.com.oceansignalsdk.beacon.database;

import EvmeMex.helpers.BitFieldHelper;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.PropertyName;

public class Mob2GnssFlags implements GnssFlagsInterface, Parcelable {

    /**
     * Masks within the encoded word: FIX_TYPE_MASK covers the three fix-type bits and each higher
     * mask selects one flag. Example: 0x88 sets usable and dataValid and leaves the other flags
     * false.
     */
    public static final int FIX_TYPE_MASK = 0x7;
    public static final int USABLE_MASK = 0x8;
    public static final int TIME_GOOD_MASK = 0x10;
    public static final int DOP_GOOD_MASK = 0x20;
    public static final int ACCURATE_MASK = 0x40;
    public static final int DATA_VALID_MASK = 0x80;
    public static final int DOP_UPDATED_MASK = 0x100;
    public static final int POSITION_UPDATED_MASK = 0x200;

    @PropertyName("fixType")
    private FIXTYPE fixType;

    @PropertyName("usable")
    private boolean usable;

    @PropertyName("timeGood")
    private boolean timeGood;

    @PropertyName("dopGood")
    private boolean dopGood;

    @PropertyName("accurate")
    private boolean accurate;

    @PropertyName("dataValid")
    private boolean dataValid;

    @PropertyName("dopUpdated")
    private boolean dopUpdated;

    @PropertyName("positionUpdated")
    private boolean positionUpdated;

    @PropertyName("seconds")
    private int seconds;

    public Mob2GnssFlags() {
    }

    /**
     * Each mask is tested on its own, so any combination of flags is accepted; the fix type must
     * decode to 0..7 or setFixType throws.
     */
    public Mob2GnssFlags(int encodedFlags) {
        BitFieldHelper bits = new BitFieldHelper(encodedFlags);

        fixType = setFixType(bits.readBits(3));

        usable = bits.isSet(USABLE_MASK);

        timeGood = bits.isSet(TIME_GOOD_MASK);

        dopGood = bits.isSet(DOP_GOOD_MASK);

        accurate = bits.isSet(ACCURATE_MASK);

        dataValid = bits.isSet(DATA_VALID_MASK);

        dopUpdated = bits.isSet(DOP_UPDATED_MASK);

        positionUpdated = bits.isSet(POSITION_UPDATED_MASK);

        seconds = 0;
    }

    /**
     * Maps the raw value to a constant by ordinal: 0 gives NO_FIX, 3 gives FIX_3D and 7 gives
     * RESERVED_7, while anything outside 0..7 throws ArrayIndexOutOfBoundsException. It overloads
     * the public setFixType(FIXTYPE) by parameter type but returns the constant instead of
     * assigning it.
     */
    private FIXTYPE setFixType(int rawFixType) {
        return FIXTYPE.values()[rawFixType];
    }


    /**
     * Must read in the order writeToParcel writes: fix type by name, seven booleans as single
     * bytes, then seconds. Because the name is stored, reordering the enum is harmless here, but
     * renaming a constant makes valueOf throw IllegalArgumentException.
     */
    protected Mob2GnssFlags(Parcel in) {
        fixType = FIXTYPE.valueOf(in.readString());
        usable = in.readByte() != 0;
        timeGood = in.readByte() != 0;
        dopGood = in.readByte() != 0;
        accurate = in.readByte() != 0;
        dataValid = in.readByte() != 0;
        dopUpdated = in.readByte() != 0;
        positionUpdated = in.readByte() != 0;
        seconds = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name() throws NullPointerException when fixType is null, so an instance built with the
        // no-argument constructor needs setFixType before it is parcelled.
        dest.writeString(fixType.name());
        dest.writeByte((byte) (usable ? 1 : 0));
        dest.writeByte((byte) (timeGood ? 1 : 0));
        dest.writeByte((byte) (dopGood ? 1 : 0));
        dest.writeByte((byte) (accurate ? 1 : 0));
        dest.writeByte((byte) (dataValid ? 1 : 0));
        dest.writeByte((byte) (dopUpdated ? 1 : 0));
        dest.writeByte((byte) (positionUpdated ? 1 : 0));
        dest.writeInt(seconds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Mob2GnssFlags> CREATOR = new Creator<Mob2GnssFlags>() {
        @Override
        public Mob2GnssFlags createFromParcel(Parcel in) {
            return new Mob2GnssFlags(in);
        }

        @Override
        public Mob2GnssFlags[] newArray(int size) {
            return new Mob2GnssFlags[size];
        }
    };


    @Override
    public FIXTYPE getFixType() {
        return fixType;
    }

    public void setFixType(FIXTYPE fixType) {
        this.fixType = fixType;
    }

    @Override
    public boolean isDataValid() {
        return this.dataValid;
    }

    public void setDataValid(boolean dataValid) {
        this.dataValid = dataValid;
    }

    @Override
    public boolean isDopUpdated() {
        return this.dopUpdated;
    }

    public void setDopUpdated(boolean dopUpdated) {
        this.dopUpdated = dopUpdated;
    }

    /**
     * The flag decoded from ACCURATE_MASK answers the interface's isPaFlag.
     */
    @Override
    public boolean isPaFlag() {
        return this.accurate;
    }

    public void setAccurate(boolean accurate) {
        this.accurate = accurate;
    }

    @Override
    public boolean isDopGood() {
        return this.dopGood;
    }

    public void setDopGood(boolean dopGood) {
        this.dopGood = dopGood;
    }

    @Override
    public boolean isTimeGood() {
        return this.timeGood;
    }

    public void setTimeGood(boolean timeGood) {
        this.timeGood = timeGood;
    }

    @Override
    public boolean isUsable() {
        return this.usable;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    @Override
    public boolean isPositionUpdated() {
        return this.positionUpdated;
    }

    public void setPositionUpdated(boolean positionUpdated) {
        this.positionUpdated = positionUpdated;
    }

    @Override
    public int getSeconds() {
        return 0;
    }
}
