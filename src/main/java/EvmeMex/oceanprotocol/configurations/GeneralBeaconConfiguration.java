/*
 * Holds one beacon's programmable identity fields and checks each value against its allowed range
 * when it is set. The constructor applies defaults, then takes the beacon type, product and
 * configuration flags from the product generation. Several setters depend on state set earlier:
 * the TAC limit, air-serial ranges and callsign rules all read the location protocol, and the
 * callsign also reads whether GPS is fitted. So the protocol and GPS setting must be set first.
 * The two character-code arrays are mirrored into string-keyed maps, so Firebase stores the maps
 * under the array names while the arrays themselves are excluded.
 */
package EvmeMex.oceanprotocol.configurations;

import EvmeMex.oceanprotocol.parser.helpers.BaudotToCharConverter;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;
import EvmeMex.oceanprotocol.parser.helpers.StringHelpers;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class GeneralBeaconConfiguration extends BeaconConfiguration {

    /**
     * matches() needs the whole string to be hex digits, so an empty string or "0x1F" is rejected.
     */
    private static final Pattern HEXADECIMAL_PATTERN = Pattern.compile("\\p{XDigit}+");
    private int mmsi;
    private int beaconNumber;
    private int serialNumber;
    private int tacNumber;
    private int airSerial;
    /**
     * Kept out of Firebase; the stored copy is airOpDesMap, rebuilt by setAirOpDes.
     */
    @Exclude
    private int[] airOpDes;
    //NOTE: These are redundant and used only for creating payload for map.
    // We don't care if the keys are numbered 0-2 or 1-3 or 'hello'.
    // All that matters as long as the values are there.
    @PropertyName("airOpDes")
    private Map<String, Integer> airOpDesMap;
    private int airCraftAddress;
    private int nationalSerialNumber;
    private boolean isFloatFree;
    /**
     * Starts empty, so a configuration whose callsign was never set returns "" rather than null.
     */
    private String callsign = "";
    /**
     * Read and written through the OceanProtocolIdentifier accessors, which perform no range
     * check.
     */
    private int protocol;
    /**
     * Excluded like airOpDes; persisted through airRegMarksMap instead.
     */
    @Exclude
    private int[] airRegMarks;
    @PropertyName("airRegMarks")
    private Map<String, Integer> airRegMarksMap;
    private int nrn;
    private int nrnSerialNumber;


    public GeneralBeaconConfiguration(BeaconConfiguration.Model model, String name) {
        super(model, name);
        // loadDefaults runs first. The type and product it sets are then replaced by those derived
        // from the product generation, so only its GPS-fitted setting survives.
        loadDefaults();
        super.setBeaconType(getProductType(getProductGeneration()));
        super.setProduct(getProduct(getProductGeneration()));
        ConfigurationFlags configurationFlags = new ConfigurationFlags(getProductGeneration());
        setConfigurationFlags(configurationFlags);
    }

    public boolean isMorsePEnabled() {
        return super.getConfigurationFlags().getMorsePOn();
    }

    public void setMorsePEnabled(int morsePEnabled) {
        // Only 0 and 1 are acted on; any other value leaves the flag as it was.
        switch (morsePEnabled){
            case 0:
                super.getConfigurationFlags().setMorsePOn(false);
                break;
            case 1:
                super.getConfigurationFlags().setMorsePOn(true);
                break;
        }
    }

    @Override
    public void loadDefaults(){
        super.setGpsFitted(true);
        super.setBeaconType(BeaconTypeEnum.PLB);
        super.setProduct(Product.PLB);
    }

    public int getMmsi() {
        return mmsi;
    }

    public void setMmsi(String mmsi) {
        // Length is checked before parsing, so "12345" fails here; non-digit text fails in
        // parseInt with a NumberFormatException.
        if (mmsi.length() < 6) {
            throw new IllegalArgumentException(String.format("MMSI must be 6 characters, you provided '%s'",mmsi));
        }
        int parsed = Integer.parseInt(mmsi);
        // A 7-digit string passes the length check but fails here, for example "1000000" parses to
        // 1000000, which is above 999999.
        if (parsed > 999999 || parsed < 0) {
            throw new IllegalArgumentException(String.format("MMSI number out of range, you provided %d, lower limit is %d, upper limit is 999999", parsed,0));
        } else {
            this.mmsi = parsed;
        }
    }


    public int getBeaconNumber() {
        return beaconNumber;
    }

    public void setBeaconNumber(int beaconNumber) {
        if (beaconNumber > 15 || beaconNumber < 0) {
            throw new IllegalArgumentException(String.format("beaconNumber out of range, you provided %d, lower limit is %d, upper limit is 15", beaconNumber, 0));
        } else {
            this.beaconNumber = beaconNumber;
        }
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        if (serialNumber > 16383 || serialNumber < 1) {
            throw new IllegalArgumentException(String.format("serial number out of range, you provided %d, lower limit is %d, upper limit is 16383", serialNumber, 1));
        } else {
            this.serialNumber = serialNumber;
        }
    }

    public int getTacNumber() {
        return tacNumber;
    }

    public void setTacNumber(String tacNumber) {
        int parsed = Integer.parseInt(tacNumber);
        // The location protocol must already be set; for example "950" is rejected under RLS but
        // accepted under any other protocol.
        int upperlimit = getLocationProtocol() == BeaconConfiguration.LocationProtocol.RLS ? 949 : 1023;
        if (parsed > upperlimit || parsed < 1) {
            throw new IllegalArgumentException(String.format("TAC number out of range, you provided %s, lower limit is %d, upper limit is %d", tacNumber, 1,upperlimit));
        }
        this.tacNumber = parsed;
    }

    public int getAirSerial() {
        return airSerial;
    }

    public void setAirSerial(String airSerial) {
        int parsed = Integer.parseInt(airSerial);
        int upperlimit;
        int lowerlimit;
        // USER allows 0 to 4095 and STANDARD allows 1 to 511, so "0" is valid only under USER; any
        // other protocol throws before parsing is checked.
        switch (getLocationProtocol()) {
            case USER:
                upperlimit = 4095;
                lowerlimit=0;
                break;
            case STANDARD:
                upperlimit = 511;
                lowerlimit=1;
                break;
            case NONE:
            default:
                throw new IllegalArgumentException("setAirSerial called but protocol selection is not USER or STANDARD");
        }
        if (parsed > upperlimit || parsed < lowerlimit) {
            throw new IllegalArgumentException(String.format("airSerial number out of range, you provided %d, lower limit is %d, upper limit is %d", parsed, lowerlimit,upperlimit));
        }
        this.airSerial = parsed;
    }

    /**
     * Skips both the protocol and range checks, so stored values can be loaded whatever the
     * current protocol is.
     */
    public void setAirSerialDirectly(int airSerial) {
        this.airSerial = airSerial;
    }

    @Exclude
    public int[] getAirOpDes() {
        return airOpDes;
    }

    @Exclude
    public void setAirOpDes(String airOpDes) {
        String upperAirOpDes = airOpDes.toUpperCase();
        char[] chars = upperAirOpDes.toCharArray();
        int[] tempAirOpDes = new int[3];
        // Only the first three characters are checked and converted; anything after them is
        // ignored, so "abcd" gives the codes for "ABC".
        if (chars.length < tempAirOpDes.length) {
            throw new IllegalArgumentException(String.format("Operator designator must be 3 characters, you provided '%s'", airOpDes));
        }
        for (int i = 0; i < tempAirOpDes.length; i++) {
            if (!StringHelpers.IsAsciiLetter(chars[i])) {
                throw new IllegalArgumentException("Invalid character in Aircraft Registration Markings");
            }
            tempAirOpDes[i] = BaudotToCharConverter.CharToBaudot(chars[i]);
        }
        this.airOpDes = tempAirOpDes;

        // Refresh the map each time new array value is set.
        // Used for Firebase which can't handle int arrays.
        this.airOpDesMap = new HashMap<>();
        // Keys are "0", "1" and "2", one per code in array order.
        for (int i = 0; i < this.airOpDes.length; i++) {
            airOpDesMap.put(String.valueOf(i), this.airOpDes[i]);
        }
        this.setAirOpDesMap(airOpDesMap);
    }


    public int getAirCraftAddress() {
        return airCraftAddress;
    }

    /**
     * Stores the value as given, with no hex parsing or check.
     */
    public void setAirCraftAddressDirectly(int airCraftAddress) {
        this.airCraftAddress = airCraftAddress;
    }

    public void setAirCraftAddress(String airCraftAddress) {
        if (!HEXADECIMAL_PATTERN.matcher(airCraftAddress).matches())
            throw new IllegalArgumentException("Air Address is not a hexadecimal number");
        // Hex digits beyond int range still throw, for example "80000000" makes parseInt fail with
        // a NumberFormatException.
        this.airCraftAddress = Integer.parseInt(airCraftAddress, 16);
    }

    public int getNationalSerialNumber() {
        return nationalSerialNumber;
    }

    public void setNationalSerialNumber(int nationalSerialNumber) {
        if (nationalSerialNumber > 262143 || nationalSerialNumber < 0) {
            throw new IllegalArgumentException(String.format("National Serial Number out of range, you provided %d, lower limit is %d, upper limit is %d", nationalSerialNumber, 0,262143));
        }

        this.nationalSerialNumber = nationalSerialNumber;
    }

    public boolean isFloatFree() {
        return isFloatFree;
    }
    public void setFloatFree(boolean floatFree) {
        isFloatFree = floatFree;
    }

    public String getCallsign() {
        return callsign;
    }

    public void setCallsign(String callsign) {
        // The GPS flag and location protocol must be set before this call: GPS-fitted products
        // need USER and products without GPS need NONE.
        if (isGpsFitted() && getLocationProtocol() != BeaconConfiguration.LocationProtocol.USER)
            throw new IllegalArgumentException("Before setting callsign, make sure location protocol is USER if product has GPS");
        if (!isGpsFitted() && getLocationProtocol() != BeaconConfiguration.LocationProtocol.NONE)
            throw new IllegalArgumentException("Before setting callsign, make sure location protocol is NONE if product does not have GPS");
        StringBuilder sb = new StringBuilder();

        // Trimming happens before the length check, so " AB12 " counts as 4 characters.
        callsign = callsign.trim();
        int callLen = callsign.length();

        if (callLen < 4 || callLen > 7)
            throw new IllegalArgumentException("Callsign must be 4 to 7 characters long");

        String paddedCallsign = callsign.toUpperCase();
        // The first four characters are checked against the allowed call characters; every
        // character after them must be a digit.
        for (int i = 0; i < 4; i++) {
            char c = paddedCallsign.toCharArray()[i];
            if (!StringHelpers.IsAllowedCallChar(c))
                throw new IllegalArgumentException("Callsign contains invalid character");
            sb.append(c);
        }
        //now do numbers (this can be empty if there are only 4 characters)
        if (paddedCallsign.length() > 4) {
            for (int i = 4; i < paddedCallsign.length(); i++) {
                char c = paddedCallsign.toCharArray()[i];
                if (!StringHelpers.IsAsciiNumber(c))
                    throw new IllegalArgumentException("Expecting a number");
                sb.append(c);
            }
        }

        //handle the extra spaces if we have 4 or 5 characters
        if (sb.length() < 7) {
            if (sb.length() == 4) {
                sb.insert(0, "  ");
            } else if (sb.length() == 5) {
                sb.insert(0, " ");
            }
        }
        this.callsign = sb.toString();

    }

    public int getOceanProtocolIdentifier() {
        return protocol;
    }

    public void setOceanProtocolIdentifier(int oceanProtocolIdentifier) {
        this.protocol = oceanProtocolIdentifier;
    }

    @Exclude
    public int[] getAirRegMarks() {
        return airRegMarks;
    }

    @Exclude
    public void setAirRegMarks(String airRegMarks) {
        // Padded to 7 first; only the first seven characters are then validated and converted.
        String paddedAirRegMarks = StringHelpers.padLeft(airRegMarks, 7);

        char[] chars = paddedAirRegMarks.toCharArray();
        int[] tempAirRegMarkasNums = new int[7];
        for (int i = 0; i < tempAirRegMarkasNums.length; i++) {
            if (!StringHelpers.IsAllowedCallChar(chars[i])) {
                throw new IllegalArgumentException("Invalid character in Aircraft Registration Markings");
            }
            tempAirRegMarkasNums[i] = BaudotToCharConverter.CharToBaudot(chars[i]);
        }
        this.airRegMarks = tempAirRegMarkasNums;

        // Refresh the map each time new array value is set.
        // Used for Firebase which can't handle int arrays.
        airRegMarksMap = new HashMap<>();
        for (int i = 0; i < this.airRegMarks.length; i++) {
            airRegMarksMap.put(String.valueOf(i),this.airRegMarks[i]);
        }

        this.setAirRegMarksMap(airRegMarksMap);
    }

    public int getNrn() {
        return nrn;
    }

    /**
      * @param newNrn
      * @param isImportedFromMigration - when true, the 920 - 949 range check is skipped.
      */
    public void setNrn(int newNrn, boolean isImportedFromMigration) {
        // Migrated values skip the range check, so an imported NRN outside 920 to 949 is kept as
        // is.
        if (!isImportedFromMigration)
            if (newNrn > 949 || newNrn < 920) {
                throw new IllegalArgumentException(String.format("NRN number out of range, you provided %s, lower limit is %d, upper limit is %d", newNrn, 920,949));
            }

        this.nrn = newNrn;
    }

    public int getNrnSerialNumber() {
        return nrnSerialNumber;
    }

    public void setNrnSerialNumber(int nrnSerialNumber) {
        if (nrnSerialNumber > 16383 || nrnSerialNumber < 1) {
            throw new IllegalArgumentException(String.format("NRN Serial Number out of range, you provided %s, lower limit is %d, upper limit is %d", nrnSerialNumber, 1,16383));
        }

        this.nrnSerialNumber = nrnSerialNumber;
    }

    /*
     NOTE: Firebase can't handle int[], so the arrays are also kept as Map entities for storage.
     */
    @PropertyName("airRegMarks")
    public void setAirRegMarksMap(Map<String, Integer> airRegMarksMap) {
        // Firebase calls this when loading, which sets only the map; the int array airRegMarks is
        // not rebuilt from it.
        this.airRegMarksMap = airRegMarksMap;
    }

    @PropertyName("airOpDes")
    public void setAirOpDesMap(Map<String, Integer> airOpDesMap) {
        this.airOpDesMap = airOpDesMap;
    }


    @PropertyName("airRegMarks")
    public Map<String, Integer> getAirRegMarksMap(){return airRegMarksMap;}

    @PropertyName("airOpDes")
    public Map<String, Integer> getAirOpDesMap(){return airOpDesMap;}


}
