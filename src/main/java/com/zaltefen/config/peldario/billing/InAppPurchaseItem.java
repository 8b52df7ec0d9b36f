/*
 * A mutable holder of four strings (name, description, price and product id) describing one
 * purchasable product, which can be written to an Android Parcel and rebuilt from one.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Any of the four may be null, because Parcel string
 * writing accepts null.
 */
package com.zaltefen.config.peldario.billing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One product offered for in-app purchase, as shown in a row of the purchase list. Parcelable so
 * the list travels to InAppPurchaseFragment in its arguments.
 */
public class InAppPurchaseItem implements Parcelable {
    private String name;
    private String description;
    private String price;
    private String productId;

    /**
     * Lets callers build an empty item and fill it through the setters.
     */
    public InAppPurchaseItem() {
    }

    /**
     * Read order must match writeToParcel.
     */
    protected InAppPurchaseItem(Parcel in) {
        name = in.readString();
        description = in.readString();
        price = in.readString();
        productId = in.readString();
    }

    /**
     * The Parcelable contract requires this static field; the system uses it to rebuild single
     * items and arrays of items from a parcel.
     */
    public static final Creator<InAppPurchaseItem> CREATOR = new Creator<InAppPurchaseItem>() {
        @Override
        public InAppPurchaseItem createFromParcel(Parcel in) {
            return new InAppPurchaseItem(in);
        }

        @Override
        public InAppPurchaseItem[] newArray(int size) {
            return new InAppPurchaseItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(price);
        parcel.writeString(productId);
    }
}
