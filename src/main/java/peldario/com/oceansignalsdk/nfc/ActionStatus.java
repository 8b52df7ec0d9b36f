/*
 * Outcome of a tag action; package-private, so only this package can reference it.
 */
package peldario.com.oceansignalsdk.nfc;

enum ActionStatus {
    ACTION_SUCCESSFUL,
    ACTION_FAILED,
    TAG_NOT_IN_THE_FIELD
}
