package EvmeMex.beacon.info;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Determines if a test result should be sent.
 * Products that reset their timers on battery change send results when the battery value changes,
 * the others send them once the elapsed time exceeds the interval.
 */
public class BeaconTestResultProcessorHandler {

    private final String mProductName;

    public BeaconTestResultProcessorHandler(String productName) {
        mProductName = productName;
    }

    /**
     * For timer-resetting products a result is sent whenever the voltage reading changed. For the
     * others it is sent only once elapsed strictly exceeds the interval, so equal values don't
     * send.
     */
    public boolean shouldSendSelfTestResult(int oldBatteryVoltage, int newBatteryVoltage, int elapsedSeconds, int intervalSeconds) {
        if (resetsTimersOnBatteryChange()) {
            return oldBatteryVoltage != newBatteryVoltage;
        }
        else {
            return elapsedSeconds > intervalSeconds;
        }
    }

    public boolean shouldSendGnssTestResult(int oldBatteryVoltage, int newBatteryVoltage, int elapsedSeconds, int intervalSeconds) {
        if (resetsTimersOnBatteryChange()) {
            return oldBatteryVoltage != newBatteryVoltage;
        }
        else {
            return elapsedSeconds > intervalSeconds;
        }
    }

    /**
     * Both sets are rebuilt on every call. Names must match exactly; an unlisted or null name
     * throws IllegalArgumentException from both should-send methods.
     */
    private boolean resetsTimersOnBatteryChange() {
        Set<String> timersDontResetSet = new HashSet<>(Arrays.asList("PLB3","PLB450","GlobalFix V5", "GlobalFix V6", "EPIRB2", "EPIRB2 Pro", "EPIRB3", "EPIRB3 Pro", "S200", "Pathfinder AIS SART"));
        Set<String> timersResetSet = new HashSet<>(Arrays.asList("MOB2", "M200", "PLB2"));

        if (timersDontResetSet.contains(mProductName)) {
            return false;
        }
        else if (timersResetSet.contains(mProductName)) {
            return true;
        }

        throw new IllegalArgumentException("Unknown product behavior for: " + mProductName);
    }
}
