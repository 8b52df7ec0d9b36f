/*
 * Assembles the beacon hex message as an array of ints, each holding one byte in 0..255.
 * buildMessage writes the sync, flag and MID bytes 0..4 and zeroes the rest. It then hands the
 * array to the location factory chosen by the configuration's location protocol and ORs two BCH
 * remainders into it. buildResetMessage instead fills a 23-byte default that ends in a checksum.
 * The template field is shared by both builders and the getters, so getTemplate and getHex15 show
 * whichever build ran last; location factories may also set the configuration's protocol
 * identifier, so buildMessage must run before getProtocol.
 */
package EvmeMex.oceanprotocol.factories;

import EvmeMex.oceanprotocol.configurations.BeaconConfiguration;
import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.parser.helpers.Product;
import EvmeMex.oceanprotocol.parser.helpers.StringHelpers;

@SuppressWarnings("ALL")
public class HexMessageFactory {

    /**
     * Starts as 18 zero bytes; buildMessage sets every slot, while buildResetMessage replaces the
     * array with a 23-entry copy.
     */
    private int[] mTemplate = new int[18];
    private final String defaultHex = "FFFE2F8C9E0000007FDFFA79ED3783E0F66C";
    private final static int[] defaultConfig = {0x02, 0x00, 0x00, 0xe8, 0xff, 0xfe, 0x2f, 0x8c, 0x96, 0xf9, 0xc0, 0x63, 0x7f, 0xdf, 0xf8, 0x00, 0x00, 0x37, 0x83, 0xe0, 0xf0, 0x00, 0x00};
    /**
     * Reused buffer for getHex15, with eight characters at even positions and seven at odd ones.
     */
    private final char[] mFifteenHex = new char[15];




    private final GeneralBeaconConfiguration mConfiguration;

    public HexMessageFactory(GeneralBeaconConfiguration aGeneralBeaconConfiguration) {
        mConfiguration = aGeneralBeaconConfiguration;
    }

    /**
     * No configuration is kept, so only methods that never read it fit this constructor:
     * getTemplate, setTemplate, getHex15 and the constant getters.
     */
    public HexMessageFactory(int[] template) {
        mTemplate = template;
        mConfiguration = null;
    }

    /**
     * Builds the reset message from the default configuration template.
     */
    public void buildResetMessage(){

        // clone gives a private copy, so the edits below never alter the shared static default.
        mTemplate = defaultConfig.clone();
        mTemplate[0] = mConfiguration.getConfigurationFlags().getConfigurationFlags();
        if(mConfiguration.getProduct() == Product.PLB){
            mTemplate[8] = mTemplate[8] | 0x01; //if PLB add this flag
        }
        //Mem ID is Always FFFF
        mTemplate[2] = 255;
        mTemplate[3] = 255;
        // The negated sum of entries 0..21 goes into entry 22, so all 23 entries add up to a
        // multiple of 256.
        mTemplate[22] = checksumAppend(mTemplate,22);

    }

    /**
     * Builds the hex message template for the configured location protocol.
     *
     * @param mid the MID value of the beacon
     */
    public void buildMessage(int mid) {
        mTemplate[0] = getBitSync();
        mTemplate[1] = getBitSyncAndStartStartBit();
        mTemplate[2] = getStandardFrameSync();
        mTemplate[3] = getFormatAndProtocolFlags(mid,mConfiguration);
        mTemplate[4] = lowerMid(mid);

        // Clearing is needed because location factories add into these bytes with += and the BCH
        // steps OR into them; leftovers from an earlier build would corrupt both.
        for(int i = 5 ; i < mTemplate.length ; i++){
            mTemplate[i] = 0;
        }
        switch (mConfiguration.getLocationProtocol()) {
            case STANDARD:
                mTemplate = StandardLocationFactory.buildStandardLoc(mTemplate, mConfiguration);
                break;
            case USER:
                mTemplate = UserLocationFactory.buildUserLoc(mTemplate, mConfiguration);
                break;
            case NATIONAL:
                mTemplate = NationalLocationFactory.buildNationalLoc(mTemplate, mConfiguration);
                break;
            case RLS:
                mTemplate = RLSFactory.buildRLS(mTemplate, mConfiguration);
                break;
            case NONE:
                mTemplate = UserFactory.buildUser(mTemplate, mConfiguration);
        }
        calculateBCH1(mTemplate);
        calculateBCH2(mTemplate);
    }


    /**
     * Concatenates length bytes big-endian; for example 0x12, 0x34, 0x56 gives 0x123456. Up to
     * four bytes fit in an int, and each entry must be within 0..255 or it spills into its
     * neighbour.
     */
    private int accumulateData(int[] data, int start, int length) {
        int rst = 0;
        for (int i = start; i < start + length; i++) {
            rst = (rst << 8) | data[i];
        }
        return rst;
    }



    // Polynomial division over message bits 47..106; the remainder is ORed into bytes 10..13
    private  void calculateBCH1(int[] data) {
        // Seeds the 22-bit register with bytes 3..5 minus their two lowest bits, which are message
        // bits 25..46. The loop then feeds in bits 47..106, so 82 bits are divided in all.
        int rem = accumulateData(data, 3, 3) >> 2;
        int i = 47;
        while (true) {
            // Shifts in bits until bit 21 of the register is set or the input runs out. 0x26D9E3
            // has bit 21 set, so each XOR clears it and keeps the remainder within 21 bits.
            while (i <= 106 && (rem & 0x200000) == 0) {
                rem <<= 1;
                rem += getNumber(data, i);
                i++;
            }
            if ((rem & 0x200000) != 0) {
                rem = rem ^ 0x26D9E3;
            }
            if (i > 106) {
                // The 21-bit remainder splits 3+8+8+2: bits 20..18 go to byte 10, 17..10 to byte
                // 11, 9..2 to byte 12, and bits 1..0 to the top two bits of byte 13.
                data[10] = (rem >> 18) | data[10];
                data[11] = ((rem >> 10) & 0xff) | data[11];
                data[12] = ((rem >> 2) & 0xff) | data[12];
                data[13] = (((rem & 0x03) << 6) | data[13]) & 0xff;
                return;
            }
        }
    }

