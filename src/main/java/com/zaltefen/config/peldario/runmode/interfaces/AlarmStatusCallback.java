package com.zaltefen.config.peldario.runmode.interfaces;

/**
 * Returns three Strings that represent Alarms through NMEA ALR sentences, autofilled by
 * {@link com.zaltefen.config.peldario.runmode.system.AlarmHelper}
 *
 */
public interface AlarmStatusCallback {
    /**
     * Arguments come in the order position, VHF, hardware; each is empty when no alarm of that
     * kind is active.
     */
    void NewAlarmData(String AlarmTextPosition, String AlarmTextVhf, String AlarmTextHardware);
}
