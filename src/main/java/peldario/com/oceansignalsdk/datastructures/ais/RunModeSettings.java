/*
 * Bundles a friends list, general settings and own-ship settings into one object that is stored in
 * Firebase and passed between Android components as a parcel. The fields start null, since the
 * only public constructor is the empty one Firebase needs, and are filled by Firebase or the
 * setters. Parcelling writes a presence byte for the list followed by the list, then each settings
 * object as a tagged value, and the parcel constructor reads them back in that same order.
 */
package peldario.com.oceansignalsdk.datastructures.ais;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.util.ArrayList;

public class RunModeSettings implements Parcelable {
    @PropertyName("friendsList")
    public ArrayList<FriendStructure> mFriendsList;

    @PropertyName("generalSettings")
    public GeneralSettings mGeneralSettings;

    @PropertyName("ownshipSettings")
    public OwnshipSettings mOwnshipSettings;

    public RunModeSettings() {
        // Default constructor for Firebase
    }

    @Exclude
    public ArrayList<FriendStructure> getFriendsList() {
        return mFriendsList;
    }

    @Exclude
    public void setFriendsList(ArrayList<FriendStructure> friendsList) {
        mFriendsList = friendsList;
    }

    @Exclude
    public GeneralSettings getGeneralSettings() {
        return mGeneralSettings;
    }

    @Exclude
    public void setGeneralSettings(GeneralSettings generalSettings) {
        mGeneralSettings = generalSettings;
    }

    @Exclude
    public OwnshipSettings getOwnshipSettings() {
        return mOwnshipSettings;
    }

    @Exclude
    public void setOwnshipSettings(OwnshipSettings ownshipSettings) {
        mOwnshipSettings = ownshipSettings;
    }

    protected RunModeSettings(Parcel in) {
        // A leading byte of 0x01 means a list follows; any other byte means the list was null when
        // written, so nothing is read for it.
        if (in.readByte() == 0x01) {
            mFriendsList = new ArrayList<FriendStructure>();
            in.readList(mFriendsList, FriendStructure.class.getClassLoader());
        } else {
            mFriendsList = null;
        }
        // readValue returns null when null was written, so either settings object may be absent
        // after unparcelling.
        mGeneralSettings = (GeneralSettings) in.readValue(GeneralSettings.class.getClassLoader());
        mOwnshipSettings = (OwnshipSettings) in.readValue(OwnshipSettings.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker byte lets the reader tell a null list from an empty one.
        if (mFriendsList == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mFriendsList);
        }
        dest.writeValue(mGeneralSettings);
        dest.writeValue(mOwnshipSettings);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<RunModeSettings> CREATOR = new Parcelable.Creator<RunModeSettings>() {
        @Override
        public RunModeSettings createFromParcel(Parcel in) {
            return new RunModeSettings(in);
        }

        @Override
        public RunModeSettings[] newArray(int size) {
            return new RunModeSettings[size];
        }
    };
}
