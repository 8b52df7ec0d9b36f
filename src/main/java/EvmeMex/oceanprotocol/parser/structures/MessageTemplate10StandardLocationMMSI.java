/*
 * Extracts an MMSI and a beacon number from bytes 5 to 7 of the template values; the one-argument
 * constructor leaves them null and 0.
 */
package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.structures.interfaces.BeaconNumber;
import EvmeMex.oceanprotocol.parser.structures.interfaces.Mmsi;

import java.util.Locale;

public class MessageTemplate10StandardLocationMMSI extends
    MessageTemplateParser implements Mmsi, BeaconNumber {

  private String mMMSI;
  private int mBeaconNumber;

  public MessageTemplate10StandardLocationMMSI(final int messageProtocol) {
    super(messageProtocol);
  }

  public MessageTemplate10StandardLocationMMSI(final int messageProtocol,
      final int[] message) {
    super(messageProtocol, message);

    int mmsi = (message[5] << 16) + (message[6] << 8) + (message[7]);
    // The top 20 of the 24 bits form the MMSI, and the low nibble is the beacon number. For
    // example, 0x12,0x34,0x56 gives 0x12345 = 74565, shown as "074565", with beacon number 6.
    mmsi = (mmsi >> 4) & 0x000FFFFF;
    mMMSI = String.format(Locale.UK, "%06d", mmsi);

    mBeaconNumber = message[7] & 0x0F;
  }

  @Override
  public String getMMSI() {
    return mMMSI;
  }

  @Override
  public int getBeaconNumber() {
    return mBeaconNumber;
  }

}
