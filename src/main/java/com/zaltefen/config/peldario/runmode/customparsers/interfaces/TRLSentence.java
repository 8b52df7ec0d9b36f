/*
 * Contract for TRL sentences: a marineapi Sentence with typed getters and setters for log-entry
 * counts, a sequential message identifier, switch-off and switch-on date and time strings, and a
 * numeric reason code with its text label.
 */
package com.zaltefen.config.peldario.runmode.customparsers.interfaces;

import net.sf.marineapi.nmea.sentence.Sentence;

public interface TRLSentence extends Sentence {

	int getTotalNumberOfLogEntries();

	void setTotalNumberOfLogEntries(int value);

	int getLogEntryNumber();

	void setLogEntryNumber(int value);

	int getSequentialMessageIdentifer();

	void setSequentialMessageIdentifer(int value);

	String getSwitchOffDate();

	void setSwitchOffDate(String value);

	String getSwitchOffUTCTime();

	void setSwitchOffUTCTime(String value);

	String getSwitchOnDate();

	void setSwitchOnDate(String value);

	String getSwitchOnUTCTime();

	void setSwitchOnUTCTime(String time);

	int getReasonCode();

	void setReasonCode(int value);

	String getReasonCodeAsString();

}
