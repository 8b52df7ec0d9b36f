/*
 * Enumerates NFC tag operations: mailbox control, raw data reads and writes, remote power-on,
 * energy-harvesting checks and NDEF memory. TagActionCallback.actionFailed reports the failing
 * one.
 */
package peldario.com.oceansignalsdk.nfc;

public enum Action {
    ENABLE_MAILBOX,
    DISABLE_MAILBOX,
    WRITE_DATA,
    WRITE_DATA_FAST,
    READ_DATA,
    READ_DATA_FAST,
    CHECK_MAILBOX_DATA_CONSUMED,
    ENABLE_REMOTE_POWER_ON,
    DISABLE_REMOTE_POWER_ON,
    READ_EMPTY_MAILBOX,
    IS_ENERGY_HARVESTING_ON,
    IS_ENERGY_HARVESTING_OFF,
    UPDATE_NDEF,
    READ_NDEF_MEMORY,
    WRITE_READ_NDEF_MEMORY
}
