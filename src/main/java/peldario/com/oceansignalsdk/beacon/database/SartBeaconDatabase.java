package peldario.com.oceansignalsdk.beacon.database;

import EvmeMex.oceanprotocol.configurations.BeaconIdentifier;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedByteArray;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedInt;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedIntArray;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedObject;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedShort;

public class SartBeaconDatabase extends BaseBeaconInternalDatabase implements Parcelable, BeaconBasicData, BeaconDatabaseInterface {
    private int[] mBootloaderVersionNumber;
    private int mBatteryMonth;
    private int mBatteryYear;
    private int mSoftwareVersionNumber;
    private int mUniqueId;
    private short mConfFlagsStd;
    private short mConfFlagsAis;
    private int mPowerOnResets;
    private int mPowerOnTime;
    private int mAbsolutePowerOnTime;
    private int mTotalGnssTestTimeInSec;
    private int mTotalSelfTestOnTimeInSec;
    private int mActivationCount;
    private short mSelfTestCount;
    private short mGnssTestCount;
    private short mLastTestWasGnss;
    private short mGnssTestMax;
    private int mTimeToFirstFix;
    private short mProductCode;
    private short mGnssTestStatus;
    private short mSelfTestStatus;
    private int mSelfTestBattValue;
    private int mSelfTestAisRfValue;
    private int mSelfTestTemp;
    private short mBatteryStatus;
    private GnssFix mGnssTestGnssFix;
    private GnssFix mSelfTestGnssFix;
    private GnssFix mFirstFix;
    private GnssFix mlastFix;
    private int mPackingCompleteFlag;
    private int mUpdateMagic;
    private byte[] mUpdateableMemoryArea;


    public final static String BOOTLOADERVERSIONNUMBER  = "BOOTLOADERVERSIONNUMBER";
    public final static String BATTERYMONTH  = "BATTERYMONTH";
    public final static String BATTERYYEAR  = "BATTERYYEAR";
    public final static String SOFTWAREVERSIONNUMBER  = "SOFTWAREVERSIONNUMBER";
    public final static String UNIQUEID  = "UNIQUEID";
    public final static String CONFFLAGSSTD  = "CONFFLAGSSTD";
    public final static String CONFFLAGSAIS  = "CONFFLAGSAIS";
    public final static String POWERONRESETS  = "POWERONRESETS";
    public final static String POWERONTIME  = "POWERONTIME";
    public final static String ABSOLUTEPOWERONTIME  = "ABSOLUTEPOWERONTIME";
    public final static String TOTALGNSSTESTTIMEINSEC  = "TOTALGNSSTESTTIMEINSEC";
    public final static String TOTALSELFTESTONTIMEINSEC  = "TOTALSELFTESTONTIMEINSEC";
    public final static String ACTIVATIONCOUNT  = "ACTIVATIONCOUNT";
    public final static String SELFTESTCOUNT  = "SELFTESTCOUNT";
    public final static String GNSSTESTCOUNT  = "GNSSTESTCOUNT";
    public final static String LASTTESTWASGNSS  = "LASTTESTWASGNSS";
    public final static String GNSSTESTMAX  = "GNSSTESTMAX";
    public final static String TIMETOFIRSTFIX  = "TIMETOFIRSTFIX";
    public final static String PRODUCTCODE  = "PRODUCTCODE";
    public final static String GNSSTESTSTATUS  = "GNSSTESTSTATUS";
    public final static String GNSSTESTGNSSFIX  = "GNSSTESTGNSSFIX";
    public final static String SELFTESTSTATUS  = "SELFTESTSTATUS";
    public final static String SELFTESTBATTVALUE  = "SELFTESTBATTVALUE";
    public final static String SELFTESTAISRFVALUE  = "SELFTESTAISRFVALUE";
    public final static String SELFTESTTEMP  = "SELFTESTTEMP";
    public final static String BATTERYSTATUS  = "BATTERYSTATUS";
    public final static String BATTERYREPLACEMENTCOUNT  = "BATTERYREPLACEMENTCOUNT";
    public final static String UPDATEMEMORYAREA  = "UPDATEMEMORYAREA";



    public static short TAC_NOT_AVAILABLE = 1000;

    public SartBeaconDatabase(byte[] rawDBDataPlb3) {
    }

