/*
 * Picks a self-test processor by exact, case-sensitive product name, with
 * Plb3SelfTestResultsProcessor as the default for any unlisted name. S200 gets the Sart processor
 * from the GNSS package.
 */
package EvmeMex.beacon.info.testresults.selftest;

import EvmeMex.beacon.info.testresults.ITestResultsProcessor;
import EvmeMex.beacon.info.testresults.gnss.SartGnssTestResultsProcessor;

/**
 * Factory for getting the correct self-test result processor based on product name.
 */
public class SelfTestResultsProcessorFactory {
    public static ITestResultsProcessor getProcessor(int testResult, String productName) {
        // A null productName throws NullPointerException here; unlike the GNSS factory, MOB2 and
        // M200 get separate processors.
        if (productName.equals("S200")) {
            return new SartGnssTestResultsProcessor(testResult);
        } else if (productName.equals("MOB2")) {
            return new Mob2SelfTestResultsProcessor(testResult);
        } else if (productName.equals("M200")) {
            return new M200SelfTestResultsProcessor(testResult);
        }  
        else {
            return new Plb3SelfTestResultsProcessor(testResult);
        }
    }
}
