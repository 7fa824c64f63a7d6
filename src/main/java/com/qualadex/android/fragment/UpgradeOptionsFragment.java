/*
 * Lists purchasable plans as rows in a holder and buys the chosen one. onCreate loads the orders
 * into mPurchaseOrderAssets, sets mActivePurchaseOrder and mSelectedIndex, then restores a saved
 * choice. onViewCreated wires the close and buy buttons and draws the rows with updateViews, which
 * runs again on every row tap and whenever onPurchaseInfoReady reports the store details. The
 * static price, renewal and current-plan helpers take everything they need as arguments, so other
 * screens can call them. The buy button passes the chosen order, plus the running paid
 * subscription to replace, to onBuyButtonClick.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The plans the user can buy, each with its store price, above the plan the user has (shown as
 * the current plan, with its renewal or expiry date). A plan is chosen and bought with the buy
 * button; buying a subscription while another one runs replaces it.
 *
 * Shown for "internal_upgrade_fragment_subs_options" (inside SubscriptionOptionsBottomSheetDialogFragment)
 * and "internal_upgrade_fragment_inapp_tiers" (TiersUpgradeActivity): the app's purchase orders
 * offered above the highest one the user owns. For "internal_upgrade_fragment_subs_tiered"
 * (TieredSubscriptionActivity): the subscription tiers offered above the free purchase order, each
 * with the user's receipt.
 */
public class UpgradeOptionsFragment extends BaseUpgradeFragment {

    /**
     * Bundle key under which onSaveInstanceState keeps mSelectedIndex across recreation.
     */
    private static final String STATE_SELECTED_INDEX = "state_selected_index";

    /**
     * The plan the user has and that is shown as the current one; null without one.
     */
    @Nullable
    PurchaseOrderAsset mActivePurchaseOrder;

    /**
     * Index in mPurchaseOrderAssets of the chosen plan, -1 for none.
     */
    int mSelectedIndex = -1;

    /**
     * The three views below are set in onViewCreated and must exist before updateViews runs.
     */
    private ViewGroup mItemsHolder;
    private TextView mBillingDescription;
    private View mBuyButton;

