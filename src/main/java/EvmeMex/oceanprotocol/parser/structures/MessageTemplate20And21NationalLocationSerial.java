/*
 * Extracts an 18-bit national serial number from bytes 5 to 7 of the template values and keeps it
 * as unpadded decimal text.
 */
package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.structures.interfaces.NationalLocation;

public class MessageTemplate20And21NationalLocationSerial extends
    MessageTemplateParser implements NationalLocation {

  private final String mNationalSerialText;

  public MessageTemplate20And21NationalLocationSerial(
      final int messageProtocol, final int[] message) {
    super(messageProtocol, message);

    int nationalSerial = (message[5] << 16) + (message[6] << 8) + (message[7]);
    // Serial number is 18 bits
    nationalSerial = (nationalSerial >> 6) & 0x0003FFFF;
    // %d adds no padding, so the text has one to six digits; for example, 0xFF,0xFF,0xC0 gives
    // 262143.
    mNationalSerialText = String.format("%d", nationalSerial);

  }

  @Override
  public String getNationalSerial() {
    return mNationalSerialText;
  }
}
