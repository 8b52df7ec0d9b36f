/*
 * Turns a raw little-endian memory dump from a PLB3 beacon into typed fields, then puts each
 * exposed field behind a name-keyed protected wrapper built with the object's user level. Data
 * flows from the byte array, or from an Android Parcel, into the private m-fields. protectData
 * then copies those fields into wrappers stored in the inherited mDataMap, and each supported
 * value getter and AccessLevel getter looks up a wrapper by its key constant. For that reason
 * protectData must run after the fields are filled. Update and write members are not supported for
 * this generation: they throw, or report Access.DENIED.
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
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedInt;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedIntArray;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedObject;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedShort;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedString;

/**
 * Implements Parcelable so a parsed instance can be passed between Android components.
 * BeaconBasicData and BeaconDatabaseInterface supply the getter and setter set, and this class
 * answers several of those members with an exception.
 */
public class Plb3BeaconDatabase extends BaseBeaconInternalDatabase implements Parcelable, BeaconBasicData, BeaconDatabaseInterface
{

    /**
     * Each key names one entry of mDataMap and is also passed as the wrapper's name in
     * protectData. A value getter, its AccessLevel getter and protectData must all use the same
     * constant, otherwise the getter looks up a different entry.
     */
    public static final String UNIQUEID = "UNIQUEID";
    public static final String TAC = "TAC";
    public static final String RAKONOSCSERIALNUMBER = "RAKONOSCSERIALNUMBER";
    public static final String CONFFLAGSSTD = "CONFFLAGSSTD";
    public static final String CONFFLAGSMISC = "CONFFLAGSMISC";
    public static final String CONFFLAGSAIS = "CONFFLAGSAIS";
    public static final String CONFFLAGS406 = "CONFFLAGS406";
    public static final String CONFFLAGS121HOMER = "CONFFLAGS121HOMER";
    public static final String CONFFLAGSELT = "CONFFLAGSELT";
    public static final String POWERONRESETS = "POWERONRESETS";
    public static final String POWERONTIME = "POWERONTIME";
    public static final String ABSOLUTEPOWERONTIME = "ABSOLUTEPOWERONTIME";
    public static final String TOTALGNSSTESTTIMEINSEC = "TOTALGNSSTESTTIMEINSEC";
    public static final String TOTALSELFTESTONTIMEINSEC = "TOTALSELFTESTONTIMEINSEC";
    public static final String ACTIVATIONCOUNT = "ACTIVATIONCOUNT";
    public static final String SELFTESTCOUNT = "SELFTESTCOUNT";
    public static final String GNSSTESTCOUNT = "GNSSTESTCOUNT";
    public static final String LASTTESTWASGNSS = "LASTTESTWASGNSS";
    public static final String GNSSTESTMAX = "GNSSTESTMAX";
    public static final String TIMETOFIRSTFIX = "TIMETOFIRSTFIX";
    public static final String COUNTRYCODE = "COUNTRYCODE";
    public static final String PROTOCOLID = "PROTOCOLID";
    public static final String HEXMESSAGE = "HEXMESSAGE";
    public static final String MMSI = "MMSI";
    public static final String PRODUCTCODE = "PRODUCTCODE";
    public static final String RLMPARAMETERS = "RLMPARAMETERS";
    public static final String GNSSTESTSTATUS = "GNSSTESTSTATUS";
    public static final String GNSSTESTGNSSFIX = "GNSSTESTGNSSFIX";
    public static final String SELFTESTSTATUS = "SELFTESTSTATUS";
    public static final String SELFTESTBATTVALUE = "SELFTESTBATTVALUE";
    public static final String SELFTEST406RFVALUE = "SELFTEST406RFVALUE";
    public static final String SELFTEST121RFVALUE = "SELFTEST121RFVALUE";
    public static final String SELFTESTAISRFVALUE = "SELFTESTAISRFVALUE";
    public static final String SELFTESTTEMP = "SELFTESTTEMP";
    public static final String BATTERYSTATUS = "BATTERYSTATUS";
    public static final String BATTERYREPLACEMENTCOUNT = "BATTERYREPLACEMENTCOUNT";
    public static final String BOOTLOADERVERSIONNUMBER = "BOOTLOADERVERSIONNUMBER";

