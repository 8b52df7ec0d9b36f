// Stand-in for Cloud Functions for Firebase (firebase-functions is not served here): a small working
// replacement of the server's callables, run in this process against the Realtime Database
// replacement with the user signed in to the Auth stand-in. The callables are in Callables; the
// database-triggered writers are EncodedConfigWriter (AIS/USERSAVEDCONFIGS/<uid>/<key>/encodedConfig)
// and RegisteredProductsIndexer (REGISTERED_PRODUCTS/<serial>).
// It keeps no state of its own (reset with FirebaseDatabase.resetForTests / FirebaseAuth.resetForTests).
package com.google.firebase.functions;

public class FirebaseFunctions {
    private static FirebaseFunctions sInstance;

    private FirebaseFunctions() {
    }

    public static synchronized FirebaseFunctions getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseFunctions();
        }
        return sInstance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
