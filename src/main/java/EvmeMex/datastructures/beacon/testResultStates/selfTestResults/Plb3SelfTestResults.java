/*
 * Holds PLB3 self-test result codes as int constants, and getDescription turns one code into a
 * readable message.
 */
package EvmeMex.datastructures.beacon.testResultStates.selfTestResults;

public class Plb3SelfTestResults {

    /**
     * Apart from this zero value, each code is a distinct single bit from 0x01 to 0x80.
     */
    public static final int SELF_TEST_NO_RESULT = 0x00;
    public static final int SELF_TEST_RESULT_PASS = 0x01;
    public static final int SELF_TEST_RESULT_FAIL_121_POWER = 0x02;
    public static final int SELF_TEST_RESULT_FAIL_406_POWER = 0x04;
    public static final int SELF_TEST_RESULT_FAIL_AIS_LOCK = 0x08;
    public static final int SELF_TEST_RESULT_FAIL_AIS_POWER = 0x10;
    public static final int SELF_TEST_RESULT_FAIL_BATTERY = 0x20;
    public static final int SELF_TEST_NO_GNSS_RESPONSE = 0x40;
    public static final int SELF_TEST_RESULT_FAIL_OUT_OF_TESTS = 0x80;

    /**
     * Matches the value exactly, so a bit combination such as 0x06 is not split into its parts and
     * gets the default message.
     */
    public static String getDescription(int checkValue) {
        // The cases use literals rather than the constants above, so a changed constant needs its
        // case changed too.
        switch (checkValue) {
            case 0x00:
                return "Self-test has never been completed";
            case 0x01:
                return "Self-test passed";
            case 0x02:
                return "Self-test failed due to 121.5MHz power issue";
            case 0x04:
                return "Self-test failed due to 406MHz power issue";
            case 0x08:
                return "Self-test failed due to AIS lock issue";
            case 0x10:
                return "Self-test failed due to AIS power issue";
            case 0x20:
                return "Self-test failed as battery is low";
            case 0x40:
                return "Self-test failed due to no GNSS response";
            case 0x80:
                return "Self-test failed as no tests left";
            // Catches every value not listed, including negative numbers and anything above 0x80.
            default:
                return "Unknown self-test result";
        }
    }

}
