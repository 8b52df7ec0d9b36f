/*
 * Stores a name, phone and mobile number, email and address for one beacon contact, all defaulting
 * to empty strings rather than null. Every field carries @Exclude, so the Firebase database mapper
 * reads and writes the contact through the getter and setter pairs instead.
 */
package EvmeMex.datastructures.beacon;

import com.google.firebase.database.Exclude;

@SuppressWarnings({"WeakerAccess", "unused"})
public class BeaconContact {

    // Email and address keep their empty-string defaults with this constructor.
    public BeaconContact(String name, String phoneNumber, String mobileNumber) {
        mName = name;
        mPhoneNumber = phoneNumber;
        mMobileNumber = mobileNumber;
    }

    // Firebase needs a public no-argument constructor to build objects read from the database;
    // with it, every field stays empty.
    @SuppressWarnings("UnusedDeclaration")
    public BeaconContact() { }

    public BeaconContact(String name, String phoneNumber, String mobileNumber, String emailAddress, String address) {
        mName = name;
        mPhoneNumber = phoneNumber;
        mMobileNumber = mobileNumber;
        mEmailAddress = emailAddress;
        mAddress = address;
    }

    @Exclude
    public String mName = "";
    @Exclude
    public String mPhoneNumber = "";
    @Exclude
    public String mMobileNumber = "";
    @Exclude
    public String mEmailAddress = "";
    @Exclude
    public String mAddress = "";

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public String getMobileNumber() {
        return mMobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        mMobileNumber = mobileNumber;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        mEmailAddress = emailAddress;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }
}
