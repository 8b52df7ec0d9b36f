/*
 * Decodes a 56-character hex message by cutting fixed character ranges out of the inherited
 * message string. The scalar getters return the TAC number, configuration flags, protocol and MID.
 * The 36-character template region is returned either as 18 decoded values or as a hex string
 * built by HexMessageFactory. getTemplate reads the protocol value, maps it to an
 * OceanProtocolIdentifier, and passes the protocol and the 18 template values to the matching
 * MessageTemplateParser subclass, which pulls out the protocol-specific fields. Each getter
 * re-reads the string, and no result is cached.
 */
package EvmeMex.oceanprotocol.parser.parsers;

import EvmeMex.oceanprotocol.factories.HexMessageFactory;
import EvmeMex.oceanprotocol.factories.OceanProtocolIdentifier;
import EvmeMex.oceanprotocol.parser.MessageParser;
import EvmeMex.oceanprotocol.parser.messages.Message46;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate10StandardLocationMMSI;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate11And15Parser;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate14StandardLocationAirCraftAddress;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate16StandardLocationELTAndAirCraftOperatorDesignator;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate20And21NationalLocationSerial;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate30Or31Or33UserLocationAndMMSIOrCallsignAndBeaconNumber;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate32And35UserLocationSerial;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate34UserLocationAviationAndAircraftRegistrationMarking;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate36BeaconNumberAndAirAddress;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate37UserLocationAircraftOperatorDesignator;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate40UserMMSI;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate41UserCallsign;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate42UserSerial;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate43UserLongCallsign;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate50RLSMMSI;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplate51RLSSerial;
import EvmeMex.oceanprotocol.parser.structures.MessageTemplateParser;

public class Message46Parser extends MessageParser implements Message46 {

  /**
   * The offsets below are character positions in the message: TAC is chars 4–7, CC 8–9, PP 10–11,
   * MID 12–15 and the template 16–51; chars 0–3 and 52–55 are not read by this class.
   */
  private final static int MESSAGE_LENGTH = 56;
  private final static int TAC_START = 4;
  private final static int TAC_LENGTH = 4;
  private final static int CC_START = 8;
  private final static int CC_LENGTH = 2;
  private final static int PP_START = 10;
  private final static int PP_LENGTH = 2;
  private final static int MID_START = 12;
  private final static int MID_LENGTH = 4;
  private final static int TEMPLATE_START = 16;
  // template size is 18 bytes (2 hex chars each)
  private final static int TEMPLATE_SIZE = 18;
  /**
   * 36 characters hold 18 bytes at two characters each; the literal 18 in getRawMessageTemplate
   * and getMessageTemplateAsHex must stay equal to TEMPLATE_LENGTH / 2.
   */
  private final static int TEMPLATE_LENGTH = 36;

  public Message46Parser(final String message) {
    // The getters use String.substring, which throws StringIndexOutOfBoundsException if the stored
    // message is shorter than 52 characters.
    super(message, MESSAGE_LENGTH, false);
  }

  @Override
  public String getTacNumber() {
    String tac = message.substring(TAC_START, TAC_START + TAC_LENGTH);
    int tacInt = toInt(tac);
    // %03d pads to at least three digits, so a decoded 7 becomes "007"; values of 1000 or more
    // keep all their digits.
    return String.format("%03d", tacInt);
  }

  @Override
  public String getConfigurationFlags() {
    String config = message.substring(CC_START, CC_START + CC_LENGTH);
    int configInt = toInt(config);

    // A decoded 5 becomes "05".
    return String.format("%02d", configInt);
  }

  @Override
  public int getMessageProtocol() {
    String pp = message.substring(PP_START, PP_START + PP_LENGTH);
    // This value selects the template decoder in getTemplate and also appears in its error text.
    int ppInt = toByte(pp);
    return ppInt;
  }

  @Override
  public int getMID() {
    String mid = message.substring(MID_START, MID_START + MID_LENGTH);
    int midInt = toInt(mid);
    return midInt;
  }

  @Override
  public int[] getRawMessageTemplate() {
    String template = message.substring(TEMPLATE_START,
        TEMPLATE_START + TEMPLATE_LENGTH);
    // The 36 characters are split into 18 values, one per two-character pair.
    int[] intArray = toByteArray(template, 18);
    return intArray;
  }

  @Override
  public String getMessageTemplateAsHex() {
    String template = message.substring(TEMPLATE_START,
        TEMPLATE_START + TEMPLATE_LENGTH);
    int[] intArray = new int[18];
    // Pair i covers template chars 2i and 2i+1, so i = 0 reads chars 0–1 and i = 17 reads chars
    // 34–35.
    for (int i = 0; i < 18; i++) {
      String inc = template.substring(i * 2, (i + 1) * 2);
      int incHex = toByte(inc);
      intArray[i] = incHex;
    }

    HexMessageFactory messageFactory = new HexMessageFactory(intArray);
    return messageFactory.getHex15();
  }

