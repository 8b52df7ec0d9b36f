/*
 * Holds fixed vendor name strings and checks a product name against eight accepted values by
 * exact, case-sensitive match; a null product throws NullPointerException.
 */
package com.zaltefen.config.peldario.vendor;

public final class Vendor {

    public static String VendorName = "Ocean Signal";
    public static String VendorNameFull = "Ocean Signal Ltd";
    public static String GDPR_ORIGIN = "Android";

    public static boolean isBeaconProductValid(String product) {
        switch (product) {
            case "S200":
            case "M200":
            case "PLB3":
            case "EPIRB3":
            case "EPIRB3 Pro":
            case "MOB2":
            case "EPIRB2":
            case "EPIRB2 Pro":
                return true;
        }
        return false;
    }
}
