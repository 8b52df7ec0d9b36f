/*
 * Checks, at unit level, the rules behind beacon configuration. These cover the year of
 * manufacture taken from a serial's last letter, Message 45 hex ids, checksums and lengths parsed
 * back through Message46Parser, and the country and beacon-type filtering of protocols read from
 * the JSON configuration file. They also cover the pixels DocumentationGenerator inks on a blank
 * page at a markup's field positions. The mmsiEpirb and userMessageReadBack helpers build an
 * EPIRB3 configuration and parse its message back, and the tests share no state.
 */
package com.zaltefen.config.peldario.beacon.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.zaltefen.config.peldario.beacon.config.fragments.DocumentationGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;

import EvmeMex.beacon.configuration.BeaconCountryConfiguration;
import EvmeMex.datastructures.beacon.BeaconRegistrationDetails;
import EvmeMex.datastructures.documentation.markup.DocumentationMarkup;
import EvmeMex.datastructures.documentation.markup.Field;
import EvmeMex.datastructures.documentation.markup.SingleText;
import peldario.com.oceansignalsdk.datastructures.documentation.document.Document;
import EvmeMex.beacon.configuration.CountryOptions;
import EvmeMex.oceanprotocol.configurations.ConfigurationFlags;
import EvmeMex.helpers.BeaconUtils;
import EvmeMex.oceanprotocol.configurations.BeaconConfiguration;
import EvmeMex.oceanprotocol.configurations.BeaconIdentifier;
import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.factories.Message45Factory;
import EvmeMex.oceanprotocol.parser.parsers.Message46Parser;
import EvmeMex.oceanprotocol.parser.structures.interfaces.Mmsi;
import EvmeMex.oceanprotocol.parser.structures.interfaces.SerialNumber;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;

/** The rules the beacon configuration rests on. */
@RunWith(RobolectricTestRunner.class)
public class BeaconRulesTest {

    /**
     * The 5 s timeout fails the test instead of letting it hang.
     */
    @Test(timeout = 5000)
    public void yearOfManufactureFromTheSerialsLastLetter() {
        // Only the last letter is read: W gives 22, X gives 23 and A gives 26. A digit or an O
        // gives an empty string.
        assertEquals("22", BeaconUtils.getYearOfManufacture("2201234W"));
        assertEquals("23", BeaconUtils.getYearOfManufacture("2201234X"));
        assertEquals("26", BeaconUtils.getYearOfManufacture("2201234A"));
        assertEquals("", BeaconUtils.getYearOfManufacture("22012345"));
        assertEquals("", BeaconUtils.getYearOfManufacture("2201234O"));
    }

    @Test
    public void standardLocationMmsiMessageAndHexId() throws Exception {
        GeneralBeaconConfiguration epirb = mmsiEpirb(BeaconConfiguration.LocationProtocol.STANDARD, "012345");
        // Country 232, standard location EPIRB-MMSI (0010), MMSI 012345, beacon 0, default position.
        assertEquals("1D04060720FFBFF", Message45Factory.buildHex15(232, epirb));

        // The first four characters are dropped to leave the hex payload.
        String message = Message45Factory.buildMessage(232, epirb);
        String payload = message.substring(4).trim();
        int sum = 0;
        // Each pair of hex digits is one byte, and the low eight bits of their sum must be zero.
        // For example, bytes 0x10 and 0xF0 sum to 0x100, whose low byte is 0.
        for (int i = 0; i < payload.length(); i += 2) sum += Integer.parseInt(payload.substring(i, i + 2), 16);
        assertEquals(0, sum & 0xFF);
        // The payload is wrapped as a Message 46 with "0123" in front and "00" after, so that the
        // parser reads it as a beacon reply.
        Message46Parser read = new Message46Parser("&46:0123" + payload + "00");
        // MID 232 and protocol 0x10 survive the round trip.
        assertEquals(232, read.getMID());
        assertEquals(0x10, read.getMessageProtocol());
    }

    @Test
    public void userProtocolMessagesKeepEachByteInEightBits() throws Exception {
        // The user protocol with an MMSI must read back as the same six digits.
        GeneralBeaconConfiguration epirb = mmsiEpirb(BeaconConfiguration.LocationProtocol.USER, "246810");
        assertEquals("246810", ((Mmsi) userMessageReadBack(epirb)).getMMSI());
        // The serial identifier needs a TAC number as well as the serial.
        epirb.setIdentifier(BeaconConfiguration.Identifier.SERIAL);
        epirb.setSerialNumber(12345);
        epirb.setTacNumber("123");
        assertEquals("12345", ((SerialNumber) userMessageReadBack(epirb)).getSerial());
        // The user protocol without location, for a float-free EPIRB.
        epirb.setLocationProtocol(BeaconConfiguration.LocationProtocol.NONE);
        epirb.setFloatFree(true);
        assertEquals("12345", ((SerialNumber) userMessageReadBack(epirb)).getSerial());
    }