    /**
     * These three come from the start of the dump. Battery month and year are bytes 3 and 4, and
     * the software version is bytes 5-6, right after the three bootloader bytes.
     */
    public static final String BATTERYMONTH = "BATTERYMONTH";
    public static final String BATTERYYEAR = "BATTERYYEAR";
    public static final String SOFTWAREVERSIONNUMBER = "SOFTWAREVERSIONNUMBER";
    /************************INTERNAL VARIABLES************************/
    private int[] mBootloaderVersionNumber;
    /**
     * Read from a single signed byte, so a stored value of 0x80 or above arrives negative: a raw
     * 200 (0xC8) becomes -56.
     */
    private int mBatteryMonth;
    private int mBatteryYear;
    /**
     * Read with getShort, so this is a signed 16-bit value. The little-endian bytes 0x10 0x27 give
     * 0x2710 = 10000, and 0xFF 0xFF gives -1.
     */
    private int mSoftwareVersionNumber;
    private int mUniqueId;
    private short mTac;
    /**
     * Built from 7 bytes at 22-28, with every NUL character removed, so trailing padding in the
     * slot does not appear in the string.
     */
    private String mRakonOscSerialNumber;
    /**
     * The six configuration flag fields each come from one signed byte widened to short, so each
     * spans -128 to 127 rather than 0 to 255. Of the single-byte fields, only mGnssTestCount is
     * masked with 0xff.
     */
    private short mConfFlagsStd;
    private short mConfFlagsMisc;
    private short mConfFlagsAis;
    private short mConfFlags406;
    private short mConfFlags121Homer;
    private short mConfFlagsElt;
    /**
     * Declared int but filled from a signed short at bytes 55-56, so it ranges from -32768 to
     * 32767.
     */
    private int mPowerOnResets;
    /**
     * mPowerOnTime and mAbsolutePowerOnTime are the only counters read as full 32-bit ints, at
     * bytes 57-60 and 61-64.
     */
    private int mPowerOnTime;
    private int mAbsolutePowerOnTime;
    /**
     * mTotalGnssTestTimeInSec, mTotalSelfTestOnTimeInSec and mActivationCount are also signed
     * 16-bit reads stored in ints. A raw 0x9C40 (40000) would read as -25536.
     */
    private int mTotalGnssTestTimeInSec;
    private int mTotalSelfTestOnTimeInSec;
    private int mActivationCount;
    private short mSelfTestCount;
    /**
     * Masked with 0xff, so the value is 0 to 255: a raw 0xFA gives 250 here, where an unmasked
     * read would give -6.
     */
    private short mGnssTestCount;
    private short mLastTestWasGnss;
    private short mGnssTestMax;
    /**
     * Read once from bytes 76-77 and then passed to all three GnssFix objects, so each fix carries
     * this same value rather than one read from its own block.
     */
    private int mTimeToFirstFix;
    private int mCountryCode;
    private short mProtocolId;
    /**
     * Eighteen signed bytes at 81-98, one per element, so each element is -128 to 127. The array
     * has length 18 once a parse gets past its allocation.
     */
    private int[] mHexMessage;
    private int mMmsi;
    /**
     * Signed 16-bit value at bytes 103-104. getProductCode formats it as text instead of returning
     * the number.
     */
    private short mProductCode;
    /**
     * Reading these two bytes (105-106) advances the buffer past them. Dropping the read would
     * shift every later field by two bytes.
     */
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
    /**
     * The three fixes share one 23-byte layout: three ints, four shorts, one byte, then a two-byte
     * flag word wrapped in Plb3GnssFlags. The test fix sits at bytes 111-133, mFirstFix at 145-167
     * and mlastFix at 168-190.
     */
    private GnssFix gnssTestGnssFix;
    private GnssFix mFirstFix;
    private GnssFix mlastFix;

