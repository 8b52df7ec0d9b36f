/*
 * Pins the firmware file rules. A sample image read from disk must parse into the expected product
 * name, version, released flag and data lengths. A copy with one bit flipped, at each of three
 * offsets, must be refused with the exact message "CRC error". The write options are read from a
 * MetaData output path made of comma-separated Key=Value entries, with bad entries dropped. A path
 * with no options gives the default chunk and firmware sizes, and toString output must parse back
 * to the same option map.
 */
package peldario.com.oceansignalsdk.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The firmware file rules the update rests on: its CRC, its fields, and the write options in its output path. */
public class FirmwareFileTest {

    @Test
    public void fileParsesOnlyWhileItsCrcHolds() throws Exception {
        byte[] file = Files.readAllBytes(Paths.get("stubs/fileserver/downloads.example/plb3/plb3_01.2.00.bin"));
        // Passes a copy, so whatever the parser does to its array, the original bytes stay intact
        // for the altered copies below.
        FirmwareUpdater updater = new FirmwareUpdater(file.clone());
        assertEquals("PLB3", updater.getMetaData().getProductName());
        assertEquals("01.2.00", updater.getMetaData().getFirmwareVersion());
        assertTrue(updater.getMetaData().isReleased());
        assertEquals(4096, updater.getFirmware().getRawFirmwareData().length);
        // Two bytes fewer than the raw data: 4096 against 4094.
        assertEquals(4094, updater.getFirmware().getRawFirmwareDataExcludingMagicNumbers().length);

        // One changed bit in a field, in the image or in the stored CRC is refused.
        for (int at : new int[]{6, 3000, file.length - 1}) {
            byte[] changed = file.clone();
            // XOR with 0x01 flips only the lowest bit of the chosen byte.
            changed[at] ^= 0x01;
            try {
                new FirmwareUpdater(changed);
                fail("accepted a change at " + at);
            } catch (Exception e) {
                assertEquals("CRC error", e.getMessage());
            }
        }
    }

    @Test
    public void writeOptionsComeFromTheOutputPath() {
        MetaData options = new MetaData();
        // FirmwareSize follows a space after its comma. Broken has no equals sign, ExcludeSize has
        // a non-numeric value and Key has an empty value.
        options.setOutputPath("ChunkSize=64, FirmwareSize=65536,Broken,ExcludeSize=abc,Key=");
        assertEquals(64, options.getWriteOptions().getChunkSize());
        assertEquals(65536, options.getWriteOptions().getFirmwareSize());
        // A non-numeric ExcludeSize reads as 8192.
        assertEquals(8192, options.getWriteOptions().getExcludeSize());
        // Entries without an equals sign or without a value are not stored as options.
        assertNull(options.getWriteOptions().getOption("Broken"));
        assertNull(options.getWriteOptions().getOption("Key"));

        MetaData plain = new MetaData();
        plain.setOutputPath("build/plb3_01.2.00.bin");
        // A plain file path carries no options, so these are the sizes used when none are given.
        assertEquals(128, plain.getWriteOptions().getChunkSize());
        assertEquals(180224, plain.getWriteOptions().getFirmwareSize());
        FirmwareWriteOptions reparsed = new FirmwareWriteOptions();
        // Cleared first, so the comparison sees only what the toString output parses to.
        reparsed.clear();
        reparsed.parseFromString(options.getWriteOptions().toString());
        assertEquals(options.getWriteOptions().getAllOptions(), reparsed.getAllOptions());
    }
}
