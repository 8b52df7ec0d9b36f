package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.helpers.BaudotToCharConverter;
import EvmeMex.oceanprotocol.parser.structures.interfaces.AirSerialAndDesignator;

import java.util.Locale;

public class MessageTemplate37UserLocationAircraftOperatorDesignator extends
    MessageTemplateParser implements AirSerialAndDesignator {

  private final String mAirSerial;
  private final String mAirOpDesignator;

  public MessageTemplate37UserLocationAircraftOperatorDesignator(
      final int messageProtocol, final int[] message) {
    super(messageProtocol, message);

    char[] chr = new char[3];

    // low 3 bits of byte 7, byte 8 and MS bit of byte 9 are the aircraft
    // serial number
    int serial = (message[8] << 1);
    serial += ((message[9] & 0x80) >> 7);
    serial += ((message[7] & 0x07) << 9);

    mAirSerial = String.format(Locale.UK, "%04d", serial);

    // the remaining bits of byte 7, byte 6 and the low bits of byte 5
    // contain the aircraft operator designator, three 6 bit characters
    byte masked = (byte) ((byte) ((message[7] & 0xF8) >> 3) | (byte) ((message[6] & 0x01) << 5));
    chr[2] = BaudotToCharConverter.BaudotToChar(masked);

    byte re = (byte) ((message[6] & 0x7E) >> 1);
    chr[1] = BaudotToCharConverter.BaudotToChar(re);

    byte re2 = (byte) ((message[6] & 0x80) >> 7);
    byte re3 = (byte) ((message[5] & 0x1F) << 1);
    // chr[0] takes bit 7 of byte 6 as bit 0 and the low 5 bits of byte 5 as bits 1-5.
    chr[0] = BaudotToCharConverter.BaudotToChar((byte) (re2 | re3));

    mAirOpDesignator = new String(chr);

  }

  @Override
  public String getAirOpDesignator() {
    return mAirOpDesignator;
  }

  @Override
  public String getAirSerial() {
    return mAirSerial;
  }
}
