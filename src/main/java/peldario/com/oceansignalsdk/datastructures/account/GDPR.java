/*
 * GDPR consent record nested in an account, holding a given flag, origin, text and timestamp. The
 * annotations map it to database keys, and it can be parcelled. The timestamp has no setter or
 * constructor argument, so it stays null unless the field is assigned or read from a record or
 * parcel.
 */
package peldario.com.oceansignalsdk.datastructures.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

public class GDPR implements Parcelable {

    public GDPR() {
    }

    protected GDPR(Parcel in) {
        // The flag travels as one byte: true is written as 1 and false as 0, and any non-zero byte
        // reads back as true.
        mConsentGiven = in.readByte() != 0;
        mConsentOrigin = in.readString();
        mConsentText = in.readString();
        // Using readValue and writeValue lets a null timestamp come back as null.
        mTimeStamp = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Sets only the three consent values; mTimeStamp stays null.
     */
    public GDPR(Boolean consentGiven, String consentOrigin, String consentText) {
        setConsentGiven(consentGiven);
        setConsentOrigin(consentOrigin);
        setConsentText(consentText);
    }

    /**
     * The database keys are exactly these annotated strings, and the values read must match them
     * as spelled.
     */
    @PropertyName("CONSCENT_GIVEN") public Boolean mConsentGiven = false;
    @PropertyName("CONSCENT_ORIGIN") public String mConsentOrigin = "";
    @PropertyName("CONSCENT_TEXT") public String mConsentText = "";
    @PropertyName("TIMESTAMP") public Long mTimeStamp;

    @Exclude
    public Boolean getConsentGiven() {
        return mConsentGiven;
    }

    @Exclude
    public void setConsentGiven(Boolean consentGiven) {
        this.mConsentGiven = consentGiven;
    }

    @Exclude
    public String getConsentOrigin() {
        return mConsentOrigin;
    }

    @Exclude
    public void setConsentOrigin(String consentOrigin) {
        this.mConsentOrigin = consentOrigin;
    }

    @Exclude
    public String getConsentText() {
        return mConsentText;
    }

    @Exclude
    public void setConsentText(String consentText) {
        this.mConsentText = consentText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is flag, origin, text, timestamp, the same order the Parcel constructor
        // reads.
        dest.writeByte((byte) (mConsentGiven ? 1 : 0));
        dest.writeString(mConsentOrigin);
        dest.writeString(mConsentText);
        dest.writeValue(mTimeStamp);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<GDPR> CREATOR = new Parcelable.Creator<GDPR>() {
        @Override
        public GDPR createFromParcel(Parcel in) {
            return new GDPR(in);
        }

        @Override
        public GDPR[] newArray(int size) {
            return new GDPR[size];
        }
    };
}
