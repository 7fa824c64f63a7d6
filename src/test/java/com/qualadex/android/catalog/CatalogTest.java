/*
 * Checks the add-on catalog under Robolectric, from its list to one page and on to the pricing
 * screen. Each test starts with a fresh local server, synced content and a newly registered user.
 * It opens the catalog's navigation item in ViewActivity and follows the taps. Every activity is
 * built through start, which records its controller so tearDown can take it down before the
 * billing test state is cleared and the server stops. Lists are compared as text: rows flattens
 * each laid-out row into one string of its visible labels.
 */
package com.qualadex.android.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.TestSupport;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.fragment.CatalogPageFragment;
import com.qualadex.android.fragment.CatalogPricingFragment;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The add-on catalog of stubs/server/data (catalogs.json: a recommended page, then one section
 * with the pharmacology add-on's page), opened by its navigation item, for a new user, whom the
 * server gives catalog pricing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class CatalogTest {

    private Context context;
    /**
     * Holds every controller start has built, in build order. tearDown walks this list, so no
     * activity outlives the test that built it.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Clears any product details a previous test left in the billing client before this test's
        // server and user exist. tearDown clears them again after the test.
        BillingClient.resetTestState();
        TestSupport.startServer();
        TestSupport.routeImagesToServer(context);
        // Content is synced before the user registers and before purchase orders are rebuilt, the
        // same order the other tests use for a first start.
        TestSupport.syncContent(context, new Bundle());
        TestSupport.registerUser(context, "dana@example.com", "secret-123");
        // Rebuilds the purchase orders now, for the user just registered, so they exist before any
        // screen opens.
        PurchaseOrderHelper.getInstance(context).recreateNow();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : activities) {
            // Each controller was fully set up by start, so pause, stop and destroy all apply, in
            // that order.
            controller.pause().stop().destroy();
        }
        BillingClient.resetTestState();
        TestSupport.stopServer();
    }

    private <T extends android.app.Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        activities.add(controller);
        // setup runs create, start, post-create and resume in one call.
        T activity = controller.setup().get();
        // Runs the work the screen posted to the main looper during those callbacks, so its views
        // are filled before the activity is returned.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The texts of the list's rows, each row's texts joined with " | ". */
    private static List<String> rows(RecyclerView list) {
        // Measures and lays the list out at exactly 1080 by 4000 pixels so that row views are
        // created. Only attached children are read below, so a row that falls beyond that height
        // would not appear in the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A text view is counted only when it is itself visible and its text is non-empty. Only
        // its own visibility is tested, not its parents'. A row with a title and a subtitle reads
        // as "title | subtitle".
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Recurses depth-first through children in index order, so texts come out in view-tree
        // order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void catalogListsItsPagesAndOpensOne() {
        // Sets the details the billing client returns for the add-on's product id: the display
        // price, the amount in micros (19,990,000 micros is 19.99) and the currency. The pricing
        // screen later shows the display price.
        BillingClient.setTestProductDetails(new ProductDetails("pharmacology_addon", BillingClient.ProductType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails("$19.99", 19_990_000, "USD"), null));
        // Takes the first navigation item loaded for the "catalog" destination. get(0) throws if
        // the synced content has none.
        NavigationItemAsset catalog = AssetHelper.loadNavigationItems(context, "catalog").get(0);
        Intent intent = new Intent(context, ViewActivity.class);
        // ViewActivity reads this bundle under KEY_INTENT_EXTRA to decide which fragment to show.
        intent.putExtra(FragmentFactory.KEY_INTENT_EXTRA, FragmentFactory.buildIntentBundle(catalog, null));
        ViewActivity activity = start(ViewActivity.class, intent);

        // The recommended page, then the section's title and its page.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Four rows are expected: the recommended page, the pricing of nothing else, the section
        // title and the section's page. The row list itself is the failure message, so a wrong
        // count prints every row.
        List<String> rows = rows(list);
        assertEquals(rows.toString(), 4, rows.size());
        assertEquals("Recommended add-on", rows.get(0));
        assertEquals("Test-Taking Strategies | Lessons paced to your exam date", rows.get(1));
        assertEquals("Add-ons", rows.get(2));
        assertEquals("Pharmacology Add-On | Drug cards and dosage practice", rows.get(3));

        // The page, with the action of a user without the add-on: unlock it.
        list.getChildAt(3).performClick();
        // The fourth row, the pharmacology page, was clicked just above. The click replaces the
        // container's fragment, and idling runs that pending transaction before the fragment
        // manager is queried.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CatalogPageFragment);
        assertEquals("Pharmacology Add-On", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        TextView button = activity.findViewById(R.id.button);
        // The button reads "unlock" because the new user holds no order that includes the add-on.
        assertEquals(context.getString(R.string.unlock), button.getText().toString());

        // Unlocking opens the add-on's pricing: the paid add-on under the page's purchase order.
        button.performClick();
        // The unlock button starts its screen for a result. This call takes that start from
        // Robolectric's for-result queue.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        // The request code the page used is checked as the value it is expected to be.
        assertEquals(83, started.requestCode);
        // Also drains the plain started-activity queue, where the same start may be recorded, so
        // it cannot be read later as a second start.
        shadowOf(activity).getNextStartedActivity();
        // The pricing screen is built from the very intent the page sent, so it receives exactly
        // the extras the page set.
        UpgradeActivity upgrade = start(UpgradeActivity.class, started.intent);
        assertTrue(upgrade.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CatalogPricingFragment);
        ViewGroup items = upgrade.findViewById(R.id.items);
        // Exactly one item is listed: the paid add-on.
        assertEquals(1, items.getChildCount());
        // Its title joins the add-on's name and its period. Its description is the display price
        // from the product details set at the top of the test.
        assertEquals("Pharmacology Add-On, 90 days", ((TextView) items.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("$19.99", ((TextView) items.getChildAt(0).findViewById(R.id.description)).getText().toString());
    }
}
