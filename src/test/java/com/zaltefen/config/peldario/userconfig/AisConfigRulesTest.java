/*
 * Pins the configuration rules that need no device: the MMSI, serial, Wi-Fi and vessel entry
 * validators, the POS sentence format, and the SSD dimension packing. It also checks how
 * FirmwareFeatures shapes the handshake and programming sequences built by
 * MessageSequenceCreationFactory. The device helper builds a fully filled AISDeviceDataStructure
 * for the sequence and parcel tests, and checksum and repeat build expected strings.
 */
package com.zaltefen.config.peldario.userconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.os.Parcel;

import com.zaltefen.config.peldario.vendor.Vendor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.firmware.FirmwareFeatures;
import peldario.com.oceansignalsdk.nmea.MessageSequenceCreationFactory;
import peldario.com.oceansignalsdk.nmea.NMEACreatorFactory;
import peldario.com.oceansignalsdk.nmea.decoders.NMEASSDDecoder;
import peldario.com.oceansignalsdk.nmea.encoders.NMEASSDEncoder;

/** The rules the AIS configuration jobs rest on: entry validators, NMEA building, sequences. */
@RunWith(RobolectricTestRunner.class)
public class AisConfigRulesTest {

    @Test
    public void mmsiSerialAndWifiEntriesAreValidated() {
        // Eight digits is too short. The next case shows that the two entries are also compared.
        assertEquals(MmsiValidator.eMMSIValidator.TOOSHORT, new MmsiValidator("23501234", "23501234").Validate());
        assertEquals(MmsiValidator.eMMSIValidator.NOMATCH, new MmsiValidator("235012345", "235012346").Validate());
        assertEquals(MmsiValidator.eMMSIValidator.OUTOFRANGE, new MmsiValidator("850000000", "850000000").Validate());
        // Nine characters, so the length passes and the non-digit is what gets refused.
        assertEquals(MmsiValidator.eMMSIValidator.INVALIDMMSI, new MmsiValidator("23501234X", "23501234X").Validate());
        assertEquals(MmsiValidator.eMMSIValidator.OK, new MmsiValidator("983000000", "983000000").Validate());
        // With the third argument true, the number starting with 0 is accepted, and 235012345 is
        // refused as INVALIDGROUPMMSI.
        assertEquals(MmsiValidator.eMMSIValidator.OK, new MmsiValidator("012345678", "012345678", true).Validate());
        assertEquals(MmsiValidator.eMMSIValidator.INVALIDGROUPMMSI, new MmsiValidator("235012345", "235012345", true).Validate());

        // Eight characters, seven digits followed by a letter. The cases below break each part in
        // turn.
        assertEquals(SerialValidator.eSerialValidator.OK, new SerialValidator("2604117K").Validate());
        assertEquals(SerialValidator.eSerialValidator.SERIAL_TOO_SHORT, new SerialValidator("260411K").Validate());
        assertEquals(SerialValidator.eSerialValidator.SERIAL_TOO_LONG, new SerialValidator("26041170K").Validate());
        assertEquals(SerialValidator.eSerialValidator.SERIAL_NOT_A_NUMBER, new SerialValidator("26A4117K").Validate());
        assertEquals(SerialValidator.eSerialValidator.SERIAL_NOT_A_LETTER, new SerialValidator("26041179").Validate());

        assertEquals(WiFiValidator.eWiFiValidator.OK, new WiFiValidator("Marina", "12345678").Validate());
        // Both fields are too short here, and the SSID result is the one reported.
        assertEquals(WiFiValidator.eWiFiValidator.SSID_TOO_SHORT, new WiFiValidator("", "1").Validate());
        assertEquals(WiFiValidator.eWiFiValidator.SSID_TOO_LONG, new WiFiValidator(repeat('s', 33), "12345678").Validate());
        // For the password, 7 characters is refused, 8 accepted and 65 refused.
        assertEquals(WiFiValidator.eWiFiValidator.PASSWORD_TOO_SHORT, new WiFiValidator("Marina", "1234567").Validate());
        assertEquals(WiFiValidator.eWiFiValidator.PASSWORD_TOO_LONG, new WiFiValidator("Marina", repeat('p', 65)).Validate());
    }

