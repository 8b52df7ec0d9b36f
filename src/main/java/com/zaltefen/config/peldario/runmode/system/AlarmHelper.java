/*
 * Keeps the current set of AIS alarms taken from NMEA ALR sentences and turns them into three text
 * reports, for position, VHF and hardware, for an AlarmStatusCallback. processAlarm adds an active
 * alarm or removes a cleared one. The list holds at most one entry per alarm code, sorted with
 * SortByTime, and every call rebuilds all three reports and passes them to the callback.
 * requestStatus repeats the report on demand, but only after an alarm sentence has arrived. Codes
 * are mapped to a category and to a localized message through the Context's string resources.
 */
package com.zaltefen.config.peldario.runmode.system;

import android.content.Context;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.runmode.SortByTime;
import com.zaltefen.config.peldario.runmode.interfaces.AlarmStatusCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import peldario.com.oceansignalsdk.nmea.NMEAALR;

/*
 * Alarm status: A = Alarm active, V = Alarm void
 * Acknowledgement state: A = Alarm acknowledged, V = Alarm not acknowledged
 */
public class AlarmHelper {
    /**
     * Current alarms, at most one per alarm code, kept in SortByTime order.
     */
    private final ArrayList<NMEAALR> mAlarmList;
    private final AlarmStatusCallback mCallback;
    private final Context mContext;

    /**
     * Set by the first processAlarm call; until then requestStatus sends nothing, so no report
     * reaches the callback before any ALR sentence has arrived.
     */
    private boolean mHasReceivedAtLeastOneAlarm;

    public AlarmHelper(Context context, AlarmStatusCallback callback) {
        mAlarmList = new ArrayList<>();
        mContext = context;
        mCallback = callback;
    }

    /**
     * Alarm codes as three-digit strings, compared with getAlarmCode(). They are final and
     * initialised with literals, which makes them constant expressions usable as case labels in
     * the String switches below.
     */
    private final String TX_MALFUNCTION_001 = "001";
    private final String ANTENNA_VSWR_EXCEEDS_LIMIT_002  = "002";
    private final String RX_CHANNEL_1_MALFUNCTION_003 = "003";
    private final String RX_CHANNEL_2_MALFUNCTION_004 = "004";
    private final String RX_CHANNEL_70_MALFUNCTION_005  = "005";
    private final String GENERAL_FAILURE_006 = "006";
    private final String BAD_GPS_ANTENNA_007 = "007";
    private final String MKD_CONNECTION_LOST_008 = "008";
    private final String INTERNAL_EXTERNAL_GNSS_POSITION_MISMATCH_009 = "009";
    private final String NAV_STATUS_INCORRECT_010 = "010";
    private final String HEADING_SENSOR_OFFSET_011 = "011";
    private final String ACTIVE_AIS_SART_014 = "014";
    private final String ACTIVE_MOB_AIS_015  = "015";
    private final String ACTIVE_EPIRB_AIS_016 = "016";
    private final String EXTERNAL_EPFS_LOST_025 = "025";
    private final String NO_POSITION_SENSOR_IN_USE_026 = "026";
    private final String NO_VALID_SOG_CODE_029 = "029";
    private final String NO_VALID_COG_CODE_030 = "030";
    private final String HEADING_LOST_CODE_032 = "032";
    private final String NO_VALID_ROT_INFORMATION_035 = "035";

    /**
     * formatTime needs a string longer than this, at least 8 characters, before it reads hours,
     * minutes and seconds.
     */
    private final int LENGTH_TIME = 7;

    // Splits a string into consecutive chunks of the given size
    private static List<String> getParts(String string, int partitionSize) {
        // For example, "abcdefg" with size 3 gives "abc", "def" and "g", so the last chunk may be
        // shorter. An empty string gives an empty list. partitionSize must be positive, because
        // with 0 the index never advances.
        List<String> parts = new ArrayList<>();
        int len = string.length();
        for (int i = 0; i < len; i += partitionSize) {
            parts.add(string.substring(i, Math.min(len, i + partitionSize)));
        }
        return parts;
    }

    public void requestStatus() {
        // Re-sends the report built from the current list, which can be empty if every alarm has
        // been cleared.
        if (mHasReceivedAtLeastOneAlarm) {
            formatAndReturnData();
        }
    }

    /**
     * Updates the alarm list from an NMEA ALR sentence and reports the formatted alarms to the callback.
     *
     * @param sentence Current NMEA sentence that was parsed.
     */
    public void processAlarm(NMEAALR sentence) {
        mHasReceivedAtLeastOneAlarm = true;
        // Condition A keeps the alarm whether or not it is acknowledged, and V removes it. Any
        // other combination leaves the list unchanged, but the report below is still sent.
        if (sentence.getCondition().equals("A") && sentence.getAckState().equals("V")) {
            //alarm active & not acknowledged
            addToList(sentence);
        } else if (sentence.getCondition().equals("A") && sentence.getAckState().equals("A")) {
            //alarm active & ACK - keep alarm as active until cause is removed
            addToList(sentence);
        } else if (sentence.getCondition().equals("V") && sentence.getAckState().equals("V")) {
            //alarm no longer exist & NAK
            removeFromList(sentence);
        } else if (sentence.getCondition().equals("V") && sentence.getAckState().equals("A")) {
            //alarm no longer exist & ACK
            removeFromList(sentence);
        }
        // The report is rebuilt from the whole list on every sentence, not only for the alarm that
        // changed.
        formatAndReturnData();
    }

