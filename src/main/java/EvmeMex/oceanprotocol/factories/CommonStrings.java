/*
 * Shared protected string constants the message factories splice into their String.format calls:
 * the CR/LF terminator, two-digit message type codes and payload keywords.
 */
package EvmeMex.oceanprotocol.factories;

public class CommonStrings {

    protected static final String LINEFEED = "\n";
    protected static final String CARRIAGE_RETURN = "\r";
    /**
     * Each type code goes through getMessagePreamble, so "00" becomes "&00:".
     */
    protected static final String MESSAGE_TYPE_00 = "00";
    protected static final String MESSAGE_TYPE_03 = "03";
    protected static final String MESSAGE_TYPE_10 = "10";
    protected static final String MESSAGE_TYPE_11 = "11";
    protected static final String MESSAGE_TYPE_12 = "12";
    protected static final String MESSAGE_TYPE_32 = "32";
    protected static final String MESSAGE_TYPE_45 = "45";
    protected static final String MESSAGE_TYPE_46 = "46";
    /**
     * These single-letter codes fill the %s that Message11Factory leaves in its base message.
     */
    protected static final String AUTOMATIC = "A";
    protected static final String RAW  = "R";
    protected static final String DECIMAL  = "D";
    protected static final String HEX = "H";
    protected static final String RESET = "RESET";

}
