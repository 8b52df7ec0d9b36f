/*
 * Checks a nine-character MMSI and its repeated entry, returning an enum whose id() names a
 * message resource. The tests run as length, then match, then either the group format or the
 * numeric range, and return at the first failure. Instances are immutable: withMmsi makes a new
 * one that keeps the group setting. The default constructors validate "000000000" against itself,
 * which is always accepted.
 */
package com.zaltefen.config.peldario.userconfig;

import com.zaltefen.config.peldario.R;

public class MmsiValidator {

    private static final String DEFAULT_MMSI = "000000000";

    private static final int MMSI_REQUIRED_LENGTH = 9;

    /**
     * Two inclusive windows; a plain MMSI passes if it lies in either one.
     */
    private static final int[] VALID_MMSI_RANGE_1 = {200000000, 799999999};
    private static final int[] VALID_MMSI_RANGE_2 = {982000000, 987999999};

    private static final int MINIMUM_RANGE = 0;
    private static final int MAXIMUM_RANGE = 1;

    private final String MMSI2;
    private final String MMSI;
    /**
     * When true, the value must be a group number, "0" followed by eight digits, and the range
     * test is skipped.
     */
    private final boolean expectGroupMmsi;

    public MmsiValidator(String mmsi1, String mmsi2, boolean expectGroupMmsi) {
        MMSI = mmsi1;
        MMSI2 = mmsi2;
        this.expectGroupMmsi = expectGroupMmsi;
    }

    public MmsiValidator() {
        // Default Mmsi Validated => Valid But Neutral
        this(DEFAULT_MMSI, DEFAULT_MMSI);
    }

    public MmsiValidator(String mmsi1, String mmsi2) {
        this(mmsi1, mmsi2, false);
    }

    public MmsiValidator(boolean expectGroupMmsi) {
        this(DEFAULT_MMSI, DEFAULT_MMSI, expectGroupMmsi);
    }

    public MmsiValidator withMmsi(String mmsi1, String mmsi2) {
        return new MmsiValidator(mmsi1, mmsi2, this.expectGroupMmsi);
    }

    public eMMSIValidator Validate() {
        return Validate(MMSI, MMSI2);
    }

    private eMMSIValidator Validate(String mmsi1, String mmsi2) {

        //Default Mmsi Results
        eMMSIValidator validateResult = eMMSIValidator.OK;

        if (mmsi1.length() != MMSI_REQUIRED_LENGTH) {
            return (eMMSIValidator.TOOSHORT);
        }

        // Length is checked before the match, so "1234" against "5678" reports TOOSHORT.
        if (!mmsi1.equals(mmsi2)) {
            return eMMSIValidator.NOMATCH;
        }

        if (expectGroupMmsi) {
            // Example: "012345678" passes; "01234567a" fails the digit pattern and "123456789"
            // fails the leading zero, and both give INVALIDGROUPMMSI.
            if (!isGroupMmsi(mmsi1) || !mmsi1.matches("0\\d{8}")) {
                return eMMSIValidator.INVALIDGROUPMMSI;
            }
        } else {
            // The length is 9, so the value fits in an int (at most 999999999). Text that is not a
            // number is reported as INVALIDMMSI.
            int mmsiNumberOnly;
            try {
                mmsiNumberOnly = Integer.parseInt(mmsi1);
            } catch (NumberFormatException e) {
                return eMMSIValidator.INVALIDMMSI;
            }
            // Out of range means outside both windows: 123456789 is below both and gives
            // OUTOFRANGE, while 985000000 falls in the second and passes. A length-9 "-12345678"
            // parses as a negative number and is also out of range.
            boolean isOutOfRange = (mmsiNumberOnly < VALID_MMSI_RANGE_1[MINIMUM_RANGE] || mmsiNumberOnly > VALID_MMSI_RANGE_1[MAXIMUM_RANGE])
                    && (mmsiNumberOnly < VALID_MMSI_RANGE_2[MINIMUM_RANGE] || mmsiNumberOnly > VALID_MMSI_RANGE_2[MAXIMUM_RANGE]);

            // "000000000" parses to 0, which is outside both windows, but it is exempted here so
            // it reaches the OK return.
            if (isOutOfRange && !mmsi1.equals(DEFAULT_MMSI)) {
                return eMMSIValidator.OUTOFRANGE;
            }
        }

        // The default MMSI is treated as valid
        if (mmsi1.equals(DEFAULT_MMSI)) {
            return eMMSIValidator.OK;
        }
        return validateResult;
    }

    private boolean isGroupMmsi(String mmsi1) {
        return mmsi1.startsWith("0");
    }

    public enum eMMSIValidator {
        OK(R.string.MMSI_VALIDATION_OK),
        TOOSHORT(R.string.MMSI_VALIDATION_LENGTH_SHORT),
        NOMATCH(R.string.MMSI_VALIDATION_NO_MATCH),
        OUTOFRANGE(R.string.MMSI_VALIDATION_OUT_OF_RANGE),
        INVALIDMMSI(R.string.MMSI_VALIDATION_INVALID),
        INVALIDGROUPMMSI(R.string.MMSI_VALIDATION_INVALID_GROUP),
        ;

        private final int id;

        eMMSIValidator(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }
    }
}
