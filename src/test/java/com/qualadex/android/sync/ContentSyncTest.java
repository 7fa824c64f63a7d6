/*
 * Tests content and state sync against the local API server, which is started and stopped around
 * each test. Content sync runs through TestSupport.syncContent with the extras of a requested
 * sync. Stored rows are counted through the sync-adapter form of each asset's URI. Other tests
 * queue canned replies in Interceptors to fail a page mid-download, upload a user's states and
 * download them again after a wipe, and check what an unauthorized reply does.
 */
package com.qualadex.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.TestSupport;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.FlashcardContainerFragment;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.Interceptors;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;
import com.qualadex.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {

    private Context context;
    private ContentResolver contentResolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        contentResolver = context.getContentResolver();
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private int count(Class<?> type) throws Exception {
        // Each type needs a no-argument constructor; the instance serves only to supply its
        // database URI.
        BaseAsset asset = (BaseAsset) type.getDeclaredConstructor().newInstance();
        try (Cursor cursor = contentResolver.query(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(asset.getDatabaseUri()),
                new String[]{"count(*) AS count"}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void requestedSyncPullsEveryContentTypeThroughTheService() throws Exception {
        // Binds the service the way the system would; queryLocalInterface with this descriptor
        // returns non-null only when the binder is a sync adapter living in this process.
        IBinder binder = Robolectric.buildService(SyncContentService.class).create().get().onBind(new Intent());
        assertNotNull(binder.queryLocalInterface("android.content.ISyncAdapter"));

        // tooManyRetries is the SyncResult flag for a sync that gave up, so false means the sync
        // ran to its end.
        assertFalse(TestSupport.syncContent(context, TestSupport.requestedSyncExtras()).tooManyRetries);
        assertNotNull(AssetHelper.loadAppAsset(contentResolver, 25));
        for (Class<? extends Syncable> type : SyncContentAdapter.sAssets) {
            Class<? extends BaseAsset> assetType = type.asSubclass(BaseAsset.class);
            // Each type is downloaded again to learn how many assets the server holds; a type in
            // sAssets that isn't a BaseAsset makes asSubclass throw ClassCastException.
            int served = SyncUtils.downloadContentFromApi(context, null, assetType, null, true).getAssets().size();
            assertEquals(type.getSimpleName(), served, count(assetType));
        }
    }

    @Test
    public void secondSyncAppliesOnlyWhatChangedIncludingDeletions() throws Exception {
        TestSupport.syncContent(context, TestSupport.requestedSyncExtras());
        // Taken before the server changes, for the exact comparison at the end.
        int categories = count(CategoryAsset.class);
        CategoryAsset renamed = AssetHelper.loadCategory(context, 1, false, false);
        assertNotNull(AssetHelper.loadCategory(context, 2, false, false));

        // The stored category type id is reused so that the name is the only field that differs.
        ApiServer.putContent("categories", "{\"id\": 1, \"name\": \"Renamed\", \"number\": 1, \"parent_category_id\": 0,"
                + " \"category_type_id\": " + renamed.getCategoryTypeId() + ", \"published\": true}");
        ApiServer.deleteContent("categories", 2);
        ApiServer.putContent("navigation_items", "{\"id\": 3, \"name\": \"Timed Quizzes\", \"active_name\": \"Quizzes\","
                + " \"navigation_group_id\": 1, \"navigation_icon_id\": 2, \"active_navigation_icon_id\": 2, \"resource_id\": 2,"
                + " \"sort_order\": 3, \"theme_color_key\": \"primary\", \"navigation_destination\": \"quiz_categories\"}");
        TestSupport.syncContent(context, TestSupport.requestedSyncExtras());

        assertEquals("Renamed", AssetHelper.loadCategory(context, 1, false, false).getName());
        assertEquals("Timed Quizzes", AssetHelper.loadNavigationItem(context, 3).getName());
        assertNull(AssetHelper.loadCategory(context, 2, false, false));
        // Exactly one fewer: the deletion was applied and nothing was removed or duplicated
        // alongside it.
        assertEquals(categories - 1, count(CategoryAsset.class));
    }

    @Test
    public void aPageThatFailsEndsTheDownload() {
        // The first page holds one of two categories; the request for the next one fails.
        List<Interceptors.Interceptor> replies = Interceptors.Companion.getInterceptors();
        // totalRecords 2 with one asset means another page has to be fetched.
        replies.add(new Interceptors.Interceptor(null, "{\"totalRecords\": 2, \"assets\": [{\"id\": 1}]}", 200));
        replies.add(new Interceptors.Interceptor(null, null, 500));
        Interceptors.Interceptor retry = new Interceptors.Interceptor(null, "{\"totalRecords\": 2, \"assets\": [{\"id\": 2}]}", 200);
        replies.add(retry);

        AssetData<CategoryAsset> data = SyncUtils.downloadContentFromApi(context, null, CategoryAsset.class, null, true);
        // A reply leaves the list once used, so the retry still being there shows no third request
        // was made.
        boolean askedAgain = !replies.contains(retry);
        // The list belongs to the companion object, so it is cleared to keep leftover replies from
        // answering later requests.
        replies.clear();

        assertFalse(data.getSuccessful());
        // The download failed, yet it keeps the first page's asset.
        assertEquals(1, data.getAssets().size());
        assertFalse(askedAgain);
    }

    @Test
    public void statesUploadAndComeBackOnAnotherInstall() {
        TestSupport.syncContent(context, TestSupport.requestedSyncExtras());
        UserAsset user = TestSupport.registerUser(context, "ana@example.com", "secret-pass");
        FlashcardAsset flashcard = AssetHelper.loadFlashcards(context, 1, true).get(0);
        // As the question pager does: the shown card gets a new state, saved once answered.
        FlashcardContainerFragment.resetFlashcard(context, flashcard, false);
        // Status 3 and 42 seconds are the values checked after the states return from the server.
        AssetHelper.updateFlashcardState(context, flashcard, 3, true, null, null, 42);
        AssetHelper.updateBookmarkState(context, flashcard, null, null, null, false);
        // The helpers save states in the background.
        TestSupport.waitFor(() -> !AssetHelper.loadFlashcardStates(contentResolver, user, true).isEmpty()
                && !AssetHelper.loadBookmarkStates(contentResolver, user, true).isEmpty());
        // The upload runs before the wipe, so the server holds the only copy of these states.
        SyncUtils.uploadStatesNetworkRequest(context, user);

        // Another install: no content, no user, no states.
        contentResolver.delete(DatabaseContract.BASE_CONTENT_URI, null, null);
        // Clears the active user, so the sign-in below has to rebuild the user.
        UserHelper.setActiveUser(context, 0);
        TestSupport.syncContent(context, TestSupport.requestedSyncExtras());
        UserAsset again = TestSupport.signIn(context, "ana@example.com", "secret-pass");
        // The local tables were wiped, so any state found after this came from the server.
        SyncUtils.downloadStatesNetworkRequest(context, again);

        // Category 1 is the one the flashcard was loaded from above.
        FlashcardState state = AssetHelper.loadFlashcardState(context, flashcard.getId(), 1);
        assertEquals(3, state.getFlashcardStatusId());
        assertEquals(42, state.getTimeInSeconds());
        // The bookmark came back live, not as a deleted row.
        assertFalse(AssetHelper.loadBookmarkState(context, flashcard, null).isDeleted());
    }

    @Test
    public void unauthorizedReplyClearsTheTokenAndAsksToSignIn() {
        UserAsset user = TestSupport.registerUser(context, "ben@example.com", "secret-pass");
        // Saved locally, so the request sends a token the server rejects.
        user.setAuthenticationToken("expired");
        AssetHelper.saveUser(context, user);
        ArrayList<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(SyncUtils.SYNC_AUTHENTICATE));

        SyncUtils.downloadStatesNetworkRequest(context, user);
        // LocalBroadcastManager delivers through the main looper, which is drained before the
        // checks.
        ShadowLooper.idleMainLooper();

        // The user is read back from storage, so the cleared token is what was saved rather than
        // only the in-memory object.
        assertNull(AssetHelper.loadUser(context, user.getId()).getAuthenticationToken());
        assertFalse(received.isEmpty());
    }
}
