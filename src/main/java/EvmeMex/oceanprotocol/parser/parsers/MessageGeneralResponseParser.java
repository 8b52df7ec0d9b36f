/*
 * Reads a two-character error code from the payload of a response message and maps it to a fixed
 * description.
 */
package EvmeMex.oceanprotocol.parser.parsers;

import EvmeMex.oceanprotocol.parser.MessageParser;
import EvmeMex.oceanprotocol.parser.messages.GeneralMessageResponse;

public class MessageGeneralResponseParser extends MessageParser implements
    GeneralMessageResponse {

  private final static int ERROR_LENGTH = 2;

  public MessageGeneralResponseParser(final String message) {
    // The expected length is taken from the message itself, so this parser is not tied to one
    // message size.
    super(message, message.length(), false);
  }

  @Override
  public int getError() {
    String err = message.substring(MESSAGE_PAYLOAD_START,
        MESSAGE_PAYLOAD_START + ERROR_LENGTH);
    // The code starts at MESSAGE_PAYLOAD_START, inherited from MessageParser, so the string must
    // run at least two characters past that point.
    return toInt(err);
  }

  @Override
  public String getErrorText() {

    String ret;
    int err = getError();
    // Code 1 means success. Zero, negative codes and anything above 10 all fall through to
    // "Unknown".
    switch (err) {
    case 1:
      ret = "No error occurred";
      break;
    case 2:
      ret = "Flash Erase Failed";
      break;
    case 3:
      ret = "Flash Verify Failed";
      break;
    case 4:
      ret = "Command Length Error (Number of characters in received command not as expected)";
      break;
    case 5:
      ret = "Command Address/Location Error (Invalid or out-of-range address/location found)";
      break;
    case 6:
      ret = "Command Data Error (Invalid or out-of-range data found)";
      break;
    case 7:
      ret = "Command Checksum Error";
      break;
    case 8:
      ret = "Command Qualifier Error (Qualifier not as expected)";
      break;
    case 9:
      ret = "Invalid Command";
      break;
    case 10:
      ret = "NVM Write Verify Error";
      break;
    default:
      ret = "Unknown";
      break;
    }
    return ret;
  }
}
