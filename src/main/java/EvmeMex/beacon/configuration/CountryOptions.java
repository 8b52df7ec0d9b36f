/*
 * Holds the selectable options of one country (MID, name, registration, labels and programming)
 * and the helpers that translate and filter protocol choices. Instance mappers convert between the
 * UI's protocol and identifier labels and short codes, and give an empty string for unknown input.
 * The static mappers turn UI labels into BeaconConfiguration enums and throw on unknown input. The
 * static getValidProtocols overloads narrow a list of "protocol;identifier" strings by a country's
 * forbidden list or by beacon type and product, and orderProtocols sorts such strings into a fixed
 * rank.
 */
package EvmeMex.beacon.configuration;

import EvmeMex.oceanprotocol.configurations.BeaconConfiguration;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

//represents each Country within the
// CountryConfiguration of the beacon
//e.g. "New Zealand"
//each object only contains selectable options for that country
public class CountryOptions implements Comparable {

    public String mid;
    public String country;
    public Registration registration;
    public Labels labels;
    public Programming programming;

    public boolean isConfigurationValid(String serialOrMmsi, String technology){
        //build the "protocol;identifier" key looked up in the preferred protocols
        String tech = String.format("%s;%s", serialOrMmsi, technology);
        // A null or empty preferred list accepts every combination; otherwise only an exact,
        // case-sensitive match is valid, so arguments "RLS" and "Serial Number" pass only if
        // "RLS;Serial Number" is listed. programming must be non-null.
        if (programming.getPreferredProtocols() != null && !programming.getPreferredProtocols().isEmpty()) {
            if (programming.getPreferredProtocols().contains(tech))
                return true;
            else
                return false;
        } else {
            return true;
        }
    }

    /**
     * Matches exactly and case-sensitively, and any other input, including an empty string, gives
     * ""; as with every string switch here, a null argument throws NullPointerException.
     */
    public String mapProtocolSelection(String toMap) {
        switch (toMap){
            case "User":
                return "User_Loc";
            case "RLS":
                return "RLS_Loc";
            case "Standard":
                return "Std_Loc";
            case "National":
                return "Nat_Loc";
            default:
                return "";
        }
    }

    public String mapProtocolSelectionToUi(String toMap){
        switch (toMap){
            case "User_Loc":
                return "User";
            case "RLS_Loc":
                return "RLS";
            case "Std_Loc":
                return "Standard";
            case "Nat_Loc":
                return "National";
            default:
                return "";
        }
    }

    /**
     * Only three identifier labels have codes here; other labels such as "Callsign" map to "" even
     * though mapMessageTypeSelectionToEnumeration accepts them.
     */
    public String mapMessageTypeSelection(String toMap){
        switch(toMap){
            case "Serial Number":
                return "Ser_No";
            case "MMSI":
                return "MMSI";
            case "National ID":
                return "Comp_Auth";
            default:
                return "";
        }
    }

    /**
     * Both "Comp Auth." and "Comp_Auth" read back as "National ID", so the round trip "National
     * ID" to "Comp_Auth" to "National ID" holds, while the dotted spelling only goes one way.
     */
    public String mapMessageTypeSelectionToUi(String toMap){
        switch(toMap){
            case "Ser_No":
                return "Serial Number";
            case "MMSI":
                return "MMSI";
            case "Comp Auth.":
            case "Comp_Auth":
                return "National ID";
            default:
                return "";
        }
    }

    /**
     * Unlike the instance mappers this has no empty-string fallback: any label outside the eight
     * cases, including a different letter case, throws UnsupportedOperationException naming the
     * label.
     */
    public static BeaconConfiguration.Identifier mapMessageTypeSelectionToEnumeration(String toMap){
        switch (toMap){
            case "Serial Number":
                return BeaconConfiguration.Identifier.SERIAL;
            case "MMSI":
                return BeaconConfiguration.Identifier.MMSI;
            case "National ID":
                return BeaconConfiguration.Identifier.NATIONAL_ID;
            case "Aircraft Operator":
                return BeaconConfiguration.Identifier.AIROP;
            case "Aircraft Address":
                return BeaconConfiguration.Identifier.AIRCRAFTADDRESS;
            case "NRN":
                return BeaconConfiguration.Identifier.NRN;
            case "Aircraft Registration Marking":
                return BeaconConfiguration.Identifier.AIRREG;
            case "Callsign":
                return BeaconConfiguration.Identifier.CALL;
            default:
                throw new UnsupportedOperationException("no matching map: " + toMap);
        }
    }

