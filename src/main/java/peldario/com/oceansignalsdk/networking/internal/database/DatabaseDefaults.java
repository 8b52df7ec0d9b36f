/*
 * Holds one default: the MMSI as the string "0", not a number.
 */
package peldario.com.oceansignalsdk.networking.internal.database;

public class DatabaseDefaults {
    public static final String DEFAULT_MMSI = "0";
}
