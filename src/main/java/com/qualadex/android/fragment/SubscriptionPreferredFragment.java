/*
 * Upgrade screen for a single purchase order. onCreate takes the order from the arguments, adds it
 * to the base's list of orders to look up, and reads the user's current subscription once.
 * onViewCreated wires close, not-right-now and buy, then calls updateViews. The base calls
 * onPurchaseInfoReady when the store's details arrive, which calls updateViews again to show price
 * and terms. A buy passes along the active subscription to replace, but only when the app's
 * purchase type is a subscription.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.bumptech.glide.Glide;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.model.App;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

/**
 * The upgrade screen of one preferred purchase order ("internal_upgrade_fragment_subs_preferred"):
 * its image, name and store price with the trial or introductory terms, the renewal terms, a buy
 * button and "not right now". Buying it while another subscription runs replaces that one; when it
 * is the subscription the user already has, it shows the renewal date instead of the buy button.
 */
public class SubscriptionPreferredFragment extends BaseUpgradeFragment {

    /**
     * From the arguments and possibly null; then the screen has no image, title, price or buy
     * button.
     */
    @Nullable
    private PurchaseOrderAsset mPurchaseOrderAsset;

    /**
     * The paid subscription the user has, replaced by a purchase; null without one.
     */
    @Nullable
    private PurchaseOrderAsset mActivePurchaseOrder;

    public static SubscriptionPreferredFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v("purchaseOrderAsset: %s", purchaseOrderAsset);

        SubscriptionPreferredFragment fragment = new SubscriptionPreferredFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable(ARGS_PURCHASE_ORDER, purchaseOrderAsset);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getPurchaseOrderTypeName() {
        // The type name comes from the app instance, not from the order, so it is the same for
        // every order.
        return App.getInstance(activityContext).getPurchaseOrderTypeName();
    }

    private boolean isActivePurchaseOrder() {
        // Compares ids, so a separate instance of the same order still counts as active; false
        // whenever either order is null.
        return mPurchaseOrderAsset != null && mActivePurchaseOrder != null && mActivePurchaseOrder.getId() == mPurchaseOrderAsset.getId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Connects to the billing client; its answer comes on a later turn of the main thread, by
        // which time the order below is listed.
        super.onCreate(savedInstanceState);

        // Only a non-null order is added to the list the billing lookup uses.
        mPurchaseOrderAsset = requireArguments().getParcelable(ARGS_PURCHASE_ORDER);
        if (mPurchaseOrderAsset != null) {
            mPurchaseOrderAssets.add(mPurchaseOrderAsset);
        }
        // Read once at creation; a subscription change while this screen stays alive is not
        // reflected.
        mActivePurchaseOrder = SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(activityContext);
        Debug.v("purchaseOrder: %s, active: %s", mPurchaseOrderAsset, mActivePurchaseOrder);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_subscription_preferred, container, false);

        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Close and not-right-now both go to this fragment's onClick.
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.nrn_btn).setOnClickListener(this);

        final ImageView image = view.findViewById(R.id.image);
        // The image is hidden when there is no order or its image URL is empty.
        if (mPurchaseOrderAsset != null && !TextUtils.isEmpty(mPurchaseOrderAsset.getUpgradeImageUrl())) {
            Glide.with(this).load(mPurchaseOrderAsset.getUpgradeImageUrl()).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.title)).setText(mPurchaseOrderAsset != null ? mPurchaseOrderAsset.getName() : null);

        // A tap with no order does nothing.
        view.findViewById(R.id.buy_button).setOnClickListener(v -> {
            if (mPurchaseOrderAsset != null) {
                trackSelectedPurchaseOrder(mPurchaseOrderAsset);
                // Only when the type name is exactly "Subscription" is the active order passed as
                // the one to replace; otherwise null is passed and nothing is replaced.
                final boolean isSubscription = "Subscription".equals(getPurchaseOrderTypeName());
                onBuyButtonClick(mPurchaseOrderAsset, isSubscription ? mActivePurchaseOrder : null);
            }
        });

        setupLegalViews();
        // This first call may run before the store has answered; then the price is hidden until
        // onPurchaseInfoReady calls updateViews again.
        updateViews();
    }

    @Override
    public void onPurchaseInfoReady() {
        Debug.v();
        // The store's answer can arrive before the view exists or after it is gone; then nothing
        // is updated here, and onViewCreated's own updateViews covers a view created later.
        if (getView() != null) {
            updateViews();
        }
    }

    /**
     * The price and terms, once the store's details are known; or the renewal date of the
     * subscription the user already has.
     */
    private void updateViews() {
        final TextView price = mainView.findViewById(R.id.price);
        final TextView status = mainView.findViewById(R.id.status_text);
        final TextView billingDescription = mainView.findViewById(R.id.billing_description);
        final View buyButton = mainView.findViewById(R.id.buy_button);

        // Null when there is no order or the store's details have not arrived yet.
        final ProductDetails productDetails = mPurchaseOrderAsset != null ? mPurchaseOrderAsset.getProductDetails() : null;

        final String priceText = UpgradeOptionsFragment.getPriceText(activityContext, productDetails);
        price.setText(priceText);
        // TextUtils.isEmpty also treats a null price text as empty, so the price hides rather than
        // showing blank.
        price.setVisibility(TextUtils.isEmpty(priceText) ? View.GONE : View.VISIBLE);

        UpgradeOptionsFragment.showRenewingBillingDescription(activityContext, billingDescription, productDetails);

        if (isActivePurchaseOrder()) {
            // isActivePurchaseOrder guarantees that mActivePurchaseOrder is non-null here.
            status.setText(UpgradeOptionsFragment.getCurrentPlanText(activityContext, mActivePurchaseOrder.getPurchaseReceipt()));
            status.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.GONE);
        } else {
            status.setVisibility(View.GONE);
            // For any order other than the active one, the buy button shows even before the price
            // is known.
            buyButton.setVisibility(mPurchaseOrderAsset != null ? View.VISIBLE : View.GONE);
        }
    }
}
