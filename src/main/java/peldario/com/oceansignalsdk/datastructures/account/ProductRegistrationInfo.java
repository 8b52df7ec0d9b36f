/*
 * Registration record for one product: product, serial, seller, purchase date and battery expiry,
 * mapped to lower-camel-case database keys by the annotations. Unlike the account classes it is
 * not parcelable, and its getters and setters carry no Exclude annotation. Dates are held as plain
 * long numbers.
 */
package peldario.com.oceansignalsdk.datastructures.account;

import com.google.firebase.database.PropertyName;

public class ProductRegistrationInfo {

    /**
     * The numeric fields start at 0 and the string fields at null, for instances made by the
     * no-arg constructor.
     */
    @PropertyName("batteryExpiry") public long mBatteryExpiry = 0;
    @PropertyName("product") public String mProduct;
    @PropertyName("purchaseDate") public long mPurchaseDate = 0;
    @PropertyName("purchasedFrom") public String mPurchasedFrom;
    @PropertyName("serial") public String mSerial;

    /**
     * The empty constructor lets the database mapper create instances before filling the fields.
     */
    public ProductRegistrationInfo() {}

    /**
     * The parameter order (product, serial, expiry, purchase date, seller) differs from the field
     * order, so callers must match it by position.
     */
    public ProductRegistrationInfo(String Product, String Serial, long BatteryExpiry,
                                   long PurchaseDate, String PurchasedFrom) {
        mProduct = Product;
        mSerial = Serial;
        mBatteryExpiry = BatteryExpiry;
        mPurchaseDate = PurchaseDate;
        mPurchasedFrom = PurchasedFrom;
    }

    public long getBatteryExpiry() {
        return mBatteryExpiry;
    }

    public void setBatteryExpiry(long batteryExpiry) {
        this.mBatteryExpiry = batteryExpiry;
    }

    public String getProduct() {
        return mProduct;
    }

    public void setProduct(String product) {
        this.mProduct = product;
    }

    public long getPurchaseDate() {
        return mPurchaseDate;
    }

    public void setPurchaseDate(long purchaseDate) {
        this.mPurchaseDate = purchaseDate;
    }

    public String getPurchasedFrom() {
        return mPurchasedFrom;
    }

    public void setPurchasedFrom(String purchasedFrom) {
        this.mPurchasedFrom = purchasedFrom;
    }

    public String getSerial() {
        return mSerial;
    }

    public void setSerial(String serial) {
        this.mSerial = serial;
    }
}
