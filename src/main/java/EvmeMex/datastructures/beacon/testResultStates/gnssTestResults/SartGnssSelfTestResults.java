package EvmeMex.datastructures.beacon.testResultStates.gnssTestResults;

public enum SartGnssSelfTestResults {
    /**
     * FAIL is 0 and PASS is 1, and the causes from 0x08 up are separate bits.
     */
    SELF_TEST_RESULT_FAIL(0x0),
    SELF_TEST_RESULT_PASS(0x1),
    SELF_TEST_RESULT_FAIL_AIS_LOCK(0x08),
    SELF_TEST_RESULT_FAIL_AIS_POWER(0x10),
    SELF_TEST_RESULT_FAIL_BATTERY(0x20),
    SELF_TEST_NO_GNSS_RESPONSE(0x40);

    private final int value;

    SartGnssSelfTestResults(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    // Looks up the result whose value equals the given value exactly
    public static SartGnssSelfTestResults fromInt(int value) {
        // Exact match: combined failure bits such as 0x18 (AIS lock plus AIS power) return null.
        for (SartGnssSelfTestResults flag : values()) {
            if (flag.getValue() == value) {
                return flag;
            }
        }
        return null; // Return null if no matching flag is found
    }
}
