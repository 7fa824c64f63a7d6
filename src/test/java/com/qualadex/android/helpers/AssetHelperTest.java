/*
 * Robolectric tests that seed the content provider with categories, flashcards, purchase orders,
 * navigation items and product vars, then check what AssetHelper's loaders return for the
 * signed-in user. Every test builds on the rows setUp inserts (root category 10 with children 11
 * and 12, and flashcard statuses 1 and 3) and adds its own rows before calling the loader. The
 * assertions pin result order, the filtering of per-user state rows, the owned and total counts,
 * and the typed fallback for product vars.
 */
package com.qualadex.android.helpers;

import static com.qualadex.android.TestSupport.insert;
import static com.qualadex.android.TestSupport.insertState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * What the screens load through AssetHelper, on rows the test inserts through the provider: user 7
 * is signed in, user 8 is someone else on the same install.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetHelperTest {

    /**
     * Passed to insertState and to setActiveUser; state rows written under this id are the ones
     * the loaders are expected to attach.
     */
    private static final int USER = 7;
    /**
     * Rows inserted under this id sit in the same tables, so each test can check that the loaders
     * ignore them.
     */
    private static final int OTHER_USER = 8;

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set before anything is loaded, so every loader call in the tests reads state rows for
        // user 7.
        UserHelper.setActiveUser(context, USER);
        insert(context, DatabaseContract.CategoryTypes.CONTENT_URI, "id", 1, "name", "Practice Questions");
        // Category 10 has parent 0 and is the parent of 11 and 12, whose numbers are 2 and 1; the
        // first test expects 12 ahead of 11, in number order.
        insert(context, DatabaseContract.Categories.CONTENT_URI, "id", 10, "name", "Fundamentals", "number", 1, "parent_category_id", 0, "category_type_id", 1);
        insert(context, DatabaseContract.Categories.CONTENT_URI, "id", 11, "name", "Safety", "number", 2, "parent_category_id", 10, "category_type_id", 1);
        insert(context, DatabaseContract.Categories.CONTENT_URI, "id", 12, "name", "Infection", "number", 1, "parent_category_id", 10, "category_type_id", 1);
        // Status 1 is the status the second test expects on a card with no saved state for the
        // signed-in user.
        insert(context, DatabaseContract.FlashcardStatuses.CONTENT_URI, "id", 1, "name", "Unanswered");
        insert(context, DatabaseContract.FlashcardStatuses.CONTENT_URI, "id", 3, "name", "Green");
        // The statuses are read again from these rows, as the splash screen does.
        FlashcardStatus.destroy();
    }

    @Test
    public void subcategoriesComeInOrderWithTheSignedInUsersStates() {
        // Only category 11 has a state for user 7, with status 2 and number 5; category 12's state
        // belongs to user 8.
        insertState(context, DatabaseContract.CategoryStates.CONTENT_URI, USER, "category_id", 11, "category_status_id", 2, "number", 5);
        insertState(context, DatabaseContract.CategoryStates.CONTENT_URI, OTHER_USER, "category_id", 12, "category_status_id", 2, "number", 9);

        // Asks for the children of category 10 within category type 1, so the root itself is not
        // in the result.
        ArrayList<CategoryInfo> categories = AssetHelper.loadCategories(context, new HashSet<>(Set.of(1)), "10", null, true, false, false);

        assertEquals(2, categories.size());
        assertEquals(12, categories.get(0).getId());
        // No state row for user 7 exists for category 12, and the loader leaves the state null
        // rather than filling in a default.
        assertNull(categories.get(0).getCategoryState());
        assertEquals(11, categories.get(1).getId());
        assertEquals(2, categories.get(1).getCategoryState().getCategoryStatusId());
        assertEquals(5, categories.get(1).getCategoryState().getNumber());
    }

    @Test
    public void flashcardsOfACategoryCarryTheSignedInUsersSavedState() {
        // Card 103 is linked only to category 11, so loading category 12 must leave it out.
        for (int id : new int[]{101, 102, 103}) {
            insert(context, DatabaseContract.Flashcards.CONTENT_URI, "id", id, "question", "Q" + id, "question_type", "Multiple Choice");
        }
        insert(context, DatabaseContract.ProductAssociations.CONTENT_URI, "id", 1, "category_id", 12, "asset_id", 101, "asset_type", "V3Flashcard", "sort_order", 1);
        insert(context, DatabaseContract.ProductAssociations.CONTENT_URI, "id", 2, "category_id", 12, "asset_id", 102, "asset_type", "V3Flashcard", "sort_order", 2);
        insert(context, DatabaseContract.ProductAssociations.CONTENT_URI, "id", 3, "category_id", 11, "asset_id", 103, "asset_type", "V3Flashcard", "sort_order", 1);
        // User 7 has answered card 101 with status 3 and 42 seconds spent.
        insertState(context, DatabaseContract.FlashcardStates.CONTENT_URI, USER, "flashcard_id", 101, "category_id", 12, "flashcard_status_id", 3, "time_in_seconds", 42, "mobile_created_at", 1);
        // Card 102's only saved state belongs to user 8, so for user 7 it still counts as
        // unanswered.
        insertState(context, DatabaseContract.FlashcardStates.CONTENT_URI, OTHER_USER, "flashcard_id", 102, "category_id", 12, "flashcard_status_id", 3, "mobile_created_at", 1);

        ArrayList<FlashcardAsset> flashcards = AssetHelper.loadFlashcards(context, 12, true);

        // Unanswered cards first (the other user's state does not count), then the answered ones.
        assertEquals(2, flashcards.size());
        // Card 102 has sort_order 2 yet comes first, so the unanswered-first grouping outranks
        // sort_order.
        assertEquals(102, flashcards.get(0).getId());
        assertEquals(1, flashcards.get(0).getFlashcardState().getFlashcardStatusId());
        assertEquals(101, flashcards.get(1).getId());
        assertEquals(3, flashcards.get(1).getFlashcardState().getFlashcardStatusId());
        assertEquals(42, flashcards.get(1).getFlashcardState().getTimeInSeconds());
    }

    @Test
    public void navigationItemsCountTheirCategoriesAndThoseTheUserOwns() {
        for (int id : new int[]{101, 102}) {
            insert(context, DatabaseContract.Flashcards.CONTENT_URI, "id", id, "question", "Q" + id);
            // id - 90 links card 101 to category 11 and card 102 to category 12, one card under
            // each child category.
            insert(context, DatabaseContract.ProductAssociations.CONTENT_URI, "id", id, "category_id", id - 90, "asset_id", id, "asset_type", "V3Flashcard", "sort_order", 1);
        }
        insert(context, DatabaseContract.PurchaseOrderTypes.CONTENT_URI, "id", 1, "name", "Subscription");
        // Order 1 is free; order 2 lists order 1 as its parent_id and is never bought.
        insert(context, DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 1, "name", "Free", "purchase_order_type_id", 1, "is_free", 1, "sort_order", 1);
        insert(context, DatabaseContract.PurchaseOrders.CONTENT_URI, "id", 2, "name", "Premium", "purchase_order_type_id", 1, "parent_id", 1, "sort_order", 2);
        // Order 1 covers category 11 and order 2 covers category 12, so each order unlocks one of
        // the two carded categories.
        insert(context, DatabaseContract.PurchaseOrdersCategories.CONTENT_URI, "purchase_order_id", 1, "category_id", 11);
        insert(context, DatabaseContract.PurchaseOrdersCategories.CONTENT_URI, "purchase_order_id", 2, "category_id", 12);
        insert(context, DatabaseContract.NavigationItems.CONTENT_URI, "id", 1, "name", "Flashcards", "navigation_destination", "flashcard_categories", "resource_id", 1);
        insert(context, DatabaseContract.NavigationItems.CONTENT_URI, "id", 2, "name", "Premium flashcards", "navigation_destination", "flashcard_categories", "resource_id", 1);
        insert(context, DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI, "purchase_order_id", 1, "navigation_item_id", 1);
        insert(context, DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI, "purchase_order_id", 2, "navigation_item_id", 2);
        // A receipt for user 7 on the free order, with starts_at and expires_at both 0, which the
        // test expects to count as owned.
        insertState(context, DatabaseContract.PurchaseReceipts.CONTENT_URI, USER, "purchase_order_id", 1, "platform_receipt", "free", "purchased_at", 1, "starts_at", 0, "expires_at", 0);

        // The free item counts its free category as owned; the premium item, not bought, none.
        NavigationItemAsset free = AssetHelper.loadNavigationItem(context, 1);
        // The counts are written into the asset passed in, so it must come from loadNavigationItem
        // first; 1 owned is category 11 through order 1, and 2 is both child categories under
        // resource 1.
        AssetHelper.setNavItemCounts(context, free);
        assertEquals(1, free.getPurchasedAssetsCount());
        assertEquals(2, free.getTotalAssetsCount());
        NavigationItemAsset premium = AssetHelper.loadNavigationItem(context, 2);
        AssetHelper.setNavItemCounts(context, premium);
        assertEquals(0, premium.getPurchasedAssetsCount());
        // Total stays 2 for the premium item as well, although its order covers only category 12.
        assertEquals(2, premium.getTotalAssetsCount());
    }

    @Test
    public void productVarsReadAsTheirTypeOrTheDefault() {
        // Each row is id, key and stored value; the key goes into ProductVarTypes and the value
        // into ProductVars under the same id.
        String[][] vars = {{"1", "rate_limit", "12"}, {"2", "ratio", "0.75"}, {"3", "enabled", "true"}, {"4", "greeting", "Hi"},
                {"5", "broken_number", "abc"}, {"6", "empty_text", ""}};
        for (String[] var : vars) {
            insert(context, DatabaseContract.ProductVarTypes.CONTENT_URI, "id", var[0], "key", var[1]);
            insert(context, DatabaseContract.ProductVars.CONTENT_URI, "id", var[0], "product_var_type_id", var[0], "value", var[2]);
        }

        // The type of the default chooses the overload, so the stored text is read as an int,
        // float, boolean or String to match.
        assertEquals(12, AssetHelper.loadProductVar(context, "rate_limit", 3));
        assertEquals(0.75f, AssetHelper.loadProductVar(context, "ratio", 1f), 0f);
        assertTrue(AssetHelper.loadProductVar(context, "enabled", false));
        assertEquals("Hi", AssetHelper.loadProductVar(context, "greeting", "Hello"));
        // Missing, unreadable or empty: the default.
        assertEquals(3, AssetHelper.loadProductVar(context, "missing", 3));
        assertTrue(AssetHelper.loadProductVar(context, "missing", true));
        // Text that cannot be read as an int yields the default instead of failing.
        assertEquals(3, AssetHelper.loadProductVar(context, "broken_number", 3));
        assertEquals("Hello", AssetHelper.loadProductVar(context, "empty_text", "Hello"));
    }
}
