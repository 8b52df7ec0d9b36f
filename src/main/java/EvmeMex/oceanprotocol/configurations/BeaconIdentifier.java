/*
 * Translates between short product codes and display names, and builds the matching configuration
 * object. createBeaconConfiguration picks the configuration class from the code and passes it the
 * display name from convertProductName; convertProductNameToOriginal maps display names back to
 * codes. Unknown input throws a plain Exception in each converting method.
 */
package EvmeMex.oceanprotocol.configurations;

public class BeaconIdentifier {

    public final static String PLB450 = "PLB450";
    public final static String PLB3 = "PLB3";
    public final static String EPIRB_2_PRO = "EPIRB2 Pro";
    public final static String EPIRB_3 = "EPIRB3";
    public final static String EPIRB_3_PRO = "EPIRB3 Pro";
    public final static String EPIRB_2 = "EPIRB2";
    public final static String EPIRB_V5 = "GlobalFix V5";
    public final static String EPIRB_V6 = "GlobalFix V6";
    /**
     * Product class code that isProductClass3 tests for.
     */
    public final static String PRODUCT_CODE_EPIRB_V6_CLASS_3 = "045";
    public final static String MOB2 = "MOB2";
    public final static String S200SART = "S200";
    public final static String M200 = "M200";
    public final static String PLB2 = "PLB2";
    public final static String ACR_SART = "Pathfinder AIS SART";

    /**
     * Its EPIRB and PLB codes are the same set ProductCodingHelper.getBeaconType accepts; codes
     * that convertProductName knows, such as "MOB2", still throw here.
     */
    public static GeneralBeaconConfiguration createBeaconConfiguration(String inProductName) throws Exception {
        switch (inProductName) {
            case "EPIRB3":
            case "EPIRB3 P":
            case "EPIRB2":
            case "EPIRB2 P":
            case "EPIRB V5":
            case "EPIRB V6":
                // Example: "EPIRB V6" builds an Epirb3Configuration named "GlobalFix V6"; all six
                // EPIRB codes share that class.
                return new Epirb3Configuration(convertProductName(inProductName));

            case PLB3:
            case PLB450:
                return new Plb3Configuration(convertProductName(inProductName));

            default:
                throw new Exception("Can't create Beacon Configuration for productName: " + inProductName);
        }
    }

    public static String convertProductName(String inName) throws Exception {
        switch (inName) {
            case "EPIRB3":
                return BeaconIdentifier.EPIRB_3;

            case "EPIRB3 P":
                return BeaconIdentifier.EPIRB_3_PRO;

            case "EPIRB2":
                return BeaconIdentifier.EPIRB_2;

            case "EPIRB2 P":
                return BeaconIdentifier.EPIRB_2_PRO;

            case "EPIRB V5":
                return BeaconIdentifier.EPIRB_V5;

            case "EPIRB V6":
                return BeaconIdentifier.EPIRB_V6;

            case PLB3:
                return BeaconIdentifier.PLB3;

            case PLB450:
                return BeaconIdentifier.PLB450;

            // The ORG_ constants are the code side for the non-EPIRB, non-PLB products: ORG_S200
            // "S200SART" becomes "S200" and ORG_PATH_AIS "PATH AIS" becomes "Pathfinder AIS SART",
            // while MOB2 and M200 map to the same text.
            case ORG_MOB2:
                return MOB2;

            case ORG_S200:
                return S200SART;

            case ORG_PATH_AIS:
                return ACR_SART;

            case ORG_M200:
                return M200;

            default:
                throw new Exception("Can't convert product name");
        }
    }

    /**
     * Inverse of convertProductName for the EPIRB, PLB, S200 and Pathfinder entries only; "MOB2"
     * and "M200" reach the default and throw, so a round trip through both methods does not hold
     * for them.
     */
    public static String convertProductNameToOriginal(String inName) throws Exception {
        switch (inName) {
            case EPIRB_3:
                return "EPIRB3";

            case EPIRB_3_PRO:
                return "EPIRB3 P";

            case EPIRB_2:
                return "EPIRB2";

            case EPIRB_2_PRO:
                return "EPIRB2 P";

            case EPIRB_V5:
                return "EPIRB V5";

            case EPIRB_V6:
                return "EPIRB V6";

            case PLB3:
                return BeaconIdentifier.PLB3;

            case PLB450:
                return BeaconIdentifier.PLB450;

            case S200SART:
                return ORG_S200;

            case ACR_SART:
                return ORG_PATH_AIS;

            default:
                throw new Exception("Can't convert product name");
        }
    }

    /**
     * Exact, case-sensitive match against the code; a null argument throws NullPointerException.
     */
    public static boolean isProductClass3(String inProductClass) {
        if (inProductClass.equals(PRODUCT_CODE_EPIRB_V6_CLASS_3))
            return true;

        return false;
    }

    /**
     * Declared after their use, which switch labels allow because these are compile-time constant
     * strings.
     */
    public static final String ORG_M200 = "M200";
    public static final String ORG_MOB2 = "MOB2";
    public static final String ORG_S200 = "S200SART";
    public static final String ORG_PATH_AIS = "PATH AIS";
}
