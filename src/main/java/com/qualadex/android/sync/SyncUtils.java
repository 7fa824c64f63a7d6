/*
 * Keeps a user's study data and the app's content in step with the remote API, and schedules the
 * platform sync that drives it. Downloads page through the API for one asset class at a time, hand
 * each class to a processor that writes rows through the content resolver, and record a per-user,
 * per-path last-updated time that the next download sends back. Uploads load the user's pending
 * rows, send them as JSON, and mark them synced only after the server accepts them. The bulk
 * upload and download runs each spread their tasks over a pool of eight workers; a 401 for the
 * active user clears that user's token, broadcasts a sign-in request and cancels the tasks still
 * queued. Forced content resets, periodic-sync scheduling and the upgrade-dialog flag are handled
 * here too.
 */
package com.qualadex.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualadex.android.App;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Callback;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.SerializationExclusionStrategy;
import com.qualadex.android.model.StatesHolder;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.ThemeAsset;
import com.qualadex.android.model.TodoListItemState;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserDatum;
import com.qualadex.android.model.UserProfileState;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.model.UserStats;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static members, so calls share no state in memory; what they share is the database,
 * the default preferences and the platform sync settings they read and write.
 */
public class SyncUtils {
    /**
     * Used both as a default-preference key and as a local broadcast action by
     * sendUpgradeBroadcast. It is stored as true while a forced content reset runs and removed
     * when processUserAssetState finishes one.
     */
    public static final String SYNC_FORCED_CONTENT_UPDATE = "SYNC_FORCED_CONTENT_UPDATE";
    public static final String SYNC_UPDATE = "com.qualadex.hesi.SYNC_UPDATE";
    public static final String SYNC_CONTENT_COMPLETED = "com.qualadex.hesi.SYNC_CONTENT_COMPLETED";
    /**
     * Action of the local broadcast that authenticate sends after it clears the user's token and
     * saves the user.
     */
    public static final String SYNC_AUTHENTICATE = "com.qualadex.hesi.SYNC_AUTHENTICATE";
    public static final long SYNC_FREQUENCY = 86400; // 1 day in seconds.
    /**
     * Inactivity window used by updateSyncLogic. Periodic sync stays on only while the next
     * scheduled run would still fall within this many days of the user's last state sync.
     */
    public static final int SUSPEND_SYNC_AFTER_INACTIVITY_DAYS = 30;

    /**
     * Builds a new Account on each call. Account equality compares name and type, so every
     * instance names the same sync account that setupSyncAccount registers and that the cancel,
     * request and periodic calls target.
     */
    public static Account getContentAccount() {
        return new Account("Content Updater", "com.qualadex.hesi.sync.content");
    }

    public static void authenticate(@NonNull final Context context,
                                    @NonNull final UserAsset currentUser) {

        // User token has expired, so remove it and then prompt for authentication.
        Debug.v("User token expired. Re authenticate.");
        // The token is cleared and the user saved before the broadcast, so a receiver that reloads
        // the user from storage already finds no token.
        currentUser.setAuthenticationToken(null);
        AssetHelper.saveUser(context, currentUser);

        // Broadcast message with action LOG_IN.
        final Intent intent = new Intent(SYNC_AUTHENTICATE);
        intent.putExtra("key_user_action", 100);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * If there is a sync pending or active, cancel it to avoid sync conflicts.
     *
     * @param account Sync account.
     */
    public static void cancelSync(@NonNull final Account account) {
        Debug.v();
        boolean pendingSync = ContentResolver.isSyncPending(account,
                "com.qualadex.hesi.provider.DatabaseProvider");
        if (pendingSync) {
            Debug.v("Previous sync is pending.");
        }

        boolean activeSync = ContentResolver.isSyncActive(account,
                "com.qualadex.hesi.provider.DatabaseProvider");
        if (activeSync) {
            Debug.v("Previous sync is active. ");
        }

        // Pending and active are checked separately only so each can be logged. A cancel is issued
        // when either holds, and nothing is touched when neither does.
        if (pendingSync || activeSync) {
            Debug.v("Canceling previous sync.");
            ContentResolver.cancelSync(account, "com.qualadex.hesi.provider.DatabaseProvider");
        }
    }

    /**
     * Check authentication status.
     *
     * @param context - Context.
     * @param state - State.
     * @param currentUser - current user.
     */
    public static void checkAuthenticationStatus(@NonNull final Context context,
                                                 @Nullable final ThreadPoolExecutor
                                                         tasksThreadPoolExecutor,
                                                 @NonNull final AssetData<? extends Asset> state,
                                                 @NonNull final UserAsset currentUser) {
        // Unpacks the download result's success flag and HTTP status into the primitive overload,
        // which makes the actual decision.
        checkAuthenticationStatus(context, tasksThreadPoolExecutor, state.getSuccessful(),
                state.getStatus(), currentUser);
    }

    /**
     * Check authentication status.
     *
     * @param context - Context.
     * @param response - Network response.
     * @param currentUser - current user.
     */
    public static void checkAuthenticationStatus(@NonNull final Context context,
                                                 @Nullable final ThreadPoolExecutor
                                                         tasksThreadPoolExecutor,
                                                 @NonNull final Response response,
                                                 @NonNull final UserAsset currentUser) {
        // Same unpacking for a raw network Response, used by the upload tasks.
        checkAuthenticationStatus(context, tasksThreadPoolExecutor, response.getSuccessful(),
                response.getStatus(), currentUser);
    }

    /**
     * Verify whether forced reset is needed.
     *
     * @param context - Context.
     * @param user - UserAsset.
     * @param lastForceResetTime - forced reset time when the app sync's content last time.
     * @param newForceResetTime - new force reset date.
     * @return true if content reset is needed, false otherwise.
     */
    @WorkerThread
    public static boolean checkForForcedResetContent(@NonNull Context context,
                                                     @Nullable UserAsset user,
                                                     long lastForceResetTime,
                                                     long newForceResetTime) {
        Debug.v();
        boolean forcedResetContent;

        // A reset is forced only when the server's reset time is later than both the app install
        // time and the reset time seen before. For example, install 1000, last 500 and new 1200
        // gives true, while new 900 gives false, so a fresh install is not reset for a reset that
        // predates it. The three values are compared directly and must share one unit.
        long appInstallTime = Utils.getAppInstallTime(context);
        forcedResetContent = newForceResetTime > appInstallTime &&
                newForceResetTime > lastForceResetTime;
        Debug.v("forcedResetContent: %b, appInstallTime: %s, previousForceResetTime: %s, " +
                        "newForceResetTime: %s",
                forcedResetContent, appInstallTime, lastForceResetTime, newForceResetTime);

        if (forcedResetContent) {
            // The flag is stored and broadcast before any data is touched, so the upgrade dialog
            // covers the whole reset. processUserAssetState clears it only after the restore and
            // the re-download.
            sendUpgradeBroadcast(context, SYNC_FORCED_CONTENT_UPDATE, true);

            // Save current user data. This will be restored after the sync.
            if (user != null && user.getAuthenticationToken() != null) {
                // Only for a signed-in user: local user data is saved for
                // checkForForcedResetContentDataRestore, and pending states are pushed to the
                // server. uploadStatesNetworkRequest blocks until its pool finishes, so the push
                // is done before the delete below. Without a token both steps are skipped.
                UserUtils.saveUserDataForAppReset(context, user);
                uploadStatesNetworkRequest(context, user);
            }

            // Delete content.
            Debug.v("Resetting all content");
            // Asks the provider to delete everything under the base content URI with no selection.
            // The user data saved just above is what checkForForcedResetContentDataRestore later
            // puts back.
            context.getContentResolver().delete(DatabaseContract.BASE_CONTENT_URI, null, null);
        }
        return forcedResetContent;
    }

    /**
     * Restore user data synced earlier.
     *
     * @param context - Context.
     */
    @WorkerThread
    public static void checkForForcedResetContentDataRestore(@NonNull final Context context) {
        // Counterpart of saveUserDataForAppReset. processUserAssetState calls it after the content
        // re-sync and before the state download.
        Debug.v();

        // Restore user data.
        UserUtils.restoreUserForAppReset(context);
    }

    /**
     * Delete states.
     *
     * @param context - Context.
     * @param userId - User ids.
     * @param timestamp - Timestamp.
     */
    public static void deleteStates(@NonNull final Context context, final String userId,
                                    final long timestamp) {
        Debug.v(userId);
        final ContentResolver contentResolver = context.getContentResolver();
        // Maps each state table's reset URI to the column that records when a row was created. The
        // column name differs per table, which is why mobile_created_at, created_at and timestamp
        // all appear.
        final Map<Uri, String> uriMap = new HashMap<>();
        uriMap.put(DatabaseContract.FlashcardStates.CONTENT_URI_RESET,
                "mobile_created_at<=?");
        uriMap.put(DatabaseContract.CategoryStates.CONTENT_URI_RESET,
                "mobile_created_at<=?");
        uriMap.put(DatabaseContract.UserStates.CONTENT_URI_RESET,
                "mobile_created_at<=?");
        uriMap.put(DatabaseContract.Bookmarks.CONTENT_URI_RESET,
                "mobile_created_at<=?");
        uriMap.put(DatabaseContract.Notes.CONTENT_URI_RESET,
                "created_at<=?");
        uriMap.put(DatabaseContract.TopicStates.CONTENT_URI_RESET,
                "mobile_created_at<=?");
        uriMap.put(DatabaseContract.AssetAssociationStates.CONTENT_URI_RESET,
                "timestamp<=?");
        uriMap.put(DatabaseContract.AttachmentStates.CONTENT_URI_RESET,
                "mobile_created_at<=?");
        uriMap.put(DatabaseContract.RatingStates.CONTENT_URI_RESET,
                "mobile_created_at<=?");
        uriMap.put(DatabaseContract.ChecklistStates.CONTENT_URI_RESET,
                "created_at<=?");
        uriMap.put(DatabaseContract.TodoListItemStates.CONTENT_URI_RESET,
                "created_at<=?");

        // On the main thread the deletes move to a new single-thread executor, so the method
        // returns before any row is deleted. On any other thread they run inline and are done when
        // it returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Debug.v("Running on main thread, will create async handler.");
            final ExecutorService threadExecutor = Executors.newSingleThreadExecutor();
            threadExecutor.execute(() -> {

                String whereClause = null;
                String[] selectionArgs = null;

                for (Map.Entry<Uri, String> entry : uriMap.entrySet()) {
                    // With a positive timestamp only rows created at or before it are removed; for
                    // example, 1700000 deletes rows whose creation column is 1700000 or less. Zero
                    // or a negative value drops the selection and deletes all of that user's rows
                    // in the table.
                    if (timestamp > 0) {
                        whereClause = entry.getValue();
                        selectionArgs = new String[] {String.valueOf(timestamp)};
                    } else {
                        whereClause = null;
                        selectionArgs = null;
                    }

                    // Each delete URI carries the userId passed in through addOverrideUserId, so
                    // the rows of that user are targeted rather than whichever user the URI would
                    // otherwise mean.
                    contentResolver.delete(DatabaseContractHelper.addOverrideUserId(entry.getKey(), userId),
                            whereClause, selectionArgs);
                }
                // The executor shuts itself down after its single task, so its thread can end.
                threadExecutor.shutdown();
            });

        } else {
            Debug.v("Non ui thread.");

            String whereClause = null;
            String[] selectionArgs = null;

            for (Map.Entry<Uri, String> entry : uriMap.entrySet()) {
                if (timestamp > 0) {
                    whereClause = entry.getValue();
                    selectionArgs = new String[] {String.valueOf(timestamp)};
                } else {
                    whereClause = null;
                    selectionArgs = null;
                }

                contentResolver.delete(DatabaseContractHelper.addOverrideUserId(entry.getKey(), userId),
                        whereClause, selectionArgs);
            }
        }
    }

