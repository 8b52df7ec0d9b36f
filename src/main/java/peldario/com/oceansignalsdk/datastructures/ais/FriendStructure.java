/*
 * Pairs an MMSI number with a name for a friend entry, stored in Firebase under the names "mmsi"
 * and "friendName" and passed between components as a Parcelable. The alerting flag exists only at
 * runtime: it is excluded from the database and never written to the parcel. It therefore comes
 * back false after either kind of round trip.
 */
package peldario.com.oceansignalsdk.datastructures.ais;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class FriendStructure implements Parcelable {
    @PropertyName("mmsi")
    public int mMmsi;

    @PropertyName("friendName")
    public String mFriendName;

    @Exclude
    public boolean mIsAlerting;

    public FriendStructure(int mmsi, String friendName) {
        mMmsi = mmsi;
        mFriendName = friendName;
    }

    /**
     * The Firebase mapper needs this no-argument constructor. It leaves mMmsi at 0 and mFriendName
     * at null.
     */
    public FriendStructure() {

    }

    @Exclude
    public int getMmsi() {
        return mMmsi;
    }

    @Exclude
    public void setMmsi(int mmsi) {
        mMmsi = mmsi;
    }

    @Exclude
    public String getFriendName() {
        return mFriendName;
    }

    @Exclude
    public void setIsAlerting(boolean isAlerting) {
        mIsAlerting = isAlerting;
    }

    @Exclude
    public boolean getIsAlerting() {
        return mIsAlerting;
    }

    @Exclude
    public void setFriendName(String friendName) {
        mFriendName = friendName;
    }

    /**
     * Reads the int MMSI and then the name, the same order writeToParcel uses. mIsAlerting keeps
     * its default of false.
     */
    protected FriendStructure(Parcel in) {
        mMmsi = in.readInt();
        mFriendName = in.readString();
    }

    public static final Creator<FriendStructure> CREATOR = new Creator<FriendStructure>() {
        @Override
        public FriendStructure createFromParcel(Parcel in) {
            return new FriendStructure(in);
        }

        @Override
        public FriendStructure[] newArray(int size) {
            return new FriendStructure[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mMmsi);
        parcel.writeString(mFriendName);
    }
}
