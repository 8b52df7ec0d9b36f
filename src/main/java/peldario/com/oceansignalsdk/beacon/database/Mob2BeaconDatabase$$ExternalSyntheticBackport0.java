/*
 * Declares an empty final class in the beacon database package, with no members or behavior.
 */
package peldario.com.oceansignalsdk.beacon.database;

public final class Mob2BeaconDatabase$$ExternalSyntheticBackport0 {
}
