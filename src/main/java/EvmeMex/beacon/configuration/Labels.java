/*
 * Read-only carrier for a country's label settings: a label number plus an extension and several
 * UPC barcode strings, which start as empty strings rather than null and can only be read through
 * getters.
 */
package EvmeMex.beacon.configuration;

public class Labels {
    /**
     * Stays 0 when nothing assigns it.
     */
    private int labelNumber;
    private String acrExtension = "";
    private String upcBarcodeV5Cat1 = "";
    private String upcBarcodeV5Cat2 = "";
    private String upcBarcodeV5Class3 = "";
    private String upcBarcodeV6Cat1 = "";
    private String upcBarcodeV6Cat2 = "";
    private String upcBarcodePlb450 = "";

    public int getLabelNumber() {
        return labelNumber;
    }

    public String getAcrExtension() {
        return acrExtension;
    }

    public String getUpcBarcodeV5Cat1() {
        return upcBarcodeV5Cat1;
    }

    public String getUpcBarcodeV5Cat2() {
        return upcBarcodeV5Cat2;
    }

    public String getUpcBarcodeV5Class3() {
        return upcBarcodeV5Class3;
    }

    public String getUpcBarcodeV6Cat1() {
        return upcBarcodeV6Cat1;
    }

    public String getUpcBarcodeV6Cat2() {
        return upcBarcodeV6Cat2;
    }

    public String getUpcBarcodePlb450() {
        return upcBarcodePlb450;
    }
}
