/*
 * Walks a signed-in user with no configurations left from a tag read, through the purchase offer,
 * to the credit count that a paid purchase adds. The test delivers an NDEF record on the
 * self-configuration screen, accepts the no-configurations dialog and checks that the offered list
 * shows the test product and its price. It then taps buy and expects no credit to be stored,
 * because the billing library reports no purchase here. Only after a paid Purchase is passed
 * straight to MainActivity.onPurchasesUpdated does the stored count appear. configurationsLeft
 * reads that count once from the database and blocks until the read has answered.
 */
package com.zaltefen.config.peldario.beacon.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zaltefen.config.peldario.AppRun;
import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.home.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** A user with no configurations left is offered them; Play Billing answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BuyConfigurationsTest {

    /**
     * Runs after every test, including failed ones, so BeaconRun's teardown always takes place.
     */
    @After
    public void finish() {
        BeaconRun.finish();
    }

    @Test
    public void offerListsProductsAndNothingIsAddedUnlessPaid() throws Exception {
        // Starts the app with this account already signed in; the tests below rely on FirebaseAuth
        // having a current user.
        Activity activity = BeaconRun.startSignedIn("dealer@example.com", "dealer-pass-1");
        activity.findViewById(R.id.beaconsButton).performClick();
        activity.findViewById(R.id.selfConfigureBeaconsButton).performClick();
        AppRun.waitFor(() -> activity.findViewById(R.id.animationView) != null);
        // The record arrives while the waiting animation is shown; with no credits, the app
        // answers with the no-configurations dialog rather than a configuration page.
        BeaconRun.deliverNdef(BeaconRun.ndefDatabase("EPIRB3", "2201234X", 0x0123, "R12345", 46));
        AppRun.waitFor(() -> BeaconRun.dialogWith(activity.getString(R.string.no_configurations_left)) != null);
        // Presses the Yes button of the dialog that carries this message, which opens the purchase
        // offer list.
        BeaconRun.press(activity.getString(R.string.buttonYes), activity.getString(R.string.no_configurations_left));

        AppRun.waitFor(() -> activity.findViewById(R.id.item_list) != null);
        List<String> offer = AppRun.texts(activity.findViewById(R.id.item_list));
        // Passing the list's texts as the message shows everything that was offered if the product
        // or its price is missing.
        assertTrue(offer.toString(), offer.contains("Test Product") && offer.contains("$0.99"));
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so this
        // relies on the third row, index 2, being on screen and holding the purchase button.
        View buy = ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.item_list))
                .findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.purchase_button);
        buy.performClick();
        // The list closing marks the end of the purchase flow, even though no purchase took place.
        AppRun.waitFor(() -> activity.findViewById(R.id.item_list) == null);
        // No Play Store here: the billing library has no product and no purchase to report.
        assertNull(configurationsLeft());

        // A paid purchase, as Play Billing would report one.
        Purchase paid = new Purchase("{\"orderId\":\"GPA.0001\",\"packageName\":\"" + activity.getPackageName()
                + "\",\"productId\":\"android.test.purchased\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "");
        ((MainActivity) activity).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(paid));
        // Each poll calls configurationsLeft, which itself waits on a fresh single read; polling
        // ends once the node exists.
        AppRun.waitFor(() -> configurationsLeft() != null);
        // The database returns whole numbers as Long, so the expected value is written as 5L; an
        // Integer 5 would not be equal to it.
        assertEquals(5L, configurationsLeft());
    }

    /**
     * Returns the user's configurationsLeft value as the database holds it, or null when the node
     * is absent.
     */
    static Object configurationsLeft() {
        // The "unread" sentinel tells a read that has not yet answered apart from one that
        // answered null for a missing node.
        AtomicReference<Object> value = new AtomicReference<>("unread");
        // getCurrentUser() must be non-null here; calling this without a signed-in user throws a
        // NullPointerException.
        FirebaseDatabase.getInstance().getReference("BEACON/USER_CONFIG/CREDITS")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("configurationsLeft")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value.set(snapshot.getValue());
                    }

                    // A cancelled read leaves the sentinel in place, so only onDataChange can end
                    // the wait below.
                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        try {
            // Waits until the listener has replaced the sentinel, whether with a value or with
            // null.
            AppRun.waitFor(() -> !"unread".equals(value.get()));
        } catch (InterruptedException e) {
            // Rethrowing as unchecked keeps the signature free of checked exceptions, so the
            // method can sit inside the polling condition the test passes to AppRun.waitFor.
            throw new RuntimeException(e);
        }
        return value.get();
    }
}
