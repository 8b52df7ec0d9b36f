/*
 * Checks, without any UI, how a SART database record yields its seven-byte update area and how
 * that area is staged for a scanned "1230". A PassiveMemoryDataHelper over the S200 memory layout
 * takes the magic and the month and year as hex strings at their zero-based locations. It must
 * give the new bytes, the tag base address 313 and a size of 7.
 */
package com.zaltefen.config.peldario.beacon.batteryreplacement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zaltefen.config.peldario.beacon.batteryreplacement.fragments.BatteryReplacementWriteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import EvmeMex.datastructures.beacon.databasemappings.PassiveMemoryDataHelper;
import EvmeMex.datastructures.beacon.databasemappings.memoryLocation.MemoryLocationFactory;
import EvmeMex.datastructures.beacon.databasemappings.memoryLocation.MemoryLocationProvider;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;
import peldario.com.oceansignalsdk.beacon.database.SartBeaconDatabase;

/** The SART update area: read from the database record, staged with the new expiry and the magic. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAreaTest {

    @Test
    public void decemberExpiryAndMagicChangeOnlyTheirBytes() throws Exception {
        // A record with serial 98765432 and a battery expiring March 2027, laid out by
        // SartTag.database.
        byte[] record = SartTag.database("98765432", 3, 27);
        SartBeaconDatabase database = new SartBeaconDatabase(record, UserLevel.STANDARD_CUSTOMER);
        // The record holds "S200SART", yet the name reads as "S200", the name that later selects
        // the memory layout.
        assertEquals("S200", database.getProductName());
        assertEquals("98765432", database.getSerialNumber());
        byte[] area = database.getUpdateableMemoryArea();
        // 313 - 151 = 162, the update area's offset within the record.
        int inRecord = SartTag.UPDATE_AREA - SartTag.DATABASE_ADDRESS;
        // So the area is the record's bytes 3, 27, 1, 0, 0, 0, 0.
        assertArrayEquals(Arrays.copyOfRange(record, inRecord, inRecord + 7), area);

        // Staged as the write page stages a scanned "1230".
        MemoryLocationProvider layout = MemoryLocationFactory.getMemoryLocationProvider("S200");
        PassiveMemoryDataHelper staged = new PassiveMemoryDataHelper(area, layout);
        staged.addData(Integer.toHexString(layout.getMagicNumber()), layout.getZeroBasedMemoryLocation("updateMagic"));
        // convertToHex("12") is staged into the month byte, which becomes 0x0C, and "30" becomes
        // 0x1E.
        staged.addData(BatteryReplacementWriteFragment.convertToHex("12"), layout.getZeroBasedMemoryLocation("updateBattExpMonth"));
        staged.addData(BatteryReplacementWriteFragment.convertToHex("30"), layout.getZeroBasedMemoryLocation("updateBattExpYear"));
        // Only the month, year and magic bytes change, and the packing flag 0x01 stays.
        assertArrayEquals(new byte[]{0x0C, 0x1E, 0x01, 0x5A, 0x3C, 0x69, 0x1F}, staged.getNewData());
        // The base address is the tag address of the area, so staged bytes go to the place they
        // came from.
        assertEquals(SartTag.UPDATE_AREA, staged.getBaseAddress());
        assertEquals(7, staged.getUpdatableMemoryAreaSize());
    }
}
