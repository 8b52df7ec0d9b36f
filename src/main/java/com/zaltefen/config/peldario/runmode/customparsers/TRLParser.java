/*
 * Reads and writes TRL sentences through marineapi's SentenceParser, mapping eight positional
 * fields to typed accessors: log-entry counts, a sequence number, switch-off and switch-on date
 * and time, and a reason code. Empty fields are handled in two ways: the integer getters and
 * getSwitchOnUTCTime throw DataNotAvailableException, while the switch-off date, switch-off time
 * and switch-on date return "Unknown". getReasonCodeAsString builds on getReasonCode to turn the
 * code into a label.
 */
package com.zaltefen.config.peldario.runmode.customparsers;

import com.zaltefen.config.peldario.runmode.customparsers.interfaces.TRLSentence;

import net.sf.marineapi.nmea.parser.DataNotAvailableException;
import net.sf.marineapi.nmea.parser.SentenceParser;
import net.sf.marineapi.nmea.sentence.TalkerId;

public class TRLParser extends SentenceParser implements TRLSentence {

	public static final String TYPE = "TRL";

	/**
	 * Zero-based field positions, 0 to 7; the TalkerId constructor sizes a new sentence to hold
	 * all eight.
	 */
	static int TRL_TOTAL_NUMBER_LOG_ENTRIES = 0;
	static int TRL_LOG_ENTRY_NUMBER = 1;
	static int TRL_SEQUENTIAL_MESSAGE_NUMBER = 2;

	static int TRL_SWITCH_OFF_DATE = 3;
	static int TRL_SWITCH_OFF_UTC_TIME = 4;
	static int TRL_SWITCH_ON_DATE = 5;
	static int TRL_SWITCH_ON_UTC_TIME = 6;
	static int TRL_REASON_CODE = 7;

	public TRLParser(String sentence) {
		super(sentence, TYPE);
	}

	public TRLParser(TalkerId id) {
		// Builds an empty sentence with eight fields.
		super(id, TYPE, 8);
	}

	@Override
	public int getTotalNumberOfLogEntries() {
		if (!hasValue(TRL_TOTAL_NUMBER_LOG_ENTRIES)) {
			throw new DataNotAvailableException("TRLParser: getTotalNumberOfLogEntries not available");
		}

		return getIntValue(TRL_TOTAL_NUMBER_LOG_ENTRIES);
	}

	@Override
	public void setTotalNumberOfLogEntries(int value) {
		setIntValue(TRL_TOTAL_NUMBER_LOG_ENTRIES, value);
	}

	@Override
	public int getLogEntryNumber() {
		if (!hasValue(TRL_LOG_ENTRY_NUMBER)) {
			throw new DataNotAvailableException("TRLParser: getLogEntryNumber not available");
		}

		return getIntValue(TRL_LOG_ENTRY_NUMBER);
	}

	@Override
	public void setLogEntryNumber(int value) {
		setIntValue(TRL_LOG_ENTRY_NUMBER, value);
	}

	@Override
	public int getSequentialMessageIdentifer() {
		if (!hasValue(TRL_SEQUENTIAL_MESSAGE_NUMBER)) {
			throw new DataNotAvailableException("TRLParser: getSequentialMessageIdentifer not available");
		}

		return getIntValue(TRL_SEQUENTIAL_MESSAGE_NUMBER);
	}

	@Override
	public void setSequentialMessageIdentifer(int value) {
		setIntValue(TRL_SEQUENTIAL_MESSAGE_NUMBER, value);
	}

	@Override
	public String getSwitchOffDate() {
		// The date and time strings are returned as stored, without parsing or validation.
		if (hasValue(TRL_SWITCH_OFF_DATE)) {
			return getStringValue(TRL_SWITCH_OFF_DATE);
		}

		return "Unknown";
	}

	@Override
	public void setSwitchOffDate(String value) {
		setStringValue(TRL_SWITCH_OFF_DATE, value);
	}

	@Override
	public String getSwitchOffUTCTime() {
		if (hasValue(TRL_SWITCH_OFF_UTC_TIME)) {
			return getStringValue(TRL_SWITCH_OFF_UTC_TIME);
		}

		return "Unknown";
	}

	@Override
	public void setSwitchOffUTCTime(String value) {
		setStringValue(TRL_SWITCH_OFF_UTC_TIME, value);
	}

	@Override
	public String getSwitchOnDate() {
		if (hasValue(TRL_SWITCH_ON_DATE)) {
			return getStringValue(TRL_SWITCH_ON_DATE);
		}

		return "Unknown";
	}

	@Override
	public void setSwitchOnDate(String value) {
		setStringValue(TRL_SWITCH_ON_DATE, value);
	}

	@Override
	public String getSwitchOnUTCTime() {
		// Unlike the other three date and time getters, an empty switch-on time throws instead of
		// returning "Unknown".
		if (!hasValue(TRL_SWITCH_ON_UTC_TIME)) {
			throw new DataNotAvailableException("TRLParser: getSwitchOnUTCTime not available");
		}

		return getStringValue(TRL_SWITCH_ON_UTC_TIME);
	}

	@Override
	public void setSwitchOnUTCTime(String value) {
		setStringValue(TRL_SWITCH_ON_UTC_TIME, value);
	}

	@Override
	public int getReasonCode() {
		if (!hasValue(TRL_REASON_CODE)) {
			throw new DataNotAvailableException("TRLParser: getReasonCode not available");
		}

		return getIntValue(TRL_REASON_CODE);
	}

	@Override
	public void setReasonCode(int value) {
		setIntValue(TRL_REASON_CODE, value);
	}

	@Override
	public String getReasonCodeAsString() {
		// An empty reason field makes getReasonCode throw, so this method throws
		// DataNotAvailableException too rather than returning "Unknown".
		int reasonCode = getReasonCode();

		// Codes 1 to 5 each have their own label and 6 to 9 all map to "Reserved"; a field of 7,
		// for example, gives "Reserved".
		switch (reasonCode) {
			case 1:
				return "Power Off";
			case 2:
				return "Silent Mode";
			case 3:
				return "Channel Management";
			case 4:
				return "Equipment Malfunction";
			case 5:
				return "Invalid Config";
			case 6:
			case 7:
			case 8:
			case 9:
				return "Reserved";
		}

		// Reached for any other value, such as 0, a negative number or 10.
		return "Unknown";
	}
}
