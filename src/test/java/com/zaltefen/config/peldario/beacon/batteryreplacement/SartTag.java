package com.zaltefen.config.peldario.beacon.batteryreplacement;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.st.st25sdk.type5.st25dv.ST25DVChip;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A SART beacon's tag for a run: the SART beacon database (SartBeaconDatabase's layout) at its
 * place in the tag memory, and the NDEF intent Android hands the app when the tag is read.
 */
final class SartTag {
    /** Tag address of the database record's payload (product serial at 160, name at 180). */
    static final int DATABASE_ADDRESS = 151;
    /** Tag address of the update area (battery month, year, packing flag, magic). */
    static final int UPDATE_AREA = 313;
    static final String URL = "https://vendor.example/nfc?name="
            + "_______________________________________________________________________________";

    private SartTag() {
    }

    /** An S200 SART database with this serial and battery expiry; update magic 0 (never updated). */
    static byte[] database(String serial, int month, int year) {
        ByteBuffer db = ByteBuffer.allocate(169).order(ByteOrder.LITTLE_ENDIAN);
        db.put(new byte[]{1, 0, 0}).putShort((short) 102).putInt(0);
        db.put(Arrays.copyOf(serial.getBytes(StandardCharsets.US_ASCII), 9));
        db.put(new byte[11]);
        db.put(Arrays.copyOf("S200SART".getBytes(StandardCharsets.US_ASCII), 9));
        db.position(UPDATE_AREA - DATABASE_ADDRESS);
        db.put((byte) month).put((byte) year).put((byte) 1).putInt(0);
        return db.array();
    }

    /** Puts a bare tag (no beacon behind its mailbox) holding the database in the field. */
    static ST25DVChip inField(byte[] id, byte[] database) {
        ST25DVChip chip = new ST25DVChip(id, 512, null);
        System.arraycopy(database, 0, chip.memory(), DATABASE_ADDRESS, database.length);
        ST25DVChip.placeInField(chip);
        return chip;
    }

    static Tag tag(byte[] id) {
        return Tag.createMockTag(id, new int[]{5}, new Bundle[]{new Bundle()}, 0L);
    }

    /** The NDEF_DISCOVERED intent: the autostart URL record, then the database record. */
    static Intent ndefIntent(byte[] id, byte[] database) {
        NdefMessage message = new NdefMessage(NdefRecord.createUri(URL),
                NdefRecord.createMime("application/octet-stream", database));
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message})
                .putExtra(NfcAdapter.EXTRA_TAG, tag(id));
    }
}