    public SartBeaconDatabase(byte[] rawDBDataPlb3, UserLevel userLevel) {
        super(userLevel);
        try {
            // grab a new bytebuffer
            ByteBuffer bb = ByteBuffer.wrap(rawDBDataPlb3);

            // order the bytes accordingly
            bb.order(ByteOrder.LITTLE_ENDIAN);

            mBootloaderVersionNumber = new int[3];

            mBootloaderVersionNumber[0] = bb.get();
            mBootloaderVersionNumber[1] = bb.get();
            mBootloaderVersionNumber[2] = bb.get();

            mSoftwareVersionNumber = bb.getShort();
            mUniqueId = bb.getInt();

            byte[] serialBytes = new byte[9];
            for (int i = 0; i < 9; i++)
                serialBytes[i] = bb.get();

            mSerialNumber = (new String(serialBytes)).replace("\u0000", "");

            byte[] pcbserialBytes = new byte[11];
            for (int i = 0; i < 11; i++)
                pcbserialBytes[i] = bb.get();

            mPcbSerialNumber = (new String(pcbserialBytes)).replace("\u0000", "");

            byte[] productNameBytes = new byte[9];
            for (int i = 0; i < productNameBytes.length; i++) {
                productNameBytes[i] = bb.get();
            }

            mProductName = ((new String(productNameBytes)).replace("\u0000", "")).trim();

            mProductName = BeaconIdentifier.convertProductName(mProductName);

            //conf flags std
            mConfFlagsStd = (short) bb.get();
            //conf flags ais
            mConfFlagsAis = (short) bb.get();

            //2 bytes
            mPowerOnResets = bb.getShort();

            //4 bytes
            mPowerOnTime = bb.getInt();
            //4 bytes
            mAbsolutePowerOnTime = bb.getInt();
            //2bytes
            mTotalGnssTestTimeInSec = bb.getShort();
            mActivationCount = bb.getShort();

            //gnsstest
            mGnssTestCount = (short) (bb.getShort() & 0xFFFF);
            mGnssTestMax = (short) bb.get();
            mTimeToFirstFix = bb.getShort();

            // product code -- 2 bytes

            mProductCode = (short) (bb.getShort() & 0xFFFF);

            mBatteryStatus = (short) bb.get();

            mGnssTestStatus = (short) bb.get();

            mGnssTestGnssFix = new GnssFix(bb.getInt(),
                    bb.getInt(),
                    bb.getInt(),
                    (short) (bb.getShort() & 0xFFFF),
                    (short) (bb.getShort() & 0xFFFF),
                    (short) (bb.getShort() & 0xFFFF),
                    (short) (bb.getShort() & 0xFFFF),
                    bb.get(),
                    mTimeToFirstFix,
                    new Plb3GnssFlags((short) (bb.getShort() & 0xFFFF)));

            // selftest
            mSelfTestStatus = (short) bb.get();

            mSelfTestGnssFix = new GnssFix(bb.getInt(),
                    bb.getInt(),
                    bb.getInt(),
                    (short) (bb.getShort() & 0xFFFF),
                    (short) (bb.getShort() & 0xFFFF),
                    (short) (bb.getShort() & 0xFFFF),
                    (short) (bb.getShort() & 0xFFFF),
                    bb.get(),
                    mTimeToFirstFix,
                    new Plb3GnssFlags((short) (bb.getShort() & 0xFFFF)));
            mSelfTestBattValue = bb.getShort();
            mSelfTestAisRfValue = bb.getShort();
            mSelfTestTemp = bb.getShort();

            //first fix
            mFirstFix = new GnssFix(bb.getInt(),
                    bb.getInt(),
                    bb.getInt(),
                    (short) (bb.getShort() & 0xFFFF),
                    (short) (bb.getShort() & 0xFFFF),
                    (short) (bb.getShort() & 0xFFFF),
                    (short) (bb.getShort() & 0xFFFF),
                    bb.get(),
                    mTimeToFirstFix,
                    new Plb3GnssFlags((short) (bb.getShort() & 0xFFFF)));

            //last fix
            mlastFix = new GnssFix(bb.getInt(),
                    bb.getInt(),
                    bb.getInt(),
                    (short) (bb.getShort() & 0xFFFF),
                    (short) (bb.getShort() & 0xFFFF),
                    (short) (bb.getShort() & 0xFFFF),
                    (short) (bb.getShort() & 0xFFFF),
                    bb.get(),
                    mTimeToFirstFix,
                    new Plb3GnssFlags((short) (bb.getShort() & 0xFFFF)));

            mBatteryMonth = bb.get();
            mBatteryYear = bb.get();
            mPackingCompleteFlag = bb.get();
            mUpdateMagic = bb.getInt();

            ByteBuffer memAreaBB = ByteBuffer.allocate(7);

            memAreaBB.order(ByteOrder.LITTLE_ENDIAN);

            memAreaBB.put((byte) mBatteryMonth);
            memAreaBB.put((byte) mBatteryYear);
            memAreaBB.put((byte) mPackingCompleteFlag);
            memAreaBB.putInt(mUpdateMagic);

            mUpdateableMemoryArea = memAreaBB.array();

            // now we want to set all this data to user level
            this.protectData();
        } catch (Exception e) {
            Log.d("boo", String.valueOf(e.getMessage()));
            this.protectData();
        }

    }


