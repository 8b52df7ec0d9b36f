/*
 * Stores a user's choice of display units for six quantities, each as an enum. The Firebase mapper
 * saves them under the names given by @PropertyName. For a parcel, each is written as its enum
 * ordinal and read back by indexing values(), so both sides must use the same enum definitions.
 * setDefaults selects the metric set, with speed in KPH.
 */
package peldario.com.oceansignalsdk.datastructures.ais;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class GeneralSettings implements Parcelable {

    /**
     * Each enum's ordinal is its position in its list and is the value sent through a Parcel. For
     * example, NAUTICAL_MILES is written as 2, so reordering constants changes what a given number
     * decodes to.
     */
    public enum DISTANCE_UNITS {
        MILES,
        KILOMETRES,
        NAUTICAL_MILES
    }

    public enum LENGTH_UNITS {
        METRES,
        FEET
    }

    public enum TEMPERATURE_UNITS {
        CENTIGRADE,
        FAHRENHEIT
    }

    public enum DEPTH_UNITS {
        METRES,
        FEET,
        FATHOMS
    }

    public enum SPEED_UNITS {
        KPH,
        MPS,
        KNOTS,
        MPH
    }

    public enum ALTITUDE_UNITS {
        FEET,
        METRES
    }

    @PropertyName("distanceUnits")
    public DISTANCE_UNITS mDistanceUnits;
    @PropertyName("lengthUnits")
    public LENGTH_UNITS mLengthUnits;
    @PropertyName("temperatureUnits")
    public TEMPERATURE_UNITS mTemperatureUnits;
    @PropertyName("depthUnits")
    public DEPTH_UNITS mDepthUnits;
    @PropertyName("speedUnits")
    public SPEED_UNITS mSpeedUnits;
    @PropertyName("altitudeUnits")
    public ALTITUDE_UNITS mAltitudeUnits;

    public GeneralSettings(DISTANCE_UNITS distanceUnits, LENGTH_UNITS lengthUnits, TEMPERATURE_UNITS temperatureUnits,
                           DEPTH_UNITS depthUnits, SPEED_UNITS speedUnits, ALTITUDE_UNITS altitudeUnits) {
        mDistanceUnits = distanceUnits;
        mLengthUnits = lengthUnits;
        mTemperatureUnits = temperatureUnits;
        mDepthUnits = depthUnits;
        mSpeedUnits = speedUnits;
        mAltitudeUnits = altitudeUnits;
    }

    /**
     * Leaves every unit null. Call setDefaults or assign all six units before writeToParcel,
     * because it calls ordinal() on each field.
     */
    public GeneralSettings() {

    }

    @Exclude
    public void setDefaults() {
        setDistanceUnits(DISTANCE_UNITS.KILOMETRES);
        setLengthUnits(LENGTH_UNITS.METRES);
        setTemperatureUnits(TEMPERATURE_UNITS.CENTIGRADE);
        setDepthUnits(DEPTH_UNITS.METRES);
        setSpeedUnits(SPEED_UNITS.KPH);
        setAltitudeUnits(ALTITUDE_UNITS.METRES);
    }

    @Exclude
    public DISTANCE_UNITS getDistanceUnits() {
        return mDistanceUnits;
    }

    @Exclude
    public void setDistanceUnits(DISTANCE_UNITS distanceUnits) {
        mDistanceUnits = distanceUnits;
    }


    @Exclude
    public LENGTH_UNITS getLengthUnits() {
        return mLengthUnits;
    }

    @Exclude
    public void setLengthUnits(LENGTH_UNITS lengthUnits) {
        mLengthUnits = lengthUnits;
    }


    @Exclude
    public TEMPERATURE_UNITS getTemperatureUnits() {
        return mTemperatureUnits;
    }

    @Exclude
    public void setTemperatureUnits(TEMPERATURE_UNITS temperatureUnits) {
        mTemperatureUnits = temperatureUnits;
    }


    @Exclude
    public DEPTH_UNITS getDepthUnits() {
        return mDepthUnits;
    }

    @Exclude
    public void setDepthUnits(DEPTH_UNITS depthUnits) {
        mDepthUnits = depthUnits;
    }


    @Exclude
    public SPEED_UNITS getSpeedUnits() {
        return mSpeedUnits;
    }

    @Exclude
    public void setSpeedUnits(SPEED_UNITS speedUnits) {
        mSpeedUnits = speedUnits;
    }


    @Exclude
    public ALTITUDE_UNITS getAltitudeUnits() {
        return mAltitudeUnits;
    }

    @Exclude
    public void setAltitudeUnits(ALTITUDE_UNITS altitudeUnits) {
        mAltitudeUnits = altitudeUnits;
    }

    protected GeneralSettings(Parcel in) {
        // The int read here is an ordinal from writeToParcel. For example, 1 gives KILOMETRES. A
        // value outside 0..2 would throw ArrayIndexOutOfBoundsException.
        mDistanceUnits = DISTANCE_UNITS.values()[in.readInt()];
        mLengthUnits = LENGTH_UNITS.values()[in.readInt()];
        mTemperatureUnits = TEMPERATURE_UNITS.values()[in.readInt()];
        mDepthUnits = DEPTH_UNITS.values()[in.readInt()];
        mSpeedUnits = SPEED_UNITS.values()[in.readInt()];
        mAltitudeUnits = ALTITUDE_UNITS.values()[in.readInt()];
    }

    public static final Creator<GeneralSettings> CREATOR = new Creator<GeneralSettings>() {
        @Override
        public GeneralSettings createFromParcel(Parcel in) {
            return new GeneralSettings(in);
        }

        @Override
        public GeneralSettings[] newArray(int size) {
            return new GeneralSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the six ordinals in the same order that the Parcel constructor reads them back.
        parcel.writeInt(mDistanceUnits.ordinal());
        parcel.writeInt(mLengthUnits.ordinal());
        parcel.writeInt(mTemperatureUnits.ordinal());
        parcel.writeInt(mDepthUnits.ordinal());
        parcel.writeInt(mSpeedUnits.ordinal());
        parcel.writeInt(mAltitudeUnits.ordinal());
    }
}
