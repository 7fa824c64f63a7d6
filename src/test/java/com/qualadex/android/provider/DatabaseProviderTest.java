/*
 * Exercises the content provider through ContentResolver, the way the app reaches it. The tests
 * cover per-user scoping of state rows, by the active user or by an override id on the URI,
 * distinct projections over a join URI, all-or-nothing batches and change notification. They also
 * cover the purchase columns that loaded navigation items and categories take from the active
 * user's receipts. Active user 7 is set before each test. userAndStatus turns the rows a URI
 * reads, ordered by _id, into one string, so that each assertion compares a whole result set.
 */
package com.qualadex.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.TestSupport;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.TopicAsset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Before
    public void setUp() {
        UserHelper.setActiveUser(context, 7);
    }

    @Test
    public void statesBelongToTheActiveOrOverrideUser() {
        // The values carry no user_id; "7:2" below shows that the provider fills it in from the
        // active user, while the override URI puts the second row under user 8.
        resolver.insert(DatabaseContract.CategoryStates.CONTENT_URI, categoryState(1, 2));
        resolver.insert(DatabaseContractHelper.addOverrideUserId(DatabaseContract.CategoryStates.CONTENT_URI, "8"),
                categoryState(1, 3));

        // Both rows sit in one table, yet each URI reads only its own user's row.
        assertEquals("7:2", userAndStatus(DatabaseContract.CategoryStates.CONTENT_URI));
        assertEquals("8:3", userAndStatus(DatabaseContractHelper.addOverrideUserId(DatabaseContract.CategoryStates.CONTENT_URI, "8")));

        // A reset clears the active user's states only.
        resolver.delete(DatabaseContract.CategoryStates.CONTENT_URI_RESET, null, null);
        assertEquals("", userAndStatus(DatabaseContract.CategoryStates.CONTENT_URI));
        assertEquals("8:3", userAndStatus(DatabaseContractHelper.addOverrideUserId(DatabaseContract.CategoryStates.CONTENT_URI, "8")));
    }

    @Test
    public void distinctProjectionReturnsEachRowOnce() {
        ContentValues topic = new ContentValues();
        topic.put("id", 1);
        topic.put("title", "Airway");
        // One topic with two associations, to categories 1 and 2, so the join yields that topic
        // once per association.
        resolver.insert(DatabaseContract.Topics.CONTENT_URI, topic);
        for (int categoryId : new int[]{1, 2}) {
            ContentValues association = new ContentValues();
            association.put("category_id", categoryId);
            association.put("asset_id", 1);
            association.put("asset_type", "Topic");
            resolver.insert(DatabaseContract.ProductAssociations.CONTENT_URI, association);
        }

        try (Cursor cursor = resolver.query(DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS,
                new String[]{"topics.id"}, null, null, null)) {
            // With topics.id alone the join repeats the topic, giving 2 rows.
            assertEquals(2, cursor.getCount());
        }
        try (Cursor cursor = resolver.query(DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS,
                TopicAsset.getProjection(context), null, null, null)) {
            // TopicAsset's projection gives 1 row over the same join, so that projection is what
            // collapses the duplicates.
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void batchLandsWhollyOrNotAtAll() throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(DatabaseContract.CategoryStates.CONTENT_URI)
                .withValues(categoryState(1, 2)).build());
        // Only one row exists after the insert, so an expected count of 2 makes the assertion
        // throw OperationApplicationException.
        operations.add(ContentProviderOperation.newAssertQuery(DatabaseContract.CategoryStates.CONTENT_URI)
                .withExpectedCount(2).build());
        try {
            resolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations);
            fail("The assertion of the batch should fail");
        } catch (OperationApplicationException expected) {
            // The insert before it is rolled back.
        }
        // An empty result proves the insert that ran before the failed assertion was not kept.
        assertEquals("", userAndStatus(DatabaseContract.CategoryStates.CONTENT_URI));

        // Without the assertion at index 1, the same insert alone commits.
        operations.remove(1);
        resolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations);
        assertEquals("7:2", userAndStatus(DatabaseContract.CategoryStates.CONTENT_URI));
    }

    @Test
    public void writesNotifyObserversOfTheTable() {
        // Registered as the analytics observer of purchase receipts is.
        AtomicReference<Uri> changed = new AtomicReference<>();
        // With notifyForDescendants false, a change reported only on a row URI below this one
        // would not arrive, so this also requires the provider to notify on the table URI itself.
        resolver.registerContentObserver(DatabaseContract.PurchaseReceipts.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.set(uri);
            }
        });

        AssetHelper.saveState(context, receipt(2, "r-1", 0, 0));
        // Drains the main looper so that any queued notification delivery runs before the check.
        ShadowLooper.idleMainLooper();

        assertNotNull(changed.get());
        assertEquals(DatabaseContract.PurchaseReceipts.CONTENT_URI.getPath(), changed.get().getPath());
    }

    @Test
    public void purchaseColumnsFollowTheUsersReceipts() {
        TestSupport.startServer();
        try {
            TestSupport.syncContent(context, new Bundle());
        } finally {
            // Stopped in finally, so a failing sync doesn't leave the server running for later
            // tests.
            TestSupport.stopServer();
        }
        long now = System.currentTimeMillis();
        // The free plan (purchase order 1) sells navigation item 2 and category 1; navigation item 3
        // and category 2 are sold by the paid plans (2 and 4) only.
        AssetHelper.saveState(context, receipt(1, "free", now - 60_000, 0));

        assertUnlocked(true, 2, 1);
        assertUnlocked(false, 3, 2);

        // The receipt started a minute ago and ends an hour from now (3_600_000 ms).
        AssetHelper.saveState(context, receipt(2, "paid", now - 60_000, now + 3_600_000));
        assertUnlocked(true, 3, 2);

        ContentValues expired = new ContentValues();
        expired.put("expires_at", now - 1_000);
        // Changed straight through the resolver, with no resync; the next load sees the expiry a
        // second in the past and locks the paid items again.
        resolver.update(DatabaseContract.PurchaseReceipts.CONTENT_URI, expired, "platform_receipt=?", new String[]{"paid"});
        assertUnlocked(false, 3, 2);

        // Another user's receipt unlocks nothing for the active user.
        UserHelper.setActiveUser(context, 8);
        // Under user 8, user 7's free receipt no longer counts, so even the free plan's items are
        // locked.
        assertUnlocked(false, 2, 1);
    }

    /**
     * An item counts as unlocked when its order is free or a premium order is purchased; the
     * navigation item and the category are checked against the same expectation.
     */
    private void assertUnlocked(boolean unlocked, int navigationItemId, int categoryId) {
        NavigationItemAsset navigationItem = AssetHelper.loadNavigationItem(context, navigationItemId);
        assertEquals("navigation item " + navigationItemId, unlocked,
                navigationItem.isPurchaseOrderFree(context) || navigationItem.isPurchaseOrderPremiumPurchased());
        CategoryAsset category = AssetHelper.loadCategory(context, categoryId, false, false);
        assertEquals("category " + categoryId, unlocked,
                category.isPurchaseOrderFree(context) || category.isPurchaseOrderPremiumPurchased());
    }

    /**
     * platformReceipt is spliced into the JSON unescaped, so it must not contain quotes or
     * backslashes; mobile_created_at reuses startsAt.
     */
    private static PurchaseReceiptAsset receipt(int purchaseOrderId, String platformReceipt, long startsAt, long expiresAt) {
        return AssetFactory.createAssetFromResponse(PurchaseReceiptAsset.class, "{\"purchase_order_id\": " + purchaseOrderId
                + ", \"platform\": \"android\", \"platform_receipt\": \"" + platformReceipt + "\", \"starts_at\": " + startsAt
                + ", \"expires_at\": " + expiresAt + ", \"mobile_created_at\": " + startsAt + "}");
    }

    private static ContentValues categoryState(int categoryId, int statusId) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        values.put("category_status_id", statusId);
        return values;
    }

    /**
     * "user_id:category_status_id" of each row the URI reads, comma separated.
     */
    private String userAndStatus(Uri uri) {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = resolver.query(uri, new String[]{"user_id", "category_status_id"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                rows.append(rows.length() > 0 ? "," : "").append(cursor.getInt(0)).append(':').append(cursor.getInt(1));
            }
        }
        return rows.toString();
    }
}
