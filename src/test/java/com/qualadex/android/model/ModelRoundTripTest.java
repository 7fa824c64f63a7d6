/*
 * Round-trips assets through JSON, the database and a Parcel, and asserts that nothing is lost on
 * the way. Each state test parses a JSON string shaped like the service's output and serialises it
 * back. It then saves the asset through AssetHelper, reloads it by its key and compares again.
 * Comparisons use parsed Gson trees, so key order and whitespace don't matter but every value
 * does. Active user 7, set before each test, matches the user_id in both JSON strings, and the
 * reloaded states must reproduce it.
 */
package com.qualadex.android.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.JsonParser;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.UserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelRoundTripTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        UserHelper.setActiveUser(context, 7);
    }

    @Test
    public void purchaseReceiptKeepsItsDatesAndFlags() {
        // The fields cover long millisecond values beyond int range, booleans, an integer price
        // and a nested JSON document kept as an escaped string in subscription_data, which must
        // come back as the same string and not as an object.
        String json = "{\"user_id\": 7, \"mobile_created_at\": 1735689600123, \"deleted\": false,"
                + " \"purchase_order_id\": 2, \"platform\": \"android\", \"platform_receipt\": \"GPA.1234\","
                + " \"payment_method\": \"google\", \"purchased_price\": 1999, \"purchased_currency\": \"USD\","
                + " \"purchased_at\": 1735689600000, \"trial_mode\": true, \"starts_at\": 1735689600000,"
                + " \"expires_at\": 1738368000000, \"subscription_data\": \"{\\\"period\\\":\\\"P1M\\\"}\","
                + " \"auto_renew\": false, \"unrealized\": true}";
        // As the user sync reads it: the list envelope of the service.
        PurchaseReceiptAsset downloaded = AssetFactory.createAssetsFromResponse(PurchaseReceiptAsset.class,
                "{\"totalRecords\": 1, \"assets\": [" + json + "]}").assets.get(0);
        // Checking before the save means that a failure here points at the JSON mapping, while a
        // failure below points at storage.
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(AssetFactory.createJsonFromAsset(downloaded)));

        AssetHelper.saveState(context, downloaded);
        // Reloaded by purchase order id 2, the value given in the JSON.
        PurchaseReceiptAsset stored = AssetHelper.loadPurchaseReceipt(context, 2);

        assertEquals(JsonParser.parseString(json), JsonParser.parseString(AssetFactory.createJsonFromAsset(stored)));
    }

    @Test
    public void flashcardStateKeepsItsAnswerAndTiming() {
        // answer_ids is not in numeric order, and Gson array equality is ordered, so both round
        // trips must keep the list exactly as given rather than sorting it.
        String json = "{\"user_id\": 7, \"mobile_created_at\": 1735689600123, \"deleted\": false,"
                + " \"flashcard_id\": 101, \"category_id\": 1, \"flashcard_status_id\": 2,"
                + " \"raw_answer_data\": \"{\\\"value\\\":\\\"12.5\\\"}\", \"correct\": false, \"time_in_seconds\": 42,"
                + " \"last_reset_at\": 1735600000000, \"answer_ids\": [1003, 1001]}";
        // Unlike the receipt, this asset is parsed from a bare object rather than from the list
        // envelope.
        FlashcardState downloaded = AssetFactory.createAssetFromResponse(FlashcardState.class, json);
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(AssetFactory.createJsonFromAsset(downloaded)));

        AssetHelper.saveState(context, downloaded);
        // The key is flashcard id 101 and category id 1, both taken from the JSON.
        FlashcardState stored = AssetHelper.loadFlashcardState(context, 101, 1);

        assertEquals(JsonParser.parseString(json), JsonParser.parseString(AssetFactory.createJsonFromAsset(stored)));
    }

    @Test
    public void navigationItemKeepsItsExtrasBetweenScreens() {
        CatalogPageAsset catalogPage = new CatalogPageAsset();
        catalogPage.setId(12);
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setNavigationDestination("internal_upgrade_fragment_inapp_catalog");
        // The bundle carries a Parcelable asset under the key FragmentFactory reads, plus a plain
        // int, so both kinds of value must survive the parcel.
        navigationItem.getExtraBundle().putParcelable(FragmentFactory.KEY_EXTRA_BUNDLE_ASSET, catalogPage);
        navigationItem.getExtraBundle().putInt("key_index", 2);

        // As an intent extra crosses to the next activity.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(FragmentFactory.buildIntentBundle(navigationItem, null));
        // writeBundle leaves the position at the end of the data, so it is rewound before the
        // read.
        parcel.setDataPosition(0);
        // The test's class loader is passed so that the bundle can recreate the app's Parcelable
        // classes.
        Bundle bundle = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        NavigationItemAsset received = bundle.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);

        // A screen adds arguments to a copy, leaving the item it was opened with as it is.
        NavigationItemAsset copy = new NavigationItemAsset(context, received);
        copy.getExtraBundle().putInt("key_index", 3);

        assertEquals("internal_upgrade_fragment_inapp_catalog", received.getNavigationDestination());
        // "12" is the catalog page's id as text, which shows that the asset put in the bundle came
        // through the parcel.
        assertEquals("12", received.getExtraSource());
        // It is still 2 after the copy set 3, so the copying constructor gives the copy its own
        // extra bundle rather than sharing the received one.
        assertEquals(2, received.getExtraBundle().getInt("key_index"));
        assertEquals("12", copy.getExtraSource());
        assertEquals(3, copy.getExtraBundle().getInt("key_index"));
    }
}