    @Test
    public void vesselEntriesAreValidatedInOrderAndClassAAlsoNeedsExternalDimensions() {
        // Arguments are call sign, name, vessel type index, then four internal dimensions.
        assertEquals(ClassBVesselInformationValidator.eVesselInformationValidator.OK,
                new ClassBVesselInformationValidator("MABC1", "SEA", 3, "5", "7", "2", "3").validate());
        // With everything empty, the name is reported, so the name is checked first.
        assertEquals(ClassBVesselInformationValidator.eVesselInformationValidator.NO_VESSEL_NAME,
                new ClassBVesselInformationValidator("", "", 0, "", "", "", "").validate());
        assertEquals(ClassBVesselInformationValidator.eVesselInformationValidator.NO_VESSEL_TYPE,
                new ClassBVesselInformationValidator("MABC1", "SEA", 0, "5", "7", "2", "3").validate());
        assertEquals(ClassBVesselInformationValidator.eVesselInformationValidator.NO_DIMENSION_INT_C,
                new ClassBVesselInformationValidator("MABC1", "SEA", 3, "5", "7", "", "3").validate());
        assertEquals(ClassBVesselInformationValidator.eVesselInformationValidator.NO_VESSEL_CALLSIGN,
                new ClassBVesselInformationValidator("", "SEA", 3, "5", "7", "2", "3").validate());

        // Class A adds four external dimensions and reports through the Class B result type.
        assertEquals(ClassBVesselInformationValidator.eVesselInformationValidator.OK,
                new ClassAVesselInformationValidator("MABC1", "SEA", 3, "5", "7", "2", "3", "6", "6", "1", "1").validate());
        // An empty second external dimension gives NO_DIMENSION_EXT_B.
        assertEquals(ClassBVesselInformationValidator.eVesselInformationValidator.NO_DIMENSION_EXT_B,
                new ClassAVesselInformationValidator("MABC1", "SEA", 3, "5", "7", "2", "3", "6", "", "1", "1").validate());
    }

    @Test
    public void sentencesCarryTheirChecksumAndDimensionsPackIntoOneNumber() {
        String get = NMEACreatorFactory.createPOSSentence("GET", "MMSI Number");
        // The body after $ carries two empty trailing fields. The checksum is the XOR of that
        // body, and the line ends with CR LF.
        assertEquals("$POSG,GET,MMSI Number,,*" + checksum("POSG,GET,MMSI Number,,") + "\r\n", get);

        NMEASSDEncoder encoder = new NMEASSDEncoder(5, 7, 2, 3, false);
        // A sits at bit 21, B at bit 12, C at bit 6 and D at bit 0: 10485760 + 28672 + 128 + 3 =
        // 10514563.
        assertEquals((5 << 21) | (7 << 12) | (2 << 6) | 3, encoder.encodeData());
        // Makes a round trip through toString, so its text must parse back to the same int.
        NMEASSDDecoder decoder = new NMEASSDDecoder(Integer.parseInt(encoder.toString()));
        assertEquals(5, decoder.getDimensionA());
        assertEquals(7, decoder.getDimensionB());
        assertEquals(2, decoder.getDimensionC());
        assertEquals(3, decoder.getDimensionD());
        // A is 9 bits, C and D 6 bits: larger values are cut to their field.
        NMEASSDDecoder cut = new NMEASSDDecoder(new NMEASSDEncoder(600, 0, 70, 0, true).encodeData());
        // 600 & 0x1FF = 88, and 70 & 0x3F = 6.
        assertEquals(600 & 0x1FF, cut.getDimensionA());
        assertEquals(70 & 0x3F, cut.getDimensionC());
    }

