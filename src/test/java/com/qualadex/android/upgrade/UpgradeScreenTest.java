/*
 * Runs the upgrade path end to end under Robolectric: each test signs in a free pn user on the
 * local server, sets what BillingClient will sell or complete, opens the question categories and
 * taps the locked row, then checks which upgrade screen or dialog appears and what the server and
 * the local user hold afterwards. setUp and tearDown clear BillingClient's static test state and
 * start and stop the server around every test, so one test's settings never reach the next. Every
 * activity goes through start, which records its controller so tearDown can close it. The other
 * helpers find a category row by its text in the first shown RecyclerView, read its lock icon and
 * list the server's receipts.
 */
package com.qualadex.android.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.TestSupport;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.dialog.SubscriptionOptionsBottomSheetDialogFragment;
import com.qualadex.android.dialog.UpgradePlanSectionDialogFragment;
import com.qualadex.android.fragment.CatalogPricingFragment;
import com.qualadex.android.fragment.SubscriptionPreferredFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.stub.ApiServer;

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
import java.util.Collections;
import java.util.List;

/**
 * A free user taps a locked category (Pharmacology, sold only with the paid plans of
 * stubs/server/data) in the question categories and gets the upgrade screen of the user's
 * classification, priced from the billing stand-in. The stand-in leaves a purchase unpaid unless
 * the test sets one, which the app then sends to the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class UpgradeScreenTest {

    /**
     * Matched by text in the category list, so it must equal the row's label exactly as shown.
     */
    private static final String LOCKED_CATEGORY = "Pharmacology";

    private Context context;
    private UserAsset user;
    /**
     * Filled by start; tearDown pauses, stops and destroys each controller in the order it was
     * started, so no activity outlives its test.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Cleared here as well as in tearDown because BillingClient keeps its test settings in
        // static fields that live on across tests in the same JVM.
        BillingClient.resetTestState();
        TestSupport.startServer();
        TestSupport.routeImagesToServer(context);
    }

    @After
    public void tearDown() {
        // Activities are closed before the server stops and before BillingClient is reset.
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        BillingClient.resetTestState();
        TestSupport.stopServer();
    }

    /**
     * A user who finished onboarding as a practical nursing student ("pn"): the classification and
     * the receipt of that classification's free purchase order (3) are on the server, without the
     * add-on catalog. The content and the user's states are downloaded as the splash screen does.
     */
    private void signInFreePnUser() {
        // Content comes first; openQuestionCategories later loads navigation item 2 from what this
        // sync stored.
        TestSupport.syncContent(context, new Bundle());
        user = TestSupport.registerUser(context, "dana@example.com", "secret-123");
        // Sets the pn classification with rate limiting and catalog pricing off; the catalog test
        // turns catalog_pricing_enabled back on with a second PUT.
        TestSupport.callServer("PUT", "/api/v3/user", user,
                "{\"user\": {\"classification\": \"pn\", \"rate_limiting_enabled\": false, \"catalog_pricing_enabled\": false}}");
        // purchased_at is the current time in milliseconds.
        TestSupport.callServer("POST", "/api/v3/purchase_receipts", user, "{\"purchase_receipts\": [{\"purchase_order_id\": 3,"
                + " \"platform_receipt\": \"free-pn\", \"platform\": \"android\", \"payment_method\": \"unknown\","
                + " \"purchased_at\": " + System.currentTimeMillis() + "}]}");
        // Both downloads come after the PUT and POST, so the local copies hold the pn
        // classification and the order 3 receipt.
        SyncUtils.downloadStates(context, user, UserAsset.class);
        SyncUtils.downloadStates(context, user, PurchaseReceiptAsset.class);
        // Reloaded from local storage so the field holds the downloaded user rather than the one
        // returned at registration.
        user = AssetHelper.loadUser(context, user.getId());
        RateLimitHelper.initUserSession(context, user);
        // Called last, once the downloaded user and receipts are stored locally.
        PurchaseOrderHelper.getInstance(context).recreateNow();
    }

    /** The store's monthly subscription of the pn plans. */
    private static void sellPnMonthly() {
        // One offer with one phase: period P1M, price in micros, so 14_990_000 / 1,000,000 = 14.99
        // dollars, shown as "$14.99". The type must be SUBS because BillingClient answers a query
        // only when both product id and type match.
        BillingClient.setTestProductDetails(new ProductDetails("premium_monthly_pn", BillingClient.ProductType.SUBS, null,
                Collections.singletonList(new ProductDetails.SubscriptionOfferDetails("offer-monthly",
                        new ProductDetails.PricingPhases(Collections.singletonList(new ProductDetails.PricingPhase(
                                "P1M", "$14.99", 14_990_000, "USD", ProductDetails.RecurrenceMode.INFINITE_RECURRING)))))));
    }

    /** The store's yearly subscription of the pn plans. */
    private static void sellPnYearly() {
        // Same shape as the monthly one with P1Y and 99_990_000 micros = $99.99; its product id
        // differs, so both details are kept when a test calls both helpers.
        BillingClient.setTestProductDetails(new ProductDetails("premium_yearly_pn", BillingClient.ProductType.SUBS, null,
                Collections.singletonList(new ProductDetails.SubscriptionOfferDetails("offer-yearly",
                        new ProductDetails.PricingPhases(Collections.singletonList(new ProductDetails.PricingPhase(
                                "P1Y", "$99.99", 99_990_000, "USD", ProductDetails.RecurrenceMode.INFINITE_RECURRING)))))));
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        // Recorded before setup so tearDown still reaches the controller if setup throws.
        activities.add(controller);
        T activity = controller.setup().get();
        // Runs tasks posted to the main looper, among them BillingClient's listener callbacks,
        // which are only posted and never called inline.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The question categories, as the navigation item "Practice Questions" opens them. */
    private ViewActivity openQuestionCategories() {
        NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(context, 2);
        Intent intent = new Intent(context, ViewActivity.class);
        intent.putExtra(FragmentFactory.KEY_INTENT_EXTRA, FragmentFactory.buildIntentBundle(navigationItemAsset, null));
        return start(Robolectric.buildActivity(ViewActivity.class, intent));
    }

    /** The row of the category list that shows the name, once the list has loaded it. */
    private static View categoryRow(Activity activity, String name) {
        // The first shown RecyclerView in depth-first order; a list that is present but hidden is
        // skipped.
        RecyclerView list = findRecyclerView(activity.getWindow().getDecorView());
        assertNotNull(list);
        // One-element array because the lambda may only capture effectively final locals.
        View[] row = new View[1];
        TestSupport.waitFor(() -> {
            // Measured and laid out by hand on every try: a RecyclerView only creates child views
            // for rows that fit its laid-out area, and 4000 pixels of height lets many rows be
            // bound at once.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            // If several rows carry the text, the last one wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), name)) {
                    row[0] = list.getChildAt(i);
                }
            }
            // True once a row is found; this is the condition handed to waitFor.
            return row[0] != null;
        });
        return row[0];
    }

    private static RecyclerView findRecyclerView(View view) {
        // isShown is false when the view or any ancestor is not visible, or when it is not
        // attached to a window.
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecyclerView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        return !TestSupport.textViews(view, text).isEmpty();
    }

    private static boolean isLocked(View row) {
        // Throws NullPointerException if the row has no lock_icon view.
        return row.findViewById(R.id.lock_icon).getVisibility() == View.VISIBLE;
    }

    /** Taps the locked category; the upgrade screen it asks for is started for result 83. */
    private UpgradeActivity openUpgradeFromLockedCategory() {
        ViewActivity categories = openQuestionCategories();
        View row = categoryRow(categories, LOCKED_CATEGORY);
        assertTrue(isLocked(row));
        row.performClick();
        ShadowLooper.idleMainLooper();
        // Pops the request recorded by Robolectric; the next call returns null until another
        // activity is started for a result.
        ShadowActivity.IntentForResult started = shadowOf(categories).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(83, started.requestCode);
        assertEquals(UpgradeActivity.class.getName(), started.intent.getComponent().getClassName());
        // Taken off the list of started activities too, which is the application's.
        shadowOf(categories).getNextStartedActivity();
        // Robolectric does not launch started activities itself, so the upgrade activity is built
        // from the captured intent.
        return start(Robolectric.buildActivity(UpgradeActivity.class, started.intent));
    }

    private Fragment screen(UpgradeActivity activity) {
        // The screen is whatever fragment currently sits in the container view.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The ids of the purchase orders of the user's receipts on the server. */
    private List<Integer> serverReceiptOrders() {
        List<Integer> ids = new ArrayList<>();
        // Expects a JSON object whose "assets" array holds objects with an integer
        // purchase_order_id; getAsInt throws if one is missing.
        JsonArray assets = JsonParser.parseString(TestSupport.callServer("GET", "/api/v3/purchase_receipts", user, null).body)
                .getAsJsonObject().getAsJsonArray("assets");
        for (JsonElement asset : assets) {
            ids.add(asset.getAsJsonObject().get("purchase_order_id").getAsInt());
        }
        return ids;
    }

    @Test
    public void lockedCategoryOpensTheClassificationsPlanAndAnUnpaidPurchaseKeepsItLocked() {
        sellPnMonthly();
        signInFreePnUser();
        // Checked before opening the screen, so a failure here points at sign-in rather than at
        // the upgrade screen.
        assertEquals(UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE, UserHelper.getUpgradeStatus(context).status);

        UpgradeActivity upgrade = openUpgradeFromLockedCategory();

        // The preferred plan of the pn classification, with the store's price.
        assertTrue(screen(upgrade) instanceof SubscriptionPreferredFragment);
        assertEquals("Premium Monthly", ((TextView) upgrade.findViewById(R.id.title)).getText().toString());
        String price = ((TextView) upgrade.findViewById(R.id.price)).getText().toString();
        // contains rather than equals because the price view may add text around the store's
        // price; the message argument shows the actual text on failure.
        assertTrue(price, price.contains("$14.99"));

        // The store never completes the purchase: nothing is bought.
        upgrade.findViewById(R.id.buy_button).performClick();
        // No flow result was set, so launchBillingFlow answers OK but never posts
        // onPurchasesUpdated and the activity keeps its default RESULT_CANCELED.
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(upgrade).getResultCode());
        // Only the free order 3 receipt, as posted during sign-in.
        assertEquals(Collections.singletonList(3), serverReceiptOrders());
        assertFalse(AssetHelper.loadUser(context, user.getId()).isPaid());
        // A second categories activity is opened; it is also recorded and closed in tearDown.
        assertTrue(isLocked(categoryRow(openQuestionCategories(), LOCKED_CATEGORY)));
    }

    @Test
    public void aCompletedPurchaseIsVerifiedWithTheApiAndUnlocksTheCategory() {
        sellPnMonthly();
        signInFreePnUser();
        UpgradeActivity upgrade = openUpgradeFromLockedCategory();

        // Both set before the click, because launchBillingFlow reads the flow result at the moment
        // it is called.
        ApiServer.verifyReceipt("purchase-token-1");
        // Product id and token match the pn monthly details and the token given to verifyReceipt
        // above.
        BillingClient.setTestPurchaseFlowResult(BillingClient.BillingResponseCode.OK, Collections.singletonList(
                new Purchase(Collections.singletonList("premium_monthly_pn"), "purchase-token-1", "GPA.0001",
                        System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED, false)));
        upgrade.findViewById(R.id.buy_button).performClick();

        // The receipt goes to the API; the app downloads the receipts back and restarts.
        assertEquals(SplashActivity.class.getName(), TestSupport.awaitStarted(upgrade).getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
        // contains, not equals, because the free order 3 receipt may still be on the server next
        // to order 5.
        assertTrue(serverReceiptOrders().contains(5));
        assertTrue(AssetHelper.loadUser(context, user.getId()).isPaid());
        assertEquals(UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE, UserHelper.getUpgradeStatus(context).status);
        assertFalse(isLocked(categoryRow(openQuestionCategories(), LOCKED_CATEGORY)));
    }

    @Test
    public void withoutAPreferredPlanTheOptionsListThePlansAboveTheUsersFreeOrder() {
        // disable_preferred_subs_screen (stubs/server/data/product_vars.json, id 18)
        ApiServer.putContent("product_vars", "{\"id\": 18, \"product_var_type_id\": 18, \"value\": \"true\"}");
        sellPnMonthly();
        // Different product ids, so this call adds to the monthly details instead of replacing
        // them.
        sellPnYearly();
        signInFreePnUser();

        UpgradeActivity upgrade = openUpgradeFromLockedCategory();

        // The options sheet over the upgrade activity: the plan the user has (the free order of pn),
        // then the plans above it (5, 6), not those above the free order of rn (2, 4).
        SubscriptionOptionsBottomSheetDialogFragment sheet = (SubscriptionOptionsBottomSheetDialogFragment)
                upgrade.getSupportFragmentManager().getFragments().get(0);
        ViewGroup items = sheet.requireDialog().findViewById(R.id.items);
        List<String> plans = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Joined as "title: description", so a plan with an empty description reads "Free: ".
            plans.add(((TextView) item.findViewById(R.id.title)).getText() + ": " + ((TextView) item.findViewById(R.id.description)).getText());
        }
        // The free plan plus the two sold plans; the rn plans (2, 4) would make more than three.
        assertEquals(3, plans.size());
        assertEquals("Free: ", plans.get(0));
        assertTrue(plans.toString(), plans.get(1).startsWith("Premium Monthly: ") && plans.get(1).contains("$14.99"));
        assertTrue(plans.toString(), plans.get(2).startsWith("Premium Yearly: ") && plans.get(2).contains("$99.99"));
    }

    @Test
    public void withTheCatalogALockedCategoryOffersTheBasePlanOrTheAddOnThatUnlocksIt() {
        signInFreePnUser();
        // Only catalog pricing is changed; the user and purchase orders are then refreshed the
        // same way as in sign-in. No product details are set, so the store sells nothing in this
        // test.
        TestSupport.callServer("PUT", "/api/v3/user", user, "{\"user\": {\"catalog_pricing_enabled\": true}}");
        SyncUtils.downloadStates(context, user, UserAsset.class);
        PurchaseOrderHelper.getInstance(context).recreateNow();
        ViewActivity categories = openQuestionCategories();

        // With the catalog on, the tap opens a choice dialog over the categories instead of
        // starting the upgrade activity at once.
        categoryRow(categories, LOCKED_CATEGORY).performClick();
        ShadowLooper.idleMainLooper();

        // The base plan and the catalog page whose add-on (stubs/server/data: purchase order 7)
        // includes the category.
        UpgradePlanSectionDialogFragment choice = (UpgradePlanSectionDialogFragment)
                categories.getSupportFragmentManager().findFragmentByTag(UpgradePlanSectionDialogFragment.class.getSimpleName());
        assertNotNull(choice);
        ViewGroup items = choice.requireDialog().findViewById(R.id.items);
        assertEquals(2, items.getChildCount());
        assertEquals(context.getString(R.string.upgrade_base_plan), ((TextView) items.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Pharmacology Add-On", ((TextView) items.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // The add-on opens its pricing.
        items.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(categories).getNextStartedActivityForResult();
        assertEquals(83, started.requestCode);
        // Popped as in openUpgradeFromLockedCategory, so the application's list of started
        // activities stays empty.
        shadowOf(categories).getNextStartedActivity();
        // Started through start so tearDown closes it too.
        UpgradeActivity upgrade = start(Robolectric.buildActivity(UpgradeActivity.class, started.intent));
        assertTrue(screen(upgrade) instanceof CatalogPricingFragment);
    }
}
