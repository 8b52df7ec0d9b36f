/*
 * Holds a single process-wide ConnectivityManager.NetworkCallback slot, created eagerly. Callers
 * can store, read or clear the current Wi-Fi callback, and one call can retrieve a callback that
 * another stored. There is no synchronization around the field.
 */
package peldario.com.oceansignalsdk.networking.internal;

import android.net.ConnectivityManager;

public class WifiSingleton {
    private static final WifiSingleton ourInstance = new WifiSingleton();

    public static WifiSingleton getInstance() {
        return ourInstance;
    }

    ConnectivityManager.NetworkCallback mCurrentWiFiNetworkCallback;

    private WifiSingleton() {}

    public void setNetworkCallback(ConnectivityManager.NetworkCallback callback)
    {
        mCurrentWiFiNetworkCallback = callback;
    }

    public ConnectivityManager.NetworkCallback getNetworkCallback()
    {
        return mCurrentWiFiNetworkCallback;
    }

    public void deleteNetworkCallback() { mCurrentWiFiNetworkCallback = null;}
}