    /**
     * Takes the same four labels as mapProtocolSelection but maps them to LocationProtocol values;
     * unknown labels throw instead of yielding an empty value.
     */
    public static BeaconConfiguration.LocationProtocol mapLocationProtocolSelectionToEnumeration(String toMap){
        switch(toMap){
            case "User":
                return BeaconConfiguration.LocationProtocol.USER;
            case "RLS":
                return BeaconConfiguration.LocationProtocol.RLS;
            case "Standard":
                return BeaconConfiguration.LocationProtocol.STANDARD;
            case "National":
                return BeaconConfiguration.LocationProtocol.NATIONAL;
            default:
                throw new UnsupportedOperationException("no matching map: " + toMap);
        }
    }

    public String getMid() {
        return mid;
    }

    public String getCountry() {
        return country;
    }

    /**
     * The registration getters below all delegate to registration, so that object must be set or
     * each call throws NullPointerException.
     */
    public String getRegistrationAuthority() {
        return this.registration.getRegistrationAuthority();
    }

    public String getAddressLine1() {
        return this.registration.getAddressLine1();
    }

    public String getAddressLine2() {
        return this.registration.getAddressLine2();
    }

    public String getAddressLine3() {
        return this.registration.getAddressLine3();
    }

    public String getTownCity() {
        return this.registration.getTownCity();
    }

    public String getMailingCountry() {
        return this.registration.getMailingCountry();
    }

    public String getPhone() {
        return this.registration.getPhone();
    }

    public String getFax() {
        return this.registration.getFax();
    }

    public String getEmail() {
        return this.registration.getEmail();
    }

    public String getRegistrationCard(){
        return this.registration.getRegistrationCard();
    }

    public static ArrayList<String> getValidProtocols(CountryOptions configuration, ArrayList<String> concatenatedTechnologies, Product mode) {
        // Works on a shallow copy, so the caller's list is left intact.
        ArrayList<String> technologies = (ArrayList<String>) concatenatedTechnologies.clone();
        // The forbidden list is looked up by mode.name(), so the map needs an entry for that
        // product name; a missing entry yields null and the loop throws NullPointerException.
        Map<String,ArrayList<String>> forbiddenProtocols = configuration.programming.getForbiddenProtocols();

        for (String forbiddenProtocol : forbiddenProtocols.get(mode.name())) {
            // remove deletes one occurrence per forbidden entry, so with "A" twice in the input
            // and once in the forbidden list, one "A" survives.
            technologies.remove(forbiddenProtocol);
        }
        return technologies;
    }