    // Polynomial division over the second protected field; the remainder is ORed into bytes 16..17
    private void calculateBCH2(int[] data) {
        // Seeds a 13-bit register from the low 14 bits of bytes 13..14, shifted right once. msg
        // takes the low 25 bits of bytes 14..17 and is fed from bit 24 down to bit 0.
        int rem = accumulateData(data, 13, 2) & 0x3fff;
        rem = rem >> 1;
        int msg = accumulateData(data, 14, 4) & 0x1ffffff;
        int i = 24;
        while (true) {
            while (i >= 0 && (rem & 0x1000) == 0) {
                rem = rem << 1;
                rem = rem + getNthBit(i, msg);
                i--;
            }
            // 0x1539 has bit 12 set, so the XOR leaves a 12-bit remainder; its top four bits go to
            // byte 16 and its low eight to byte 17.
            if ((rem & 0x1000) != 0) {
                rem = rem ^ 0x1539;
            }
            if (i < 0) {
                data[16] = (rem >> 8) | data[16];
                data[17] = (rem & 0xff & 0xff) | data[17];
                return;
            }
        }
    }

    /**
     * n is a 1-based bit index counted from the most significant bit of byte 0. Reversing the byte
     * turns that position into a plain offset from bit 0. For example, n = 9 reads byte 1 at
     * offset 0, which after reversal is the top bit of byte 1.
     */
    public static int getNumber(int[] data, int n) {
        int bits = (int) Math.floor((n - 1) / 8);
        int number = data[bits];
        int offset = n - bits * 8 - 1;
        int mirroredNumber = 0;
        for (int j = 0; j < 8; j++) {
            mirroredNumber <<= 1;
            mirroredNumber |= number & 1;
            number >>= 1;
        }
        return getNthBit(offset, mirroredNumber);
    }

    private int getFormatAndProtocolFlags(int mid, GeneralBeaconConfiguration configuration) {
        // Example: mid 0x1F5 keeps bits 4..9 as 0x1F, adds 0x80 when GPS is fitted and adds 0x40
        // for the USER or NONE protocols.
        int upper2BitsOfMid = (mid >> 4) & 0x3f;
        if(configuration.isGpsFitted()){
            upper2BitsOfMid = 0x80 | upper2BitsOfMid;
        }
        if(configuration.getLocationProtocol() == BeaconConfiguration.LocationProtocol.USER || configuration.getLocationProtocol() == BeaconConfiguration.LocationProtocol.NONE){
            upper2BitsOfMid = 0x40 | upper2BitsOfMid;
        }
        return upper2BitsOfMid;
    }

    public int[] getTemplate() {
        return mTemplate;
    }

    public void setTemplate(int[] mTemplate) {
        this.mTemplate = mTemplate;
    }

    /**
     * Characters come from bytes 3..10. Even slots take a byte shifted right by three; odd slots
     * take that byte's low three bits doubled plus the next byte's top bit. For example, bytes
     * 0xA5 and 0x80 give 0x14 and 0x0B.
     */
    public String getHex15(){
        for(int i = 0 ; i < mFifteenHex.length ; i+=2) {
            int index = i/2+3;
            int v08 = mTemplate[index] >> 3;
            mFifteenHex[i] = StringHelpers.HexToChar((byte) v08);
        }
        for(int j = 1 ; j < 14 ; j+=2 ){
            int index = (j - 1) / 2 + 3;
            int v15 = ((mTemplate[index] << 1) & 0xe) + ((mTemplate[index+1] >> 7) & 0x1);
            mFifteenHex[j] = StringHelpers.HexToChar((byte) v15);
        }
        return new String(mFifteenHex);
    }

    public int getMidValue(int mMidValue){
        // Bit 15 flags a counter reset; the %04X in Message45Factory prints it in the top hex
        // digit.
        if(mConfiguration.isResetCounters()){
            return  mMidValue | 0x8000;
        }
        return mMidValue;
    }

    public int getProtocol(){
        // Bit 7 marks a counter reset; every identifier code stays below 0x80, so the flag never
        // collides with a code.
        if(mConfiguration.isResetCounters()) {
            return mConfiguration.getOceanProtocolIdentifier() | 0x80;
        }
        return mConfiguration.getOceanProtocolIdentifier();
    }

    public int getConfigFlags(){
        return mConfiguration.getConfigurationFlags().getConfigurationFlags();
    }

    /**
     * Two's-complement negation of the low byte of the sum. For example, a sum of 0x1234 gives
     * 0xCC, and 0x34 + 0xCC = 0x100.
     */
    private int checksumAppend(int[] data, int length) {
        int sum = 0;
        for(int i = 0 ; i < length ; i++){
            sum += data[i];
        }
        return (0-sum) & 0xff;
    }

    public static int getNthBit(int offset, int number){
        return (number >> offset) & 0x01;
    }

    /**
     * Moves MID bits 0..3 to the high nibble of byte 4, so 0x1F5 gives 0x50; the low nibble stays
     * free for the location factories.
     */
    private int lowerMid(int mid){
        return (mid << 4) & 0xF0;
    }


    public int getBitSync(){
        return 0xFF;
    }

    public int getBitSyncAndStartStartBit(){
        return 0xFE;
    }

    public int getStandardFrameSync(){
        return 0x2F;
    }
}
