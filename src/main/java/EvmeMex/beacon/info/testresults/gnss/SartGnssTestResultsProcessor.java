/*
 * Decodes S200 results as a bit field, checking each SartGnssSelfTestResults flag on its own so
 * that several failures can be reported together. SelfTestResultsProcessorFactory also returns
 * this class for S200, so one decoder serves both the self-test and GNSS-test paths. The battery
 * query reads the same flag as the battery failure text.
 */
package EvmeMex.beacon.info.testresults.gnss;

import EvmeMex.beacon.info.testresults.ITestResultsProcessor;
import EvmeMex.datastructures.beacon.testResultStates.gnssTestResults.SartGnssSelfTestResults;
import EvmeMex.helpers.BitFieldHelper;

/**
 * Processes S200 test results.
 */
public class SartGnssTestResultsProcessor implements ITestResultsProcessor {

    private int mTestResult;

    public SartGnssTestResultsProcessor(int testResult) {
        mTestResult = testResult;
    }

    @Override
    public boolean hasTestPassed() {
        // Every bit of the pass value must be set, and other set bits, including failure flags,
        // don't stop a pass.
        return (mTestResult & SartGnssSelfTestResults.SELF_TEST_RESULT_PASS.getValue()) == SartGnssSelfTestResults.SELF_TEST_RESULT_PASS.getValue();
    }

    @Override
    public String getErrorMessage() {
        BitFieldHelper helper = new BitFieldHelper(mTestResult);
        StringBuilder sb = new StringBuilder();

        if (helper.isSet(SartGnssSelfTestResults.SELF_TEST_RESULT_FAIL.getValue())) {
            sb.append("General failure detected");
        }
        // The ", " prefix is added only when text already exists, so the general and battery flags
        // together give "General failure detected, Battery failure".
        if (helper.isSet(SartGnssSelfTestResults.SELF_TEST_RESULT_FAIL_AIS_LOCK.getValue())) {
            sb.append(sb.length() > 0 ? ", " : "").append("AIS lock failure");
        }
        if (helper.isSet(SartGnssSelfTestResults.SELF_TEST_RESULT_FAIL_AIS_POWER.getValue())) {
            sb.append(sb.length() > 0 ? ", " : "").append("AIS power failure");
        }
        if (helper.isSet(SartGnssSelfTestResults.SELF_TEST_RESULT_FAIL_BATTERY.getValue())) {
            sb.append(sb.length() > 0 ? ", " : "").append("Battery failure");
        }
        if (helper.isSet(SartGnssSelfTestResults.SELF_TEST_NO_GNSS_RESPONSE.getValue())) {
            sb.append(sb.length() > 0 ? ", " : "").append("No GNSS response");
        }

        // Empty when none of the listed failure flags is set.
        return sb.toString();
    }

    @Override
    public boolean isBatteryLow() {
        BitFieldHelper helper = new BitFieldHelper(mTestResult);

        // Matches the "Battery failure" entry in getErrorMessage because it tests the same flag.
        if (helper.isSet(SartGnssSelfTestResults.SELF_TEST_RESULT_FAIL_BATTERY.getValue())) {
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
