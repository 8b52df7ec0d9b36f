package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.structures.interfaces.AirAddress;
import EvmeMex.oceanprotocol.parser.structures.interfaces.BeaconNumber;

import java.util.Locale;

public class MessageTemplate36BeaconNumberAndAirAddress extends
    MessageTemplateParser implements AirAddress, BeaconNumber {

  private final int mBeaconNumber;
  private final String mAirAddress;

  public MessageTemplate36BeaconNumberAndAirAddress(final int messageProtocol,
      final int[] message) {
    super(messageProtocol, message);

    // beacon number - low 5 bits of byte 8 and the MS bit of byte 9
    byte b1 = (byte) ((message[9] & 0x80) >> 7);
    byte b2 = (byte) ((message[8] & 0x1F) << 1);
    mBeaconNumber =  b1 | b2;

    // aircraft address - low 5 bits of byte 5 to the top 3 bits of byte 8
    int addr = (((message[5] & 0x1F) << 19) + (message[6] << 11) + (message[7] << 3) + ((message[8] & 0xE0) >> 5));
    mAirAddress = String.format(Locale.UK, "%06X", addr);

  }

  @Override
  public String getAirAddress() {
    return mAirAddress;
  }

  @Override
  public int getBeaconNumber() {
    return mBeaconNumber;
  }

}
