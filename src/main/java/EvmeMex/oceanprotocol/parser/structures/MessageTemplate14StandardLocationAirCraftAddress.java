/*
 * Reads bytes 5 to 7 of the template values as a 24-bit aircraft address and keeps it as six
 * uppercase hex digits.
 */
package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.structures.interfaces.StandardLocationAirCraftAddress;

import java.util.Locale;

public class MessageTemplate14StandardLocationAirCraftAddress extends
    MessageTemplateParser implements StandardLocationAirCraftAddress {
  private final String mAirCraftAddress;

  public MessageTemplate14StandardLocationAirCraftAddress(
      final int messageProtocol, final int[] message) {
    super(messageProtocol, message);

    // bytes 5,6,7 are aircraft address
    int addr = (message[5] << 16) + (message[6] << 8) + (message[7]);
    addr &= 0x00FFFFFF;
    // %06X pads with leading zeros, so bytes 0x0A,0xBC,0x01 give "0ABC01".
    mAirCraftAddress = String.format(Locale.UK, "%06X", addr);

  }

  @Override
  public String getAirCraftAddress() {
    return mAirCraftAddress;
  }
}