    /**
     * Replaces any entry with the same alarm code, so a repeated alarm updates its time and state
     * instead of appearing twice; for example, a second 007 sentence removes the first. Removal
     * goes through the iterator, which avoids ConcurrentModificationException, and the list is
     * then re-sorted with SortByTime.
     */
    public void addToList(NMEAALR msg) {
        for (ListIterator<NMEAALR> iter = mAlarmList.listIterator(); iter.hasNext(); ) {
            NMEAALR item = iter.next();
            if (item.getAlarmCode().equals(msg.getAlarmCode())) {
                iter.remove();
            }
        }
        mAlarmList.add(msg);
        Collections.sort(mAlarmList, new SortByTime());
    }

    /**
     * Drops every entry with the sentence's alarm code; a code that is not in the list is ignored.
     */
    public void removeFromList(NMEAALR msg) {
        for (ListIterator<NMEAALR> iter = mAlarmList.listIterator(); iter.hasNext(); ) {
            NMEAALR item = iter.next();
            if (item.getAlarmCode().equals(msg.getAlarmCode())) {
                iter.remove();
            }
        }
    }

    /**
     * Builds one line per alarm, in list order, in the buffer chosen by getInternalCat. Each line
     * reads label: time, label: code, label: message, with the labels taken from string resources;
     * for example, code 007 with time 123456.00 adds a position line showing 12:34:56, 007 and the
     * UtcSyncValid text. Categories without alarms yield empty strings. Codes mapped to UNKNOWN,
     * such as 010, 014, 015 and 016, match no case and appear in no report, although they stay in
     * the list.
     */
    private void formatAndReturnData() {
        StringBuffer sbHardware = new StringBuffer();
        StringBuffer sbPosition = new StringBuffer();
        StringBuffer sbVhf = new StringBuffer();

        for (NMEAALR sentence : mAlarmList) {
            switch (getInternalCat(sentence)) {
                case HARDWARE: {
                    // An empty time field shows ---, and so does a time too short for formatTime.
                    sbHardware.append(String.format("%s: %s, %s: %s, %s: %s\n",
                            mContext.getResources().getString(R.string.time), sentence.getTime().length() != 0 ? formatTime(sentence.getTime()) : "---",
                            mContext.getResources().getString(R.string.code), sentence.getAlarmCode(),
                            mContext.getResources().getString(R.string.message), getStringForAlarmCode(sentence)));
                }
                break;
                case POSITION: {
                    sbPosition.append(String.format("%s: %s, %s: %s, %s: %s\n",
                            mContext.getResources().getString(R.string.time), sentence.getTime().length() != 0 ? formatTime(sentence.getTime()) : "---",
                            mContext.getResources().getString(R.string.code), sentence.getAlarmCode(),
                            mContext.getResources().getString(R.string.message), getStringForAlarmCode(sentence)));
                }
                break;
                case VHF: {
                    sbVhf.append(String.format("%s: %s, %s: %s, %s: %s\n",
                            mContext.getResources().getString(R.string.time), sentence.getTime().length() != 0 ? formatTime(sentence.getTime()) : "---",
                            mContext.getResources().getString(R.string.code), sentence.getAlarmCode(),
                            mContext.getResources().getString(R.string.message), getStringForAlarmCode(sentence)));
                }
                break;
            }
        }

        // Arguments go in the order position, VHF, hardware, matching the callback's parameters.
        mCallback.NewAlarmData(sbPosition.toString(), sbVhf.toString(), sbHardware.toString());
    }

    /**
     * Report grouping for alarms; UNKNOWN marks codes that go into no report.
     */
    enum INTERNAL_ALARM_CAT {
        POSITION,
        HARDWARE,
        VHF,
        UNKNOWN
    }

