/*
 * Accepts a serial only if it has exactly eight characters, its first seven parse as an int and
 * its last is not a digit. The checks stop at the first failure, and each result's id() gives a
 * message resource.
 */
package com.zaltefen.config.peldario.userconfig;

import com.zaltefen.config.peldario.R;

public class SerialValidator
{
    private String mSerial;
    private final int SERIAL_LENGTH = 8;

    public SerialValidator(String serial)
    {
        mSerial = serial;
    }

    public eSerialValidator Validate()
    {
        return Validate(mSerial);
    }

    private eSerialValidator Validate(String serial)
    {
        eSerialValidator validateResult = eSerialValidator.OK;
        if (serial.length() < SERIAL_LENGTH)
        {
            return eSerialValidator.SERIAL_TOO_SHORT;
        }
        else if (serial.length() > SERIAL_LENGTH)
        {
            return eSerialValidator.SERIAL_TOO_LONG;
        }
        else
        {
            try
            {
                // Integer.valueOf also accepts a leading sign, so "-123456A" passes this step,
                // while "12A4567B" fails with SERIAL_NOT_A_NUMBER.
                String newSerial = serial.substring(0, serial.length() - 1);
                Integer.valueOf(newSerial);
            } catch (NumberFormatException nFE)
            {
                return eSerialValidator.SERIAL_NOT_A_NUMBER;
            }
            try
            {
                // A successful parse of the last character means it is a digit, so "12345678"
                // gives SERIAL_NOT_A_LETTER. Any non-digit, including punctuation, falls to the
                // catch, so "1234567A" returns OK.
                String strVal = serial.substring(serial.length() - 1);
                Integer.parseInt(strVal);
                return eSerialValidator.SERIAL_NOT_A_LETTER;
            } catch (NumberFormatException e)
            {
                // last character is not a digit, as required
            }
        }
        return validateResult;
    }
    public enum eSerialValidator
    {
        OK(R.string.SERIAL_VALIDATION_OK),
        SERIAL_TOO_SHORT(R.string.SERIAL_VALIDATION_SERIAL_LENGTH_SHORT),
        SERIAL_TOO_LONG(R.string.SERIAL_VALIDATION_SERIAL_LENGTH_LONG),
        SERIAL_NOT_A_NUMBER(R.string.SERIAL_VALIDATION_SERIAL_NOT_A_NUMBER),
        SERIAL_NOT_A_LETTER(R.string.SERIAL_VALIDATION_SERIAL_NOT_A_LETTER);

        private int id;

        eSerialValidator(int id)
        {
            this.id = id;
        }
        public int id()
        {
            return id;
        }
    }
}
