/*
 * Serves the add-on catalog screens and checks. It finds the catalog pages that sell an asset,
 * tells whether the app's base plan already includes it, and fills the banner texts. Activating a
 * delayed add-on runs from a confirmation dialog to a background worker, which saves the receipt,
 * uploads it, downloads the receipts again and reports back on the main thread. Lookups run
 * content-provider queries through asset-type URIs from DatabaseContract. Navigation builds a
 * NavigationItemAsset and hands it to FragmentFactory, so the given Context must be an Activity.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The add-on catalog: which catalog pages sell an asset, whether the app's base plan includes it,
 * the add-on banner texts, the activation of an add-on whose access has not started yet, and the
 * screens an add-on opens.
 */
public class CatalogHelper {

    /**
     * Told whether an add-on was activated.
     */
    public interface ActivatePurchaseReceiptCallback {
        /**
         * saved is true only when the server accepted the uploaded receipt; it is also false when
         * no active user could be loaded.
         */
        void onResult(boolean saved);
    }

    /**
     * Asks whether to start the access period of an unrealized (not yet started) add-on receipt.
     * On "I'm ready" the receipt is marked realized and sent to the server, which starts the
     * period, and the receipts are downloaded again for the new expiry. The callback gets true
     * once that is done, false when the user declined or the server did not take it.
     */
    public static void displayActivatePurchaseReceiptDialog(@NonNull final Context context,
                                                            @NonNull final PurchaseReceiptAsset purchaseReceiptAsset,
                                                            @NonNull final HashMap<String, String> properties,
                                                            @NonNull final ActivatePurchaseReceiptCallback callback) {
        // Runs on the caller's thread, which must be able to show a dialog; the work itself starts
        // only from the positive button.
        Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);

        new CustomDialogFragment.Builder(context)
                .setTitle(R.string.catalog_is_it_go_time)
                .setSubTitle(R.string.catalog_ready_to_activate)
                .setPositiveButton(R.string.catalog_im_ready, (dialog, which) -> activatePurchaseReceipt(context, purchaseReceiptAsset, properties, callback))
                .setNegativeButton(R.string.catalog_not_yet, (dialog, which) -> callback.onResult(false))
                .create()
                .show();

