/*
 * Decodes a fixed little-endian beacon memory image into typed fields. Each field is then wrapped
 * in a protected value, tagged with the current user level and stored in the inherited mDataMap
 * under one of the string keys below. The access-level getters, the setters and every value getter
 * except getTac work on that map rather than on the fields, so protectData must have run before
 * any of them is called. The parcel constructor and writeToParcel carry the fields in one fixed
 * order, and the receiving side rebuilds the map from them. The update block at the end of the
 * image is also kept as a 22-byte array rebuilt from its parsed parts.
 */
package peldario.com.oceansignalsdk.beacon.database;

import EvmeMex.oceanprotocol.configurations.BeaconIdentifier;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedByte;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedByteArray;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedInt;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedIntArray;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedObject;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedShort;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedString;

/**
 * mDataMap, getUserLevel and the serial, PCB serial and product name fields are not declared here,
 * so they come from BaseBeaconInternalDatabase; this class fills them during parsing and relies on
 * them when protecting and parcelling.
 */
public class Mob2BeaconDatabase extends BaseBeaconInternalDatabase implements Parcelable, BeaconBasicData, BeaconDatabaseInterface {
    /**
     * Map keys, one per protected value. A getter and its access-level getter must use the same
     * key that protectData stored under. The key name does not always match the field:
     * CONFFLAGSAIS holds mConfFlagsMisc2.
     */
    public static final String BOOTLOADERVERSIONNUMBER = "BOOTLOADERVERSIONNUMBER";
    public static final String BATTERYMONTH = "BATTERYMONTH";
    public static final String BATTERYYEAR = "BATTERYYEAR";
    public static final String SOFTWAREVERSIONNUMBER = "SOFTWAREVERSIONNUMBER";
    public static final String UNIQUEID = "UNIQUEID";
    public static final String TAC = "TAC";
    public static final String RAKONOSCSERIALNUMBER = "RAKONOSCSERIALNUMBER";
    public static final String CONFFLAGSSTD = "CONFFLAGSSTD";//byte
    public static final String CONFFLAGSMISC = "CONFFLAGSMISC";//byte
    public static final String CONFFLAGSAIS = "CONFFLAGSAIS";//byte
    public static final String CONFFLAGS406 = "CONFFLAGS406";//byte
    public static final String CONFFLAGS121HOMER = "CONFFLAGS121HOMER";
    public static final String CONFFLAGSELT = "CONFFLAGSELT";
    public static final String POWERONRESETS = "POWERONRESETS";
    public static final String POWERONTIME = "POWERONTIME";
    public static final String ABSOLUTEPOWERONTIME = "ABSOLUTEPOWERONTIME";
    public static final String TOTALGNSSTESTTIMEINSEC = "TOTALGNSSTESTTIMEINSEC";
    public static final String TOTALSELFTESTONTIMEINSEC = "TOTALSELFTESTONTIMEINSEC";
    public static final String ACTIVATIONCOUNT = "ACTIVATIONCOUNT";
    public static final String SELFTESTCOUNT = "SELFTESTCOUNT"; //byte
    public static final String GNSSTESTCOUNT = "GNSSTESTCOUNT";//byte
    public static final String LASTTESTWASGNSS = "LASTTESTWASGNSS";
    public static final String GNSSTESTMAX = "GNSSTESTMAX";//byte
    public static final String TIMETOFIRSTFIX = "TIMETOFIRSTFIX";
    public static final String COUNTRYCODE = "COUNTRYCODE";
    public static final String PROTOCOLID = "PROTOCOLID"; //byte
    public static final String HEXMESSAGE = "HEXMESSAGE";
    public static final String MMSI = "MMSI";
    public static final String GROUP_MMSI = "GROUPMMSI";
    public static final String PRODUCTCODE = "PRODUCTCODE";
    public static final String RLMPARAMETERS = "RLMPARAMETERS";
    public static final String GNSSTESTSTATUS = "GNSSTESTSTATUS";//byte
    public static final String GNSSTESTGNSSFIX = "GNSSTESTGNSSFIX";
    public static final String SELFTESTSTATUS = "SELFTESTSTATUS";//byte
    public static final String SELFTESTBATTVALUE = "SELFTESTBATTVALUE";
    public static final String SELFTEST406RFVALUE = "SELFTEST406RFVALUE";
    public static final String SELFTEST121RFVALUE = "SELFTEST121RFVALUE";
    public static final String SELFTESTAISRFVALUE = "SELFTESTAISRFVALUE";
    public static final String SELFTESTTEMP = "SELFTESTTEMP";
    public static final String BATTERYSTATUS = "BATTERYSTATUS";
    public static final String PRODUCTIONFLAGS = "PRODUCTIONFLAGS";
    public static final String UPDATEMAGIC = "UPDATEMAGIC";
    public static final String UPDATEUNIQUEID = "UPDATEUNIQUEID";
    public static final String UPDATEMMSI = "UPDATEMMSI";
    public static final String UPDATEGROUPMMSI = "UPDATEGROUPMMSI";
    public static final String UPDATEBATTEXPMONTH = "UPDATEBATTEXPMONTH";//byte
    public static final String UPDATEBATTEXPYEAR = "UPDATEBATTEXPYEAR";
    public static final String UPDATEBATTMANMONTH = "UPDATEBATTMANMONTH";//byte
    public static final String UPDATEBATTMANYEAR = "UPDATEBATTMANYEAR";//byte
    public static final String UPDATEPRODFLAGS = "UPDATEPRODFLAGS";//byte
    public static final String UPDATESTDCONFIGFLAGS = "UPDATESTDCONFIGFLAGS";//byte
    public static final String BATTERYREPLACEMENTCOUNT = "BATTERYREPLACEMENTCOUNT";
    public static final String UPDATEMEMORYAREA = "UPDATEMEMORYAREA";

    /**
     * getTac returns this in place of the parsed TAC. It is public and static but not final, so
     * any code can reassign it and change what getTac returns on every instance.
     */
    public static short TAC_NOT_AVAILABLE = 1000;

	/**
	 * Three signed bytes, each sign-extended into an int, so a stored 0xFF reads back as -1.
	 */
	private int[] mBootloaderVersionNumber;
	private int mBatteryMonth;
	private int mBatteryYear;
	private int mSoftwareVersionNumber;
	private int mUniqueId;
	private short mTac;
	private String mRakonOscSerialNumber;
	private byte mConfFlagsStd;
	private byte mConfFlagsMisc;
	/**
	 * Read from the byte after mConfFlagsMisc and stored under the CONFFLAGSAIS key.
	 */
	private byte mConfFlagsMisc2;
	private byte mConfFlags406;
	private byte mProductionFlags;
	private short mConfFlags121Homer;
	private short mConfFlagsElt;
	private int mPowerOnResets;
	private int mPowerOnTime;
	/**
	 * Read as a signed int with no scaling, unlike the counters ending in InSec.
	 */
	private int mAbsolutePowerOnTime;
	private int mTotalGnssTestTimeInSec;
	private int mTotalSelfTestOnTimeInSec;
	private int mActivationCount;
	private short mSelfTestCount;
	private short mGnssTestCount;
	private short mLastTestWasGnss;
	private short mGnssTestMax;
	/**
	 * Read as a signed short and also copied into each of the three fixes below.
	 */
	private int mTimeToFirstFix;
	private int mCountryCode;
	private short mProtocolId;
	/**
	 * Eighteen signed byte values widened to ints.
	 */
	private int[] mHexMessage;
	private int mMmsi;
	/**
	 * Held as text with a leading zero, unlike mMmsi and mUpdateGroupMmsi, which stay ints.
	 */
	private String mGroupMmsi;
	private short mProductCode;
	private short mSpare;
	private int mRlmParameters;
	private short mGnssTestStatus;
	private short mSelfTestStatus;
	private int mSelfTestBattValue;
	private int mSelfTest406RfValue;
	private int mSelfTest121RfValue;
	private int mSelfTestAisRfValue;
	private int mSelfTestTemp;
	private short mBatteryStatus;
    private short mBatteryReplacementCount;
	private int mTimeTransmittingDscInSec;
	private int mTimeReceivingDscInSec;
	private int mTimeTransmitting121InSec;
	private int mTimeReceiving121InSec;
	private int mTimeTransmitting406InSec;
	private int mTimeReceiving406InSec;
	private int mTimeTransmittingAisInSec;
	private int mGnssActiveTimeInSec;
	private short mPowerOnCount;
	private short mSelfTestDscRfValue;
    /**
     * Each fix comes from a 24-byte block of the image: three ints, five shorts and a flags short,
     * plus the shared time to first fix.
     */
    private GnssFix mFirstFix;
	private GnssFix mlastFix;
	private GnssFix gnssTestGnssFix;
	/**
	 * The update fields mirror the last 22 bytes of the image; mUpdateableMemoryArea holds the
	 * same values packed back into bytes.
	 */
	private int mUpdateMagic;
	private int mUpdateUniqueId;
	private int mUpdateMmsi;
	private int mUpdateGroupMmsi;
	private byte mUpdateBattExpMonth;
	private byte mUpdateBattExpYear;
	private byte mUpdateBattManMonth;
	private byte mUpdateBattManYear;
	private byte mUpdateProdFlags;
	private byte mUpdateStdConfigFlags;
	/**
	 * 22 bytes: the four update ints, then the six update bytes, little-endian, in the order they
	 * were read.
	 */
	private byte[] mUpdateableMemoryArea;

