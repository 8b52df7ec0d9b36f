/*
 * Holds an MMSI and a float-free flag, both computed once in the constructor by DataExtractors.
 */
package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.helpers.DataExtractors;
import EvmeMex.oceanprotocol.parser.structures.interfaces.FloatFree;
import EvmeMex.oceanprotocol.parser.structures.interfaces.Mmsi;

public class MessageTemplate40UserMMSI extends MessageTemplateParser implements
    FloatFree, Mmsi {

  private final boolean mIsFloatFree;
  private final String mMMSI;

  public MessageTemplate40UserMMSI(final int messageProtocol,
      final int[] message) {
    super(messageProtocol, message);

    mIsFloatFree = DataExtractors.isFloatFree(message, true);
    // The extracted text is not trimmed here, unlike in the user-location MMSI/callsign parser, so
    // any surrounding whitespace stays in the result.
    mMMSI = DataExtractors.getMMSINumberOrCallsign(message, false);
  }

  @Override
  public boolean getIsFloatFree() {
    return mIsFloatFree;
  }

  @Override
  public String getMMSI() {
    return mMMSI;
  }

}
