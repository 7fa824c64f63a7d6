/*
 * Runs a content sync that pulls asset models from an API into the local content provider.
 * onPerformSync first checks SyncUtils rules, then syncs the app asset, and syncs it a second time
 * when a forced reset is detected. Next, for each sync history item built from sAssets, it calls
 * syncContent, which downloads either the changes since the stored updated_at or the full set,
 * applies one batch of delete and insert operations, saves MathML snippets it finds, and records
 * the new last-updated time. After the asset loop it fetches rendered content for MathML rows that
 * still lack it, checks image downloads when on Wi-Fi, then clears the sync preferences and
 * broadcasts completion. A failed asset sets syncResult.tooManyRetries but does not stop the loop.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.ShortcutsHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.mathml.MathmlImage;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPageCatalogSectionAsset;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.qualadex.android.model.CatalogPageReviewAsset;
import com.qualadex.android.model.CatalogRecommendedPageAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatusAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetsDeckAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.DifficultyLevelAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatusAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.LibraryTaggingAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchasableAppDashboard;
import com.qualadex.android.model.PurchasableAttachment;
import com.qualadex.android.model.PurchasableCategory;
import com.qualadex.android.model.PurchasableLearningModule;
import com.qualadex.android.model.PurchasableNavigationItem;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.QuestionOfTheDayAsset;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TodoListItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Map;

/**
 * Instances keep a context, its content resolver and its default shared preferences, set by
 * initialize from either constructor; the static helpers take a Context instead and do not use
 * that state.
 */
