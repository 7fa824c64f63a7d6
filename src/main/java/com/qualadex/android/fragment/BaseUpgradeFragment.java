/*
 * Wraps the Play Billing client for an upgrade screen. On creation it builds and connects a
 * BillingClient, with this fragment as both the connection listener and the purchase listener.
 * Once setup succeeds, it queries product details for the orders in mPurchaseOrderAssets, attaches
 * them to matching orders and notifies the subclass through onPurchaseInfoReady on the main
 * thread. A buy click launches the billing flow, retrying once after a reconnect if the service
 * dropped. Results arrive in onPurchasesUpdated, which processes each purchase and, if any is
 * valid, shows a verification dialog, re-downloads user and receipt state in the background and
 * resets the activity.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Callback;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.LoadingDialogFragment;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Useful for implementing upgrade features with modern billing library.
 */
public abstract class BaseUpgradeFragment extends BaseFragment implements BillingClientStateListener,
        PurchasesUpdatedListener {

    static final String ARGS_ACTIVE_PURCHASE_ORDER = "args_active_purchase_order";
    public static final String ARGS_PURCHASE_ORDER = "args_purchase_order";

    /**
     * Created in onCreate and ended in onDestroy; every billing call in this class goes through
     * it, so none of them can run before onCreate.
     */
    BillingClient mBillingClient; // ⚠ Must assign when initializing
    /**
     * Orders offered by the screen. getProductInfos attaches ProductDetails to the entries whose
     * Google product ID matches, and the purchase callbacks look up each purchase's order here.
     * While it is empty, getProductInfos sends no query.
     */
    ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets = new ArrayList<>();
    /**
     * Counts the startConnection calls made by reconnectClient. It is never reset, so at most two
     * reconnects happen over the fragment's life, whether they come from a disconnection or from a
     * failed launch.
     */
    private int mReconnectCount = 0; // Use a max limit to protect from infinite loop

    /**
     * Verifies the purchase with the api and resets the activity
     */
    private void onPurchaseCompleted(@NonNull HashMap<String, String> properties) {
        // Called from onPurchasesUpdated in two cases: directly for an OK result, or from the
        // purchases query when a cancel turns out to hide a recent purchase. The properties
        // already carry the response code and, when set, the product and order IDs.
        Debug.v();

        Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_billing_service_purchase_response), properties);
        if (activityContext != null) {
            // Give the parent activity the valid result code in case they check activity result
            setResults(Activity.RESULT_OK);

            // Show verification progress dialog
            final LoadingDialogFragment fragment = LoadingDialogFragment.newInstance(
                    activityContext.getString(R.string.verifying_purchase)
            );
            // The dialog stays up until the callback below cancels it after the background sync.
            fragment.show(activityContext);

            // Start verification step
            final Callback callback = success -> {
                // Runs on the main thread via handler.post. If the activity is already finishing,
                // the dialog cancel and the reset are both skipped.
                Debug.v();
                // Dismiss dialog and reset activity if activity is not finishing
                if (!((Activity) activityContext).isFinishing()) {
                    fragment.cancel();
                    UserUtils.resetActivity(activityContext);
                }
            };

            // A new single-thread executor per completed purchase keeps the network sync off the
            // main thread. The task shuts the executor down itself once it has posted the
            // callback.
            final ExecutorService service = Executors.newSingleThreadExecutor();
            service.execute(() -> {
                Debug.v("Updating user and receipt data from api");
                // Any exception from loading, sleeping or downloading is swallowed, so the
                // callback below runs whether or not the sync succeeded.
                try {
                    // Loads the active user's stored asset. When none is found, the wait and both
                    // downloads are skipped, but the callback still fires.
                    UserAsset userAsset = AssetHelper.loadUser(activityContext, UserHelper.getActiveUser(activityContext));
                    if (userAsset != null) {
                        // Let the api process the purchase
                        Thread.sleep(3000);

                        // Sync data from the api that will determine most current user data
                        SyncUtils.downloadStates(activityContext, userAsset, UserAsset.class);
                        SyncUtils.downloadStates(activityContext, userAsset, PurchaseReceiptAsset.class);
                    }
                } catch (Exception ignore) {
                }
                // Update views on main thread
                handler.post(() -> callback.onCompleted(true));
                // Shutting down from inside the task lets the task finish; the executor accepts no
                // further work.
                service.shutdown();
            });
        }

    }

    /**
     * Attempt to purchase an item
     */
    private void purchaseItem(
            @NonNull Activity activity,
            @NonNull PurchaseOrderAsset purchaseOrderAsset,
            @Nullable PurchaseOrderAsset oldPurchaseOrder,
            boolean allowDisconnectRetry) {
        // allowDisconnectRetry is true only for the first attempt from onBuyButtonClick. The retry
        // after reconnecting passes false, so a second disconnection ends the attempt.
        final ProductDetails productDetails = purchaseOrderAsset.getProductDetails();

        Debug.v("productDetails: %s, purchaseOrderAsset: %s", productDetails, purchaseOrderAsset);

        // Nothing happens, not even analytics, when this order has no product details yet. For
        // example, a tap before getProductInfos' callback has matched this order's product ID is
        // ignored.
        if (productDetails != null && !TextUtils.isEmpty(productDetails.getProductId()) && !TextUtils.isEmpty(productDetails.getProductType())) {

            final BillingFlowParams.ProductDetailsParams productDetailsParams =
                    PurchaseHelper.buildProductDetailsParams(productDetails);
            // A null result is accepted only when no old order was passed, meaning a plain
            // purchase. An old order that yields no update params stops the purchase with a toast
            // instead.
            final BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = PurchaseHelper.buildSubscriptionUpdateParams(oldPurchaseOrder);

            // Only allow if subscription update params were not passed or if they were passed correctly
            if (oldPurchaseOrder != null && subscriptionUpdateParams == null) {
                Debug.v("Unable to change subscription. Missing old subscription data");
                Toast.makeText(activityContext, R.string.cannot_modify_subscription, Toast.LENGTH_LONG).show();
                return;
            }
            final BillingFlowParams billingFlowParams = PurchaseHelper.buildBillingFlowParams(
                    productDetailsParams,
                    subscriptionUpdateParams
            );

            // A null flow params object skips both the launch and the analytics event.
            if (billingFlowParams != null) {
                // launchBillingFlow only opens the purchase UI; the actual outcome arrives later
                // in onPurchasesUpdated.
                final BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                Debug.v("Launch billing response: %d", billingResult.getResponseCode());
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        // Reconnect and try again if initially called outside of reconnect call
                        if (allowDisconnectRetry) {
                            // The retry depends on reconnectClient's budget. Once two reconnects
                            // have been used, this listener is not registered and no retry
                            // happens.
                            reconnectClient(new BillingClientStateListener() {
                                @Override
                                public void onBillingSetupFinished(@NonNull BillingResult reconnectedBillingResult) {
                                    if (reconnectedBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Passing false stops a disconnect-reconnect loop for this
                                        // purchase.
                                        purchaseItem(activity, purchaseOrderAsset, oldPurchaseOrder, false);
                                    }
                                }

                                @Override
                                public void onBillingServiceDisconnected() {
                                }
                            });
                        }
                        break;
                    // An already owned item is not reported as an error; the activity is reset
                    // instead.
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        Debug.v("Attempted to purchase owned item. Resetting activity...");
                        UserUtils.resetActivity(activity);
                        break;
                }

                // -------- Analytics --------
                final HashMap<String, String> properties = new HashMap<>();
                // This event is sent for every response code. A retried launch therefore logs two
                // events: one with SERVICE_DISCONNECTED, and one later from the nested call after
                // the reconnect succeeds.
                properties.put(activityContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(billingResult.getResponseCode()));
                properties.put(activityContext.getString(R.string.property_product_id), productDetails.getProductId());
                Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_billing_service_launch_purchase_flow_response), properties);
            }
        }
    }

    /**
     * Set billing client connection
     *
     * @param billingClientStateListener Listener for when reconnect is complete
     */
    private void reconnectClient(@NonNull BillingClientStateListener billingClientStateListener) {
        // The check comes before the increment, so the counter goes 0, 1, 2, and a third request
        // does nothing. The listener passed in is then never notified.
        if (mReconnectCount < 2) { // Don't keep doing this forever
            mBillingClient.startConnection(billingClientStateListener);
            mReconnectCount++;
        }
    }

    /**
     * Return preset result from this activity.
     *
     * @param results {@link Activity#RESULT_OK}, {@link Activity#RESULT_CANCELED}, etc.
     */
    private void setResults(int results) {
        Debug.v("results: %d", results);
        // The cast assumes the fragment's context is an Activity. The activity's own intent is
        // returned unchanged as the result data.
        final Activity activity = (Activity) activityContext;
        activity.setResult(results, activity.getIntent());
    }

    /**
     * Asks the billing client for details of the current purchase orders, matches them to orders
     * by product ID, then lets the subclass refresh through onPurchaseInfoReady. It is called from
     * onBillingSetupFinished, so it runs again on each successful reconnection.
     */
    public void getProductInfos() {
        Debug.v("purchaseOrders: %s", mPurchaseOrderAssets);

        if (mPurchaseOrderAssets.size() == 0) {
            return;
        }

        // The helper uses the subclass's purchase type name. A null result means no query is sent,
        // and neither analytics nor onPurchaseInfoReady fire.
        final QueryProductDetailsParams queryProductDetailsParams =
                PurchaseHelper.buildQueryProductDetailsParams(mPurchaseOrderAssets, getPurchaseOrderTypeName());

        // Only query info if valid product list passed
        if (queryProductDetailsParams != null) {
            // This callback may run off the main thread, which is why the subclass is notified
            // through handler.post at the end.
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
                // Ignore the response if the fragment is no longer attached
                if (!isAdded()) {
                    return;
                }

                Debug.v("Response code: %d", billingResult.getResponseCode());
                // Collects each returned product's text plus the response code into one analytics
                // string, for example "details A; details B; Response code: 0".
                final StringBuilder billingResponseStringBuilder = new StringBuilder();

                // Update purchase order models if the RC is good
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Each returned product is assigned to the first order with the same Google
                    // product ID. Orders with no match keep their previous details. A non-OK code
                    // leaves every order untouched but still notifies the subclass.
                    for (ProductDetails productDetails : productDetailsList) {
                        billingResponseStringBuilder.append(productDetails.toString()).append("; ");
                        for (PurchaseOrderAsset purchaseOrder : mPurchaseOrderAssets) {
                            if (productDetails.getProductId().equals(purchaseOrder.getGoogleProductId())) {
                                purchaseOrder.setProductDetails(productDetails);
                                break;
                            }
                        }
                    }
                }

                // -------- Analytics --------
                billingResponseStringBuilder.append("Response code: ").append(billingResult.getResponseCode());
                final HashMap<String, String> properties = new HashMap<>();
                properties.put(activityContext.getString(R.string.property_billing_raw_data), billingResponseStringBuilder.toString());
                Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_billing_service_info_response), properties);

                // -------- Update Options --------
                handler.post(BaseUpgradeFragment.this::onPurchaseInfoReady); // Must call from main thread
            });
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnects with this fragment as the listener, so a successful reconnect runs
        // getProductInfos again through onBillingSetupFinished, within the mReconnectCount limit.
        reconnectClient(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A non-OK setup result is neither retried nor reported here.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The BillingClient is ready
            getProductInfos();
        }
    }

    public void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v("purchaseOrderAsset: %s", purchaseOrderAsset);

        // A null old order means a fresh purchase rather than a subscription change.
        onBuyButtonClick(purchaseOrderAsset, null);
    }

    /**
     * Purchase type name passed to PurchaseHelper when building both the product-details query and
     * the purchases query.
     */
    public abstract String getPurchaseOrderTypeName();

    /**
     * Called on the main thread after each product-details response, whether OK or not, provided
     * the fragment was still added when the response arrived.
     */
    public abstract void onPurchaseInfoReady();

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());

        // Both buttons go through the back-press dispatcher instead of finishing directly, so any
        // registered back callbacks still run.
        switch (v.getId()) {
            case R.id.btn_close:
            case R.id.nrn_btn:
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering this fragment as the listener routes every purchase result to
        // onPurchasesUpdated. Pending purchases are enabled for one-time products and prepaid
        // plans.
        Debug.v();

        // Establish connection to billing client in order to complete initialization
        mBillingClient = BillingClient.newBuilder(activityContext)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .enablePrepaidPlans()
                        .build())
                .setListener(this)
                .build();
        // startConnection is asynchronous; product details are requested only after
        // onBillingSetupFinished reports OK.
        mBillingClient.startConnection(this);
        setToolbarTitle(navigationItemAsset.getName());

        setResults(Activity.RESULT_CANCELED); // Set results to cancelled by default. They can be overridden later.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleanup billing
        mBillingClient.endConnection();
    }

    /**
     * Receives each purchase result from the billing client and logs the raw response. An OK code
     * has its purchases processed, USER_CANCELED triggers a check for recent purchases, and any
     * other code is only logged.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        Debug.v("responseCode: %d", billingResult.getResponseCode());

        // -------- Analytics --------
        final HashMap<String, String> properties = new HashMap<>();
        properties.put(activityContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(billingResult.getResponseCode()));
        properties.put(activityContext.getString(R.string.property_billing_raw_data), (list != null) ? list.toString() : "");
        Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_billing_service_raw_purchase_response), properties);

        // Properties passed on to the purchase completion
        final HashMap<String, String> purchaseProperties = new HashMap<>();
        // Starts as false and is switched to true only when a purchase passes processPurchase, so
        // the event always records whether verification started.
        purchaseProperties.put(activityContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(false));
        purchaseProperties.put(activityContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(billingResult.getResponseCode()));

        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK: {
                // Used to determine if we actually should go through the activity post-processing
                boolean validPurchase = false;

                // With several purchases, the product and order properties are overwritten each
                // time, so the event carries the last purchase's IDs. validPurchase becomes true
                // if any one purchase passes.
                if (list != null) {
                    for (Purchase purchase : list) {
                        Debug.v("purchase: %s", purchase);

                        // A purchase whose product ID matches no order still goes to
                        // processPurchase, with a null order.
                        final String productIdFromPurchase = PurchaseHelper.getProductIdFromPurchase(purchase);

                        // -------- Analytics --------
                        purchaseProperties.put(activityContext.getString(R.string.property_billing_raw_data), purchase.toString());
                        purchaseProperties.put(activityContext.getString(R.string.property_product_id), productIdFromPurchase);
                        purchaseProperties.put(activityContext.getString(R.string.property_order_id), purchase.getOrderId());

                        // Find purchase order to help with processing
                        final PurchaseOrderAsset purchaseOrderAsset = mPurchaseOrderAssets.stream()
                                .filter(purchaseOrder -> purchaseOrder.getGoogleProductId().equals(productIdFromPurchase))
                                .findFirst()
                                .orElse(null);

                        // Process and update purchase fields
                        if (PurchaseHelper.processPurchase(activityContext, mBillingClient, purchase, purchaseOrderAsset, navigationItemAsset.getExtraBundle(), false)) {
                            // Valid purchase so let's process the info further
                            validPurchase = true;
                        }
                    }
                }

                // Only go through this if there is actually a valid purchase
                if (validPurchase) {
                    purchaseProperties.put(activityContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));
                    onPurchaseCompleted(purchaseProperties);
                }
                break;
            }
            case BillingClient.BillingResponseCode.USER_CANCELED: {
                Debug.v("Purchase Canceled");

                // Abort if build fails
                final QueryPurchasesParams queryPurchasesParams = PurchaseHelper.buildQueryPurchasesParamsWithPurchaseType(getPurchaseOrderTypeName());
                // If the query params can't be built for this purchase type, the cancel is only
                // logged.
                if (queryPurchasesParams == null) {
                    break;
                }

                // Let's check if it actually went through even though google play doesn't correctly respond.
                // Get user purchases
                mBillingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult1, purchases) -> {

                    // Look for a recent valid purchase
                    boolean hasValidPurchases = false;
                    // A non-OK query counts as no valid purchase, so the user is marked as
                    // interested.
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchases) {
                            // Verify time since purchase is really short
                            if ((System.currentTimeMillis() - purchase.getPurchaseTime()) < 300000 /*5 mins*/) {
                                // Only purchases made within 300000 ms are considered. For
                                // example, one made 120000 ms ago is processed, while one made
                                // 600000 ms ago is not.
                                final String productIdFromPurchase = PurchaseHelper.getProductIdFromPurchase(purchase);

                                // Find purchase order to help with processing
                                final PurchaseOrderAsset purchaseOrderAsset = mPurchaseOrderAssets.stream()
                                        .filter(purchaseOrder -> purchaseOrder.getGoogleProductId().equals(productIdFromPurchase))
                                        .findFirst()
                                        .orElse(null);

                                // Process and update purchase fields
                                if (PurchaseHelper.processPurchase(activityContext, mBillingClient, purchase, purchaseOrderAsset, navigationItemAsset.getExtraBundle(), false)) {
                                    // Several recent purchases can pass; the properties then hold
                                    // the IDs of the last one, and onPurchaseCompleted still runs
                                    // only once.
                                    hasValidPurchases = true;

                                    purchaseProperties.put(activityContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));
                                    purchaseProperties.put(activityContext.getString(R.string.property_product_id), productIdFromPurchase);
                                    purchaseProperties.put(activityContext.getString(R.string.property_order_id), purchase.getOrderId());

                                    // Use special key to determine that the google play bug was caught
                                    purchaseProperties.put(getString(R.string.property_caught_google_play_response_bug), String.valueOf(true));
                                }
                            }
                        }
                    }

                    if (hasValidPurchases) {
                        // Only bother processing this if we actually have valid purchases
                        onPurchaseCompleted(purchaseProperties);
                    } else {
                        // Mark the user as interested in an upgrade
                        Debug.v("Set interested user shared pref");
                        // The preference key embeds the active user, so each user gets a separate
                        // interested flag.
                        PreferenceManager.getDefaultSharedPreferences(activityContext).edit()
                                .putBoolean(String.format("pref_show_preferred_po_interested_user_config_%1$s", UserHelper.getActiveUser(activityContext)), true)
                                .apply();
                    }
                });
                break;
            }
        }
    }

    /**
     * Looks up both legal links in mainView, so it must run after mainView is set. A link view
     * absent from the subclass layout is skipped.
     */
    public void setupLegalViews() {
        Debug.v();

        // Set an OnClickListener on the privacy policy text view
        final View privacyPolicyTextView = mainView.findViewById(R.id.privacy_policy);
        if (privacyPolicyTextView != null) {
            privacyPolicyTextView.setOnClickListener(v -> Utils.openUrlInCustomTabs(
                    activityContext,
                    "https://vendor.example/privacy",
                    activityContext.getString(R.string.value_upgrade)
            ));
        }

        // Set an OnClickListener on the terms and conditions text view
        final View termsConditionsTextView = mainView.findViewById(R.id.terms_conditions);
        if (termsConditionsTextView != null) {
            termsConditionsTextView.setOnClickListener(v -> Utils.openUrlInCustomTabs(
                    activityContext,
                    "https://vendor.example/eula",
                    activityContext.getString(R.string.value_upgrade)
            ));
        }
    }

    /**
     * Tracks the selected purchase order together with the extras of the navigation item
     *
     * @param purchaseOrderAsset - Selected purchase order
     */
    public void trackSelectedPurchaseOrder(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        // Builds one analytics event from the order's ID and name plus every extra of the
        // navigation item.
        Debug.v();

        final HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        properties.put(getString(R.string.property_purchase_order_name), purchaseOrderAsset.getName());

        // We want to track any properties given in the navigationItemAsset
        final BaseBundle extras = navigationItemAsset.getExtraBundle();
        // Extras are added after the order fields, so an extra whose key equals one of those
        // property names overwrites it.
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Values are converted with toString; null values are left out.
                final Object value = extras.get(key);
                if (value != null) {
                    properties.put(key, value.toString());
                }
            }
        }

        Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_selected_subscription_type), properties);
    }

    /**
     * Call to process a purchase to buy a purchaseOrderAsset
     */
    public void onBuyButtonClick(
            @NonNull PurchaseOrderAsset purchaseOrderAsset,
            @Nullable PurchaseOrderAsset oldPurchaseOrder
    ) {
        // The analytics events below are sent even when purchaseItem returns early without
        // launching a flow.
        Debug.v(purchaseOrderAsset);
        purchaseItem(requireActivity(), purchaseOrderAsset, oldPurchaseOrder, true);

        // -------- Analytics --------
        final HashMap<String, String> properties = new HashMap<>();
        properties.put(activityContext.getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_started_purchase_transaction), properties);
        // The same properties are sent under two event names.
        Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_upgrade_button_pressed), properties);
    }
}
