package com.qualadex.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.TestSupport;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void syncPullsEveryContentTypeIntoTheProvider() {
        TestSupport.syncContent(context, new Bundle());
        assertNotNull(AssetHelper.loadAppAsset(context.getContentResolver(), 25));
        try (Cursor cursor = context.getContentResolver().query(DatabaseContract.Categories.CONTENT_URI, null, null, null, null)) {
            assertFalse(cursor.getCount() == 0);
        }
    }
}
