// Part of the stand-in for Cloud Functions (firebase-functions is not served here; see
// FirebaseFunctions): the server's database trigger that answers a saved AIS configuration. When a
// configuration appears at AIS/USERSAVEDCONFIGS/<uid>/<key> without an encodedConfig child, it
// writes AIS/USERSAVEDCONFIGS/<uid>/<key>/encodedConfig: the Base64 of the $POSG programming
// sentences (password sentences included, CR LF terminated, in order) that the app's own
// MessageSequenceCreationFactory.createProgramMessageSequence makes for those settings and the
// device's firmware, the same sequence the WiFi job sends. The USB job writes that text into the
// device's configuration file on the disk. A configuration that cannot be encoded (no firmware
// version, non-numeric dimensions) gets no encodedConfig; the reason is logged.
package com.google.firebase.functions;

import android.util.Base64;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.firmware.FirmwareFeatures;
import peldario.com.oceansignalsdk.nmea.MessageSequenceCreationFactory;

public class EncodedConfigWriter {
    private static final String TAG = "EncodedConfigWriter";
    private static final String CONFIGS = "AIS/USERSAVEDCONFIGS";
    private static final String ENCODED_CONFIG = "encodedConfig";
    private static final String DEVICE_STRUCTURE = "mAISDeviceDataStructure";

    private EncodedConfigWriter() {
    }

    /** Called by FirebaseDatabase when its instance is made: the trigger watches the saved configurations. */
    public static void attach(final FirebaseDatabase database) {
        final Set<String> tried = new HashSet<>();
        database.getReference(CONFIGS).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot users) {
                for (DataSnapshot user : users.getChildren()) {
                    for (DataSnapshot config : user.getChildren()) {
                        String path = user.getKey() + "/" + config.getKey();
                        if (config.hasChild(ENCODED_CONFIG) || !tried.add(path)) {
                            continue;
                        }
                        try {
                            database.getReference(CONFIGS).child(path).child(ENCODED_CONFIG).setValue(encode(config));
                        } catch (Exception e) {
                            Log.e(TAG, "No encodedConfig for " + path, e);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.e(TAG, "Saved configurations unreadable: " + error);
            }
        });
    }

    private static String encode(DataSnapshot config) {
        // Read back as the app reads its saved configurations (ServerCommsHelper.retrieveUserConfigurations).
        AISDeviceDataStructure device = config.getValue(AISDeviceDataStructure.class);
        device.createAISDeviceDataStructureFromSnapshot(config.child(DEVICE_STRUCTURE));
        StringBuilder sentences = new StringBuilder();
        for (String entry : new MessageSequenceCreationFactory()
                .createProgramMessageSequence(device, new FirmwareFeatures(device.getFirmware()))) {
            sentences.append(entry);
        }
        return Base64.encodeToString(sentences.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
