// Stand-in for Firebase Realtime Database (firebase-database is not served here): a small working
// replacement of the server, an in-memory JSON tree for the whole process (see Repo), loaded at
// start from the class-path resource /firebase/database.json (stubs/resources/firebase/database.json):
// the server's static data. The server side of Cloud Functions that reacts to writes
// (com.google.firebase.functions.EncodedConfigWriter, RegisteredProductsIndexer) is attached when
// the instance is created.
//
// Test hook: FirebaseDatabase.resetForTests() drops the tree; the next getInstance() makes a fresh
// one from the static data, so each run starts from the same tree. References and listeners made
// before the reset belong to the old tree: call it before the run creates the app's objects.
package com.google.firebase.database;

import com.google.firebase.functions.EncodedConfigWriter;
import com.google.firebase.functions.RegisteredProductsIndexer;

public class FirebaseDatabase {
    private static FirebaseDatabase sInstance;

    private final Repo mRepo;

    private FirebaseDatabase() {
        mRepo = new Repo();
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
            EncodedConfigWriter.attach(sInstance);
            RegisteredProductsIndexer.attach(sInstance);
        }
        return sInstance;
    }

    /** Accepted: the tree lives for the process whatever this says. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(mRepo, Repo.split(path));
    }

    /** Drops the tree and its listeners; the next getInstance() starts again from the static data. */
    public static synchronized void resetForTests() {
        sInstance = null;
    }
}
