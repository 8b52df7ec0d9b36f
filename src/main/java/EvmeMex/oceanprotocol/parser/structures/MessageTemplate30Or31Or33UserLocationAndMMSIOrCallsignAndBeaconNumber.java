/*
 * Builds on the standard-location MMSI parser but takes its MMSI and beacon number from
 * DataExtractors instead. The superclass constructor still runs first and fills its own fields,
 * and the same-named fields and overriding getters here hide those values.
 */
package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.helpers.DataExtractors;
import EvmeMex.oceanprotocol.parser.structures.interfaces.BeaconNumber;

public class MessageTemplate30Or31Or33UserLocationAndMMSIOrCallsignAndBeaconNumber
    extends MessageTemplate10StandardLocationMMSI implements BeaconNumber {

  private final String mMMSI;
  private final int mBeaconNumber;

  public MessageTemplate30Or31Or33UserLocationAndMMSIOrCallsignAndBeaconNumber(
      final int messageProtocol, final int[] message) {
    super(messageProtocol, message);
    // trim removes leading and trailing whitespace from the extracted MMSI or callsign text.
    mMMSI = DataExtractors.getMMSINumberOrCallsign(message, false).trim();
    mBeaconNumber = DataExtractors.getBeaconNumber(message);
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
