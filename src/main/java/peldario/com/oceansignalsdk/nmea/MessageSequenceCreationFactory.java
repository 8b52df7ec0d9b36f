/*
 * Builds queues of outgoing device strings in which every element starts with a password sentence
 * made by NMEACreatorFactory and continues with the POS sentence it unlocks; a few elements also
 * end with a logout sentence. Read sequences (handshake, free run, silent mode, firmware version)
 * queue GET or PEEK requests. The programming sequence wraps the class A or class B settings and
 * the firmware-option settings between a WIFI_CONFIG_ON element and a WIFI_CONFIG_OFF element. The
 * single-setting methods each return a one-element queue. No state is shared between calls, and
 * each method builds a new LinkedList that the caller drains in insertion order.
 */
package peldario.com.oceansignalsdk.nmea;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.firmware.FirmwareFeatures;
import peldario.com.oceansignalsdk.nmea.encoders.NMEASSDEncoder;

/**
 * A factory for creating sentence sequences
 * that are used to communicate with the device
 *
 * This is done by creating password encoded
 * sentences that are joined with the POS sentences they belong to
 *
 */
public class MessageSequenceCreationFactory {

    /**
     * Holds no fields, so one instance can be reused and calls carry nothing over from one
     * another.
     */
    public MessageSequenceCreationFactory() {

    }

    /**
     * Creates the password encoded POS sentences needed to read
     * the current state settings of the device in free run mode
     * @param features
     * @return
     */
    public Queue<String> createFreeRunModeMessageSequence(FirmwareFeatures features) {

        // The three fixed GET requests are always queued first, in this order: Silent Mode,
        // MESSAGE 27 ENABLED, MMSI Number; firmware-option requests, if any, follow them.
        final LinkedList<String> sentenceSequence = new LinkedList<>();
        String TypeofSentence = "GET";
        String Message = "";
        String PasswordSentence = "";
        // Every password sentence in this method is built from the literal "0" at LEVEL_FACTORY,
        // the same literal used throughout the class.
        String password = "0";
        Message = NMEACreatorFactory.createPOSSentence((TypeofSentence), "Silent Mode");
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        // The password sentence and the request are joined with no separator, so each queue
        // element holds both sentences back to back.
        sentenceSequence.add(PasswordSentence + Message);


        Message = NMEACreatorFactory.createPOSSentence((TypeofSentence), "MESSAGE 27 ENABLED");
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);


