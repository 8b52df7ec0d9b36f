package peldario.com.oceansignalsdk.nmea.encoders;

/**
 * Packs the reference-point dimensions A, B, C and D of one GPS antenna into the single number the
 * device's "Internal Overall Dimension" and "External Overall Dimension" settings carry. The fields
 * lie as in AIS message 5: A in 9 bits, B in 9 bits, C in 6 bits, D in 6 bits, A the highest.
 * NMEASSDDecoder reverses it.
 */
public class NMEASSDEncoder {
    private final int mDimensionA;
    private final int mDimensionB;
    private final int mDimensionC;
    private final int mDimensionD;
    // Which antenna the dimensions are for; the packing is the same for both.
    private final boolean mIsExternal;

    public NMEASSDEncoder(int dimensionA, int dimensionB, int dimensionC, int dimensionD, boolean isExternal) {
        mDimensionA = dimensionA;
        mDimensionB = dimensionB;
        mDimensionC = dimensionC;
        mDimensionD = dimensionD;
        mIsExternal = isExternal;
    }

    public int encodeData() {
        return ((mDimensionA & 0x1FF) << 21)
                | ((mDimensionB & 0x1FF) << 12)
                | ((mDimensionC & 0x3F) << 6)
                | (mDimensionD & 0x3F);
    }

    /**
     * The encoded value as decimal text.
     */
    @Override
    public String toString() {
        return String.valueOf(encodeData());
    }
}
