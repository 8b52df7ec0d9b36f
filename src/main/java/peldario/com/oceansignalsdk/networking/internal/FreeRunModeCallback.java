package peldario.com.oceansignalsdk.networking.internal;

import peldario.com.oceansignalsdk.datastructures.ais.Response;

/**
 * Results from NetworkComms; most are posted to the main looper, but onError from the continuous
 * read loop runs on the reading thread.
 */
public interface FreeRunModeCallback {
    void onConnected();
    void onError();
    void newResponse(Response r);
    void newInvalidResponse(Response r);
    void onNewNmeaSentence(String nmeaAsString);
}
