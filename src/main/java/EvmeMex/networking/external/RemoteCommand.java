/*
 * Callback interface; implementers receive each CommandType through onCommandReceived.
 */
package EvmeMex.networking.external;

public interface RemoteCommand {
    void onCommandReceived(CommandType commandType);
}
