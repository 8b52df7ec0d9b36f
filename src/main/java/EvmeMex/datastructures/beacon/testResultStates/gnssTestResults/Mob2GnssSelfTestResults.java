/*
 * Maps numeric GNSS and AIS self-test result codes to named constants and back. fromCode checks
 * every constant in declaration order and returns the first whose code matches exactly.
 */
package EvmeMex.datastructures.beacon.testResultStates.gnssTestResults;

public enum Mob2GnssSelfTestResults {

    // GNSS/AIS Test Result Values' Code Mapping
    GNSS_TEST_SUCCESS(0x0),
    GNSS_TEST_NO_DATA(0x1),
    GNSS_TEST_NO_FIX(0x2),
    GNSS_TEST_POOR_FIX(0x3),
    GNSS_TEST_NOT_PERMITTED(0x4),
    GNSS_TEST_MSG_34_PASS(0x5),
    GNSS_TEST_MSG_34_TEST_FAIL(0x6),
    GNSS_TEST_MSG_34_START(0x7),
    GNSS_TEST_AIS_TX_PREP(0x8),
    GNSS_TEST_AIS_TX_RF_FAIL(0x9),
    GNSS_TEST_AIS_TX_BATT_LOW(0xa),
    /**
     * Codes run from 0x0 to 0xa with no gaps, then jump to 0x10, so 0xb to 0xf have no constant.
     */
    GNSS_TEST_BATTERY_LOW(0x10);

    private final int code;

    Mob2GnssSelfTestResults(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static Mob2GnssSelfTestResults fromCode(int code) {
        for (Mob2GnssSelfTestResults result : Mob2GnssSelfTestResults.values()) {
            if (result.code == code) {
                return result;
            }
        }
        // Any unmatched code, such as 0xb, throws here rather than returning null.
        throw new IllegalArgumentException("Unknown code: " + code);
    }
}
