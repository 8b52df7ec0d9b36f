/*
 * GNSS self-test outcomes as a plain enum with no numeric codes attached.
 */
package EvmeMex.datastructures.beacon.testResultStates.gnssTestResults;

public enum Plb3GnssSelfTestResults {
    GNSS_SELF_TEST_PASS,
    GNSS_SELF_TEST_NO_FIX,
    GNSS_SELF_TEST_FAIL_OUT_OF_TESTS,
    GNSS_TEST_MSG_34_PASS,
    GNSS_TEST_MSG_34_TEST_FAIL
}
