// Part of the stand-in for Cloud Functions (firebase-functions is not served here; see
// FirebaseFunctions): the six callables the app names, each computed from the Realtime Database
// replacement for the signed-in user. Every call needs a signed-in user (UNAUTHENTICATED otherwise).
//
// Where they keep their data:
//   BEACON/USER_CONFIG/CREDITS/<uid>/configurationsLeft   configurations the user may still use
//   BEACON/USER_CONFIG/BY_USER/<uid>/<product>/<tac+serial>/token
//   BEACON/USER_CONFIG/BY_PRODUCT/<product>/<tac+serial>/<uid>/<token>/{beaconBasicInformation,
//       generalBeaconConfiguration, beaconRegistrationDetails, metadata}
//   BEACON/BEACONDATA/<product>/<tac+serial>/IDENTITY     {tac, serial, productCode, rakon}
//   BEACON/USER_OWNED/...                                  written by the app (addBeaconToAccount)
//
// reconcileBeaconSerial      records a beacon's identity, or checks it against the record:
//                            {completed: true}, or FAILED_PRECONDITION when the product code or
//                            oscillator serial differs from the record.
// deleteBeaconData           removes the user's ownership entries of that beacon: {completed: true},
//                            or NOT_FOUND when the user owns no such beacon.
// addUserBeaconConfigurations adds numberOfConfigurationsToAdd: {code: 200, configurationsLeft}.
// getBeaconUserConfigurationStatus  the purchase check: {code: 200, token, configurationsLeft} only
//                            when configurationsLeft > 0 (the token opens a configuration entry for
//                            this beacon, reusing the user's unprogrammed one), else {code: 400}.
// updateUserConfigurationState stores the four JSON strings under the entry of the token in the
//                            metadata: {code: 200}; {code: 404} for a token not issued to this user
//                            for this beacon. beaconProgrammed stays as the server holds it.
// userConfigurationBeaconProgrammed when the metadata says programmed and the entry was not yet,
//                            marks it programmed and uses up one configuration: {code: 200,
//                            configurationsLeft}; {code: 404} as above.
package com.google.firebase.functions;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Repo;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONException;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;

/**
 * Answers callable names in-process instead of sending them over HTTPS to a server as the real
 * FirebaseFunctions does: call picks a body by name, read fetches one database subtree once, and
 * the body's returned map becomes the HttpsCallableResult. A FirebaseFunctionsException thrown by
 * a body fails the task as it is, while any other exception or a cancelled read fails it as
 * INTERNAL with the cause's text attached. Writes go out through updateChildren or setValue, and
 * the task completes without waiting for them. Early failures (no user, unknown name) are posted
 * to the main looper rather than set inside call.
 */
class Callables {
    private static final String USER_CONFIG = "BEACON/USER_CONFIG";
    private static final String BEACON_DATA = "BEACON/BEACONDATA";
    private static final String USER_OWNED = "BEACON/USER_OWNED";

    private interface Body {
        Map<String, Object> run(DataSnapshot snapshot) throws Exception;
    }

