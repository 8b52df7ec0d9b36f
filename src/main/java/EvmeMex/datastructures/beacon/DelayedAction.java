/*
 * A callback with no arguments, run by UpdateNFCMemoryResponse.executeDelayedAction.
 */
package EvmeMex.datastructures.beacon;

@FunctionalInterface
public interface DelayedAction {
    void execute();
}
