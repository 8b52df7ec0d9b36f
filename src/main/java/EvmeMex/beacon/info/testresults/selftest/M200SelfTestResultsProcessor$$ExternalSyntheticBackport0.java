/*
 * An empty final class with no fields or methods.
 */
package EvmeMex.beacon.info.testresults.selftest;

public final class M200SelfTestResultsProcessor$$ExternalSyntheticBackport0 {
}
