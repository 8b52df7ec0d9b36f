/*
 * Interprets GNSS results for products the GNSS factory does not route elsewhere. The whole int is
 * read as an ordinal index into Plb3GnssSelfTestResults rather than as a bit field. Battery,
 * factory and warning queries return fixed values.
 */
package EvmeMex.beacon.info.testresults.gnss;

import EvmeMex.beacon.info.testresults.ITestResultsProcessor;
import EvmeMex.datastructures.beacon.testResultStates.gnssTestResults.Plb3GnssSelfTestResults;

/**
 * Processes GNSS test results for products without a dedicated processor.
 */
public class Plb3GnssTestResultsProcessor implements ITestResultsProcessor {

    private int mTestResult;

    public Plb3GnssTestResultsProcessor(int testResult) {
        mTestResult = testResult;
    }

    @Override
    public boolean hasTestPassed() {

        // The range check guards the array index, so negative values or values at or above the
        // constant count give false instead of ArrayIndexOutOfBoundsException; reordering the enum
        // constants changes which integers pass.
        if (mTestResult >= 0 && mTestResult < Plb3GnssSelfTestResults.values().length) {
            Plb3GnssSelfTestResults lastResult = Plb3GnssSelfTestResults.values()[mTestResult];
            return lastResult == Plb3GnssSelfTestResults.GNSS_SELF_TEST_PASS;
        }

        return false;
    }

    @Override
    public String getErrorMessage() {
        StringBuilder sb = new StringBuilder();

        if (mTestResult >= 0 && mTestResult < Plb3GnssSelfTestResults.values().length) {
            Plb3GnssSelfTestResults lastResult = Plb3GnssSelfTestResults.values()[mTestResult];

            String separator = ",";

            // Three messages end with a comma, while the default text ends with a full stop.
            switch (lastResult) {
                case GNSS_SELF_TEST_NO_FIX:
                    sb.append("No Fix").append(separator);
                    break;
                case GNSS_SELF_TEST_FAIL_OUT_OF_TESTS:
                    sb.append("No tests remaining").append(separator);
                    break;
                case GNSS_TEST_MSG_34_PASS: // these all have the same message
                case GNSS_TEST_MSG_34_TEST_FAIL:
                    sb.append("Other Failure").append(separator);
                    break;
                default:
                    sb.append("Unknown test result.");
            }
        } else {
            // Out-of-range values, including negatives, land here.
            sb.append("General Failure");
        }

        return sb.toString();
    }

    @Override
    public boolean isBatteryLow() {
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
