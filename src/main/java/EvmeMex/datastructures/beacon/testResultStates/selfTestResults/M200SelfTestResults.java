/*
 * Maps M200 self-test result codes to constants. fromCode scans all constants for an exact match
 * and throws IllegalArgumentException when none matches.
 */
package EvmeMex.datastructures.beacon.testResultStates.selfTestResults;

public enum M200SelfTestResults {
    ST_NO_RESULT(0x00),
    ST_FAIL_NO_MMSI(0x01),
    ST_FAIL_DSC_TX_PREP(0x02),
    ST_FAIL_DSC_TX_RF(0x03),
    ST_FAIL_DSC_TX_BATT(0x04),
    ST_FAIL_NO_DSC_RX(0x05),

    ST_PASS_SUCCESS(0x08),

    /**
     * From here each code is a single bit, but fromCode matches one value only, so a combined
     * value such as 0x18 throws.
     */
    ST_WARN_BATTERY_LOW(0x10),
    ST_WARN_HOMER_TX_RF(0x20),
    ST_WARN_DSC_RX_LEN(0x40),
    ST_DSC_RX_ACK(0x80);

    private final int code;

    M200SelfTestResults(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static M200SelfTestResults fromCode(int code) {
        for (M200SelfTestResults result : M200SelfTestResults.values()) {
            if (result.code == code) {
                return result;
            }
        }
        throw new IllegalArgumentException("Unknown code: " + code);
    }
}
