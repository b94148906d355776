/*
 * Wraps the Play Billing client for subscription purchases behind one lazily created shared
 * instance. initialize must run first. It keeps the activity, builds a client that accepts pending
 * purchases and reconnects on its own, and reports the first setup result. queryInventoryAsync
 * loads owned subscriptions, then starts querySubscriptionPrices, which fills productDetailsList.
 * getProductDetailsForID and launchSubscriptionPurchaseFlow read that list to start a purchase.
 * The outcome comes back through onPurchasesUpdated and handlePurchase, which acknowledge new
 * purchases and tell the activity when it implements PurchaseFinishedListener.
 */
package ransomware.defender.inappbilling.newbilling;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ransomware.defender.utilities.Utilities;

public class BillingImplementation implements PurchasesUpdatedListener {
    /**
     * Shared instance, built on the first getInstance call; the activity and client set by
     * initialize live on it.
     */
    private static BillingImplementation INSTANCE = null;
    public static final String TAG = BillingImplementation.class.getSimpleName();
    private BillingClient billingClient;
    private Activity activity;
    /**
     * Owned subscriptions from the latest queryInventoryAsync, or an empty list when that query
     * did not return OK.
     */
    List<Purchase> purchaseList;
    /**
     * Subscription details from the last successful querySubscriptionPrices; null until one
     * succeeds, and left as it was when a later query fails.
     */
    public List<ProductDetails> productDetailsList;
    /**
     * Gates every logDebug message.
     */
    boolean mDebugLog = true;
    /**
     * Called at most once per initialize, with the first setup result, whether it succeeded or
     * not.
     */
    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult billingResult);
    }
    /**
     * inv and purchaseList may be null: querySubscriptionPrices always passes null purchases, and
     * its failure paths pass null details.
     */
    public interface QueryFinishedListener {
        void onQueryFinished( BillingResult result, List<ProductDetails> inv, List<Purchase> purchaseList);
    }
    /**
     * purchase is null when the flow failed, was cancelled or returned no list.
     */
    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static BillingImplementation getInstance() {
        if(INSTANCE == null)
            INSTANCE = new BillingImplementation();
        return INSTANCE;
    }

    /**
     * Case-insensitive linear search, so "MONTHLY_SUBSCRIPTION" finds "monthly_subscription";
     * returns null both before any details are fetched and when no id matches.
     */
    public ProductDetails getProductDetailsForID(String productID) {
        if(productDetailsList == null) { // subscriptions not fetched yet
            return null;
        }
        for (final ProductDetails productDetails : productDetailsList) {
            if(productDetails.getProductId().equalsIgnoreCase(productID)) {
                return productDetails;
            }
        }
        return null;
    }
    /**
     * Only logs the acknowledgment result; the activity has already been notified before it
     * arrives and hears nothing of a failed acknowledgment.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                logDebug("onAcknowledgePurchaseResponse: acknowledged");
            } else  {
                logDebug("onAcknowledgePurchaseResponse: acknowledge error occurred");
            }
        }
    };
    /**
     * Posts the work to the UI thread so the activity callback runs there. A purchase in any state
     * other than PURCHASED, such as a pending one, gets no callback.
     */
    public void handlePurchase(BillingResult billingResult, Purchase purchase) {
        Utilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(purchase == null) { // purchase flow failed or returned no purchases
                    if (activity instanceof PurchaseFinishedListener) {
                        ((PurchaseFinishedListener) activity).onPurchaseFinished(billingResult, null);
                    }
                    return;
                }
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Play Billing expects each purchase to be acknowledged; the request is sent
                    // only when it has not been done yet, using the purchase token.
                    if(!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                    }
                    // Called right after requesting acknowledgment, without waiting for its
                    // result.
                    if (activity instanceof PurchaseFinishedListener) {
                        ((PurchaseFinishedListener) activity).onPurchaseFinished(billingResult, purchase);
                    }
                }
            }
        });
    }
    /**
     * Calling it again replaces both the stored activity and the client; the activity is the
     * target for launchBillingFlow and for purchase callbacks.
     */
    public void initialize(Activity activity, final SetupFinishedListener listener) {
        this.activity = activity;
        PendingPurchasesParams params;
        PendingPurchasesParams.Builder ppb = PendingPurchasesParams.newBuilder();
        // Pending purchases are accepted for prepaid plans and one-time products; such purchases
        // reach handlePurchase in a non-PURCHASED state and are skipped there.
        ppb.enablePrepaidPlans();
        ppb.enableOneTimeProducts();
        params = ppb.build();
        // setListener(this) routes every purchase update to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases(params).enableAutoServiceReconnection().build();
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            // Automatic reconnection calls onBillingSetupFinished again; only the first setup is reported.
            private boolean setupReported = false;

            @Override
            public void onBillingServiceDisconnected() {
                logDebug("Billing service disconnected; automatic reconnection will be used.");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    logDebug("Billing service connected.");
                } else {
                    logDebug("Something went wrong, error : " + billingResult.getDebugMessage());
                }
                // The listener hears the first result even if it is an error; results from later
                // reconnections are only logged.
                if(listener != null && !setupReported) {
                    setupReported = true;
                    listener.onSetupFinished(billingResult);
                }
            }
        };
        // Returns at once; the connection result arrives later in onBillingSetupFinished.
        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * @return
     *          false : no product details known for the id
     *          true : otherwise
     */
    public boolean launchSubscriptionPurchaseFlow(String productId) {
        // Details must already have been loaded by querySubscriptionPrices, directly or through
        // queryInventoryAsync; otherwise this returns false and nothing is launched.
        ProductDetails productDetails = getProductDetailsForID(productId);
        if(productDetails == null) {
            return false;
        }
        // Takes the token of the first subscription offer in the list Play returned for this
        // product.
        String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(offerToken)
                                .build()
                );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        // Returning true only means the flow was requested; the result arrives later in
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, billingFlowParams);
        return true;
    }
    /**
     * Writes at error level, so the messages show even when lower log levels are filtered out.
     */
    void logDebug(String message) {
        if (mDebugLog) {
            Log.e(TAG, message);
        }
    }
    /**
     * An OK result with a list sends each purchase through handlePurchase. Any other code, such as
     * a cancelled flow, or a null list sends one null purchase, so the activity still learns that
     * the flow ended.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (final Purchase purchase : list) {
                handlePurchase(billingResult, purchase);
            }
        } else {
            handlePurchase(billingResult, null);
        }
    }

    /**
     * With no client yet, the listener gets code -1, null details and an empty purchase list,
     * posted to the UI thread.
     */
    public void queryInventoryAsync(final QueryFinishedListener listener) {
        if(billingClient == null) {
            dispatchInventoryResult(BillingResult.newBuilder().setResponseCode(-1).setDebugMessage("BillingClient is not connected").build(),
                    null, Collections.emptyList(), listener);
            return;
        }
        // Only subscription purchases are queried.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (billingResult, purChaseList) -> {

            List<Purchase> purchaseList = purChaseList;
            // A null list becomes an empty one, so listeners of this method never receive null
            // purchases.
            if (purchaseList == null)
                purchaseList = Collections.emptyList();
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                this.purchaseList = purchaseList;
            } else {
                this.purchaseList = Collections.emptyList();
            }
            // Starts a details refresh with no listener. It completes later, so the details
            // dispatched next come from an earlier fetch, or are null if none has finished.
            querySubscriptionPrices(null);
            // Passes the local list, which after a non-OK result still holds whatever the query
            // returned, while the field above was emptied.
            dispatchInventoryResult(billingResult, productDetailsList, purchaseList, listener);
        });
    }

    /**
     * Posts to the UI thread and accepts a null listener.
     */
    private void dispatchInventoryResult(BillingResult billingResult, List<ProductDetails> inv, List<Purchase> purchaseList, final QueryFinishedListener listener) {
        Utilities.runOnUiThread(() -> {
            if(listener != null) {
                listener.onQueryFinished(billingResult, inv, purchaseList);
            }
        });
    }

    /**
     * Requests two fixed subscription ids. Unlike queryInventoryAsync, the listener is called
     * directly in the billing callback rather than posted to the UI thread, and it is called
     * synchronously when there is no client.
     */
    public void querySubscriptionPrices(final QueryFinishedListener listener) {
        if (billingClient == null) {
            if (listener != null)
                listener.onQueryFinished(BillingResult.newBuilder().setResponseCode(-1).setDebugMessage("BillingClient is not connected").build(), null, null);
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("monthly_subscription")
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("yearly_subscription_new")
                .setProductType(BillingClient.ProductType.SUBS)
                .build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                List<ProductDetails> productDetailsParams = queryProductDetailsResult.getProductDetailsList();
                // Only an OK response with a list replaces productDetailsList; failures keep the
                // older list.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsParams != null) {
                    productDetailsList = productDetailsParams;
                    if(listener != null) {
                        listener.onQueryFinished(billingResult, productDetailsParams, null);
                    }
                } else {
                    if(listener != null) {
                        listener.onQueryFinished(billingResult, null, null);
                    }
                }
            }
        });
    }

}