        Message = NMEACreatorFactory.createPOSSentence((TypeofSentence), "MMSI Number");
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);

        // Order of any option requests follows the iteration order of the map that
        // getFirmwareDatabaseOptions returns; a null Boolean value would throw
        // NullPointerException when unboxed by the if test.
        for (Map.Entry<String, Boolean> entry : features.getFirmwareDatabaseOptions().entrySet()) {
            if (entry.getValue()) {
                String fieldValue = null;

                // Only the external silent mode switch key is recognised; any other enabled option
                // leaves fieldValue null and is dropped by the null check below, so querying a new
                // option needs a new case here.
                switch (entry.getKey()) {
                    case "EXTERNAL SILENT MODE SWITCH":
                        fieldValue = entry.getKey();
                        break;
                }

                if (fieldValue != null) {
                    Message = NMEACreatorFactory.createPOSSentence((TypeofSentence), fieldValue);
                    PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
                    sentenceSequence.add(PasswordSentence + Message);
                }
            }
        }

        // With no enabled, recognised options, the queue holds exactly the three fixed requests.
        return sentenceSequence;

    }

    /**
     * Produces a single element identical to the first element of the free-run sequence, for
     * polling only the silent mode state.
     */
    public Queue<String> createSilentModeSequence() {
        final LinkedList<String> sentenceSequence = new LinkedList<>();

        String typeOfSentence = "GET";
        String message = NMEACreatorFactory.createPOSSentence((typeOfSentence), "Silent Mode");
        String passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        return sentenceSequence;
    }

    /**
     * Produces a single element equal to the first element of the handshake sequence; the "0" and
     * "1" arguments are passed through unchanged to createPOSPeekSentence.
     */
    public Queue<String> createFirmwareMessageSequence() {
        final LinkedList<String> sentenceSequence = new LinkedList<>();

        String Typeofsentence = "PEEK";
        String Message = NMEACreatorFactory.createPOSPeekSentence((Typeofsentence), "Get SW Version", "0", "1");
        String PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);
        return sentenceSequence;
    }

    /**
     * Creates a POS message queue used to initiate the device shaking message
     * to the handshaking process.
     * This list is used to parse the data on the initial connection process
     *
     * Creates a list of sentences that should be sent
     *
     * @param features
     * @return
     */
    public Queue<String> createHandShakeMessageSequence(FirmwareFeatures features) {

        // The queue always has 21 fixed elements: one PEEK for the software version, sixteen GET
        // requests for product, vessel, port and mode settings, and four WiFi GET requests,
        // followed by one GET per enabled firmware option. With two enabled options the queue
        // holds 23 elements.
        final LinkedList<String> sentenceSequence = new LinkedList<>();
        String typeofsentence = "PEEK";
        String message = NMEACreatorFactory.createPOSPeekSentence((typeofsentence), "Get SW Version", "0", "1");
        String passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        // From here on every request is a GET; the PEEK type is used only for the first element.
        typeofsentence = "GET";

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "User Level Password");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Product Name");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Product Serial");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "MMSI Number");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Vessel Name");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Vessel Callsign");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Type of Vessel and Cargo");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Internal Overall Dimension");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "External Overall Dimension");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        // The remaining GET requests keep the order in which the caller's parser expects replies,
        // since the queue is consumed front to back.
        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Sensor 3 RTCM Mode");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Silent Mode");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);


        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "MESSAGE 27 ENABLED");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);

        sentenceSequence.add(passwordSentence + message);

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Port1 NMEA Flags");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Port2 NMEA Flags");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);


        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Uart Port 1 Baudrate");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Uart Port 2 Baudrate");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        // The main WIFI settings for the device if WIFI settings exist
        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Wifi SSID");
        // These four WiFi requests are queued on every call; nothing in this method checks the
        // device or the features before adding them.
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Wifi Infrastructure Password");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);
        // Captured before message is reassigned below; moving this line after the next
        // createPOSSentence call would capture the Access Point request instead.
        String infrastructurePasswordMessage = message;


        // the next two password sentences are made for the infrastructure password sentence
        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Wifi Access Point Password");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(infrastructurePasswordMessage, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);

        message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Wifi ConfigFlags");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(infrastructurePasswordMessage, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + message);


        // Unlike the free-run filter, every enabled option key is sent verbatim as the GET field
        // name; a null Boolean value throws NullPointerException when unboxed for the comparison.
        for (Map.Entry<String, Boolean> entry : features.getFirmwareDatabaseOptions().entrySet()) {
            if (entry.getValue() == true) {

                message = NMEACreatorFactory.createPOSSentence(typeofsentence, entry.getKey());
                passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(message, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
                sentenceSequence.add(passwordSentence + message);
            }
        }


        // Returned as a Queue so callers poll the requests in exactly the order they were added
        // above.
        return sentenceSequence;
    }

    /**
     * Creates the programming sequence for the device. The wifi configuration is
     * switched on at the start and switched off again at the end of the sequence.
     * @param deviceData
     * @param features
     * @return
     */
    public Queue<String> createProgramMessageSequence(AISDeviceDataStructure deviceData, FirmwareFeatures features) {

        // The result is ordered as: the WIFI_CONFIG_ON triple, the Wifi NMEA Output Flags setting,
        // the class-specific settings, the firmware-option settings, and finally WIFI_CONFIG_OFF.
        final LinkedList<String> sentenceSequence = new LinkedList<>();

        String plainSentence = "";
        String passedEncodedSentence = "";
        String password = "0";
        // decimalType stays empty and is passed as the decimal-type argument of the four-argument
        // createPOSSentence calls.
        String decimalType = "";
        String fieldValue = "";


        // The WIFI_CONFIG_ON run is sent as login, run and logout sentences in one element; its
        // plain text is kept in wifiConfigOnSentence so the next element can reuse it for its
        // password sentence.
        plainSentence = NMEACreatorFactory.createPOSSentence("RUN", "WIFI_CONFIG_ON");
        String wifiConfigOnSentence = plainSentence;
        passedEncodedSentence = createMessageTriple(
                NMEACreatorFactory.createDefaultPasswordSentence(plainSentence, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY),
                plainSentence,
                NMEACreatorFactory.createSecurityPasswordSentence(plainSentence, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY, "LOGOUT"));

        // add to the list of sentences to send
        sentenceSequence.add(passedEncodedSentence);

        // The value "-1" is sent unchanged with an empty decimal type.
        fieldValue = "-1";

        plainSentence = NMEACreatorFactory.createPOSSentence("SET", "Wifi NMEA Output Flags", decimalType, fieldValue);
        // the password sentence is made for the wifi config on sentence
        passedEncodedSentence = NMEACreatorFactory.createDefaultPasswordSentence(wifiConfigOnSentence, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passedEncodedSentence + plainSentence);


        // getProductName must be non-null because equals is called on it; any product name other
        // than CLASS_B_PRODUCT_NAME takes the class A path. Both helpers append to
        // sentenceSequence directly, so their return value is not needed here.
        if (deviceData.getProductName().equals(AISDeviceDataStructure.CLASS_B_PRODUCT_NAME)) {
            createProgrammingSequenceForClassB(sentenceSequence, deviceData);
        } else {
            createProgrammingSequenceForClassA(sentenceSequence, deviceData);
        }

        // Four option keys are handled; any other enabled key leaves fieldValue null and is
        // skipped. Flag values become decimal text through Integer.toString, for example 12
        // becomes "12".
        for (Map.Entry<String, Boolean> entry : features.getFirmwareDatabaseOptions().entrySet()) {
            if (entry.getValue() == true) {

                fieldValue = null;

                switch (entry.getKey()) {
                    case "PGN routing flags" :
                        fieldValue = Integer.toString(deviceData.getPgnRoutingFlags());
                        break;
                    case "N2K to WiFi routing flags" :
                        fieldValue = Integer.toString(deviceData.getN2kToWiFiFlags());
                        break;
                    case "0183 to WiFi routing flags" :
                        fieldValue = Integer.toString(deviceData.getNmea0183ToWiFiFlags());
                        break;
                    case "EXTERNAL SILENT MODE SWITCH":
                        // Starts at "0" and becomes "1" only when the external silent mode flag is
                        // set, so the device always receives an explicit value.
                        String settingValue = "0";
                        if (deviceData.getExternalSilentModeEnabled()) {
                            settingValue = "1";
                        }
                        fieldValue = settingValue;
                        break;
                }

                if (fieldValue != null) {
                    // The option key itself is used as the SET field name, with an empty decimal
                    // type.
                    plainSentence = NMEACreatorFactory.createPOSSentence("SET", entry.getKey(), "", fieldValue);
                    passedEncodedSentence = NMEACreatorFactory.createDefaultPasswordSentence(plainSentence, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
                    sentenceSequence.add(passedEncodedSentence + plainSentence);
                }
            }
        }

        // the wifi config off sentence is placed at the end of the sequence
        plainSentence = NMEACreatorFactory.createPOSSentence("RUN", "WIFI_CONFIG_OFF");
        // Queued last so that every setting above is sent between the on and off runs; unlike the
        // on element, no logout sentence is appended here.
        passedEncodedSentence = NMEACreatorFactory.createDefaultPasswordSentence(plainSentence, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passedEncodedSentence + plainSentence);


        return sentenceSequence;
    }

    /**
     * Note this differs from the ClassB as it uses the admin password of the
     * device for the vessel settings
     * AisDevice class A programming sequence creator
     *
     * @param sentenceSequence
     * @param deviceData
     */
    private Queue<String> createProgrammingSequenceForClassA(Queue<String> sentenceSequence, AISDeviceDataStructure deviceData) {
        // Vessel identity settings are authorised with createSecurityPasswordSentence at
        // LEVEL_ADMIN using the device's own password, while RTCM and WiFi settings use the
        // default factory password sentence.
        String typeofsentence;
        String Message;
        String passwordSentence;
        String password = "0";
        String TypeOfDecimal = "";

        // With a null device password, vessel name, callsign, type, both dimension sets, silent
        // mode, MESSAGE 27 and MMSI are all skipped, but the RTCM and WiFi settings below are
        // still queued.
        if (deviceData.getPassword() != null) {
            typeofsentence = "SET";

            Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Vessel Name", TypeOfDecimal, deviceData.getVesselName());
            passwordSentence = NMEACreatorFactory.createSecurityPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_ADMIN, deviceData.getPassword());
            sentenceSequence.add(passwordSentence + Message);

            Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Vessel Callsign", TypeOfDecimal, deviceData.getCallSign());
            passwordSentence = NMEACreatorFactory.createSecurityPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_ADMIN, deviceData.getPassword());
            sentenceSequence.add(passwordSentence + Message);


            Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Type of Vessel and Cargo", TypeOfDecimal, deviceData.getVesselType());
            passwordSentence = NMEACreatorFactory.createSecurityPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_ADMIN, deviceData.getPassword());
            sentenceSequence.add(passwordSentence + Message);


            // The four internal dimensions go through Integer.valueOf into an NMEASSDEncoder with
            // a false final flag; the external set below passes true, and encodeData's result is
            // sent as decimal text via String.valueOf.
            NMEASSDEncoder interalssdEncoder = new NMEASSDEncoder(Integer.valueOf(deviceData.getDimensionIntA()), Integer.valueOf(deviceData.getDimensionIntB()),
                    Integer.valueOf(deviceData.getDimensionIntC()), Integer.valueOf(deviceData.getDimensionIntD()), false);
            Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Internal Overall Dimension", TypeOfDecimal, String.valueOf(interalssdEncoder.encodeData()));
            passwordSentence = NMEACreatorFactory.createSecurityPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_ADMIN, deviceData.getPassword());
            sentenceSequence.add(passwordSentence + Message);


            NMEASSDEncoder externalssdEncoder = new NMEASSDEncoder(Integer.valueOf(deviceData.getDimensionExtA()), Integer.valueOf(deviceData.getDimensionExtB()),
                    Integer.valueOf(deviceData.getDimensionExtC()), Integer.valueOf(deviceData.getDimensionExtD()), true);
            Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "External Overall Dimension", TypeOfDecimal, String.valueOf(externalssdEncoder.encodeData()));
            passwordSentence = NMEACreatorFactory.createSecurityPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_ADMIN, deviceData.getPassword());
            sentenceSequence.add(passwordSentence + Message);

            // The silent mode run uses "1" when enabled and "0" otherwise, and is wrapped in
            // login, run and logout sentences; its text is kept in silentModeMessage for the next
            // element's password sentence.
            Message = NMEACreatorFactory.createPOSSentence("RUN", "ENABLE_SILENT_MODE", TypeOfDecimal, deviceData.getIsSilentModeEnabled() ? "1" : "0");
            String silentModeMessage = Message;
            passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
            // login, message and logout sentence
            sentenceSequence.add(createMessageTriple(passwordSentence, Message,
                    NMEACreatorFactory.createSecurityPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY, "LOGOUT")));

            // The MESSAGE 27 value comes from the long range flag, "1" when enabled and "0"
            // otherwise.
            Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "MESSAGE 27 ENABLED", TypeOfDecimal, deviceData.getIsLongRangeModeEnabled() ? "1" : "0");
            // the password sentence is made for the silent mode sentence
            passwordSentence = NMEACreatorFactory.createSecurityPasswordSentence(silentModeMessage, password, NMEACreatorFactory.UserLevels.LEVEL_ADMIN, deviceData.getPassword());
            sentenceSequence.add(passwordSentence + Message);


            Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "MMSI Number", TypeOfDecimal, deviceData.getMMSI());
            passwordSentence = NMEACreatorFactory.createSecurityPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_ADMIN, deviceData.getPassword());
            sentenceSequence.add(passwordSentence + Message);
        }

        // Queued whether or not a device password exists; the RTCM flag becomes "1" or "0".
        Message = NMEACreatorFactory.createPOSSentence("SET", "Sensor 3 RTCM Mode", TypeOfDecimal, deviceData.getUseRTCM() ? "1" : "0");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + Message);

        // The user SSID is sent only when one is set.
        if (deviceData.getWiFiSSID() != null) {
            Message = NMEACreatorFactory.createPOSSentence("SET", "Wifi SSID", TypeOfDecimal, deviceData.getWiFiSSID());
            passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
            sentenceSequence.add(passwordSentence + Message);
        }

        // The infrastructure pass phrase is sent only together with an SSID, so a pass phrase
        // without an SSID is never queued.
        if (deviceData.getWiFiSSID() != null && deviceData.getWiFiPassPhrase() != null) {
            Message = NMEACreatorFactory.createPOSSentence("SET", "Wifi Infrastructure Password", TypeOfDecimal, deviceData.getWiFiPassPhrase());
            passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
            sentenceSequence.add(passwordSentence + Message);
        }

        // The access point password is queued on every class A call, whatever the SSID and pass
        // phrase state.
        Message = NMEACreatorFactory.createPOSSentence("SET", "Wifi Access Point Password", TypeOfDecimal, deviceData.getGeneratedWiFiPassword());
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        // regardles we always create a generated wifi network password
        sentenceSequence.add(passwordSentence + Message);

        /**
         * Regardles we need to create a WIFI access point here as well
         */
        Message = NMEACreatorFactory.createPOSSentence("SET", "Wifi SSID", TypeOfDecimal, "OS_AIS_" + deviceData.getSerialNumber());
        // A second Wifi SSID SET follows any user SSID, built as "OS_AIS_" plus the serial number;
        // serial "1234" gives "OS_AIS_1234". It is therefore the last SSID value the class A path
        // queues.
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + Message);

        // The fixed value "1" is always the final class A setting queued.
        Message = NMEACreatorFactory.createPOSSentence("SET", "Wifi ConfigFlags", TypeOfDecimal, "1");
        passwordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(passwordSentence + Message);
        // Returns the same queue it was given, now extended with the class A settings.
        return sentenceSequence;
    }

    /**
     * Creates the password based sentences for the class B settings
     * Note this differs from the ClassA as it uses the default password for all settings
     * AisDevice class B programming sequence creator
     *
     * @param sentenceSequence
     * @param deviceData
     */
    private Queue<String> createProgrammingSequenceForClassB(Queue<String> sentenceSequence, AISDeviceDataStructure deviceData) {
        // Every class B setting uses the default factory password sentence; there is no
        // device-password check, so all vessel and port settings are always queued.
        String typeofsentence;
        String Message;
        String PasswordSentence;
        String password = "0";
        String TypeOfDecimal = "";

        typeofsentence = "SET";

        Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Vessel Name", TypeOfDecimal, deviceData.getVesselName());
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);

        Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Vessel Callsign", TypeOfDecimal, deviceData.getCallSign());
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);


        Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Type of Vessel and Cargo", TypeOfDecimal, deviceData.getVesselType());
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);

        NMEASSDEncoder interalssdEncoder = new NMEASSDEncoder(Integer.valueOf(deviceData.getDimensionIntA()), Integer.valueOf(deviceData.getDimensionIntB()),
                Integer.valueOf(deviceData.getDimensionIntC()), Integer.valueOf(deviceData.getDimensionIntD()), false);
        Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Internal Overall Dimension", TypeOfDecimal, String.valueOf(interalssdEncoder.encodeData()));
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);

        // Port NMEA flags and UART baud rates are sent only on the class B path; class A does not
        // queue them.
        Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Port1 NMEA Flags", TypeOfDecimal, deviceData.getPort1SentenceSetting());
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);

        Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Port2 NMEA Flags", TypeOfDecimal, deviceData.getPort2SentenceSetting());
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);

        Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Uart Port 1 Baudrate", TypeOfDecimal, deviceData.getPort1BaudRateSetting());
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);

        Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Uart Port 2 Baudrate", TypeOfDecimal, deviceData.getPort2BaudRateSetting());
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);

        // Computed once so the startup setting and the immediate silent mode run below always
        // carry the same "1" or "0".
        String silentModeStatus = deviceData.getIsSilentModeEnabled() ? "1" : "0";

        Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Enable Silent mode at startup", TypeOfDecimal, silentModeStatus);
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);

        // As in class A, the silent mode run is wrapped with a logout sentence, but here its
        // password sentence is the default factory one.
        Message = NMEACreatorFactory.createPOSSentence("RUN", "ENABLE_SILENT_MODE", TypeOfDecimal, silentModeStatus);
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        // login, message and logout sentence
        sentenceSequence.add(createMessageTriple(PasswordSentence, Message,
                NMEACreatorFactory.createSecurityPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY, "LOGOUT")));


        // MESSAGE 27 and MMSI are set after the silent mode run, in the same order as class A.
        Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "MESSAGE 27 ENABLED", TypeOfDecimal, deviceData.getIsLongRangeModeEnabled() ? "1" : "0");
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);

        Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "MMSI Number", TypeOfDecimal, deviceData.getMMSI());
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);


        // getWiFiConfigFlags must be non-null. "3" queues the SSID and the infrastructure pass
        // phrase, "1" queues the SSID and the generated access point password, and any other value
        // queues neither.
        if (deviceData.getWiFiConfigFlags().equals("3")) {
            Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Wifi SSID", TypeOfDecimal, deviceData.getWiFiSSID());
            PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);

            sentenceSequence.add(PasswordSentence + Message);

            Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Wifi Infrastructure Password", TypeOfDecimal, deviceData.getWiFiPassPhrase());
            PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);

            sentenceSequence.add(PasswordSentence + Message);
        } else if (deviceData.getWiFiConfigFlags().equals("1")) {
            Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Wifi SSID", TypeOfDecimal, deviceData.getWiFiSSID());
            PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);

            sentenceSequence.add(PasswordSentence + Message);

            Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Wifi Access Point Password", TypeOfDecimal, deviceData.getGeneratedWiFiPassword());
            PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);

            sentenceSequence.add(PasswordSentence + Message);
        }

        // The config flags value is queued for every value, including ones that matched neither
        // branch above, and it is always the last class B setting.
        Message = NMEACreatorFactory.createPOSSentence(typeofsentence, "Wifi ConfigFlags", TypeOfDecimal, deviceData.getWiFiConfigFlags());
        PasswordSentence = NMEACreatorFactory.createDefaultPasswordSentence(Message, password, NMEACreatorFactory.UserLevels.LEVEL_FACTORY);
        sentenceSequence.add(PasswordSentence + Message);
        return sentenceSequence;
    }

    /**
     * Uses the three-argument createPOSSentence with "ON" or "OFF"; the element is a password
     * sentence followed by the run, with no logout sentence.
     */
    public Queue<String> makeBroadCastWiFiSentence(boolean broadcastOnOffState) {

        LinkedList<String> sentenceList = new LinkedList<>();
        String actionSentence = NMEACreatorFactory.createPOSSentence("RUN", "BROADCAST WIFI CONNECTIONS", broadcastOnOffState ? "ON" : "OFF");
        sentenceList.add(createMessagePair(NMEACreatorFactory.createDefaultPasswordSentence(actionSentence, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY), actionSentence));
        return sentenceList;
    }

    /**
     * Sends "1" for on and "0" for off as a single run; unlike the programming path, no logout
     * sentence follows.
     */
    public Queue<String> makeSilentModeSentence(boolean silentModeOnOffState) {

        LinkedList<String> sentenceList = new LinkedList<>();
        String actionSentence = NMEACreatorFactory.createPOSSentence("RUN", "ENABLE_SILENT_MODE", silentModeOnOffState ? "1" : "0");
        sentenceList.add(createMessagePair(NMEACreatorFactory.createDefaultPasswordSentence(actionSentence, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY), actionSentence));
        return sentenceList;
    }

    /**
     * Uses the four-argument SET form with an empty decimal type; the boolean parameter is what
     * sets DSC Enabled to "1" or "0".
     */
    public Queue<String> makeDscModeSentence(boolean silentModeOnOffState) {

        LinkedList<String> sentenceList = new LinkedList<>();
        String actionSentence = NMEACreatorFactory.createPOSSentence("SET", "DSC Enabled", "", silentModeOnOffState ? "1" : "0");
        sentenceList.add(createMessagePair(NMEACreatorFactory.createDefaultPasswordSentence(actionSentence, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY), actionSentence));
        return sentenceList;
    }

    /**
     * Sets MESSAGE 27 ENABLED to "1" or "0" in the same SET form as the DSC sentence.
     */
    public Queue<String> makeLongRangeModeSentence(boolean longRangeModeOnOffState) {

        LinkedList<String> sentenceList = new LinkedList<>();
        String actionSentence = NMEACreatorFactory.createPOSSentence("SET", "MESSAGE 27 ENABLED", "", longRangeModeOnOffState ? "1" : "0");
        sentenceList.add(createMessagePair(NMEACreatorFactory.createDefaultPasswordSentence(actionSentence, "0", NMEACreatorFactory.UserLevels.LEVEL_FACTORY), actionSentence));
        return sentenceList;
    }

    /**
     * Wraps a caller-built sentence unchanged, so no password sentence is added; the caller must
     * supply any authorisation itself.
     */
    public Queue<String> makeSentenceSequence(String sentence) {
        LinkedList<String> sentenceList = new LinkedList<>();
        sentenceList.add(sentence);
        return sentenceList;
    }

    /**
     * Plain concatenation with no separator; String.concat throws NullPointerException if
     * actualMessage is null.
     */
    private String createMessagePair(String passwordSentence, String actualMessage) {
        return passwordSentence.concat(actualMessage);
    }

    /**
     * Joins the three parts in the order login, message, logout, so the device receives the logout
     * after the action it authorises.
     */
    private String createMessageTriple(String login, String message, String logout) {
        return login.concat(message).concat(logout);
    }
}