    protected SartBeaconDatabase(Parcel in) {
        super(in);
        mBootloaderVersionNumber = in.createIntArray();
        mBatteryMonth = in.readInt();
        mBatteryYear = in.readInt();
        mSoftwareVersionNumber = in.readInt();
        mUniqueId = in.readInt();
        mPcbSerialNumber = in.readString();
        mConfFlagsStd = (Short)in.readValue(short.class.getClassLoader());
        mConfFlagsAis = (Short)in.readValue(short.class.getClassLoader());
        mPowerOnResets = in.readInt();
        mPowerOnTime = in.readInt();
        mAbsolutePowerOnTime = in.readInt();
        mTotalGnssTestTimeInSec = in.readInt();
        mTotalSelfTestOnTimeInSec = in.readInt();
        mActivationCount = in.readInt();
        mSelfTestCount = (Short)in.readValue(short.class.getClassLoader());
        mGnssTestCount = (Short)in.readValue(short.class.getClassLoader());
        mLastTestWasGnss = (Short)in.readValue(short.class.getClassLoader());
        mGnssTestMax = (Short)in.readValue(short.class.getClassLoader());
        mTimeToFirstFix = in.readInt();
        mProductCode = (Short)in.readValue(short.class.getClassLoader());
        mGnssTestStatus = (Short)in.readValue(short.class.getClassLoader());
        mSelfTestStatus = (Short)in.readValue(short.class.getClassLoader());
        mSelfTestBattValue = in.readInt();
        mSelfTestAisRfValue = in.readInt();
        mSelfTestTemp = in.readInt();
        mBatteryStatus = (Short)in.readValue(short.class.getClassLoader());
        mGnssTestGnssFix = (GnssFix) in.readValue(GnssFix.class.getClassLoader());
        mSelfTestGnssFix = (GnssFix) in.readValue(GnssFix.class.getClassLoader());
        mFirstFix = (GnssFix) in.readValue(GnssFix.class.getClassLoader());
        mlastFix = (GnssFix) in.readValue(GnssFix.class.getClassLoader());
        mPackingCompleteFlag = in.readInt();
        mUpdateMagic = in.readInt();
        mUpdateableMemoryArea = in.createByteArray();

        this.protectData();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeIntArray(mBootloaderVersionNumber);
        dest.writeInt(mBatteryMonth);
        dest.writeInt(mBatteryYear);
        dest.writeInt(mSoftwareVersionNumber);
        dest.writeInt(mUniqueId);
        dest.writeString(mPcbSerialNumber);
        dest.writeValue(mConfFlagsStd);
        dest.writeValue(mConfFlagsAis);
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
        dest.writeValue(mProductCode);
        dest.writeValue(mGnssTestStatus);
        dest.writeValue(mSelfTestStatus);
        dest.writeInt(mSelfTestBattValue);
        dest.writeInt(mSelfTestAisRfValue);
        dest.writeInt(mSelfTestTemp);
        dest.writeValue(mBatteryStatus);
        dest.writeValue(mGnssTestGnssFix);
        dest.writeValue(mSelfTestGnssFix);
        dest.writeValue(mFirstFix);
        dest.writeValue(mlastFix);
        dest.writeInt(mPackingCompleteFlag);
        dest.writeInt(mUpdateMagic);
        dest.writeByteArray(mUpdateableMemoryArea);
    }

    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    protected void protectData() {
        //guards all the data down the chain.
        super.protectData();

        // now protect this class's data items
        ProtectedIntArray bootloaderversion
                = new ProtectedIntArray(BOOTLOADERVERSIONNUMBER,
                                            mBootloaderVersionNumber,
                                            this.getUserLevel());

        ProtectedInt batterymonth
                = new ProtectedInt(BATTERYMONTH,
                                            mBatteryMonth,
                                            this.getUserLevel());

        ProtectedInt batteryyear
                = new ProtectedInt(BATTERYYEAR,
                                        mBatteryYear,
                                        this.getUserLevel());

        ProtectedInt sversion
                = new ProtectedInt(SOFTWAREVERSIONNUMBER,
                                        mSoftwareVersionNumber,
                                        this.getUserLevel());
        ProtectedInt uid
                = new ProtectedInt(UNIQUEID,
                                        mUniqueId,
                                        this.getUserLevel());
        ProtectedShort conffstd
                = new ProtectedShort(CONFFLAGSSTD,
                                        mConfFlagsStd,
                                        this.getUserLevel());
        ProtectedShort confflagsais
                = new ProtectedShort(CONFFLAGSAIS,
                                        mConfFlagsAis,
                                        this.getUserLevel());
        ProtectedInt powerresets
                = new ProtectedInt(POWERONRESETS,
                                        mPowerOnResets,
                                        this.getUserLevel());
        ProtectedInt powerontime
                = new ProtectedInt(POWERONTIME,
                                        mPowerOnTime,
                                        this.getUserLevel());
        ProtectedInt powerontimeabsolue
                = new ProtectedInt(ABSOLUTEPOWERONTIME,
                                        mAbsolutePowerOnTime,
                                        this.getUserLevel());
        ProtectedInt totalgnsstesttimeinsec
                = new ProtectedInt(TOTALGNSSTESTTIMEINSEC,
                                        mTotalGnssTestTimeInSec,
                                        this.getUserLevel());
        ProtectedInt totalselftestontime
                = new ProtectedInt(TOTALSELFTESTONTIMEINSEC,
                mTotalSelfTestOnTimeInSec,
                this.getUserLevel());
        ProtectedInt activationcount
                = new ProtectedInt(ACTIVATIONCOUNT,
                                        mActivationCount,
                                        this.getUserLevel());
        ProtectedShort selftestcount
                = new ProtectedShort(SELFTESTCOUNT,
                                        mSelfTestCount,
                                        this.getUserLevel());
        ProtectedShort gnsstestcount
                = new ProtectedShort(GNSSTESTCOUNT,
                                        mGnssTestCount,
                                        this.getUserLevel());
        ProtectedShort lasttestwasgnss
                = new ProtectedShort(LASTTESTWASGNSS,
                                        mLastTestWasGnss,
                                        this.getUserLevel());
        ProtectedShort gnsstestmax
                = new ProtectedShort(GNSSTESTMAX,
                                        mGnssTestMax,
                                        this.getUserLevel());

        ProtectedInt timetofirstfix
                = new ProtectedInt(TIMETOFIRSTFIX,
                                        mTimeToFirstFix,
                                        this.getUserLevel());

        ProtectedShort producutcode
                = new ProtectedShort(PRODUCTCODE,
                                        mProductCode,
                                        this.getUserLevel());

        ProtectedShort gnssteststatus
                = new ProtectedShort(GNSSTESTSTATUS,
                                        mGnssTestStatus,
                                        this.getUserLevel());

        ProtectedObject gnsstestfix
                = new ProtectedObject(GNSSTESTGNSSFIX,
                                        mGnssTestGnssFix,
                                        this.getUserLevel());

        ProtectedShort selfteststatus
                = new ProtectedShort(SELFTESTSTATUS,
                                        mSelfTestStatus,
                                        this.getUserLevel());

        ProtectedInt selftestbattvalue
                = new ProtectedInt(SELFTESTBATTVALUE,
                                        mSelfTestBattValue,
                                        this.getUserLevel());
        ProtectedInt selftestaisrfvalue
                = new ProtectedInt(SELFTESTAISRFVALUE,
                                        mSelfTestAisRfValue,
                                        this.getUserLevel());
        ProtectedInt selftesttemp
                = new ProtectedInt(SELFTESTTEMP,
                                        mSelfTestTemp,
                                        this.getUserLevel());

        ProtectedShort batteryststus
                = new ProtectedShort(BATTERYSTATUS,
                                        mBatteryStatus,
                                        this.getUserLevel());



        ProtectedInt batteryReplacementCount
                = new ProtectedInt(BATTERYREPLACEMENTCOUNT,
                                        mPowerOnResets,
                                        this.getUserLevel());


        ProtectedByteArray memArea
                = new ProtectedByteArray(UPDATEMEMORYAREA,
                                        mUpdateableMemoryArea,
                                        this.getUserLevel());

        mDataMap.put(BOOTLOADERVERSIONNUMBER, bootloaderversion);
        mDataMap.put(BATTERYMONTH, batterymonth);
        mDataMap.put(BATTERYYEAR, batteryyear);
        mDataMap.put(SOFTWAREVERSIONNUMBER, sversion);
        mDataMap.put(UNIQUEID,uid);
        mDataMap.put(CONFFLAGSSTD, conffstd);
        mDataMap.put(CONFFLAGSAIS,confflagsais);
        mDataMap.put(POWERONRESETS, powerresets);
        mDataMap.put(POWERONTIME, powerontime);
        mDataMap.put(ABSOLUTEPOWERONTIME, powerontimeabsolue);
        mDataMap.put(TOTALGNSSTESTTIMEINSEC,totalgnsstesttimeinsec);
        mDataMap.put(TOTALSELFTESTONTIMEINSEC,totalselftestontime);
        mDataMap.put(ACTIVATIONCOUNT, activationcount);
        mDataMap.put(SELFTESTCOUNT, selftestcount);
        mDataMap.put(GNSSTESTCOUNT, gnsstestcount);
        mDataMap.put(LASTTESTWASGNSS, lasttestwasgnss);
        mDataMap.put(GNSSTESTMAX, gnsstestmax);
        mDataMap.put(TIMETOFIRSTFIX, timetofirstfix);
        mDataMap.put(PRODUCTCODE, producutcode);
        mDataMap.put(GNSSTESTSTATUS, gnssteststatus);
        mDataMap.put(GNSSTESTGNSSFIX, gnsstestfix);
        mDataMap.put(SELFTESTSTATUS, selfteststatus);
        mDataMap.put(SELFTESTBATTVALUE, selftestbattvalue);
        mDataMap.put(SELFTESTAISRFVALUE,selftestaisrfvalue);
        mDataMap.put(SELFTESTTEMP, selftesttemp);
        mDataMap.put(BATTERYSTATUS, batteryststus);
        mDataMap.put(BATTERYREPLACEMENTCOUNT, batteryReplacementCount);
        mDataMap.put(UPDATEMEMORYAREA, memArea);

    }


//************************************************************//
    // GET METHODS

