package EvmeMex.beacon.info;

/**
 * Calculates state of battery life.
 *
 */
public class Mob2BeaconBatteryTimeCalculator {
    /**
     * Capacity and drains are in seconds, so dividing by this gives hours.
     */
    private static final float SECONDS_IN_AN_HOUR = 3600f;

    /**
     * Estimate the active on time for the MOB2 trigger battery.
     *
     * @param numIgnitionsSinceLastFullBattery Number of ignition events since the last full battery.
     * @return The time in hours of active on Light.
     */
    public static float getActiveOnHours(int numIgnitionsSinceLastFullBattery, float mob2BatteryCapacity, float mob2QuiescentDrain, float mob2IgnitionDrain, int maxIgnitions) {
        // Not clamped: drains larger than capacity give negative hours. E.g. 36000 - 3600 - 3600 =
        // 28800 seconds, which is 8 hours.
        float batterySfInSeconds = mob2BatteryCapacity - getBatteryDrain(numIgnitionsSinceLastFullBattery, maxIgnitions, mob2IgnitionDrain) - mob2QuiescentDrain;
        return batterySfInSeconds / SECONDS_IN_AN_HOUR;
    }

    // Ignition drain scales with the number of ignitions, capped at the full ignition drain.
    private static float getBatteryDrain(int numIgnitionsSinceLastFullBattery, int maxIgnitions, float mob2IgnitionDrain) {
        float batteryDrain = 0f;

        // Linear up to maxIgnitions, e.g. 5 of 10 ignitions with a drain of 7200 gives 3600. A
        // maxIgnitions of 0 takes the else branch for non-negative counts, so there is no division
        // by zero.
        if (maxIgnitions > numIgnitionsSinceLastFullBattery) {
            batteryDrain = (numIgnitionsSinceLastFullBattery * mob2IgnitionDrain) / maxIgnitions;
        } else {
            batteryDrain = mob2IgnitionDrain;
        }
        return batteryDrain;
    }
}
