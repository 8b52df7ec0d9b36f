/*
 * Holds a user serial number and a float-free flag, both taken from DataExtractors.
 */
package EvmeMex.oceanprotocol.parser.structures;

import EvmeMex.oceanprotocol.parser.helpers.DataExtractors;
import EvmeMex.oceanprotocol.parser.structures.interfaces.FloatFree;
import EvmeMex.oceanprotocol.parser.structures.interfaces.SerialNumber;

public class MessageTemplate32And35UserLocationSerial extends
    MessageTemplateParser implements SerialNumber, FloatFree {

  private String mUserSerial;
  private boolean mIsFloatFree;

  /**
   * This constructor parses nothing, so getSerial returns null and getIsFloatFree returns false,
   * and this class has no setters to change them.
   */
  public MessageTemplate32And35UserLocationSerial(final int messageProtocol) {
    super(messageProtocol);
  }

  public MessageTemplate32And35UserLocationSerial(final int messageProtocol,
      final int[] message) {
    super(messageProtocol, message);

    mUserSerial = DataExtractors.getUserSerial(message);
    // MessageTemplate40UserMMSI passes true to this same extractor, where this class passes false.
    mIsFloatFree = DataExtractors.isFloatFree(message, false);
  }

  @Override
  public String getSerial() {
    return mUserSerial;
  }

  @Override
  public boolean getIsFloatFree() {
    return mIsFloatFree;
  }
}