    public static UpgradeOptionsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        UpgradeOptionsFragment fragment = new UpgradeOptionsFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The price a plan is shown with: for a subscription its trial, introductory or regular terms,
     * for a one-time product its price; null before the store's details are known.
     */
    @Nullable
    static String getPriceText(@NonNull Context context, @Nullable ProductDetails productDetails) {
        String priceText = null;
        if (productDetails != null) {
            // A product with one-time offer details is priced by that offer alone; only products
            // without it are read as subscriptions.
            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                priceText = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            } else {
                final SubscriptionHelper.Details details = new SubscriptionHelper.Details(productDetails);
                // The first non-null text wins: trial, then introductory, then regular period;
                // e.g. a product with no trial but an intro offer shows the intro text.
                priceText = SubscriptionHelper.getSubscriptionTrialPeriodText(context, details, false);
                if (priceText == null) {
                    priceText = SubscriptionHelper.getSubscriptionIntroPeriodText(context, details, false);
                }
                if (priceText == null) {
                    priceText = SubscriptionHelper.getSubscriptionPeriodText(context, details);
                }
            }
        }
        return priceText;
    }

    /**
     * Shows the renewal terms of a renewing subscription product in billingDescription; hides it
     * for anything else, including no product. Shared with SubscriptionPreferredFragment.
     */
    static void showRenewingBillingDescription(@NonNull Context context, @NonNull TextView billingDescription, @Nullable ProductDetails productDetails) {
        // Hidden first, so it stays hidden unless every check below passes.
        billingDescription.setVisibility(View.GONE);
        if (productDetails != null && BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
            final SubscriptionHelper.Details details = new SubscriptionHelper.Details(productDetails);
            // Needs a base plan pricing phase that renews; a non-renewing base plan or none leaves
            // the text hidden.
            if (details.basePlanPricingPhase != null && !SubscriptionHelper.isNonRenewingSubscription(details.basePlanPricingPhase)) {
                SubscriptionHelper.setRenewingBillingDescription(context, billingDescription, details);
                billingDescription.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The status text of the plan the user has: "current plan" with its renewal or expiry date
     * when the receipt gives one. Shared with SubscriptionPreferredFragment.
     */
    @NonNull
    static String getCurrentPlanText(@NonNull Context context, @Nullable PurchaseReceiptAsset purchaseReceiptAsset) {
        // The date text comes formatted from SubscriptionHelper and is put into the string as its
        // one argument.
        final String expiresAt = SubscriptionHelper.getExpiresAtString(context, purchaseReceiptAsset);
        return expiresAt != null
                ? context.getString(R.string.upgrade_current_plan_x, expiresAt)
                : context.getString(R.string.upgrade_current_plan);
    }

    @Override
    public String getPurchaseOrderTypeName() {
        // The tiered screen always works in subscriptions; other destinations take the app's
        // configured type name, which loadPurchaseOrders checks for being empty.
        if ("internal_upgrade_fragment_subs_tiered".equals(navigationItemAsset.getNavigationDestination())) {
            return "Subscription";
        }
        return App.getInstance(activityContext).getPurchaseOrderTypeName();
    }

    /**
     * The title of the screen.
     */
    @Nullable
    CharSequence getTitle() {
        return navigationItemAsset.getName();
    }

    /**
     * Whether the plan can be bought here: not free and not the plan the user has.
     */
    private boolean isBuyable(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        // Free orders and the active one are never selectable; row clicks, checkbox visibility,
        // the default choice and a restored choice all go through this test.
        return !purchaseOrderAsset.isFree()
                && (mActivePurchaseOrder == null || mActivePurchaseOrder.getId() != purchaseOrderAsset.getId());
    }

    private boolean isSubscription() {
        // Compares with the same name getPurchaseOrderTypeName returns for the tiered screen, so
        // tiers always count as subscriptions.
        return "Subscription".equals(getPurchaseOrderTypeName());
    }

    /**
     * Fills mPurchaseOrderAssets and mActivePurchaseOrder, and chooses the first plan.
     */
    void loadPurchaseOrders() {
        final String purchaseOrderTypeName = getPurchaseOrderTypeName();
        Debug.v("destination: %s, purchaseOrderTypeName: %s", navigationItemAsset.getNavigationDestination(), purchaseOrderTypeName);

        if ("internal_upgrade_fragment_subs_tiered".equals(navigationItemAsset.getNavigationDestination())) {
            // The tiers come with the user's receipts, one row per receipt: each tier is kept once,
            // and the tier with an unexpired receipt highest in the order is the current one.
            final long now = System.currentTimeMillis();
            // Keyed by order id in first-seen order; replacing a key's value keeps its position.
            final LinkedHashMap<Integer, PurchaseOrderAsset> tiers = new LinkedHashMap<>();
            for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadPurchaseOrdersForTieredSubscription(activityContext)) {
                final PurchaseReceiptAsset purchaseReceiptAsset = purchaseOrderAsset.getPurchaseReceipt();
                // A tier without a receipt reads an empty one (no row id) from the outer join.
                final boolean owned = purchaseReceiptAsset != null && purchaseReceiptAsset.getId() > 0
                        && UserHelper.isPurchaseReceiptActive(purchaseReceiptAsset, now);
                // An order that is not owned drops its receipt, so the current-plan row never
                // shows the date of an expired or empty one.
                if (!owned) {
                    purchaseOrderAsset.setPurchaseReceipt(null);
                }
                final PurchaseOrderAsset kept = tiers.get(purchaseOrderAsset.getId());
                // A row replaces the kept one only when it is owned and the kept one is not; e.g.
                // rows for tier 7 with an expired and then an active receipt keep the second,
                // while an active then an expired one keep the first.
                if (kept == null || (owned && kept.getPurchaseReceipt() == null)) {
                    tiers.put(purchaseOrderAsset.getId(), purchaseOrderAsset);
                }
                // Later owned paid rows overwrite earlier ones, so the last one in load order
                // becomes current; an owned free tier never does.
                if (owned && !purchaseOrderAsset.isFree()) {
                    mActivePurchaseOrder = purchaseOrderAsset;
                }
            }
            mPurchaseOrderAssets.addAll(tiers.values());
        } else if (!TextUtils.isEmpty(purchaseOrderTypeName)) {
            // The highest order the user owns comes first, then those offered above it.
            mPurchaseOrderAssets.addAll(AssetHelper.loadPurchaseOrdersUpgradeScreen(activityContext.getContentResolver(), purchaseOrderTypeName));
            if (!mPurchaseOrderAssets.isEmpty()) {
                mActivePurchaseOrder = mPurchaseOrderAssets.get(0);
                // The receipt tells the renewal date and is what a subscription change replaces.
                mActivePurchaseOrder.setPurchaseReceipt(AssetHelper.loadPurchaseReceiptActive(activityContext, mActivePurchaseOrder.getId()));
            } else {
                // Nothing owned yet: the orders offered above the free one.
                final PurchaseOrderAsset freePurchaseOrderAsset = AssetHelper.loadPurchaseOrderFree(activityContext.getContentResolver());
                // Without a free order, as with an empty type name, nothing is listed, leaving the
                // screen with no rows and the buy button disabled.
                if (freePurchaseOrderAsset != null) {
                    mPurchaseOrderAssets.addAll(AssetHelper.loadPurchaseOrdersAvailable(activityContext.getContentResolver(), null,
                            purchaseOrderTypeName, freePurchaseOrderAsset, false, false));
                }
            }
        }

        // The plan the upgrade was opened for (its id is the resource id), else the first one.
        for (int i = 0; i < mPurchaseOrderAssets.size(); i++) {
            final PurchaseOrderAsset purchaseOrderAsset = mPurchaseOrderAssets.get(i);
            // Only buyable orders are candidates: the first one is taken, then replaced by any
            // later one whose id equals the resource id; e.g. buyable orders at indexes 1 and 3,
            // with the resource id matching index 3, select 3, and with no match stay at 1.
            if (isBuyable(purchaseOrderAsset)) {
                if (mSelectedIndex == -1 || purchaseOrderAsset.getId() == navigationItemAsset.getResourceId()) {
                    mSelectedIndex = i;
                }
            }
        }
        Debug.v("purchaseOrders: %s, active: %s, selected: %d", mPurchaseOrderAssets, mActivePurchaseOrder, mSelectedIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Connects to the billing client; its answer comes on a later turn of the main thread, by
        // which time the orders below are loaded.
        super.onCreate(savedInstanceState);

        // Runs before the saved index is read, since that index is checked against the freshly
        // loaded list.
        loadPurchaseOrders();

        if (savedInstanceState != null) {
            final int selectedIndex = savedInstanceState.getInt(STATE_SELECTED_INDEX, -1);
            // A saved index is used only if it still points at a buyable order in this load;
            // otherwise the default chosen by loadPurchaseOrders stays.
            if (selectedIndex >= 0 && selectedIndex < mPurchaseOrderAssets.size() && isBuyable(mPurchaseOrderAssets.get(selectedIndex))) {
                mSelectedIndex = selectedIndex;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_upgrade_options, container, false);

        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_close).setOnClickListener(this);

        final TextView title = view.findViewById(R.id.title);
        final CharSequence titleText = getTitle();
        title.setText(titleText);
        // An empty or null navigation item name hides the title view instead of leaving a blank
        // line.
        title.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);

        mItemsHolder = view.findViewById(R.id.items);
        mBillingDescription = view.findViewById(R.id.billing_description);
        mBuyButton = view.findViewById(R.id.buy_button);
        mBuyButton.setOnClickListener(v -> {
            // With nothing selected the tap does nothing; updateViews also disables the button
            // then.
            if (mSelectedIndex >= 0) {
                final PurchaseOrderAsset purchaseOrderAsset = mPurchaseOrderAssets.get(mSelectedIndex);
                trackSelectedPurchaseOrder(purchaseOrderAsset);
                // A running subscription is replaced by the new one; one-time products add to it.
                final PurchaseOrderAsset oldPurchaseOrder = (isSubscription() && mActivePurchaseOrder != null && !mActivePurchaseOrder.isFree())
                        ? mActivePurchaseOrder : null;
                onBuyButtonClick(purchaseOrderAsset, oldPurchaseOrder);
            }
        });

        setupLegalViews();
        updateViews();
    }

    @Override
    public void onPurchaseInfoReady() {
        Debug.v();
        // Store details can arrive before the view exists or after it is gone; updateViews needs
        // the views set in onViewCreated, so it runs only with a view.
        if (getView() != null) {
            updateViews();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as a list index, which is only valid against the same list reloaded in onCreate,
        // hence the range and buyable check there.
        outState.putInt(STATE_SELECTED_INDEX, mSelectedIndex);
    }

    /**
     * One row per plan with its price; the current plan shows its renewal or expiry date and, for
     * a subscription, the link to manage it.
     */
    void updateViews() {
        // Every row is rebuilt from scratch on each call, so selection, prices and status always
        // match the current fields.
        mItemsHolder.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(activityContext);
        for (int i = 0; i < mPurchaseOrderAssets.size(); i++) {
            // Copied into a final local for the click lambda.
            final int index = i;
            final PurchaseOrderAsset purchaseOrderAsset = mPurchaseOrderAssets.get(i);
            final View item = inflater.inflate(R.layout.item_upgrade_option, mItemsHolder, false);

            ((TextView) item.findViewById(R.id.title)).setText(purchaseOrderAsset.getName());

            final TextView description = item.findViewById(R.id.description);
            final String priceText = getPriceText(activityContext, purchaseOrderAsset.getProductDetails());
            description.setText(priceText);
            description.setVisibility(TextUtils.isEmpty(priceText) ? View.GONE : View.VISIBLE);

            final TextView status = item.findViewById(R.id.status_text);
            final TextView manage = item.findViewById(R.id.action_text);
            final CompoundButton checkbox = item.findViewById(R.id.checkbox);
            // The current plan's row shows its status instead of a checkbox; INVISIBLE keeps the
            // row's layout the same as the others.
            if (mActivePurchaseOrder != null && mActivePurchaseOrder.getId() == purchaseOrderAsset.getId()) {
                status.setText(getCurrentPlanText(activityContext, mActivePurchaseOrder.getPurchaseReceipt()));
                status.setVisibility(View.VISIBLE);
                if (isSubscription() && !purchaseOrderAsset.isFree()) {
                    manage.setVisibility(View.VISIBLE);
                    // Opens the store's subscription management for this product id.
                    manage.setOnClickListener(v -> SubscriptionHelper.openManageSubscriptionScreen(activityContext, purchaseOrderAsset.getGoogleProductId()));
                } else {
                    manage.setVisibility(View.GONE);
                }
                checkbox.setVisibility(View.INVISIBLE);
            } else {
                status.setVisibility(View.GONE);
                manage.setVisibility(View.GONE);
                // Other unbuyable rows, such as a free order, also hide the checkbox and get no
                // click listener below.
                checkbox.setVisibility(isBuyable(purchaseOrderAsset) ? View.VISIBLE : View.INVISIBLE);
            }
            // Set on every row, so the previous selection is cleared when a new row is tapped and
            // the list redrawn.
            checkbox.setChecked(index == mSelectedIndex);

            if (isBuyable(purchaseOrderAsset)) {
                item.setOnClickListener(v -> {
                    mSelectedIndex = index;
                    updateViews();
                });
            }

            mItemsHolder.addView(item);
        }

        // The renewal terms of the chosen subscription, with the link to manage subscriptions.
        showRenewingBillingDescription(activityContext, mBillingDescription,
                mSelectedIndex >= 0 ? mPurchaseOrderAssets.get(mSelectedIndex).getProductDetails() : null);

        // Enabled exactly when some buyable order is selected, which also keeps the buy click's
        // index lookup in range.
        mBuyButton.setEnabled(mSelectedIndex >= 0);
    }
}
