/*
 * Maps short product names to a BeaconTypeEnum, and a beacon type to its one-character prefix
 * string; an unknown name or type throws a plain Exception rather than returning a default.
 */
package EvmeMex.helpers;

import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;

public class ProductCodingHelper {
    public static BeaconTypeEnum getBeaconType(String productName) throws Exception {
        switch (productName) {
            case "PLB450":
            case "PLB3":
                return BeaconTypeEnum.PLB;

            case "EPIRB3 P":
            case "EPIRB2 P":
            case "EPIRB3":
            case "EPIRB2":
            case "EPIRB V5":
            case "EPIRB V6":
                return BeaconTypeEnum.EPIRB;

            // Matching is exact and case-sensitive, so "plb3" or "PLB3 " lands here and throws; a
            // null name throws NullPointerException from the switch.
            default:
                throw new Exception("Can't convert product name");
        }
    }

    public static String getTacPrePend(BeaconTypeEnum beaconTypeEnum) throws Exception {
        switch (beaconTypeEnum) {
            case PLB:
                return "3";

            case EPIRB:
                return "1";

            default:
                throw new Exception(String.format("%s does not have a map", beaconTypeEnum));
        }
    }
}
