/*
 * Bit flags for output sentence types, one distinct bit each from 0 to 28, combined with | and
 * tested with &. EVERYTHING (-1) sets all 32 bits.
 */
package com.zaltefen.config.peldario.helpers;

public final class OutputPorts {

    /**
     * Declaration order is not bit order: ALR is bit 5 and LRF bit 6, RMC is bit 11 and VTG bit
     * 12, and TRL, declared last, is bit 26.
     */
    public static int
            ABK_OUT = 1,
            ACA_OUT = 1 << 1,
            VDM_OUT = 1 << 2,
            VDO_OUT = 1 << 3,
            TXT_OUT = 1 << 4,
            LRF_OUT = 1 << 6,
            ALR_OUT = 1 << 5,
            LR1_OUT = 1 << 7,
            LR2_OUT = 1 << 8,
            LR3_OUT = 1 << 9,
            EPV_OUT = 1 << 10,
            VTG_OUT = 1 << 12,
            RMC_OUT = 1 << 11,
            GGA_OUT = 1 << 13,
            GSA_OUT = 1 << 14,
            GSV_OUT = 1 << 15,
            DTM_OUT = 1 << 16,
            OSG_OUT = 1 << 17,
            NAK_OUT = 1 << 18,
            SSD_OUT = 1 << 19,
            VSD_OUT = 1 << 20,
            VER_OUT = 1 << 21,
            HBT_OUT = 1 << 22,
            ABM_OUT = 1 << 23,
            ACS_OUT = 1 << 24,
            IWWS_OUT = 1 << 25,
            GBS_OUT = 1 << 27,
            GLL_OUT = 1 << 28,

            TRL_OUT = 1 << 26;

    // this is every single one of them
    public static int EVERYTHING = -1;

    /**
     * Nine flags covering bits 11 to 17 plus 27 and 28: 0x3F800 | 0x18000000 = 0x1803F800.
     */
    public static int GPS_OUT_FLAGS_AND_OSG_ONLY = (
                    RMC_OUT |
                    GGA_OUT |
                    GSA_OUT |
                    GSV_OUT |
                    DTM_OUT |
                    OSG_OUT |
                    VTG_OUT |
                    GBS_OUT |
                    GLL_OUT
    );

    public void OutportPorts() {}
}
