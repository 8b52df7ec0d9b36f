/*
 * Common read-only view of decoded GNSS status flags, implemented once for each beacon bit layout.
 */
package peldario.com.oceansignalsdk.beacon.database;

public interface GnssFlagsInterface {

    boolean isTimeGood();

    boolean isDopGood();

    boolean isPaFlag();

    boolean isUsable();

    boolean isPositionUpdated();

    boolean isDopUpdated();

    boolean isDataValid();

    int getSeconds();

    FIXTYPE getFixType();

    /**
     * Implementations convert raw values 0..7 to these constants by ordinal, so their order
     * matters.
     */
    enum FIXTYPE {
        NO_FIX,
        DEAD_RECKONING_ONLY,
        FIX_2D,
        FIX_3D,
        GNSS_AND_DEAD_RECKONING_COMBINED,
        TIME_ONLY_FIX,
        RESERVED_6,
        RESERVED_7;
    }
}
