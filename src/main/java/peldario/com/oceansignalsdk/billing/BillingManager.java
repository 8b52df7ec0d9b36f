package peldario.com.oceansignalsdk.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    // Android context (Activity)
    private final Activity mActivity;

    // We listen to the billing updates
    private BillingUpdatesListener mBillingUpdatesListener;

    // The connection to the billing server
    private final BillingClient mBillingClient;

    // A reference to BillingClient response code
    private int mBillingClientResponseCode;

    // Are we connected to billing server
    private boolean mIsServiceConnected;

    private int mPurchases;

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onBillingClientSetupFinished();
            }
        });
    }

    /**
     * Cleans up the billing manager when we're destroying the calling activity
     */
    public void cleanUp() {
        mBillingUpdatesListener = null;
        mBillingClient.endConnection();
    }

    /**
     * Starts up BillingClient setup process
     *
     * @param executeOnSuccess Runnable to execute after a successful setup
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = billingResult.getResponseCode();
            }
            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    // Get product details for the first product id in the list
    public void querySkuDetailsAsync(ArrayList skuList, ProductDetailsResponseListener listener) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(skuList.get(0).toString())
                        .setProductType(BillingClient.ProductType.INAPP).build()))
                .build();

        mBillingClient.queryProductDetailsAsync(
                params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        listener.onProductDetailsResponse(billingResult, productDetailsList);
                    }
                }
        );
    }

    // Purchases
    /**
     * If there's a successful setup, execute the provided Runnable
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(ProductDetails productDetails) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                ImmutableList productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                        .setProductDetails(productDetails)
                                        .build()
                        );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase: purchases) {
                mBillingUpdatesListener.onPurchasesUpdated(billingResult, purchases);
            }
        }
    }

    private boolean areSubscriptionsSupported() {
        return true;
    }
}
