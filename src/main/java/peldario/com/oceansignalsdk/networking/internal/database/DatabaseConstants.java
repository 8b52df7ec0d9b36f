/*
 * Holds text keys as public static final String constants, with no methods and no state. Because
 * every initialiser is a literal, Java copies each value into any class that reads it, so changing
 * a value means recompiling those classes as well. The values mix title case, upper case with
 * spaces, upper case with underscores and lower case. Nothing here adjusts case or spacing, so
 * each text must be kept exactly as written. Blank lines split the keys into loose groups.
 */
package peldario.com.oceansignalsdk.networking.internal.database;

/**
 * Every member is static, so callers read the fields through the class name and have no reason to
 * create an instance.
 */
public class DatabaseConstants {
    /**
     * This is the only field whose name is not all upper case, and references must use this exact
     * spelling.
     */
    public static final String Wifi_Connections = "Wifi Connections";
    /**
     * The three password keys differ only in their first word, "Administration", "User Level" and
     * "Factory Level", so a wrong constant still compiles and yields a valid-looking key.
     */
    public static final String ADMINISTRATION_PASSWORD = "Administration Password";
    public static final String USER_LEVEL_PASSWORD = "User Level Password";
    public static final String FACTORY_LEVEL_PASSWORD = "Factory Level Password";
    public static final String PRODUCT_SERIAL = "Product Serial";
    public static final String FIRMWARE_VERSION = "Firmware Version";
    public static final String BOOT_LOADER_VERSION = "Boot Loader Version";
    public static final String PRODUCT_NAME = "Product Name";
    /**
     * MMSI_NUMBER and IMO_NUMBER hold label text, not numbers; the vessel fields beside them are
     * labels as well.
     */
    public static final String MMSI_NUMBER = "MMSI Number";
    public static final String VESSEL_NAME = "Vessel Name";
    public static final String VESSEL_CALLSIGN = "Vessel Callsign";
    public static final String IMO_NUMBER = "IMO Number";
    public static final String MAGNETIC_VARIATION = "Magnetic Variation";
    public static final String RESET_NVM_DEFAULTS = "Reset NVM Defaults";
    /**
     * The access-point and infrastructure Wi-Fi passwords are two separate keys, and neither
     * equals any of the three device password keys above.
     */
    public static final String WIFI_PASSWORD_ACCESS_POINT = "Wifi Access Point Password";
    public static final String WIFI_INFRASTRUCTURE_PASSWORD = "Wifi Infrastructure Password";
    public static final String TOTAL_RUN_TIME = "Total Run Time";
    public static final String WIFI_CHANNEL = "Wifi Channel";
    public static final String WIFI_SSID = "Wifi SSID";
    public static final String WIFI_IP_ADDRESS = "Wifi Ip Address";
    public static final String WIFI_PORT = "Wifi Port";
    /**
     * The two port baud keys spell out "Uart Port N Baudrate" in full, unlike the sensor and DGNSS
     * baud keys further down.
     */
    public static final String PORT_1_BAUD = "Uart Port 1 Baudrate";
    public static final String PORT_2_BAUD = "Uart Port 2 Baudrate";
    /**
     * DEFAULT_DESTINATION and DESTINATION are distinct texts, "Default Destination" and
     * "Destination", so the two never match each other.
     */
    public static final String DEFAULT_DESTINATION = "Default Destination";
    public static final String DEFAULT_STATUS = "Default Status";

    /**
     * From here to the next blank line every value contains "flags", "Flags", "NMEA2000" or "NMEA
     * 2000"; the casing of "flags" is not uniform and must be copied exactly.
     */
    public static final String NMEA0183_TO_WIFI_FLAGS = "0183 to WiFi routing flags";
    public static final String N2K_TO_WIFI_FLAGS = "N2K to WiFi routing flags";
    public static final String PGN_ROUTING_FLAGS = "PGN routing flags";
    public static final String WIFI_NMEA_OUTPUT_FLAGS = "Wifi NMEA Output Flags";
    public static final String WIFI_NMEA_FLAGS = "Wifi NMEA Flags";
    public static final String PORT_1_NMEA_FLAGS = "Port1 NMEA Flags";
    public static final String PORT_2_NMEA_FLAGS = "Port2 NMEA Flags";
    public static final String VCP_NMEA_FLAGS = "VCP NMEA Flags";
    /**
     * The NMEA2000_ keys spell it "NMEA2000" with no space, while NMEA_2000_FLAGS and the two
     * config keys below use "NMEA 2000" with a space, so the two spellings are not
     * interchangeable.
     */
    public static final String NMEA2000_ADDRESS = "NMEA2000 Address";
    public static final String NMEA2000_INSTANCE = "NMEA2000 Instance";
    public static final String NMEA2000_SERIAL_NUMBER = "NMEA2000 Serial Number";
    public static final String NMEA2000_USER_CONFIG_INFORMATION = "NMEA2000 User Config Information";
    public static final String NMEA2000_SYSTEM_INSTANCE = "NMEA2000 System Instance";
    public static final String NMEA2000_MANUFACTURE_MONTH = "NMEA2000 Manufacture Month";
    public static final String NMEA_2000_FLAGS = "NMEA 2000 Flags";
    public static final String NMEA_2001_CONFIG_1 = "NMEA 2000 Config 1";
    public static final String NMEA_2001_CONFIG_2 = "NMEA 2000 Config 2";

