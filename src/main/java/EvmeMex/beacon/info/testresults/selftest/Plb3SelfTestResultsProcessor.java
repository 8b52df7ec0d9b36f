/*
 * Reads PLB-style self-test results as a bit field through BitFieldHelper, calling isSet with 0
 * and the powers of two from 1 to 128. The pass check looks only at the flag given as 1. The error
 * text reports the first set failure, and the battery query reuses the 32 flag.
 */
package EvmeMex.beacon.info.testresults.selftest;

import EvmeMex.beacon.info.testresults.ITestResultsProcessor;
import EvmeMex.helpers.BitFieldHelper;

public class Plb3SelfTestResultsProcessor implements ITestResultsProcessor {

  private int mTestResult;

  public Plb3SelfTestResultsProcessor(int testResult) {
    mTestResult = testResult;
  }

  @Override
  public boolean hasTestPassed() {
    BitFieldHelper bitFields = new BitFieldHelper(mTestResult);

    // Failure flags set alongside the 1 flag don't affect the result.
    return bitFields.isSet(1);
  }

  @Override
  public String getErrorMessage() {
    StringBuilder sb = new StringBuilder();

    BitFieldHelper bitFields = new BitFieldHelper(mTestResult);

    // Only the first matching failure is reported
    if (bitFields.isSet(0)) {
      sb.append("No result - try again");
    } else if (bitFields.isSet(2)) {
      // With the 2 and 32 flags both set, only "121 power too low," is returned, because the chain
      // stops at the first match.
      sb.append(String.format("%s,", "121 power too low"));
    } else if (bitFields.isSet(4)) {
      sb.append(String.format("%s,", "406 power too low"));
    } else if (bitFields.isSet(8)) {
      sb.append(String.format("%s,", "AIS lock failure"));
    } else if (bitFields.isSet(16)) {
      sb.append(String.format("%s,", "AIS power too low"));
    } else if (bitFields.isSet(32)) {
      sb.append(String.format("%s,", "battery power too low"));
    } else if (bitFields.isSet(64)) {
      sb.append(String.format("%s,", "No GNSS lock"));
    } else if (bitFields.isSet(128)) {
      sb.append(String.format("%s,", "No tests remaining"));
    }

    // Empty when no checked flag is set; every failure text except "No result - try again" ends
    // with a comma.
    return sb.toString();
  }

  @Override
  public boolean isBatteryLow() {
    BitFieldHelper bitFields = new BitFieldHelper(mTestResult);

    // Uses the same 32 flag that produces "battery power too low," in getErrorMessage.
    if (bitFields.isSet(32)) {
      return true;
    }

    return false;
  }
  
  @Override
  public boolean isFactoryTest() {
    return false;
  }
  
  @Override
  public String getWarningMessage() {
    return "";
  }

}