    /**
     * Maps 002 to VHF; 001, 003 to 006 and 008 to hardware; 007, 009, 011, 025, 026, 029, 030, 032
     * and 035 to position; and any other code to UNKNOWN.
     */
    private INTERNAL_ALARM_CAT getInternalCat(NMEAALR input) {
        String cat = input.getAlarmCode();
        switch (cat) {
            case TX_MALFUNCTION_001: {
                return INTERNAL_ALARM_CAT.HARDWARE;
            }
            case ANTENNA_VSWR_EXCEEDS_LIMIT_002: {
                return INTERNAL_ALARM_CAT.VHF;
            }
            case RX_CHANNEL_1_MALFUNCTION_003: {
                return INTERNAL_ALARM_CAT.HARDWARE;
            }
            case RX_CHANNEL_2_MALFUNCTION_004: {
                return INTERNAL_ALARM_CAT.HARDWARE;
            }
            case RX_CHANNEL_70_MALFUNCTION_005: {
                return INTERNAL_ALARM_CAT.HARDWARE;
            }
            case GENERAL_FAILURE_006: {
                return INTERNAL_ALARM_CAT.HARDWARE;
            }
            case BAD_GPS_ANTENNA_007: {
                return INTERNAL_ALARM_CAT.POSITION;
            }
            case MKD_CONNECTION_LOST_008: {
                return INTERNAL_ALARM_CAT.HARDWARE;
            }
            case INTERNAL_EXTERNAL_GNSS_POSITION_MISMATCH_009: {
                return INTERNAL_ALARM_CAT.POSITION;
            }
            case HEADING_SENSOR_OFFSET_011: {
                return INTERNAL_ALARM_CAT.POSITION;
            }
            case EXTERNAL_EPFS_LOST_025: {
                return INTERNAL_ALARM_CAT.POSITION;
            }
            case NO_POSITION_SENSOR_IN_USE_026: {
                return INTERNAL_ALARM_CAT.POSITION;
            }
            case NO_VALID_SOG_CODE_029: {
                return INTERNAL_ALARM_CAT.POSITION;
            }
            case NO_VALID_COG_CODE_030: {
                return INTERNAL_ALARM_CAT.POSITION;
            }
            case HEADING_LOST_CODE_032: {
                return INTERNAL_ALARM_CAT.POSITION;
            }
            case NO_VALID_ROT_INFORMATION_035: {
                return INTERNAL_ALARM_CAT.POSITION;
            }

        }
        return INTERNAL_ALARM_CAT.UNKNOWN;
    }

    /**
     * Expects hhmmss followed by more characters, as in 123456.00, which becomes 12:34:56 with the
     * fraction dropped. A string of 7 or fewer characters, such as 1234567, gives ---.
     */
    private String formatTime(String in) {
        if (in.length() > LENGTH_TIME) {
            return String.format("%s:%s:%s", in.substring(0, 2), in.substring(2, 4), in.substring(4, 6));
        }
        return "---";
    }

    /**
     * Returns the localized message for each code defined above; for any other code it falls back
     * to the sentence's own value text.
     */
    private String getStringForAlarmCode(NMEAALR input) {
        String cat = input.getAlarmCode();

        switch (cat) {
            case TX_MALFUNCTION_001:
                return mContext.getResources().getString(R.string.NotTransmitting);
            case ANTENNA_VSWR_EXCEEDS_LIMIT_002:
                return mContext.getResources().getString(R.string.AntennaVSWRExceedsLimit);
            case RX_CHANNEL_1_MALFUNCTION_003:
                return mContext.getResources().getString(R.string.Ch1Inoperative);
            case RX_CHANNEL_2_MALFUNCTION_004:
                return mContext.getResources().getString(R.string.Ch2Inoperative);
            case RX_CHANNEL_70_MALFUNCTION_005:
                return mContext.getResources().getString(R.string.dscInoperative);
            case GENERAL_FAILURE_006:
                return mContext.getResources().getString(R.string.GeneralFailure);
            case BAD_GPS_ANTENNA_007:
                return mContext.getResources().getString(R.string.UtcSyncValid);
            case MKD_CONNECTION_LOST_008:
                return mContext.getResources().getString(R.string.mkdConnectionLost);
            case INTERNAL_EXTERNAL_GNSS_POSITION_MISMATCH_009:
                return mContext.getResources().getString(R.string.badPosition);
            case NAV_STATUS_INCORRECT_010:
                return mContext.getResources().getString(R.string.NavStatusIncorrect);
            case HEADING_SENSOR_OFFSET_011:
                return mContext.getResources().getString(R.string.HeadingOffset);
            case ACTIVE_AIS_SART_014:
                    return mContext.getResources().getString(R.string.activeSART);
            case ACTIVE_MOB_AIS_015:
                    return mContext.getResources().getString(R.string.activeMOB);
            case ACTIVE_EPIRB_AIS_016:
                    return mContext.getResources().getString(R.string.activeEPIRB);
            case EXTERNAL_EPFS_LOST_025:
                return mContext.getResources().getString(R.string.NoExtPosition);
            case NO_POSITION_SENSOR_IN_USE_026:
                return mContext.getResources().getString(R.string.NoPositionSensorInUse);
            case NO_VALID_SOG_CODE_029:
                return mContext.getResources().getString(R.string.NoValidSogCode);
            case NO_VALID_COG_CODE_030:
                return mContext.getResources().getString(R.string.NoValidCogCode);
            case HEADING_LOST_CODE_032:
                return mContext.getResources().getString(R.string.HeadingLostCode);
            case NO_VALID_ROT_INFORMATION_035:
                return mContext.getResources().getString(R.string.NoValidRotCode);
        }
        return input.getValue();
    }
}
