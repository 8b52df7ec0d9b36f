/*
 * Callback fired once a user reload has finished; it carries no data.
 */
package peldario.com.oceansignalsdk.networking.external;

public interface OnReloadUser {
    void userReloaded();
}
