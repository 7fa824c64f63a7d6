/*
 * Reads what the active user has bought once per process and hands the result to callers.
 * getInstance makes the one helper around the application context. getPurchaseData returns the
 * cached snapshot, or builds it on the caller's thread the first time. recreate and recreateNow
 * replace the snapshot through loadPurchaseData, which reads the owned features and purchase order
 * type first and walks the catalog only for a user with catalog pricing. Each new snapshot is
 * swapped in whole, so a reader gets either the old one or the new one, never a half-built one.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.qualadex.android.model.App;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps one process-wide snapshot of the active user's purchase data: the features the owned
 * purchase orders unlock, the app's purchase order type and the add-on catalog with the purchase
 * orders its pages sell. The snapshot is built on first use and rebuilt by {@link #recreate()}
 * (in the background) or {@link #recreateNow()} (on the calling thread) when purchases change.
 */
public class PurchaseOrderHelper {

    /**
     * Set only inside the synchronized getInstance, so concurrent first calls still create a
     * single helper.
     */
    private static PurchaseOrderHelper sInstance;

    /**
     * The application context, so the process-wide helper never holds on to the activity or
     * service that first asked for it.
     */
    private final Context mContext;
    /**
     * One thread only, so rebuilds queued by recreate run one after another in the order they were
     * asked for.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Volatile so a snapshot assigned on the executor thread is seen at once by other threads; a
     * snapshot is replaced, not changed in place, by this class.
     */
    private volatile PurchaseData mPurchaseData;

    /**
     * What the active user has bought, as read from the local purchase tables.
     */
    public static class PurchaseData {
        /**
         * The add-on catalog, or null when there is none or the user does not have catalog
         * pricing enabled.
         */
        @Nullable
        public CatalogAsset catalogAsset;

        /**
         * The purchase orders sold on the catalog's pages, each with its category, attachment and
         * app dashboard ids. Empty without a catalog.
         */
        @NonNull
        public ArrayList<PurchaseOrderAsset> catalogPurchaseOrderAssets = new ArrayList<>();

        /**
         * The app's purchase order type name, for example "Subscription".
         */
        @Nullable
        public String purchaseOrderTypeName;

        /**
         * The features (for example "Progress", "Custom Quizzes") of the unexpired purchase orders
         * the user owns.
         */
        @NonNull
        public HashSet<String> purchasedFeatures = new HashSet<>();

        @Override
        public String toString() {
            // Prints only the number of catalog purchase orders, not the orders themselves, to
            // keep the log line short.
            return "PurchaseData{catalogAsset=" + catalogAsset
                    + ", catalogPurchaseOrderAssets=" + catalogPurchaseOrderAssets.size()
                    + ", purchaseOrderTypeName=" + purchaseOrderTypeName
                    + ", purchasedFeatures=" + purchasedFeatures + "}";
        }
    }

    private PurchaseOrderHelper(@NonNull Context context) {
        // Whatever context the first caller passes, only its application context is kept.
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context decides the helper's context; later callers' contexts are
     * ignored.
     */
    public static synchronized PurchaseOrderHelper getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new PurchaseOrderHelper(context);
        }
        return sInstance;
    }

    /**
     * The current snapshot; the first call builds it on the calling thread.
     */
    @NonNull
    public PurchaseData getPurchaseData() {
        // The field is read once into a local so that the null check and the return use the same
        // snapshot even if a rebuild swaps it in between.
        PurchaseData purchaseData = mPurchaseData;
        if (purchaseData == null) {
            // Two threads arriving here together both rebuild, but recreateNow is synchronized, so
            // the builds run one at a time and the later one stays.
            recreateNow();
            purchaseData = mPurchaseData;
        }
        return purchaseData;
    }

    /**
     * Rebuilds the snapshot on a background thread; the old one is served until it is done.
     */
    public void recreate() {
        Debug.v();
        // Returns at once; callers keep getting the previous snapshot until the queued build
        // assigns the new one.
        mExecutor.execute(this::recreateNow);
    }

    /**
     * Rebuilds the snapshot on the calling thread.
     */
    @WorkerThread
    public synchronized void recreateNow() {
        Debug.v();
        // The field is assigned only after the whole snapshot is built, so readers never see a
        // partly filled one.
        mPurchaseData = loadPurchaseData(mContext);
        Debug.v("purchaseData: %s", mPurchaseData);
    }

    /**
     * Builds a fresh PurchaseData every call and never touches the cached one.
     */
    @NonNull
    private static PurchaseData loadPurchaseData(@NonNull Context context) {
        PurchaseData purchaseData = new PurchaseData();

        purchaseData.purchaseOrderTypeName = App.getInstance(context).getPurchaseOrderTypeName();
        // Owned features are read whether or not the user has a catalog, so feature checks work
        // without catalog pricing.
        purchaseData.purchasedFeatures = AssetHelper.loadPurchaseOrderFeaturesOwned(context.getContentResolver(), null);

        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        // A missing user record leaves catalogAsset null and the catalog list empty, the same as
        // pricing being off.
        if (userAsset != null && userAsset.getCatalogPricingEnabled()) {
            purchaseData.catalogAsset = AssetHelper.loadCatalog(context);
            if (purchaseData.catalogAsset != null) {
                // Ids seen so far across all sections and pages, so an order keeps its first
                // position, ordered by section, then page.
                HashSet<Integer> purchaseOrderIds = new HashSet<>();
                for (CatalogSectionAsset catalogSectionAsset : AssetHelper.loadCatalogSectionAssets(context, purchaseData.catalogAsset.getId())) {
                    // Pages are loaded for this user's id, so the set of pages, and hence orders,
                    // can differ between users of the same catalog.
                    for (CatalogPageAsset catalogPageAsset : AssetHelper.loadCatalogPageAssets(context, catalogSectionAsset.getId(), userAsset.getId())) {
                        for (PurchaseOrderAsset purchaseOrderAsset : AssetHelper.loadCatalogPurchaseOrders(context, catalogPageAsset.getId())) {
                            // A purchase order sold on several pages is listed once.
                            if (purchaseOrderIds.add(purchaseOrderAsset.getId())) {
                                purchaseData.catalogPurchaseOrderAssets.add(purchaseOrderAsset);
                            }
                        }
                    }
                }
            }
        }

        return purchaseData;
    }
}
