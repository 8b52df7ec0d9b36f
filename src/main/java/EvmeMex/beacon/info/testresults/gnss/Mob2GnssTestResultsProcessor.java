/*
 * Interprets a packed GNSS self-test result for the MOB2 and M200 products, which
 * GnssTestResultsProcessorFactory sends here. The low four bits hold a status code matched against
 * Mob2GnssSelfTestResults, and the GNSS_TEST_BATTERY_LOW code is applied as a mask to the whole
 * value. The int is fixed at construction, so each method reads the same stored value and the
 * methods can be called in any order.
 */
package EvmeMex.beacon.info.testresults.gnss;

import EvmeMex.beacon.info.testresults.ITestResultsProcessor;
import EvmeMex.datastructures.beacon.testResultStates.gnssTestResults.Mob2GnssSelfTestResults;

/**
 * Processes test results for MOB2s.
 */
public class Mob2GnssTestResultsProcessor implements ITestResultsProcessor {

    private int mTestResult;

    public Mob2GnssTestResultsProcessor(int testResult) {
        mTestResult = testResult;
    }

    @Override
    public boolean hasTestPassed() {
        int codeBitmask = 0x0F;
        // Masking keeps only the low nibble, so higher flag bits don't affect the pass check; for
        // example, 0x15 & 0x0F gives 5.
        int statusCode = (mTestResult & codeBitmask);
        // Passing depends only on the status nibble equalling the success code, and the battery
        // flag leaves the outcome unchanged.
        return statusCode == Mob2GnssSelfTestResults.GNSS_TEST_SUCCESS.getCode() ||
                statusCode == Mob2GnssSelfTestResults.GNSS_TEST_SUCCESS.getCode() && (mTestResult & Mob2GnssSelfTestResults.GNSS_TEST_BATTERY_LOW.getCode()) != 0;
    }

    @Override
    public String getErrorMessage() {
        StringBuilder sb = new StringBuilder();

        try {
            int codeBitmask = 0x0F;
            // If this lookup throws IllegalArgumentException, the catch below appends "General
            // Error" in place of a status line.
            Mob2GnssSelfTestResults lastResult = Mob2GnssSelfTestResults.fromCode(mTestResult & codeBitmask);

            // An enum constant with no case here adds no status line.
            switch (lastResult) {
                case GNSS_TEST_SUCCESS:
                    sb.append("3D fix acquired during self-test\n");
                    break;
                case GNSS_TEST_POOR_FIX:
                    sb.append("Non-3D fix acquired during self-test\n");
                    break;
                case GNSS_TEST_NO_DATA:
                    sb.append("No communications with GNSS module\n");
                    break;
                case GNSS_TEST_NO_FIX:
                    sb.append("No fix acquired during self-test\n");
                    break;
                case GNSS_TEST_NOT_PERMITTED:
                    sb.append("Test not permitted (out of remaining tests)\n");
                    break;
                case GNSS_TEST_MSG_34_PASS:
                    sb.append("&34 test passed\n");
                    break;
                case GNSS_TEST_MSG_34_TEST_FAIL:
                    sb.append("&34 test failed\n");
                    break;
                case GNSS_TEST_MSG_34_START:
                    sb.append("&34 test started\n");
                    break;
                case GNSS_TEST_AIS_TX_PREP:
                    sb.append("AIS transmission failed\n");
                    break;
                case GNSS_TEST_AIS_TX_RF_FAIL:
                    sb.append("AIS transmission failed - RF feedback\n");
                    break;
                case GNSS_TEST_AIS_TX_BATT_LOW:
                    sb.append("AIS transmission failed - battery low\n");
                    break;
            }
        } catch (IllegalArgumentException e) {
            sb.append("General Error\n");
        }

        // The battery mask is checked after the status text, so the warning is added even to a
        // success or general-error message.
        if ((mTestResult & Mob2GnssSelfTestResults.GNSS_TEST_BATTERY_LOW.getCode()) != 0) {
            sb.append("Warning - Battery is low\n");
        }

        return sb.toString();
    }

    @Override
    public boolean isBatteryLow() {
        return (mTestResult & Mob2GnssSelfTestResults.GNSS_TEST_BATTERY_LOW.getCode()) != 0;
    }

    @Override
    public boolean isFactoryTest() {
        // Only the exact raw value 5 counts, so any set flag bit makes this false.
        return mTestResult == 5;
    }

    @Override
    public String getWarningMessage() {
        // Empty when the battery bit is clear; the same warning line also ends the output of
        // getErrorMessage.
        StringBuilder sb = new StringBuilder();

        if ((mTestResult & Mob2GnssSelfTestResults.GNSS_TEST_BATTERY_LOW.getCode()) != 0) {
            sb.append("Warning - Battery is low\n");
        }

        return sb.toString();
    }
}