        // The prompt event is tracked as soon as the dialog is shown, whatever the user answers.
        Analytics.trackEvent(context, context.getString(R.string.event_viewed_add_on_prompt), properties);
    }

    /**
     * The receipt object is changed in place, so the caller's instance reflects the realized or
     * unrealized result after the callback.
     */
    private static void activatePurchaseReceipt(@NonNull final Context context,
                                                @NonNull final PurchaseReceiptAsset purchaseReceiptAsset,
                                                @NonNull final HashMap<String, String> properties,
                                                @NonNull final ActivatePurchaseReceiptCallback callback) {
        Debug.v();
        // Captures the main looper so the toast, the analytics event and the callback run on the
        // UI thread, not on the worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A fresh single-thread executor per activation; the task shuts it down itself once it has
        // posted its result.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            boolean saved = false;
            // With no active user nothing is saved or uploaded, and the flow ends in the failure
            // toast and a false result.
            final UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            if (userAsset != null) {
                // The realized, unsynced state is stored before the upload call, so a crash after
                // this point leaves the change recorded locally.
                purchaseReceiptAsset.setUnrealized(false);
                purchaseReceiptAsset.setSynced(false);
                AssetHelper.saveState(context, userAsset, purchaseReceiptAsset);

                // This call blocks on the network, which is why the whole block runs on the
                // executor.
                final Response response = SyncUtils.uploadPurchaseReceipts(context, userAsset);
                saved = response.getSuccessful();
                if (saved) {
                    // Downloading the receipts again brings back the expiry the server set when
                    // the access period began.
                    SyncUtils.downloadStates(context, userAsset, PurchaseReceiptAsset.class);
                } else {
                    // The access did not start, so the receipt stays unrealized.
                    purchaseReceiptAsset.setUnrealized(true);
                    // Stores the unrealized flag again so the local state matches what the server
                    // still holds.
                    AssetHelper.saveState(context, userAsset, purchaseReceiptAsset);
                }
            }
            // Copied to a final local because the lambda posted to the handler cannot capture the
            // reassigned saved.
            final boolean result = saved;
            handler.post(() -> {
                if (result) {
                    Analytics.trackEvent(context, context.getString(R.string.event_activated_delayed_purchase), properties);
                } else {
                    Toast.makeText(context, R.string.catalog_failed_to_activate, Toast.LENGTH_LONG).show();
                }
                callback.onResult(result);
            });
            // Called at the end of the task; already queued work is unaffected, and the thread
            // ends when this task returns.
            executor.shutdown();
        });
    }

    /**
     * Fills a banner text template of an add-on purchase order: "{title}" becomes the catalog
     * page title and "{time}" the time text (days left, or the countdown), shown in bold.
     */
    @NonNull
    public static CharSequence getCatalogSubstitutedString(@NonNull CatalogPageAsset catalogPageAsset,
                                                           @Nullable String template,
                                                           @Nullable String time) {
        // A null template gives an empty builder, so the result is empty text rather than null.
        final SpannableStringBuilder builder = new SpannableStringBuilder(template != null ? template : "");
        // The title is inserted plain; only the time gets the bold span.
        replace(builder, "{title}", catalogPageAsset.getTitle(), false);
        replace(builder, "{time}", time, true);
        return builder;
    }

    /**
     * Replaces every occurrence of token in place; a null value is treated as empty, so the token
     * is simply removed.
     */
    private static void replace(@NonNull SpannableStringBuilder builder, @NonNull String token, @Nullable String value, boolean bold) {
        final String text = value != null ? value : "";
        // The string form is taken again on each search because every replace shifts the text that
        // follows it.
        int index = builder.toString().indexOf(token);
        while (index >= 0) {
            builder.replace(index, index + token.length(), text);
            // No span is set for an empty value, since a zero-length span at the same index would
            // style nothing.
            if (bold && !text.isEmpty()) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), index, index + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Searching resumes after the inserted text, so a value that itself contains the token
            // is not replaced again. For example, "Only {time} left" with "3 days" replaces index
            // 5 to 11, bolds 5 to 11, then searches from 11.
            index = builder.toString().indexOf(token, index + text.length());
        }
    }

    /**
     * The catalog page that sells the purchase order, if any.
     */
    @Nullable
    public static CatalogPageAsset getCatalogPageForAssetTypePurchaseOrder(@NonNull Context context,
                                                                          @NonNull PurchaseOrderAsset purchaseOrderAsset,
                                                                          int userId) {
        // Loads a single page for the order for this user; the result is null when no page is
        // linked to it.
        return AssetHelper.loadCatalogPageAssetByPurchaseOrder(context, purchaseOrderAsset.getId(), userId);
    }

    // The catalog pages whose add-on includes the asset, each page once.

    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeAttachment(@NonNull Context context, int attachmentId, int userId) {
        // Each of these methods differs only in the URI builder for its asset type; the id is
        // passed as a path string.
        return loadCatalogPages(context, DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeAttachmentUri(String.valueOf(attachmentId)), userId);
    }

    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeCategory(@NonNull Context context, int categoryId, int userId) {
        return loadCatalogPages(context, DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeCategoryUri(String.valueOf(categoryId)), userId);
    }

    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeFlashcard(@NonNull Context context, int flashcardId, int userId) {
        return loadCatalogPages(context, DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeFlashcardUri(String.valueOf(flashcardId)), userId);
    }

    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeLearningModule(@NonNull Context context, int learningModuleId, int userId) {
        return loadCatalogPages(context, DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeLearningModuleUri(String.valueOf(learningModuleId)), userId);
    }

    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeNavigationItem(@NonNull Context context, int navigationItemId, int userId) {
        return loadCatalogPages(context, DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeNavigationItemUri(String.valueOf(navigationItemId)), userId);
    }

    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeTopic(@NonNull Context context, int topicId, int userId) {
        return loadCatalogPages(context, DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeTopicUri(String.valueOf(topicId)), userId);
    }

    @NonNull
    private static ArrayList<CatalogPageAsset> loadCatalogPages(@NonNull Context context, @NonNull Uri uri, int userId) {
        // The joins give a page once per section and linked asset row, so pages are kept by id.
        final LinkedHashMap<Integer, CatalogPageAsset> catalogPageAssets = new LinkedHashMap<>();
        // The projection is built for userId; selection, arguments and sort order are left to what
        // the URI resolves to.
        final Cursor cursor = context.getContentResolver().query(uri, CatalogPageAsset.getProjection(userId), null, null, null);
        // A null cursor yields an empty list rather than an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursor);
                // Only the first row seen for an id is kept; later duplicate rows from the joins
                // are ignored.
                if (!catalogPageAssets.containsKey(catalogPageAsset.getId())) {
                    catalogPageAssets.put(catalogPageAsset.getId(), catalogPageAsset);
                }
            }
            // Closed here after the loop; an exception while reading rows would leave the cursor
            // open.
            cursor.close();
        }
        Debug.v("uri: %s, catalog pages: %d", uri, catalogPageAssets.size());
        // The LinkedHashMap keeps the pages in the order their first rows came from the query.
        return new ArrayList<>(catalogPageAssets.values());
    }

    // Whether the app's base plan (its purchase orders of the app's purchase order type) includes
    // the asset for the user's classification, so that it can be bought without an add-on.

    public static boolean isBasePlanAssetTypeAttachment(@NonNull Context context, int attachmentId, @Nullable String purchaseOrderTypeName, @Nullable String classification) {
        // These six methods differ only in which asset-type URI they pass to isBasePlan.
        return isBasePlan(context, DatabaseContract.PurchaseOrders.buildAssetTypeAttachmentUri(String.valueOf(attachmentId)), purchaseOrderTypeName, classification);
    }

    public static boolean isBasePlanAssetTypeCategory(@NonNull Context context, int categoryId, @Nullable String purchaseOrderTypeName, @Nullable String classification) {
        return isBasePlan(context, DatabaseContract.PurchaseOrders.buildAssetTypeCategoryUri(String.valueOf(categoryId)), purchaseOrderTypeName, classification);
    }

    public static boolean isBasePlanAssetTypeFlashcard(@NonNull Context context, int flashcardId, @Nullable String purchaseOrderTypeName, @Nullable String classification) {
        return isBasePlan(context, DatabaseContract.PurchaseOrders.buildAssetTypeFlashcardUri(String.valueOf(flashcardId)), purchaseOrderTypeName, classification);
    }

    public static boolean isBasePlanAssetTypeLearningModule(@NonNull Context context, int learningModuleId, @Nullable String purchaseOrderTypeName, @Nullable String classification) {
        return isBasePlan(context, DatabaseContract.PurchaseOrders.buildAssetTypeLearningModuleUri(String.valueOf(learningModuleId)), purchaseOrderTypeName, classification);
    }

    public static boolean isBasePlanAssetTypeNavigationItem(@NonNull Context context, int navigationItemId, @Nullable String purchaseOrderTypeName, @Nullable String classification) {
        return isBasePlan(context, DatabaseContract.PurchaseOrders.buildAssetTypeNavigationItemUri(String.valueOf(navigationItemId)), purchaseOrderTypeName, classification);
    }

    public static boolean isBasePlanAssetTypeTopic(@NonNull Context context, int topicId, @Nullable String purchaseOrderTypeName, @Nullable String classification) {
        return isBasePlan(context, DatabaseContract.PurchaseOrders.buildAssetTypeTopicUri(String.valueOf(topicId)), purchaseOrderTypeName, classification);
    }

    /**
     * The URI gives the purchase orders that include the asset; the base plan is any of them of
     * the app's purchase order type that is offered to every classification or to the user's.
     */
    private static boolean isBasePlan(@NonNull Context context, @NonNull Uri uri, @Nullable String purchaseOrderTypeName, @Nullable String classification) {
        // Without a purchase order type name there is nothing to match, so no query is made and
        // the answer is false.
        if (TextUtils.isEmpty(purchaseOrderTypeName)) {
            return false;
        }
        boolean basePlan = false;
        // The type name is bound as a selection argument and filters on the joined
        // purchase_order_types.name column.
        final Cursor cursor = context.getContentResolver().query(uri, PurchaseOrderAsset.PROJECTION,
                "purchase_order_types.name=?", new String[]{purchaseOrderTypeName}, null);
        if (cursor != null) {
            // The loop stops at the first matching order, so later rows are not read.
            while (!basePlan && cursor.moveToNext()) {
                final String userClassification = new PurchaseOrderAsset(cursor).getUserClassification();
                // An order with an empty classification counts for everyone. Otherwise it must
                // equal the user's classification exactly, so a null classification only matches
                // orders with an empty one.
                basePlan = TextUtils.isEmpty(userClassification) || userClassification.equals(classification);
            }
            cursor.close();
        }
        // Logged after the cursor is closed; a null cursor logs and returns false.
        Debug.v("uri: %s, basePlan: %b", uri, basePlan);
        return basePlan;
    }

    /**
     * Whether the user holds a paid receipt for the page's add-on that has not expired at the
     * given time (an expiry of 0 never expires).
     */
    public static boolean isCatalogPurchased(@NonNull CatalogPageAsset catalogPageAsset, long time) {
        // Null means the page has no paid receipt, so it is not purchased.
        final Long expiresAt = catalogPageAsset.getPurchaseReceiptExpiresAtPaid();
        // For an expiry of 1000, a time of 999 gives true and 1000 gives false; 0 is always true.
        return expiresAt != null && (expiresAt == 0 || expiresAt > time);
    }

    /**
     * Opens the upgrade screen of the catalog page and returns the intent it was started with.
     *
     * @param index the entry of the page to select first.
     */
    @NonNull
    public static Intent openCatalogUpgradeScreen(@NonNull Context context, @NonNull CatalogPageAsset catalogPageAsset, int index) {
        Debug.v("catalogPageAsset: %s, index: %d", catalogPageAsset, index);
        // A synthetic navigation item is built so the upgrade screen opens through the same
        // FragmentFactory route as menu navigation.
        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_inapp_catalog");
        navigationItemAsset.setResourceId(catalogPageAsset.getId());
        // The page object and the start index travel in the item's extra bundle under the keys the
        // upgrade fragment reads.
        navigationItemAsset.getExtraBundle().putParcelable(FragmentFactory.KEY_EXTRA_BUNDLE_ASSET, catalogPageAsset);
        navigationItemAsset.getExtraBundle().putInt("key_index", index);

        // Precondition: context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = (Activity) context;
        // FragmentFactory chooses which activity class hosts the destination.
        final Intent intent = new Intent(context, FragmentFactory.getNewActivityClass(activity, navigationItemAsset, null));
        intent.putExtra(FragmentFactory.KEY_INTENT_EXTRA, FragmentFactory.buildIntentBundle(navigationItemAsset, null));
        // 83 is the request code of the upgrade screens.
        activity.startActivityForResult(intent, 83);
        // The returned intent is the one already started, which a caller can inspect after the
        // screen has been opened.
        return intent;
    }

    /**
     * Opens the dashboard with the given id.
     */
    public static void openDashboard(@NonNull Activity activity, int dashboardId) {
        Debug.v("dashboardId: %d", dashboardId);
        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("dashboard");
        navigationItemAsset.setResourceId(dashboardId);
        // Unlike the upgrade screen, this replaces the current content through FragmentFactory
        // rather than starting an activity for a result.
        FragmentFactory.setFragment(activity, navigationItemAsset);
    }
}