    /**
     * Filters the protocols usable by a beacon type on the given product.
     *
     * @param concatenatedTechnologies entries of the form "protocol;identifier", optionally tagged with (ELT), (EPIRB) or (PLB)
     * @param beaconType the beacon type to filter for
     * @param mode the product the protocols belong to
     * @return the matching protocols, with the type tag stripped where one was required
     */
    public static ArrayList<String> getValidProtocols(ArrayList<String> concatenatedTechnologies, BeaconTypeEnum beaconType, Product mode) {
        ArrayList<String> technologies = (ArrayList<String>) concatenatedTechnologies.clone();
        ArrayList<String> result = new ArrayList<String>();


        // For each product, the product's own beacon type gets the untagged entries plus any
        // carrying its own tag, kept verbatim, while another beacon type gets only entries tagged
        // for it, with the tag stripped. With mode PLB and type EPIRB, "Standard;MMSI (EPIRB)"
        // becomes "Standard;MMSI" and untagged entries are dropped; with mode PLB and type PLB,
        // untagged entries pass unchanged.
        if (mode == Product.PLB) {
            if (beaconType == BeaconTypeEnum.EPIRB) {
                for (String technology : technologies) {
                    // Keep entries tagged (EPIRB) and strip the tag off
                    if (technology.contains("(EPIRB)")) result.add(technology.replaceAll("\\s\\((ELT|EPIRB|PLB)\\)", ""));
                }
            }
            if (beaconType == BeaconTypeEnum.ELT) {
                for (String technology : technologies) {
                    // Keep entries tagged (ELT) and strip the tag off
                    if (technology.contains("(ELT)")) result.add(technology.replaceAll("\\s\\((ELT|EPIRB|PLB)\\)", ""));
                }
            }
            if (beaconType == BeaconTypeEnum.PLB) {
                for (String technology : technologies) {
                    // Keep entries carrying neither of the foreign tags
                    if (technology.contains("(EPIRB)") == false && technology.contains("(ELT)") == false) result.add(technology);
                }
            }
        } else if (mode == Product.EPIRB) {
            if (beaconType == BeaconTypeEnum.EPIRB) {
                for (String technology : technologies) {
                    // Keep entries carrying neither of the foreign tags
                    if (technology.contains("(PLB)") == false && technology.contains("(ELT)") == false) result.add(technology);
                }
            }
            if (beaconType == BeaconTypeEnum.ELT) {
                for (String technology : technologies) {
                    // Keep entries tagged (ELT) and strip the tag off
                    if (technology.contains("(ELT)")) result.add(technology.replaceAll("\\s\\((ELT|EPIRB|PLB)\\)", ""));
                }
            }
            if (beaconType == BeaconTypeEnum.PLB) {
                for (String technology : technologies) {
                    // Keep entries tagged (PLB) and strip the tag off
                    if (technology.contains("(PLB)")) result.add(technology.replaceAll("\\s\\((ELT|EPIRB|PLB)\\)", ""));
                }
            }
        } else if (mode == Product.ELT) {
            if (beaconType == BeaconTypeEnum.EPIRB) {
                for (String technology : technologies) {
                    // Keep entries tagged (EPIRB) and strip the tag off
                    if (technology.contains("(EPIRB)")) result.add(technology.replaceAll("\\s\\((ELT|EPIRB|PLB)\\)", ""));
                }
            }
            if (beaconType == BeaconTypeEnum.ELT) {
                for (String technology : technologies) {
                    // Keep entries carrying neither of the foreign tags
                    if (technology.contains("(PLB)") == false && technology.contains("(EPIRB)") == false) result.add(technology);
                }
            }
            if (beaconType == BeaconTypeEnum.PLB) {
                for (String technology : technologies) {
                    // Keep entries tagged (PLB) and strip the tag off
                    if (technology.contains("(PLB)")) result.add(technology.replaceAll("\\s\\((ELT|EPIRB|PLB)\\)", ""));
                }
            }
        }

        // A mode other than PLB, EPIRB or ELT matches no branch and gives an empty list; the
        // result keeps the input order.
        return result;
    }

    /**
     * Sorts the given list in place and returns that same list; null or a one-element list comes
     * back untouched.
     */
    public static ArrayList<String> orderProtocols(ArrayList<String> protocols) {
        if (protocols != null && !(protocols.size() == 1)) {
            Collections.sort(protocols, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    int firstNumber = convertToNumber(o1);
                    int secondNumber = convertToNumber(o2);

                    if (firstNumber < secondNumber) {
                        return -1;
                    } else if (firstNumber == secondNumber) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

                // The ranks set the order: RLS before Standard before User before National, and
                // within RLS and Standard, serial before MMSI.
                final int rls_serial = 0;
                final int rls_mmsi = 1;
                final int standard_serial = 3;
                final int standard_mmsi = 4;
                final int user = 5;
                final int user_loc = 6;
                final int national = 7;


                // Only the seven exact strings get a rank; anything else, including tagged entries
                // such as "RLS;MMSI (PLB)", ranks 999 and sorts last. Collections.sort is stable,
                // so unranked entries keep their relative order: ["Foo", "User;Callsign",
                // "RLS;MMSI"] becomes ["RLS;MMSI", "User;Callsign", "Foo"].
                public int convertToNumber(String mode) {
                    switch (mode) {
                        case "RLS;Serial Number": return rls_serial;
                        case "RLS;MMSI": return rls_mmsi;
                        case "Standard;Serial Number": return standard_serial;
                        case "Standard;MMSI": return standard_mmsi;
                        case "User;Callsign": return user;
                        case "User;Serial Number":return user_loc;
                        case "National;National ID": return national;
                        default: return 999;
                    }
                }
            });
            return protocols;
        } else return protocols;
    }


    /**
     * Orders by country name in String's case-sensitive natural order; a null country or an
     * argument that is not a CountryOptions throws.
     */
    @Override
    public int compareTo(Object o) {
        return this.getCountry().compareTo(((CountryOptions)o).getCountry());
    }
}
