package peldario.com.oceansignalsdk.nmea.decoders;

/**
 * Unpacks the number of a device dimension setting into the reference-point dimensions A, B, C
 * and D (9, 9, 6 and 6 bits, A the highest, as in AIS message 5). The inverse of NMEASSDEncoder.
 */
public class NMEASSDDecoder {
    private final int mDimensionA;
    private final int mDimensionB;
    private final int mDimensionC;
    private final int mDimensionD;

    public NMEASSDDecoder(int encodedDimensions) {
        mDimensionA = (encodedDimensions >> 21) & 0x1FF;
        mDimensionB = (encodedDimensions >> 12) & 0x1FF;
        mDimensionC = (encodedDimensions >> 6) & 0x3F;
        mDimensionD = encodedDimensions & 0x3F;
    }

    public int getDimensionA() {
        return mDimensionA;
    }

    public int getDimensionB() {
        return mDimensionB;
    }

    public int getDimensionC() {
        return mDimensionC;
    }

    public int getDimensionD() {
        return mDimensionD;
    }
}
