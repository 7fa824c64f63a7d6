/*
 * Turns purchase orders into Play Billing query and flow parameters, and turns completed purchases
 * into receipts posted to the API. The build methods have no side effects: the product type comes
 * from getProductType and the subscription offer from getSubscriptionOfferDetails, and each
 * returns null when a request cannot be formed, which callers must check. processPurchase filters
 * the purchase and builds the receipt and analytics properties on the calling thread. It then
 * posts, acknowledges and tracks on the single background thread that all calls share.
 */
package com.qualadex.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.StatesHolder;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the Google Play Billing requests of the upgrade screens and hands completed purchases to
 * the API, which checks them with the store and records the receipts.
 *
 * A purchase is never written here as owned: the receipts come back from the API with the user's
 * states (BaseUpgradeFragment downloads them after a purchase, the next sync otherwise), so only a
 * purchase that the API accepted unlocks anything.
 */
public class PurchaseHelper {

    /**
     * Sends the receipts one after the other, in the order the purchases came in.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    /**
     * The flow that buys one product, replacing the subscription of the update params when they
     * are given.
     *
     * @return null without product details params.
     */
    @Nullable
    public static BillingFlowParams buildBillingFlowParams(@Nullable BillingFlowParams.ProductDetailsParams productDetailsParams,
                                                           @Nullable BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams) {
        // The null that buildProductDetailsParams returns for a subscription without offers passes
        // through here as null, so the caller needs only one check.
        if (productDetailsParams == null) {
            return null;
        }
        // The flow always holds exactly one product.
        final BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams));
        // Without update params the flow is a plain new purchase. With them, the flow replaces the
        // subscription bought with the old token from buildSubscriptionUpdateParams.
        if (subscriptionUpdateParams != null) {
            builder.setSubscriptionUpdateParams(subscriptionUpdateParams);
        }
        return builder.build();
    }

    /**
     * The product to buy; a subscription is bought through the offer the screens show (see
     * {@link #getSubscriptionOfferDetails(ProductDetails)}).
     *
     * @return null for a subscription without offers, which cannot be bought.
     */
    @Nullable
    public static BillingFlowParams.ProductDetailsParams buildProductDetailsParams(@NonNull ProductDetails productDetails) {
        final BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        // Only subscriptions need an offer token; one-time products are bought from their details
        // alone.
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
            final ProductDetails.SubscriptionOfferDetails offerDetails = getSubscriptionOfferDetails(productDetails);
            if (offerDetails == null) {
                Debug.v("No subscription offer: %s", productDetails);
                return null;
            }
            builder.setOfferToken(offerDetails.getOfferToken());
        }
        return builder.build();
    }

    /**
     * Products of the purchase orders, of the product type of the purchase order type, each once;
     * orders without a Google product id (free ones) are left out.
     *
     * @return null when no order has a product id or the type is not known.
     */
    @Nullable
    public static QueryProductDetailsParams buildQueryProductDetailsParams(@NonNull ArrayList<PurchaseOrderAsset> purchaseOrderAssets,
                                                                           @Nullable String purchaseOrderTypeName) {
        // An empty or null type name returns null before any order is looked at, even when the
        // orders carry product ids.
        final String productType = getProductType(purchaseOrderTypeName);
        if (productType == null) {
            return null;
        }
        final List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // The set only drops repeated ids, while the list keeps the first-seen order. For example,
        // ids "a", "b", "a" give two products, "a" then "b".
        final HashSet<String> productIds = new HashSet<>();
        for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrderAssets) {
            final String productId = purchaseOrderAsset.getGoogleProductId();
            // The isEmpty test runs first, so null and empty ids never reach the set; add returns
            // false for an id already seen.
            if (!TextUtils.isEmpty(productId) && productIds.add(productId)) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build());
            }
        }
        Debug.v("productType: %s, productIds: %s", productType, productIds);
        if (products.isEmpty()) {
            return null;
        }
        return QueryProductDetailsParams.newBuilder().setProductList(products).build();
    }

    /**
     * The user's purchases of the product type of the purchase order type.
     *
     * @return null when the type is not known.
     */
    @Nullable
    public static QueryPurchasesParams buildQueryPurchasesParamsWithPurchaseType(@Nullable String purchaseOrderTypeName) {
        final String productType = getProductType(purchaseOrderTypeName);
        // A null type from getProductType passes through, so an unknown order type gives no query
        // instead of a guessed product type.
        return productType != null ? buildQueryPurchasesParamsWithProductType(productType) : null;
    }

    /**
     * The user's purchases of a product type, BillingClient.ProductType.INAPP or SUBS.
     */
    @NonNull
    public static QueryPurchasesParams buildQueryPurchasesParamsWithProductType(@NonNull String productType) {
        return QueryPurchasesParams.newBuilder().setProductType(productType).build();
    }

    /**
     * Replaces the Google Play subscription of the old purchase order, whose receipt holds the
     * purchase token it was bought with.
     *
     * @return null without an old order, and when the old order has no receipt with a purchase
     * token, so that it cannot be replaced here.
     */
    @Nullable
    public static BillingFlowParams.SubscriptionUpdateParams buildSubscriptionUpdateParams(@Nullable PurchaseOrderAsset oldPurchaseOrder) {
        if (oldPurchaseOrder == null) {
            return null;
        }
        final PurchaseReceiptAsset purchaseReceiptAsset = oldPurchaseOrder.getPurchaseReceipt();
        // The platform receipt holds the purchase token that processPurchase recorded, so only an
        // order whose receipt came back from the API after such a purchase can be replaced.
        if (purchaseReceiptAsset == null || TextUtils.isEmpty(purchaseReceiptAsset.getPlatformReceipt())) {
            Debug.v("No purchase token for: %s", oldPurchaseOrder);
            return null;
        }
        return BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(purchaseReceiptAsset.getPlatformReceipt())
                .build();
    }

    /**
     * The product bought; a purchase holds one product.
     */
    @Nullable
    public static String getProductIdFromPurchase(@NonNull Purchase purchase) {
        final List<String> products = purchase.getProducts();
        // Only the first product is read. A null or empty list gives null, which processPurchase
        // cannot map to an order unless one was passed in.
        return (products == null || products.isEmpty()) ? null : products.get(0);
    }

    /**
     * The offer of a subscription that is bought and priced on the screens: the first one with an
     * introductory or free phase ahead of the base price, else the base plan (the first offer of a
     * single phase), as SubscriptionHelper.Details reads them.
     */
    @Nullable
    private static ProductDetails.SubscriptionOfferDetails getSubscriptionOfferDetails(@NonNull ProductDetails productDetails) {
        // Offers are searched in the order Play returns them, so the first qualifying offer wins.
        final List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return null;
        }
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            // With offers [free week, then monthly] and [monthly], this first pass returns the
            // two-phase offer even when the one-phase plan is listed earlier.
            if (offer.getPricingPhases().getPricingPhaseList().size() > 1) {
                return offer;
            }
        }
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            if (offer.getPricingPhases().getPricingPhaseList().size() == 1) {
                return offer;
            }
        }
        // Reached only when every offer has an empty phase list; the first offer is then returned
        // rather than null.
        return offers.get(0);
    }

    /**
     * Subscriptions are sold as subscription products, every other purchase order type ("Tiered
     * Pricing", "Add On", ...) as one-time products.
     */
    @Nullable
    private static String getProductType(@Nullable String purchaseOrderTypeName) {
        if (TextUtils.isEmpty(purchaseOrderTypeName)) {
            return null;
        }
        // The comparison is exact and case-sensitive: a name such as "subscription" would be sold
        // as a one-time product.
        return "Subscription".equals(purchaseOrderTypeName) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    /**
     * Sends a completed purchase to the API as a receipt of its purchase order, in the background;
     * once the API has taken it the purchase is acknowledged with the store and, unless this is the
     * check of owned purchases, tracked.
     *
     * @param purchaseOrderAsset the order bought when the caller knows it, else it is looked up by
     *                           the purchase's product id.
     * @param extras             properties of the screen the purchase was made from, tracked with
     *                           it; may be null.
     * @param ownedPurchaseCheck true for the check of owned purchases at app start: a purchase
     *                           already acknowledged is not sent again, and nothing is tracked.
     * @return whether the purchase was sent: false for a pending purchase, a purchase of an unknown
     * product and, in the owned check, an acknowledged one.
     */
    public static boolean processPurchase(@NonNull Context context,
                                          @NonNull BillingClient billingClient,
                                          @NonNull Purchase purchase,
                                          @Nullable PurchaseOrderAsset purchaseOrderAsset,
                                          @Nullable Bundle extras,
                                          boolean ownedPurchaseCheck) {
        Debug.v("purchase: %s, ownedPurchaseCheck: %b", purchase, ownedPurchaseCheck);

        // A pending purchase is not paid yet; it comes back through the listener, or the next check
        // of owned purchases, once it is.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Debug.v("Purchase not completed");
            return false;
        }
        // An acknowledged purchase was taken by the API before.
        if (ownedPurchaseCheck && purchase.isAcknowledged()) {
            return false;
        }

        final String productId = getProductIdFromPurchase(purchase);
        PurchaseOrderAsset boughtPurchaseOrderAsset = purchaseOrderAsset;
        // An order passed in wins over the lookup. The lookup by product id runs on the calling
        // thread through the content resolver, and a null product id skips it.
        if (boughtPurchaseOrderAsset == null && productId != null) {
            boughtPurchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(), productId);
        }
        Debug.v("purchaseOrder: %s", boughtPurchaseOrderAsset);
        // A purchase that cannot be tied to an order is neither sent nor acknowledged here.
        if (boughtPurchaseOrderAsset == null) {
            return false;
        }

        // The receipt is built completely before the background task, which captures it and posts
        // it unchanged.
        final PurchaseReceiptAsset purchaseReceiptAsset = new PurchaseReceiptAsset();
        purchaseReceiptAsset.setPurchaseOrderId(boughtPurchaseOrderAsset.getId());
        // The purchase token doubles as the receipt that buildSubscriptionUpdateParams later reads
        // back as the old token.
        purchaseReceiptAsset.setPlatformReceipt(purchase.getPurchaseToken());
        purchaseReceiptAsset.setPlatform(context.getString(R.string.api_purchase_receipt_platform_android));
        purchaseReceiptAsset.setPaymentMethod(context.getString(R.string.api_purchase_receipt_payment_method_google_play));
        purchaseReceiptAsset.setPurchasedAt(purchase.getPurchaseTime());
        // Two times are kept: when Play says the purchase was made, and when the device created
        // this receipt.
        purchaseReceiptAsset.setMobileCreatedAt(System.currentTimeMillis());

        // -------- Analytics --------
        final HashMap<String, String> properties = new HashMap<>();
        if (extras != null) {
            // Every extra becomes a string through toString, and null values are skipped. An extra
            // whose key matches one of the purchase properties below is overwritten by that
            // property.
            for (String key : extras.keySet()) {
                final Object value = extras.get(key);
                if (value != null) {
                    properties.put(key, value.toString());
                }
            }
        }
        // productId may be null here when the caller passed the order, and the map then holds a
        // null value.
        properties.put(context.getString(R.string.property_product_id), productId);
        properties.put(context.getString(R.string.property_order_id), purchase.getOrderId());
        properties.put(context.getString(R.string.property_purchase_order_id), String.valueOf(boughtPurchaseOrderAsset.getId()));
        properties.put(context.getString(R.string.property_purchase_order_name), boughtPurchaseOrderAsset.getName());
        // The price stays 0 when the order has no product details or no priced phase, so the
        // purchase is tracked as free. A price of 4,990,000 micros becomes 499 cents, and the
        // division drops any fraction of a cent.
        long priceAmountMicros = 0;
        final ProductDetails productDetails = boughtPurchaseOrderAsset.getProductDetails();
        if (productDetails != null) {
            String formattedPrice = null;
            String currencyCode = null;
            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            } else {
                // What the chosen offer charges now: its first phase.
                final ProductDetails.SubscriptionOfferDetails offerDetails = getSubscriptionOfferDetails(productDetails);
                if (offerDetails != null && !offerDetails.getPricingPhases().getPricingPhaseList().isEmpty()) {
                    // Phase 0 is what the user pays first; for an offer with a trial, that is the
                    // trial price, which may be 0.
                    final ProductDetails.PricingPhase pricingPhase = offerDetails.getPricingPhases().getPricingPhaseList().get(0);
                    formattedPrice = pricingPhase.getFormattedPrice();
                    priceAmountMicros = pricingPhase.getPriceAmountMicros();
                    currencyCode = pricingPhase.getPriceCurrencyCode();
                }
            }
            // Both keys are written even when no price was found, and then their values are null.
            properties.put(context.getString(R.string.property_price), formattedPrice);
            properties.put(context.getString(R.string.property_currency), currencyCode);
        }
        // 1,000,000 micros are one unit, so 10,000 micros are one cent.
        final long priceInCents = priceAmountMicros / 10000;

        // The task captures the application context, so it does not keep the calling screen's
        // context alive while it waits or posts.
        final Context appContext = context.getApplicationContext();
        // Tasks run one at a time in submission order. True is returned as soon as the task is
        // queued, before the API has answered.
        sExecutor.execute(() -> {
            // The user is read when the task runs, not when the purchase arrived. Without an
            // active user the receipt is dropped and the purchase stays unacknowledged, so the
            // next owned-purchases check sends it again.
            final UserAsset userAsset = AssetHelper.loadUser(appContext, UserHelper.getActiveUser(appContext));
            if (userAsset == null) {
                Debug.w("No user to send the purchase for");
                return;
            }
            final Response response = postPurchaseReceipt(appContext, userAsset, purchaseReceiptAsset);
            Debug.v("response: %s", response);
            // A failed post leaves the purchase unacknowledged and untracked, and nothing in this
            // task tries again.
            if (response.getSuccessful()) {
                // The store refunds a purchase that is not acknowledged within days, so an
                // unacknowledged one is sent again by the next check of owned purchases.
                if (!purchase.isAcknowledged()) {
                    final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // The acknowledgement result is only logged; an error response is not acted
                    // on.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            billingResult -> Debug.v("Acknowledge response: %d", billingResult.getResponseCode()));
                }
                if (!ownedPurchaseCheck) {
                    Analytics.trackPurchase(appContext, priceInCents, properties);
                }
            }
        });
        return true;
    }

    /**
     * Posts the receipt in the body the state uploads use ({"purchase_receipts": [...]}).
     */
    @NonNull
    @WorkerThread
    private static Response postPurchaseReceipt(@NonNull Context context, @NonNull UserAsset userAsset,
                                                @NonNull PurchaseReceiptAsset purchaseReceiptAsset) {
        final StatesHolder statesHolder = new StatesHolder();
        // Only purchase_receipts is set on the holder, so the upload carries this one receipt and
        // no other states.
        statesHolder.purchase_receipts = new ArrayList<>(Collections.singletonList(purchaseReceiptAsset));

        // The endpoint path comes from the Api annotation on PurchaseReceiptAsset, so that class
        // must keep it; without the annotation getAnnotation returns null and this line throws.
        return SyncUtils.pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST,
                PurchaseReceiptAsset.class.getAnnotation(Api.class).path());
    }
}