    /**
     * "Get SW Version" is a different string from GET_VERSION's "get version" further down; the
     * two differ in wording and in case.
     */
    public static final String GET_SW_VERSION = "Get SW Version";

    /**
     * Ship, vessel, cargo and the combined vessel-and-cargo key are four separate strings; the
     * combined key is not built from the other two.
     */
    public static final String TYPE_OF_SHIP = "Type of Ship";
    public static final String TYPE_OF_VESSEL = "Type of Vessel";
    public static final String TYPE_OF_CARGO = "Type of Cargo";
    public static final String TYPE_OF_VESSEL_AND_CARGO = "Type of Vessel and Cargo";
    public static final String CPA_ALARM_THRESHOLD = "CPA Alarm Threshold";
    public static final String TCPA_ALARM_THRESHOLD = "TCPA Alarm Threshold";
    public static final String PERSONS_ON_BOARD = "Persons On Board";
    public static final String MAXIMUM_PRESENT_STATIC_DRAUGHT = "Maximum Present Static Draught";
    public static final String CPA_ALARM_AUDIO = "CPA Alarm Audio";
    public static final String EXTERNAL_OVERALL_DIMENSION = "External Overall Dimension";
    /**
     * Unlike its neighbours this value is entirely upper case, "MESSAGE 27 ENABLED".
     */
    public static final String MESSAGE_27_ENABLED = "MESSAGE 27 ENABLED";
    public static final String ESTIMATED_TIME_OF_ARRIVAL = "Estimated time of arrival";
    public static final String DESTINATION = "Destination";


