/*
 * Signs users in to Firebase Authentication and keeps the signed-in user in mCurrentUser, using
 * email and password, anonymous sign-in, a custom token or a phone second factor. It reads and
 * writes Realtime Database nodes for AIS MMSI programming, saved device settings, beacon
 * ownership, test results, statistics and EULA acceptance. Most database paths are built from the
 * path constants plus the current uid, so those methods need a signed-in user first. Results
 * arrive asynchronously through listener interfaces passed to a constructor or to each call. MMSI
 * programming runs verifyMMSI, then completeProgramming or resetProgramming. Cloud Function calls
 * return Tasks whose results and errors both become JSONObjects.
 */
package peldario.com.oceansignalsdk.networking.external;

import EvmeMex.datastructures.beacon.BeaconConfigurationMetaData;
import EvmeMex.datastructures.beacon.BeaconRegistrationDetails;
import EvmeMex.datastructures.beacon.RemoteActions;
import EvmeMex.generalfactories.GenericCustomSerializer;
import EvmeMex.networking.external.RemoteCommand;
import EvmeMex.networking.external.ResponseStatus;
import EvmeMex.oceanprotocol.configurations.Epirb3Configuration;
import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfigurationMapper;
import EvmeMex.oceanprotocol.configurations.Plb3Configuration;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthMultiFactorException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.MultiFactorAssertion;
import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.MultiFactorSession;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.PhoneMultiFactorAssertion;
import com.google.firebase.auth.PhoneMultiFactorGenerator;
import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import peldario.com.oceansignalsdk.beacon.database.Mob2GnssFlags;
import peldario.com.oceansignalsdk.beacon.database.Plb3GnssFlags;
import peldario.com.oceansignalsdk.datastructures.account.AccountInformation;
import peldario.com.oceansignalsdk.datastructures.account.ProductRegistrationInfo;
import peldario.com.oceansignalsdk.datastructures.ais.AISDeviceDataStructure;
import peldario.com.oceansignalsdk.datastructures.ais.RunModeSettings;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconBasicInformation;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconGeneralStatistics;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconGnssTestResult;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconSelfTestResult;
import peldario.com.oceansignalsdk.datastructures.beacon.BeaconTestResult;
import peldario.com.oceansignalsdk.datastructures.firmware.Firmware;
import peldario.com.oceansignalsdk.networking.internal.RestfulCaller;
import peldario.com.oceansignalsdk.networking.internal.RestfulCallerCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own user, listeners and phone verification id. The persistence flag is
 * static, so all instances in the process share it.
 */
public class ServerCommsHelper {
    //Beacon Default Paths
    private final String DATABASE_PATH_TO_MMSI = "AIS/MMSI";
    /**
     * Saved AIS configurations live under this path plus the uid, one push-keyed child per save.
     * saveUserSettings writes such a child and retrieveUserConfigurations reads them all back.
     */
    private final String DATABASE_PATH_TO_CONFIGS = "AIS/USERSAVEDCONFIGS";
    private final String DATABASE_PATH_TO_RUN_MODE_SETTINGS = "AIS/RUNMODESETTINGS";
    private final String DATABASE_PATH_TO_USERS = "USERS";
    /**
     * Ends with a slash because checkFirmware appends the software name directly, so a name of "X"
     * reads the node "SOFTWARE/X".
     */
    private final String DATABASE_PATH_TO_SOFTWARE = "SOFTWARE/";

    //database key names
    private final String encodedConfig = "encodedConfig";
    /**
     * Child keys written under USERS/<uid>: saveMessagingToken stores the token under FCMTOKEN and
     * setUserEmail stores the address under EMAIL.
     */
    private final String TokenKey = "FCMTOKEN";
    private final String UserEmail = "EMAIL";
    /**
     * Child keys of an entry at AIS/MMSI/<mmsi>: the state, the uid of the user holding it and the
     * vendor. After a release request it also holds the uid of the previous holder.
     */
    private final String MMSI_STATE_KEY = "state";
    private final String VENDOR = "vendor";
    private final String USER_UID_KEY = "userid";
    private final String PREVIOUS_OWNER = "previousOwner";
    /**
     * reserveMMSI writes isReserved, setMMSI writes isSet and requestMMSIRelease writes
     * requestClear. The released value is only read here, by getMMSIState.
     */
    private final String MMSI_STATE_VALUE_RESERVED = "isReserved";
    private final String MMSI_STATE_VALUE_REQUEST_CLEAR = "requestClear";
    private final String MMSI_STATE_VALUE_SET = "isSet";
    private final String MMSI_STATE_VALUE_RELEASED = "released";
    /**
     * Name of the nested child that retrieveUserConfigurations passes to
     * createAISDeviceDataStructureFromSnapshot after the generic mapping of each saved entry.
     */
    private final String AISDEVICEDATASTRUCTURE = "mAISDeviceDataStructure";
    private String TAG = ServerCommsHelper.class.getName();

    //Firebase Elements
    private final String DATABASE_PATH_TO_OWNED_BEACONS = "BEACON/USER_OWNED";
    /**
     * Ownership is indexed twice under BEACON/USER_OWNED. BY_PRODUCT/<product>/<serial>/userid
     * holds the owner uid, and BY_USER/<uid>/<pushKey> holds the BeaconBasicInformation;
     * addBeaconToAccount writes both in one update.
     */
    private final String DATABASE_PATH_TO_OWNED_BEACONS_BY_PRODUCT = "BY_PRODUCT";
    private final String DATABASE_PATH_TO_OWNED_BEACONS_BY_USER = "BY_USER";
    /**
     * Per-device data sits under BEACON/BEACONDATA/<product>/<serial>. Test results are pushed
     * entries under TESTRESULTS, and the statistics are a single object under GENERAL.
     */
    private final String DATABASE_PATH_TO_BEACON_DATA = "BEACON/BEACONDATA";
    /**
     * saveBeaconConfiguration writes under this node, using BY_PRODUCT and BY_USER sub-paths of
     * its own below it.
     */
    private final String DATABASE_PATH_TO_DEALER_CONFIG = "BEACON/DEALER_CONFIG";
    private final String GENERAL = "GENERAL";
    private final String DATABASE_PATH_TO_REGISTERED_PRODUCTS = "REGISTERED_PRODUCTS";
    private final String PRODUCTS = "PRODUCTS";
    private final String REGISTERED_PRODUCTS = "REGISTERED_PRODUCTS";
    private final String OWNED_PRODUCTS = "OWNED_PRODUCTS";
    private final String LEGAL = "LEGAL";
    /**
     * For each vendor brand this node holds currentEulaIndex and the texts under eulas/<index>. A
     * user's acceptance is stored separately at USERS/<uid>/LEGAL/EULA/<brand>/<index>.
     */
    private final String PATH_TO_EULA = "/STATICCONFIG/EULA/VENDOR";
    private final String EULA = "EULA";
    /**
     * Entries at BY_USER/<uid>/<product>/<beacon key> carry a token and the remoteControlAction
     * child. The matching state read by getUserPreviouslyConfiguredBeacons sits at
     * BY_PRODUCT/<product>/<beacon key>/<uid>/<token>.
     */
    private final String DATABASE_PATH_TO_USER_CONFIG = "/BEACON/USER_CONFIG/BY_USER";
    private final String DATABASE_PATH_TO_USER_CONFIG_BY_PRODUCT = "/BEACON/USER_CONFIG/BY_PRODUCT";
    private final String CONFIGURATIONS_LEFT = "configurationsLeft";
    /**
     * Static so that setPersistenceEnabled runs once per process. The database SDK accepts that
     * setting only before the instance is first used, and a later call throws.
     */
    private static boolean isPersistenceEnabled = false;
    //firebase references
    private FirebaseFunctions mFunctions = FirebaseFunctions.getInstance();
    /**
     * Kept in a field so that updateResponseInDatabase can detach and reattach the same listener
     * object around its own write.
     */
    private ValueEventListener mRemoteControllistener = null; // Store the listener
    private FirebaseDatabase mDatabase;
    private FirebaseUser mCurrentUser;
    private FirebaseAuth mAuth;
    private OnProgrammingStateChanged mProgrammingStateChangedListener;
    private OnAuthStateChanged mAuthStateChangedListener;
    /**
     * Written by the phone verification callbacks when a code is sent, and read when a typed code
     * is turned into a credential. It stays null until a code has been sent.
     */
    private String verificationId;
    /**
     * Non-null once startRemoteConfigurationListener has run; while it is set, further
     * registrations are refused.
     */
    private RemoteCommand mRemoteCommandCallback; // Store the callback

    /**
     * The only constructor that takes programming callbacks, which the MMSI and
     * saved-configuration methods report through.
     */
    public ServerCommsHelper(OnProgrammingStateChanged programmingStateChangedListener, OnAuthStateChanged authStateChanged) {
        mDatabase = FirebaseDatabase.getInstance();
        // Persistence must be switched on before any other call on the database instance, so this
        // step comes first in every constructor.
        if (!isPersistenceEnabled) {
            mDatabase.setPersistenceEnabled(true);
            isPersistenceEnabled = true;
        }

        mAuth = FirebaseAuth.getInstance();
        this.mProgrammingStateChangedListener = programmingStateChangedListener;
        this.mAuthStateChangedListener = authStateChanged;
        // Firebase Authentication restores an earlier session, so a user can already be present
        // here. checkAccountStatus dereferences the user, hence the null test.
        mCurrentUser = mAuth.getCurrentUser();
        if (mCurrentUser != null) {
            checkAccountStatus();
            Log.d("authtesting", "full constructor..." + mCurrentUser.getUid());
        } else {
            Log.d("authtesting", "full constructor...no user");
        }

    }

