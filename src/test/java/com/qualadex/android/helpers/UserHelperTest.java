/*
 * Checks UserHelper.getUpgradeStatus against a three-order chain seeded through content-provider
 * inserts before each test, in which each order's parent_id names the order below it: Free (1) has
 * parent 0, Premium (2) has parent 1 and Premium Plus (3) has parent 2. All three orders share
 * purchase order type 1 with app 25. Receipts are stored as state rows tied to a user id, so a
 * test can add receipts for another user and for the active one and see which of them the status
 * reads.
 */
package com.qualadex.android.helpers;

import static com.qualadex.android.TestSupport.insert;
import static com.qualadex.android.TestSupport.insertState;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qualadex.android.UserHelper;
import com.qualadex.android.model.App;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Whether the signed-in user (7) can upgrade: the app sells Free, then Premium above it, then
 * Premium Plus above that.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {

    private static final int USER = 7;

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        App.destroy();
        UserHelper.setActiveUser(context, USER);
        insert(context, DatabaseContract.PurchaseOrderTypes.CONTENT_URI, "id", 1, "name", "Subscription");
        // The app row points at purchase order type 1, the same type as the three orders, which is
        // what ties this chain to the app.
        insert(context, DatabaseContract.App.CONTENT_URI, "id", 25, "name", "Study App", "purchase_order_type_id", 1);
        insert(context, DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 1, "name", "Free", "purchase_order_type_id", 1, "is_free", 1,
                "parent_id", 0, "sort_order", 1, "show_on_mobile", 1);
        insert(context, DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 2, "name", "Premium", "purchase_order_type_id", 1, "is_free", 0,
                "parent_id", 1, "sort_order", 2, "show_on_mobile", 1);
        insert(context, DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 3, "name", "Premium Plus", "purchase_order_type_id", 1, "is_free", 0,
                "parent_id", 2, "sort_order", 3, "show_on_mobile", 1);
    }

    /**
     * Purchase and start times are fixed at 1000 here, so whether a receipt is in force in these
     * tests turns only on its user id and expires_at.
     */
    private void insertReceipt(int userId, int purchaseOrderId, String receipt, long expiresAt) {
        insertState(context, DatabaseContract.PurchaseReceipts.CONTENT_URI, userId,
                "purchase_order_id", purchaseOrderId, "platform_receipt", receipt, "purchased_at", 1000, "starts_at", 1000,
                "expires_at", expiresAt);
    }

    @Test
    public void onlyTheUsersReceiptsInForceCount() {
        long now = System.currentTimeMillis();
        // Another user's order and the user's own expired one leave the free order as the base.
        insertReceipt(USER + 1, 3, "theirs", 0);
        insertReceipt(USER, 3, "lapsed", now - 86_400_000L);
        UserHelper.UpgradeStatus status = UserHelper.getUpgradeStatus(context);
        assertEquals(UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE, status.status);
        // The order reported as the first one to offer is id 3, the top of the chain.
        assertEquals(3, status.firstPurchaseOrder.getId());

        // Renewed: nothing is offered above Premium Plus.
        insertReceipt(USER, 3, "renewed", now + 86_400_000L);
        // The lapsed receipt for order 3 is still stored, so one receipt in force is enough to
        // close the offer.
        assertEquals(UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE, UserHelper.getUpgradeStatus(context).status);
    }
}
