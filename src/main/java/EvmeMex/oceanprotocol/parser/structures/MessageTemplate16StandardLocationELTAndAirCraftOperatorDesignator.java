/*
 * Decodes an aircraft serial number and a three-character operator designator from bytes 5 to 7 of
 * the template values. Each character code goes through BaudotToCharConverter.
 */
package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.helpers.BaudotToCharConverter;
import EvmeMex.oceanprotocol.parser.structures.interfaces.StandardLocationELTAndAirCraftOperatorDesignator;

import java.util.Locale;

public class MessageTemplate16StandardLocationELTAndAirCraftOperatorDesignator
    extends MessageTemplateParser implements
    StandardLocationELTAndAirCraftOperatorDesignator {

  private final String mAirCraftSerial;
  private final String mAirCraftOperatorDesignator;

  public MessageTemplate16StandardLocationELTAndAirCraftOperatorDesignator(
      final int messageProtocol, final int[] message) {
    super(messageProtocol, message);

    // byte 7 and the LS bit of byte 6 are the aircraft serial number
    int serial = (message[6] << 8);
    // Only bit 8 survives the mask, so the serial ranges from 0 to 511. For example, byte 6 = 0x01
    // and byte 7 = 0x2C give 256 + 44 = 300.
    serial &= 0x0000100;
    serial += message[7];
    mAirCraftSerial = String.format(Locale.UK, "%03d", serial);

    // the remaining bits of byte 6 and all of byte 5 contain the aircraft
    // operator designator, three 5 bit characters with 0x20 added
    byte masked = (byte) ((0x1F & (message[6] >> 1)) | 0x20);

    // The middle character spans two bytes: bits 6–7 of byte 6 become its bits 0–1, and bits 0–2
    // of byte 5 become its bits 2–4.
    byte masked2 = (byte) ((0x03 & (message[6] >> 6)));
    byte masked3 = (byte) ((0x1C & (message[5] << 2)));

    // The top five bits of byte 5 form the first character. Like the other two, it gets 0x20
    // before conversion, so every code falls in 0x20–0x3F.
    byte re = (byte) (0x1F & (message[5] >> 3));

    char[] chr = new char[3];
    chr[2] = BaudotToCharConverter.BaudotToChar(masked);
    chr[1] = BaudotToCharConverter.BaudotToChar((byte) (masked2 | masked3 | 0x20));
    chr[0] = BaudotToCharConverter.BaudotToChar((byte) (re | 0x20));
    mAirCraftOperatorDesignator = new String(chr);
  }

  @Override
  public String getAirCraftSerialNumber() {
    return mAirCraftSerial;
  }

  @Override
  public String getAirCraftOperatorDesignator() {
    return mAirCraftOperatorDesignator;
  }

}