    static Task<HttpsCallableResult> call(String name, Object data) {
        final TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            fail(source, new FirebaseFunctionsException("The function must be called while authenticated.",
                    FirebaseFunctionsException.Code.UNAUTHENTICATED, null));
            return source.getTask();
        }
        final String uid = user.getUid();
        @SuppressWarnings("unchecked")
        final Map<String, Object> args = data instanceof Map ? (Map<String, Object>) data : new HashMap<String, Object>();
        switch (name) {
            case "reconcileBeaconSerial":
                read(BEACON_DATA, source, snapshot -> reconcileBeaconSerial(args, snapshot));
                break;
            case "deleteBeaconData":
                read(USER_OWNED, source, snapshot -> deleteBeaconData(uid, args, snapshot));
                break;
            case "addUserBeaconConfigurations":
                read(USER_CONFIG, source, snapshot -> addUserBeaconConfigurations(uid, args, snapshot));
                break;
            case "getBeaconUserConfigurationStatus":
                read(USER_CONFIG, source, snapshot -> getBeaconUserConfigurationStatus(uid, args, snapshot));
                break;
            case "updateUserConfigurationState":
                read(USER_CONFIG, source, snapshot -> updateUserConfigurationState(uid, args, snapshot, false));
                break;
            case "userConfigurationBeaconProgrammed":
                read(USER_CONFIG, source, snapshot -> updateUserConfigurationState(uid, args, snapshot, true));
                break;
            default:
                fail(source, new FirebaseFunctionsException("NOT_FOUND", FirebaseFunctionsException.Code.NOT_FOUND, null));
        }
        return source.getTask();
    }

    /** Reads the subtree once (the answer comes on the main thread), runs the body on it. */
    private static void read(String path, final TaskCompletionSource<HttpsCallableResult> source, final Body body) {
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    source.setResult(new HttpsCallableResult(body.run(snapshot)));
                } catch (FirebaseFunctionsException e) {
                    source.setException(e);
                } catch (Exception e) {
                    source.setException(new FirebaseFunctionsException("INTERNAL", FirebaseFunctionsException.Code.INTERNAL, e.toString()));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                source.setException(new FirebaseFunctionsException("INTERNAL", FirebaseFunctionsException.Code.INTERNAL, error.getMessage()));
            }
        });
    }

    private static void fail(final TaskCompletionSource<HttpsCallableResult> source, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setException(e);
            }
        });
    }

    // ---- the callables ----

    private static Map<String, Object> reconcileBeaconSerial(Map<String, Object> args, DataSnapshot beaconData) throws Exception {
        String tac = required(args, "tac");
        String serial = required(args, "serial");
        String productName = required(args, "productName");
        String productCode = string(args.get("productCode"));
        String rakon = string(args.get("rakon"));
        String key = tacAndSerial(productName, serial, tac, productCode, rakon);

        DataSnapshot identity = beaconData.child(productName).child(key).child("IDENTITY");
        if (identity.exists()) {
            String knownCode = identity.child("productCode").getValue(String.class);
            String knownRakon = identity.child("rakon").getValue(String.class);
            if ((knownCode != null && productCode != null && !knownCode.equals(productCode))
                    || (knownRakon != null && rakon != null && !knownRakon.equals(rakon))) {
                throw new FirebaseFunctionsException("Beacon " + key + " (" + productName
                        + ") does not match the beacon on record with that serial number.",
                        FirebaseFunctionsException.Code.FAILED_PRECONDITION, null);
            }
        }
        Map<String, Object> record = new HashMap<>();
        record.put("tac", tac);
        record.put("serial", serial);
        record.put("productCode", productCode != null ? productCode : identity.child("productCode").getValue(String.class));
        record.put("rakon", rakon != null ? rakon : identity.child("rakon").getValue(String.class));
        Map<String, Object> update = new HashMap<>();
        update.put(productName + "/" + key + "/IDENTITY", record);
        FirebaseDatabase.getInstance().getReference(BEACON_DATA).updateChildren(update);

        Map<String, Object> result = new HashMap<>();
        result.put("completed", true);
        return result;
    }

    private static Map<String, Object> deleteBeaconData(String uid, Map<String, Object> args, DataSnapshot owned) throws Exception {
        String tac = string(args.get("tac"));
        String serial = required(args, "serial");
        String productName = required(args, "productName");
        String key = tacAndSerial(productName, serial, tac, string(args.get("productCode")), null);

        Map<String, Object> update = new HashMap<>();
        for (DataSnapshot entry : owned.child("BY_USER").child(uid).getChildren()) {
            if (serial.equals(entry.child("serialNumber").getValue()) && productName.equals(entry.child("productName").getValue())) {
                update.put("BY_USER/" + uid + "/" + entry.getKey(), null);
            }
        }
        if (update.isEmpty()) {
            throw new FirebaseFunctionsException("Beacon " + serial + " (" + productName + ") is not on this account.",
                    FirebaseFunctionsException.Code.NOT_FOUND, null);
        }
        for (String serialKey : new String[]{serial, key}) {
            if (uid.equals(owned.child("BY_PRODUCT").child(productName).child(serialKey).child("userid").getValue())) {
                update.put("BY_PRODUCT/" + productName + "/" + serialKey, null);
            }
        }
        FirebaseDatabase.getInstance().getReference(USER_OWNED).updateChildren(update);

        Map<String, Object> result = new HashMap<>();
        result.put("completed", true);
        return result;
    }

    private static Map<String, Object> addUserBeaconConfigurations(String uid, Map<String, Object> args, DataSnapshot userConfig) throws Exception {
        Object number = args.get("numberOfConfigurationsToAdd");
        if (!(number instanceof Integer || number instanceof Long) || ((Number) number).longValue() <= 0) {
            throw new FirebaseFunctionsException("numberOfConfigurationsToAdd must be a positive whole number.",
                    FirebaseFunctionsException.Code.INVALID_ARGUMENT, null);
        }
        long left = configurationsLeft(uid, userConfig) + ((Number) number).longValue();
        FirebaseDatabase.getInstance().getReference(USER_CONFIG).child("CREDITS").child(uid).child("configurationsLeft").setValue(left);

        Map<String, Object> result = new HashMap<>();
        result.put("code", 200);
        result.put("configurationsLeft", left);
        return result;
    }

    private static Map<String, Object> getBeaconUserConfigurationStatus(String uid, Map<String, Object> args, DataSnapshot userConfig) throws Exception {
        Map<String, Object> beacon = beaconArgument(args.get("beaconBasicInformation"));
        String productName = required(beacon, "productName");
        String key = tacAndSerial(productName, required(beacon, "serialNumber"), string(beacon.get("tac")),
                string(beacon.get("productCode")), string(beacon.get("rakon")));
        long left = configurationsLeft(uid, userConfig);

        Map<String, Object> result = new HashMap<>();
        if (left <= 0) {
            result.put("code", 400);
            result.put("message", "No configurations left");
            return result;
        }
        String token = userConfig.child("BY_USER").child(uid).child(productName).child(key).child("token").getValue(String.class);
        DataSnapshot entry = token == null ? null
                : userConfig.child("BY_PRODUCT").child(productName).child(key).child(uid).child(token);
        if (entry == null || !entry.exists() || Boolean.TRUE.equals(entry.child("metadata/beaconProgrammed").getValue())) {
            token = FirebaseDatabase.getInstance().getReference(USER_CONFIG).push().getKey();
            Map<String, Object> metadata = new HashMap<>();
            metadata.put("token", token);
            metadata.put("beaconProgrammed", false);
            Map<String, Object> update = new HashMap<>();
            update.put("BY_USER/" + uid + "/" + productName + "/" + key + "/token", token);
            String entryPath = "BY_PRODUCT/" + productName + "/" + key + "/" + uid + "/" + token;
            update.put(entryPath + "/beaconBasicInformation", beacon);
            update.put(entryPath + "/metadata", metadata);
            FirebaseDatabase.getInstance().getReference(USER_CONFIG).updateChildren(update);
        }
        result.put("code", 200);
        result.put("token", token);
        result.put("configurationsLeft", left);
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> updateUserConfigurationState(String uid, Map<String, Object> args, DataSnapshot userConfig,
                                                                    boolean programmedReport) throws Exception {
        Map<String, Object> beacon = (Map<String, Object>) parse(required(args, "beaconBasicInformation"));
        Map<String, Object> metadata = (Map<String, Object>) parse(required(args, "beaconConfigurationMetaData"));
        String productName = required(beacon, "productName");
        String key = tacAndSerial(productName, required(beacon, "serialNumber"), string(beacon.get("tac")),
                string(beacon.get("productCode")), string(beacon.get("rakon")));
        String token = string(metadata.get("token"));

        Map<String, Object> result = new HashMap<>();
        String issued = userConfig.child("BY_USER").child(uid).child(productName).child(key).child("token").getValue(String.class);
        DataSnapshot entry = userConfig.child("BY_PRODUCT").child(productName).child(key).child(uid).child(token == null ? "-" : token);
        if (token == null || !token.equals(issued) || !entry.exists()) {
            result.put("code", 404);
            result.put("message", "No configuration with this token for this beacon");
            return result;
        }
        boolean wasProgrammed = Boolean.TRUE.equals(entry.child("metadata/beaconProgrammed").getValue());
        boolean nowProgrammed = wasProgrammed;
        long left = configurationsLeft(uid, userConfig);
        Map<String, Object> update = new HashMap<>();
        if (programmedReport && !wasProgrammed && Boolean.TRUE.equals(metadata.get("beaconProgrammed"))) {
            nowProgrammed = true;
            left = Math.max(0, left - 1);
            update.put("CREDITS/" + uid + "/configurationsLeft", left);
        }
        metadata.put("beaconProgrammed", nowProgrammed);

        String entryPath = "BY_PRODUCT/" + productName + "/" + key + "/" + uid + "/" + token;
        beacon.remove("tacAndSerial");
        update.put(entryPath + "/beaconBasicInformation", beacon);
        update.put(entryPath + "/metadata", metadata);
        if (!programmedReport) {
            for (String part : new String[]{"generalBeaconConfiguration", "beaconRegistrationDetails"}) {
                if (args.get(part) instanceof String) {
                    update.put(entryPath + "/" + part, parse((String) args.get(part)));
                }
            }
        }
        FirebaseDatabase.getInstance().getReference(USER_CONFIG).updateChildren(update);

        result.put("code", 200);
        if (programmedReport) {
            result.put("configurationsLeft", left);
        }
        return result;
    }

    // ---- helpers ----

    private static long configurationsLeft(String uid, DataSnapshot userConfig) {
        Long left = userConfig.child("CREDITS").child(uid).child("configurationsLeft").getValue(Long.class);
        return left == null ? 0 : left;
    }

    /** The same key the app uses for a beacon (BeaconBasicInformation.getTacAndSerial). */
    private static String tacAndSerial(String productName, String serial, String tac, String productCode, String rakon) {
        return new BeaconBasicInformation(productName, serial, tac, productCode, rakon).getTacAndSerial();
    }

    /** The map from BeaconBasicInformation.convertToMap, in the names the database stores it under. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> beaconArgument(Object value) throws FirebaseFunctionsException {
        if (!(value instanceof Map)) {
            throw new FirebaseFunctionsException("beaconBasicInformation is missing.", FirebaseFunctionsException.Code.INVALID_ARGUMENT, null);
        }
        Map<String, Object> in = (Map<String, Object>) value;
        Map<String, Object> beacon = new HashMap<>();
        beacon.put("productName", in.get("productName"));
        beacon.put("serialNumber", in.get("serialNumber"));
        beacon.put("tac", in.get("tac"));
        beacon.put("productCode", in.get("productCode"));
        beacon.put("rakon", in.get("rakonSerialNumber"));
        return beacon;
    }

    private static String required(Map<String, Object> args, String name) throws FirebaseFunctionsException {
        String value = string(args.get(name));
        if (value == null || value.isEmpty()) {
            throw new FirebaseFunctionsException(name + " is missing.", FirebaseFunctionsException.Code.INVALID_ARGUMENT, null);
        }
        return value;
    }

    private static String string(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** A JSON text (as the app's Gson writes it) to Map/List/Long/Double/Boolean/String. */
    private static Object parse(String json) throws JSONException {
        return Repo.fromJson(new JSONTokener(json).nextValue());
    }
}
