// Stand-in for Google Play Billing (com.android.billingclient.api), a billing service that is not
// rebuilt here. It holds only the members the app calls and answers as a store would for a user
// who has bought nothing: the connection succeeds, no product has details, no purchase is owned
// and a launched purchase flow never completes. A test changes these answers with its own calls
// to the static setTest* methods (and clears them with resetTestState); nothing else does.
// Listeners are called on the main thread, after the call that asked, as the store does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    // ---------------------------------------------------------------------------------------------
    // What a test has set (empty by default: nothing is sold, nothing is owned).
    // ---------------------------------------------------------------------------------------------

    private static final Map<String, ProductDetails> sTestProductDetails = new LinkedHashMap<>();
    private static final Map<String, List<Purchase>> sTestPurchases = new HashMap<>();
    private static Integer sTestPurchaseFlowResponseCode;
    private static List<Purchase> sTestPurchaseFlowPurchases;

    /**
     * Product details the stand-in answers with, each for a query that asks for its product id and
     * type. Details with the same product id replace the earlier ones.
     */
    public static synchronized void setTestProductDetails(ProductDetails... productDetails) {
        for (ProductDetails details : productDetails) {
            sTestProductDetails.put(details.getProductId(), details);
        }
    }

    /**
     * The purchases the user owns of a product type, answered by queryPurchasesAsync.
     */
    public static synchronized void setTestPurchases(String productType, List<Purchase> purchases) {
        sTestPurchases.put(productType, new ArrayList<>(purchases));
    }

    /**
     * Makes every launched purchase flow finish with this response code and these purchases (given
     * to the PurchasesUpdatedListener). Without it a launched flow never finishes.
     */
    public static synchronized void setTestPurchaseFlowResult(int responseCode, List<Purchase> purchases) {
        sTestPurchaseFlowResponseCode = responseCode;
        sTestPurchaseFlowPurchases = purchases != null ? new ArrayList<>(purchases) : null;
    }

    /**
     * Back to the unpaid answers.
     */
    public static synchronized void resetTestState() {
        sTestProductDetails.clear();
        sTestPurchases.clear();
        sTestPurchaseFlowResponseCode = null;
        sTestPurchaseFlowPurchases = null;
    }

    // ---------------------------------------------------------------------------------------------
    // Client
    // ---------------------------------------------------------------------------------------------

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here; the Play Billing client uses it to bind to the Play Store's
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        handler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * Starts the purchase flow. It finishes only when a test set its result.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams) {
        // Only the connection is checked: the activity and params are ignored and no purchase
        // screen appears, whereas Play Billing shows the store's purchase screen for the product
        // in the params.
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final Integer responseCode;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            responseCode = sTestPurchaseFlowResponseCode;
            purchases = sTestPurchaseFlowPurchases;
        }
        if (responseCode != null && purchasesUpdatedListener != null) {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(responseCode), purchases));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        final List<ProductDetails> productDetailsList = new ArrayList<>();
        if (connected) {
            synchronized (BillingClient.class) {
                for (QueryProductDetailsParams.Product product : params.productList) {
                    final ProductDetails details = sTestProductDetails.get(product.productId);
                    if (details != null && details.getProductType().equals(product.productType)) {
                        productDetailsList.add(details);
                    }
                }
            }
        }
        final BillingResult billingResult = new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        handler.post(() -> listener.onProductDetailsResponse(billingResult, productDetailsList));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = Collections.emptyList();
        if (connected) {
            synchronized (BillingClient.class) {
                final List<Purchase> owned = sTestPurchases.get(params.productType);
                if (owned != null) {
                    purchases = new ArrayList<>(owned);
                }
            }
        }
        final List<Purchase> result = purchases;
        final BillingResult billingResult = new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        handler.post(() -> listener.onQueryPurchasesResponse(billingResult, result));
    }

    /**
     * Marks the owned purchases with the token as acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (connected) {
            synchronized (BillingClient.class) {
                for (List<Purchase> owned : sTestPurchases.values()) {
                    for (Purchase purchase : owned) {
                        if (purchase.getPurchaseToken() != null && purchase.getPurchaseToken().equals(params.purchaseToken)) {
                            purchase.acknowledged = true;
                        }
                    }
                }
                if (sTestPurchaseFlowPurchases != null) {
                    for (Purchase purchase : sTestPurchaseFlowPurchases) {
                        if (purchase.getPurchaseToken() != null && purchase.getPurchaseToken().equals(params.purchaseToken)) {
                            purchase.acknowledged = true;
                        }
                    }
                }
            }
        }
        final BillingResult billingResult = new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        handler.post(() -> listener.onAcknowledgePurchaseResponse(billingResult));
    }

    public static final class Builder {
        private PurchasesUpdatedListener purchasesUpdatedListener;

        private Builder() {
        }

        /**
         * The older form without parameters; the stand-in never reports a pending purchase.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * Builds with no listener and without pending purchases enabled; the Play Billing builder
         * throws IllegalArgumentException when the listener is missing or pending purchases were
         * not enabled.
         */
        public BillingClient build() {
            return new BillingClient(purchasesUpdatedListener);
        }
    }
}
