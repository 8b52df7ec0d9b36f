package EvmeMex.helpers;

public class BitFieldHelper {
    private int mDataStore;

    public BitFieldHelper() {
    }

    public BitFieldHelper(int inData) {
        mDataStore = inData;
    }

    /**
     * True only when every bit in the mask is set; a mask of 0 asks whether no bit is set.
     */
    public boolean isSet(int dataInQuestion) {
        if (dataInQuestion == 0) return mDataStore == 0;
        return (mDataStore & dataInQuestion) == dataInQuestion;
    }

    public void setOn(int dataToSet) {
        int newData = mDataStore | dataToSet;
        mDataStore = newData;
    }

    public void setOff(int dataToSet) {
        int newData = mDataStore & ~dataToSet;
        mDataStore = newData;
    }

    public void toggle(int dataToSet) {
        // This is the same as XOR: it flips exactly the bits in dataToSet.
        mDataStore = (~mDataStore & dataToSet) | (mDataStore & ~dataToSet);
    }

    public int getDatastore() {
        return mDataStore;
    }

    public void setDataStore(int newStore) {
        mDataStore = newStore;
    }

    /**
     * Works for 0..31 bits; 3 gives mask 0b111. Java masks the shift count to 5 bits, so 32 gives
     * mask 0.
     */
    public int readBits(int numberOfBits) {
        // Build a mask of the lowest numberOfBits bits
        int calc = 1 << numberOfBits;
        // Then -1
        calc -= 1;

        return mDataStore & calc;
    }

    public int getNthBit(int nth) {
        // Bit 0 is the lowest bit; the & 1 drops the sign bits that >> carries in.
        return mDataStore >> nth & 1;
    }
}
