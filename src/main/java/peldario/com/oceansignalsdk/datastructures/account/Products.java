/*
 * Holds an account's owned products as one string-to-string map, stored under a single database
 * key and parcelled as a single value.
 */
package peldario.com.oceansignalsdk.datastructures.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.PropertyName;

import java.util.HashMap;

public class Products implements Parcelable {

    public Products() {
    }

    protected Products(Parcel in) {
        // readValue rebuilds the map written by writeValue; the raw cast means the entry types are
        // not checked here.
        ProductsMap = (HashMap) in.readValue(HashMap.class.getClassLoader());
    }

    /**
     * The map starts empty rather than null, for instances made by the no-arg constructor.
     */
    @PropertyName("OWNED_PRODUCTS")
    public HashMap<String, String> ProductsMap = new HashMap<String, String>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(ProductsMap);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Products> CREATOR = new Parcelable.Creator<Products>() {
        @Override
        public Products createFromParcel(Parcel in) {
            return new Products(in);
        }

        @Override
        public Products[] newArray(int size) {
            return new Products[size];
        }
    };
}
