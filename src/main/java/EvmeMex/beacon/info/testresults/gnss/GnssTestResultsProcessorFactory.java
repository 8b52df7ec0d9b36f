package EvmeMex.beacon.info.testresults.gnss;

import EvmeMex.beacon.info.testresults.ITestResultsProcessor;

/**
 * Factory for getting the correct gnss test result processor based on product name.
 */
public class GnssTestResultsProcessorFactory {
    /**
     * Names must match exactly, and every other name gets the PLB3 processor. A null name throws
     * NullPointerException.
     */
    public static ITestResultsProcessor getProcessor(int testResult, String productName) {
        if (productName.equals("S200")) {
            return new SartGnssTestResultsProcessor(testResult);
        } else if (productName.equals("MOB2") || productName.equals("M200")) {
            return new Mob2GnssTestResultsProcessor(testResult);
        } else {
            return new Plb3GnssTestResultsProcessor(testResult);
        }
    }
}
