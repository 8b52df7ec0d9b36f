/*
 * Callbacks through which billing code reports purchase updates, consume results and the end of
 * billing client setup.
 */
package peldario.com.oceansignalsdk.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingUpdatesListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

    void onConsumeFinished(String token, BillingResult result);

    void onBillingClientSetupFinished();

}
