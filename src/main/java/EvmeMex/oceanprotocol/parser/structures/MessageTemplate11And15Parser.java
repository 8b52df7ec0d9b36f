/*
 * Extracts a 14-bit serial number from bytes 6 and 7 of the template values and keeps it as
 * zero-padded text.
 */
package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.structures.interfaces.SerialNumber;

import java.util.Locale;

public class MessageTemplate11And15Parser extends MessageTemplateParser
    implements SerialNumber {

  private final String mSerial;

  public MessageTemplate11And15Parser(final int messageProtocol,
      final int[] message) {
    super(messageProtocol, message);

    int serial = (message[6] << 8) + (message[7]);
    // Only the low 14 bits (0–16383) are kept, so the top two bits of byte 6 are dropped. For
    // example, 0xC1,0x02 gives 0x0102 = 258, shown as "00258".
    serial = serial & 0x00003FFF;
    mSerial = String.format(Locale.UK, "%05d", serial);
  }

  @Override
  public String getSerial() {
    return mSerial;
  }

}
