/*
 * Extends the Class B record with four extended-dimension strings. The outer record creates this
 * class only when the product name contains the Class A constant. Its Parcel form is the full
 * Class B form followed by the four strings, which writeToParcel writes and the Parcel constructor
 * reads back through CREATOR.
 */
package peldario.com.oceansignalsdk.datastructures.ais;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;

/**
 * A Class B record plus four extended dimensions, parcelled after the Class B fields.
 */
public class AISDeviceDataStructureClassA extends AISDeviceDataStructureClassB implements Parcelable{

    // Extended dimensions
    String mDimensionExtA = "";
    /**
     * All four strings start as "", so the getters return empty text rather than null until a
     * setter or a parcel assigns them.
     */
    String mDimensionExtB = "";
    String mDimensionExtC = "";
    String mDimensionExtD = "";

    public AISDeviceDataStructureClassA() {
    }

    /**
     * Reads the Class B fields, then the four values in the order writeToParcel writes them.
     * Changing either side alone misplaces them.
     */
    protected AISDeviceDataStructureClassA(Parcel in) {
        super(in);
        mDimensionExtA = in.readString();
        mDimensionExtB = in.readString();
        mDimensionExtC = in.readString();
        mDimensionExtD = in.readString();
    }

    @Exclude
    public String getDimensionExtA() {
        return mDimensionExtA;
    }

    @Exclude
    public void setDimensionExtA(String mDimensionExtA) {
        this.mDimensionExtA = mDimensionExtA;
    }

    @Exclude
    public String getDimensionExtB() {
        return mDimensionExtB;
    }

    @Exclude
    public void setDimensionExtB(String mDimensionExtB) {
        this.mDimensionExtB = mDimensionExtB;
    }

    @Exclude
    public String getDimensionExtC() {
        return mDimensionExtC;
    }

    @Exclude
    public void setDimensionExtC(String mDimensionExtC) {
        this.mDimensionExtC = mDimensionExtC;
    }

    @Exclude
    public String getDimensionExtD() {
        return mDimensionExtD;
    }

    @Exclude
    public void setDimensionExtD(String mDimensionExtD) {
        this.mDimensionExtD = mDimensionExtD;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, so the Class B fields come before the four extended
        // strings, just as super(in) reads them first.
        super.writeToParcel(dest, flags);
        dest.writeString(mDimensionExtA);
        dest.writeString(mDimensionExtB);
        dest.writeString(mDimensionExtC);
        dest.writeString(mDimensionExtD);
    }

    /**
     * This subclass declares its own CREATOR, so a parcel holding it is rebuilt as Class A,
     * together with its four extra strings.
     */
    public static final Parcelable.Creator<AISDeviceDataStructureClassA> CREATOR = new Parcelable.Creator<AISDeviceDataStructureClassA>() {

        @Override
        public AISDeviceDataStructureClassA createFromParcel(Parcel source) {
            return new AISDeviceDataStructureClassA(source);
        }

        @Override
        public AISDeviceDataStructureClassA[] newArray(int size) {
            return new AISDeviceDataStructureClassA[size];
        }

    };
}