    /**
     * Leaves mProgrammingStateChangedListener null, so updateProgrammingStateListeners skips its
     * calls. Methods that call that listener directly need the first constructor.
     */
    public ServerCommsHelper(OnAuthStateChanged authStateChanged) {
        mDatabase = FirebaseDatabase.getInstance();
        if (!isPersistenceEnabled) {
            mDatabase.setPersistenceEnabled(true);
            isPersistenceEnabled = true;
        }
        mAuth = FirebaseAuth.getInstance();
        this.mAuthStateChangedListener = authStateChanged;

        mCurrentUser = mAuth.getCurrentUser();
        if (mCurrentUser != null) {
            checkAccountStatus();
            Log.d("authtesting", "currentUser startup:" + mCurrentUser.getUid());
        } else {
            Log.d("authtesting", "currentUser startup:no user");
        }

    }

    public ServerCommsHelper(OnSimpleAuthStateChanged authStateChanged) {
        mDatabase = FirebaseDatabase.getInstance();
        if (!isPersistenceEnabled) {
            mDatabase.setPersistenceEnabled(true);
            isPersistenceEnabled = true;
        }

        mAuth = FirebaseAuth.getInstance();
        mAuthStateChangedListener = (OnAuthStateChanged) authStateChanged;
        mCurrentUser = mAuth.getCurrentUser();
        if (mCurrentUser != null) {
            checkAccountStatus();
            Log.d("authtesting", "full constructor..." + mCurrentUser.getUid());
        } else {
            Log.d("authtesting", "full constructor...no user");
        }

    }

