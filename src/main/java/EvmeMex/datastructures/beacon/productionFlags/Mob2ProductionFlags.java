package EvmeMex.datastructures.beacon.productionFlags;

/*
Production Flags are a very specific set of binary flags that can be used to identify different states of the beacon during manufacturing.
- PCB Test Completed, usually set during production testing.
- Passive NFC Test Completed, used to indicate that passive NFC is working.
- Pending final test and final test completed track the beacon's final test.
- Reset input states clears the local beacon input states.
- NFC update production flags enabled and NFC standard config flags update enabled control whether the
  respective NFC configuration updates can be applied.
 */
public enum Mob2ProductionFlags {
    /**
     * Each value is a single distinct bit of one byte, so several flags can be OR-ed into one
     * status value; 0x01 | 0x08 gives 0x09.
     */
    PCB_TEST_COMPLETED(0x01),
    PASSIVE_NFC_TEST_COMPLETED(0x02),
    PENDING_FINAL_TEST(0x04),
    FINAL_TEST_COMPLETED(0x08),
    SPARE_FLAG_4(0x10),
    RESET_INPUT_STATES(0x20),
    NFC_UPDATE_PRODUCTION_FLAGS_ENABLED(0x40),
    NFC_STANDARD_CONFIG_FLAGS_UPDATE_ENABLED(0x80);

    private final int value;

    Mob2ProductionFlags(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    // Looks up the flag whose value equals the given value exactly
    public static Mob2ProductionFlags fromInt(int value) {
        // Only an exact single-flag value matches, so a combined byte such as 0x09 returns null;
        // test each flag with value & getValue() instead.
        for (Mob2ProductionFlags flag : values()) {
            if (flag.getValue() == value) {
                return flag;
            }
        }
        return null; // Return null if no matching flag is found
    }
}
