package com.zaltefen.config.peldario.beacon.info;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.st.st25sdk.type5.st25dv.ST25DVChip;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Beacon data made for a run: the beacon database bytes laid out as Plb3BeaconDatabase,
 * Mob2BeaconDatabase and SartBeaconDatabase read them, the NDEF message a beacon's tag holds
 * (autostart URL record, then the application/octet-stream database record), that message in an
 * ST25DV tag's memory, and the NDEF_DISCOVERED intent Android delivers for it.
 */
final class BeaconTag {
    /** The tag's URL without the "https://" the record's prefix byte stands for: 111 bytes. */
    static final String NO_CONTACT_URL = "vendor.example/nfc?name=" + "_".repeat(87);
    /** The database record's payload starts here in the tag memory (the memory layouts say so). */
    static final int DATABASE_ADDRESS = 151;

    private BeaconTag() {
    }

    /** PLB3 layout, 191 bytes. */
    static byte[] plb3(String serial, int tac, int selfTestStatus, int gnssTestStatus) {
        ByteBuffer b = buffer(191);
        b.put(0, (byte) 1).put(1, (byte) 2).put(2, (byte) 3);
        b.put(3, (byte) 6).put(4, (byte) 31);           // battery 6 / 31
        b.putShort(5, (short) 0x0203);                  // software version
        b.putInt(7, 987654);                            // unique id
        b.putShort(11, (short) tac);
        text(b, 13, serial, 9);
        text(b, 22, "RK12345", 7);
        text(b, 29, "PCB00000001", 11);
        text(b, 40, "PLB3", 9);
        b.putShort(55, (short) 4);                      // power on resets
        b.putInt(57, 3600);                             // power on time
        b.putInt(61, 7200);                             // absolute power on time
        b.putShort(65, (short) 120);                    // total GNSS test time
        b.putShort(67, (short) 30);                     // total self test time
        b.putShort(69, (short) 1);                      // activations
        b.putShort(71, (short) 5);                      // self tests
        b.put(73, (byte) 2);                            // GNSS tests
        b.put(75, (byte) 10);                           // GNSS test max
        b.putShort(76, (short) 45);                     // time to first fix
        b.putShort(78, (short) 232);                    // country code
        b.put(80, (byte) 0x17);                         // protocol id: standard location, PLB serial
        b.putShort(103, (short) 7);                     // product code
        b.put(109, (byte) 80);                          // battery status
        b.put(110, (byte) gnssTestStatus);
        fix(b, 111, 1000, 51_500_000, -120_000, 1, 0x0207);
        b.put(134, (byte) selfTestStatus);
        b.putShort(135, (short) 3300);                  // battery mV
        b.putShort(137, (short) 370);                   // 406 RF
        b.putShort(139, (short) 200);                   // 121 RF
        b.putShort(141, (short) 0);                     // AIS RF
        b.putShort(143, (short) 21);                    // temperature
        return b.array();
    }

    /** MOB2 / M200 layout, 250 bytes, with a valid update area. */
    static byte[] mob2(String product, String serial, int mmsi, int stdConfigFlags) {
        ByteBuffer b = buffer(250);
        b.put(0, (byte) 1).put(1, (byte) 0).put(2, (byte) 4);
        b.put(3, (byte) 5).put(4, (byte) 30);           // battery 5 / 30
        text(b, 5, serial, 9);
        text(b, 14, "RK54321", 7);
        text(b, 21, "PCB00000002", 11);
        text(b, 32, product, 9);
        b.put(44, (byte) stdConfigFlags);
        b.put(47, (byte) 11);                           // production flags
        b.putInt(48, 972601234);                        // unique id
        b.putShort(52, (short) 0x0105);
        b.put(56, (byte) 3);                            // GNSS tests
        b.put(57, (byte) 6);                            // self tests
        b.put(58, (byte) 2);                            // power on resets
        b.putInt(60, 5000);
        b.putInt(64, 9000);                             // absolute power on time
        b.putInt(68, 90_000);                           // GNSS test time, ms
        b.putInt(72, 40_000);                           // self test time, ms
        b.putShort(102, (short) 33);                    // time to first fix
        b.putInt(124, mmsi);
        b.putShort(132, (short) 232);
        b.putShort(134, (short) 12);                    // product code
        b.put(138, (byte) 90);                          // battery status
        b.put(140, (byte) 0x08);                        // self test passed
        b.putShort(142, (short) 3100);                  // self test battery
        // the update area (228..249)
        b.putInt(228, 0x1F693C5A);
        b.putInt(232, -1);
        b.putInt(236, -1);
        b.putInt(240, -1);
        b.put(244, (byte) 0xFF).put(245, (byte) 0xFF).put(246, (byte) 0xFF).put(247, (byte) 0xFF);
        b.put(248, (byte) 11);
        b.put(249, (byte) stdConfigFlags);
        return b.array();
    }