    /** An EPIRB3 configuration with no flags, the location protocol, the MMSI and beacon number 0. */
    private static GeneralBeaconConfiguration mmsiEpirb(BeaconConfiguration.LocationProtocol protocol, String mmsi) throws Exception {
        // EPIRB3 selects the configuration type, and flags 0 clears every option before the
        // protocol and identifier are set.
        GeneralBeaconConfiguration epirb = BeaconIdentifier.createBeaconConfiguration("EPIRB3");
        epirb.setConfigurationFlags(new ConfigurationFlags(0));
        epirb.setLocationProtocol(protocol);
        epirb.setIdentifier(BeaconConfiguration.Identifier.MMSI);
        epirb.setMmsi(mmsi);
        epirb.setBeaconNumber(0);
        return epirb;
    }

    /** Message 45 for MID 209, checked for its length and parsed back as the beacon answers it. */
    private static Object userMessageReadBack(GeneralBeaconConfiguration config) throws Exception {
        // MID 209 is used here, and the first four characters are dropped to leave the payload.
        String payload = Message45Factory.buildMessage(209, config).substring(4).trim();
        // Flags, protocol, MID, the 18-byte template and the checksum, two hex digits each.
        assertEquals(46, payload.length());
        // The caller casts the template to Mmsi or SerialNumber to check the identifier it holds.
        return new Message46Parser("&46:0123" + payload + "00").getTemplate();
    }

    @Test
    public void countryForbiddenProtocolsAndBeaconTypeTags() throws Exception {
        // The path is relative to the working directory the tests run from.
        BeaconCountryConfiguration config = new Gson().fromJson(new FileReader(
                "stubs/fileserver/files.example/OS_App_Files/503S-04638_Beacon_Configuration.json"),
                BeaconCountryConfiguration.class);
        // 232 is the UK, whose options forbid two of the EPIRB3 protocols.
        CountryOptions uk = config.getConfigurationByMID("232");
        ArrayList<String> epirb3 = config.getProductProtocols().get("EPIRB3");
        ArrayList<String> allowed = CountryOptions.getValidProtocols(uk, epirb3, Product.EPIRB);
        assertFalse(allowed.contains("RLS;NRN"));
        assertFalse(allowed.contains("National;National ID"));
        assertTrue(allowed.contains("Standard;MMSI"));
        // Exactly two protocols are removed and nothing else.
        assertEquals(epirb3.size() - 2, allowed.size());
        // An EPIRB keeps the untagged protocols; as a PLB it takes only the (PLB) ones, untagged.
        assertEquals(Arrays.asList("RLS;Serial Number", "RLS;MMSI", "Standard;Serial Number", "Standard;MMSI",
                "User;Serial Number", "User;MMSI", "User;Callsign"),
                CountryOptions.getValidProtocols(allowed, BeaconTypeEnum.EPIRB, Product.EPIRB));
        // As a PLB, only the three serial-number protocols remain.
        assertEquals(Arrays.asList("RLS;Serial Number", "Standard;Serial Number", "User;Serial Number"),
                CountryOptions.getValidProtocols(allowed, BeaconTypeEnum.PLB, Product.EPIRB));
        // Ordered by country name, Australia comes first and the UK eighth; ordered by MID, 209
        // Cyprus comes first and the UK fourth.
        assertEquals("503 Australia", config.getCountryAndMidListOrderedByCountry().get(0));
        assertEquals("232 UK", config.getCountryAndMidListOrderedByCountry().get(7));
        assertEquals("209 Cyprus", config.getCountryAndMidListOrderedByMid().get(0));
        assertEquals("232 UK", config.getCountryAndMidListOrderedByMid().get(3));
    }

    /**
     * Native graphics mode draws real pixels into the bitmap, which the ink checks read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void documentCarriesTheEnteredDataAtTheMarkupsPositions() throws Exception {
        DocumentationMarkup markup = new DocumentationMarkup();
        // The two fields are placed 100 px apart, at y 60 and y 160, both at x 10.
        markup.fields.add(field("ownerName", 10, 60));
        markup.fields.add(field("wheelMark", 10, 160));
        BeaconRegistrationDetails details = new BeaconRegistrationDetails();
        details.getBeaconOwner().setName("Ann Example");
        details.setSerial("2201234X");
        Bitmap blank = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        ArrayList<Document> pages = new ArrayList<>(Arrays.asList(new Document(blank, markup)));

        // One blank page in gives one page out, with the details drawn on it.
        Bitmap page = DocumentationGenerator.createDocumentation(pages, details, false).get(0).getDocument();
        // Ink is expected in the 42-row band that ends just below each field's y, and nowhere
        // between or below the two fields.
        assertTrue(inked(page, 10, 20, 300, 62));
        assertTrue(inked(page, 10, 120, 300, 162));
        assertFalse(inked(page, 10, 70, 300, 110));
        assertFalse(inked(page, 10, 170, 300, 240));
    }

    /**
     * A single-text field named after the details property it shows, at (x, y).
     */
    private static Field field(String name, int x, int y) {
        Field f = new Field();
        f.fieldname = name;
        f.x = x;
        f.y = y;
        f.formFieldType = new SingleText();
        return f;
    }

    /**
     * Scans the half-open rectangle row by row and returns at the first pixel that is not white.
     */
    private static boolean inked(Bitmap page, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (page.getPixel(x, y) != Color.WHITE) return true;
            }
        }
        return false;
    }
}