    /**
     * Download content from API, page by page.
     *
     * @param context - Context.
     * @param tClass - class of the asset.
     * @param lastUpdatedAt - last update time.
     * @param onlyActive - whether filter for active should be used or not.
     * @return AssetData<T>.
     */
    @WorkerThread
    public static <T extends Asset> AssetData<T> downloadContentFromApi(@NonNull Context context,
                                                                        @Nullable UserAsset user,
                                                                        @NonNull Class<T> tClass,
                                                                        @Nullable Long lastUpdatedAt,
                                                                        boolean onlyActive) {
        Debug.v("tClass: %s", tClass);
        AssetData<T> assetData = new AssetData<>();
        // lastUpdatedAt starts as the caller's value, or 0 for null. It is compared against that
        // start value later to tell whether a page has set it yet.
        assetData.setLastUpdatedAt(lastUpdatedAt != null ? lastUpdatedAt : 0);
        try {
            // The class's @Api annotation supplies the path, a fixed query string and the page
            // size. For a class without it, this line throws, and the catch at the end returns the
            // still-empty result.
            Api apiAnnotation = tClass.getAnnotation(Api.class);
            String apiPath = apiAnnotation.path();
            String apiParams = apiAnnotation.params();
            int limit = apiAnnotation.limit();
            Debug.v("path: %s, params: %s, limit: %d", apiPath, apiParams, limit);

            // If downloading themes, we are going to need a theme id asset.
            if (ThemeAsset.class.equals(tClass)) {
                Debug.v("downloading themes");
                // Themes are fetched by id, so the app asset's theme id is appended to the path.
                // With no app asset, or an id of 0 or less, the throw jumps to the catch and no
                // request is made.
                AppAsset appAsset = AssetHelper.loadAppAsset(context.getContentResolver(), 25);
                if (appAsset != null && appAsset.getThemeId() > 0) {
                    apiPath += "/" + appAsset.getThemeId();
                } else {
                    throw new Exception("Not a valid theme id, skipping.");
                }
            }

            int totalItems = 0;
            int offset = 0;
            int assetCount = 0;
            // Pagination example: totalRecords 250 and limit 100 fetch offsets 0, 100 and 200.
            // After the third page, offset is 250, and the loop stops because totalItems is no
            // longer greater than offset.
            do {
                Uri uri = Uri.parse("https://web-service.example/api/v3").buildUpon()
                        .appendEncodedPath(apiPath)
                        .build();
                uri = uri.buildUpon().clearQuery().build();

                if (!TextUtils.isEmpty(apiParams)) {
                    // Each fixed parameter must be written as name=value, with parameters joined
                    // by '&'. A piece without '=' makes data[1] throw, which ends the download
                    // through the catch.
                    String[] params = apiParams.split("&");

                    // Create new uri builder so we can add query parameters.
                    Uri.Builder builder = uri.buildUpon();

                    for (String param : params) {
                        String[] data = param.split("=");
                        builder.appendQueryParameter(data[0], data[1]);
                    }

                    uri = builder.build();
                }

                Uri.Builder builder = uri.buildUpon();
                // limit is left out when the annotation gives 0 or less, and offset is left out on
                // the first page, where it is still 0.
                if (limit > 0) {
                    builder.appendQueryParameter("limit", String.valueOf(limit));
                }
                if (offset > 0) {
                    builder.appendQueryParameter("offset", String.valueOf(offset));
                }
                uri = builder.build();

                String url = uri.toString();
                Debug.v("url: %s", url);

                Response response = downloadFromApi(context, user, url, lastUpdatedAt, onlyActive);

                if (response.getSuccessful()) {
                    ResponseData<T> responseData = AssetFactory.createAssetsFromResponse(tClass,
                            response.getContent());

                    // totalItems and assetCount change only on success. After a failed page, the
                    // loop stops on getSuccessful anyway.
                    totalItems = responseData.totalRecords;
                    assetCount = responseData.assets.size();

                    // offset advances by the number of assets actually returned, not by limit, so
                    // a short page is still counted correctly. An empty page sets assetCount to 0,
                    // which ends the loop even when totalRecords is larger.
                    offset += responseData.assets.size();

                    Debug.v("Total items: %d, assets: %d, path: %s.", totalItems,
                            responseData.assets.size(), apiPath);

                    // Add all downloaded assets of this page to the AssetData object.
                    assetData.getAssets().addAll(responseData.assets);

                    // Only the first successful page's server time is kept. Once it is set, the
                    // value no longer equals the start value, unless the server time happens to
                    // equal it.
                    if (assetData.getLastUpdatedAt() == (lastUpdatedAt != null ? lastUpdatedAt :
                            0)) {
                        assetData.setLastUpdatedAt(response.getTime());
                    }
                }

                // Status and success are overwritten on every page. A failure on a later page
                // therefore marks the whole result failed, while the assets from earlier pages
                // stay in the list.
                assetData.setStatus(response.getStatus());
                assetData.setSuccessful(response.getSuccessful());

                Debug.v("Total assets: %d", assetData.getAssets().size());

            } while (assetData.getSuccessful() &&
                    totalItems > 0 &&
                    assetCount > 0 &&
                    totalItems > offset);

        } catch (Exception e) {
            // Any exception, including a missing annotation or theme id, ends the loop. The data
            // collected so far is returned, with the status fields as last set.
            Debug.v(e);
        }
        return assetData;
    }

    /**
     * Helper method to perform network request.
     *
     * @param context Context.
     * @param networkUri Network uri.
     * @param timestamp Timestamp.
     * @return Response.
     */
    @NonNull
    @WorkerThread
    public static Response downloadFromApi(@NonNull Context context,
                                           @Nullable UserAsset user,
                                           @NonNull String networkUri,
                                           long timestamp) {
        // Convenience overload: the timestamp is boxed to Long and active-only filtering is off.
        return downloadFromApi(context, user, networkUri, timestamp, false);
    }

    /**
     * Helper method to perform network request.
     *
     * @param context Context.
     * @param networkUri Network uri.
     * @param timestamp Timestamp.
     * @return Response.
     */
    @NonNull
    @WorkerThread
    public static Response downloadFromApi(@NonNull Context context,
                                           @Nullable UserAsset user,
                                           @NonNull String networkUri,
                                           @Nullable Long timestamp,
                                           boolean onlyActive) {
        Debug.v("url: %s, lastUpdateAd: %s, user: %s, ", networkUri, timestamp, user);
        // The request runs synchronously on the calling thread, hence @WorkerThread. Failed
        // responses are returned unchanged; callers decide from getSuccessful and getStatus.
        Response response = new NetworkClient.Builder(context)
                .url(networkUri)
                .userAsset(user)
                .lastUpdatedAt(timestamp)
                .onlyActive(onlyActive)
                .buildAndRunSynchronously();

        // Log requests that were not successful.
        if (!response.getSuccessful()) {
            // The response body and status are passed as format arguments to a string resource for
            // the warning.
            Debug.w(context.getString(R.string.api_could_not_authenticate_user,
                    response.getContent(), response.getStatus()));
        }
        Debug.v(response);
        return response;
    }

    /**
     * Helper method to perform downloads.
     *
     * @param context Context.
     * @param user UserAsset.
     * @param stateClass StateClass.
     * @return AssetData.
     */
    @NonNull
    @WorkerThread
    public static <T extends Asset> AssetData<T> downloadStates(@NonNull Context context,
                                                                @NonNull UserAsset user,
                                                                @NonNull Class<T> stateClass) {
        Debug.v("Downloading states: %s", stateClass);

        // The stored time for this user and this class's API path is sent as lastUpdatedAt. It is
        // 0 when nothing is stored yet.
        long timestamp = getLastUpdateAtForUserStates(context, user, stateClass);
        AssetData<T> assetData = downloadContentFromApi(context, user, stateClass,
                timestamp, false);

        // Do not process response if network request was not successful.
        if (assetData.getSuccessful()) {
            // Five classes need their own handling. Any other class goes to processState, which
            // casts each asset to BaseState, so a new state class must extend BaseState or get its
            // own branch here.
            if (UserAsset.class.equals(stateClass)) {
                processUserAssetState(context, assetData, user);

            } else if (UserQuizAsset.class.equals(stateClass)) {
                processUserQuizAssetState(context, assetData);

            } else if (PurchaseReceiptAsset.class.equals(stateClass)) {
                processPurchaseReceiptAssetState(context, assetData);

            } else if (UserStats.class.equals(stateClass)) {
                processUserStatsState(context, assetData);

            } else if (UserProfileState.class.equals(stateClass)) {
                processUserProfileState(context, assetData, user);

            } else {
                // Process asset right away.
                processState(context, assetData);
            }

            // Save the last updated at time for this state type.
            setLastUpdatedAtForUserStates(context, user, stateClass, assetData.getLastUpdatedAt());
        }
        // The history time is written only after a successful download and its processing, so a
        // failed download starts from the same point next run. The value written is the first
        // page's server time, or the previous value if no page set it.
        return assetData;
    }

