/*
 * A callback given one value of type T; executeDelayedAction passes the bytes read from memory.
 */
package EvmeMex.datastructures.beacon;

public interface DelayedActionWithData<T> {
    void execute(T data);
}
