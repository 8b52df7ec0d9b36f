/*
 * Kinds of command delivered to a RemoteCommand listener's onCommandReceived.
 */
package EvmeMex.networking.external;

public enum CommandType {
    NEXT,
    LOCK_INTERFACE,
    UNLOCK_INTERFACE,
    BACK,
    PROGRAM
}
