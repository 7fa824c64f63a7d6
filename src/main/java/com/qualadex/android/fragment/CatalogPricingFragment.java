/*
 * Supplies UpgradeOptionsFragment with the purchase orders to list for a catalog page and the one
 * to select. loadPurchaseOrders finds the page in the arguments or, failing that, in the
 * navigation item's extras. It appends the page's add-on orders and then its extension orders to
 * the shared list, and clamps the requested index into it.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The pricing of a catalog page's add-on ("internal_upgrade_fragment_inapp_catalog"): the paid
 * add-on purchase orders under the page's purchase order, then its extensions, each a one-time
 * product with its store price. The entry given as "key_index" in the navigation item's extras
 * (0 when absent) is chosen first; the add-on's dashboard banner opens the extension this way.
 */
public class CatalogPricingFragment extends UpgradeOptionsFragment {

    private static final String ARGS_CATALOG_PAGE = "args_catalog_page";

    @Nullable
    private CatalogPageAsset mCatalogPageAsset;

    /**
     * The page may be null; loadPurchaseOrders then falls back to the asset in the navigation
     * item's extras.
     */
    public static CatalogPricingFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable CatalogPageAsset catalogPageAsset) {
        Debug.v("catalogPageAsset: %s", catalogPageAsset);

        CatalogPricingFragment fragment = new CatalogPricingFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable(ARGS_CATALOG_PAGE, catalogPageAsset);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public String getPurchaseOrderTypeName() {
        // Matches the type of the first lookup in loadPurchaseOrders.
        return "Add On";
    }

    @Nullable
    @Override
    CharSequence getTitle() {
        // Before loadPurchaseOrders sets the page, or when none was found, the base title is used.
        return mCatalogPageAsset != null ? mCatalogPageAsset.getTitle() : super.getTitle();
    }

    @Override
    void loadPurchaseOrders() {
        mCatalogPageAsset = requireArguments().getParcelable(ARGS_CATALOG_PAGE);
        if (mCatalogPageAsset == null) {
            mCatalogPageAsset = navigationItemAsset.getExtraBundle().getParcelable(FragmentFactory.KEY_EXTRA_BUNDLE_ASSET);
        }
        Debug.v("catalogPageAsset: %s", mCatalogPageAsset);

        if (mCatalogPageAsset != null) {
            // The page's purchase order is the parent of the add-ons it sells.
            mPurchaseOrderAssets.addAll(AssetHelper.loadPurchaseOrderCatalogs(activityContext, "Add On", mCatalogPageAsset.getPurchaseOrderId()));
            mPurchaseOrderAssets.addAll(AssetHelper.loadPurchaseOrderCatalogs(activityContext, "Extension", mCatalogPageAsset.getPurchaseOrderId()));
        }

        // Clamped into range: with three orders, key_index 5 selects 2 and -1 selects 0. With no
        // orders, mSelectedIndex is left as it was.
        if (!mPurchaseOrderAssets.isEmpty()) {
            final int index = navigationItemAsset.getExtraBundle().getInt("key_index", 0);
            mSelectedIndex = Math.max(0, Math.min(index, mPurchaseOrderAssets.size() - 1));
        }
        Debug.v("purchaseOrders: %s, selected: %d", mPurchaseOrderAssets, mSelectedIndex);
    }
}
