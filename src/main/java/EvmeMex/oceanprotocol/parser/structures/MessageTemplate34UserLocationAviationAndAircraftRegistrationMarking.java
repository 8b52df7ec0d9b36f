/*
 * Decodes seven 6-bit registration-mark characters and a 2-bit beacon number from bytes 4 to 10 of
 * the template values. Each character code goes through BaudotToCharConverter.
 */
package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.helpers.BaudotToCharConverter;
import EvmeMex.oceanprotocol.parser.structures.interfaces.AirRegMarks;
import EvmeMex.oceanprotocol.parser.structures.interfaces.BeaconNumber;

public class MessageTemplate34UserLocationAviationAndAircraftRegistrationMarking
    extends MessageTemplateParser implements AirRegMarks, BeaconNumber {

  private final int mBeaconNumber;
  private final String mAirRegMarks;

  public MessageTemplate34UserLocationAviationAndAircraftRegistrationMarking(
      final int messageProtocol, final int[] message) {
    super(messageProtocol, message);

    char[] chr = new char[7];

    // Bits 5–6 of byte 10 give a beacon number from 0 to 3; for example, byte 10 = 0x60 gives 3.
    byte b1 = (byte) ((message[10] >> 5) & 0x03);

    mBeaconNumber = b1;

    // seven 6 bit characters, the last one ending at bit 7 of byte 10
    chr[6] = BaudotToCharConverter.BaudotToChar((byte) ((byte) (0x01 & (message[10] >> 7)) | (byte) (0x3E & (message[9] << 1))));
    chr[5] = BaudotToCharConverter.BaudotToChar((byte) ((byte) (0x07 & (message[9] >> 5)) | (byte) (0x38 & (message[8] << 3))));
    chr[4] = BaudotToCharConverter.BaudotToChar((byte) ((byte) (0x1F & (message[8] >> 3)) | (byte) (0x20 & (message[7] << 5))));
    // chr[3] is the only character taken from a single byte, using bits 1–6 of byte 7.
    chr[3] = BaudotToCharConverter.BaudotToChar((byte) (0x3F & (message[7] >> 1)));
    chr[2] = BaudotToCharConverter.BaudotToChar((byte) ((byte) (0x01 & (message[7] >> 7)) | (byte) (0x3E & (message[6] << 1))));
    chr[1] = BaudotToCharConverter.BaudotToChar((byte) ((byte) (0x07 & (message[6] >> 5)) | (byte) (0x38 & (message[5] << 3))));
    // The 42 bits form one stream with each byte's high bits first. Each character therefore takes
    // its top bits from the earlier byte; for example, chr[0] is bit 0 of byte 4 followed by bits
    // 7–3 of byte 5.
    chr[0] = BaudotToCharConverter.BaudotToChar((byte) ((byte) (0x1F & (message[5] >> 3)) | (byte) (0x20 & (message[4] << 5))));

    String marks = new String(chr);
    mAirRegMarks = marks;

  }

  @Override
  public String getAirRegistrationMarks() {
    return mAirRegMarks;
  }

  @Override
  public int getBeaconNumber() {
    return mBeaconNumber;
  }

}