    /**
     * Parses the dump from byte 0 in a single forward pass of 191 bytes; any bytes past that are
     * ignored. Each read moves the buffer position, so the statement order here is the layout, and
     * reordering any read shifts every field after it. A null array or one shorter than 191 bytes
     * throws inside the try. The catch logs the message and still calls protectData, and every
     * field not yet read keeps its Java default of 0 or null.
     */
    public Plb3BeaconDatabase(byte[] beaconDatabase, UserLevel userLevel)
    {
        super(userLevel);
        try
        {

            ByteBuffer byteBuffer = ByteBuffer.wrap(beaconDatabase);
            // ByteBuffer is big-endian by default, so this call is needed. With it, the bytes 0x34
            // 0x12 read by getShort give 0x1234 (4660); without it they would give 0x3412 (13330).
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            // Each bootloader byte is stored as a signed int, so a component of 200 in the dump
            // becomes -56 in the array.
            mBootloaderVersionNumber = new int[3];
            mBootloaderVersionNumber[0] = byteBuffer.get();
            mBootloaderVersionNumber[1] = byteBuffer.get();
            mBootloaderVersionNumber[2] = byteBuffer.get();
            mBatteryMonth = byteBuffer.get();
            mBatteryYear = byteBuffer.get();
            mSoftwareVersionNumber = byteBuffer.getShort();

            // Bytes 7-10. getInt is signed, so a stored value above 0x7FFFFFFF comes out negative.
            mUniqueId = byteBuffer.getInt();
            mTac = byteBuffer.getShort();

            // The serial number fills a fixed 9-byte slot at bytes 13-21. It is written to the
            // inherited mSerialNumber, which this class neither declares nor wraps in its own
            // protectData.
            byte[] serialNumberBytes = new byte[9];
            for (int count = 0; count < 9; count++)
            {
                serialNumberBytes[count] = byteBuffer.get();
            }
            // new String(byte[]) decodes with the platform default charset. replace then drops
            // every NUL, including any in the middle, so the bytes A, B, NUL, NUL, C become ABC.
            mSerialNumber = new String(serialNumberBytes).replace("\0", "");

            byte[] rakonSerialBytes = new byte[7];
            for (int count = 0; count < 7; count++)
            {
                rakonSerialBytes[count] = byteBuffer.get();
            }
            mRakonOscSerialNumber = new String(rakonSerialBytes).replace("\0", "");

            // Eleven bytes at 29-39 feed the inherited mPcbSerialNumber, which writeToParcel and
            // the Parcel constructor carry in this class right after the Rakon string.
            byte[] maunfacturingSerialNumberBytes = new byte[11];
            for (int count = 0; count < 11; count++)
            {
                maunfacturingSerialNumberBytes[count] = byteBuffer.get();
            }
            mPcbSerialNumber = new String(maunfacturingSerialNumberBytes).replace("\0", "");
            byte[] productNameBytes = new byte[9];
            for (int count = 0; count < 9; count++)
            {
                productNameBytes[count] = byteBuffer.get();
            }
            // Unlike the other strings, the product name is also trimmed of surrounding whitespace
            // before BeaconIdentifier.convertProductName maps it. Padding spaces in the 9-byte
            // slot (40-48) therefore never reach that call.
            mProductName = new String(productNameBytes).replace("\0", "").trim();
            mProductName = BeaconIdentifier.convertProductName(mProductName);
            mConfFlagsStd = (short) byteBuffer.get();
            mConfFlagsMisc = (short) byteBuffer.get();
            mConfFlagsAis = (short) byteBuffer.get();
            mConfFlags406 = (short) byteBuffer.get();
            mConfFlags121Homer = (short) byteBuffer.get();
            mConfFlagsElt = (short) byteBuffer.get();
            mPowerOnResets = byteBuffer.getShort();
            mPowerOnTime = byteBuffer.getInt();
            mAbsolutePowerOnTime = byteBuffer.getInt();
            mTotalGnssTestTimeInSec = byteBuffer.getShort();
            mTotalSelfTestOnTimeInSec = byteBuffer.getShort();
            mActivationCount = byteBuffer.getShort();
            mSelfTestCount = byteBuffer.getShort();
            mGnssTestCount = (short) (byteBuffer.get() & 0xff);
            mLastTestWasGnss = (short) byteBuffer.get();
            mGnssTestMax = (short) byteBuffer.get();
            // Read before the fix blocks, which matters here: the GnssFix constructors below reuse
            // this value instead of reading one of their own.
            mTimeToFirstFix = byteBuffer.getShort();
            mCountryCode = byteBuffer.getShort();
            // Protocol id is the signed byte at 80, immediately before the 18 hex-message bytes.
            mProtocolId = (short) byteBuffer.get();
            mHexMessage = new int[18];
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
            // MMSI is a signed 32-bit read at bytes 99-102. The bytes after it are product code,
            // spare and RLM parameters, two each.
            mMmsi = byteBuffer.getInt();
            mProductCode = byteBuffer.getShort();
            mSpare = byteBuffer.getShort();
            mRlmParameters = byteBuffer.getShort();
            // Battery status (byte 109) comes before the GNSS test status (byte 110) in the dump,
            // the reverse of the field declaration order. The declaration order has no bearing on
            // the layout.
            mBatteryStatus = (short) byteBuffer.get();
            mGnssTestStatus = (short) byteBuffer.get();
            // Java evaluates constructor arguments left to right, so the order of these getInt,
            // getShort and get calls is the byte order of the fix. Swapping two arguments would
            // change both which bytes each one consumes and which parameter receives them.
            gnssTestGnssFix = new GnssFix(
                    byteBuffer.getInt(),
                    byteBuffer.getInt(),
                    byteBuffer.getInt(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.get(),
                    mTimeToFirstFix,
                    new Plb3GnssFlags(byteBuffer.getShort())
            );
            // Self-test status is the signed byte at 134. It is followed by five signed 16-bit
            // readings at 135-144, in the order battery, 406, 121, AIS, temperature, each stored
            // in an int.
            mSelfTestStatus = (short) byteBuffer.get();
            mSelfTestBattValue = byteBuffer.getShort();
            mSelfTest406RfValue = byteBuffer.getShort();
            mSelfTest121RfValue = byteBuffer.getShort();
            mSelfTestAisRfValue = byteBuffer.getShort();
            mSelfTestTemp = byteBuffer.getShort();

            // mFirstFix and then mlastFix use the same 23-byte layout as the test fix. mlastFix
            // ends at byte 190, the last byte this parser consumes.
            mFirstFix = new GnssFix(
                    byteBuffer.getInt(),
                    byteBuffer.getInt(),
                    byteBuffer.getInt(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.get(),
                    mTimeToFirstFix,
                    new Plb3GnssFlags(byteBuffer.getShort())
            );
            mlastFix = new GnssFix(
                    byteBuffer.getInt(),
                    byteBuffer.getInt(),
                    byteBuffer.getInt(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.getShort(),
                    byteBuffer.get(),
                    mTimeToFirstFix,
                    new Plb3GnssFlags(byteBuffer.getShort())
            );

            // Each getter depends on the wrappers protectData puts into mDataMap, so it also runs
            // when a read fails, with the fields read so far.
            protectData();
        }
        catch (Exception ex)
        {
            // Any exception lands here, such as BufferUnderflowException from a short array or
            // NullPointerException from a null one. String.valueOf turns a null message into the
            // text null, so the log call always receives a string.
            Log.d("boo", String.valueOf(ex.getMessage()));
            protectData();
        }
    }

    public Plb3BeaconDatabase(byte[] beaconDatabase)
    {
    }

    /**
     * Android's Parcelable mechanism finds this static field by name to rebuild instances, so it
     * must stay public, static, final and named CREATOR.
     */
    public static final Creator<Plb3BeaconDatabase> CREATOR = new Creator<Plb3BeaconDatabase>()
    {
        @Override
        public Plb3BeaconDatabase createFromParcel(Parcel parcel)
        {
            // The Parcel constructor already ends with protectData. The extra call here builds a
            // second set of wrappers from the same fields and puts them under the same keys.
            Plb3BeaconDatabase b = new Plb3BeaconDatabase(parcel);
            b.protectData();
            return b;
        }

        @Override
        public Plb3BeaconDatabase[] newArray(int i)
        {
            // Required by Parcelable for typed arrays. The elements are null until filled.
            return new Plb3BeaconDatabase[i];
        }
    };

    /**
     * Builds one wrapper per exposed field, each given getUserLevel(), and stores it in mDataMap
     * under its key constant. Primitive fields are copied into their wrappers when the wrappers
     * are built. A later change to such a field is therefore invisible to the getters until this
     * method runs again.
     */
    @Override
    protected void protectData()
    {
        // Calls the base version first, so the entries it adds are in place before this class adds
        // its own.
        super.protectData();

        // Array and object fields are handed to their wrappers as references, while the int and
        // short fields are passed by value.
        ProtectedIntArray bootloaderVersionNumber = new ProtectedIntArray(BOOTLOADERVERSIONNUMBER, mBootloaderVersionNumber, getUserLevel());
        ProtectedInt batterymonth = new ProtectedInt(BATTERYMONTH, mBatteryMonth, getUserLevel());
        ProtectedInt batteryyear = new ProtectedInt(BATTERYYEAR, mBatteryYear, getUserLevel());
        ProtectedInt softwareVersionNo = new ProtectedInt(SOFTWAREVERSIONNUMBER, mSoftwareVersionNumber, getUserLevel());
        ProtectedInt uniqueid = new ProtectedInt(UNIQUEID, mUniqueId, getUserLevel());
        ProtectedShort protectedTac = new ProtectedShort(TAC, mTac, getUserLevel());
        ProtectedString rakonOscSerialNumber = new ProtectedString(RAKONOSCSERIALNUMBER, mRakonOscSerialNumber, getUserLevel());
        ProtectedShort confFlagsStd = new ProtectedShort(CONFFLAGSSTD, mConfFlagsStd, getUserLevel());
        ProtectedShort confFlagsMisc = new ProtectedShort(CONFFLAGSMISC, mConfFlagsMisc, getUserLevel());
        ProtectedShort confFlagsAis = new ProtectedShort(CONFFLAGSAIS, mConfFlagsAis, getUserLevel());
        ProtectedShort confFlags406 = new ProtectedShort(CONFFLAGS406, mConfFlags406, getUserLevel());
        ProtectedShort confFlags121Homer = new ProtectedShort(CONFFLAGS121HOMER, mConfFlags121Homer, getUserLevel());
        ProtectedShort confFlagsElt = new ProtectedShort(CONFFLAGSELT, mConfFlagsElt, getUserLevel());
        ProtectedInt poweronresets = new ProtectedInt(POWERONRESETS, mPowerOnResets, getUserLevel());
        ProtectedInt powerontime = new ProtectedInt(POWERONTIME, mPowerOnTime, getUserLevel());
        ProtectedInt absolutePowerontime = new ProtectedInt(ABSOLUTEPOWERONTIME, mAbsolutePowerOnTime, getUserLevel());
        ProtectedInt totalgnsstesttimeinsec = new ProtectedInt(TOTALGNSSTESTTIMEINSEC, mTotalGnssTestTimeInSec, getUserLevel());
        ProtectedInt totalselftestontimeinsec = new ProtectedInt(TOTALSELFTESTONTIMEINSEC, mTotalSelfTestOnTimeInSec, getUserLevel());
        ProtectedInt activationcount = new ProtectedInt(ACTIVATIONCOUNT, mActivationCount, getUserLevel());
        ProtectedShort selftestcount = new ProtectedShort(SELFTESTCOUNT, mSelfTestCount, getUserLevel());
        ProtectedShort gnsstestcount = new ProtectedShort(GNSSTESTCOUNT, mGnssTestCount, getUserLevel());
        ProtectedShort lasttestwasgnss = new ProtectedShort(LASTTESTWASGNSS, mLastTestWasGnss, getUserLevel());
        ProtectedShort gnsstestmax = new ProtectedShort(GNSSTESTMAX, mGnssTestMax, getUserLevel());
        ProtectedInt timetofirstfix = new ProtectedInt(TIMETOFIRSTFIX, mTimeToFirstFix, getUserLevel());
        ProtectedInt countrycode = new ProtectedInt(COUNTRYCODE, mCountryCode, getUserLevel());
        ProtectedShort protocolId = new ProtectedShort(PROTOCOLID, mProtocolId, getUserLevel());
        ProtectedIntArray hexmessage = new ProtectedIntArray(HEXMESSAGE, mHexMessage, getUserLevel());
        ProtectedInt mmsi = new ProtectedInt(MMSI, mMmsi, getUserLevel());
        ProtectedShort productcode = new ProtectedShort(PRODUCTCODE, mProductCode, getUserLevel());
        ProtectedInt rLmParams = new ProtectedInt(RLMPARAMETERS, mRlmParameters, getUserLevel());
        ProtectedShort gnsstestStatus = new ProtectedShort(GNSSTESTSTATUS, mGnssTestStatus, getUserLevel());
        // The test fix goes in as a plain ProtectedObject, so getGnsstestGnssFix casts it back to
        // GnssFix on the way out.
        ProtectedObject gnssTestFix = new ProtectedObject(GNSSTESTGNSSFIX, gnssTestGnssFix, getUserLevel());
        ProtectedShort selftestStatus = new ProtectedShort(SELFTESTSTATUS, mSelfTestStatus, getUserLevel());
        ProtectedInt selftestBattValue = new ProtectedInt(SELFTESTBATTVALUE, mSelfTestBattValue, getUserLevel());
        ProtectedInt selftest406rfvalue = new ProtectedInt(SELFTEST406RFVALUE, mSelfTest406RfValue, getUserLevel());
        ProtectedInt selfttest121rfvalue = new ProtectedInt(SELFTEST121RFVALUE, mSelfTest121RfValue, getUserLevel());
        ProtectedInt selftestaisrfvalue = new ProtectedInt(SELFTESTAISRFVALUE, mSelfTestAisRfValue, getUserLevel());
        ProtectedInt selftestTemp = new ProtectedInt(SELFTESTTEMP, mSelfTestTemp, getUserLevel());
        ProtectedShort batteryStatus = new ProtectedShort(BATTERYSTATUS, mBatteryStatus, getUserLevel());
        ProtectedInt batteryReplaceCOunt = new ProtectedInt(BATTERYREPLACEMENTCOUNT, mPowerOnResets, getUserLevel());


        // Each wrapper built above must be put here under the key it was named with. A wrapper
        // left out of the map cannot be reached through the getters.
        mDataMap.put(BOOTLOADERVERSIONNUMBER, bootloaderVersionNumber);
        mDataMap.put(BATTERYMONTH, batterymonth);
        mDataMap.put(BATTERYYEAR, batteryyear);
        mDataMap.put(SOFTWAREVERSIONNUMBER, softwareVersionNo);
        mDataMap.put(UNIQUEID, uniqueid);
        mDataMap.put(TAC, protectedTac);
        mDataMap.put(RAKONOSCSERIALNUMBER, rakonOscSerialNumber);
        mDataMap.put(CONFFLAGSSTD, confFlagsStd);
        mDataMap.put(CONFFLAGSMISC, confFlagsMisc);
        mDataMap.put(CONFFLAGSAIS, confFlagsAis);
        mDataMap.put(CONFFLAGS406, confFlags406);
        mDataMap.put(CONFFLAGS121HOMER, confFlags121Homer);
        mDataMap.put(CONFFLAGSELT, confFlagsElt);
        mDataMap.put(POWERONRESETS, poweronresets);
        mDataMap.put(POWERONTIME, powerontime);
        mDataMap.put(ABSOLUTEPOWERONTIME, absolutePowerontime);
        mDataMap.put(TOTALGNSSTESTTIMEINSEC, totalgnsstesttimeinsec);
        mDataMap.put(TOTALSELFTESTONTIMEINSEC, totalselftestontimeinsec);
        mDataMap.put(ACTIVATIONCOUNT, activationcount);
        mDataMap.put(SELFTESTCOUNT, selftestcount);
        mDataMap.put(GNSSTESTCOUNT, gnsstestcount);
        mDataMap.put(LASTTESTWASGNSS, lasttestwasgnss);
        mDataMap.put(GNSSTESTMAX, gnsstestmax);
        mDataMap.put(TIMETOFIRSTFIX, timetofirstfix);
        mDataMap.put(COUNTRYCODE, countrycode);
        mDataMap.put(PROTOCOLID, protocolId);
        mDataMap.put(HEXMESSAGE, hexmessage);
        mDataMap.put(MMSI, mmsi);
        mDataMap.put(PRODUCTCODE, productcode);
        mDataMap.put(RLMPARAMETERS, rLmParams);
        mDataMap.put(GNSSTESTSTATUS, gnsstestStatus);
        mDataMap.put(GNSSTESTGNSSFIX, gnssTestFix);

        mDataMap.put(SELFTESTSTATUS, selftestStatus);
        mDataMap.put(SELFTESTBATTVALUE, selftestBattValue);
        mDataMap.put(SELFTEST406RFVALUE, selftest406rfvalue);
        mDataMap.put(SELFTEST121RFVALUE, selfttest121rfvalue);
        mDataMap.put(SELFTESTAISRFVALUE, selftestaisrfvalue);
        mDataMap.put(SELFTESTTEMP, selftestTemp);
        mDataMap.put(BATTERYSTATUS, batteryStatus);
        mDataMap.put(BATTERYREPLACEMENTCOUNT, batteryReplaceCOunt);
    }

    /**
     * Value getters read from the wrapper in mDataMap, not from the field, so each result is the
     * value captured at the last protectData call. The throws clause lets the wrapper's accessor
     * raise a checked exception through to the caller.
     */
    @Override
    public int[] getBootloaderVersionNumber() throws Exception
    {
        return mDataMap.get(BOOTLOADERVERSIONNUMBER).getIntArrayValue();
    }

    @Override
    public int getBatteryMonth() throws Exception
    {
        return mDataMap.get(BATTERYMONTH).getIntValue();
    }

    @Override
    public int getBatteryYear() throws Exception
    {
        return mDataMap.get(BATTERYYEAR).getIntValue();
    }

    @Override
    public int getSoftwareVersionNumber() throws Exception
    {
        return mDataMap.get(SOFTWAREVERSIONNUMBER).getIntValue();
    }

    @Override
    public int getUniqueId() throws Exception
    {
        return mDataMap.get(UNIQUEID).getIntValue();
    }

    @Override
    public short getTac() throws Exception
    {
        return mDataMap.get(TAC).getShortValue();
    }

    @Override
    public String getRakonOscSerialNumber() throws Exception
    {
        return mDataMap.get(RAKONOSCSERIALNUMBER).getStringValue();
    }

    /**
     * Returns the signed flag byte widened to short, so bit 7 set in the dump shows up as a
     * negative number: 0x81 reads as -127.
     */
    @Override
    public short getConfFlagsStd() throws Exception
    {
        return mDataMap.get(CONFFLAGSSTD).getShortValue();
    }

    @Override
    public short getConfFlagsMisc() throws Exception
    {
        return mDataMap.get(CONFFLAGSMISC).getShortValue();
    }

    @Override
    public short getConfFlagsAis() throws Exception
    {
        return mDataMap.get(CONFFLAGSAIS).getShortValue();
    }

    @Override
    public short getConfFlags406() throws Exception
    {
        return mDataMap.get(CONFFLAGS406).getShortValue();
    }

    @Override
    public short getConfFlags121Homer() throws Exception
    {
        return mDataMap.get(CONFFLAGS121HOMER).getShortValue();
    }

    @Override
    public short getConfFlagsElt() throws Exception
    {
        return mDataMap.get(CONFFLAGSELT).getShortValue();
    }

    @Override
    public int getPowerOnResets() throws Exception
    {
        return mDataMap.get(POWERONRESETS).getIntValue();
    }

    @Override
    public int getPowerOnTime() throws Exception
    {
        return mDataMap.get(POWERONTIME).getIntValue();
    }

    @Override
    public int getAbsolutePowerOnTime() throws Exception
    {
        return mDataMap.get(ABSOLUTEPOWERONTIME).getIntValue();
    }

    @Override
    public int getTotalGnssTestTimeInSec() throws Exception
    {
        return mDataMap.get(TOTALGNSSTESTTIMEINSEC).getIntValue();
    }

    @Override
    public int getTotalSelfTestOnTimeInSec() throws Exception
    {
        return mDataMap.get(TOTALSELFTESTONTIMEINSEC).getIntValue();
    }

    @Override
    public int getActivationCount() throws Exception
    {
        return mDataMap.get(ACTIVATIONCOUNT).getIntValue();
    }

    @Override
    public short getSelfTestCount() throws Exception
    {
        return mDataMap.get(SELFTESTCOUNT).getShortValue();
    }

    /**
     * Returns the masked count, 0 to 255, unlike the neighbouring single-byte short getters, whose
     * values can be negative.
     */
    @Override
    public short getGnssTestCount() throws Exception
    {
        return mDataMap.get(GNSSTESTCOUNT).getShortValue();
    }

    @Override
    public short getLastTestWasGnss() throws Exception
    {
        return mDataMap.get(LASTTESTWASGNSS).getShortValue();
    }

    @Override
    public short getGnssTestMax() throws Exception
    {
        return mDataMap.get(GNSSTESTMAX).getShortValue();
    }

    /**
     * This is the same value that each GnssFix built during the parse received as its time to
     * first fix.
     */
    @Override
    public int getTimeToFirstFix() throws Exception
    {
        return mDataMap.get(TIMETOFIRSTFIX).getIntValue();
    }

    @Override
    public int getCountryCode() throws Exception
    {
        return mDataMap.get(COUNTRYCODE).getIntValue();
    }

    @Override
    public short getProtocolId() throws Exception
    {
        return mDataMap.get(PROTOCOLID).getShortValue();
    }

    @Override
    public int[] getHexMessage() throws Exception
    {
        return mDataMap.get(HEXMESSAGE).getIntArrayValue();
    }

    @Override
    public int getMmsi() throws Exception
    {
        return mDataMap.get(MMSI).getIntValue();
    }

    @Override
    public int getRlmParameters() throws Exception
    {
        return mDataMap.get(RLMPARAMETERS).getIntValue();
    }

    @Override
    public short getGnssTestStatus() throws Exception
    {
        return mDataMap.get(GNSSTESTSTATUS).getShortValue();
    }

    /**
     * Casts the stored object back to GnssFix. The underlying field is still null if parsing
     * stopped before the test fix block was complete.
     */
    @Override
    public GnssFix getGnsstestGnssFix() throws Exception
    {
        return (GnssFix) mDataMap.get(GNSSTESTGNSSFIX).getObjectValue();
    }

    @Override
    public short getSelfTestStatus() throws Exception
    {
        return mDataMap.get(SELFTESTSTATUS).getShortValue();
    }

    @Override
    public int getSelfTestBattValue() throws Exception
    {
        return mDataMap.get(SELFTESTBATTVALUE).getIntValue();
    }

    @Override
    public int getSelfTest406RfValue() throws Exception
    {
        return mDataMap.get(SELFTEST406RFVALUE).getIntValue();
    }

    @Override
    public int getSelfTest121RfValue() throws Exception
    {
        return mDataMap.get(SELFTEST121RFVALUE).getIntValue();
    }

    @Override
    public int getSelfTestAisRfValue() throws Exception
    {
        return mDataMap.get(SELFTESTAISRFVALUE).getIntValue();
    }

    @Override
    public int getSelfTestTemp() throws Exception
    {
        return mDataMap.get(SELFTESTTEMP).getIntValue();
    }

    @Override
    public short getBatteryStatus() throws Exception
    {
        return mDataMap.get(BATTERYSTATUS).getShortValue();
    }

    /**
     * Formats the signed short with %03d, zero-padding to at least three characters: 7 gives 007,
     * 42 gives 042, 1234 stays 1234 and -5 gives -05.
     */
    @Override
    public String getProductCode() throws Exception
    {
        return String.format("%03d", (short) mDataMap.get(PRODUCTCODE).getShortValue());
    }

    /**
     * Group MMSI and production flags are not read from this layout. These two throw a plain
     * Exception, while the getUpdate members below throw the unchecked
     * UnsupportedOperationException, so a caller that catches only UnsupportedOperationException
     * does not catch these two.
     */
    @Override
    public String getGroupMMSI() throws Exception
    {
        throw new Exception("UNSUPPORTED FIELD");
    }

    @Override
    public short getProductionFlags() throws Exception
    {
        throw new Exception("NOT SUPPORTED");
    }

    @Override
    public int getBatteryReplacementCount() throws Exception
    {
        return mDataMap.get(BATTERYREPLACEMENTCOUNT).getIntValue();
    }

    /**
     * Every getUpdate member throws, and each matching getUpdate AccessLevel member returns
     * Access.DENIED. Callers can therefore check the access level first and skip the call.
     */
    @Override
    public int getUpdateMagic() throws Exception
    {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public int getUpdateUniqueId() throws Exception
    {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public int getUpdateMmsi() throws Exception
    {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public int getUpdateGroupMmsi() throws Exception
    {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public byte getUpdateBattExpMonth() throws Exception
    {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public byte getUpdateBattExpYear() throws Exception
    {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public byte getUpdateBattManMonth() throws Exception
    {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public byte getUpdateBattManYear() throws Exception
    {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public byte getUpdateProdFlags() throws Exception
    {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public byte getUpdateStdConfigFlags() throws Exception
    {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public byte[] getUpdateableMemoryArea() throws Exception
    {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    /**
     * Returns null rather than an Access constant, so code that dereferences, compares or switches
     * on this result must handle null first.
     */
    @Override
    public Access getProductionFlagsAccessLevel() {
        return null;
    }

    /**
     * Each AccessLevel getter reads from the same wrapper as its value getter, and that wrapper
     * was built with the getUserLevel() value current at the last protectData call.
     */
    @Override
    public Access getBootloaderVersionNumberAccessLevel()
    {
        return mDataMap.get(BOOTLOADERVERSIONNUMBER).getUserAccess();
    }

    @Override
    public Access getBatteryMonthAccessLevel()
    {
        return mDataMap.get(BATTERYMONTH).getUserAccess();
    }

    @Override
    public Access getBatteryYearAccessLevel()
    {
        return mDataMap.get(BATTERYYEAR).getUserAccess();
    }

    @Override
    public Access getSoftwareVersionNumberAccessLevel()
    {
        return mDataMap.get(SOFTWAREVERSIONNUMBER).getUserAccess();
    }

    @Override
    public Access getUniqueIdAccessLevel()
    {
        return mDataMap.get(UNIQUEID).getUserAccess();
    }

    @Override
    public Access getTacAccessLevel()
    {
        return mDataMap.get(TAC).getUserAccess();
    }

    @Override
    public Access getRakonOscSerialNumberAccessLevel()
    {
        return mDataMap.get(RAKONOSCSERIALNUMBER).getUserAccess();
    }

    @Override
    public Access getConfFlagsStdAccessLevel()
    {
        return mDataMap.get(CONFFLAGSSTD).getUserAccess();
    }

    @Override
    public Access getConfFlagsMiscAccessLevel()
    {
        return mDataMap.get(CONFFLAGSMISC).getUserAccess();
    }

    @Override
    public Access getConfFlagsAisAccessLevel()
    {
        return mDataMap.get(CONFFLAGSAIS).getUserAccess();
    }

    @Override
    public Access getConfFlags406AccessLevel()
    {
        return mDataMap.get(CONFFLAGS406).getUserAccess();
    }

    @Override
    public Access getConfFlags121HomerAccessLevel()
    {
        return mDataMap.get(CONFFLAGS121HOMER).getUserAccess();
    }

    @Override
    public Access getConfFlagsEltAccessLevel()
    {
        return mDataMap.get(CONFFLAGSELT).getUserAccess();
    }

    @Override
    public Access getPowerOnResetsAccessLevel()
    {
        return mDataMap.get(POWERONRESETS).getUserAccess();
    }

    @Override
    public Access getPowerOnTimeAccessLevel()
    {
        return mDataMap.get(POWERONTIME).getUserAccess();
    }

    @Override
    public Access getAbsolutePowerOnTimeAccessLevel()
    {
        return mDataMap.get(ABSOLUTEPOWERONTIME).getUserAccess();
    }

    @Override
    public Access getTotalGnssTestTimeInSecAccessLevel()
    {
        return mDataMap.get(TOTALGNSSTESTTIMEINSEC).getUserAccess();
    }

    @Override
    public Access getTotalSelfTestOnTimeInSecAccessLevel()
    {
        return mDataMap.get(TOTALSELFTESTONTIMEINSEC).getUserAccess();
    }

    @Override
    public Access getActivationCountAccessLevel()
    {
        return mDataMap.get(ACTIVATIONCOUNT).getUserAccess();
    }

    @Override
    public Access getSelfTestCountAccessLevel()
    {
        return mDataMap.get(SELFTESTCOUNT).getUserAccess();
    }

    @Override
    public Access getGnssTestCountAccessLevel()
    {
        return mDataMap.get(GNSSTESTCOUNT).getUserAccess();
    }

    @Override
    public Access getGnssTestMaxAccessLevel()
    {
        return mDataMap.get(GNSSTESTMAX).getUserAccess();
    }

    @Override
    public Access getTimeToFirstFixAccessLevel()
    {
        return mDataMap.get(TIMETOFIRSTFIX).getUserAccess();
    }

    @Override
    public Access getCountryCodeAccessLevel()
    {
        return mDataMap.get(COUNTRYCODE).getUserAccess();
    }

    @Override
    public Access getProtocolIdAccessLevel()
    {
        return mDataMap.get(PROTOCOLID).getUserAccess();
    }

    @Override
    public Access getHexMessageAccessLevel()
    {
        return mDataMap.get(HEXMESSAGE).getUserAccess();
    }

    @Override
    public Access getMmsiAccessLevel()
    {
        return mDataMap.get(MMSI).getUserAccess();
    }

    @Override
    public Access getRlmParametersAccessLevel()
    {
        return mDataMap.get(RLMPARAMETERS).getUserAccess();
    }

    @Override
    public Access getGnssTestStatusAccessLevel()
    {
        return mDataMap.get(GNSSTESTSTATUS).getUserAccess();
    }

    @Override
    public Access getGnsstestGnssFixAccessLevel()
    {
        return mDataMap.get(GNSSTESTGNSSFIX).getUserAccess();
    }

    @Override
    public Access getSelfTestStatusAccessLevel()
    {
        return mDataMap.get(SELFTESTSTATUS).getUserAccess();
    }

    @Override
    public Access getSelfTestBattValueAccessLevel()
    {
        return mDataMap.get(SELFTESTBATTVALUE).getUserAccess();
    }

    @Override
    public Access getSelfTest406RfValueAccessLevel()
    {
        return mDataMap.get(SELFTEST406RFVALUE).getUserAccess();
    }

    @Override
    public Access getSelfTest121RfValueAccessLevel()
    {
        return mDataMap.get(SELFTEST121RFVALUE).getUserAccess();
    }

    @Override
    public Access getSelfTestAisRfValueAccessLevel()
    {
        return mDataMap.get(SELFTESTAISRFVALUE).getUserAccess();
    }

    @Override
    public Access getSelfTestTempAccessLevel()
    {
        return mDataMap.get(SELFTESTTEMP).getUserAccess();
    }

    public Access getBatteryLevelAccessLevel()
    {
        return mDataMap.get(BATTERYSTATUS).getUserAccess();
    }

    @Override
    public Access getProductCodeAccessLevel()
    {
        return mDataMap.get(PRODUCTCODE).getUserAccess();
    }

    /**
     * Returns DENIED for each update field regardless of the user level, matching the getUpdate
     * members that throw.
     */
    @Override
    public Access getUpdateMagicAccessLevel()
    {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateUniqueIdAccessLevel()
    {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateMmsiAccessLevel()
    {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateGroupMmsiAccessLevel()
    {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateBattExpMonthAccessLevel()
    {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateBattExpYearAccessLevel()
    {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateBattManMonthAccessLevel()
    {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateBattManYearAccessLevel()
    {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateProdFlagsAccessLevel()
    {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateStdConfigFlagsAccessLevel()
    {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateableMemoryAreaAccessLevel()
    {
        return Access.DENIED;
    }


    /**
     * Every setter here throws a checked Exception, so nothing is ever written back to the fields
     * or to mDataMap.
     */
    @Override
    public void setMMSI(int mmsi) throws Exception
    {
        throw new Exception("Not supported for PLB3 Generation");
    }

    @Override
    public void setGroupMMSI(int mmsi) throws Exception
    {
        throw new Exception("Not supported for PLB3 Generation");
    }

    @Override
    public void setNfcUpdateMMSI(int nfcUpdatemmsi) throws Exception
    {
        throw new Exception("Not supported for PLB3 Generation");
    }

    @Override
    public void setNfcUpdateGroupMMSI(int nfcUpdateGroup) throws Exception
    {
        throw new Exception("Not supported for PLB3 Generation");
    }

    @Override
    public void setNfcUpdateBatteryExpiryMonth(byte batteryexpMonth) throws Exception
    {
        throw new Exception("Not supported for PLB3 Generation");
    }

    @Override
    public void setNfcUpdateBatteryExpiryYear(byte year) throws Exception
    {
        throw new Exception("Not supported for PLB3 Generation");
    }

    @Override
    public void setNfcUpdateStandardConfigFlags(byte flags) throws Exception
    {
        throw new Exception("Not supported for PLB3 Generation");
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, after super(in) has consumed
     * the base class's part. Adding, dropping or reordering a field on one side without the other
     * shifts every later read.
     */
    protected Plb3BeaconDatabase(Parcel in)
    {
        super(in);

        // createIntArray returns null for an array written as null, so an array that was never
        // allocated because parsing failed early stays null across the Parcel.
        mBootloaderVersionNumber = in.createIntArray();
        mBatteryMonth = in.readInt();
        mBatteryYear = in.readInt();
        mSoftwareVersionNumber = in.readInt();
        mUniqueId = in.readInt();
        // Shorts travel as boxed Short values through writeValue and readValue, which store a type
        // tag before the value. The cast and auto-unboxing turn them back into primitives, and
        // reading a Short needs no custom class loader.
        mTac = (Short) in.readValue(short.class.getClassLoader());
        mRakonOscSerialNumber = in.readString();
        // An inherited field carried at this position: on both sides its slot sits between the
        // Rakon string and the configuration flags.
        mPcbSerialNumber = in.readString();
        mConfFlagsStd = (Short) in.readValue(short.class.getClassLoader());
        mConfFlagsMisc = (Short) in.readValue(short.class.getClassLoader());
        mConfFlagsAis = (Short) in.readValue(short.class.getClassLoader());
        mConfFlags406 = (Short) in.readValue(short.class.getClassLoader());
        mConfFlags121Homer = (Short) in.readValue(short.class.getClassLoader());
        mConfFlagsElt = (Short) in.readValue(short.class.getClassLoader());
        mPowerOnResets = in.readInt();
        mPowerOnTime = in.readInt();
        mAbsolutePowerOnTime = in.readInt();
        mTotalGnssTestTimeInSec = in.readInt();
        mTotalSelfTestOnTimeInSec = in.readInt();
        mActivationCount = in.readInt();
        mSelfTestCount = (Short) in.readValue(short.class.getClassLoader());
        mGnssTestCount = (Short) in.readValue(short.class.getClassLoader());
        mLastTestWasGnss = (Short) in.readValue(short.class.getClassLoader());
        mGnssTestMax = (Short) in.readValue(short.class.getClassLoader());
        mTimeToFirstFix = in.readInt();
        mCountryCode = in.readInt();
        mProtocolId = (Short) in.readValue(short.class.getClassLoader());
        mHexMessage = in.createIntArray();
        mMmsi = in.readInt();
        mProductCode = (Short) in.readValue(short.class.getClassLoader());
        mSpare = (Short) in.readValue(short.class.getClassLoader());
        mRlmParameters = in.readInt();
        mGnssTestStatus = (Short) in.readValue(short.class.getClassLoader());
        mSelfTestStatus = (Short) in.readValue(short.class.getClassLoader());
        mSelfTestBattValue = in.readInt();
        mSelfTest406RfValue = in.readInt();
        mSelfTest121RfValue = in.readInt();
        mSelfTestAisRfValue = in.readInt();
        mSelfTestTemp = in.readInt();
        mBatteryStatus = (Short) in.readValue(short.class.getClassLoader());
        // The three fixes are read through readValue, so GnssFix must be a type Parcel.writeValue
        // accepts, such as Parcelable or Serializable. A fix that stayed null after a failed parse
        // comes back as null.
        gnssTestGnssFix = (GnssFix) in.readValue(GnssFix.class.getClassLoader());
        mFirstFix = (GnssFix) in.readValue(GnssFix.class.getClassLoader());
        mlastFix = (GnssFix) in.readValue(GnssFix.class.getClassLoader());
        // Rebuilds the wrappers from the restored fields, because writeToParcel writes the fields,
        // not the map entries.
        protectData();
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The base class writes first, matching super(in) reading first in the Parcel constructor.
        super.writeToParcel(dest, flags);
        // From here on, the field order is the format the Parcel constructor expects, one read for
        // each write.
        dest.writeIntArray(mBootloaderVersionNumber);
        dest.writeInt(mBatteryMonth);
        dest.writeInt(mBatteryYear);
        dest.writeInt(mSoftwareVersionNumber);
        dest.writeInt(mUniqueId);
        dest.writeValue(mTac);
        dest.writeString(mRakonOscSerialNumber);
        dest.writeString(mPcbSerialNumber);
        dest.writeValue(mConfFlagsStd);
        dest.writeValue(mConfFlagsMisc);
        dest.writeValue(mConfFlagsAis);
        dest.writeValue(mConfFlags406);
        dest.writeValue(mConfFlags121Homer);
        dest.writeValue(mConfFlagsElt);
        dest.writeInt(mPowerOnResets);
        dest.writeInt(mPowerOnTime);
        dest.writeInt(mAbsolutePowerOnTime);
        dest.writeInt(mTotalGnssTestTimeInSec);
        dest.writeInt(mTotalSelfTestOnTimeInSec);
        dest.writeInt(mActivationCount);
        dest.writeValue(mSelfTestCount);
        dest.writeValue(mGnssTestCount);
        dest.writeValue(mLastTestWasGnss);
        dest.writeValue(mGnssTestMax);
        dest.writeInt(mTimeToFirstFix);
        dest.writeInt(mCountryCode);
        dest.writeValue(mProtocolId);
        dest.writeIntArray(mHexMessage);
        dest.writeInt(mMmsi);
        dest.writeValue(mProductCode);
        dest.writeValue(mSpare);
        dest.writeInt(mRlmParameters);
        dest.writeValue(mGnssTestStatus);
        dest.writeValue(mSelfTestStatus);
        dest.writeInt(mSelfTestBattValue);
        dest.writeInt(mSelfTest406RfValue);
        dest.writeInt(mSelfTest121RfValue);
        dest.writeInt(mSelfTestAisRfValue);
        dest.writeInt(mSelfTestTemp);
        dest.writeValue(mBatteryStatus);
        // writeValue throws at runtime if GnssFix is not a type Parcel supports. A null fix is
        // written as a null marker and read back as null.
        dest.writeValue(gnssTestGnssFix);
        dest.writeValue(mFirstFix);
        dest.writeValue(mlastFix);
    }


}