    /** S200 SART layout. */
    static byte[] sart(String serial, int gnssTestStatus, int selfTestStatus) {
        ByteBuffer b = buffer(169);
        b.put(0, (byte) 2).put(1, (byte) 0).put(2, (byte) 1);
        b.putShort(3, (short) 0x0301);
        b.putInt(5, 456789);
        text(b, 9, serial, 9);
        text(b, 18, "PCB00000003", 11);
        text(b, 29, "S200SART", 9);
        b.putShort(40, (short) 3);                      // power on resets
        b.putInt(42, 1800);
        b.putInt(46, 2400);                             // absolute power on time
        b.putShort(50, (short) 60);                     // GNSS test time
        b.putShort(52, (short) 1);                      // activations
        b.putShort(54, (short) 4);                      // GNSS tests
        b.put(56, (byte) 9);
        b.putShort(57, (short) 50);                     // time to first fix
        b.putShort(59, (short) 3);                      // product code
        b.put(61, (byte) 70);                           // battery status
        b.put(62, (byte) gnssTestStatus);
        fix(b, 63, 2000, 40_000_000, 10_000_000, 1, 0x0207);
        b.put(86, (byte) selfTestStatus);
        fix(b, 87, 3000, 0, 0, 1, 0);
        b.putShort(110, (short) 3000);                  // self test battery
        b.put(162, (byte) 4).put(163, (byte) 32);       // battery 4 / 32
        b.putInt(165, 0x1F693C5A);
        return b.array();
    }

    /** A GNSS fix as the PLB3 and SART layouts hold it: three ints, four shorts, satellites, flags. */
    private static void fix(ByteBuffer b, int at, int time, int lat, int lon, int hdop, int flags) {
        b.putInt(at, time).putInt(at + 4, lat).putInt(at + 8, lon);
        b.putShort(at + 12, (short) 5).putShort(at + 14, (short) 90).putShort(at + 16, (short) hdop).putShort(at + 18, (short) 12);
        b.put(at + 20, (byte) 7);
        b.putShort(at + 21, (short) flags);
    }

    private static ByteBuffer buffer(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void text(ByteBuffer b, int at, String s, int width) {
        byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < width; i++) b.put(at + i, i < bytes.length ? bytes[i] : 0);
    }

    /** The beacon's NDEF message: autostart URL (https:// prefix byte + 111 bytes), database. */
    static NdefMessage message(String url, byte[] database) {
        byte[] uri = new byte[1 + url.length()];
        uri[0] = 0x04;
        System.arraycopy(url.getBytes(StandardCharsets.UTF_8), 0, uri, 1, url.length());
        NdefRecord urlRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], uri);
        return new NdefMessage(urlRecord, NdefRecord.createMime("application/octet-stream", database));
    }

    /** A 512-byte ST25DV tag holding the message as an NDEF file (CC, NDEF TLV, message). */
    static ST25DVChip chip(byte[] id, NdefMessage message) {
        ST25DVChip chip = new ST25DVChip(id, 512, null);
        byte[] ndef = message.toByteArray();
        byte[] memory = chip.memory();
        memory[0] = (byte) 0xE1; memory[1] = 0x40; memory[2] = 0x40; memory[3] = 0x00;
        memory[4] = 0x03; memory[5] = (byte) 0xFF;
        memory[6] = (byte) (ndef.length >> 8); memory[7] = (byte) ndef.length;
        System.arraycopy(ndef, 0, memory, 8, ndef.length);
        memory[8 + ndef.length] = (byte) 0xFE;
        byte[] database = message.getRecords()[1].getPayload();
        if (!Arrays.equals(database, Arrays.copyOfRange(memory, DATABASE_ADDRESS, DATABASE_ADDRESS + database.length))) {
            throw new IllegalStateException("database record not at " + DATABASE_ADDRESS);
        }
        ST25DVChip.placeInField(chip);
        return chip;
    }

    /** Android's Tag for an NFC-V tag with this id. */
    static Tag tag(byte[] id) {
        return Tag.createMockTag(id, new int[]{TagTechnology.NFC_V}, new Bundle[]{new Bundle()}, 0L);
    }

    /** The NDEF_DISCOVERED intent Android delivers for the tag. */
    static Intent ndefIntent(Activity activity, NdefMessage message, Tag tag) {
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setClass(activity, activity.getClass())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message})
                .putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    /** The tag is held to the phone while the app's reader mode is on. */
    static void holdToPhone(Activity activity, Tag tag) {
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(tag);
    }

    /** The URL the tag's memory holds now (the payload of the URL record after its prefix byte). */
    static String urlOnTag(ST25DVChip chip) {
        return new String(chip.memory(), 13, 111, StandardCharsets.UTF_8);
    }
}
