/*
 * Bit flags choosing which PGNs are routed, one bit each, combined with | and tested with &.
 */
package com.zaltefen.config.peldario.helpers;

public class PgnRoutingFlags {
    public static int
            ROUTE_PGN127250 = 1,
            ROUTE_PGN128259 = 1 << 1,
            ROUTE_PGN128267 = 1 << 2,
            ROUTE_PGN130306 = 1 << 3,
            ROUTE_PGN128275 = 1 << 4,
            ROUTE_PGN130577 = 1 << 5,
            ROUTE_PGN130578 = 1 << 6,
            ROUTE_PGN130310 = 1 << 7,
            ROUTE_PGN130311 = 1 << 8,
            ROUTE_PGN130312 = 1 << 9,
            ROUTE_PGN130316 = 1 << 10;

    public static int
            EVERYTHING = -1;

    /**
     * Sets bits 0 through 10, one per flag above, giving 0x7FF (2047). EVERYTHING (-1) also sets
     * the bits that no flag names.
     */
    public static int PGN_DEFAULTS = (
            ROUTE_PGN127250
                    | ROUTE_PGN128259
                    | ROUTE_PGN128267
                    | ROUTE_PGN130306
                    | ROUTE_PGN128275
                    | ROUTE_PGN130577
                    | ROUTE_PGN130578
                    | ROUTE_PGN130310
                    | ROUTE_PGN130311
                    | ROUTE_PGN130312
                    | ROUTE_PGN130316
    );

    public void Pgn() {}
}
