/*
 * Interprets MOB2 self-test results with the same nibble-plus-flags layout as the M200 processor,
 * using the Mob2SelfTestResults codes. Its flags cover ECC, length and acknowledgement ID errors.
 * No separate warning text is produced.
 */
package EvmeMex.beacon.info.testresults.selftest;

import EvmeMex.beacon.info.testresults.ITestResultsProcessor;
import EvmeMex.datastructures.beacon.testResultStates.selfTestResults.Mob2SelfTestResults;

public class Mob2SelfTestResultsProcessor implements ITestResultsProcessor {

  private int mTestResult;

  public Mob2SelfTestResultsProcessor(int testResult) {
    mTestResult = testResult;
  }

  @Override
  public boolean hasTestPassed() {
      // A negative value never passes; otherwise it passes on an exact success code or when the
      // status nibble equals the no-DSC-receive code.
      if (mTestResult >= 0 && (mTestResult == Mob2SelfTestResults.ST_PASS_SUCCESS.getCode()
          || (mTestResult & 0xf) == Mob2SelfTestResults.ST_FAIL_NO_DSC_RX.getCode())) {
        return true;
      }
      return false;
  }
  
  @Override
  public String getErrorMessage() {
    StringBuilder sb = new StringBuilder();

    // Status nibbles 6 to 15 match no case and add no status line.
    switch (mTestResult & 0xf) {
    case 0:
      sb.append("Self-test has never been completed\n");
      break;
    case 1:
      sb.append("Self-test cannot proceed as no MMSI\n");
      break;
    case 2:
      sb.append("Self-test failed during DSC Tx prep (RAIL error or battery low)\n");
      break;
    case 3:
      sb.append("Self-test failed during DSC Tx RF feedback\n");
      break;
    case 4:
      sb.append("Self-test failed DSC Tx due to low battery\n");
      break;
    case 5:
      sb.append("Self-test failed, no DSC Ack received\n");
      break;
    }

    // Flags are read from the full value regardless of the status nibble, so several lines can
    // follow the status line.
    if ((mTestResult & Mob2SelfTestResults.ST_PASS_SUCCESS.getCode()) != 0) {
      sb.append("Self-test passed, DSC Ack received\n");
    }
    if ((mTestResult & Mob2SelfTestResults.ST_WARN_BATTERY_LOW.getCode()) != 0) {
      sb.append("Warning - battery is low\n");
    }
    if ((mTestResult & Mob2SelfTestResults.ST_WARN_DSC_RX_ECC.getCode()) != 0) {
      sb.append("Warning - ECC error in DSC Ack\n");
    }
    if ((mTestResult & Mob2SelfTestResults.ST_WARN_DSC_RX_LEN.getCode()) != 0) {
      sb.append("Warning - length error in DSC Ack\n");
    }
    if ((mTestResult & Mob2SelfTestResults.ST_WARN_DSC_RX_ACK.getCode()) != 0) {
      sb.append("Warning - DSC Rx Ack ID is incorrect\n");
    }
    return sb.toString();
  }

  @Override
  public boolean isBatteryLow() {
    // Status 4 is the low-battery transmit failure and counts as low battery even when the warning
    // flag is clear.
    if ((mTestResult & 0xf) == 4) { return true; }
    return (mTestResult & Mob2SelfTestResults.ST_WARN_BATTERY_LOW.getCode()) != 0;
  }
  
  @Override
  public String getWarningMessage() {
    // Always empty, so the warning flags are reported only through getErrorMessage.
    return "";
  }
  
  @Override
  public boolean isFactoryTest() {
    return false;
  }

}