@SuppressLint("AndroidLintCommitPrefEdits")
public class SyncContentAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Model classes handed to AssetHelper.loadSyncHistoryItems to build each sync's work list;
     * AppAsset is not among them because onPerformSync syncs it separately through syncAppAsset.
     */
    public static final ArrayList<Class<? extends Syncable>> sAssets;
    /**
     * Used both as a preference key removed in sendSyncCompleted and as the broadcast key sent
     * when a non-priority history item is reached.
     */
    public static final String SYNC_PRIORITY_ASSETS = "SYNC_PRIORITY_ASSETS";
    /**
     * Prefix for the messages passed to logSyncError.
     */
    public static final String CONTENT_SYNC_ERROR = "content_sync_error";
    private ContentResolver mContentResolver;
    private Context mContext;
    private SharedPreferences mSharedPreferences;

    static {
        sAssets = new ArrayList<>();
        sAssets.add(NavigationIconAsset.class);
        sAssets.add(NavigationGroupAsset.class);
        sAssets.add(NavigationItemAsset.class);
        sAssets.add(ClassificationAsset.class);
        sAssets.add(UserProfileConfigurationAsset.class);
        sAssets.add(AppDashboardAsset.class);
        sAssets.add(DashboardWidgetAsset.class);
        sAssets.add(DashboardWidgetsDeckAsset.class);
        sAssets.add(CardAsset.class);
        sAssets.add(DeckAsset.class);
        sAssets.add(ProductAssociation.class);
        sAssets.add(AssetAssociation.class);
        sAssets.add(ChecklistAsset.class);
        sAssets.add(PurchaseOrderTypeAsset.class);
        sAssets.add(PurchaseOrderAsset.class);
        sAssets.add(PurchasableCategory.class);
        sAssets.add(PurchasableNavigationItem.class);
        sAssets.add(PurchasableAttachment.class);
        sAssets.add(PurchasableLearningModule.class);
        sAssets.add(PurchasableAppDashboard.class);
        sAssets.add(ProductVarTypeAsset.class);
        sAssets.add(ProductVarAsset.class);
        sAssets.add(ThemeAsset.class);
        sAssets.add(TagAsset.class);
        sAssets.add(LibraryTaggingAsset.class);
        sAssets.add(AttachmentAsset.class);
        sAssets.add(TopicAsset.class);
        sAssets.add(AnswerAsset.class);
        sAssets.add(FlashcardStatusAsset.class);
        sAssets.add(FlashcardAsset.class);
        sAssets.add(GroupingAsset.class);
        sAssets.add(LearningModuleAsset.class);
        sAssets.add(ModuleSectionAsset.class);
        sAssets.add(CategoryStatusAsset.class);
        sAssets.add(CategoryTypeAsset.class);
        sAssets.add(CategoryAsset.class);
        sAssets.add(TodoListAsset.class);
        sAssets.add(TodoListItemAsset.class);
        sAssets.add(HotspotAsset.class);
        sAssets.add(AnnotationAsset.class);
        sAssets.add(CatalogAsset.class);
        sAssets.add(CatalogPageAsset.class);
        sAssets.add(CatalogPageCatalogSectionAsset.class);
        sAssets.add(CatalogPageMarqueeAsset.class);
        sAssets.add(CatalogPageReviewAsset.class);
        sAssets.add(CatalogSectionAsset.class);
        sAssets.add(CatalogRecommendedPageAsset.class);
        sAssets.add(DifficultyLevelAsset.class);
        sAssets.add(ContentSourceAsset.class);
        sAssets.add(QuestionOfTheDayAsset.class);
    }

    public SyncContentAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        initialize(context);
    }

    public SyncContentAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        initialize(context);
    }

    /**
     * Fills the content column of MathML rows whose content is still null. The first pass reads id
     * and url_content into memory and closes the cursor before any network call; the second pass
     * downloads each one and writes the result back by id. A failed response leaves content null,
     * so the same row is selected again on the next sync.
     */
    private void checkMathml() {
        Debug.v();

        ArrayList<MathmlImage> mathmlImages = new ArrayList<>();

        Uri uri = DatabaseContract.MathmlImages.CONTENT_URI;
        final String[] PROJECTION = {
                "id",
                "url_content",
        };
        Cursor cursor = mContentResolver.query(uri, PROJECTION, "content IS NULL", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int idColumnIndex = cursor.getColumnIndex("id");
                int urlContentColumnIndex = cursor.getColumnIndex("url_content");
                // getColumnIndex returns -1 for a column absent from the cursor; such rows are
                // skipped rather than read.
                if (idColumnIndex != -1 && urlContentColumnIndex != -1) {
                    MathmlImage mathmlImage = new MathmlImage();
                    mathmlImage.id = cursor.getInt(idColumnIndex);
                    mathmlImage.url_content = cursor.getString(urlContentColumnIndex);
                    mathmlImages.add(mathmlImage);
                }
            }
            cursor.close();
        }

        // Images are fetched one at a time on the sync thread, each with a lastSyncAt of 0L.
        for (MathmlImage mathmlImage : mathmlImages) {
            // Build mathml server url.
            String url = MathmlUtils.getMathmlServerUrl("production") + "?content=" + mathmlImage.url_content;

            // Load from the mathml server.
            Response response = SyncUtils.downloadFromApi(mContext, null, url, 0L);
            Debug.v("Response: %s", response);
            // Only successful responses are written; the update is keyed by id, so id 7 becomes
            // the selection "id=?" with argument "7".
            if (response.getSuccessful()) {
                ContentValues values = new ContentValues();
                values.put("content", response.getContent());
                String where = "id=?";
                String[] selectionArgs = {String.valueOf(mathmlImage.id)};
                mContentResolver.update(DatabaseContract.MathmlImages.CONTENT_URI, values, where, selectionArgs);
            }
        }
    }

    /**
     * Must run from each constructor before any instance method, because checkMathml,
     * sendSyncCompleted and onPerformSync all read these fields.
     */
    private void initialize(final Context context) {
        Debug.v();

        mContext = context;
        mContentResolver = mContext.getContentResolver();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Inserts one MathML row per image unless a lookup by its name returns exactly one row. A null
     * cursor, or a count of 0 or more than 1, leads to an insert; for example, a name already
     * stored once gives a count of 1 and is skipped. New rows carry only name and url_content, so
     * content stays null until checkMathml fills it in.
     */
    private static void saveMathml(@NonNull Context context, @NonNull Uri uri, @Nullable ArrayList<MathmlImage> mathmlImages) {
        if (mathmlImages != null) {
            for (MathmlImage mathmlImage : mathmlImages) {
                // Check to see if row already exists.
                Cursor cursor = context.getContentResolver().query(
                        DatabaseContract.MathmlImages.buildMathmlImageUri(mathmlImage.name), null, null, null, null);
                boolean shouldInsert = true;
                if (cursor != null) {
                    if (cursor.getCount() == 1) {
                        shouldInsert = false;
                    }
                    cursor.close();
                }

                if (shouldInsert) {
                    ContentValues values = new ContentValues();
                    values.put("name", mathmlImage.name);
                    values.put("url_content", mathmlImage.url_content);
                    context.getContentResolver().insert(uri, values);
                }
            }
        }
    }

    /**
     * commit() writes synchronously, so both keys are already cleared when the broadcast below
     * reaches its listeners.
     */
    @SuppressLint("ApplySharedPref")
    private void sendSyncCompleted() {
        Debug.v();

        // Remove sync completed preferences.
        mSharedPreferences
                .edit()
                .remove(SYNC_PRIORITY_ASSETS)
                .remove("SYNC_FORCED_CONTENT_UPDATE")
                .commit();

        // Broadcast sync completed event.
        Intent intent = new Intent("com.qualadex.hesi.SYNC_CONTENT_COMPLETED");
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Keys the sync history record by the class's simple name, which syncContent later turns back
     * into a class with Class.forName in the model package. Priority is written as 0, and the URI
     * is marked as coming from the sync adapter. The write is an insert, so how an existing record
     * for the same asset is handled is left to the provider.
     */
    public static <T extends Asset> void setLastUpdatedAt(@NonNull ContentResolver contentResolver, @NonNull Class<T> cls, long lastUpdatedAt) {
        String assetUri = cls.getSimpleName();
        Debug.v("Updating sync history record: %s, time: %d", assetUri, lastUpdatedAt);
        Uri uri = DatabaseContract.SyncHistory.buildSyncHistoryAssetUri(assetUri);
        uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri);
        ContentValues values = new ContentValues();
        values.put("asset_uri", assetUri);
        values.put("updated_at", lastUpdatedAt);
        values.put("priority", 0);
        contentResolver.insert(uri, values);
    }

    /**
     * Always downloads the full set of active app assets (lastSyncAt 0L, onlyActive true) and
     * keeps the first one. Returns null when the download fails or returns no assets. The asset is
     * still returned when the database write fails, because that error is caught and only logged.
     * The history timestamp is saved before the write, so a failed write still advances it.
     */
    public static AppAsset syncAppAsset(@NonNull Context context) {
        Debug.v();

        AppAsset appAsset = null;

        boolean onlyActive = true;

        // Get app asset.
        Class<AppAsset> assetClass = AppAsset.class;
        AssetData assetData = SyncUtils.downloadContentFromApi(context, null, assetClass, 0L, onlyActive);
        if (assetData.getSuccessful() && !assetData.getAssets().isEmpty()) {
            // Save last updated time.
            setLastUpdatedAt(context.getContentResolver(), assetClass, assetData.getLastUpdatedAt());
            appAsset = (AppAsset) assetData.getAssets().get(0);

            try {
                Uri uri = appAsset.getDatabaseUri();
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                // Determine whether we should delete this model's existing database table entries.
                boolean deltas = assetClass.getAnnotation(Api.class).deltas();
                Debug.v("deltas: %b", deltas);
                if (!deltas) {
                    ops.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri)).build());
                }

                // Create the model's database operations.
                ops.addAll(appAsset.createInsertDatabaseOperations());

                // Update database.
                context.getContentResolver().applyBatch("com.qualadex.hesi.provider.DatabaseProvider", ops);
            } catch (Exception e) {
                Debug.v(e);
                logSyncError(context, SyncContentAdapter.CONTENT_SYNC_ERROR + " Error writing to database");
            }
        }
        Debug.v("appAsset: %s", appAsset);

        return appAsset;
    }

    /**
     * Syncs one model named by a history item. It resolves the class by name, counts the existing
     * rows to choose onlyActive, picks a delta or full download, applies a single batch, then
     * stores numOfInserts and the new timestamp on success. Returns true on success and false on
     * an API failure; any exception along the way is logged and also returns false.
     */
    public static boolean syncContent(@NonNull Context context, @NonNull SyncHistoryItem syncHistoryItem) {
        Debug.v(syncHistoryItem.asset_uri);
        try {
            // asset_uri must be the simple name of a BaseAsset subclass in Asset's package, such
            // as "TopicAsset" becoming the package name plus ".TopicAsset". Any other value
            // throws, and the catch below returns false.
            Class<? extends BaseAsset> clazz = Class.forName(Asset.class.getPackage().getName() + "." + syncHistoryItem.asset_uri).asSubclass(BaseAsset.class);
            // Needs an accessible no-argument constructor; the instance is used only to get the
            // model's database URI.
            BaseAsset asset = clazz.newInstance();
            Uri uri = asset.getDatabaseUri();
            Uri syncAdapterUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri);
            Debug.v("uri: %s", uri);

            // Check if there are any records in the database.
            // Only active assets are requested when the table is empty.
            boolean onlyActive = false;
            final String[] PROJECTION = {"count(*) AS count"};
            Cursor cursor = context.getContentResolver().query(syncAdapterUri, PROJECTION, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int count = cursor.getInt(0);
                    // An empty table asks the API for active records only, so a count of 0 gives
                    // true; a null cursor or a missing row leaves it false.
                    onlyActive = count == 0;
                }
                cursor.close();
            }
            Debug.v("onlyActive: %b", onlyActive);

            // Get this model from the API to database.
            // Determine if we should only perform inserts or deletes as well.
            boolean deltas = clazz.getAnnotation(Api.class).deltas();
            Debug.v("deltas: %b", deltas);
            // Delta models send their stored updated_at so only newer changes come back; other
            // models pass null and receive everything.
            Long lastSyncAt = deltas ? syncHistoryItem.updated_at : null;
            AssetData<? extends BaseAsset> assetData = SyncUtils.downloadContentFromApi(context, null, clazz, lastSyncAt, onlyActive);

            // Verify we were able to sync this model from the api.
            if (assetData.getSuccessful()) {
                // Create the database operations for this model.
                int numOfInserts = 0;
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                // Determine if we should perform a delete to start off.
                if (!deltas) {
                    // Without deltas, the batch starts by deleting every row, so the download
                    // fully replaces the table.
                    ops.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri)).build());
                }

                // Loop for each model in the list of returned models.
                for (BaseAsset objModel : assetData.getAssets()) {
                    // Are we inserting or deleting objModel?
                    if (objModel.isDeleted()) {
                        // Only some models have a deleted flag.
                        // If this flag is set to true, then we know we need to delete this row.
                        ops.addAll(objModel.createDeleteDatabaseOperations());
                    } else {
                        // Prep operations to insert this model into the database.
                        ops.addAll(objModel.createInsertDatabaseOperations());

                        // We successfully created a database insert operation for this model.
                        // Increment our counter.
                        numOfInserts++;

                        // Save mathml url_content
                        try {
                            // Save list of mathml images.
                            ArrayList<MathmlImage> mathmlImages = new ArrayList<>();
                            // Every content value of the model is scanned for MathML. The images
                            // found are saved right away through saveMathml, outside the batch, so
                            // they are written even if applyBatch later fails.
                            for (Map.Entry<String, Object> entry : objModel.getContentValues().valueSet()) {
                                MathmlUtils.extractMathmlIntoList(entry, mathmlImages);
                            }
                            saveMathml(context, DatabaseContract.MathmlImages.CONTENT_URI, mathmlImages);
                        } catch (Exception e) {
                            Debug.v("Error processing MathML: %s", e);
                            // On a MathML error, the timestamp to record falls back to the
                            // previous updated_at, so the next delta sync asks for the same range
                            // again. For example, a stored 1000 and a downloaded 2000 save 1000.
                            assetData.setLastUpdatedAt(syncHistoryItem.updated_at);
                        }
                    }
                }

                // Update database.
                context.getContentResolver().applyBatch("com.qualadex.hesi.provider.DatabaseProvider", ops);

                Debug.v("numOfInserts: %s", numOfInserts);
                syncHistoryItem.numOfInserts = numOfInserts;

                // Update sync history to keep track of latest updated time used to pull content.
                Debug.v("lastUpdatedAt: %s", assetData.getLastUpdatedAt());
                // Reached only after the batch succeeds, so a delta model never skips changes that
                // were not written.
                setLastUpdatedAt(context.getContentResolver(), clazz, assetData.getLastUpdatedAt());
                return true;
            } else {
                // Not able to sync content.
                Debug.v("API Error. Not able to get content for %s", syncHistoryItem.asset_uri);
                return false;
            }
        } catch (Exception e) {
            logSyncError(context, SyncContentAdapter.CONTENT_SYNC_ERROR + " Error processing asset " + syncHistoryItem.asset_uri + ", Exception: " + e);
        }
        return false;
    }

    /**
     * Errors are only written to the debug log; callers report failure through their return value.
     */
    private static void logSyncError(Context context, String message) {
        Debug.v(message);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Debug.v("account: %s, bundle: %s, authority: %s", account, bundle, authority);

        // Start timer.
        long time = System.currentTimeMillis();

        // Determine if we should continue with the request.
        boolean shouldContinueSyncContent = SyncUtils.shouldContinueSyncContent(mContext, bundle);
        Debug.v("Should continue with sync: %b", shouldContinueSyncContent);
        if (shouldContinueSyncContent) {
            // Load the old last forced mobile data reset at so that we can compare data.
            long oldLastForcedMobileDataResetAt = 0L;

            // The stored app asset is read before syncAppAsset replaces it, so its forced-reset
            // time can be compared with the new one. The time is 0 when no app asset is stored
            // yet.
            AppAsset oldAppAsset = AssetHelper.loadAppAsset(mContentResolver, 25);
            if (oldAppAsset != null) {
                oldLastForcedMobileDataResetAt = oldAppAsset.getLastForcedMobileDataResetAt();
            }

            // Sync mobile app asset first to get latest configuration settings from it.
            AppAsset newAppAsset = syncAppAsset(mContext);
            // A failed app asset sync marks the result but does not stop the asset loop below.
            if (newAppAsset == null) {
                // TODO better handle errors.
                syncResult.tooManyRetries = true;
            }

            if (newAppAsset != null) {
                // Check if we should perform a forced reset content.
                boolean forcedResetContent = SyncUtils.checkForForcedResetContent(mContext,
                        AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)),
                        oldLastForcedMobileDataResetAt, newAppAsset.getLastForcedMobileDataResetAt());
                Debug.v("forcedResetContent: %b", forcedResetContent);
                if (forcedResetContent) {
                    // Request app asset again.
                    newAppAsset = syncAppAsset(mContext);
                    if (newAppAsset == null) {
                        syncResult.tooManyRetries = true;
                    }
                }
            }

            // Get syncable assets from the sync history.
            ArrayList<SyncHistoryItem> syncHistoryItems = AssetHelper.loadSyncHistoryItems(mContentResolver, sAssets);
            // Items are built by AssetHelper.loadSyncHistoryItems from sAssets and synced in the
            // order that list returns.
            for (SyncHistoryItem syncHistoryItem : syncHistoryItems) {
                // If priority is false, then send sync priority assets completed broadcast.
                if (!syncHistoryItem.priority) {
                    SyncUtils.sendUpgradeBroadcast(mContext, SYNC_PRIORITY_ASSETS, false);
                }

                // Sync content from api to database.
                if (!syncContent(mContext, syncHistoryItem)) {
                    syncResult.tooManyRetries = true;
                }
            }

            // Check for forced reset content data restore.
            SyncUtils.checkForForcedResetContentDataRestore(mContext);

            // Reset forced content update so that we do not continue to try forced sync.
            SyncUtils.sendUpgradeBroadcast(mContext, "SYNC_FORCED_CONTENT_UPDATE", false);

            // Update app links.
            Debug.v("Update app links");
            ShortcutsHelper.updateShortcuts(mContext);

            // Check for mathml.
            Debug.v("Check for mathml");
            // Runs after every asset has synced, so MathML rows inserted by saveMathml during this
            // sync get their content in the same run.
            checkMathml();

            // Verify attachment files have been downloaded.
            if ((Utils.canWriteToExternalStorage() && Utils.isWifiConnected(mContext)) && AssetHelper.loadProductVar(mContext, mContext.getString(R.string.sync_images), false)) {
                Debug.v("Verify image attachments");
                ArrayList<AttachmentAsset> attachments = AssetHelper.loadAttachments(mContext);
                for (AttachmentAsset attachment : attachments) {
                    Utils.verifyImageDownloaded(mContext, attachment.getSmallContentUrl());
                    Utils.verifyImageDownloaded(mContext, attachment.getLargeContentUrl());
                    Utils.verifyImageDownloaded(mContext, attachment.getSmallPreservedRatioUrl());
                    Utils.verifyImageDownloaded(mContext, attachment.getLargeCustomPreviewUrl());
                }

                ArrayList<CategoryAsset> categories = AssetHelper.loadCategories(mContext);
                Debug.v("Verify Category images");
                for (CategoryAsset category : categories) {
                    Utils.verifyImageDownloaded(mContext, category.getLargeImageUrl());
                    Utils.verifyImageDownloaded(mContext, category.getSmallImageUrl());
                }

                ArrayList<PurchaseOrderAsset> purchaseOrders = AssetHelper.loadPurchaseOrders(mContentResolver);
                Debug.v("Verify Purchase Order images");
                for (PurchaseOrderAsset purchaseAsset : purchaseOrders) {
                    Utils.verifyImageDownloaded(mContext, purchaseAsset.getUpgradeImageUrl());
                }

            }

            // Update sync logic.
            SyncUtils.updateSyncLogic(mContext, AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext)));

            // Send sync completed broadcast.
            sendSyncCompleted();
        } else {
            Debug.v("Skipping sync request due to rules.");
        }

        // Stop timer.
        time = System.currentTimeMillis() - time;
        Debug.v("Sync time: %dms", time);
    }

    @Override
    public void onSyncCanceled() {
        // Adds only a log entry to the base class's cancel handling.
        super.onSyncCanceled();
        Debug.v();
    }
}