    /**
     * "USE NMEA 2000" uses the spaced "NMEA 2000" spelling in upper case, which matches none of
     * the NMEA2000 keys above.
     */
    public static final String USE_NMEA_2000 = "USE NMEA 2000";
    public static final String LONG_RANGE_INTERFACE_CONFIG_AUTOMATIC = "Long Range Interface Config Automatic";
    public static final String LONG_RANGE_MODE = "Long Range Mode";
    public static final String LONG_RANGE_BAUDRATE = "Long Range Baudrate";
    public static final String LONG_RANGE_CHANNEL_1_FREQUENCY = "Long Range Channel 1 Frequency";
    public static final String LONG_RANGE_CHANNEL_2_FREQUENCY = "Long Range Channel 2 Frequency";
    public static final String LONG_RANGE_OUTPUT_FLAGS = "Long Range Output Flags";
    /**
     * Four silent-mode keys exist with unrelated texts: this title-case phrase, "Silent Mode",
     * "ENABLE_SILENT_MODE" and "EXTERNAL SILENT MODE SWITCH"; none is a case variant of another.
     */
    public static final String ENABLE_SILENT_MODE_STARTUP = "Enable Silent mode at startup";
    public static final String DSC_ENABLED = "DSC Enabled";
    public static final String DEFAULT_SEND_ETA = "Default Send ETA";
    public static final String DEFAULT_CARGO = "Default Cargo";
    public static final String EXTERNAL_RAIM_FLAG = "External Raim Flag";
    public static final String INTERNAL_RAIM_FLAG = "Internal Raim Flag";
    public static final String OPTIONS_FLAGS = "Options Flags";
    /**
     * DGNSS and sensor baud keys end in "Baudrate" without the "Uart Port" prefix used by the port
     * baud keys.
     */
    public static final String DGNSS_BAUDRATE = "DGNSS Baudrate";
    public static final String SENSOR_1_BAUDRATE = "Sensor 1 Baudrate";
    public static final String SENSOR_2_BAUDRATE = "Sensor 2 Baudrate";
    public static final String SENSOR_3_BAUDRATE = "Sensor 3 Baudrate";
    public static final String SENSOR_3_RTCM_MODE = "Sensor 3 RTCM Mode";
    public static final String AIS_VERSION_NUMBER = "Ais Version Number";
    public static final String MMSI_FRIENDS = "MMSI friends";
    public static final String MMSI_FRIENDS_ATTR = "MMSI friends Attr";
    public static final String SILENT_MODE = "Silent Mode";
    public static final String POSITION_SENSOR_PRIORITY = "Position Sensor Priority";
    /**
     * The timestamp keys do not share one spelling: "TimeStamp", "Timestamp" and "Time Stamp" all
     * occur, so each must be copied exactly.
     */
    public static final String EPIRB_TIMESTAMP = "EPIRB TimeStamp";
    public static final String SART_TIMESTAMP = "SART TimeStamp";
    public static final String MOB_TIMESTAMP = "MOB TimeStamp";
    public static final String ALLOW_LR_ENQUIRY = "Allow LR Enquiry";
    public static final String DSC_FREQ = "DSC freq";
    public static final String INTERNAL_GPS_TIMESTAMP = "Internal GPS Timestamp";
    public static final String EXTERNAL_GPS_TIMESTAMP = "External GPS Timestamp";;
    public static final String BASE_STATION_COVERAGE_TIMESTAMP = "Base Station Coverage TimeStamp";
    public static final String EXPECTED_RAIM_ERROR_LESS_10M = "Expected RAIM Error less 10m";
    /**
     * "GPS" is the shortest key here and is also a substring of several other values.
     */
    public static final String GPS = "GPS";
    public static final String CURRENT_SYNC_STATE = "CURRENT SYNC STATE";
    public static final String SLOT_CLOCK_PERIOD = "SLOT CLOCK PERIOD";
    public static final String BASE_STATION_VDL_TIMESTAMP = "Base Station VDL TimeStamp";
    public static final String MESSAGE123_TIME_STAMP = "Message123 Time Stamp";
    /**
     * Three latitude/longitude pairs exist as separate keys: "Last Position", "Ownship" and
     * "External".
     */
    public static final String LAST_POSITION_LATITUDE = "Last Position Latitude";
    public static final String LAST_POSITION_LONGITUDE = "Last Position Longitude";
    public static final String LAST_POSITION_TIME_STAMP = "Last Position Time Stamp";
    public static final String LAST_POWEROFF_TIME = "Last PowerOff Time";
    public static final String INTERNAL_OVERALL_DIMENSION = "Internal Overall Dimension";
    /**
     * This value and SOFT_RESET, WIFI_CONFIG_ON and WIFI_CONFIG_OFF keep underscores inside the
     * text itself, unlike the space-separated keys.
     */
    public static final String ENABLE_SILENT_MODE = "ENABLE_SILENT_MODE";
    public static final String TEXT_BITS = "Text bits";
    /**
     * The LRM keys REQUEST, SEND and SENT are upper case, while "LRM Mask bits" is mixed case.
     */
    public static final String LRM_REQUEST = "LRM REQUEST";
    public static final String LRM_SEND = "LRM SEND";
    public static final String LRM_SENT = "LRM SENT";
    public static final String LRM_MASK_BITS = "LRM Mask bits";
    /**
     * The test keys are upper case with spaces, apart from "LRB TX Control".
     */
    public static final String ENTER_TEST_MODE = "ENTER TEST MODE";
    public static final String START_TEST = "START TEST";
    public static final String LRB_TX_CONTROL = "LRB TX Control";
    public static final String TEST_REPEAT = "TEST REPEAT";
    public static final String ECDIS_OUTPUT_FLAGS = "ECDIS Output Flags";
    public static final String DGPS_OUTPUT_FLAGS = "DGPS Output Flags";
    public static final String PILOT_PORT_OUTPUT_FLAGS = "Pilot Port Output Flags";
    public static final String ACTIVITY_LOG = "Activity Log";
    public static final String CONFIG_SETTINGS = "Config Settings";
    public static final String CHANNEL_ASSIGNMENTS = "Channel Assignments";
    public static final String SOFT_RESET = "SOFT_RESET";
    public static final String DEBUG_NMEA_FLAGS = "Debug NMEA Flags";
    /**
     * The value "Wifi ConfigFlags" has no space between "Config" and "Flags".
     */
    public static final String WIFICONFIGFLAGS = "Wifi ConfigFlags";

    /**
     * This pair lists longitude before latitude, while the "Last Position" and "External" pairs
     * list latitude first.
     */
    public static final String OWNSHIP_LONGITUDE = "Ownship Longitude";
    public static final String OWNSHIP_LATITUDE = "Ownship Latitude";

