/*
 * Four task states: ERROR, TRY_AGAIN, MORE and OK.
 */
package peldario.com.oceansignalsdk.nfc;

public enum TaskState{ERROR, TRY_AGAIN, MORE, OK}
