package EvmeMex.datastructures.beacon.standardConfigurationFlags;

public enum Mob2StandardConfigurationFlags {
    /**
     * One bit per flag across a single byte, so the flags combine by OR.
     */
    FACTORY_CONFIGURED(0x01),
    HOMER_TX_ENABLE(0x02),
    TX_406_ENABLE(0x04),
    TX_AIS_ENABLE(0x08),
    TX_DSC_ENABLE(0x10),
    HOMER_SELF_TEST_ANTENNA_ON(0x20),
    HOMER_MORSE_ENABLE(0x40),
    DSC_CLOSED_LOOP_ENABLE(0x80);

    private final int value;

    Mob2StandardConfigurationFlags(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    // Looks up the flag whose value equals the given value exactly
    public static Mob2StandardConfigurationFlags fromInt(int value) {
        // Exact match only: a byte with several flags set, such as 0x06, finds no constant and
        // returns null.
        for (Mob2StandardConfigurationFlags flag : values()) {
            if (flag.getValue() == value) {
                return flag;
            }
        }
        return null; // Return null if no matching flag is found
    }
}