    /**
     * The navigation keys are mostly sentence case, such as "Rate of turn", with "Course Over
     * Ground" and "True Heading" title case.
     */
    public static final String NMEA_VDO_FLAGS = "NMEA VDO Flags";
    public static final String NMEA_VDM_FLAGS = "NMEA VDM Flags";
    public static final String RATE_OF_TURN = "Rate of turn";
    public static final String SPEED_OVER_GROUND = "Speed over ground";
    public static final String COURSE_OVER_GROUND = "Course Over Ground";
    public static final String HEADING_TIMESTAMP = "Heading Timestamp";
    public static final String RATE_OF_TURN_TIMESTAMP = "Rate of turn timestamp";
    public static final String TRUE_HEADING = "True Heading";
    public static final String NAVIGATION_STATUS_INDICATOR = "Navigation Status Indicator";
    public static final String RATE_OF_TURN_CALC = "Rate of turn Calc";
    public static final String NAVIGATION_STATUS = "Navigation Status";
    public static final String GPS_INTERNAL_MODE_INDICATOR = "GPS Internal Mode Indicator";
    public static final String INTERNAL_MODE_INDICATOR_TIME_STAMP = "Internal Mode Indicator Time Stamp";
    public static final String GPS_EXTERNAL_MODE_INDICATOR = "GPS External Mode Indicator";
    public static final String TX_RAMDAC = "TX RAMDAC";
    public static final String TX_TUNE = "TX tune";

    /**
     * Radio keys are upper case, for example "RX0 FREQ" and "TX VSWR", while the tune keys around
     * them end in lower-case "tune".
     */
    public static final String RX0_FREQ = "RX0 FREQ";
    public static final String TX_FREQ = "TX FREQ";
    public static final String TX_VSWR = "TX VSWR";
    public static final String RX1_FREQ = "RX1 FREQ";
    public static final String TX_HIGH_POWER = "TX HIGH POWER";
    public static final String TX_LOW_POWER = "TX LOW POWER";
    public static final String TX_FWD_POWER = "TX FWD POWER";

    public static final String SPECIAL_MANOEUVRE_INDICATOR = "Special Manoeuvre Indicator";
    public static final String EXTERNAL_LONGITUDE = "External Longitude";
    public static final String EXTERNAL_LATITUDE = "External Latitude";
    public static final String USING_INTERNAL_GPS = "Using Internal GPS";
    public static final String DSC_IF_TUNE = "DSC IF tune";
    public static final String REF_OSC_TUNE = "REF Osc tune";
    public static final String DILUTION_OF_PRECISION = "Dilution of Precision";
    public static final String TYPE_OF_POSITION_FIX = "Type of position fix";
    /**
     * WIFI_CONFIG_ON and WIFI_CONFIG_OFF differ only in their last word.
     */
    public static final String WIFI_CONFIG_ON = "WIFI_CONFIG_ON";
    public static final String WIFI_CONFIG_OFF = "WIFI_CONFIG_OFF";
    /**
     * The four TX LF keys match the four TX HF keys further down word for word, apart from "LF"
     * and "HF".
     */
    public static final String TX_LF_MOD_1 = "TX LF mod 1";
    public static final String TX_LF_MOD_2 = "TX LF mod 2";
    public static final String TX_LF_HIGH_POWER = "TX LF High Power";
    public static final String TX_LF_LOW_POWER = "TX LF Low Power";
    public static final String KEYS = "KEYS";
    public static final String RX0_IF_TUNE = "RX0 IF tune";
    public static final String RX1_IF_TUNE = "RX1 IF tune";

    public static final String MAP_OPTIONS = "Map Options";

    public static final String CML_ERRORS = "CML Errors";
    public static final String BROADCAST_WIFI_CONNECTIONS = "BROADCAST WIFI CONNECTIONS";
    public static final String CHANNEL_ASSIGNMENTS_COUNTER = "Channel Assignments Counter";
    public static final String MESSAGE_ID = "MESSAGE ID";
    public static final String TX_IF_TUNE = "TX IF tune";
    public static final String CURRENT_LOG_INDEX = "Current Log Index";
    public static final String DATA_EQUIPMENT_AVAILABLE = "Data Equipment Available";
    /**
     * "MOD" is also a substring of the TX mod keys, whose texts use lower-case "mod".
     */
    public static final String MOD = "MOD";

    /**
     * These three values are entirely lower case, unlike almost every other key.
     */
    public static final String GET_VERSION = "get version";
    public static final String GET_FWDP = "get fwdp";
    public static final String GET_REVP = "get revp";
    public static final String EXTERNAL_SILENT_MODE_SWITCH = "EXTERNAL SILENT MODE SWITCH";
    public static final String TX_HF_LOW_POWER = "TX HF Low Power";
    public static final String TX_HF_HIGH_POWER = "TX HF High Power";
    public static final String TX_HF_MOD_1 = "TX HF mod 1";
    public static final String TX_HF_MOD_2 = "TX HF mod 2";

    /**
     * CHECK_DATA is lower case, "check data", while SAVE_DATA begins with a capital, "Save data".
     */
    public static final String WIFI_IN_USE = "WIFI IN USE";
    public static final String OUTPUT_DEVICES = "OUTPUT DEVICES";
    public static final String CHECK_DATA = "check data";
    public static final String SAVE_DATA = "Save data";
}
