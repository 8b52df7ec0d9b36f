/*
 * Account profile holding boat, contact and vendor details, GDPR consent, owned products and an
 * FCMTOKEN value. It maps to a database record through the annotated public fields and travels
 * between Android components as a Parcelable. Getters and setters are excluded from database
 * mapping, so the stored key names come only from the PropertyName annotations. The parcel
 * constructor and writeToParcel must keep the same field order.
 */
package peldario.com.oceansignalsdk.datastructures.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class AccountInformation implements Parcelable {

    /**
     * The no-argument constructor lets the Firebase database build instances when reading records.
     */
    public AccountInformation() {
    }

    /**
     * Reads in the same order writeToParcel writes; swapping two reads would shift values, so
     * that, for example, the boat type would land in mBoatUse.
     */
    protected AccountInformation(Parcel in) {
        mBoatType = in.readString();
        mBoatUse = in.readString();
        mCountry = in.readString();
        mEmail = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mVendor = in.readString();
        // The nested objects go through readValue, which also restores a null written by
        // writeValue; the class loader lets their CREATOR be found.
        mGDPR = (GDPR) in.readValue(GDPR.class.getClassLoader());
        mProducts = (Products) in.readValue(Products.class.getClassLoader());
        mFCMToken = in.readString();
    }

    /**
     * Leaves mFCMToken null, since this constructor takes no token.
     */
    public AccountInformation(String boatType, String boatUse, String country, String email, String firstName, String lastName,
                              String vendor, GDPR gdpr, Products products) {
        setBoatType(boatType);
        setBoatUse(boatUse);
        setCountry(country);
        setEmail(email);
        setFirstName(firstName);
        setLastName(lastName);
        setVendor(vendor);
        mGDPR = gdpr;
        mProducts = products;
    }

    /**
     * For instances made by the no-arg constructor, string fields start as "" rather than null,
     * while GDPR, Products and the token start as null.
     */
    @PropertyName("BOAT_TYPE") public String mBoatType = "";
    @PropertyName("BOAT_USE") public String mBoatUse = "";
    @PropertyName("COUNTRY") public String mCountry = "";
    @PropertyName("EMAIL") public String mEmail = "";
    @PropertyName("FIRST_NAME") public String mFirstName = "";
    @PropertyName("LAST_NAME") public String mLastName = "";
    @PropertyName("VENDOR") public String mVendor = "";
    @PropertyName("GDPR") public GDPR mGDPR;
    @PropertyName("PRODUCTS") public Products mProducts;
    @PropertyName("FCMTOKEN") public String mFCMToken;

    /**
     * Getters/Setters - excluded from the database mapping, the annotated fields are used instead
     */

    @Exclude
    public String getBoatType() {
        return mBoatType;
    }

    @Exclude
    public void setBoatType(String boatType) {
        this.mBoatType = boatType;
    }

    @Exclude
    public String getBoatUse() {
        return mBoatUse;
    }

    @Exclude
    public void setBoatUse(String boatUse) {
        this.mBoatUse = boatUse;
    }

    @Exclude
    public String getCountry() {
        return mCountry;
    }

    @Exclude
    public void setCountry(String country) {
        this.mCountry = country;
    }

    @Exclude
    public String getEmail() {
        return mEmail;
    }

    @Exclude
    public void setEmail(String email) {
        this.mEmail = email;
    }

    @Exclude
    public String getFirstName() {
        return mFirstName;
    }

    @Exclude
    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    @Exclude
    public String getLastName() {
        return mLastName;
    }

    @Exclude
    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    @Exclude
    public String getVendor() {
        return mVendor;
    }

    @Exclude
    public void setVendor(String vendor) {
        this.mVendor = vendor;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The token is written last, after the two nested objects, matching the read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBoatType);
        dest.writeString(mBoatUse);
        dest.writeString(mCountry);
        dest.writeString(mEmail);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mVendor);
        dest.writeValue(mGDPR);
        dest.writeValue(mProducts);
        dest.writeString(mFCMToken);
    }

    /**
     * Android looks this field up by name at runtime to rebuild instances from a parcel, so it has
     * no references in code.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AccountInformation> CREATOR = new Parcelable.Creator<AccountInformation>() {
        @Override
        public AccountInformation createFromParcel(Parcel in) {
            return new AccountInformation(in);
        }

        @Override
        public AccountInformation[] newArray(int size) {
            return new AccountInformation[size];
        }
    };
}