    /**
     * Reports sign-in to the auth listener together with the user's custom claims, and does
     * nothing when no user is held. Each successful sign-in path here ends by calling it.
     */
    public void refreshUserClaims() {
        if (mCurrentUser != null) {
            Log.d(TAG, "mCurrentUser.getUid():" + mCurrentUser.getUid());
            // Passing true forces a fresh ID token from the server, so claims changed on the
            // server since the last token are included.
            mCurrentUser.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                // A task that completes unsuccessfully skips this branch. The
                                // failure listener then reports the claims as null, so the
                                // listener hears once either way.
                                mAuthStateChangedListener.signInComplete(mCurrentUser.isAnonymous(), task.getResult().getClaims());
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            mAuthStateChangedListener.signInComplete(mCurrentUser.isAnonymous(), null);
                        }
                    });

        }
    }

    /**
     * With a kept user, the token is refreshed and claims reported as in refreshUserClaims. Without one, an
     * anonymous sign-in is started, which ends in the same signInComplete.
     */
    public void start() {
        if (mCurrentUser != null) {
            Log.d(TAG, "mCurrentUser.getUid():" + mCurrentUser.getUid());
            mCurrentUser.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                mAuthStateChangedListener.signInComplete(mCurrentUser.isAnonymous(), task.getResult().getClaims());
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            mAuthStateChangedListener.signInComplete(mCurrentUser.isAnonymous(), null);
                        }
                    });

        } else {
            // On success signInAnon stores the new user and calls refreshUserClaims, so the caller gets the
            // same callback as with a kept user.
            signInAnon();
        }
    }

    /**
     * With no user held, the app counts as anonymous, for example right after signOut.
     */
    public boolean isUserAnon() {
        if (mCurrentUser != null) {
            return mCurrentUser.isAnonymous();
        } else {
            return true;
        }
    }

    /**
     * Only non-anonymous users have an email to verify, so anonymous users produce no callback.
     * mCurrentUser must be non-null.
     */
    public void checkAccountStatus() {
        if (!mCurrentUser.isAnonymous()) {
            if (mAuthStateChangedListener != null) {
                mAuthStateChangedListener.onUserEmailIsVerified(mCurrentUser.isEmailVerified());
            }
        }
    }

    /**
     * The mail goes to the current user's address. The listener gets true on success and false on
     * failure, and the exception goes to the log.
     */
    public void sendVerificationEmail() {

        mCurrentUser.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Email Verification email sent
                    if (mAuthStateChangedListener != null) {
                        mAuthStateChangedListener.onUserVerificationEmailHasBeenSent(true);
                    }
                } else {
                    Log.e(TAG, "sendEmailVerification", task.getException());
                    if (mAuthStateChangedListener != null) {
                        mAuthStateChangedListener.onUserVerificationEmailHasBeenSent(false);
                    }
                }


            }
        });
    }

    /**
     * Anonymous users have no email, so they get an empty string.
     */
    public String getUserEmail() {
        if (!mCurrentUser.isAnonymous()) {
            return mCurrentUser.getEmail();
        } else {
            return "";
        }
    }

    /**
     * Writes to USERS/<uid>/EMAIL; the completion result is ignored.
     */
    public void setUserEmail(String email) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference userRegRef = database.getReference(DATABASE_PATH_TO_USERS + "/" + mCurrentUser.getUid());
        Log.d(TAG, "request saveMessagingToken");
        userRegRef.child(UserEmail).setValue(email, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, DatabaseReference ref) {

            }
        });
    }

    /**
     * There are three outcomes. Success stores the user and continues with refreshUserClaims. An
     * account with a second factor yields a resolver for the phone challenge. Any other failure
     * reports SIGN_IN_ERROR with the message and the entered credentials.
     */
    public void signIn(String email, String password) {
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithEmail:success");
                            mCurrentUser = mAuth.getCurrentUser();
                            refreshUserClaims();
                        } else if (task.getException() instanceof FirebaseAuthMultiFactorException) {
                            // The listener must keep this resolver and hand it back to
                            // resolveSignInChallengeWithVerificationCode or
                            // resolveSignInChallengeWithCredential to finish the sign-in.
                            MultiFactorResolver resolver = ((FirebaseAuthMultiFactorException) task.getException()).getResolver();
                            mAuthStateChangedListener.signInSecondFactorChallenge(resolver);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithEmail:failure", task.getException());
                            mAuthStateChangedListener.signInFailed(OnProgrammingStateChanged.Error.SIGN_IN_ERROR, task.getException().getLocalizedMessage(), email, password);
                        }

                    }
                });
    }

    /**
     * start uses this when no session was restored. On failure CANT_CONNECT is reported with null
     * credentials.
     */
    public void signInAnon() {
        mAuth.signInAnonymously()
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            mCurrentUser = mAuth.getCurrentUser();
                            Log.d("authtesting", "currentUser sign in anon:" + mCurrentUser.getUid());
                            Log.d(TAG, "signInAnonymously:success");
                            refreshUserClaims();
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInAnonymously:failure", task.getException());
                            mAuthStateChangedListener.signInFailed(OnProgrammingStateChanged.Error.CANT_CONNECT, task.getException().getLocalizedMessage(), null, null);

                        }

                    }
                });

    }

    /**
     * Handles outcomes like signIn, except that failures go to signInWithTokenFailed with the
     * exception text. signInACR passes in the token it fetches.
     */
    public void signInWithToken(String token) {

        mAuth.signInWithCustomToken(token)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithToken:success");
                            mCurrentUser = mAuth.getCurrentUser();
                            refreshUserClaims();
                        } else if (task.getException() instanceof FirebaseAuthMultiFactorException) {
                            MultiFactorResolver resolver = ((FirebaseAuthMultiFactorException) task.getException()).getResolver();
                            mAuthStateChangedListener.signInSecondFactorChallenge(resolver);
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithEmail:failure", task.getException());
                            mAuthStateChangedListener.signInWithTokenFailed(task.getException().toString());

                        }

                    }
                });

    }

    /**
     * Stores the messaging token at USERS/<uid>/FCMTOKEN, replacing any earlier value.
     */
    public void saveMessagingToken(String token) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference userRegRef = database.getReference(DATABASE_PATH_TO_USERS + "/" + mCurrentUser.getUid());

        Log.d(TAG, "request saveMessagingToken");

        userRegRef.child(TokenKey).setValue(token, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, DatabaseReference ref) {

            }
        });

    }

    /**
     * Asks for an MMSI held by another user to be freed. The entry's state becomes requestClear,
     * the old holder is kept as previousOwner, and the current uid becomes the holder. A missing
     * entry causes no write and no callback.
     */
    public void requestMMSIRelease(String theMMSI) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference myRef = database.getReference(DATABASE_PATH_TO_MMSI).child(theMMSI);

        Log.d(TAG, "request release MMSI");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Log.d(TAG, "MMSi exists!");
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put(MMSI_STATE_KEY, MMSI_STATE_VALUE_REQUEST_CLEAR);
                    // The old holder is read from the snapshot before the same update overwrites
                    // the uid, so it survives as previousOwner.
                    childUpdates.put(PREVIOUS_OWNER, dataSnapshot.child(USER_UID_KEY).getValue().toString());
                    childUpdates.put(USER_UID_KEY, mCurrentUser.getUid());
                    // MMSI_REQUEST_CLEAR is reported whether or not the write failed; the error
                    // only reaches the log.
                    myRef.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError error, DatabaseReference ref) {
                            updateProgrammingStateListeners(OnProgrammingStateChanged.Status.MMSI_REQUEST_CLEAR);
                            Log.d(TAG, "reserveMMSI onComplete Error = " + error);
                        }
                    });

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "Value was set. Error = " + databaseError);
            }
        });
    }

    /**
     * Only an entry held by a different uid blocks programming, with MMSI_ALREADY_SET. A missing
     * entry, an entry without a uid, or one held by this user reports MMSI_NOT_USED and then
     * reserves the number for this user with the vendor.
     */
    public void verifyMMSI(String theMMSI, String theVendor) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference myRef = database.getReference(DATABASE_PATH_TO_MMSI).child(theMMSI);
        // keepSynced keeps this location mirrored in the local cache while the app runs, so reads
        // here and later can be served from fresh cached data.
        myRef.keepSynced(true);
        Log.d(TAG, "verifying MMSI");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Log.d(TAG, "this exists!");
                    // For example, an entry held by uid A and read by user B ends with
                    // MMSI_ALREADY_SET, while user A falls through to re-reserving it.
                    if (dataSnapshot.child(USER_UID_KEY).getValue() != null) {
                        if (!dataSnapshot.child(USER_UID_KEY).getValue().toString().equals(mCurrentUser.getUid())) {
                            mProgrammingStateChangedListener.onFirebaseError(OnProgrammingStateChanged.Error.MMSI_ALREADY_SET);
                        } else {
                            //the mmsi entry belongs to this user, so let the device be programmed with it again
                            Log.d(TAG, "mmsi exists, but either has no user id attached or has been programmed by this user already, so we will let them program the same MMSI into this unit again");
                            updateProgrammingStateListeners(OnProgrammingStateChanged.Status.MMSI_NOT_USED);
                            reserveMMSI(theMMSI, theVendor);
                        }
                    } else {
                        //the mmsi is registered without a uid, so allow the unit to be programmed
                        Log.d(TAG, "mmsi exists, but either has no user id attached or has been programmed by this user already, so we will let them program the same MMSI into this unit again");
                        updateProgrammingStateListeners(OnProgrammingStateChanged.Status.MMSI_NOT_USED);
                        reserveMMSI(theMMSI, theVendor);
                    }
                } else {
                    Log.d(TAG, "does not exist");
                    updateProgrammingStateListeners(OnProgrammingStateChanged.Status.MMSI_NOT_USED);
                    reserveMMSI(theMMSI, theVendor);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "Value was set. Error = " + databaseError);
            }
        });
    }

    /**
     * Aborts programming by deleting the whole MMSI entry.
     */
    public void resetProgramming(String theMMSI) {
        clearMMSI(theMMSI);
    }

    /**
     * Finishes programming by marking the reserved entry as set.
     */
    public void completeProgramming(String theMMSI) {

        setMMSI(theMMSI);
    }

    /**
     * Removes the MMSI entry from the database.
     *
     * @param theMMSI is the mmsi number to be cleared
     */
    private void clearMMSI(String theMMSI) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(DATABASE_PATH_TO_MMSI + "/" + theMMSI);
        myRef.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, DatabaseReference ref) {
                // MMSI_PROGRAM_ABORT goes out even when the removal failed.
                updateProgrammingStateListeners(OnProgrammingStateChanged.Status.MMSI_PROGRAM_ABORT);
                Log.d(TAG, "clearMMSI onComplete Error = " + error);
            }
        });
    }

    /**
     * Adds the MMSI to the AIS list, but does not set it as permenant.
     * It can succesfully be deleted after being put on the server.
     * The entry is marked with the reserved state, the current user id and the vendor.
     */
    private void reserveMMSI(String theMMSI, String theVendor) {
        // updateChildren touches only these three keys, so a previousOwner left by a release
        // request stays on the entry.
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference myRef = database.getReference(DATABASE_PATH_TO_MMSI + "/" + theMMSI);
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(USER_UID_KEY, mCurrentUser.getUid());
        childUpdates.put(MMSI_STATE_KEY, MMSI_STATE_VALUE_RESERVED);
        childUpdates.put(VENDOR, theVendor);

        myRef.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, DatabaseReference ref) {
                // MMSI_RESERVED is reported even if the update failed.
                updateProgrammingStateListeners(OnProgrammingStateChanged.Status.MMSI_RESERVED);
                Log.d(TAG, "reserveMMSI onComplete Error = " + error);
            }
        });

    }

    /**
     * Marks the mmsi in the server as set.
     *
     * @param theMMSI is the mmsi number to be marked as set
     */
    private void setMMSI(String theMMSI) {
        Log.d(TAG, "setMMSI " + theMMSI);

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference(DATABASE_PATH_TO_MMSI);

        // Only the state key changes, so the holder uid and vendor written by reserveMMSI remain.
        ref.child(theMMSI).child(MMSI_STATE_KEY).setValue(MMSI_STATE_VALUE_SET, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, DatabaseReference ref) {
                updateProgrammingStateListeners(OnProgrammingStateChanged.Status.MMSI_SET);
                Log.d(TAG, "setMMSI onComplete Error = " + error);
            }
        });

    }

    /**
     * Saves the device settings as a new pushed child of the user's config list. Before the write
     * it starts watching that child's encodedConfig value.
     */
    public void saveUserSettings(AISDeviceDataStructure ads_ds) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference(DATABASE_PATH_TO_CONFIGS + "/" + mCurrentUser.getUid());

        // push() only creates a key on the client and writes nothing. This lets the listener
        // attach to the future entry's path before setValue stores it.
        DatabaseReference smallRef = ref.push();
        String pushKey = smallRef.getKey();
        // The listener stays attached after the first value, so every later change to
        // encodedConfig calls base64EncodingReceived again.
        listenForBase64EncodedData(pushKey);
        ref.child(pushKey).setValue(ads_ds, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, DatabaseReference ref) {
                updateProgrammingStateListeners(OnProgrammingStateChanged.Status.DATA_SAVED);
                Log.d(TAG, "settings onComplete Error = " + error);
            }
        });

    }

    /**
     * Reads all saved configurations once. An empty list gives null. When a child fails to
     * convert, the entries read before it are returned if there are any, otherwise null.
     */
    public void retrieveUserConfigurations(OnDeviceHistoryRetreived deviceHistoryRetrievedListener) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference(DATABASE_PATH_TO_CONFIGS + "/" + mCurrentUser.getUid());
        ref.keepSynced(true);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ArrayList<AISDeviceDataStructure> toReturn = new ArrayList<>();

                if (dataSnapshot.exists()) {
                    try {
                        for (DataSnapshot snap : dataSnapshot.getChildren()) {
                            AISDeviceDataStructure tmp = snap.getValue(AISDeviceDataStructure.class);
                            // After the generic mapping, the nested child is handed to the object
                            // so it can fill itself from that snapshot.
                            tmp.createAISDeviceDataStructureFromSnapshot(snap.child(AISDEVICEDATASTRUCTURE));
                            toReturn.add(tmp);
                        }
                        deviceHistoryRetrievedListener.onDeviceHistory(toReturn);
                    } catch (Exception e) {
                        if (toReturn.size() != 0) {
                            deviceHistoryRetrievedListener.onDeviceHistory(toReturn);
                        } else {
                            deviceHistoryRetrievedListener.onDeviceHistory(null);
                        }


                    }

                } else {
                    deviceHistoryRetrievedListener.onDeviceHistory(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "Value was set. Error = " + databaseError);
            }
        });
    }

    /**
     * Attaches a new credential to the current user. On success the linked user's email is written
     * to USERS/<uid>/EMAIL and the caller's extras are handed back unchanged. A failure reports
     * the exception message.
     */
    public void linkAccounts(AuthCredential credential, Bundle extras) {

        mCurrentUser.linkWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "linkWithCredential:success");
                            FirebaseUser user = task.getResult().getUser();
                            setUserEmail(user.getEmail());
                            Log.d("authtesting", "link:" + user.getUid());
                            mAuthStateChangedListener.accountsLinked(extras);
                        } else {
                            Log.w(TAG, "linkWithCredential:failure", task.getException());
                            mAuthStateChangedListener.accountsLinkedError(task.getException().getMessage());

                        }
                    }
                });
    }


    /**
     * The null check lets instances built without programming callbacks use the MMSI and save
     * methods without failing at this step.
     */
    public void updateProgrammingStateListeners(OnProgrammingStateChanged.Status theStatus) {
        if (null != mProgrammingStateChangedListener) {
            mProgrammingStateChangedListener.onStateUpdated(theStatus);
        }
    }

    /**
     * Maps a stored MMSI state to a status for this user. Released gives MMSI_RELEASED, and
     * isReserved held by this uid gives MMSI_RESERVED. isReserved held by someone else, or any
     * other state, gives MMSI_SET. A missing entry gives MMSI_NOT_USED.
     */
    public void getMMSIState(String theMMSI) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference myRef = database.getReference(DATABASE_PATH_TO_MMSI).child(theMMSI);
        myRef.keepSynced(true);
        Log.d(TAG, "getMMSIState");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The entry must have a state child; its value is turned into a string before
                    // any comparison.
                    String stateFromDb = dataSnapshot.child(MMSI_STATE_KEY).getValue().toString();
                    Log.d(TAG, "getMMSIState exists!");
                    if (stateFromDb.equals(MMSI_STATE_VALUE_RELEASED)) {
                        mProgrammingStateChangedListener.onMMSIStateUpdated(OnProgrammingStateChanged.Status.MMSI_RELEASED);
                    } else {
                        if (stateFromDb.equals(MMSI_STATE_VALUE_RESERVED)) {
                            if (dataSnapshot.child(USER_UID_KEY).getValue().toString().equals(mCurrentUser.getUid())) {
                                mProgrammingStateChangedListener.onMMSIStateUpdated(OnProgrammingStateChanged.Status.MMSI_RESERVED);
                            } else {
                                mProgrammingStateChangedListener.onMMSIStateUpdated(OnProgrammingStateChanged.Status.MMSI_SET);
                            }
                        } else {
                            mProgrammingStateChangedListener.onMMSIStateUpdated(OnProgrammingStateChanged.Status.MMSI_SET);
                        }
                    }
                } else {
                    Log.d(TAG, "does not exist");
                    mProgrammingStateChangedListener.onMMSIStateUpdated(OnProgrammingStateChanged.Status.MMSI_NOT_USED);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "Value was set. Error = " + databaseError);
            }
        });
    }

    /**
     * Watches AIS/USERSAVEDCONFIGS/<uid>/<pushKey>/encodedConfig with a lasting listener. Whenever
     * a value is present, it is passed on as a string.
     */
    public void listenForBase64EncodedData(String thePushKey) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();

        String urlPath = String.format("%s/%s/%s/%s", DATABASE_PATH_TO_CONFIGS, mCurrentUser.getUid(), thePushKey, encodedConfig);

        DatabaseReference myRef = database.getReference(urlPath);
        Log.d(TAG, "listenForBase64EncodedData");
        myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // toString is applied to whatever value is stored, so a non-string value still
                    // arrives as text.
                    mProgrammingStateChangedListener.base64EncodingReceived(dataSnapshot.getValue().toString());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "Value was set. Error = " + databaseError);
            }
        });
    }

    /**
     * The listener hears passwordResetComplete, or passwordResetFailed with the localized message.
     */
    public void resetUserPassword(String email) {


        mAuth.sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Email sent.");
                            mAuthStateChangedListener.passwordResetComplete();

                        } else {
                            mAuthStateChangedListener.passwordResetFailed(task.getException().getLocalizedMessage());
                        }

                    }
                });


    }

    /**
     * After signOut the SDK has no current user, so mCurrentUser becomes null. Methods that read
     * the uid then need a new sign-in, and isUserAnon returns true.
     */
    public void signOut() {

        mAuth.signOut();
        mCurrentUser = mAuth.getCurrentUser();
    }

    /**
     * Hands the raw snapshot of /STATICCONFIG/account_data to the callback. An absent node and a
     * cancelled read both give onNoAccountStaticInformationAvailable.
     */
    public void getAccountStaticInformation(AccountOptions callback) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("/STATICCONFIG/account_data/");

        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    callback.onAccountStaticInformation(snapshot);
                } else {
                    callback.onNoAccountStaticInformationAvailable();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.d(TAG, "Value was set. Error = " + error);
                callback.onNoAccountStaticInformationAvailable();
            }
        });
    }

    /**
     * updateChildren with the single key "/<uid>" replaces the whole USERS/<uid> node with the
     * serialized object. Children written there by other methods, such as the token, email, EULA
     * and product entries, remain only as far as AccountInformation carries them.
     */
    public void updateAccountInfo(AccountInformation theAccountInformation) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference userListRef = database.getReference(DATABASE_PATH_TO_USERS);
        Map<String, Object> userMap = new HashMap<>();
        userMap.put("/" + mCurrentUser.getUid(), theAccountInformation);
        userListRef.updateChildren(userMap);
    }

    /**
     * Reads USERS/<uid> as AccountInformation; a missing node and a cancelled read both give null.
     */
    public void getUserAccountDetails(AccountOptions callback) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("/USERS/" + mCurrentUser.getUid());

        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    AccountInformation ai = snapshot.getValue(AccountInformation.class);
                    callback.onExistingAccountInformationRetrieved(ai);
                } else {
                    callback.onExistingAccountInformationRetrieved(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.d(TAG, "Value was set. Error = " + error);
                callback.onExistingAccountInformationRetrieved(null);
            }
        });
    }

    /**
     * Reads SOFTWARE/<name> as a Firmware description; a missing node and a cancelled read both
     * give null.
     */
    public void checkFirmware(String softwareName, FirmwareUpdate callback) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(DATABASE_PATH_TO_SOFTWARE + softwareName);
        myRef.keepSynced(true);
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                if (snapshot.exists()) {
                    Firmware newFirmware = snapshot.getValue(Firmware.class);
                    callback.onLatestFirmwareVersion(newFirmware);
                } else {
                    callback.onLatestFirmwareVersion(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.d(TAG, "Value was set. Error = " + error);
                callback.onLatestFirmwareVersion(null);
            }
        });
    }

    /**
     * Replaces the user's single run mode settings object; the result is only logged.
     */
    public void saveUserRunModeSettings(RunModeSettings runModeSettings) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference(DATABASE_PATH_TO_RUN_MODE_SETTINGS + "/" + mCurrentUser.getUid());
        ref.keepSynced(true);

        ref.setValue(runModeSettings, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, DatabaseReference ref) {
                Log.d(TAG, "settings onComplete Error = " + error);
            }
        });

    }

    /**
     * The listener is lasting, so onDeviceSettings runs now and again after each change. It gets
     * null when the node is absent or fails to convert.
     */
    public void retrieveUserRunModeSettings(OnDeviceHistoryRetreived deviceHistoryRetrievedListener) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference(DATABASE_PATH_TO_RUN_MODE_SETTINGS + "/" + mCurrentUser.getUid());
        ref.keepSynced(true);
        ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        RunModeSettings runModeSettings = dataSnapshot.getValue(RunModeSettings.class);
                        deviceHistoryRetrievedListener.onDeviceSettings(runModeSettings);
                    } else {
                        deviceHistoryRetrievedListener.onDeviceSettings(null);
                    }
                } catch (Exception e) {
                    deviceHistoryRetrievedListener.onDeviceSettings(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "Value was set. Error = " + databaseError);
            }
        });
    }

    /**
     * Same as sendVerificationEmail.
     */
    public void verifyEmail() {
        this.sendVerificationEmail();
    }

    /**
     * Fetches fresh profile data so that a changed verified flag becomes visible, then reports it
     * again through checkAccountStatus. Failures are only logged.
     */
    public void reloadUser() {
        mCurrentUser.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    checkAccountStatus();
                } else {
                    Log.e(TAG, "reloadUser", task.getException());
                }
            }
        });
    }

    /**
     * Variant that only tells the caller the reload finished. Failures are logged and get no
     * callback.
     */
    public void reloadUser(OnReloadUser onReloadUser) {
        mCurrentUser.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    onReloadUser.userReloaded();
                } else {
                    Log.e(TAG, "reloadUser", task.getException());
                }
            }
        });
    }

    /**
     * Builds phone verification callbacks for both flows. With bEnrolling true, automatic
     * verification finishes enrollment directly. Otherwise the credential goes to the listener,
     * which can pass it to resolveSignInChallengeWithCredential.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks generateCallbacks(boolean bEnrolling) {
        PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallBacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            private PhoneAuthCredential credential;

            private PhoneAuthProvider.ForceResendingToken forceResendingToken;

            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {
                this.credential = phoneAuthCredential;
                // Automatic verification happens when the SDK confirms the number without the user
                // typing a code, so no verificationId is needed on this path.
                if (bEnrolling) {
                    completeMultiFactorAuthEnrollment(phoneAuthCredential);
                } else {
                    mAuthStateChangedListener.onMultiFactorChallengeAutoVerified(phoneAuthCredential);

                }
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                // Every failure reaches the listener with its message before the exception type is
                // checked.
                mAuthStateChangedListener.multiFactorAuthRequestFailed(e.getMessage());
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request

                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded

                }
            }

            @Override
            public void onCodeSent(@NonNull String tVerificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                // Save verification ID and resending token so we can use them later

                verificationId = tVerificationId;
                forceResendingToken = token;
                // Callers should ask for the code only after this point.
                // verifyPhoneNumberForMultiFactorEnrollment and
                // resolveSignInChallengeWithVerificationCode both build the credential from
                // verificationId.
                mAuthStateChangedListener.multiFactorAuthRequestSent();
            }
        };

        return mCallBacks;
    }

    /**
     * Enrollment starts by getting a multi-factor session for the current user and then sending a
     * code to the given number. A failed session request gets no callback.
     */
    public void startMultiFactor(String phoneNumber, Activity activity) {
        mCurrentUser.getMultiFactor().getSession()
                .addOnCompleteListener(new OnCompleteListener<MultiFactorSession>() {
                    @Override
                    public void onComplete(@NonNull Task<MultiFactorSession> task) {
                        if (task.isSuccessful()) {
                            MultiFactorSession multiFactorSession = task.getResult();
                            sendVerificationCodeToUser(multiFactorSession, phoneNumber, activity, null);

                        }
                    }
                });
    }

    /**
     * Combines the typed code with the stored verificationId into a credential and enrolls it, so
     * it must follow onCodeSent.
     */
    public void verifyPhoneNumberForMultiFactorEnrollment(String verificationCode) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, verificationCode);

        completeMultiFactorAuthEnrollment(credential);
    }

    /**
     * Uses FirebaseAuth's current user rather than mCurrentUser. multiFactorAuthRequestEnrolled is
     * called when enrollment succeeded, multiFactorAuthRequestFailed with the reason when it failed.
     */
    private void completeMultiFactorAuthEnrollment(PhoneAuthCredential credential) {
        PhoneMultiFactorAssertion multiFactorAssertion = PhoneMultiFactorGenerator.getAssertion(credential);
        FirebaseAuth.getInstance()
                .getCurrentUser()
                .getMultiFactor()
                .enroll(multiFactorAssertion, "My personal phone number")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mAuthStateChangedListener.multiFactorAuthRequestEnrolled();
                        } else {
                            mAuthStateChangedListener.multiFactorAuthRequestFailed(task.getException().getMessage());
                        }
                    }
                });
    }

    /**
     * The 30 second timeout bounds automatic code retrieval. A phone number selects enrollment.
     * Without one, a hint taken from the resolver selects the sign-in challenge. With neither, no
     * callbacks or number are set before verification starts.
     */
    public void sendVerificationCodeToUser(MultiFactorSession multiSession, String phoneNumber, Activity activity, PhoneMultiFactorInfo selectedHint) {
        PhoneAuthOptions.Builder phoneAuthOptions = PhoneAuthOptions.newBuilder()
                .setTimeout(30L, TimeUnit.SECONDS)
                .setMultiFactorSession(multiSession)
                .setActivity(activity);

        if (null != phoneNumber) {
            //enrollment case
            phoneAuthOptions.setCallbacks(generateCallbacks(true));
            phoneAuthOptions.setPhoneNumber(phoneNumber);
        } else {
            //signing in case
            if (null != selectedHint) {
                phoneAuthOptions.setMultiFactorHint(selectedHint);
                phoneAuthOptions.setCallbacks(generateCallbacks(false));

            }
        }
        PhoneAuthProvider.verifyPhoneNumber(phoneAuthOptions.build());
    }

    /**
     * The code must belong to the verificationId stored by the last onCodeSent. A wrong code
     * reports SIGN_IN_ERROR_MFA_CODE_INCORRECT through resolveSignInChallenge.
     */
    public void resolveSignInChallengeWithVerificationCode(String auth_code, MultiFactorResolver resolver) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, auth_code);
        MultiFactorAssertion assertion = PhoneMultiFactorGenerator.getAssertion(credential);
        resolveSignInChallenge(resolver, assertion);
    }

    /**
     * Used when automatic verification has already produced the credential, so no typed code or
     * verificationId is involved.
     */
    public void resolveSignInChallengeWithCredential(PhoneAuthCredential credential, MultiFactorResolver resolver) {
        MultiFactorAssertion assertion = PhoneMultiFactorGenerator.getAssertion(credential);
        resolveSignInChallenge(resolver, assertion);
    }

    /**
     * On success the resolved user replaces mCurrentUser and claims are refreshed as after a
     * normal sign-in. Any failure is reported as SIGN_IN_ERROR_MFA_CODE_INCORRECT.
     */
    public void resolveSignInChallenge(MultiFactorResolver resolver, MultiFactorAssertion assertion) {
        resolver.resolveSignIn(assertion)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            AuthResult authResult = task.getResult();
                            mCurrentUser = authResult.getUser();
                            refreshUserClaims();
                        } else {
                            mAuthStateChangedListener.signInFailed(OnProgrammingStateChanged.Error.SIGN_IN_ERROR_MFA_CODE_INCORRECT, task.getException().getLocalizedMessage(), null, null);

                        }
                    }
                });
    }

    /**
     * True when at least one factor is enrolled: one enrolled phone gives true, none gives false.
     */
    public boolean isMultiFactorEnabled() {
        return mCurrentUser.getMultiFactor().getEnrolledFactors().size() == 0 ? false : true;
    }

    /**
     * Removes only the first enrolled factor, so the user must have at least one;
     * isMultiFactorEnabled tells whether that holds. The result comes back as a flag, with the
     * localized message on failure.
     */
    public void unenrollMultiFactorAuth() {
        mCurrentUser.getMultiFactor()
                .unenroll(mCurrentUser.getMultiFactor().getEnrolledFactors().get(0))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            if (mAuthStateChangedListener != null) {
                                mAuthStateChangedListener.onMultiFactorUnenRollComplete(true, null);
                            }
                        } else {
                            Log.e(TAG, "unenrollMultiFactorAuth", task.getException());
                            mAuthStateChangedListener.onMultiFactorUnenRollComplete(false, task.getException().getLocalizedMessage());
                        }
                    }
                });

    }

    /**
     * Reads BEACON/USER_OWNED/BY_PRODUCT/<product>/<serial>. An existing node yields its owner
     * uid, and a missing node gives onBeaconNotOwned. A cancelled read is only logged.
     */
    public void checkOwnership(String productName, String serialNumber, OnBeaconOwnershipStatus onBeaconOwnershipStatus) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(DATABASE_PATH_TO_OWNED_BEACONS)
                .child(DATABASE_PATH_TO_OWNED_BEACONS_BY_PRODUCT)
                .child(productName)
                .child(serialNumber);
        myRef.keepSynced(true);
        Log.d(TAG, "checkOwnership");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    onBeaconOwnershipStatus.onBeaconOwned(dataSnapshot.child(USER_UID_KEY).getValue().toString());
                } else {
                    onBeaconOwnershipStatus.onBeaconNotOwned();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "Value was set. Error = " + databaseError);
            }
        });
    }

    /**
     * Claims a beacon for the current user in both ownership indexes with one multi-path update,
     * so both index writes succeed or fail together.
     */
    public void addBeaconToAccount(BeaconBasicInformation theBeaconBasicInformation, OnBeaconOwnershipStatus onBeaconOwnershipStatus) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(DATABASE_PATH_TO_OWNED_BEACONS);

        // Generate a new key under the user's owned beacons
        DatabaseReference myUserOwnedBeaconsRef = myRef.child(DATABASE_PATH_TO_OWNED_BEACONS_BY_USER)
                .child(mCurrentUser.getUid())
                .push();

        // Create a map of the updates to perform
        Map<String, Object> updates = new HashMap<>();
        // For example, product "P" with serial "S" gives BY_PRODUCT/P/S/userid, relative to
        // BEACON/USER_OWNED where the update is applied.
        String byProductPath = String.format("%s/%s/%s/%s", DATABASE_PATH_TO_OWNED_BEACONS_BY_PRODUCT, theBeaconBasicInformation.getProductName(), theBeaconBasicInformation.getSerialNumber(), USER_UID_KEY);
        updates.put(byProductPath, mCurrentUser.getUid());

        // The path is BY_USER/<uid>/<new push key>. Each call adds a new entry, so adding the same
        // beacon twice leaves two entries in this list.
        String byUserPathBeaconKey = String.format("%s/%s/%s", DATABASE_PATH_TO_OWNED_BEACONS_BY_USER, mCurrentUser.getUid(), myUserOwnedBeaconsRef.getKey());
        updates.put(byUserPathBeaconKey, theBeaconBasicInformation);

        // Perform all updates in a single operation
        myRef.updateChildren(updates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, DatabaseReference ref) {
                // Both callbacks fire once the update completes, even with an error, and the
                // current uid is reported as owner.
                if (onBeaconOwnershipStatus != null) {
                    onBeaconOwnershipStatus.onBeaconAdded();
                    onBeaconOwnershipStatus.onBeaconOwned(mCurrentUser.getUid());
                }
            }
        });
    }

    /**
     * A lasting listener on BY_USER/<uid>. Each change delivers the full list of owned beacons and
     * then loads the previously configured beacons. No entries, or a conversion failure, give
     * null.
     */
    public void getUserBeacons(OnBeaconOwnershipStatus onBeaconOwnershipStatus) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(DATABASE_PATH_TO_OWNED_BEACONS)
                .child(DATABASE_PATH_TO_OWNED_BEACONS_BY_USER)
                .child(mCurrentUser.getUid());
        myRef.keepSynced(true);
        myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {

                        GenericTypeIndicator<BeaconBasicInformation> genericTypeIndicator = new GenericTypeIndicator<BeaconBasicInformation>() {
                        };
                        ArrayList<BeaconBasicInformation> ownedBeacons = new ArrayList<>();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            // Each child is one owned beacon stored under its push key; only the
                            // value is kept.
                            ownedBeacons.add(snapshot.getValue(genericTypeIndicator));
                        }
                        onBeaconOwnershipStatus.onOwnedBeacons(ownedBeacons);
                        // Previously configured beacons are loaded only while the user owns at
                        // least one beacon.
                        getUserPreviouslyConfiguredBeacons(onBeaconOwnershipStatus);
                    } else {
                        onBeaconOwnershipStatus.onOwnedBeacons(null);
                    }
                } catch (Exception e) {
                    onBeaconOwnershipStatus.onOwnedBeacons(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "Value was set. Error = " + databaseError);
            }
        });
    }

    /**
     * Builds a map from product name to serial number to configuration state. For each serial
     * under BY_USER/<uid>/<product>, the stored token locates the state at
     * BY_PRODUCT/<product>/<serial>/<uid>/<token>, which is read by a separate lasting listener.
     */
    public void getUserPreviouslyConfiguredBeacons(OnBeaconOwnershipStatus onBeaconOwnershipStatus) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(DATABASE_PATH_TO_USER_CONFIG);
        myRef = myRef.child(mCurrentUser.getUid());

        myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // product name -> beacon serial number -> configuration state
                    Map allPrevoiusBeaconsConfigurationStateMap = new HashMap<>();

                    if (dataSnapshot.exists()) {
                        //level for product names
                        for (DataSnapshot productSnapshot : dataSnapshot.getChildren()) {
                            String productName = productSnapshot.getKey();
                            Map<String, Map<String, Object>> beaconsPrevoiusConfigurationStateMap = new HashMap<>();
                            for (DataSnapshot beaconSerialSnapshot : productSnapshot.getChildren()) {
                                String beaconSerialNumber = beaconSerialSnapshot.getKey();
                                //level for unique values to the configuration
                                String token = beaconSerialSnapshot.child("token").getValue(String.class);

                                // Each inner listener fires later and again on every change, and
                                // adds its result into the shared maps.
                                database.getReference(DATABASE_PATH_TO_USER_CONFIG_BY_PRODUCT)
                                        .child(productName)
                                        .child(beaconSerialNumber)
                                        .child(mCurrentUser.getUid())
                                        .child(token)
                                        .addValueEventListener(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                try {
                                                    if (dataSnapshot.exists()) {
                                                        BeaconBasicInformation beaconBasicInformation = null;
                                                        BeaconRegistrationDetails beaconRegistrationDetails = null;
                                                        GeneralBeaconConfiguration generalBeaconConfiguration = null;

                                                        BeaconConfigurationMetaData beaconConfigurationMetaData = null;
                                                        // When metadata says the beacon was not programmed,
                                                        // the entry is skipped entirely. An entry without
                                                        // metadata is kept, with null metadata.
                                                        if(dataSnapshot.hasChild("metadata")){
                                                            beaconConfigurationMetaData = dataSnapshot
                                                                    .child("metadata")
                                                                    .getValue(BeaconConfigurationMetaData.class);
                                                            if(!beaconConfigurationMetaData.getBeaconProgrammed()){
                                                                return;
                                                            }
                                                        }

                                                        if(dataSnapshot.hasChild("beaconBasicInformation")){
                                                            beaconBasicInformation = dataSnapshot
                                                                    .child("beaconBasicInformation")
                                                                    .getValue(BeaconBasicInformation.class);
                                                        }
                                                        //deserialize BeaconRegistrationDetails
                                                        if(dataSnapshot.hasChild("beaconRegistrationDetails")){
                                                            beaconRegistrationDetails = dataSnapshot
                                                                    .child("beaconRegistrationDetails")
                                                                    .getValue(BeaconRegistrationDetails.class);
                                                        }

                                                        //deserialize GeneralBeaconConfiguration
                                                        if (dataSnapshot.hasChild("generalBeaconConfiguration")) {
                                                            // The mapper uses the product name from
                                                            // beaconBasicInformation, so that child has to be
                                                            // present whenever generalBeaconConfiguration is.
                                                            generalBeaconConfiguration = GeneralBeaconConfigurationMapper.map(
                                                                    (Map<String,Object>)dataSnapshot.child("generalBeaconConfiguration").getValue(), beaconBasicInformation.getProductName());
                                                            Log.d(TAG, "generalBeaconConfiguration: " + generalBeaconConfiguration);
                                                        }

                                                        //create a configuration state
                                                        Map<String, Object> beaconConfigurationState = new HashMap<>();
                                                        beaconConfigurationState.put("beaconBasicInformation", beaconBasicInformation);
                                                        beaconConfigurationState.put("beaconRegistrationDetails", beaconRegistrationDetails);
                                                        beaconConfigurationState.put("generalBeaconConfiguration", generalBeaconConfiguration);
                                                        // Add the Metadata to the map
                                                        beaconConfigurationState.put("metadata", beaconConfigurationMetaData);
                                                        // The product's inner map is registered again under
                                                        // its name on each result, so the outer map always
                                                        // points at the current inner map.
                                                        beaconsPrevoiusConfigurationStateMap.put(beaconSerialNumber, beaconConfigurationState);
                                                        allPrevoiusBeaconsConfigurationStateMap.put(productName, beaconsPrevoiusConfigurationStateMap);
                                                    }
                                                } catch (Exception e) {
                                                    Log.d(TAG, "getUserPreviouslyConfiguredBeacons Error = " + e);
                                                }

                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                Log.d(TAG, "Value was set. Error = " + databaseError);
                                            }
                                        });
                            }
                            // Runs right after attaching the inner listeners for a product, once
                            // per product, with the same outer map each time. Inner results can
                            // therefore land in that map after it has been delivered.
                            onBeaconOwnershipStatus.onPreviouslyConfiguredBeaconsByUser(allPrevoiusBeaconsConfigurationStateMap);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "getUserPreviouslyConfiguredBeacons Error = " + e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "Value was set. Error = " + databaseError);
            }
        });
    }

    /**
     * Adds the result as a new pushed child of TESTRESULTS. The given object is echoed to the
     * callback whether or not the write failed.
     */
    public void addBeaconTestResult(BeaconTestResult theBeaconTestResult, String productName, String serialNumber, OnBeaconTestResults beaconTestResultsCallback) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference userListRef = database.getReference(DATABASE_PATH_TO_BEACON_DATA)
                .child(productName)
                .child(serialNumber)
                .child("TESTRESULTS");
        DatabaseReference newTestResultRef = userListRef.push();
        newTestResultRef.setValue(theBeaconTestResult, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, DatabaseReference ref) {
                beaconTestResultsCallback.onBeaconTestResultsAdded(theBeaconTestResult);
                Log.d(TAG, "addBeaconTestResult onComplete Error = " + error);
            }
        });

    }

    /**
     * Reads all results once and rebuilds each object by hand. The GNSS part is filled field by
     * field, and the type of its flags depends on the product name.
     */
    public void getBeaconTestResults(String productName, String serialNumber, OnBeaconTestResults beaconTestResultsCallback) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference userListRef = database.getReference(DATABASE_PATH_TO_BEACON_DATA)
                .child(productName)
                .child(serialNumber)
                .child("TESTRESULTS");
        Log.d(TAG, ">>>getBeaconTestResults onDataChange");
        userListRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "getBeaconTestResults onDataChange");
                ArrayList<BeaconTestResult> beaconTestResults = new ArrayList<>();
                // A child that fails to rebuild triggers onNewBeaconTestResults(null) and the loop
                // goes on. The callback may therefore receive null and later the list of children
                // that did rebuild.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    try {
                        // Deserialize BeaconSelfTestResult
                        BeaconSelfTestResult beaconSelfTestResult = snapshot
                                .child("beaconSelfTestResult")
                                .getValue(BeaconSelfTestResult.class);

                        // Deserialize BeaconGnssTestResult field by field
                        DataSnapshot gnssTestResultSnapshot = snapshot.child("beaconGnssTestResult");
                        BeaconGnssTestResult beaconGnssTestResult = null;
                        if (gnssTestResultSnapshot.exists()) {
                            beaconGnssTestResult = new BeaconGnssTestResult();
                            // The test status is assigned to the field and the rest through
                            // setters. A missing child reads as null.
                            beaconGnssTestResult.mTestStatus = gnssTestResultSnapshot.child("testStatus").getValue(Integer.class);
                            beaconGnssTestResult.setTimeStamp(gnssTestResultSnapshot.child("timeStamp").getValue(Integer.class));
                            beaconGnssTestResult.setLatitude(gnssTestResultSnapshot.child("latitude").getValue(Integer.class));
                            beaconGnssTestResult.setLongitude(gnssTestResultSnapshot.child("longitude").getValue(Integer.class));
                            beaconGnssTestResult.setSog(gnssTestResultSnapshot.child("sog").getValue(Integer.class));
                            beaconGnssTestResult.setCog(gnssTestResultSnapshot.child("cog").getValue(Integer.class));
                            beaconGnssTestResult.setHdop(gnssTestResultSnapshot.child("hdop").getValue(Integer.class));
                            beaconGnssTestResult.setAcc(gnssTestResultSnapshot.child("acc").getValue(Integer.class));
                            beaconGnssTestResult.setSatCount(gnssTestResultSnapshot.child("satCount").getValue(Integer.class));
                            beaconGnssTestResult.setTimeToFirstFix(gnssTestResultSnapshot.child("timeToFirstFix").getValue(Integer.class));
                            // For example, "MOB2-X" and "M200" read the flags as Mob2GnssFlags.
                            // Any other name, and a null name, use Plb3GnssFlags; absent flags
                            // leave the result without flags.
                            if((null != productName) && (productName.contains("MOB2") || productName.contains("M200"))){
                                // Deserialize the flags field explicitly
                                Mob2GnssFlags flags = gnssTestResultSnapshot.child("flags").getValue(Mob2GnssFlags.class);
                                if(null != flags) {
                                    beaconGnssTestResult.setFlags(flags);
                                }
                            }else {
                                Plb3GnssFlags plb3GnssFlags = gnssTestResultSnapshot.child("flags").getValue(Plb3GnssFlags.class);
                                if(null != plb3GnssFlags) {
                                    beaconGnssTestResult.setFlags(plb3GnssFlags);
                                }
                            }
                        }



                        // Reconstruct the BeaconTestResult object
                        BeaconTestResult beaconTestResult = new BeaconTestResult();
                        beaconTestResult.ProductName = productName;
                        // The push key of the stored entry becomes the test id.
                        beaconTestResult.TestId = snapshot.getKey();
                        beaconTestResult.setBeaconSelfTestResult(beaconSelfTestResult);
                        beaconTestResult.setBeaconGnssTestResult(beaconGnssTestResult);

                        // Add to results list
                        beaconTestResults.add(beaconTestResult);
                    } catch (Exception e) {
                        Log.e("Deserialization", "Error deserializing BeaconTestResult: " + e.getMessage(), e);
                        beaconTestResultsCallback.onNewBeaconTestResults(null);
                    }
                }

                // Reverse the order of the results
                Collections.reverse(beaconTestResults);
                // Push keys sort by creation time, so children arrive oldest first; after the
                // reverse the newest result comes first. An empty node gives an empty list.
                beaconTestResultsCallback.onNewBeaconTestResults(beaconTestResults);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                Log.d(TAG, "Value was set. Error = " + databaseError);
            }
        });
    }

    /**
     * Reads BEACONDATA/<product>/<serial>/GENERAL once. A present node gives the statistics, a
     * missing one gives onNoGeneralStatisticsFound, and a conversion failure gives null.
     */
    public void getGeneralBeaconStatistics(String productName, String serialNumber, OnGeneralStatistics onGeneralStatistics) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference userListRef = database.getReference(DATABASE_PATH_TO_BEACON_DATA)
                .child(productName)
                .child(serialNumber)
                .child(GENERAL);


        userListRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.exists()) {
                        BeaconGeneralStatistics generalStatistics = dataSnapshot.getValue(BeaconGeneralStatistics.class);
                        onGeneralStatistics.onGeneralStatistics(generalStatistics);
                    } else {
                        onGeneralStatistics.onNoGeneralStatisticsFound();
                    }
                } catch (Exception e) {
                    onGeneralStatistics.onGeneralStatistics(null);
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "Value was set. Error = " + databaseError);
            }
        });
    }

    /**
     * Writes the GENERAL node and echoes the given statistics to the callback whether or not the
     * write failed.
     */
    public void sendGeneralStatistics(String productName, String serialNumber, BeaconGeneralStatistics theBeaconGeneralStatistics, OnGeneralStatistics onGeneralStatistics) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference userListRef = database.getReference(DATABASE_PATH_TO_BEACON_DATA)
                .child(productName)
                .child(serialNumber)
                .child(GENERAL);

        // setValue replaces the whole GENERAL node, so fields the object does not carry are
        // removed from it.
        userListRef.setValue(theBeaconGeneralStatistics, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, DatabaseReference ref) {
                onGeneralStatistics.onGeneralStatistics(theBeaconGeneralStatistics);
                Log.d(TAG, "settings onComplete Error = " + error);
            }
        });


    }

    /**
     * Stores the registration details and the configuration together at two index paths under
     * BEACON/DEALER_CONFIG in one update. No completion is reported.
     */
    public void saveBeaconConfiguration(BeaconRegistrationDetails theBeaconRegistrationDetails, GeneralBeaconConfiguration theGeneralBeaconConfiguration) throws Exception {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference beaconConfigurationRef = database.getReference(DATABASE_PATH_TO_DEALER_CONFIG);

        Map<String, Object> databaseValue = new HashMap<>();
        databaseValue.put("BeaconRegistrationDetails", theBeaconRegistrationDetails);
        databaseValue.put("GeneralBeaconConfiguration", theGeneralBeaconConfiguration);

        // push() here only mints a unique key on the client, and the same key names the entry in
        // both indexes.
        String theKey = beaconConfigurationRef.push().getKey();
        // Create a map of the updates to perform
        Map<String, Object> updates = new HashMap<>();

        // TAC and serial are joined with no separator. For example, product "P", TAC "12" and
        // serial "34" give BY_PRODUCT/P/1234/<key>.
        String byProductPath = String.format("%s/%s/%s%s/%s", DATABASE_PATH_TO_OWNED_BEACONS_BY_PRODUCT, theBeaconRegistrationDetails.getInternalProductName(), theBeaconRegistrationDetails.getRawTac(), theBeaconRegistrationDetails.getSerial(), theKey);
        updates.put(byProductPath, databaseValue);

        // Same layout with the uid in front, for example BY_USER/<uid>/P/1234/<key>.
        String byUserPathBeaconKey = String.format("%s/%s/%s/%s%s/%s", DATABASE_PATH_TO_OWNED_BEACONS_BY_USER, mCurrentUser.getUid(), theBeaconRegistrationDetails.getInternalProductName(), theBeaconRegistrationDetails.getRawTac(), theBeaconRegistrationDetails.getSerial(), theKey);
        updates.put(byUserPathBeaconKey, databaseValue);

        // Perform all updates in a single operation
        beaconConfigurationRef.updateChildren(updates);

    }

    /**
     * Reads the top-level REGISTERED_PRODUCTS/<product> node, not the per-user list that
     * registerProduct writes. Existence alone decides the callback, and a cancelled read only
     * logs.
     */
    public void hasProductBeenRegistered(String productName, OnBeaconOwnershipStatus onRegisteredDevice) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(DATABASE_PATH_TO_REGISTERED_PRODUCTS)
                .child(productName);
        Log.d(TAG, "hasProductBeenRegistered");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    onRegisteredDevice.onBeaconRegistered();
                }else{
                    onRegisteredDevice.onBeaconNotRegistered();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "Value was set. Error = " + databaseError);
            }
        });
    }

    /**
     * Makes two writes in sequence. The info is pushed to
     * USERS/<uid>/PRODUCTS/REGISTERED_PRODUCTS. On completion, even after an error, the product
     * name is marked under OWNED_PRODUCTS.
     */
    public void registerProduct(ProductRegistrationInfo theProductRegistrationInfo){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference pathToRegisteredProducts = database.getReference(DATABASE_PATH_TO_USERS)
                .child(mCurrentUser.getUid())
                .child(PRODUCTS)
                .child(REGISTERED_PRODUCTS)
                .push();

        pathToRegisteredProducts.setValue(theProductRegistrationInfo, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, DatabaseReference ref) {

                Log.d(TAG, "pathToRegisteredProducts onComplete Error = " + error);

                DatabaseReference pathToOwnedProducts = database.getReference(DATABASE_PATH_TO_USERS)
                        .child(mCurrentUser.getUid())
                        .child(PRODUCTS)
                        .child(OWNED_PRODUCTS);

                Map<String, Object> updates = new HashMap<>();
                // The marker is the string "true", not a boolean, and updateChildren leaves other
                // owned products untouched.
                updates.put(theProductRegistrationInfo.getProduct(),"true" );
                pathToOwnedProducts.updateChildren(updates);


            }
        });
    }

    /**
     * Needs a signed-in user, since mCurrentUser is null after signOut.
     */
    public String getUserId() {
        return mCurrentUser.getUid();
    }

    /**
     * Exchanges email and password for a custom token at a REST endpoint, then signs in with that
     * token. Failures to build the body, a failed request and a reply without a token field all go
     * to signInWithTokenFailed.
     */
    public void signInACR(String email, String password) {

        String tRequestString = "https://dev.vendor.example/wp-json/vendor-os/v1/auth";
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
        } catch (Exception e) {
            mAuthStateChangedListener.signInWithTokenFailed(e.toString());
            return;
        }

        new RestfulCaller(new RestfulCallerCallback() {
            @Override
            public void failure(String error) {
                mAuthStateChangedListener.signInWithTokenFailed(error);
            }

            @Override
            public void success(JSONObject jsonObject) {
                try {
                    // The reply must carry the token under "token"; signInWithToken then handles
                    // the rest, including a second-factor challenge.
                    String tacken = jsonObject.getString("token");
                    signInWithToken(tacken);
                }catch (JSONException e) {
                    mAuthStateChangedListener.signInWithTokenFailed(e.toString());
                }
            }
        }).execute(new RestfulCaller.RestfulCallerParams(tRequestString, body));


    }

    /**
     * Builds a form-encoded query string. For example, the pairs (a,"1") and (b,"x y") give
     * "a=1&b=x+y", and an empty list gives "".
     */
    private String getQuery(List<AbstractMap.SimpleEntry> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (AbstractMap.SimpleEntry pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            // Keys and values are cast to String, so each pair must hold strings.
            result.append(URLEncoder.encode((String) pair.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode((String) pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Calls the reconcileBeaconSerial function with the five fields as a map. Errors come back as
     * a JSONObject with errorCode, errorDetails and errorMessage rather than as a failed Task, so
     * callers check for those keys.
     */
    public Task<JSONObject> reconcileBeaconSerial(String theTac, String theHexSerial, String productName, String theProductCode, String RakonStatus) {
        // Data to pass to the Cloud Function
        Map<String, Object> data = new HashMap<>();
        data.put("tac", theTac);
        data.put("serial", theHexSerial);
        data.put("productName", productName);
        data.put("productCode", theProductCode);
        data.put("rakon", RakonStatus);

        // Call the Cloud Function
        return mFunctions.getHttpsCallable("reconcileBeaconSerial")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, JSONObject>() {
                    @Override
                    public JSONObject then(@NonNull Task<HttpsCallableResult> task) {
                        if (task.isSuccessful()) {
                            // Handle success
                            HttpsCallableResult result = task.getResult();
                            // Convert the Map<String, Object> to a JSONObject
                            Map<String, Object> resultMap = (Map<String, Object>) result.getData();
                            return new JSONObject(resultMap);
                        } else {
                            // Handle error
                            Exception exception = task.getException();
                            JSONObject errorResultMap = new JSONObject();
                            // Function errors carry a code and optional details. Any other
                            // exception only fills errorMessage.
                            if (exception instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException functionsException = (FirebaseFunctionsException) exception;
                                // Extract details about the error
                                FirebaseFunctionsException.Code code = functionsException.getCode();
                                Object details = functionsException.getDetails();
                                // Handle the error appropriately
                                try {
                                    errorResultMap.put("errorCode", code);
                                    if (null != details) {
                                        errorResultMap.put("errorDetails", details.toString());
                                    }
                                    errorResultMap.put("errorMessage", functionsException.getMessage());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Handle other types of exceptions
                                try {
                                    errorResultMap.put("errorMessage", exception.getMessage());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            return errorResultMap;
                        }
                    }
                });
    }

    /**
     * Static, so it uses the default FirebaseFunctions instance instead of the mFunctions field.
     * Results and errors come back as JSON, as in reconcileBeaconSerial.
     */
    public static Task<JSONObject> deleteBeacon(String theTac, String theHexSerial, String productName, String theProductCode) {
        // Create a map to pass the data to the cloud function
        Map<String, Object> data = new HashMap<>();
        data.put("tac", theTac);
        data.put("serial", theHexSerial);
        data.put("productName", productName);
        data.put("productCode", theProductCode);


        // Call the cloud function and process the result
        return FirebaseFunctions.getInstance()
                .getHttpsCallable("deleteBeaconData")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, JSONObject>() {
                    @Override
                    public JSONObject then(@NonNull Task<HttpsCallableResult> task) {
                        if (task.isSuccessful()) {
                            // Handle success
                            HttpsCallableResult result = task.getResult();
                            // Convert the Map<String, Object> to a JSONObject
                            Map<String, Object> resultMap = (Map<String, Object>) result.getData();
                            return new JSONObject(resultMap);
                        } else {
                            // Handle error
                            Exception exception = task.getException();
                            JSONObject errorResultMap = new JSONObject();
                            if (exception instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException functionsException = (FirebaseFunctionsException) exception;
                                // Extract details about the error
                                FirebaseFunctionsException.Code code = functionsException.getCode();
                                Object details = functionsException.getDetails();
                                // Handle the error appropriately
                                try {
                                    errorResultMap.put("errorCode", code);
                                    if (null != details) {
                                        errorResultMap.put("errorDetails", details.toString());
                                    }
                                    errorResultMap.put("errorMessage", functionsException.getMessage());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Handle other types of exceptions
                                try {
                                    errorResultMap.put("errorMessage", exception.getMessage());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            return errorResultMap;
                        }
                    }
                });
    }

    /**
     * Replaces each owned entry whose serialNumber equals the given one with the new information.
     * No match means no write, and success is not reported.
     */
    public void updateBeaconMetaData(BeaconBasicInformation theBeaconBasicInformation, OnBeaconOwnershipStatus onBeaconOwnershipStatus) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myOwnedBeaonsRef = database.getReference(DATABASE_PATH_TO_OWNED_BEACONS)
                .child(DATABASE_PATH_TO_OWNED_BEACONS_BY_USER)
                .child(mCurrentUser.getUid());

        // Query the database
        String serialNumber = theBeaconBasicInformation.getSerialNumber();
        // Matches children of BY_USER/<uid> whose serialNumber child equals the given serial.
        Query query = myOwnedBeaonsRef.orderByChild("serialNumber").equalTo(serialNumber);

        // Attach a listener to read the data at the path once
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Replace the matching entry with the new information
                    Map<String, Object> updates = new HashMap<>();
                    // The matched child keeps its key; only its value is replaced.
                    updates.put(snapshot.getKey(), theBeaconBasicInformation);
                    myOwnedBeaonsRef.updateChildren(updates);
                }
            }

            // Only a cancelled read reaches the failure callback.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting data was cancelled or failed
                onBeaconOwnershipStatus.onBeaconMetaDataUpdateFailed();
            }
        });
    }

    /**
     * Chains three reads: the brand's current index, the user's acceptance of that index, then the
     * text. No index gives onNoEulaRequired, an accepted index gives onEulaAlreadyAccepted,
     * otherwise the text or onEulaNotFound follows. Any cancelled read gives onError.
     */
    public void checkEulaStatus(String vendorBrand, OnEulaStatusCallback callback) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference eulaCurrentIndexRef = database.getReference(PATH_TO_EULA)
                .child(vendorBrand)
                .child("currentEulaIndex");
        eulaCurrentIndexRef.keepSynced(true);
        eulaCurrentIndexRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot currentEulaIndexSnapshot) {
                if (!currentEulaIndexSnapshot.exists()) {
                    callback.onNoEulaRequired();
                    return;
                }

                // The index names both the user's acceptance flag and the text. Raising it
                // therefore asks users who accepted an earlier index to accept again.
                Integer currentEulaIndex = currentEulaIndexSnapshot.getValue(Integer.class);
                checkUserEulaAcceptance(vendorBrand, currentEulaIndex, callback);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onError(databaseError);
            }
        });
    }

    private void checkUserEulaAcceptance(String vendorBrand, Integer currentEulaIndex, OnEulaStatusCallback callback) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference userEulaRef = database.getReference(DATABASE_PATH_TO_USERS)
                .child(mCurrentUser.getUid())
                .child(LEGAL)
                .child(EULA)
                .child(vendorBrand)
                .child(String.valueOf(currentEulaIndex));

        userEulaRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot userEulaSnapshot) {
                // Only a stored true counts; a missing value or false leads to fetching the text.
                if (userEulaSnapshot.exists() && Boolean.TRUE.equals(userEulaSnapshot.getValue(Boolean.class))) {
                    callback.onEulaAlreadyAccepted(currentEulaIndex);
                    return;
                }

                fetchEulaText(vendorBrand, currentEulaIndex, callback);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onError(databaseError);
            }
        });
    }

    /**
     * Reads eulas/<index> of the brand as a string.
     */
    private void fetchEulaText(String vendorBrand, Integer currentEulaIndex, OnEulaStatusCallback callback) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference eulaTextRef = database.getReference(PATH_TO_EULA)
                .child(vendorBrand)
                .child("eulas")
                .child(String.valueOf(currentEulaIndex));

        eulaTextRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot eulaTextSnapshot) {
                if (eulaTextSnapshot.exists()) {
                    String eulaText = eulaTextSnapshot.getValue(String.class);
                    callback.onEulaFetched(currentEulaIndex, eulaText);
                } else {
                    callback.onEulaNotFound();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onError(databaseError);
            }
        });
    }

    /**
     * Records acceptance as true at the path that checkUserEulaAcceptance reads. For example,
     * brand "B" and index 3 write USERS/<uid>/LEGAL/EULA/B/3; no completion is reported.
     */
    public void setEulaStatus(int theEulaIndex, String theVendorBrand ) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();

        DatabaseReference userEulaRef = database.getReference(DATABASE_PATH_TO_USERS)
                .child(mCurrentUser.getUid())
                .child(LEGAL)
                .child(EULA)
                .child(theVendorBrand)
                .child(String.valueOf(theEulaIndex));

        userEulaRef.setValue(true);
    }

    /**
     * Sends the count and the beacon as a map to the function. TaskContinuation turns the reply or
     * the error into a JSONObject.
     */
    public Task<JSONObject> addUserBeaconConfigurations(int theNumberOfConfigurationts, BeaconBasicInformation theBeaconBasicInformation) {
        // Create a map to pass the data to the cloud function
        Map<String, Object> data = new HashMap<>();
        data.put("numberOfConfigurationsToAdd", theNumberOfConfigurationts);
        data.put("beaconBasicInformation", theBeaconBasicInformation.convertToMap());

        // Call the cloud function and process the result
        return FirebaseFunctions.getInstance()
                .getHttpsCallable("addUserBeaconConfigurations")
                .call(data)
                .continueWith(new TaskContinuation());
    }

    /**
     * Shared conversion for the calls that use TaskContinuation. Success yields the result map as
     * JSON. Failure yields errorCode, plus errorDetails when present, for exceptions from
     * Functions, and errorMessage in both failure branches.
     */
    private JSONObject processTaskResult(@NonNull Task<HttpsCallableResult> task) {
        if (task.isSuccessful()) {
            // Handle success
            HttpsCallableResult result = task.getResult();
            // Convert the Map<String, Object> to a JSONObject
            Map<String, Object> resultMap = (Map<String, Object>) result.getData();
            return new JSONObject(resultMap);
        } else {
            // Handle error
            Exception exception = task.getException();
            JSONObject errorResultMap = new JSONObject();
            if (exception instanceof FirebaseFunctionsException) {
                FirebaseFunctionsException functionsException = (FirebaseFunctionsException) exception;
                // Extract details about the error
                FirebaseFunctionsException.Code code = functionsException.getCode();
                Object details = functionsException.getDetails();
                // Handle the error appropriately
                try {
                    errorResultMap.put("errorCode", code);
                    if (null != details) {
                        errorResultMap.put("errorDetails", details.toString());
                    }
                    errorResultMap.put("errorMessage", functionsException.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Handle other types of exceptions
                try {
                    errorResultMap.put("errorMessage", exception.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return errorResultMap;
        }
    }

    /**
     * An inner class so that then() can reach the instance method processTaskResult.
     */
    private class TaskContinuation implements Continuation<HttpsCallableResult, JSONObject> {
        @Override
        public JSONObject then(@NonNull Task<HttpsCallableResult> task) {
            return processTaskResult(task);
        }
    }

    /**
     * Sends only the beacon, as a map; TaskContinuation converts the reply.
     */
    public Task<JSONObject> getBeaconSelfConfigurationStatus(BeaconBasicInformation theBeaconBasicInformation) {
        // Create a map to pass the data to the cloud function
        Map<String, Object> data = new HashMap<>();
        data.put("beaconBasicInformation", theBeaconBasicInformation.convertToMap());

        // Call the cloud function and process the result
        return FirebaseFunctions.getInstance()
                .getHttpsCallable("getBeaconUserConfigurationStatus")
                .call(data)
                .continueWith(new TaskContinuation());
    }

    /**
     * Unlike the map-based calls, each argument is sent as a JSON string made by Gson, so the
     * function receives four strings.
     */
    public Task<JSONObject> updateUserConfigurationState(BeaconConfigurationMetaData theBeaconConfigurationMetaData
            , BeaconBasicInformation theBeaconBasicInformation
            , GeneralBeaconConfiguration theGeneralBeaconConfiguration
            , BeaconRegistrationDetails theBeaconRegistrationDetails) {

        // toJson(Object) looks up the runtime class. An Epirb3Configuration or Plb3Configuration
        // passed as the general configuration therefore uses the custom serializer, while the
        // metadata uses Gson's default field mapping.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Epirb3Configuration.class, new GenericCustomSerializer())
                .registerTypeAdapter(Plb3Configuration.class, new GenericCustomSerializer())
                .registerTypeAdapter(BeaconRegistrationDetails.class, new GenericCustomSerializer())
                .registerTypeAdapter(BeaconBasicInformation.class, new GenericCustomSerializer())
                .create();

        Map<String, Object> data = new HashMap<>();
        data.put("beaconBasicInformation", gson.toJson(theBeaconBasicInformation));
        data.put("generalBeaconConfiguration", gson.toJson(theGeneralBeaconConfiguration));
        data.put("beaconRegistrationDetails", gson.toJson(theBeaconRegistrationDetails));
        data.put("beaconConfigurationMetaData", gson.toJson(theBeaconConfigurationMetaData));

        // Call the cloud function and process the result
        return FirebaseFunctions.getInstance()
                .getHttpsCallable("updateUserConfigurationState")
                .call(data)
                .continueWith(new TaskContinuation());
    }


    /**
     * Sends the beacon and the metadata as Gson strings, with the custom serializer registered
     * only for BeaconBasicInformation.
     */
    public Task<JSONObject> userConfigurationBeaconProgrammed(BeaconConfigurationMetaData theBeaconConfigurationMetaData
            , BeaconBasicInformation theBeaconBasicInformation) {

        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(BeaconBasicInformation.class, new GenericCustomSerializer())
                .create();

        Map<String, Object> data = new HashMap<>();
        data.put("beaconBasicInformation", gson.toJson(theBeaconBasicInformation));
        data.put("beaconConfigurationMetaData",gson.toJson(theBeaconConfigurationMetaData));

        // Call the cloud function and process the result
        return FirebaseFunctions.getInstance()
                .getHttpsCallable("userConfigurationBeaconProgrammed")
                .call(data)
                .continueWith(new TaskContinuation());
    }

    /**
     * Registers one lasting listener on BY_USER/<uid>/<product>/<tac and
     * serial>/remoteControlAction. While a callback is held, later calls return at once, even for
     * a different beacon.
     */
    public void startRemoteConfigurationListener(RemoteCommand callback, BeaconBasicInformation theBeaconBasicInformation) {
        if (mRemoteCommandCallback != null) {
            return; // Already set
        }
        mRemoteCommandCallback = callback;
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference remoteControlRef = database.getReference(DATABASE_PATH_TO_USER_CONFIG)
                .child(mCurrentUser.getUid())
                .child(theBeaconBasicInformation.getProductName())
                .child(theBeaconBasicInformation.getTacAndSerial())
                .child("remoteControlAction");

        // The listener is stored in the field inside the call, so onDataChange can hand this same
        // object to updateResponseInDatabase.
        remoteControlRef.addValueEventListener(mRemoteControllistener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (mRemoteCommandCallback != null && dataSnapshot.exists()) {
                    RemoteActions action = dataSnapshot.getValue(RemoteActions.class);
                    // Actions already marked COMPLETE are skipped. This stops the write-back
                    // below, or a later read of it, from running the command again.
                    if (action.response != ResponseStatus.COMPLETE) {
                        mRemoteCommandCallback.onCommandReceived(action.action);
                        updateResponseInDatabase(remoteControlRef, action,mRemoteControllistener);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getCode());
            }
        });
    }

    /**
     * Detaches the listener, writes the action back with response COMPLETE, and reattaches the
     * listener once the write completes. On reattach the listener reads the stored action, sees
     * COMPLETE and does nothing, so the write-back does not run the command a second time.
     */
    private void updateResponseInDatabase(DatabaseReference ref, RemoteActions action,ValueEventListener listener) {
        ref.removeEventListener(listener);
        // Mark the action as handled, then listen again once it is written
        action.setResponse(ResponseStatus.COMPLETE);
        ref.setValue(action, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                ref.addValueEventListener(listener);
            }
        });
    }
}