    @Override
    public int[] getBootloaderVersionNumber() throws Exception {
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
    public short getTac() throws Exception{
        return TAC_NOT_AVAILABLE;
    }

    @Override
    public short getConfFlagsStd() throws Exception {
        return mDataMap.get(CONFFLAGSSTD).getShortValue();
    }

    @Override
    public short getConfFlagsMisc() throws Exception {
        throw new UnsupportedOperationException("Field not supported");
    }

    @Override
    public short getConfFlagsAis() throws Exception {
        return mDataMap.get(CONFFLAGSAIS).getShortValue();
    }

    @Override
    public short getConfFlags406() throws Exception {
        throw new UnsupportedOperationException("Field Not Available");
    }

    @Override
    public short getConfFlags121Homer() throws Exception {
        throw new UnsupportedOperationException("Field Not Available");
    }

    @Override
    public short getConfFlagsElt() throws Exception {
        throw new UnsupportedOperationException("Field Not Available");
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
    public int getTotalGnssTestTimeInSec() throws Exception {
        return mDataMap.get(TOTALGNSSTESTTIMEINSEC).getIntValue();
    }

    @Override
    public int getTotalSelfTestOnTimeInSec() throws Exception {
        return mDataMap.get(TOTALSELFTESTONTIMEINSEC).getIntValue();
    }

    @Override
    public int getActivationCount() throws Exception {
        return mDataMap.get(ACTIVATIONCOUNT).getIntValue();
    }

    @Override
    public short getSelfTestCount() throws Exception {
        return mDataMap.get(SELFTESTCOUNT).getShortValue();
    }

    @Override
    public short getGnssTestCount() throws Exception {
        return mDataMap.get(GNSSTESTCOUNT).getShortValue();
    }

    @Override
    public short getLastTestWasGnss() throws Exception {
        return mDataMap.get(LASTTESTWASGNSS).getShortValue();
    }

    @Override
    public short getGnssTestMax() throws Exception {
        return mDataMap.get(GNSSTESTMAX).getShortValue();
    }

    @Override
    public int getTimeToFirstFix() throws Exception {
        return mDataMap.get(TIMETOFIRSTFIX).getIntValue();
    }

    @Override
    public int getCountryCode() throws Exception {
        throw new UnsupportedOperationException("Field Not Available");
    }

    @Override
    public short getProtocolId() throws Exception {
        throw new UnsupportedOperationException("Field Not Available");
    }

    @Override
    public int[] getHexMessage() throws Exception {
        throw new UnsupportedOperationException("Field Not Available");
    }

    @Override
    public int getMmsi() throws Exception {
        throw new UnsupportedOperationException("Field Not Available");
    }

    @Override
    public int getRlmParameters() throws Exception {
        throw new UnsupportedOperationException("Field Not Available");
    }

    @Override
    public short getGnssTestStatus() throws Exception {
        return mDataMap.get(GNSSTESTSTATUS).getShortValue();
    }

    @Override
    public GnssFix getGnsstestGnssFix() throws Exception {
        return (GnssFix) mDataMap.get(GNSSTESTGNSSFIX).getObjectValue();
    }

    @Override
    public short getSelfTestStatus() throws Exception {
        return mDataMap.get(SELFTESTSTATUS).getShortValue();
    }

    @Override
    public int getSelfTestBattValue() throws Exception {
        return mDataMap.get(SELFTESTBATTVALUE).getIntValue();
    }

    @Override
    public int getSelfTest406RfValue() throws Exception {
        throw new UnsupportedOperationException("Field Not Available");
    }

    @Override
    public int getSelfTest121RfValue() throws Exception {
        throw new UnsupportedOperationException("Field Not Available");
    }

    @Override
    public int getSelfTestAisRfValue() throws Exception {
        return mDataMap.get(SELFTESTAISRFVALUE).getIntValue();
    }

    @Override
    public int getSelfTestTemp() throws Exception {
        return mDataMap.get(SELFTESTTEMP).getIntValue();
    }

    @Override
    public short getBatteryStatus() throws Exception {
        return mDataMap.get(BATTERYSTATUS).getShortValue();
    }

    @Override
    public String getProductCode() throws Exception {
        return String.format("%03d", mDataMap.get(PRODUCTCODE).getShortValue());
    }

    @Override
    public String getGroupMMSI() throws Exception {
        throw new Exception("UNSUPPORTED FIELD");
    }

    @Override
    public String getRakonOscSerialNumber() throws Exception {
        return "N/A";
    }

    @Override
    public short getProductionFlags() throws Exception {
        throw new Exception("NOT SUPPORTED");
    }

    @Override
    public int getBatteryReplacementCount() throws Exception {
        return mDataMap.get(BATTERYREPLACEMENTCOUNT).getIntValue();
    }

    @Override
    public int getUpdateMagic() throws Exception {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public int getUpdateUniqueId() throws Exception {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public int getUpdateMmsi() throws Exception {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public int getUpdateGroupMmsi() throws Exception {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public byte getUpdateBattExpMonth() throws Exception {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public byte getUpdateBattExpYear() throws Exception {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public byte getUpdateBattManMonth() throws Exception {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public byte getUpdateBattManYear() throws Exception {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public byte getUpdateProdFlags() throws Exception {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public byte getUpdateStdConfigFlags() throws Exception {
        throw new UnsupportedOperationException("Not supported for PLB3 Generation");
    }

    @Override
    public byte[] getUpdateableMemoryArea() throws Exception {
        return mDataMap.get(UPDATEMEMORYAREA).getByteArrayValue();
    }


//*******************************************************
    // GET ACCESS METHODS

    @Override
    public Access getTacAccessLevel() {
        return null;
    }

    @Override
    public Access getBootloaderVersionNumberAccessLevel() {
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
    public Access getConfFlagsStdAccessLevel() {
        return mDataMap.get(CONFFLAGSSTD).getUserAccess();
    }

    @Override
    public Access getConfFlagsMiscAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getConfFlagsAisAccessLevel() {
        return mDataMap.get(CONFFLAGSAIS).getUserAccess();
    }

    @Override
    public Access getConfFlags406AccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getConfFlags121HomerAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getConfFlagsEltAccessLevel() {
        return Access.DENIED;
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
        return Access.DENIED;
    }

    @Override
    public Access getProtocolIdAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getHexMessageAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getMmsiAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getRlmParametersAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getGnssTestStatusAccessLevel() {
        return mDataMap.get(GNSSTESTSTATUS).getUserAccess();
    }

    @Override
    public Access getGnsstestGnssFixAccessLevel() {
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
        return Access.DENIED;
    }

    @Override
    public Access getSelfTest121RfValueAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getSelfTestAisRfValueAccessLevel() {
        return mDataMap.get(SELFTESTAISRFVALUE).getUserAccess();
    }

    @Override
    public Access getSelfTestTempAccessLevel() {
        return mDataMap.get(SELFTESTTEMP).getUserAccess();
    }

    public Access getBatteryLevelAccessLevel() {
        return mDataMap.get(BATTERYSTATUS).getUserAccess();
    }

    @Override
    public Access getProductCodeAccessLevel() {
        return mDataMap.get(PRODUCTCODE).getUserAccess();
    }

    @Override
    public Access getUpdateMagicAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateUniqueIdAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateMmsiAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateGroupMmsiAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateBattExpMonthAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateBattExpYearAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateBattManMonthAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateBattManYearAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateProdFlagsAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateStdConfigFlagsAccessLevel() {
        return Access.DENIED;
    }

    @Override
    public Access getUpdateableMemoryAreaAccessLevel() {
        return mDataMap.get(UPDATEMEMORYAREA).getUserAccess();
    }


    @Override
    public Access getProductionFlagsAccessLevel() {
        return null;
    }

    @Override
    public Access getRakonOscSerialNumberAccessLevel() {
        return null;
    }
//*******************************************************
    // ACTION METHODS

    @Override
    public void setMMSI(int mmsi) throws Exception {
        throw new Exception("Not supported for SART Generation");
    }

    @Override
    public void setGroupMMSI(int groupMMSI) throws Exception {
        throw new Exception("Not supported for SART Generation");
    }

    @Override
    public void setNfcUpdateMMSI(int mmsi) throws Exception {
        throw new Exception("Not supported for SART Generation");
    }

    @Override
    public void setNfcUpdateGroupMMSI(int groupMMSI) throws Exception {
        throw new Exception("Not supported for SART Generation");
    }


    @Override
    public void setNfcUpdateBatteryExpiryMonth(byte batteryExpMonth) throws Exception {
        throw new Exception("Not supported for SART Generation");
    }


    @Override
    public void setNfcUpdateBatteryExpiryYear(byte batteryExpYear) throws Exception {
        throw new Exception("Not supported for SART Generation");
    }

    @Override
    public void setNfcUpdateStandardConfigFlags(byte confFlagsStd) throws Exception {
        throw new Exception("Not supported for SART Generation");
    }

    public static final Creator<SartBeaconDatabase> CREATOR = new Creator<SartBeaconDatabase>() {
        @Override
        public SartBeaconDatabase createFromParcel(Parcel in) {
            SartBeaconDatabase sartBeaconDatabase = new SartBeaconDatabase(in);
            sartBeaconDatabase.protectData();
            return sartBeaconDatabase;
        }

        @Override
        public SartBeaconDatabase[] newArray(int size) {
            return new SartBeaconDatabase[size];
        }
    };


}
