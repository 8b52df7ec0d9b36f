/*
 * Maps a beacon field name and a user level to an Access value of READ, WRITE or DENIED through a
 * nested switch. The outer switch picks the field group by exact, case-sensitive name, and the
 * inner one picks the level. The Protected wrappers call it once in their constructors and keep
 * the result, then refuse to return values when it is DENIED. Any field or level not listed raises
 * IllegalStateException instead of getting a default access.
 */
package peldario.com.oceansignalsdk.datastructures.dataWrappers;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;

/**
 * This class controls all access permissions.
 * Any new user level, new parameter, or any change of access requires modification of this method.
 */
public class Permissions {
    /**
     * Returns the access for the pair. For example, ("BATTERYYEAR", PCB_MANUFACTURER) matches the
     * battery date group and its PCB_MANUFACTURER case, giving DENIED, while the same field for
     * BATTERY_REPLACEMENT gives WRITE. A null fieldName or null user throws NullPointerException,
     * since Java switches on String and enum values reject null.
     */
    public static Access getPermissionForLevel(String fieldName, UserLevel user) {
        // Every inner switch ends each path in a return or a throw, so control never falls through
        // from one field group into the next. A new group must keep that, or its levels would run
        // into the next group's switch and get its answers.
        switch (fieldName) {
            //self test results are readable by everyone, writable only by RnD
            case "SELFTESTSTATUS":
            case "SELFTESTTEMP":
            case "SELFTESTAISRFVALUE":
            case "SELFTESTBATTVALUE":
            case "SELFTEST406RFVALUE":
            case "SELFTEST121RFVALUE":
            case "LASTTESTWASGNSS":
                switch (user) {
                    case STANDARD_CUSTOMER:
                    case DEALER:
                    case DISTRIBUTOR:
                    case BATTERY_REPLACEMENT:
                    case OCEAN:
                    case PCB_MANUFACTURER:
                        return Access.READ;
                    case RESEARCH_AND_DEVELOPMENT:
                        return Access.WRITE;
                    default:
                        // Reached only for a UserLevel constant not named above. The same guard
                        // closes every inner switch, so adding a level means adding it to each
                        // group.
                        throw new IllegalStateException("Unexpected value: " + user);
                }
            //only ocean, pcb, and RnD can see this field
            case "TIMETOFIRSTFIX":
                switch (user) {
                    case OCEAN:
                    case PCB_MANUFACTURER:
                    case RESEARCH_AND_DEVELOPMENT:
                        return Access.WRITE;
                    case STANDARD_CUSTOMER:
                    case DEALER:
                    case DISTRIBUTOR:
                        return Access.DENIED;
                    // Returns the same DENIED as the three levels above, just through a separate
                    // return.
                    case BATTERY_REPLACEMENT:
                        return Access.DENIED;
                    default:
                        throw new IllegalStateException("Unexpected value: " + user);
                }
                //writable by ocean, pcb and RnD, read only for the other users
            case "TAC":
            case "HEXMESSAGE":
            case "COUNTRYCODE":
            case "PRODUCTCODE":
            case "SOFTWAREVERSIONNUMBER":
            case "CONFFLAGSELT":
            case "CONFFLAGSAIS":
            case "CONFFLAGS121HOMER":
            case "CONFFLAGS406":
            case "CONFFLAGSMISC":
            case "CONFFLAGSSTD":
            case "PROTOCOLID":
            case "UNIQUEID":
            case "RLMPARAMETERS":
            case "SERIAL_NUMBER":
            case "GNSSTESTSTATUS":
                switch (user) {
                    case STANDARD_CUSTOMER:
                    case DEALER:
                    case DISTRIBUTOR:
                    case BATTERY_REPLACEMENT:
                        return Access.READ;
                    case OCEAN:
                    case PCB_MANUFACTURER:
                    case RESEARCH_AND_DEVELOPMENT:
                        return Access.WRITE;
                    default:
                        throw new IllegalStateException("Unexpected value: " + user);
                }
                //hidden from customers, dealers and distributors, read only for battery replacement
            case "PCB_SERIAL_NUMBER":
                switch (user) {
                    case OCEAN:
                    case PCB_MANUFACTURER:
                    case RESEARCH_AND_DEVELOPMENT:
                        return Access.WRITE;
                    case BATTERY_REPLACEMENT:
                        return Access.READ;
                    case STANDARD_CUSTOMER:
                    case DEALER:
                    case DISTRIBUTOR:
                        return Access.DENIED;
                    default:
                        throw new IllegalStateException("Unexpected value: " + user);
                }
                //writable only by RnD and ocean, read only for everyone else
            case "BATTERYSTATUS":
            case "SELFTESTCOUNT":
            case "TOTALSELFTESTONTIMEINSEC":
            case "GNSSTESTCOUNT":
            case "TOTALGNSSTESTTIMEINSEC":
            case "ABSOLUTEPOWERONTIME":
            case "POWERONTIME":
                switch (user) {
                    case STANDARD_CUSTOMER:
                    case DEALER:
                    case DISTRIBUTOR:
                    case BATTERY_REPLACEMENT:
                        return Access.READ;
                    case RESEARCH_AND_DEVELOPMENT:
                    case OCEAN:
                        return Access.WRITE;
                    case PCB_MANUFACTURER:
                        return Access.READ;
                    default:
                        throw new IllegalStateException("Unexpected value: " + user);
                }
            // No level gets WRITE here: all seven listed levels are READ, so this field can be
            // shown but not changed by anyone.
            case "GNSSTESTGNSSFIX":
                switch (user) {
                    case STANDARD_CUSTOMER:
                    case DEALER:
                    case DISTRIBUTOR:
                    case BATTERY_REPLACEMENT:
                    case OCEAN:
                    case RESEARCH_AND_DEVELOPMENT:
                    case PCB_MANUFACTURER:
                        return Access.READ;
                    default:
                        throw new IllegalStateException("Unexpected value: " + user);
                }
            // WRITE only for PCB_MANUFACTURER and RESEARCH_AND_DEVELOPMENT. OCEAN, unlike in most
            // groups, is READ alongside customers, dealers, distributors and battery replacement.
            case "GNSSTESTMAX":
            case "PRODUCT_NAME":
            case "BOOTLOADERVERSIONNUMBER":
            case "BATTERYREPLACEMENTCOUNT":
                switch (user) {
                    case STANDARD_CUSTOMER:
                    case DEALER:
                    case DISTRIBUTOR:
                    case BATTERY_REPLACEMENT:
                    case OCEAN:
                        return Access.READ;
                    case PCB_MANUFACTURER:
                    case RESEARCH_AND_DEVELOPMENT:
                        return Access.WRITE;
                    default:
                        throw new IllegalStateException("Unexpected value: " + user);
                }
            // Same split as the TAC group: READ for customers, dealers, distributors and battery
            // replacement, and WRITE for PCB_MANUFACTURER, RESEARCH_AND_DEVELOPMENT and OCEAN.
            case "RAKONOSCSERIALNUMBER":
                switch (user) {
                    case STANDARD_CUSTOMER:
                    case DEALER:
                    case DISTRIBUTOR:
                    case BATTERY_REPLACEMENT:
                        return Access.READ;
                    case PCB_MANUFACTURER:
                    case RESEARCH_AND_DEVELOPMENT:
                    case OCEAN:
                        return Access.WRITE;
                    default:
                        throw new IllegalStateException("Unexpected value: " + user);
                }
            // Battery date fields are WRITE for BATTERY_REPLACEMENT, RESEARCH_AND_DEVELOPMENT and
            // OCEAN, and READ for customers, dealers and distributors. They are DENIED for
            // PCB_MANUFACTURER, the only group that hides a field from that level.
            case "BATTERYYEAR":
            case "BATTERYMONTH":
                switch (user) {
                    case STANDARD_CUSTOMER:
                    case DEALER:
                    case DISTRIBUTOR:
                        return Access.READ;
                    case BATTERY_REPLACEMENT:
                    case RESEARCH_AND_DEVELOPMENT:
                    case OCEAN:
                        return Access.WRITE;
                    case PCB_MANUFACTURER:
                        return Access.DENIED;
                    default:
                        throw new IllegalStateException("Unexpected value: " + user);
                }
            // Besides the production and UPDATE group below, these are the only fields DEALER and
            // DISTRIBUTOR can write. STANDARD_CUSTOMER and PCB_MANUFACTURER only read them.
            case "MMSI":
            case "GROUPMMSI":
                switch (user) {
                    case STANDARD_CUSTOMER:
                    case PCB_MANUFACTURER:
                        return Access.READ;
                    case RESEARCH_AND_DEVELOPMENT:
                    case OCEAN:
                    case DEALER:
                    case DISTRIBUTOR:
                    case BATTERY_REPLACEMENT:
                        return Access.WRITE;
                    default:
                        throw new IllegalStateException("Unexpected value: " + user);
                }
            // Production flags and the UPDATE names are WRITE for all seven listed levels, so no
            // level is refused or limited to reading here.
            case "PRODUCTIONFLAGS":
            case "UPDATEBATTEXPYEAR":
            case "UPDATEBATTEXPMONTH":
            case "UPDATEBATTMANYEAR":
            case "UPDATEBATTMANMONTH":
            case "UPDATEPRODFLAGS":
            case "UPDATEMAGIC":
            case "UPDATEUNIQUEID":
            case "UPDATEGROUPMMSI":
            case "UPDATESTDCONFIGFLAGS":
            case "UPDATEMEMORYAREA":
            case "UPDATEMMSI":
                switch (user) {
                    case STANDARD_CUSTOMER:
                    case DEALER:
                    case DISTRIBUTOR:
                    case RESEARCH_AND_DEVELOPMENT:
                    case PCB_MANUFACTURER:
                    case OCEAN:
                    case BATTERY_REPLACEMENT:
                        return Access.WRITE;
                    default:
                        throw new IllegalStateException("Unexpected value: " + user);
                }
            // Same split as the TAC group: READ for customers, dealers, distributors and battery
            // replacement, and WRITE for the other three levels.
            case "ACTIVATIONCOUNT":
                switch (user) {
                    case STANDARD_CUSTOMER:
                    case DEALER:
                    case DISTRIBUTOR:
                    case BATTERY_REPLACEMENT:
                        return Access.READ;
                    case RESEARCH_AND_DEVELOPMENT:
                    case OCEAN:
                    case PCB_MANUFACTURER:
                        return Access.WRITE;
                    default:
                        throw new IllegalStateException("Unexpected value: " + user);
                }
            // Same split as PCB_SERIAL_NUMBER: DENIED for customers, dealers and distributors,
            // READ for battery replacement, and WRITE for the other three levels.
            case "POWERONRESETS":
                switch (user) {
                    case STANDARD_CUSTOMER:
                    case DEALER:
                    case DISTRIBUTOR:
                        return Access.DENIED;
                    case BATTERY_REPLACEMENT:
                        return Access.READ;
                    case RESEARCH_AND_DEVELOPMENT:
                    case OCEAN:
                    case PCB_MANUFACTURER:
                        return Access.WRITE;
                    default:
                        throw new IllegalStateException("Unexpected value: " + user);
                }
            default:
                // Names are matched exactly, so a misspelling or a different letter case lands
                // here. For example, "serial_number" throws, while "SERIAL_NUMBER" gives READ or
                // WRITE.
                throw new IllegalStateException("Unexpected field with no handler: " + fieldName);
        }
    }
}
