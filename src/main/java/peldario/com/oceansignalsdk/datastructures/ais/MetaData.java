/*
 * Package-private holder for a generated WiFi password and a vendor string, passed between
 * components as a Parcelable. The fields themselves are package-private. The getters carry
 * @PropertyName with the field names, so Firebase maps each value through its getter and setter
 * pair under those names.
 */
package peldario.com.oceansignalsdk.datastructures.ais;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.PropertyName;

class MetaData implements Parcelable {
    String mGeneratedWifiPassword;

    String mVendor;


    public MetaData(){

    }

    /**
     * Sets only the password and leaves mVendor null.
     */
    public MetaData(String password){
        mGeneratedWifiPassword = password;
    }

    /**
     * Reads the password and then the vendor, in the same order that writeToParcel writes them. A
     * null written for either one comes back as null.
     */
    protected MetaData(Parcel in) {
        mGeneratedWifiPassword = in.readString();
        mVendor = in.readString();
    }

    public static final Creator<MetaData> CREATOR = new Creator<MetaData>() {
        @Override
        public MetaData createFromParcel(Parcel in) {
            return new MetaData(in);
        }

        @Override
        public MetaData[] newArray(int size) {
            return new MetaData[size];
        }
    };

    @PropertyName("mGeneratedWifiPassword")
    public String getGeneratedWifiPassword(){
        return mGeneratedWifiPassword;
    }

    public void setGeneratedWifiPassword(String generatedWifiPassword) {
        mGeneratedWifiPassword = generatedWifiPassword;
    }

    @PropertyName("mVendor")
    public String getVendor(){
        return mVendor;
    }

    public void setVendor(String vendor){
        mVendor = vendor;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mGeneratedWifiPassword);
        parcel.writeString(mVendor);
    }
}
