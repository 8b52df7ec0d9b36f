/*
 * Maps the beacon protocol identifiers to their integer codes. The location factories store
 * getValue() on the configuration, HexMessageFactory.getProtocol reads it back and may set 0x80,
 * and fromValue turns a code back into a constant. Codes are grouped by name prefix in steps of
 * 0x10, from standard location at 0x1x to ELT location at 0x6x.
 */
package EvmeMex.oceanprotocol.factories;

public enum OceanProtocolIdentifier {

    UNKNOWN(0x00),

    STD_LOC_MMSI(0x10),
    STD_LOC_EPIRB_SERIAL(0x11),
    STD_LOC_MMSI_BEACON_NO(0x12),
    STD_LOC_AIR_ADDRESS(0x14),
    STD_LOC_ELT_SERIAL(0x15),
    STD_LOC_AIR_OPERATOR(0x16),
    STD_LOC_PLB_SERIAL(0x17),

    NAT_LOC_EPIRB(0x20),
    NAT_LOC_ELT(0x21),
    NAT_LOC_PLB(0x22),

    USER_LOC_MARITIME_MMSI(0x30),
    USER_LOC_MARITIME_CALLSIGN(0x31),
    USER_LOC_EPIRB_FLOAT_FREE(0x32),
    USER_LOC_CALLSIGN(0x33),
    USER_LOC_AVIATION(0x34),
    USER_LOC_ELT_SERIAL(0x35),
    USER_LOC_ELT_AIR_ADDRESS(0x36),
    USER_LOC_ELT_AIR_OPERATOR(0x37),
    USER_LOC_EPIRB_NON_FLOAT_FREE(0x38),
    USER_LOC_PLB_SERIAL(0x39),

    USER_MARITIME_MMSI(0x40),
    USER_MARITIME_CALLSIGN(0x41),
    USER_EPIRB_FLOAT_FREE(0x42),
    USER_CALLSIGN(0x43),
    USER_EPIRB_NON_FLOAT_FREE(0x44),
    USER_AVIATION(0x45),
    USER_ELT_SERIAL(0x46),
    USER_ELT_AIR_OPERATOR(0x47),
    USER_ELT_AIR_ADDRESS(0x48),
    USER_PLB_SERIAL(0x49),
    USER_NATIONAL_SHORT(0x4A),
    USER_NATIONAL_LONG(0x4B),

    RLS_LOC_EPIRB_MMSI(0x50),
    RLS_LOC_EPIRB_SERIAL(0x51),
    RLS_LOC_2ND_EPIRB_MMSI(0x52),
    RLS_LOC_ELT_SERIAL(0x53),
    RLS_LOC_PLB_MMSI(0x54),
    RLS_LOC_PLB_SERIAL(0x55),
    RLS_TEST_MMSI(0x56),
    RLS_TEST_SERIAL(0x57),
    RLS_LOC_EPIRB_NRN_SERIAL(0x58),
    RLS_LOC_PLB_NRN_SERIAL(0x59),

    ELT_LOC_SERIAL(0x60),
    ELT_LOC_AIR_OPERATOR(0x61),
    ELT_LOC_AIR_ADDRESS(0x62);

    /**
     * Every code is unique and below 0x80, so bit 7 stays free for the reset flag and fromValue
     * matches at most one constant.
     */
    private final int value;

    private OceanProtocolIdentifier(int value) {
        this.value = value;
    }

    /**
     * True is identifier is for any of the RLS messages
     *
     * @param aIdentifier Beacon Definition Identifier
     * @return True if identifier is for any of the RLS messages, False otherwise
     */
    public boolean isRLS(OceanProtocolIdentifier aIdentifier)
    {
        // Checks only the argument, not this. The ten RLS constants, codes 0x50..0x59, fall
        // through to true; a null argument throws NullPointerException from the enum switch.
        switch (aIdentifier)
        {
            case RLS_LOC_EPIRB_MMSI:
            case RLS_LOC_EPIRB_SERIAL:
            case RLS_LOC_2ND_EPIRB_MMSI:
            case RLS_LOC_ELT_SERIAL:
            case RLS_LOC_PLB_MMSI:
            case RLS_LOC_PLB_SERIAL:
            case RLS_TEST_MMSI:
            case RLS_TEST_SERIAL:
            case RLS_LOC_EPIRB_NRN_SERIAL:
            case RLS_LOC_PLB_NRN_SERIAL:
                return true;
        }
        return false;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear scan over values(); an unknown code returns null, including a code that still carries
     * the 0x80 reset bit.
     */
    public static OceanProtocolIdentifier fromValue(int val)
    {
        for (OceanProtocolIdentifier oceanProtocolIdentifier : values())
        {
            if (oceanProtocolIdentifier.getValue() == val)
            {
                return oceanProtocolIdentifier;
            }
        }
        return null;
    }
}