  @Override
  public MessageTemplateParser getTemplate() throws Exception {

    // The protocol is read once here for the switch, and again in every branch for the chosen
    // parser's constructor.
    OceanProtocolIdentifier protocol = OceanProtocolIdentifier
        .fromValue(getMessageProtocol());

    // Several protocol identifiers share one parser class. Each parser receives the numeric
    // protocol and its own call's result of getRawMessageTemplate.
    switch (protocol) {
    case STD_LOC_MMSI:
    case STD_LOC_MMSI_BEACON_NO:
      return new MessageTemplate10StandardLocationMMSI(getMessageProtocol(),
          getRawMessageTemplate());

    case STD_LOC_EPIRB_SERIAL:
    case STD_LOC_ELT_SERIAL:
    case STD_LOC_PLB_SERIAL:
      return new MessageTemplate11And15Parser(getMessageProtocol(),
          getRawMessageTemplate());

    case STD_LOC_AIR_OPERATOR:
      return new MessageTemplate16StandardLocationELTAndAirCraftOperatorDesignator(
          getMessageProtocol(), getRawMessageTemplate());

    case STD_LOC_AIR_ADDRESS:
      return new MessageTemplate14StandardLocationAirCraftAddress(
          getMessageProtocol(), getRawMessageTemplate());

    case NAT_LOC_EPIRB:
    case NAT_LOC_ELT:
    case NAT_LOC_PLB:
      return new MessageTemplate20And21NationalLocationSerial(
          getMessageProtocol(), getRawMessageTemplate());

    case USER_LOC_MARITIME_MMSI:
    case USER_LOC_MARITIME_CALLSIGN:
      return new MessageTemplate30Or31Or33UserLocationAndMMSIOrCallsignAndBeaconNumber(
          getMessageProtocol(), getRawMessageTemplate());

    case USER_LOC_EPIRB_FLOAT_FREE:
    case USER_LOC_ELT_SERIAL:
    case USER_LOC_PLB_SERIAL:
    case USER_LOC_EPIRB_NON_FLOAT_FREE:
      return new MessageTemplate32And35UserLocationSerial(
          getMessageProtocol(), getRawMessageTemplate());

    // This case builds the same class as the two maritime user-location cases above.
    case USER_LOC_CALLSIGN:
      return new MessageTemplate30Or31Or33UserLocationAndMMSIOrCallsignAndBeaconNumber(
          getMessageProtocol(), getRawMessageTemplate());

    case USER_LOC_AVIATION:
      return new MessageTemplate34UserLocationAviationAndAircraftRegistrationMarking(
          getMessageProtocol(), getRawMessageTemplate());

    case USER_LOC_ELT_AIR_ADDRESS:
      return new MessageTemplate36BeaconNumberAndAirAddress(
          getMessageProtocol(), getRawMessageTemplate());

    case USER_LOC_ELT_AIR_OPERATOR:
      return new MessageTemplate37UserLocationAircraftOperatorDesignator(
          getMessageProtocol(), getRawMessageTemplate());

    case USER_MARITIME_MMSI:
      return new MessageTemplate40UserMMSI(getMessageProtocol(),
          getRawMessageTemplate());

    case USER_MARITIME_CALLSIGN:
      return new MessageTemplate41UserCallsign(getMessageProtocol(),
          getRawMessageTemplate());

    case USER_EPIRB_FLOAT_FREE:
      return new MessageTemplate42UserSerial(getMessageProtocol(),
          getRawMessageTemplate());

    case USER_CALLSIGN:
      return new MessageTemplate43UserLongCallsign(getMessageProtocol(),
          getRawMessageTemplate());

    case RLS_LOC_EPIRB_MMSI:
    case RLS_LOC_2ND_EPIRB_MMSI:
    case RLS_LOC_PLB_MMSI:
    case RLS_TEST_MMSI:
      return new MessageTemplate50RLSMMSI(getMessageProtocol(),
          getRawMessageTemplate());

    case RLS_LOC_EPIRB_SERIAL:
    case RLS_LOC_ELT_SERIAL:
    case RLS_LOC_PLB_SERIAL:
    case RLS_TEST_SERIAL:
    case RLS_LOC_EPIRB_NRN_SERIAL:
    case RLS_LOC_PLB_NRN_SERIAL:
      return new MessageTemplate51RLSSerial(getMessageProtocol(),
          getRawMessageTemplate());

    // Any identifier not listed above lands here. Integer.toHexString gives lowercase hex with no
    // prefix, so protocol 11 is reported as "Protocol b (hex)".
    default:
      throw new Exception(String.format(
          "Protocol %s (hex) does not have a decoder", Integer
              .toHexString(getMessageProtocol())));

    }

  }

}