    /**
     * Download states from the server.
     *
     * @param context Context.
     */
    @WorkerThread
    public static void downloadStatesNetworkRequest(@NonNull Context context,
                                                                      @NonNull UserAsset user) {
        Debug.v();
        try {

            // The queue is unbounded, so the pool never grows past its eight core threads, and the
            // maximum of 24 is not reached. At most eight tasks run at once, and they can finish
            // in any order.
            BlockingQueue<Runnable> workerQueue = new LinkedBlockingQueue<Runnable>();

            // Tasks are offered straight to the queue rather than passed to execute. This works
            // only because prestartAllCoreThreads has already started eight workers that take from
            // the queue; without that call nothing would run them.
            final ThreadPoolExecutor tasksThreadPoolExecutor = new ThreadPoolExecutor(
                    8,
                    24,
                    5L,
                    TimeUnit.SECONDS,
                    workerQueue,
                    new ThreadPoolExecutor.AbortPolicy());

            // Prestart core threads.
            tasksThreadPoolExecutor.prestartAllCoreThreads();

            // Each task downloads and processes one state class, then checks its result for a 401.
            // The UserAsset task can start a nested download run through processUserAssetState
            // when a forced reset is detected, and it holds its worker until that nested run ends.
            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, UserAsset.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, PurchaseReceiptAsset.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, UserQuizAsset.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, FlashcardState.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, CategoryState.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, BookmarkState.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, HighlightState.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, NoteState.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, TopicState.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, AssetAssociationState.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, AttachmentState.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, RatingState.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, ChecklistState.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, TodoListItemState.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, UserStats.class), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    downloadStates(context, user, UserProfileState.class), user));

            // shutdown lets the workers drain every task already queued. awaitTermination then
            // blocks this thread until all have finished or shutdownNow has stopped the pool, so
            // the method returns only after the downloads end.
            tasksThreadPoolExecutor.shutdown();
            tasksThreadPoolExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);

        } catch (Throwable throwable) {

        }
    }

    /**
     * Enable or disable periodic sync scheduler.
     *
     * @param enable Whether to enable.
     * @param frequencySeconds Sync frequency in seconds.
     */
    private static void enablePeriodicSync(boolean enable, long frequencySeconds) {
        Debug.v("enable: %b", enable);

        // Get sync account
        Account account = getContentAccount();
        // Periodic syncs are keyed by account, authority and extras. Using Bundle.EMPTY in both
        // branches lets the removal match the schedule added here, and adding again with the same
        // key updates the period instead of creating a second schedule.
        if (enable) {
            ContentResolver.addPeriodicSync(account, "com.qualadex.hesi.provider.DatabaseProvider",
                    Bundle.EMPTY, frequencySeconds);
        } else {
            ContentResolver.removePeriodicSync(account, "com.qualadex.hesi.provider.DatabaseProvider",
                    Bundle.EMPTY);
        }

        // Automatic syncing follows the same flag, so disabling also stops the system from syncing
        // this account on its own triggers.
        ContentResolver.setSyncAutomatically(account, "com.qualadex.hesi.provider.DatabaseProvider", enable);
    }

    /**
     * Get last update time for a given state object.
     *
     * @param context Context.
     * @param user User asset.
     * @param clazz State asset class.
     * @return long.
     */
    public static long getLastUpdateAtForUserStates(@NonNull final Context context,
                                                    @NonNull final UserAsset user,
                                                    @NonNull final Class<?> clazz) {
        Debug.v("user: %s, class: %s", user, clazz);
        // Returns 0 when the class has no @Api annotation, the query gives no cursor or no row, or
        // the row lacks updated_at. Callers treat 0 as never synced: updateSyncLogic then disables
        // sync, and uploadUserDatums leaves out the date.
        long lastUpdateAt = 0;
        Api apiAnnotation = clazz.getAnnotation(Api.class);
        if (apiAnnotation != null) {
            Uri uri =
                    DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(apiAnnotation.path());
            // The history row is keyed by API path and user id, so each user keeps a separate time
            // for each state type.
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));

            Cursor cursor = context.getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                // Only the first row is read; any further rows for the same key are ignored.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("updated_at");
                    if (index != -1) {
                        lastUpdateAt = cursor.getLong(index);
                    }
                }
                cursor.close();
            }
            Debug.v("lastUpdateAt: %s", lastUpdateAt);
        }
        return lastUpdateAt;
    }

    /**
     * Check bundle extras whether sync was forced or expedited.
     *
     * @param extras Bundle extras.
     * @return Whether content should continue to sync.
     */
    private static boolean isForcedOrExpedited(@Nullable Bundle extras) {
        boolean force = false;
        boolean expedited = false;
        // Null extras count as neither flag, so a sync requested without extras reports false
        // here.
        if (extras != null) {
            force = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL);
            expedited = extras.getBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED);
        }
        Debug.v("force: %b, expedited: %b", force, expedited);
        return force || expedited;
    }

    /**
     * Check if sync was previously kicked off and is running.
     *
     * @return boolean
     */
    public static boolean isSyncRunning() {
        Debug.v();
        boolean running;
        Account account = getContentAccount();
        boolean active = ContentResolver.isSyncActive(account, "com.qualadex.hesi.provider.DatabaseProvider");
        boolean pending =
                ContentResolver.isSyncPending(account, "com.qualadex.hesi.provider.DatabaseProvider");
        // Treated as running when the content account has a sync either in progress or queued.
        running = (active || pending);
        Debug.v("running: %b, active: %b, pending: %b", running, active, pending);
        return running;
    }

    /**
     * Helper method to process PurchaseReceiptAsset.
     *
     * @param context Context.
     * @param downloadedState Downloaded state.
     */
    private static <T extends Asset> void processPurchaseReceiptAssetState(
            @NonNull Context context, @NonNull AssetData<T> downloadedState) {
        // Receipts flagged deleted are removed locally by their platform_receipt value rather than
        // saved. All others are marked synced, the same flag the upload methods set after a
        // successful push, before being saved.
        for (Asset downloadedAsset : downloadedState.getAssets()) {
            PurchaseReceiptAsset asset = (PurchaseReceiptAsset) downloadedAsset;
            Debug.v("Purchase receipt: %s", asset);
            if (asset.isDeleted()) {
                int index = context.getContentResolver().delete(DatabaseContract.PurchaseReceipts.CONTENT_URI,
                        "platform_receipt=?",
                        new String[]{asset.getPlatformReceipt()});
                Debug.v("Rows deleted: %d", index);
            } else {
                setupSyncedState(asset);
                AssetHelper.saveState(context, asset);
            }
        }
    }

    /**
     * Helper method to process Asset.
     *
     * @param context Context.
     * @param downloadedState Downloaded state.
     * @param <T> the actual state object type.
     */
    private static <T extends Asset> void processState(@NonNull final Context context,
                                                       @NonNull AssetData<T> downloadedState) {
        Debug.v("Downloaded states: %d", downloadedState.getAssets().size());
        for (Asset downloadedAsset : downloadedState.getAssets()) {
            // Each asset must be a BaseState, or this cast throws and ends the download task.
            BaseState state = (BaseState) downloadedAsset;
            setupSyncedState(state);
            AssetHelper.saveState(context, state);
        }
    }

    /**
     * Helper method to process UserAsset.
     *
     * @param context Context.
     * @param downloadedState Downloaded state.
     * @param <T> the actual state object type.
     */
    private static <T extends Asset> void processUserAssetState(@NonNull Context context,
                                                                @NonNull AssetData<T> downloadedState,
                                                                @NonNull UserAsset user) {
        // An empty download leaves the local user untouched. Only the first asset is used; any
        // others are ignored.
        if (!downloadedState.getAssets().isEmpty()) {

            // Read from the local user before the downloaded one replaces it in storage, because
            // the comparison below needs the old value.
            long currentLastResetAt = user.getLastResetAt();

            UserAsset downloadedUserAsset = (UserAsset) downloadedState.getAssets().get(0);
            Debug.v("Downloaded user state: %s", downloadedUserAsset);

            // Check whether user broke the longest streak that is saved locally.
            int currentLongestStreak = AssetHelper.getLongestStreak(context, downloadedUserAsset);
            // Only a longer server streak is written, and it is written with synced set to 1. For
            // example, local 5 and server 8 writes 8, while server 3 writes nothing.
            if (downloadedUserAsset.getLongestStreak() > currentLongestStreak) {

                // No need to notify server about this update.
                ContentValues values = new ContentValues();
                values.put("synced", 1);
                values.put("longest_streak", downloadedUserAsset.getLongestStreak());
                context.getContentResolver().insert(
                        DatabaseContractHelper.addOverrideUserId(DatabaseContract.UserStates.CONTENT_URI,
                                String.valueOf(downloadedUserAsset.getId())),
                        values);
            }

            long updatedLastResetAt = downloadedUserAsset.getLastResetAt();
            Debug.v("currentLastResetAt: %d", currentLastResetAt);
            Debug.v("updatedLastResetAt: %d", updatedLastResetAt);
            // A newer server reset time deletes the user's states created up to that time. The
            // value is scaled by SECOND_IN_MILLIS before it is compared with the creation columns,
            // so 1700000 becomes 1700000000.
            if (updatedLastResetAt > currentLastResetAt) {
                Debug.v("Resetting user data.");

                // Delete user states created up to the reset time.
                deleteStates(context, String.valueOf(downloadedUserAsset.getId()),
                        (updatedLastResetAt * DateUtils.SECOND_IN_MILLIS) );
            }

            // Restore user authentication tokens.
            downloadedUserAsset.setFacebookAuthenticationToken(user.getFacebookAuthenticationToken());
            // The two third-party sign-in tokens are copied from the local user before saving, so
            // saving the downloaded user keeps them.
            downloadedUserAsset.setGoogleAuthenticationToken(user.getGoogleAuthenticationToken());
            AssetHelper.saveUser(context, downloadedUserAsset);

            // The old reset time comes from the local user and the new one from the download, so
            // each server-side change causes one reset.
            boolean forcedResetContent =
                    checkForForcedResetContent(context, downloadedUserAsset, user.getLastForcedMobileDataResetAt(),
                            downloadedUserAsset.getLastForcedMobileDataResetAt());
            Debug.v("forcedResetContent: %b", forcedResetContent);
            // When a reset happened: pending or active content syncs are cancelled, the app asset
            // is synced first for the theme setting, and each asset type is re-synced. Then the
            // saved user data is restored, states are downloaded, the upgrade flag is cleared and
            // activity is reset.
            if (forcedResetContent) {

                // Cancel previous sync.
                cancelSync(getContentAccount());

                // Sync app asset so we can retrieve current theme setting.
                SyncContentAdapter.syncAppAsset(context);

                // Sync assets.
                ArrayList<SyncHistoryItem> items = AssetHelper.loadSyncHistoryItems(context.getContentResolver(), SyncContentAdapter.sAssets);
                // Re-syncs every asset type that loadSyncHistoryItems returns for
                // SyncContentAdapter.sAssets, one after another.
                for (SyncHistoryItem item : items) {
                    SyncContentAdapter.syncContent(context, item);
                }

                // It's important to keep this order.
                checkForForcedResetContentDataRestore(context);
                // The saved user data is put back only after the content tables are refilled, and
                // the state download runs after that. The download is a nested pool run that
                // blocks this worker until it finishes.
                downloadStatesNetworkRequest(context, downloadedUserAsset);

                // Finally send signal to dismiss upgrading if any.
                sendUpgradeBroadcast(context, SYNC_FORCED_CONTENT_UPDATE, false);

                // Runs after the flag is cleared, which is the last step of the reset path.
                UserUtils.resetActivity(context);
            }
        }
    }

    /**
     * Process downloaded user profile states.
     *
     * @param context - Context.
     * @param downloadedState - Downloaded state.
     * @param user - UserAsset.
     */
    private static <T extends Asset> void processUserProfileState(
            @NonNull Context context, @NonNull AssetData<T> downloadedState,
            @NonNull UserAsset user) {
        Debug.v();
        if (!downloadedState.getAssets().isEmpty()) {
            UserProfileState state = (UserProfileState) downloadedState.getAssets().get(0);
            final int count = (state.user_profile != null) ? state.user_profile.size() : 0;
            Debug.v("Downloaded user profile states counts: %d", count);

            // A null map leaves local entries alone. A present map, even an empty one, replaces
            // them: every entry of the user is deleted, then each pair is saved as synced. For
            // example, local {a, b} and server {b} leave only b.
            if (state.user_profile != null) {
                //Remove existing entries
                context.getContentResolver().delete(DatabaseContractHelper.addOverrideUserId(
                    DatabaseContract.UserProfileStateEntries.CONTENT_URI, String.valueOf(user.getId())), null, null);

                //Insert downloaded entries
                for (Map.Entry<String, String> entry : state.user_profile.entrySet()) {
                    UserProfileStateEntry entity = new UserProfileStateEntry();
                    entity.setKey(entry.getKey());
                    entity.setValue(entry.getValue());
                    entity.setSynced(true);
                    AssetHelper.saveState(context, user, entity);
                }
            }
        }
    }

    /**
     * Helper method to process UserStatsState.
     *
     * @param context Context.
     * @param downloadedState Downloaded state.
     * @param <T> the actual state object type.
     */
    private static <T extends Asset> void processUserStatsState(
            @NonNull Context context, @NonNull AssetData<T> downloadedState) {
        if (!downloadedState.getAssets().isEmpty()) {
            UserStats userStats = (UserStats) downloadedState.getAssets().get(0);
            Debug.v("Downloaded questions answered counts: %d",
                    (userStats.questionsAnsweredCountStates != null) ? userStats.questionsAnsweredCountStates.size() : 0);
            // Each answered-count state is saved as received. Nothing is deleted locally, and a
            // null or empty list saves nothing.
            if ((userStats.questionsAnsweredCountStates != null) && (!userStats.questionsAnsweredCountStates.isEmpty())) {
                for (QuestionsAnsweredCountState state : userStats.questionsAnsweredCountStates) {
                    AssetHelper.saveState(context, state);
                }
            }
        }
    }

    /**
     * Helper method to process UserQuizAsset.
     *
     * @param context Context.
     * @param downloadedState Downloaded state.
     * @param <T> the actual state object type.
     */
    private static <T extends Asset> void processUserQuizAssetState(
            @NonNull Context context, @NonNull AssetData<T> downloadedState) {

        // Populate downloaded user quiz ids.
        ArrayList<Integer> downloadedQuizIds = new ArrayList<>();
        // Two-way reconciliation by quiz id. For example, server {1, 2} and local {2, 3} delete
        // local quiz 3 and save quiz 1, while quiz 2 stays as it is locally.
        for (Asset asset : downloadedState.getAssets()) {
            downloadedQuizIds.add(((UserQuizAsset) asset).getQuizId());
        }

        // Populate locally saved user quiz ids.
        ArrayList<UserQuizAsset> localQuizAssets =
                AssetHelper.loadUserQuizzesWithStates(context, false);

        ArrayList<Integer> localQuizIds = new ArrayList<>();
        for (UserQuizAsset localQuizAsset : localQuizAssets) {
            localQuizIds.add(localQuizAsset.getQuizId());

            // Delete local quiz data if it does not exit on remote side.
            if (!downloadedQuizIds.contains(localQuizAsset.getQuizId())) {
                // Lookups use ArrayList.contains on boxed ids, which compares by value, so equal
                // ids match.
                Uri uri = DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(
                        localQuizAsset.getQuizId()));
                context.getContentResolver().delete(uri,null, null);
            }

        }

        // Save downloaded asset if it does not exist locally.
        for (Asset asset : downloadedState.getAssets()) {
            UserQuizAsset downloadedQuizAsset = (UserQuizAsset) asset;
            // Quizzes already present locally are not overwritten by the server copy.
            if (!localQuizIds.contains(downloadedQuizAsset.getQuizId())) {
                AssetHelper.saveState(context, downloadedQuizAsset);
            }
        }
    }

    /**
     * Helper method to perform network request.
     *
     * @param context Context.
     * @param networkUri Network uri.
     * @return Response.
     */
    @NonNull
    @WorkerThread
    private static Response pushDeleteToApi(@NonNull Context context,
                                            @NonNull UserAsset userAsset,
                                            @NonNull String networkUri) {
        Debug.v();

        // Sends a DELETE with no body to the base API address plus the given path;
        // uploadUserQuizzes passes the quiz path followed by "/" and a quiz id.
        Response response = new NetworkClient.Builder(context)
                .url("https://web-service.example/api/v3/" + networkUri)
                .method(NetworkClient.Method.DELETE)
                .userAsset(userAsset)
                .buildAndRunSynchronously();
        return response;
    }

    /**
     * Helper method to perform network request.
     *
     * @param statesHolder States holder.
     * @return Response.
     */
    @NonNull
    @WorkerThread
    public static Response pushStatesToApi(@NonNull Context context, @NonNull UserAsset userAsset,
                                            @NonNull StatesHolder statesHolder,
                                            @NonNull NetworkClient.Method networkRequestMethod,
                                            @NonNull String networkUri) {

        // Serialize only exposed fields, applying the serialization exclusion strategy.
        final Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .addSerializationExclusionStrategy(new SerializationExclusionStrategy())
                .create();

        // Only fields marked @Expose are serialized, further filtered by
        // SerializationExclusionStrategy, and a new Gson is built on each call. The JSON goes to
        // the string overload, which catches network exceptions.
        return pushStatesToApi(context, userAsset, gson.toJson(statesHolder),
                networkRequestMethod, networkUri);

    }

    /**
     * Set broadcast.
     *
     * @param context Context.
     * @param intentAction Broadcast action.
     * @param showUpgradeDialog Whether to show the upgrade dialog.
     */
    @SuppressLint("ApplySharedPref")
    public static void sendUpgradeBroadcast(@NonNull Context context,
                                            @NonNull String intentAction,
                                            boolean showUpgradeDialog) {
        Debug.v("sendUpgradeBroadcast: action: %s, showUpgradeDialog: %b",
                intentAction, showUpgradeDialog);

        // commit writes synchronously, so the stored value is in place before the broadcast goes
        // out, and a receiver that reads the preference sees the new state.
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);

        // true stores the action key as true and false removes it, so a screen opened later can
        // still read whether a reset is in progress.
        if (showUpgradeDialog) {
            sharedPreferences
                    .edit()
                    .putBoolean(intentAction, true)
                    .commit();

        } else {
            sharedPreferences
                    .edit()
                    .remove(intentAction)
                    .commit();
        }

        // Broadcast changes.
        Intent intent = new Intent(intentAction);
        // The broadcast carries no extras; receivers learn the state only from the preference.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Save last update time for a given user and state.
     *
     * @param context - Context.
     * @param user - user asset.
     * @param clazz - state asset class.
     * @param lastUpdatedAt - last updated time in seconds.
     */
    @VisibleForTesting
    public static void setLastUpdatedAtForUserStates(@NonNull final Context context,
                                                     @NonNull final UserAsset user,
                                                     @NonNull final Class<?> clazz,
                                                     long lastUpdatedAt) {
        Debug.v("user: %s, class: %s, lastUpdatedAt: %s", user, clazz, lastUpdatedAt);

        Api apiAnnotation = clazz.getAnnotation(Api.class);
        // Without an @Api annotation nothing is stored, which matches getLastUpdateAtForUserStates
        // returning 0 for such a class.
        if (apiAnnotation != null) {
            String path = apiAnnotation.path();
            Uri uri =
                    DatabaseContract.SyncUserHistory.buildSyncUserHistoryAssetUri(path);
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));

            uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri);

            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", user.getId());
            contentValues.put("asset_uri", path);
            // The time is stored as a string, and getLastUpdateAtForUserStates reads it back with
            // getLong.
            contentValues.put("updated_at", String.valueOf(lastUpdatedAt));
            context.getContentResolver().insert(uri, contentValues);
        }
    }

    /**
     * Create an account for the app and enable its sync.
     *
     * @param context Context.
     */
    public static void setupSyncAccount(@NonNull final Context context) {
        Debug.v();
        try {
            // addAccountExplicitly returns false when the account already exists, so setIsSyncable
            // runs only on first setup. Any failure is logged and sent as an analytics event
            // carrying the exception text.
            AccountManager accountManager = (AccountManager)
                    context.getSystemService(Context.ACCOUNT_SERVICE);
            Account account = getContentAccount();

            // Create account and enable sync if account does not already exist.
            if (accountManager.addAccountExplicitly(account, null, null)) {

                // Enable sync.
                ContentResolver.setIsSyncable(account, "com.qualadex.hesi.provider.DatabaseProvider", 1);
            }
        } catch (Exception e) {
            Debug.v(e);
            // Track setup error.
            HashMap<String, String> properties = new HashMap<>();
            properties.put(context.getString(R.string.property_value), String.valueOf(e));
            Analytics.trackEvent(context, context.getString(R.string.event_sync_account_setup_error), properties);
        }
    }

    /**
     * Mark BaseState object as synced before it gets saved into db.
     *
     * @param state BaseState.
     */
    private static void setupSyncedState(@NonNull BaseState state) {
        state.setSynced(true);

    }

    /**
     * Check bundle extras whether sync should continue.
     *
     * @param context Context.
     * @param extras Bundle.
     * @return Whether content should continue to sync.
     */
    public static boolean shouldContinueSyncContent(@Nullable Context context,
                                                    @Nullable Bundle extras) {
        Debug.v("extras: %s", extras);

        boolean shouldContinueSyncContent = false;
        // Starts from the manual and expedited flags. A sync without them continues only when the
        // app process is not running and more than SYNC_FREQUENCY has passed since the app asset's
        // last sync. With a null context only the flags count.
        boolean forcedOrExpedited = isForcedOrExpedited(extras);

        // If forced or expedited is not set, check whether app process is not running and whether
        // time period for auto sync has passed.
        if (context != null && !forcedOrExpedited) {
            Debug.v("Checking whether app is running");
            // While the app is running, a sync without the flags does not continue, whatever the
            // time since the last one.
            boolean isAppRunning = ((App) context.getApplicationContext()).isAppRunning();
            Debug.v("isAppRunning: %b", isAppRunning);
            if (!isAppRunning) {
                Debug.v("Checking for time period settings.");

                // The last sync of the app asset's history row stands for the whole content sync
                // here.
                SyncHistoryItem appSyncHistoryItem = AssetHelper.loadSyncHistoryItem(context.getContentResolver(), AppAsset.class);
                Debug.v("last updated time: %d", appSyncHistoryItem.updated_at);

                // If time period has passed set forcedOrExpedited to true.
                if ((appSyncHistoryItem.updated_at + SyncUtils.SYNC_FREQUENCY) * DateUtils.SECOND_IN_MILLIS <
                        System.currentTimeMillis()) {
                    // Example: updated_at 1000000 seconds gives a deadline of (1000000 + 86400) *
                    // 1000 = 1086400000 ms, and the sync continues once currentTimeMillis is past
                    // it.
                    forcedOrExpedited = true;
                }
            }
        }

        // Return should continue sync according to our conditions.
        shouldContinueSyncContent = (forcedOrExpedited);
        Debug.v(shouldContinueSyncContent);
        return shouldContinueSyncContent;
    }

    /**
     * Cancel all requests to sync content (if any) and then trigger a new content sync.
     */
    public static void syncContent() {
        Debug.v();

        // Any sync already running is cancelled before a new one is requested.
        boolean running = isSyncRunning();
        if (running) {
            Account account = getContentAccount();
            cancelSync(account);
        }

        // Request new sync in case none were running.
        Debug.v("Requesting new sync.");
        Bundle settings = new Bundle();
        // The manual and expedited flags make shouldContinueSyncContent return true, which skips
        // its app-running and time checks.
        settings.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settings.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        Account account = getContentAccount();
        ContentResolver.requestSync(account, "com.qualadex.hesi.provider.DatabaseProvider", settings);
    }

    /**
     * Updates the periodic sync schedule according to the last time the user synced data.
     * The longer the user has not synced, the less often the sync runs; after a long period of
     * inactivity the periodic sync is disabled.
     *
     * @param context - Context.
     * @param user - user information.
     */
    public static void updateSyncLogic(@NonNull final Context context, @Nullable UserAsset user) {
        Debug.v();
        if (user != null) {
            long timeNow = System.currentTimeMillis();
            // The user's last state sync time is stored in seconds and converted to milliseconds
            // here. A user with no stored time gets 0, which makes the elapsed days huge and turns
            // periodic sync off.
            long lastTimeSynced =
                    getLastUpdateAtForUserStates(context, user, UserAsset.class) * DateUtils.SECOND_IN_MILLIS;

            // Set high threshold for which we are going to stop sync.
            long highThresholdInMilliSeconds =
                    TimeUnit.DAYS.toMillis(SUSPEND_SYNC_AFTER_INACTIVITY_DAYS);
            double numberOfDaysSinceLastUpdate =
                    TimeUnit.DAYS.convert((timeNow - lastTimeSynced), TimeUnit.MILLISECONDS);
            // Elapsed time is truncated to whole days d, and the interval is 0.25·d² + 1.75·d + 1,
            // truncated to long. For example, d = 0 gives 1 day, d = 2 gives 5, d = 6 gives 20 and
            // d = 7 gives 25.
            long syncIntervalDays = (long) ((numberOfDaysSinceLastUpdate * numberOfDaysSinceLastUpdate) * 0.25 +
                    numberOfDaysSinceLastUpdate * 1.75 + 1);

            // Sync stays on only if the next run, interval days from now, lands within 30 days of
            // the last sync. For example, d = 6 with 20 days reaches about day 26 and stays on,
            // while d = 7 with 25 days reaches about day 32 and is turned off. Converting the
            // interval gives 5 × 86400 = 432000 seconds for d = 2.
            long syncFrequencyInSeconds = syncIntervalDays * SyncUtils.SYNC_FREQUENCY;

            // Disable sync if past threshold.
            if ((timeNow + syncIntervalDays * DateUtils.DAY_IN_MILLIS) <=
                    (lastTimeSynced + highThresholdInMilliSeconds)) {
                Debug.v("Enabling periodic sync schedule: %s days",
                        TimeUnit.DAYS.convert(syncFrequencyInSeconds, TimeUnit.SECONDS));
                enablePeriodicSync(true, syncFrequencyInSeconds);

            } else {
                Debug.v("App is inactive for too long. Disabling auto sync.");
                enablePeriodicSync(false, 0);
            }

        } else {
            Debug.v("No user logged in or seed build. Disabling auto sync.");
            // With no user, periodic and automatic sync are both turned off.
            enablePeriodicSync(false, 0);
        }
    }

    /**
     * Push AssetAssociationStates to the server.
     *
     * @param context Context.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    public static Response uploadAssetAssociationStates(@NonNull Context context,
                                                        @NonNull UserAsset user) {
        Debug.v();
        // When nothing is pending, a fresh Response is marked successful, so the caller's 401
        // check does nothing. When the push fails, no row is marked, and the same states are
        // loaded and sent again next run.
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        ArrayList<AssetAssociationState> assetAssociationStates =
                AssetHelper.loadAssetAssociationStates(context.getContentResolver(), user, true);
        int assetAssociationStateCount = assetAssociationStates.size();
        Debug.v("Asset association states to sync: %d, states: %s",
                assetAssociationStateCount,
                assetAssociationStates);
        if (assetAssociationStateCount > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.asset_association_states = assetAssociationStates;
            Api apiAnnotation = AssetAssociationState.class.getAnnotation(Api.class);
            // All loaded states go in a single POST under asset_association_states.
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST, apiAnnotation.path());
            if (response.getSuccessful()) {
                for (AssetAssociationState assetAssociationState :
                        assetAssociationStates) {
                    // Marking matches both _id and timestamp, so a row whose timestamp changed
                    // after it was loaded matches nothing, stays unmarked and is sent on the next
                    // upload.
                    int rowsUpdated = context.getContentResolver()
                            .update(DatabaseContract.AssetAssociationStates.CONTENT_URI,
                                    cv,
                                    "_id=" + assetAssociationState.getId() + " AND " +
                                            "timestamp=" + assetAssociationState.getTimestamp(),
                                    null);
                    Debug.v("Asset Association States sync column rows updated: %d",
                            rowsUpdated);
                }
            }
        } else {
            response.setSuccessful(true);
        }
        return response;
    }

    /**
     * Push AttachmentStates to the server.
     *
     * @param context Context.
     * @param user UserAsset.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    public static Response uploadAttachmentStates(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        // Along with synced, each sent row has elapsed_seconds set to 0 after a successful push; a
        // row holding 40 is left at 0.
        cv.put("elapsed_seconds", 0);
        cv.put("synced", 1);
        ArrayList<AttachmentState> attachmentStates =
                AssetHelper.loadAttachmentStates(context.getContentResolver(), user, true);
        int attachmentCount = attachmentStates.size();
        Debug.v("Attachment states to sync: %d, states: %s",
                attachmentCount,
                attachmentStates);
        if (attachmentCount > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.attachment_states = attachmentStates;
            Api apiAnnotation = AttachmentState.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST, apiAnnotation.path());
            if (response.getSuccessful()) {
                for (AttachmentState attachmentState :
                        attachmentStates) {
                    int rowsUpdated = context.getContentResolver()
                            .update(DatabaseContract.AttachmentStates.CONTENT_URI,
                                    cv,
                                    "_id=" + attachmentState.getId() + " AND " +
                                            "mobile_created_at=" + attachmentState.getMobileCreatedAt(),
                                    null);
                    Debug.v("Attachment States sync column rows updated: %d",
                            rowsUpdated);
                }
            }
        } else {
            response.setSuccessful(true);
        }
        return response;
    }

    /**
     * Push BookmarkStates to the server. In case of deleting bookmarks, each bookmark will be
     * deleted separately.
     *
     * @param context Context.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    public static Response uploadBookmarks(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        ArrayList<BookmarkState> bookmarkStates =
                AssetHelper.loadBookmarkStates(context.getContentResolver(), user, true);
        int bookmarkCount = bookmarkStates.size();
        Debug.v("Bookmark states to sync: %d, states: %s", bookmarkCount, bookmarkStates);
        if (bookmarkCount > 0) {

            // Delete and upload bookmark states one by one.
            for (BookmarkState bookmarkState : bookmarkStates) {
                StatesHolder statesHolder = new StatesHolder();
                statesHolder.bookmark = bookmarkState;
                Api apiAnnotation = BookmarkState.class.getAnnotation(Api.class);
                // Bookmarks go one request each: DELETE for one flagged deleted and POST
                // otherwise, both with the bookmark in the body.
                NetworkClient.Method method = (bookmarkState.isDeleted()) ? NetworkClient.Method.DELETE : NetworkClient.Method.POST;
                response = pushStatesToApi(context, user, statesHolder, method, apiAnnotation.path());
                // The loop stops at the first failure and returns that response, so the caller's
                // check sees its status. Bookmarks sent before it stay marked, and the rest remain
                // pending.
                if (response.getSuccessful()) {
                    int rowsUpdated = context.getContentResolver()
                            .update(DatabaseContract.Bookmarks.CONTENT_URI,
                                    cv,
                                    "_id=" + bookmarkState.getId() + " AND " +
                                            "mobile_created_at=" + bookmarkState.getMobileCreatedAt(),
                                    null);
                    Debug.v("Bookmark States sync column rows updated: %d",
                            rowsUpdated);
                } else {

                    // Fast fail it can be that authentication failed.
                    // Then stop requesting any further requests.
                    break;
                }
            }
        } else {
            response.setSuccessful(true);
        }
        return response;
    }

    /**
     * Push CategoryStates to the server.
     *
     * @param context Context.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    public static Response uploadCategoryStates(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        ArrayList<CategoryState> categoryStates =
                AssetHelper.loadCategoryStates(context.getContentResolver(), user, true);
        int categoryStateCount = categoryStates.size();
        Debug.v("Category states to sync: %d, states: %s", categoryStateCount, categoryStates);
        if (categoryStateCount > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.category_states = categoryStates;
            Api apiAnnotation = CategoryState.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST, apiAnnotation.path());
            // Same single-batch rule as the association states, with mobile_created_at as the
            // second match column.
            if (response.getSuccessful()) {
                for (CategoryState categoryState : categoryStates) {
                    int rowsUpdated = context.getContentResolver()
                            .update(DatabaseContract.CategoryStates.CONTENT_URI,
                                    cv,
                                    "_id=" + categoryState.getId() + " AND " +
                                            "mobile_created_at=" + categoryState.getMobileCreatedAt(),
                                    null);
                    Debug.v("Category States sync column rows updated: %d",
                            rowsUpdated);
                }
            }
        } else {
            response.setSuccessful(true);
        }
        return response;
    }

    /**
     * Push ChecklistState to the server.
     *
     * @param context Context.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    public static Response uploadChecklistStates(@NonNull Context context,
                                                 @NonNull UserAsset user) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        ArrayList<ChecklistState> checklistStates
                = AssetHelper.loadChecklistStates(context.getContentResolver(), user, true);
        int checklistStatesCount = checklistStates.size();
        Debug.v("Checklist states to sync: %d, states: %s", checklistStatesCount, checklistStates);
        if (checklistStatesCount > 0) {
            int count = 0;
            for (ChecklistState checklistState : checklistStates) {

                // Set the user id on each state.
                checklistState.setUserId(user.getId());

                // Each checklist state gets the user's id before it is serialized, and each one is
                // sent in its own POST.
                StatesHolder statesHolder = new StatesHolder();
                statesHolder.checklist_state = checklistState;

                Api apiAnnotation = ChecklistState.class.getAnnotation(Api.class);

                response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST,
                        apiAnnotation.path());
                if (response.getSuccessful()) {
                    int rowsUpdated = context.getContentResolver()
                            .update(DatabaseContract.ChecklistStates.CONTENT_URI,
                                    cv,
                                    "_id=" + checklistState.getId() + " AND " +
                                            "updated_at=" + checklistState.getUpdatedAt(),
                                    null);
                    // count is the running total of rows marked so far and is only logged.
                    count += rowsUpdated;
                    Debug.v("Checklist States sync column rows updated: %d", count);
                } else {
                    break;
                }
            }
        } else {
            response.setSuccessful(true);
        }
        return response;
    }

    /**
     * Push FlashcardStates to the server.
     *
     * @param context Context.
     * @param user UserAsset.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    public static Response uploadFlashcardStates(@NonNull Context context,
                                                 @NonNull UserAsset user) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        ArrayList<FlashcardState> flashcardStates =
                AssetHelper.loadFlashcardStates(context.getContentResolver(), user, true);
        int flashcardStateCount = flashcardStates.size();
        Debug.v("Flashcard states to sync: %d", flashcardStateCount);
        if (flashcardStateCount > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.flashcard_states = flashcardStates;
            Api apiAnnotation = FlashcardState.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST, apiAnnotation.path());
            if (response.getSuccessful()) {
                for (FlashcardState flashcardState : flashcardStates) {
                    int rowsUpdated = context.getContentResolver()
                            .update(DatabaseContract.FlashcardStates.CONTENT_URI,
                                    cv, "_id=" + flashcardState.getId() + " AND " +
                                            "mobile_created_at=" + flashcardState.getMobileCreatedAt(),
                                    null);
                    Debug.v("Flashcard States sync column rows updated: %d", rowsUpdated);
                }
            }
        } else {
            response.setSuccessful(true);
        }
        return response;
    }

    /**
     * Push HighlightStates to the server.
     *
     * @param context Context.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    private static Response uploadHighlights(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v("Uploading highlights");
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        ArrayList<HighlightState> highlightStates =
                AssetHelper.loadHighlightStates(context.getContentResolver(), user, true);
        int highlightCount = highlightStates.size();
        Debug.v("Highlight states to sync: %d", highlightCount);

        if (highlightCount > 0) {

            // Delete and upload highlight states one by one.
            for (HighlightState highlightState : highlightStates) {
                StatesHolder statesHolder = new StatesHolder();
                statesHolder.highlight = highlightState;
                Api apiAnnotation = HighlightState.class.getAnnotation(Api.class);
                // Same per-item method choice and stop-on-failure rule as the bookmarks.
                NetworkClient.Method method = (highlightState.isDeleted()) ? NetworkClient.Method.DELETE : NetworkClient.Method.POST;
                response = pushStatesToApi(context, user, statesHolder, method, apiAnnotation.path());
                if (response.getSuccessful()) {
                    // The id and creation time are bound as selection arguments here instead of
                    // being concatenated into the clause; rows match in the same way.
                    int rowsUpdated = context.getContentResolver()
                            .update(DatabaseContract.Highlights.CONTENT_URI,
                                    cv, "_id=? AND mobile_created_at=?",
                                    new String[] {String.valueOf(highlightState.getId()),
                                            String.valueOf(highlightState.getMobileCreatedAt())});
                    Debug.v("Highlight States sync column row updated: %d", rowsUpdated);

                }  else {
                    break;
                }
            }
        } else {
            response.setSuccessful(true);
        }
        return response;
    }

    /**
     * Push NoteState to the server.
     *
     * @param context Context.
     * @param user UserAsset.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    private static Response uploadNotes(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        ArrayList<NoteState> noteStates =
                AssetHelper.loadNoteStates(context.getContentResolver(), user, true);
        int noteStateCount = noteStates.size();
        Debug.v("Note states to sync: %d, states: %s", noteStateCount, noteStates);
        if (noteStateCount > 0) {

            // Delete and upload noteState states one by one.
            for (NoteState noteState : noteStates) {
                StatesHolder statesHolder = new StatesHolder();
                statesHolder.note = noteState;
                Api apiAnnotation = NoteState.class.getAnnotation(Api.class);
                NetworkClient.Method method = (noteState.isDeleted()) ? NetworkClient.Method.DELETE : NetworkClient.Method.POST;
                response = pushStatesToApi(context, user, statesHolder, method, apiAnnotation.path());
                Debug.v("response: %s", response);
                if (response.getSuccessful()) {
                    // Matching on updated_at means a note edited after it was loaded is not marked
                    // and is sent again next run.
                    int rowsUpdated = context.getContentResolver()
                            .update(DatabaseContract.Notes.CONTENT_URI,
                                    cv, "_id=" + noteState.getId() + " AND " +
                                            "updated_at=" + noteState.getUpdatedAt(),
                                    null);
                    Debug.v("Note States sync column rows updated: %d", rowsUpdated);

                } else {

                    // Fast fail it can be that authentication failed.
                    // Then stop requesting any further requests.
                    break;
                }
            }
        } else {
            response.setSuccessful(true);
        }
        return response;
    }

    /**
     * Push PurchaseReceipts to the server.
     *
     * @param context Context.
     */
    public static void uploadPurchaseReceipts(@NonNull final Context context) {
        Debug.v();
        // Looks up the active user on a single-thread executor that shuts itself down after its
        // task. With no such user nothing is sent, and the result is only logged.
        final ExecutorService threadExecutor = Executors.newSingleThreadExecutor();
        threadExecutor.execute(() -> {
            int userId = UserHelper.getActiveUser(context);
            UserAsset user = AssetHelper.loadUser(context, userId);
            if (user != null) {
                Debug.v("User id: %d; email: %s", user.getId(), user.getEmail());
                Response response = uploadPurchaseReceipts(context, user);
                Debug.v("Uploading user states was %s", (response.getSuccessful()) ? "successful" : "not successful");
            }
            threadExecutor.shutdown();
        });
    }

    /**
     * Push PurchaseStates to the server.
     *
     * @param context Context.
     * @param user UserAsset.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    public static Response uploadPurchaseReceipts(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        ArrayList<PurchaseReceiptAsset> purchaseReceipts =
                AssetHelper.loadPurchaseReceipts(context.getContentResolver(), user, true);
        Debug.v("Purchase receipts to sync: %s", purchaseReceipts);

        if (purchaseReceipts.size() > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.purchase_receipts = purchaseReceipts;

            Api apiAnnotation = PurchaseReceiptAsset.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST,
                    apiAnnotation.path());
            Debug.v("response: %s", response);

            if (response.getSuccessful()) {
                for (PurchaseReceiptAsset purchaseReceipt : purchaseReceipts) {
                    // Receipts are marked by _id alone, with no timestamp in the selection.
                    int rowsUpdated = context.getContentResolver()
                            .update(DatabaseContract.PurchaseReceipts.CONTENT_URI,
                                    cv, "_id=" + purchaseReceipt.getId(),
                                    null);
                    Debug.v("Purchase receipt sync column rows updated: %d", rowsUpdated);
                }
            }

        } else {
            response.setSuccessful(true);

        }


        return response;
    }

    /**
     * Push RatingState to the server.
     *
     * @param context Context.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    public static Response uploadRatingStates(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        ArrayList<RatingState> ratingStates
                = AssetHelper.loadRatingStates(context.getContentResolver(), user, true);
        int ratingStateCount = ratingStates.size();
        Debug.v("Rating states to sync: %d, states: %s", ratingStateCount, ratingStates);
        if (ratingStateCount > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.ratings = ratingStates;
            Api apiAnnotation = RatingState.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST, apiAnnotation.path());
            if (response.getSuccessful()) {
                for (RatingState ratingState : ratingStates) {
                    int rowsUpdated = context.getContentResolver()
                            .update(DatabaseContract.RatingStates.CONTENT_URI,
                                    cv,
                                    "_id=" + ratingState.getId() + " AND " +
                                            "mobile_created_at=" + ratingState.getMobileCreatedAt(),
                                    null);
                    Debug.v("Rating States sync column rows updated: %d",
                            rowsUpdated);
                }
            }
        } else {
            response.setSuccessful(true);
        }
        return response;
    }

    /**
     * Push user states to the server.
     *
     * @param context Context.
     * @param user user data to be saved.
     * @param callback callback if data was saved.
     */
    public static void uploadStates(@NonNull final Context context, @NonNull UserAsset user,
                                    boolean download, @Nullable final Callback callback) {

        Debug.v("User id: %d; email: %s, download: %b", user.getId(), user.getEmail(), download);
        final ExecutorService threadExecutor = Executors.newSingleThreadExecutor();
        // The upload always runs first. The download, when requested, starts only after the upload
        // pool has finished, so local changes reach the server before server states are saved
        // locally.
        threadExecutor.execute(() -> {
            final Handler handler = new Handler(Looper.getMainLooper());
            uploadStatesNetworkRequest(context, user);

            if (download) {
                Debug.v("Starting state download");
                downloadStatesNetworkRequest(context, user);
            }

            if (callback != null) {
                // The callback receives true whatever the upload or download results were. It is
                // posted to the main looper, so it runs on the UI thread.
                handler.post(() -> callback.onCompleted(true));
            }

            threadExecutor.shutdown();
        });
    }

    /**
     * Push user-related data to the server.
     *
     * @param context Context.
     * @param user User asset.
     */
    @WorkerThread
    public static void uploadStatesNetworkRequest(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v("Uploading states for user: %s", user);
        try {

            BlockingQueue<Runnable> workerQueue = new LinkedBlockingQueue<Runnable>();

            // Same pool setup as the download run: eight prestarted workers take the tasks offered
            // straight to the unbounded queue.
            final ThreadPoolExecutor tasksThreadPoolExecutor = new ThreadPoolExecutor(
                    8,
                    24,
                    5L,
                    TimeUnit.SECONDS,
                    workerQueue,
                    new ThreadPoolExecutor.AbortPolicy());

            // Prestart core threads.
            tasksThreadPoolExecutor.prestartAllCoreThreads();

            // Seventeen upload tasks, at most eight at a time. A 401 for the active user in any of
            // them drops the tasks still queued.
            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadPurchaseReceipts(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadUserQuizzes(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadFlashcardStates(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadCategoryStates(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadUser(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadUserStates(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadBookmarks(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadHighlights(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadNotes(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadTopicStates(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadAssetAssociationStates(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadAttachmentStates(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadRatingStates(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadChecklistStates(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadTodoListItemStates(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadUserDatums(context, user), user));

            workerQueue.offer(() -> checkAuthenticationStatus(context, tasksThreadPoolExecutor,
                    uploadUserProfileStates(context, user), user));

            // shutdown drains the queued uploads, and awaitTermination blocks until they finish,
            // so callers such as checkForForcedResetContent and uploadStates can rely on the
            // uploads being done when this returns.
            tasksThreadPoolExecutor.shutdown();
            tasksThreadPoolExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);

        } catch (Throwable throwable) {

        }
    }

    /**
     * Push TodoListItemState to the server.
     *
     * @param context   - Context.
     * @param userAsset - Logged in user.
     * @return Response.
     */
    @NonNull
    @WorkerThread
    public static Response uploadTodoListItemStates(@NonNull Context context,
                                                    @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        ArrayList<TodoListItemState> todoListItemStates
                = AssetHelper.loadTodoListItemStates(context, userAsset, true);
        // Unlike the other loaders, this one takes the context rather than the content resolver.
        int todoListItemStateCount = todoListItemStates.size();
        Debug.v("Todo list item states to sync: %d, states: %s", todoListItemStateCount, todoListItemStates);
        if (todoListItemStateCount > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.todo_list_item_states = todoListItemStates;

            Api apiAnnotation = TodoListItemState.class.getAnnotation(Api.class);
            response =
                    pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.POST,
                            apiAnnotation.path());
            if (response.getSuccessful()) {
                for (TodoListItemState todoListItemState : todoListItemStates) {
                    // created_at is the second match column here, so a row whose created_at
                    // changed after loading is not marked.
                    int rowsUpdated = context.getContentResolver()
                            .update(DatabaseContract.TodoListItemStates.CONTENT_URI,
                                    cv,
                                    "_id=" + todoListItemState.getId() + " AND " +
                                            "created_at=" + todoListItemState.getCreatedAt(),
                                    null);
                    Debug.v("Todo list item states sync column rows updated: %d",
                            rowsUpdated);
                }
            }
        } else {
            response.setSuccessful(true);
        }
        return response;
    }

    /**
     * Push TopicStates to the server.
     *
     * @param context Context.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    public static Response uploadTopicStates(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        ArrayList<TopicState> topicStates =
                AssetHelper.loadTopicStates(context.getContentResolver(), user, true);
        int topicStateCount = topicStates.size();
        Debug.v("Topic states to sync: %d, states: %s", topicStateCount, topicStates);
        if (topicStateCount > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.topic_states = topicStates;
            Api apiAnnotation = TopicState.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST, apiAnnotation.path());
            if (response.getSuccessful()) {
                for (TopicState topicState : topicStates) {
                    int rowsUpdated = context.getContentResolver()
                            .update(DatabaseContract.TopicStates.CONTENT_URI,
                                    cv,
                                    "_id=" + topicState.getId() + " AND " +
                                            "mobile_created_at=" + topicState.getMobileCreatedAt(),
                                    null);
                    Debug.v("Topic States sync column rows updated: %d", rowsUpdated);

                }
            }
        } else {
            response.setSuccessful(true);
        }
        return response;
    }

    /**
     * Push UserAsset to the server.
     *
     * @param context Context.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    public static Response uploadUser(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v();
        Response response = new Response();
        StatesHolder statesHolder = new StatesHolder();
        statesHolder.user = user;
        Api apiAnnotation = UserAsset.class.getAnnotation(Api.class);
        // The whole user is sent in one PUT on every run, with no pending check and no local
        // marking afterwards.
        response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.PUT, apiAnnotation.path());
        if (response.getSuccessful()) {
            Debug.v("User synced");
        }
        return response;
    }

    /**
     * Sync UserDatums data.
     *
     * @param context   - Context.
     * @param userAsset - Logged in user.
     * @return Response.
     */
    @NonNull
    @WorkerThread
    private static Response uploadUserDatums(@NonNull Context context,
                                             @NonNull UserAsset userAsset) {
        Debug.v();
        // This Gson keeps only @Expose fields, without the exclusion strategy used by the other
        // pushes.
        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        UserDatum userDatum = new UserDatum();
        Map<String, String> data = new HashMap<>();

        // Apptimize data.
        Map<String, String> apptimizeData = ApptimizeHelper.getAllApptimizeValues(context);
        // The variant values map is serialized to a JSON string and stored as one value, so the
        // request body nests JSON text inside the data map; the mobile info map below is handled
        // the same way.
        data.put(context.getString(R.string.user_datum_apptimize_variants), gson.toJson(apptimizeData));

        // Mobile data.
        Map<String, String> mobileData = new HashMap<>();
        mobileData.put(context.getString(R.string.user_datum_android_version), String.valueOf(Build.VERSION.SDK_INT));
        mobileData.put(context.getString(R.string.user_datum_device), Utils.getDeviceName());

        long lastSyncedAt = getLastUpdateAtForUserStates(context, userAsset, UserAsset.class) * DateUtils.SECOND_IN_MILLIS;
        // The last-sync date is included only when a time is stored, formatted as a localized date
        // with the year.
        if (lastSyncedAt > 0) {
            mobileData.put(context.getString(R.string.user_datum_last_synced_at),
                    DateUtils.formatDateTime(context, lastSyncedAt,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
        }

        mobileData.put(context.getString(R.string.user_datum_app_version), "10.01.6948");
        data.put(context.getString(R.string.user_datum_mobile_info), gson.toJson(mobileData));

        // Local analytics data.
        String numberOfSessions = Analytics.getLocalyticsDimension(Analytics.LocalyticsCustomDimensions.SESSION_COUNT);
        data.put(context.getString(R.string.user_datum_number_of_sessions), numberOfSessions);
        userDatum.data = data;
        final String jsonString = gson.toJson(userDatum);
        Debug.v("jsonString: %s", jsonString);
        Api userDatumAnnotation = UserDatum.class.getAnnotation(Api.class);
        // Sent as a single POST with no local state to mark; the raw response is returned for the
        // caller's 401 check.
        return pushStatesToApi(context, userAsset, jsonString, NetworkClient.Method.POST,
                userDatumAnnotation.path());
    }

    /**
     * Push UserProfileState to the server.
     *
     * @param context - Context.
     */
    public static void uploadUserProfileStates(@NonNull final Context context) {
        Debug.v();
        final ExecutorService threadExecutor = Executors.newSingleThreadExecutor();
        // Same background lookup as uploadPurchaseReceipts: a single-thread executor that shuts
        // itself down, and nothing is sent without an active user.
        threadExecutor.execute(() -> {
            int userId = UserHelper.getActiveUser(context);
            UserAsset user = AssetHelper.loadUser(context, userId);
            Debug.v("user: %s", user);
            if (user != null) {
                Response response = uploadUserProfileStates(context, user);
                Debug.v("Uploading user profile states was %s", (response.getSuccessful()) ? "successful" : "not successful");
            }
            threadExecutor.shutdown();
        });
    }

    /**
     * Push UserQuizState to the server.
     *
     * @param context Context.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    public static Response uploadUserQuizzes(@NonNull Context context, @NonNull UserAsset user) {
        Debug.v();

        Api apiAnnotation = UserQuizAsset.class.getAnnotation(Api.class);
        String path = apiAnnotation.path();

        Response response = new Response();
        // The response starts successful and becomes false when any delete fails. The loop carries
        // on, so one failure does not block the other quizzes. Only the success flag of this
        // object is set here.
        response.setSuccessful(true);

        // Handle user quizzes that have already been deleted but user data
        // hasn't been synced with the server yet.
        ArrayList<UserQuizAsset> deletedUserQuizzes =
                AssetHelper.loadDeletedUserQuizzes(context.getContentResolver(), user);
        Debug.v("User Quizzes to delete: %d", deletedUserQuizzes.size());
        for (UserQuizAsset userQuizAsset : deletedUserQuizzes) {
            // Each deleted quiz gets its own DELETE at the quiz path plus "/" and the quiz id.
            Response networkResponse = pushDeleteToApi(context, user, path + "/" + userQuizAsset.getQuizId());
            Debug.v("response: %s", networkResponse);
            if (networkResponse.getSuccessful()) {
                // A local quiz is removed only after the server confirms the delete; a failed one
                // stays and is loaded again on the next run.
                Uri uri = DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(userQuizAsset.getQuizId()));
                context.getContentResolver().delete(uri, null, null);
            } else {

                // Mark the upload as failed and continue with the next quiz.
                response.setSuccessful(false);
            }
        }

        return response;
    }

    /**
     * Push UserState to the server.
     *
     * @param context Context.
     * @param user UserAsset.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    public static Response uploadUserStates(@NonNull Context context,
                                            @NonNull UserAsset user) {
        Debug.v();
        Response response = new Response();
        ContentValues cv = new ContentValues();
        cv.put("synced", 1);
        ArrayList<UserState> userStates =
                AssetHelper.loadUserStates(context.getContentResolver(), user, true);
        int userStateCount = userStates.size();
        Debug.v("User states to sync: %d", userStateCount);
        if (userStateCount > 0) {
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.user_states = userStates;
            Api apiAnnotation = UserState.class.getAnnotation(Api.class);
            response = pushStatesToApi(context, user, statesHolder, NetworkClient.Method.POST, apiAnnotation.path());
            if (response.getSuccessful()) {
                for (UserState userState : userStates) {
                    int rowsUpdated = context.getContentResolver()
                            .update(DatabaseContract.UserStates.CONTENT_URI,
                                    cv,
                                    "_id=" + userState.getId() + " AND " +
                                            "mobile_created_at=" + userState.getMobileCreatedAt(),
                                    null);
                    Debug.v("User States sync column rows updated: %d",
                            rowsUpdated);
                }
            }
        } else {
            response.setSuccessful(true);
        }
        return response;
    }

    /**
     * Check authentication status.
     *
     * @param context - Context.
     * @param tasksThreadPoolExecutor - Thread pool.
     * @param successful - Successful.
     * @param user - UserAsset.
     */
    public static void checkAuthenticationStatus(@NonNull Context context,
                                                 @Nullable ThreadPoolExecutor tasksThreadPoolExecutor,
                                                 boolean successful, int status,
                                                 @NonNull UserAsset user) {
        Debug.v("successful: %b, status: %s", successful, status);
        // Acts only on an unsuccessful response with a 401 status; other failures are left for a
        // later sync.
        if (!successful && status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Debug.v("User is not authenticated");

            int activeUserId = UserHelper.getActiveUser(context);
            // The user must be the active user with a positive id, so a 401 for a user who is no
            // longer active does not prompt a sign-in.
            if (activeUserId > 0 && activeUserId == user.getId()) {
                authenticate(context, user);

                // Check if threadPoolExecutor is not null. We use it to stop any
                // further requests
                if (tasksThreadPoolExecutor != null) {
                    // shutdownNow removes the tasks still queued and interrupts the running ones,
                    // and the caller's awaitTermination returns once those end.
                    tasksThreadPoolExecutor.shutdownNow();
                }
            }
        }
    }

    /**
     * Push states to the server.
     *
     * @param context Context.
     * @param statesJson The states as JSON.
     * @param networkRequestMethod Network request method.
     * @param networkUri Network uri.
     * @return Response
     */
    @NonNull
    @WorkerThread
    private static Response pushStatesToApi(@NonNull Context context,
                                            @NonNull UserAsset userAsset,
                                            @NonNull String statesJson,
                                            @NonNull NetworkClient.Method networkRequestMethod,
                                            @NonNull String networkUri) {
        Debug.v("type: %s, method: %s", networkUri, networkRequestMethod);
        // If building or running the request throws, the exception is logged and this fresh
        // Response is returned; callers check its success flag like any other.
        Response response = new Response();
        try {
            // Debug output for development purposes.
            Debug.v(statesJson);
            response = new NetworkClient.Builder(context)
                    .url("https://web-service.example/api/v3/" + networkUri)
                    .method(networkRequestMethod)
                    .requestBody(statesJson)
                    .userAsset(userAsset)
                    .buildAndRunSynchronously();
        } catch (Exception exception) {
            Debug.e(exception);
        }
        Debug.v(response);
        return response;
    }

    /**
     * Push UserProfileStateEntry to the server.
     *
     * @param context Context.
     * @param userAsset - UserAsset.
     * @return Whether upload was successful or not.
     */
    @NonNull
    @WorkerThread
    private static Response uploadUserProfileStates(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v();
        Response response = new Response();
        ArrayList<UserProfileStateEntry> userProfileStateEntries =
                AssetHelper.loadUserProfileStateEntries(context, userAsset, true);
        int userProfileStateEntriesCount = userProfileStateEntries.size();
        Debug.v("User Profile states to sync: %d, states: %s", userProfileStateEntriesCount, userProfileStateEntries);
        if (userProfileStateEntriesCount > 0) {

            //Map entries
            HashMap<String, String> entriesMap = new HashMap<>();
            for (UserProfileStateEntry entry : userProfileStateEntries) {
                // Entries are flattened into one key-value map. If two entries share a key, the
                // one later in the list wins.
                entriesMap.put(entry.getKey(), entry.getValue());
            }

            //Save entries on server
            StatesHolder statesHolder = new StatesHolder();
            statesHolder.user_profile = entriesMap;

            Api apiAnnotation = UserProfileState.class.getAnnotation(Api.class);
            // The map is sent with PUT under user_profile, the same field that
            // processUserProfileState reads on download.
            response =
                    pushStatesToApi(context, userAsset, statesHolder, NetworkClient.Method.PUT,
                            apiAnnotation.path());

            if (response.getSuccessful()) {

                //Mark local entries as synced
                ContentValues cv = new ContentValues();
                cv.put("synced", 1);

                for (UserProfileStateEntry entry : userProfileStateEntries) {
                    // Entries are marked by _id alone after a successful push; on failure none are
                    // marked and all are sent again next run.
                    int rowsUpdated = context.getContentResolver()
                            .update(DatabaseContract.UserProfileStateEntries.CONTENT_URI, cv,
                                    "_id=" + entry.getId(), null);

                    Debug.v("User Profile sync column rows updated: %d", rowsUpdated);
                }
            }

        } else {
            response.setSuccessful(true);
        }
        return response;
    }
}
