/*
 * Holds the latest firmware version string as a Firebase database model that can also be passed
 * between Android components as a Parcelable. The database maps the public field under the key
 * "latest", and the parcel carries only that one string.
 */
package peldario.com.oceansignalsdk.datastructures.firmware;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class Firmware implements Parcelable {

    @PropertyName("latest")
    public String mLatestFirmware = "";

    public Firmware() {
        // Default constructor is required for calls to DataSnapshot.getValue(Firmware.class)
    }

    public Firmware(String latestFirmware) {
        setLatestFirmware(latestFirmware);
    }

    /**
     * Excluded from database mapping, so the annotated field is the only property read and
     * written.
     */
    @Exclude
    public String getLatestFirmware() {
        return mLatestFirmware;
    }

    @Exclude
    public void setLatestFirmware(String latestFirmware) {
        mLatestFirmware = latestFirmware;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLatestFirmware);
    }

    /**
     * Reads the string in the same position that writeToParcel wrote it, so any added field must
     * keep the same order in both.
     */
    protected Firmware(Parcel in) {
        mLatestFirmware = in.readString();
    }

    public static final Creator<Firmware> CREATOR = new Creator<Firmware>() {
        @Override
        public Firmware createFromParcel(Parcel in) {
            return new Firmware(in);
        }

        @Override
        public Firmware[] newArray(int size) {
            return new Firmware[size];
        }
    };
}