	/**
	 * Takes beaconData but never reads it. It runs only the no-argument base constructor and does
	 * not call protectData itself.
	 */
	public Mob2BeaconDatabase(byte[] beaconData) {
        super();
    }

	/**
	 * Reads the image in a fixed order with no length check. The reads below consume 250 bytes in
	 * total, and anything past that is ignored. A shorter array throws BufferUnderflowException
	 * and a null one throws NullPointerException, both inside the try. The fields read up to that
	 * point keep their values and the rest keep their Java defaults.
	 */
	public Mob2BeaconDatabase(byte[] beaconData, UserLevel level) {
        super(level);

        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(beaconData);
            // Every multi-byte read below depends on this order. Without it, a stored short of
            // 0x01 0x00 would read as 256 instead of 1.
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            mBootloaderVersionNumber = new int[3];
            mBootloaderVersionNumber[0] = byteBuffer.get();
            mBootloaderVersionNumber[1] = byteBuffer.get();
            mBootloaderVersionNumber[2] = byteBuffer.get();
            // A signed byte widened to int, so a stored 0x80 becomes -128.
            mBatteryMonth = byteBuffer.get();
            mBatteryYear = byteBuffer.get();
            // Offsets 5 to 13. Each text field is a fixed-width slot. NUL bytes are removed
            // wherever they occur in it, and the bytes are decoded with the default charset.
            byte[] serialNumber = new byte[9];
            for (int i = 0; i < 9; i++) {
                serialNumber[i] = byteBuffer.get();
            }
            mSerialNumber = new String(serialNumber).replace("\0","");
            byte[] rakonOscSerialNumber = new byte[7];
            for (int i = 0; i < 7; i++) {
                rakonOscSerialNumber[i] = byteBuffer.get();
            }

            // Offsets 14 to 20, kept only in this class's own field.
            mRakonOscSerialNumber = new String(rakonOscSerialNumber).replace("\0","");

            // Offsets 21 to 31, stored in the inherited PCB serial field.
            byte[] pcbSerialNumber = new byte[11];
            for (int i = 0; i < 11; i++) {
                pcbSerialNumber[i] = byteBuffer.get();
            }
            mPcbSerialNumber = new String(pcbSerialNumber).replace("\0","");

            // Offsets 32 to 40.
            byte[] productName = new byte[9];
            for (int i = 0; i < 9; i++) {
                productName[i] = byteBuffer.get();
            }
            // Only this name is trimmed as well, so leading or trailing spaces in the slot do not
            // reach the conversion.
            mProductName = new String(productName).replace("\0","").trim();
            mProductName = BeaconIdentifier.convertProductName(mProductName);

            // skip three bytes
            byteBuffer.get();
            byteBuffer.get();
            byteBuffer.get();

            // Offsets 44 to 47. These four flag bytes are kept as raw signed bytes, so a getter
            // has to mask them to see values above 127.
            mConfFlagsStd = byteBuffer.get();
            mConfFlagsMisc = byteBuffer.get();
            mConfFlagsMisc2 = byteBuffer.get();
            mProductionFlags = byteBuffer.get();
            // Offsets 48 to 51, read as a signed int.
            mUniqueId = byteBuffer.getInt();
            // A signed short widened to int, so 0xFFFF reads as -1, not 65535.
            mSoftwareVersionNumber = byteBuffer.getShort();
            // Parsed and stored under TAC, though getTac does not read it.
            mTac = byteBuffer.getShort();
            // Offsets 56 to 59. Byte into short keeps the sign, so a count of 200 (0xC8) is stored
            // as -56.
            mGnssTestCount = byteBuffer.get();
            mSelfTestCount = byteBuffer.get();
            mPowerOnResets = byteBuffer.get();
            mBatteryReplacementCount = byteBuffer.get();

            // Offsets 60 to 67, read as signed ints with no scaling, unlike the eight counters
            // after them.
            mPowerOnTime = byteBuffer.getInt();
            mAbsolutePowerOnTime = byteBuffer.getInt();
            // Offsets 68 to 99. Each of these eight counters is read as unsigned and divided by
            // 1000 before narrowing to int. For 0xFFFFFFFF the unsigned value 4294967295 gives
            // 4294967; read as signed it would be -1 and the division would give 0. Integer
            // division drops the remainder, so 1999 gives 1.
            mTotalGnssTestTimeInSec = (int)(Integer.toUnsignedLong(byteBuffer.getInt()) / 1000L);
            mTotalSelfTestOnTimeInSec = (int)(Integer.toUnsignedLong(byteBuffer.getInt()) / 1000L);
            mTimeTransmittingDscInSec = (int)(Integer.toUnsignedLong(byteBuffer.getInt()) / 1000L);
            mTimeReceivingDscInSec = (int)(Integer.toUnsignedLong(byteBuffer.getInt()) / 1000L);
            mTimeTransmitting121InSec = (int)(Integer.toUnsignedLong(byteBuffer.getInt()) / 1000L);
            mTimeTransmitting406InSec = (int)(Integer.toUnsignedLong(byteBuffer.getInt()) / 1000L);
            mTimeTransmittingAisInSec = (int)(Integer.toUnsignedLong(byteBuffer.getInt()) / 1000L);
            mGnssActiveTimeInSec = (int)(Integer.toUnsignedLong(byteBuffer.getInt()) / 1000L);
            // Offsets 100 to 103.
            mPowerOnCount = byteBuffer.getShort();
            mTimeToFirstFix = byteBuffer.getShort();
            // Offsets 104 and 105, one signed byte each.
            mGnssTestMax = byteBuffer.get();
            mProtocolId = byteBuffer.get();
            // Offsets 106 to 123. Each byte is sign-extended, so 0xA5 is stored as -91, and users
            // must mask with 0xFF to get the raw byte.
            mHexMessage = new int[18];//.........................................................18 bytes
            mHexMessage[0] = byteBuffer.get();
            mHexMessage[1] = byteBuffer.get();
            mHexMessage[2] = byteBuffer.get();
            mHexMessage[3] = byteBuffer.get();
            mHexMessage[4] = byteBuffer.get();
            mHexMessage[5] = byteBuffer.get();
            mHexMessage[6] = byteBuffer.get();
            mHexMessage[7] = byteBuffer.get();
            mHexMessage[8] = byteBuffer.get();
            mHexMessage[9] = byteBuffer.get();
            mHexMessage[10] = byteBuffer.get();
            mHexMessage[11] = byteBuffer.get();
            mHexMessage[12] = byteBuffer.get();
            mHexMessage[13] = byteBuffer.get();
            mHexMessage[14] = byteBuffer.get();
            mHexMessage[15] = byteBuffer.get();
            mHexMessage[16] = byteBuffer.get();
            mHexMessage[17] = byteBuffer.get();

            // Offsets 124 to 127, read as signed.
            mMmsi = byteBuffer.getInt();

            int groupMMSI = byteBuffer.getInt();
            // A stored 123456789 becomes the string 0123456789, and a stored zero becomes 0, not
            // 00.
            mGroupMmsi = (groupMMSI != 0) ? "0" + groupMMSI : "0"; //group MMSI is kept with a leading 0

            // Offsets 132 to 137: three signed shorts.
            mCountryCode = byteBuffer.getShort();
            mProductCode = byteBuffer.getShort();
            mRlmParameters = byteBuffer.getShort();
            // Offsets 138 to 140. The byte at 141 is then passed over so that the shorts after it
            // line up.
            mBatteryStatus = byteBuffer.get();
            mGnssTestStatus = byteBuffer.get();
            mSelfTestStatus = byteBuffer.get();
            byteBuffer.get();
            // Offsets 142 to 153: six signed shorts, each widened into its field.
            mSelfTestBattValue = byteBuffer.getShort();
            mSelfTestDscRfValue = byteBuffer.getShort();
            mSelfTest121RfValue = byteBuffer.getShort();
            mSelfTest406RfValue = byteBuffer.getShort();
            mSelfTestAisRfValue = byteBuffer.getShort();
            mSelfTestTemp = byteBuffer.getShort();
            // Offsets 154 and 155 are passed over, so the first fix starts at 156.
            byteBuffer.getShort();

            // Java evaluates arguments left to right, so the buffer reads happen in the order
            // written: three ints, five shorts, then the flags short, because mTimeToFirstFix
            // reads nothing. Reordering these arguments would reorder the reads and shift every
            // field after them. Each block is 24 bytes: first fix at 156 to 179, last fix at 180
            // to 203, test fix at 204 to 227.
            mFirstFix = new GnssFix(byteBuffer.getInt(),
                    byteBuffer.getInt(),
                    byteBuffer.getInt(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(), mTimeToFirstFix, new Mob2GnssFlags(byteBuffer.getShort()));

            mlastFix = new GnssFix(byteBuffer.getInt(),
                    byteBuffer.getInt(),
                    byteBuffer.getInt(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(), mTimeToFirstFix, new Mob2GnssFlags(byteBuffer.getShort()));

            // Of the three fixes, only this one is stored in mDataMap; the other two live in their
            // fields and the parcel.
            gnssTestGnssFix = new GnssFix(byteBuffer.getInt(),
                    byteBuffer.getInt(),
                    byteBuffer.getInt(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(), mTimeToFirstFix, new Mob2GnssFlags(byteBuffer.getShort()));
            //.................................................................
            //............. update info starts here
            //.................................................................
            mUpdateMagic = byteBuffer.getInt();
            // Offsets 228 to 243 hold the four update ints, and offsets 244 to 249 hold the six
            // single bytes that end the image.
            mUpdateUniqueId = byteBuffer.getInt();
            mUpdateMmsi = byteBuffer.getInt();
            mUpdateGroupMmsi = byteBuffer.getInt();
            mUpdateBattExpMonth = byteBuffer.get();
            mUpdateBattExpYear = byteBuffer.get();
            mUpdateBattManMonth = byteBuffer.get();
            mUpdateBattManYear = byteBuffer.get();
            mUpdateProdFlags = byteBuffer.get();
            mUpdateStdConfigFlags = byteBuffer.get();
            // Re-encodes the parsed update values in the same little-endian order. Four ints take
            // 16 bytes and six bytes bring it to 22, so the buffer is exactly full. If the read
            // order above changes, this write order must change with it, or the array stops
            // mirroring the image.
            ByteBuffer memAreaBuff = ByteBuffer.allocate(22);
            memAreaBuff.order(ByteOrder.LITTLE_ENDIAN);
            memAreaBuff.putInt(mUpdateMagic);
            memAreaBuff.putInt(mUpdateUniqueId);
            memAreaBuff.putInt(mUpdateMmsi);
            memAreaBuff.putInt(mUpdateGroupMmsi);
            memAreaBuff.put(mUpdateBattExpMonth);
            memAreaBuff.put(mUpdateBattExpYear);
            memAreaBuff.put(mUpdateBattManMonth);
            memAreaBuff.put(mUpdateBattManYear);
            memAreaBuff.put(mUpdateProdFlags);
            memAreaBuff.put(mUpdateStdConfigFlags);
            // The array comes from a fresh allocate, so it starts at offset zero, has no spare
            // capacity and shares no storage with beaconData.
            mUpdateableMemoryArea = memAreaBuff.array();

            // This class's map entries exist only after this call, so it also runs when a read
            // fails, with the fields read so far.
            protectData();
        } catch (Exception e) {
            // String.valueOf turns a null message into the text null instead of throwing inside
            // the catch.
            Log.d("boo", String.valueOf(e.getMessage()));
            protectData();
        }
    }


    @Override
    protected void protectData() {
        // Runs the base class's version first, then adds this class's entries.
        super.protectData();
        // Each wrapper gets the field's current value and the user level at the time of the call.
        // For primitive and String fields, later changes to the field do not reach the map until
        // protectData runs again.
        ProtectedIntArray tmp_mBootloaderVersionNumber = new ProtectedIntArray(BOOTLOADERVERSIONNUMBER, mBootloaderVersionNumber, getUserLevel());
        ProtectedInt tmp_mBatteryMonth = new ProtectedInt(BATTERYMONTH, mBatteryMonth, getUserLevel());
        ProtectedInt tmp_mBatteryYear = new ProtectedInt(BATTERYYEAR, mBatteryYear, getUserLevel());
        ProtectedInt tmp_mSoftwareVersionNumber = new ProtectedInt(SOFTWAREVERSIONNUMBER, mSoftwareVersionNumber, getUserLevel());
        ProtectedInt tmp_mUniqueId = new ProtectedInt(UNIQUEID, mUniqueId, getUserLevel());
        ProtectedShort tmp_mTac = new ProtectedShort(TAC, mTac, getUserLevel());
        ProtectedString tmp_mRakonOscSerialNumber = new ProtectedString(RAKONOSCSERIALNUMBER, mRakonOscSerialNumber, getUserLevel());
        // The byte widens to a short with its sign, so 0x80 is stored as -128. getConfFlagsStd
        // masks it back to 128, while the misc and AIS getters return it as stored.
        ProtectedShort tmp_mConfFlagsStd = new ProtectedShort(CONFFLAGSSTD, mConfFlagsStd, getUserLevel());
        ProtectedShort tmp_mConfFlagsMisc = new ProtectedShort(CONFFLAGSMISC, mConfFlagsMisc, getUserLevel());
        // The AIS key is given mConfFlagsMisc2, the byte read after mConfFlagsMisc.
        ProtectedShort tmp_mConfFlagsMisc2 = new ProtectedShort(CONFFLAGSAIS, mConfFlagsMisc2, getUserLevel());
        ProtectedShort tmp_mConfFlags406 = new ProtectedShort(CONFFLAGS406, mConfFlags406, getUserLevel());
        ProtectedShort tmp_mProductionFlags = new ProtectedShort(PRODUCTIONFLAGS, mProductionFlags, getUserLevel());
        ProtectedShort tmp_mConfFlags121Homer = new ProtectedShort(CONFFLAGS121HOMER, mConfFlags121Homer, getUserLevel());
        ProtectedShort tmp_mConfFlagsElt = new ProtectedShort(CONFFLAGSELT, mConfFlagsElt, getUserLevel());
        ProtectedInt tmp_mPowerOnResets = new ProtectedInt(POWERONRESETS, mPowerOnResets, getUserLevel());
        ProtectedInt tmp_mPowerOnTime = new ProtectedInt(POWERONTIME, mPowerOnTime, getUserLevel());
        ProtectedInt tmp_AbsolutePowerOnTime = new ProtectedInt(ABSOLUTEPOWERONTIME, mAbsolutePowerOnTime, getUserLevel());
        ProtectedInt tmp_mTotalGnssTestTimeInSec = new ProtectedInt(TOTALGNSSTESTTIMEINSEC, mTotalGnssTestTimeInSec, getUserLevel());
        ProtectedInt tmp_mTotalSelfTestOnTimeInSec = new ProtectedInt(TOTALSELFTESTONTIMEINSEC, mTotalSelfTestOnTimeInSec, getUserLevel());
        ProtectedInt tmp_mActivationCount = new ProtectedInt(ACTIVATIONCOUNT, mActivationCount, getUserLevel());
        ProtectedShort tmp_mSelfTestCount = new ProtectedShort(SELFTESTCOUNT, mSelfTestCount, getUserLevel());
        ProtectedShort tmp_mGnssTestCount = new ProtectedShort(GNSSTESTCOUNT, mGnssTestCount, getUserLevel());
        ProtectedShort tmp_mLastTestWasGnss = new ProtectedShort(LASTTESTWASGNSS, mLastTestWasGnss, getUserLevel());
        ProtectedShort tmp_mGnssTestMax = new ProtectedShort(GNSSTESTMAX, mGnssTestMax, getUserLevel());
        ProtectedInt tmp_mTimeToFirstFix = new ProtectedInt(TIMETOFIRSTFIX, mTimeToFirstFix, getUserLevel());
        ProtectedInt tmp_mCountryCode = new ProtectedInt(COUNTRYCODE, mCountryCode, getUserLevel());
        ProtectedShort tmp_mProtocolId = new ProtectedShort(PROTOCOLID, mProtocolId, getUserLevel());
        ProtectedIntArray tmp_hexMessage = new ProtectedIntArray(HEXMESSAGE, mHexMessage, getUserLevel());
        ProtectedInt tmp_mMmsi = new ProtectedInt(MMSI, mMmsi, getUserLevel());
        ProtectedString tmp_mGroupMmsi = new ProtectedString(GROUP_MMSI, mGroupMmsi, getUserLevel());
        ProtectedShort tmp_mProductCode = new ProtectedShort(PRODUCTCODE, mProductCode, getUserLevel());
        ProtectedInt tmp_mRlmParameters = new ProtectedInt(RLMPARAMETERS, mRlmParameters, getUserLevel());
        ProtectedShort tmp_mGnssTestStatus = new ProtectedShort(GNSSTESTSTATUS, mGnssTestStatus, getUserLevel());
        ProtectedObject tmp_gnssTestGnssFix = new ProtectedObject(GNSSTESTGNSSFIX, gnssTestGnssFix, getUserLevel());
        ProtectedShort tmp_mSelfTestStatus = new ProtectedShort(SELFTESTSTATUS, mSelfTestStatus, getUserLevel());
        ProtectedInt tmp_mSelfTestBattValue = new ProtectedInt(SELFTESTBATTVALUE, mSelfTestBattValue, getUserLevel());
        ProtectedInt tmp_mSelfTest406RfValue = new ProtectedInt(SELFTEST406RFVALUE, mSelfTest406RfValue, getUserLevel());
        ProtectedInt tmp_mSelfTest121RfValue = new ProtectedInt(SELFTEST121RFVALUE, mSelfTest121RfValue, getUserLevel());
        ProtectedInt tmp_mSelfTestAisRfValue = new ProtectedInt(SELFTESTAISRFVALUE, mSelfTestAisRfValue, getUserLevel());
        ProtectedInt tmp_mSelfTestTemp = new ProtectedInt(SELFTESTTEMP, mSelfTestTemp, getUserLevel());
        ProtectedShort tmp_mBatteryStatus = new ProtectedShort(BATTERYSTATUS, mBatteryStatus, getUserLevel());
        ProtectedInt tmp_mUpdateMagic = new ProtectedInt(UPDATEMAGIC, mUpdateMagic, getUserLevel());
        ProtectedInt tmp_mUpdateUniqueId = new ProtectedInt(UPDATEUNIQUEID, mUpdateUniqueId, getUserLevel());
        ProtectedInt tmp_mUpdateMmsi = new ProtectedInt(UPDATEMMSI, mUpdateMmsi, getUserLevel());
        ProtectedInt tmp_mUpdateGroupMmsi = new ProtectedInt(UPDATEGROUPMMSI, mUpdateGroupMmsi, getUserLevel());
        ProtectedByte tmp_mUpdateBattExpMonth = new ProtectedByte(UPDATEBATTEXPMONTH, mUpdateBattExpMonth, getUserLevel());
        ProtectedByte tmp_mUpdateBattExpYear = new ProtectedByte(UPDATEBATTEXPYEAR, mUpdateBattExpYear, getUserLevel());
        ProtectedByte tmp_mUpdateBattManMonth = new ProtectedByte(UPDATEBATTMANMONTH, mUpdateBattManMonth, getUserLevel());
        ProtectedByte tmp_mUpdateBattManYear = new ProtectedByte(UPDATEBATTMANYEAR, mUpdateBattManYear, getUserLevel());
        ProtectedByte tmp_mUpdateProdFlags = new ProtectedByte(UPDATEPRODFLAGS, mUpdateProdFlags, getUserLevel());
        ProtectedByte tmp_mUpdateStdConfigFlags = new ProtectedByte(UPDATESTDCONFIGFLAGS, mUpdateStdConfigFlags, getUserLevel());
        // A short field stored as a ProtectedInt, so getBatteryReplacementCount reads an int.
        ProtectedInt tmp_mBatteryReplacementCount = new ProtectedInt(BATTERYREPLACEMENTCOUNT, mBatteryReplacementCount, getUserLevel());
        ProtectedByteArray tmp_mUpdateableMemoryArea = new ProtectedByteArray(UPDATEMEMORYAREA, mUpdateableMemoryArea, getUserLevel());

        // Each put replaces whatever the key held. A second call, such as the one the parcel path
        // makes, swaps in fresh wrappers built from the fields.
        mDataMap.put(BOOTLOADERVERSIONNUMBER, tmp_mBootloaderVersionNumber);
        mDataMap.put(BATTERYMONTH, tmp_mBatteryMonth);
        mDataMap.put(BATTERYYEAR, tmp_mBatteryYear);
        mDataMap.put(SOFTWAREVERSIONNUMBER, tmp_mSoftwareVersionNumber);
        mDataMap.put(UNIQUEID, tmp_mUniqueId);
        mDataMap.put(TAC, tmp_mTac);
        mDataMap.put(RAKONOSCSERIALNUMBER, tmp_mRakonOscSerialNumber);
        mDataMap.put(CONFFLAGSSTD, tmp_mConfFlagsStd);
        mDataMap.put(CONFFLAGSMISC, tmp_mConfFlagsMisc);
        mDataMap.put(CONFFLAGSAIS, tmp_mConfFlagsMisc2);
        mDataMap.put(CONFFLAGS406, tmp_mConfFlags406);
        mDataMap.put(PRODUCTIONFLAGS, tmp_mProductionFlags);
        mDataMap.put(CONFFLAGS121HOMER, tmp_mConfFlags121Homer);
        mDataMap.put(CONFFLAGSELT, tmp_mConfFlagsElt);
        mDataMap.put(POWERONRESETS, tmp_mPowerOnResets);
        mDataMap.put(POWERONTIME, tmp_mPowerOnTime);
        mDataMap.put(ABSOLUTEPOWERONTIME, tmp_AbsolutePowerOnTime);
        mDataMap.put(TOTALGNSSTESTTIMEINSEC, tmp_mTotalGnssTestTimeInSec);
        mDataMap.put(TOTALSELFTESTONTIMEINSEC, tmp_mTotalSelfTestOnTimeInSec);
        mDataMap.put(ACTIVATIONCOUNT, tmp_mActivationCount);
        mDataMap.put(SELFTESTCOUNT, tmp_mSelfTestCount);
        mDataMap.put(GNSSTESTCOUNT, tmp_mGnssTestCount);
        mDataMap.put(LASTTESTWASGNSS, tmp_mLastTestWasGnss);
        mDataMap.put(GNSSTESTMAX, tmp_mGnssTestMax);
        mDataMap.put(TIMETOFIRSTFIX, tmp_mTimeToFirstFix);
        mDataMap.put(COUNTRYCODE, tmp_mCountryCode);
        mDataMap.put(PROTOCOLID, tmp_mProtocolId);
        mDataMap.put(HEXMESSAGE, tmp_hexMessage);
        mDataMap.put(MMSI, tmp_mMmsi);
        mDataMap.put(GROUP_MMSI, tmp_mGroupMmsi);
        mDataMap.put(PRODUCTCODE, tmp_mProductCode);
        mDataMap.put(RLMPARAMETERS, tmp_mRlmParameters);
        mDataMap.put(GNSSTESTSTATUS, tmp_mGnssTestStatus);
        mDataMap.put(GNSSTESTGNSSFIX, tmp_gnssTestGnssFix);
        mDataMap.put(SELFTESTSTATUS, tmp_mSelfTestStatus);
        mDataMap.put(SELFTESTBATTVALUE, tmp_mSelfTestBattValue);
        mDataMap.put(SELFTEST406RFVALUE, tmp_mSelfTest406RfValue);
        mDataMap.put(SELFTEST121RFVALUE, tmp_mSelfTest121RfValue);
        mDataMap.put(SELFTESTAISRFVALUE, tmp_mSelfTestAisRfValue);
        mDataMap.put(SELFTESTTEMP, tmp_mSelfTestTemp);
        mDataMap.put(BATTERYSTATUS, tmp_mBatteryStatus);
        mDataMap.put(UPDATEMAGIC, tmp_mUpdateMagic);
        mDataMap.put(UPDATEUNIQUEID, tmp_mUpdateUniqueId);
        mDataMap.put(UPDATEMMSI, tmp_mUpdateMmsi);
        mDataMap.put(UPDATEGROUPMMSI, tmp_mUpdateGroupMmsi);
        mDataMap.put(UPDATEBATTEXPMONTH, tmp_mUpdateBattExpMonth);
        mDataMap.put(UPDATEBATTEXPYEAR, tmp_mUpdateBattExpYear);
        mDataMap.put(UPDATEBATTMANMONTH, tmp_mUpdateBattManMonth);
        mDataMap.put(UPDATEBATTMANYEAR, tmp_mUpdateBattManYear);
        mDataMap.put(UPDATEPRODFLAGS, tmp_mUpdateProdFlags);
        mDataMap.put(UPDATESTDCONFIGFLAGS, tmp_mUpdateStdConfigFlags);
        mDataMap.put(BATTERYREPLACEMENTCOUNT, tmp_mBatteryReplacementCount);
        mDataMap.put(UPDATEMEMORYAREA, tmp_mUpdateableMemoryArea);
    }


    @Override
    public int[] getBootloaderVersionNumber() throws Exception {
        // Reads through the wrapper, not the field, so the result is the last value put under this
        // key by protectData or a setter.
        return mDataMap.get(BOOTLOADERVERSIONNUMBER).getIntArrayValue();
    }

    @Override
    public int getBatteryMonth() throws Exception {
        return mDataMap.get(BATTERYMONTH).getIntValue();
    }

    @Override
    public int getBatteryYear() throws Exception {
        return mDataMap.get(BATTERYYEAR).getIntValue();
    }

    @Override
    public int getSoftwareVersionNumber() throws Exception {
        return mDataMap.get(SOFTWAREVERSIONNUMBER).getIntValue();
    }

    @Override
    public int getUniqueId() throws Exception {
        return mDataMap.get(UNIQUEID).getIntValue();
    }

    @Override
    public short getTac() throws Exception {
        // Returns the constant, not the value stored under TAC, so the parsed mTac never reaches
        // callers through this method. getTacAccessLevel still reads the stored entry.
        return TAC_NOT_AVAILABLE;
    }

    @Override
    public String getRakonOscSerialNumber() throws Exception {
        return mDataMap.get(RAKONOSCSERIALNUMBER).getStringValue();
    }

    @Override
    public short getConfFlagsStd() throws Exception {
        // Masking undoes the sign extension, so a stored -128 returns 128 and the result always
        // lies in 0 to 255.
        return (short)(mDataMap.get(CONFFLAGSSTD).getShortValue() & 0xFF);
    }

    @Override
    public short getConfFlagsMisc() throws Exception {
        // Not masked, so a flag byte above 0x7F comes back negative: 0x90 returns -112.
        return mDataMap.get(CONFFLAGSMISC).getShortValue();
    }

    @Override
    public short getConfFlagsAis() throws Exception {
        // Returns the value read into mConfFlagsMisc2, unmasked.
        return mDataMap.get(CONFFLAGSAIS).getShortValue();
    }

    @Override
    public short getConfFlags406() throws Exception {
        // Returns the map entry built from mConfFlags406, which parsing does not assign.
        return mDataMap.get(CONFFLAGS406).getShortValue();
    }

    @Override
    public short getConfFlags121Homer() throws Exception {
        return mDataMap.get(CONFFLAGS121HOMER).getShortValue();
    }

    @Override
    public short getConfFlagsElt() throws Exception {
        return mDataMap.get(CONFFLAGSELT).getShortValue();
    }

    @Override
    public int getPowerOnResets() throws Exception {
        return mDataMap.get(POWERONRESETS).getIntValue();
    }

    @Override
    public int getPowerOnTime() throws Exception {
        return mDataMap.get(POWERONTIME).getIntValue();
    }

    @Override
    public int getAbsolutePowerOnTime() throws Exception {
        return mDataMap.get(ABSOLUTEPOWERONTIME).getIntValue();
    }

    @Override
    public int getTotalGnssTestTimeInSec() throws Exception{
        // Already in whole seconds: protectData stored the value after the division by 1000.
        return mDataMap.get(TOTALGNSSTESTTIMEINSEC).getIntValue();
    }

    @Override
    public int getTotalSelfTestOnTimeInSec()  throws Exception{
        return mDataMap.get(TOTALSELFTESTONTIMEINSEC).getIntValue();
    }

    @Override
    public int getActivationCount()  throws Exception{
        return mDataMap.get(ACTIVATIONCOUNT).getIntValue();
    }

    @Override
    public short getSelfTestCount()throws Exception{
        // Signed, so a count byte of 200 comes back as -56.
        return mDataMap.get(SELFTESTCOUNT).getShortValue();
    }

    @Override
    public short getGnssTestCount() throws Exception{
        return mDataMap.get(GNSSTESTCOUNT).getShortValue();
    }

    @Override
    public short getLastTestWasGnss() throws Exception{
        return mDataMap.get(LASTTESTWASGNSS).getShortValue();
    }

    @Override
    public short getGnssTestMax() throws Exception{
        return mDataMap.get(GNSSTESTMAX).getShortValue();
    }

    @Override
    public int getTimeToFirstFix() throws Exception{
        // Sign-extended from a short, so 0x8000 reads as -32768.
        return mDataMap.get(TIMETOFIRSTFIX).getIntValue();
    }

    @Override
    public int getCountryCode() throws Exception{
        return mDataMap.get(COUNTRYCODE).getIntValue();
    }

    @Override
    public short getProtocolId()  throws Exception{
        return mDataMap.get(PROTOCOLID).getShortValue();
    }

    @Override
    public int[] getHexMessage()  throws Exception{
        // Returns whatever array the wrapper holds. After a complete parse it has 18 elements,
        // each a signed byte value.
        return mDataMap.get(HEXMESSAGE).getIntArrayValue();
    }

    @Override
    public int getMmsi() throws Exception{
        return mDataMap.get(MMSI).getIntValue();
    }

    @Override
    public int getRlmParameters() throws Exception{
        // Sign-extended from the 16-bit value at offsets 136 and 137.
        return mDataMap.get(RLMPARAMETERS).getIntValue();
    }

    @Override
    public short getGnssTestStatus()throws Exception{
        return mDataMap.get(GNSSTESTSTATUS).getShortValue();
    }

    @Override
    public GnssFix getGnsstestGnssFix() throws Exception{
        // The cast needs the stored object to be a GnssFix; this class only ever puts
        // gnssTestGnssFix under this key.
        return (GnssFix)mDataMap.get(GNSSTESTGNSSFIX).getObjectValue();
    }

    @Override
    public short getSelfTestStatus() throws Exception{
        return mDataMap.get(SELFTESTSTATUS).getShortValue();
    }

    @Override
    public int getSelfTestBattValue() throws Exception{
        return mDataMap.get(SELFTESTBATTVALUE).getIntValue();
    }

    @Override
    public int getSelfTest406RfValue() throws Exception{
        return mDataMap.get(SELFTEST406RFVALUE).getIntValue();
    }

    @Override
    public int getSelfTest121RfValue() throws Exception{
        return mDataMap.get(SELFTEST121RFVALUE).getIntValue();
    }

    @Override
    public int getSelfTestAisRfValue() throws Exception{
        return mDataMap.get(SELFTESTAISRFVALUE).getIntValue();
    }

    @Override
    public int getSelfTestTemp() throws Exception{
        // Sign-extended from a short, so a negative reading stays negative.
        return mDataMap.get(SELFTESTTEMP).getIntValue();
    }

    @Override
    public short getBatteryStatus() throws Exception{
        // Signed byte widened to short, unmasked.
        return mDataMap.get(BATTERYSTATUS).getShortValue();
    }

    @Override
    public String getProductCode() throws Exception{
        // Pads to three digits with leading zeros: 7 gives 007, 42 gives 042, and 1234 stays 1234.
        // A negative code such as -5 gives -05.
        return String.format("%03d", mDataMap.get(PRODUCTCODE).getShortValue());
    }

    @Override
    public String getGroupMMSI() throws Exception{
        // Returns the text form with its leading zero, for example 0123456789, not a number.
        return mDataMap.get(GROUP_MMSI).getStringValue();
    }

    @Override
    public short getProductionFlags() throws Exception{
        // Masked to 0 to 255, like getConfFlagsStd.
        return (short)(mDataMap.get(PRODUCTIONFLAGS).getShortValue() & 0xFF);
    }

    @Override
    public int getBatteryReplacementCount() throws Exception{
        // Widened from a signed byte, so 200 on the device reads as -56.
        return mDataMap.get(BATTERYREPLACEMENTCOUNT).getIntValue();
    }

    @Override
    public int getUpdateMagic() throws Exception{
        return mDataMap.get(UPDATEMAGIC).getIntValue();
    }

    @Override
    public int getUpdateUniqueId() throws Exception{
        return mDataMap.get(UPDATEUNIQUEID).getIntValue();
    }

    @Override
    public int getUpdateMmsi() throws Exception{
        return mDataMap.get(UPDATEMMSI).getIntValue();
    }

    @Override
    public int getUpdateGroupMmsi() throws Exception{
        // An int with no leading zero, unlike the group MMSI under GROUP_MMSI, which is a string.
        return mDataMap.get(UPDATEGROUPMMSI).getIntValue();
    }

    @Override
    public byte getUpdateBattExpMonth() throws Exception{
        // Returned as the raw signed byte read at offset 244, or the value last set.
        return mDataMap.get(UPDATEBATTEXPMONTH).getByteValue();
    }

    @Override
    public byte getUpdateBattExpYear() throws Exception{
        return mDataMap.get(UPDATEBATTEXPYEAR).getByteValue();
    }

    @Override
    public byte getUpdateBattManMonth() throws Exception{
        return mDataMap.get(UPDATEBATTMANMONTH).getByteValue();
    }

    @Override
    public byte getUpdateBattManYear() throws Exception{
        return mDataMap.get(UPDATEBATTMANYEAR).getByteValue();
    }

    @Override
    public byte getUpdateProdFlags() throws Exception{
        return mDataMap.get(UPDATEPRODFLAGS).getByteValue();
    }

    @Override
    public byte getUpdateStdConfigFlags() throws Exception{
        return mDataMap.get(UPDATESTDCONFIGFLAGS).getByteValue();
    }

    @Override
    public Access getBootloaderVersionNumberAccessLevel() {
        // Every access-level getter dereferences the map entry with no check, so if protectData
        // has not stored the key and get returns null, the call fails with a NullPointerException.
        return mDataMap.get(BOOTLOADERVERSIONNUMBER).getUserAccess();
    }

    @Override
    public Access getBatteryMonthAccessLevel() {
        return mDataMap.get(BATTERYMONTH).getUserAccess();
    }

    @Override
    public Access getBatteryYearAccessLevel() {
        return mDataMap.get(BATTERYYEAR).getUserAccess();
    }

    @Override
    public Access getSoftwareVersionNumberAccessLevel() {
        return mDataMap.get(SOFTWAREVERSIONNUMBER).getUserAccess();
    }

    @Override
    public Access getUniqueIdAccessLevel() {
        return mDataMap.get(UNIQUEID).getUserAccess();
    }

    @Override
    public Access getTacAccessLevel() {
        // Reports the stored TAC entry's access even though getTac ignores that entry.
        return mDataMap.get(TAC).getUserAccess();
    }

    @Override
    public Access getRakonOscSerialNumberAccessLevel() {
        return mDataMap.get(RAKONOSCSERIALNUMBER).getUserAccess();
    }

    @Override
    public Access getConfFlagsStdAccessLevel() {
        return mDataMap.get(CONFFLAGSSTD).getUserAccess();
    }

    @Override
    public Access getConfFlagsMiscAccessLevel() {
        return mDataMap.get(CONFFLAGSMISC).getUserAccess();
    }

    @Override
    public Access getConfFlagsAisAccessLevel() {
        // The AIS entry wraps mConfFlagsMisc2.
        return mDataMap.get(CONFFLAGSAIS).getUserAccess();
    }

    @Override
    public Access getConfFlags406AccessLevel() {
        return mDataMap.get(CONFFLAGS406).getUserAccess();
    }

    @Override
    public Access getConfFlags121HomerAccessLevel() {
        return mDataMap.get(CONFFLAGS121HOMER).getUserAccess();
    }

    @Override
    public Access getConfFlagsEltAccessLevel() {
        return mDataMap.get(CONFFLAGSELT).getUserAccess();
    }

    @Override
    public Access getPowerOnResetsAccessLevel() {
        return mDataMap.get(POWERONRESETS).getUserAccess();
    }

    @Override
    public Access getPowerOnTimeAccessLevel() {
        return mDataMap.get(POWERONTIME).getUserAccess();
    }

	@Override
	public Access getAbsolutePowerOnTimeAccessLevel() {
		return mDataMap.get(ABSOLUTEPOWERONTIME).getUserAccess();
	}

	@Override
    public Access getTotalGnssTestTimeInSecAccessLevel() {
        return mDataMap.get(TOTALGNSSTESTTIMEINSEC).getUserAccess();
    }

    @Override
    public Access getTotalSelfTestOnTimeInSecAccessLevel() {
        return mDataMap.get(TOTALSELFTESTONTIMEINSEC).getUserAccess();
    }

    @Override
    public Access getActivationCountAccessLevel() {
        return mDataMap.get(ACTIVATIONCOUNT).getUserAccess();
    }

    @Override
    public Access getSelfTestCountAccessLevel() {
        return mDataMap.get(SELFTESTCOUNT).getUserAccess();
    }

    @Override
    public Access getGnssTestCountAccessLevel() {
        return mDataMap.get(GNSSTESTCOUNT).getUserAccess();
    }

    @Override
    public Access getGnssTestMaxAccessLevel() {
        return mDataMap.get(GNSSTESTMAX).getUserAccess();
    }

    @Override
    public Access getTimeToFirstFixAccessLevel() {
        return mDataMap.get(TIMETOFIRSTFIX).getUserAccess();
    }

    @Override
    public Access getCountryCodeAccessLevel() {
        return mDataMap.get(COUNTRYCODE).getUserAccess();
    }

    @Override
    public Access getProtocolIdAccessLevel() {
        return mDataMap.get(PROTOCOLID).getUserAccess();
    }

    @Override
    public Access getHexMessageAccessLevel() {
        return mDataMap.get(HEXMESSAGE).getUserAccess();
    }

    @Override
    public Access getMmsiAccessLevel() {
        return mDataMap.get(MMSI).getUserAccess();
    }

    @Override
    public Access getRlmParametersAccessLevel() {
        return mDataMap.get(RLMPARAMETERS).getUserAccess();
    }

    @Override
    public Access getGnssTestStatusAccessLevel() {
        return mDataMap.get(GNSSTESTSTATUS).getUserAccess();
    }

    @Override
    public Access getGnsstestGnssFixAccessLevel() {
        // Access to the test fix entry, the only fix kept in the map.
        return mDataMap.get(GNSSTESTGNSSFIX).getUserAccess();
    }

    @Override
    public Access getSelfTestStatusAccessLevel() {
        return mDataMap.get(SELFTESTSTATUS).getUserAccess();
    }

    @Override
    public Access getSelfTestBattValueAccessLevel() {
        return mDataMap.get(SELFTESTBATTVALUE).getUserAccess();
    }

    @Override
    public Access getSelfTest406RfValueAccessLevel() {
        return mDataMap.get(SELFTEST406RFVALUE).getUserAccess();
    }

    @Override
    public Access getSelfTest121RfValueAccessLevel() {
        return mDataMap.get(SELFTEST121RFVALUE).getUserAccess();
    }

    @Override
    public Access getSelfTestAisRfValueAccessLevel() {
        return mDataMap.get(SELFTESTAISRFVALUE).getUserAccess();
    }

    @Override
    public Access getSelfTestTempAccessLevel() {
        return mDataMap.get(SELFTESTTEMP).getUserAccess();
    }

    public Access getBatteryLevelAccessLevel(){
        // Named for battery level but reads the BATTERYSTATUS entry, and it carries no @Override.
        return mDataMap.get(BATTERYSTATUS).getUserAccess();
    }

    @Override
    public Access getProductCodeAccessLevel() {
        return mDataMap.get(PRODUCTCODE).getUserAccess();
    }

    @Override
    public Access getProductionFlagsAccessLevel() {
        return mDataMap.get(PRODUCTIONFLAGS).getUserAccess();
    }

    @Override
    public Access getUpdateMagicAccessLevel(){
        return mDataMap.get(UPDATEMAGIC).getUserAccess();
    }

    @Override
    public Access getUpdateUniqueIdAccessLevel(){
        return mDataMap.get(UPDATEUNIQUEID).getUserAccess();
    }

    @Override
    public Access getUpdateMmsiAccessLevel(){
        return mDataMap.get(UPDATEMMSI).getUserAccess();
    }

    @Override
    public Access getUpdateGroupMmsiAccessLevel(){
        return mDataMap.get(UPDATEGROUPMMSI).getUserAccess();
    }

    @Override
    public Access getUpdateBattExpMonthAccessLevel(){
        return mDataMap.get(UPDATEBATTEXPMONTH).getUserAccess();
    }

    @Override
    public Access getUpdateBattExpYearAccessLevel(){
        return mDataMap.get(UPDATEBATTEXPYEAR).getUserAccess();
    }

    @Override
    public Access getUpdateBattManMonthAccessLevel(){
        return mDataMap.get(UPDATEBATTMANMONTH).getUserAccess();
    }

    @Override
    public Access getUpdateBattManYearAccessLevel(){
        return mDataMap.get(UPDATEBATTMANYEAR).getUserAccess();
    }

    @Override
    public Access getUpdateProdFlagsAccessLevel(){
        return mDataMap.get(UPDATEPRODFLAGS).getUserAccess();
    }

    @Override
    public Access getUpdateStdConfigFlagsAccessLevel(){
        return mDataMap.get(UPDATESTDCONFIGFLAGS).getUserAccess();
    }

	@Override
	public Access getUpdateableMemoryAreaAccessLevel(){
		// Access to the 22-byte array built during parsing.
		return mDataMap.get(UPDATEMEMORYAREA).getUserAccess();
	}


    @Override
    public void setMMSI(int mmsi) throws Exception {
        // Replaces only the map entry. mMmsi keeps the parsed value, and writeToParcel writes that
        // field, so the new MMSI is not carried in a parcel.
        ProtectedInt mmsiDb = new ProtectedInt(MMSI, mmsi, getUserLevel());
        mDataMap.put(MMSI, mmsiDb);
    }

    @Override
    public void setGroupMMSI(int gid) throws Exception {
        // Kept as protectData keeps it: a string with the group MMSI's leading zero.
        ProtectedString gidDb = new ProtectedString(GROUP_MMSI, (gid != 0) ? "0" + gid : "0", getUserLevel());
        // A gid of 5 is stored as 05 and 0 as 0, matching what getGroupMMSI returns after a parse.
        mDataMap.put(GROUP_MMSI, gidDb);
    }

    @Override
    public void setNfcUpdateMMSI(int mmsi) throws Exception {
        // Wraps the new value with the current user level and replaces the UPDATEMMSI entry;
        // mUpdateMmsi itself is not written.
        ProtectedInt mmsiDb = new ProtectedInt(UPDATEMMSI, mmsi, getUserLevel());
        mDataMap.put(UPDATEMMSI, mmsiDb);
    }

    @Override
    public void setNfcUpdateGroupMMSI(int gid) throws Exception {
        // Stored as a plain int with no leading zero, unlike setGroupMMSI.
        ProtectedInt gidDb = new ProtectedInt(UPDATEGROUPMMSI, gid, getUserLevel());
        mDataMap.put(UPDATEGROUPMMSI, gidDb);
    }

    @Override
    public void setNfcUpdateBatteryExpiryMonth(byte value) throws Exception {
        // Only the map entry changes, as with the other update setters.
        ProtectedByte byteData = new ProtectedByte(UPDATEBATTEXPMONTH, value, getUserLevel());
        mDataMap.put(UPDATEBATTEXPMONTH, byteData);
    }

    @Override
    public void setNfcUpdateBatteryExpiryYear(byte value) throws Exception {
        ProtectedByte byteData = new ProtectedByte(UPDATEBATTEXPYEAR, value, getUserLevel());
        mDataMap.put(UPDATEBATTEXPYEAR, byteData);
    }

    @Override
    public void setNfcUpdateStandardConfigFlags(byte value) throws Exception {
        ProtectedByte byteData = new ProtectedByte(UPDATESTDCONFIGFLAGS, value, getUserLevel());
        mDataMap.put(UPDATESTDCONFIGFLAGS, byteData);
    }

    @Override
    public byte[] getUpdateableMemoryArea() throws Exception {
        // Returns the array built at parse time. The setNfcUpdate methods do not rebuild it, so
        // after one of them runs, this array keeps the parsed byte while the matching getter
        // returns the new value.
        return mDataMap.get(UPDATEMEMORYAREA).getByteArrayValue();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, and the Parcel constructor calls super(in) first, so both
        // sides follow the same order. Any field added here needs a read at the same position
        // there, or every later read gets the wrong value.
        super.writeToParcel(dest, flags);
        // Only the fields written here reach the copy. The update fields and the per-radio time
        // counters stay at their defaults after reading.
        dest.writeIntArray(this.mBootloaderVersionNumber);
        dest.writeInt(this.mBatteryMonth);
        dest.writeInt(this.mBatteryYear);
        dest.writeInt(this.mSoftwareVersionNumber);
        dest.writeInt(this.mUniqueId);
        // writeValue boxes the primitive and writes a type tag, which readValue in the constructor
        // reads back as a Short or Byte.
        dest.writeValue(this.mTac);
        dest.writeString(this.mRakonOscSerialNumber);
        // Inherited, but written at this position, so the reader must read it at the same
        // position.
        dest.writeString(this.mPcbSerialNumber);
        dest.writeValue(this.mConfFlagsStd);
        dest.writeValue(this.mConfFlagsMisc);
        dest.writeValue(this.mConfFlagsMisc2);
        dest.writeValue(this.mProductionFlags);
        dest.writeValue(this.mConfFlags121Homer);
        dest.writeValue(this.mConfFlagsElt);
        dest.writeInt(this.mPowerOnResets);
        dest.writeInt(this.mPowerOnTime);
        dest.writeInt(this.mAbsolutePowerOnTime);
        dest.writeInt(this.mTotalGnssTestTimeInSec);
        dest.writeInt(this.mTotalSelfTestOnTimeInSec);
        dest.writeInt(this.mActivationCount);
        dest.writeValue(this.mSelfTestCount);
        dest.writeValue(this.mGnssTestCount);
        dest.writeValue(this.mLastTestWasGnss);
        dest.writeValue(this.mGnssTestMax);
        dest.writeInt(this.mTimeToFirstFix);
        dest.writeInt(this.mCountryCode);
        dest.writeValue(this.mProtocolId);
        // writeIntArray writes the length first, so createIntArray on the other side returns an
        // array of the same length, or null for a null field.
        dest.writeIntArray(this.mHexMessage);
        dest.writeInt(this.mMmsi);
        dest.writeString(this.mGroupMmsi);
        dest.writeValue(this.mProductCode);
        dest.writeValue(this.mSpare);
        dest.writeInt(this.mRlmParameters);
        dest.writeValue(this.mGnssTestStatus);
        dest.writeValue(this.mSelfTestStatus);
        dest.writeInt(this.mSelfTestBattValue);
        dest.writeInt(this.mSelfTest406RfValue);
        dest.writeInt(this.mSelfTest121RfValue);
        dest.writeInt(this.mSelfTestAisRfValue);
        dest.writeInt(this.mSelfTestTemp);
        dest.writeValue(this.mBatteryStatus);
        // The fixes go through writeValue, so GnssFix must be a type Parcel.writeValue accepts. A
        // null fix is written as null and read back as null.
        dest.writeValue(this.mFirstFix);
        dest.writeValue(this.mlastFix);
        dest.writeValue(this.gnssTestGnssFix);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Each Short or Byte cast unboxes into a
     * primitive field; this works because writeValue was given a boxed primitive and so never
     * wrote null.
     */
    protected Mob2BeaconDatabase(Parcel in) {
        super(in);
        this.mBootloaderVersionNumber = in.createIntArray();
        this.mBatteryMonth = in.readInt();
        this.mBatteryYear = in.readInt();
        this.mSoftwareVersionNumber = in.readInt();
        this.mUniqueId = in.readInt();
        this.mTac = (Short) in.readValue(Short.class.getClassLoader());
        this.mRakonOscSerialNumber = in.readString();
        this.mPcbSerialNumber = in.readString();
        this.mConfFlagsStd = (Byte) in.readValue(Byte.class.getClassLoader());
        this.mConfFlagsMisc = (Byte) in.readValue(Byte.class.getClassLoader());
        this.mConfFlagsMisc2 = (Byte) in.readValue(Byte.class.getClassLoader());
        this.mProductionFlags = (Byte) in.readValue(Byte.class.getClassLoader());
        this.mConfFlags121Homer = (Short) in.readValue(Short.class.getClassLoader());
        this.mConfFlagsElt = (Short) in.readValue(Short.class.getClassLoader());
        this.mPowerOnResets = in.readInt();
        this.mPowerOnTime = in.readInt();
        this.mAbsolutePowerOnTime = in.readInt();
        this.mTotalGnssTestTimeInSec = in.readInt();
        this.mTotalSelfTestOnTimeInSec = in.readInt();
        this.mActivationCount = in.readInt();
        this.mSelfTestCount = (Short) in.readValue(Short.class.getClassLoader());
        this.mGnssTestCount = (Short) in.readValue(Short.class.getClassLoader());
        this.mLastTestWasGnss = (Short) in.readValue(Short.class.getClassLoader());
        this.mGnssTestMax = (Short) in.readValue(Short.class.getClassLoader());
        this.mTimeToFirstFix = in.readInt();
        this.mCountryCode = in.readInt();
        this.mProtocolId = (Short) in.readValue(Short.class.getClassLoader());
        this.mHexMessage = in.createIntArray();
        this.mMmsi = in.readInt();
        this.mGroupMmsi = in.readString();
        this.mProductCode = (Short) in.readValue(Short.class.getClassLoader());
        this.mSpare = (Short) in.readValue(Short.class.getClassLoader());
        this.mRlmParameters = in.readInt();
        this.mGnssTestStatus = (Short) in.readValue(Short.class.getClassLoader());
        this.mSelfTestStatus = (Short) in.readValue(Short.class.getClassLoader());
        this.mSelfTestBattValue = in.readInt();
        this.mSelfTest406RfValue = in.readInt();
        this.mSelfTest121RfValue = in.readInt();
        this.mSelfTestAisRfValue = in.readInt();
        this.mSelfTestTemp = in.readInt();
        this.mBatteryStatus = (Short) in.readValue(Short.class.getClassLoader());
        this.mFirstFix = (GnssFix) in.readValue(GnssFix.class.getClassLoader());
        this.mlastFix = (GnssFix) in.readValue(GnssFix.class.getClassLoader());
        this.gnssTestGnssFix = (GnssFix) in.readValue(GnssFix.class.getClassLoader());
        // Builds this class's map entries from the fields just read, using getUserLevel.
        protectData();
    }

    public static final Creator<Mob2BeaconDatabase> CREATOR = new Creator<Mob2BeaconDatabase>() {
        @Override
        public Mob2BeaconDatabase createFromParcel(Parcel source) {
            // The constructor has already called protectData. This second call rebuilds each entry
            // from the same fields and level.
            Mob2BeaconDatabase parcel = new Mob2BeaconDatabase(source);
            parcel.protectData();
            return parcel;
        }

        @Override
        public Mob2BeaconDatabase[] newArray(int size) {
            // Returns an array of nulls, as Parcelable.Creator expects newArray to do.
            return new Mob2BeaconDatabase[size];
        }
    };
}