    @Test
    public void firmwareVersionsSelectTheirFeaturesAndSequences() throws Exception {
        // 01.4.01 is pinned to VERSION_1_5, while 01.7.00 and 01.0.00 map to their own versions.
        assertEquals(FirmwareFeatures.VERSION.VERSION_1_5, new FirmwareFeatures("01.4.01").mVersion);
        assertEquals(FirmwareFeatures.VERSION.VERSION_1_7, new FirmwareFeatures("01.7.00").mVersion);
        assertEquals(FirmwareFeatures.VERSION.VERSION_1_0, new FirmwareFeatures("01.0.00").mVersion);
        // get returns a Boolean that is unboxed, so the key must be in the map or the test throws
        // NullPointerException.
        assertFalse(new FirmwareFeatures("01.0.00").getFirmwareDatabaseOptions().get("PGN routing flags"));
        assertTrue(new FirmwareFeatures("01.5.00").getFirmwareFeatures().get("MULTIPLEXING"));

        MessageSequenceCreationFactory factory = new MessageSequenceCreationFactory();
        // The PGN routing flags step is absent from the handshake for 01.0.00 and present for
        // 01.5.00.
        assertFalse(String.join("", factory.createHandShakeMessageSequence(new FirmwareFeatures("01.0.00"))).contains("PGN routing flags"));
        assertTrue(String.join("", factory.createHandShakeMessageSequence(new FirmwareFeatures("01.5.00"))).contains("PGN routing flags"));

        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // ATB1 is a product name other than CLASS_A_PRODUCT_NAME.
        List<String> classB = new ArrayList<>(factory.createProgramMessageSequence(device("ATB1", resources), new FirmwareFeatures("01.5.00")));
        List<String> classA = new ArrayList<>(factory.createProgramMessageSequence(device(AISDeviceDataStructure.CLASS_A_PRODUCT_NAME, resources), new FirmwareFeatures("01.5.00")));
        // Both sequences turn Wi-Fi configuration on first and off last, and both set the device's
        // MMSI.
        for (List<String> sequence : List.of(classA, classB)) {
            assertTrue(sequence.get(0).contains("$POSG,RUN,WIFI_CONFIG_ON"));
            assertTrue(sequence.get(sequence.size() - 1).contains("WIFI_CONFIG_OFF"));
            assertTrue(String.join("", sequence).contains("$POSG,SET,MMSI Number,,235012345,"));
        }
        assertTrue(String.join("", classA).contains("External Overall Dimension"));
        // Only the Class A sequence writes the external overall dimension.
        assertFalse(String.join("", classB).contains("External Overall Dimension"));
    }

    @Test
    public void aClassADeviceKeepsItsSettingsThroughAParcel() throws Exception {
        AISDeviceDataStructure device = device(AISDeviceDataStructure.CLASS_A_PRODUCT_NAME, RuntimeEnvironment.getApplication().getResources());
        device.setDimensionExtA("12");
        Parcel parcel = Parcel.obtain();
        device.writeToParcel(parcel, 0);
        // Rewinds to the start. Without it, reading would begin after the written data.
        parcel.setDataPosition(0);
        AISDeviceDataStructure read = AISDeviceDataStructure.CREATOR.createFromParcel(parcel);
        assertEquals("235012345", read.getMMSI());
        assertEquals("SEA", read.getVesselName());
        assertEquals("12", read.getDimensionExtA());
    }

    private static AISDeviceDataStructure device(String product, Resources resources) throws Exception {
        // Firmware 01.5.00 matches the FirmwareFeatures the tests pass. The second argument is
        // left null.
        AISDeviceDataStructure device = new AISDeviceDataStructure("2604117K", null, product, "01.5.00", Vendor.VendorName, resources);
        device.setMMSI("235012345");
        device.setVesselName("SEA");
        device.setCallSign("MABC1");
        device.setVesselType("32");
        device.setPassword("4321");
        for (String dimension : new String[]{"IntA", "IntB", "IntC", "IntD", "ExtA", "ExtB", "ExtC", "ExtD"}) {
            // Calls setDimensionIntA through setDimensionExtD by reflection. A missing setter
            // throws NoSuchMethodException, which is why the helper declares Exception.
            AISDeviceDataStructure.class.getMethod("setDimension" + dimension, String.class).invoke(device, "1");
        }
        return device;
    }

    private static String checksum(String body) {
        int sum = 0;
        // XOR of every character of the body, which here excludes the leading $.
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("%02X", sum);
    }

    private static String repeat(char c, int n) {
        // A new char array holds only '\0', so replacing it yields n copies of c. For example,
        // repeat('s', 33) is 33 characters.
        return new String(new char[n]).replace('\0', c);
    }
}
