package peldario.com.oceansignalsdk.networking.internal;

import peldario.com.oceansignalsdk.datastructures.ais.Response;

/**
 * Results from NetworkComms, posted to the main looper.
 */
public interface FreeRunModeCallback {
    void onConnected();
    void onError();
    void newResponse(Response r);
    void newInvalidResponse(Response r);
    void onNewNmeaSentence(String nmeaAsString);
}
