/*
 * Declares one accessor, an integer GNSS test status; its possible values are not defined here.
 */
package peldario.com.oceansignalsdk.datastructures.beacon;

public interface IGnssTestResult {
    int getTestStatus();
}
