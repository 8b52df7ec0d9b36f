/*
 * States of a response: still awaited, complete, or failed.
 */
package EvmeMex.networking.external;

public enum ResponseStatus {
    PENDING_RESPONSE,
    COMPLETE,
    ERROR
}
