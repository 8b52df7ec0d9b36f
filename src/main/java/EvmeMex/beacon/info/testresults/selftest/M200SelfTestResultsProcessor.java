/*
 * Interprets M200 self-test results, where the low four bits carry a status code and higher bits,
 * tested as masks from M200SelfTestResults, carry pass, warning and acknowledgement flags.
 * getErrorMessage reports the status line and every set flag. getWarningMessage collects only the
 * warnings.
 */
package EvmeMex.beacon.info.testresults.selftest;

import EvmeMex.beacon.info.testresults.ITestResultsProcessor;
import EvmeMex.datastructures.beacon.testResultStates.selfTestResults.M200SelfTestResults;

import java.util.ArrayList;
import java.util.List;

public class M200SelfTestResultsProcessor implements ITestResultsProcessor {

  private int mTestResult;

  public M200SelfTestResultsProcessor(int testResult) {
    mTestResult = testResult;
  }

  @Override
  public boolean hasTestPassed() {
    // Passes when the whole value equals the success code or the status nibble equals the
    // no-DSC-receive code, and a negative value never passes even if its nibble matches.
    if (mTestResult >= 0 && (mTestResult == M200SelfTestResults.ST_PASS_SUCCESS.getCode()
        || (mTestResult & 0xf) == M200SelfTestResults.ST_FAIL_NO_DSC_RX.getCode())) {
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

    // Flags are checked independently of the nibble, so one result can yield a status line plus
    // several flag lines.
    if ((mTestResult & M200SelfTestResults.ST_PASS_SUCCESS.getCode()) != 0) {
      sb.append("Self-test passed, DSC Ack received\n");
    }
    if ((mTestResult & M200SelfTestResults.ST_WARN_BATTERY_LOW.getCode()) != 0) {
      sb.append("Warning - battery is low\n");
    }
    if ((mTestResult & M200SelfTestResults.ST_WARN_HOMER_TX_RF.getCode()) != 0) {
      sb.append("Warning - high-power Homer Tx below RF threshold\n");
    }
    if ((mTestResult & M200SelfTestResults.ST_WARN_DSC_RX_LEN.getCode()) != 0) {
      sb.append("Warning - DSC ACK has incorrect length or invalid ECC\n");
    }

    if ((mTestResult & M200SelfTestResults.ST_DSC_RX_ACK.getCode()) != 0) {
      sb.append("DSC Rx Ack bit is set\n");
    }

    return sb.toString();
  }

  @Override
  public boolean isBatteryLow() {
    // Status 4 is the low-battery transmit failure, so it counts as low battery even when the
    // warning flag is clear.
    if ((mTestResult & 0xf) == 4) { return true; }
    return (mTestResult & M200SelfTestResults.ST_WARN_BATTERY_LOW.getCode()) != 0;
  }

  @Override
  public String getWarningMessage() {
    List<String> warnings = new ArrayList<>();
    // Status 5, no acknowledgement, also appears here as a warning in addition to its error text.
    if ((mTestResult & 0xf) == 5)
    {
      warnings.add("Warning - No DSC acknowledgment received, check receiving radio");
    }
    if ((mTestResult & M200SelfTestResults.ST_WARN_BATTERY_LOW.getCode()) != 0)
    {
      warnings.add("Warning - battery is low");
    }
    if ((mTestResult & M200SelfTestResults.ST_WARN_HOMER_TX_RF.getCode()) != 0)
    {
      warnings.add("Warning - high-power Homer Tx below RF threshold");
    }
    if ((mTestResult & M200SelfTestResults.ST_WARN_DSC_RX_LEN.getCode()) != 0)
    {
      warnings.add("Warning - DSC ACK has incorrect length or invalid ECC");
    }
    // Warnings are joined by a blank line, so status 5 with the battery flag gives two paragraphs;
    // with no warnings the result is an empty string.
    return String.join("\n\n", warnings);
  }

  @Override
  public boolean isFactoryTest() {
    return false;
  }

}
