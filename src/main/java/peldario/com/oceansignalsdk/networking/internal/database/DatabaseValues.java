/*
 * Three Wi-Fi flag values kept as strings "0", "1" and "3"; none holds "2".
 */
package peldario.com.oceansignalsdk.networking.internal.database;

public class DatabaseValues {
    public static final String WIFI_FLAG_DISABLED = "0";
    public static final String WIFI_FLAG_AP = "1";
    public static final String WIFI_FLAG_INF = "3";
}
