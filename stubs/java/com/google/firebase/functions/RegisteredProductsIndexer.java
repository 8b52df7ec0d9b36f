// Part of the stand-in for Cloud Functions (firebase-functions is not served here; see
// FirebaseFunctions): the server's database trigger that keeps the index of registered products.
// When a registration appears at USERS/<uid>/PRODUCTS/REGISTERED_PRODUCTS/<push id>, it records
// REGISTERED_PRODUCTS/<the registration's serial> = true at the root, where the app looks for it
// (ServerCommsHelper.hasProductBeenRegistered).
package com.google.firebase.functions;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashSet;
import java.util.Set;

public class RegisteredProductsIndexer {
    private static final String TAG = "RegisteredProducts";
    private static final String USERS = "USERS";
    private static final String REGISTERED_PRODUCTS = "REGISTERED_PRODUCTS";

    private RegisteredProductsIndexer() {
    }

    /** Called by FirebaseDatabase when its instance is made: the trigger watches the users' registrations. */
    public static void attach(final FirebaseDatabase database) {
        final Set<String> recorded = new HashSet<>();
        database.getReference(USERS).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot users) {
                for (DataSnapshot user : users.getChildren()) {
                    for (DataSnapshot registration : user.child("PRODUCTS").child(REGISTERED_PRODUCTS).getChildren()) {
                        String serial = registration.child("serial").getValue(String.class);
                        if (serial != null && recorded.add(user.getKey() + "/" + registration.getKey())) {
                            database.getReference(REGISTERED_PRODUCTS).child(serial).setValue(true);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.e(TAG, "Registrations unreadable: " + error);
            }
        });
    }
}
