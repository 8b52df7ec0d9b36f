/*
 * Holds three own-ship alert settings (a CPA value, a TCPA value and a CPA on/off flag) in a form
 * that both Firebase and Android parcels can carry. The annotated public fields give the database
 * keys, and the @Exclude accessors stop Firebase from mapping the getters and setters as extra
 * properties. The parcel constructor and writeToParcel must keep the same field order.
 */
package peldario.com.oceansignalsdk.datastructures.ais;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class OwnshipSettings implements Parcelable {
    @PropertyName("cpa")
    public int mCPA;

    @PropertyName("tcpa")
    public int mTCPA;

    @PropertyName("isCpaEnabled")
    public boolean mCpaEnabled;

    public OwnshipSettings(int CPA, int TCPA, boolean cpaEnabled) {
        mCPA = CPA;
        mTCPA = TCPA;
        mCpaEnabled = cpaEnabled;
    }

    /**
     * Firebase needs a public no-argument constructor to build the object before filling its
     * fields, so the values start at zero and false here.
     */
    public OwnshipSettings() {
        // Default Constructor for Firebase.
    }

    @Exclude
    public int getCpa() {
        return mCPA;
    }

    @Exclude
    public void setCpa(int CPA) {
        mCPA = CPA;
    }

    @Exclude
    public int getTcpa() {
        return mTCPA;
    }

    @Exclude
    public void setTcpa(int TCPA) {
        mTCPA = TCPA;
    }

    @Exclude
    public boolean getIsCpaEnabled() {
        return mCpaEnabled;
    }

    @Exclude
    public void setCpaEnabled(boolean cpaEnabled) {
        mCpaEnabled = cpaEnabled;
    }

    protected OwnshipSettings(Parcel in) {
        mCPA = in.readInt();
        mTCPA = in.readInt();
        // The flag travels as one byte, matching writeToParcel below; any non-zero byte reads as
        // true.
        mCpaEnabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCPA);
        dest.writeInt(mTCPA);
        dest.writeByte((byte) (mCpaEnabled ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<OwnshipSettings> CREATOR = new Parcelable.Creator<OwnshipSettings>() {
        @Override
        public OwnshipSettings createFromParcel(Parcel in) {
            return new OwnshipSettings(in);
        }

        @Override
        public OwnshipSettings[] newArray(int size) {
            return new OwnshipSettings[size];
        }
    };

    @Exclude
    public void setDefaults() {
        setCpa(1000);
        setTcpa(5000);
        setCpaEnabled(false);
    }
}
