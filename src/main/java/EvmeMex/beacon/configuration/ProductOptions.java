package EvmeMex.beacon.configuration;

/**
 * One product entry of the beacon configuration file: the raw product name a beacon reports and
 * the HVIN registered for it.
 */
public class ProductOptions {
    private String productName;
    private String hvin;

    public String getProductName() {
        return productName;
    }

    public String getHvin() {
        return hvin;
    }
}
