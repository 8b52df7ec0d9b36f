package EvmeMex.beacon.info.testresults;

/**
 * Interface for test results processors, used by beacons to automatically handle the differences in test result behavior
 * between different products.
 */
public interface ITestResultsProcessor {
    /**
     * Each processor interprets the single raw int result given at construction.
     */
    boolean hasTestPassed();
    String getErrorMessage();
    boolean isBatteryLow();
    String getWarningMessage();
    boolean isFactoryTest();
}
