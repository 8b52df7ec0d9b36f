/*
 * Builds a GeneralBeaconConfiguration for a product name and copies stored values from a map onto
 * it through its setters. Enum fields are applied only when present as strings, and they are
 * applied before the numeric fields. This order matters because the TAC limit and the callsign
 * rules read the location protocol and GPS flag. The MMSI, NRN serial number, NRN and callsign are
 * optional: a failure there is logged and skipped. A failure in any other numeric field propagates
 * to the caller.
 */
package EvmeMex.oceanprotocol.configurations;

import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;

import java.util.Map;

/**
 * This class maps a map of values to the properties of a GeneralBeaconConfiguration.
 */

public class GeneralBeaconConfigurationMapper {
    public static GeneralBeaconConfiguration map (Map<String,Object> map, String productName){
        GeneralBeaconConfiguration generalBeaconConfiguration = null;
        try{
            // Any failure to resolve the product name ends the mapping with null instead of a
            // partial object.
            generalBeaconConfiguration = BeaconIdentifier.createBeaconConfiguration(BeaconIdentifier.convertProductNameToOriginal(productName));
        } catch (Exception e){ return  null;} // We simply stop and return null if this fails.

        if(map !=null) {
            // GPS is forced on, so a callsign will later be accepted only if the mapped location
            // protocol is USER.
            generalBeaconConfiguration.setGpsFitted(true);
            if (map.get("product") instanceof String)
                generalBeaconConfiguration.setProduct(Product.valueOf((String) map.get("product")));
            if (map.get("identifier") instanceof String)
                generalBeaconConfiguration.setIdentifier(BeaconConfiguration.Identifier.valueOf((String) map.get("identifier")));
            if (map.get("locationProtocol") instanceof String)
                generalBeaconConfiguration.setLocationProtocol(BeaconConfiguration.LocationProtocol.valueOf((String) map.get("locationProtocol")));
            if (map.get("beaconType") instanceof String)
                generalBeaconConfiguration.setBeaconType(BeaconTypeEnum.valueOf((String) map.get("beaconType")));
            if (map.containsKey("configurationFlags")) {
                Map<String, Object> map1;
                // The nested value must itself be a map; a different type makes this cast throw
                // outside the inner try.
                map1 = (Map<String, Object>) map.get("configurationFlags");
                if (map1.containsKey("configurationFlags")) {
                    try {
                        // Get the value and convert to int
                        int flagsInt = ((Number) map1.get("configurationFlags")).intValue();

                        // Create new ConfigurationFlags with the integer value
                        ConfigurationFlags newFlags = new ConfigurationFlags(flagsInt);
                        generalBeaconConfiguration.setConfigurationFlags(newFlags);
                    } catch (Exception e) {
                        System.err.println("Failed to set main configurationFlags: " + e.getMessage());
                    }
                }
            }

            // Missing or non-numeric values here throw out of map(), since these calls are not
            // wrapped in a try.
            generalBeaconConfiguration.setSerialNumber(convertToInt(map.get("serialNumber")));
            // The direct setters store these values without the hex check or the
            // protocol-dependent range check.
            generalBeaconConfiguration.setAirCraftAddressDirectly(convertToInt(map.get("airCraftAddress")));
            // Converts the number to text because setTacNumber parses a string; for example 512
            // becomes "512".
            generalBeaconConfiguration.setTacNumber(Long.toString(((Number) map.get("tacNumber")).longValue()));
            generalBeaconConfiguration.setAirSerialDirectly(convertToInt(map.get("airSerial")));
            generalBeaconConfiguration.setOceanProtocolIdentifier(((Number) map.get("oceanProtocolIdentifier")).intValue());
            generalBeaconConfiguration.setNationalSerialNumber(((Number) map.get("nationalSerialNumber")).intValue());
            generalBeaconConfiguration.setBeaconNumber(((Number) map.get("beaconNumber")).intValue());
            try {
                generalBeaconConfiguration.setMmsi(Long.toString(((Number) map.get("mmsi")).longValue()));
            } catch (Exception e) {
                System.err.println("Failed to set MMSI: " + e.getMessage());
            }
            try {
                generalBeaconConfiguration.setNrnSerialNumber(convertToInt(map.get("nrnSerialNumber")));
            } catch (Exception e) {
                System.err.println("Failed to set NRN Serial Number: " + e.getMessage());
            }

            try {
                // Passing false applies the 920 to 949 range check; a stored value outside it is
                // logged and nrn stays 0.
                generalBeaconConfiguration.setNrn(convertToInt(map.get("nrn")),false);
            } catch (Exception e) {
                System.err.println("Failed to set NRN: " + e.getMessage());
            }
            try {
                generalBeaconConfiguration.setCallsign((String) map.get("callsign"));
            } catch (Exception e) {
                System.err.println("Failed to set callsign: " + e.getMessage());
            }
        }
        return generalBeaconConfiguration;
    }

    /**
     * Numbers are truncated by intValue(), so 3.9 gives 3; null is neither type and throws
     * IllegalArgumentException.
     */
    private static int convertToInt(Object value) {
        if (value instanceof String) { // Values may be stored as String
            return Integer.parseInt((String) value);
        } else if (value instanceof Number) {
            return ((Number) value).intValue();
        } else {
            throw new IllegalArgumentException("Cannot convert to int: " + value);
        }
    }
}
