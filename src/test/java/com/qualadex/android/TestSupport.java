package com.qualadex.android;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncContentAdapter;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.stub.ApiServer;

import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share: the local API server on a free port, with the app's hosts pointed at it, and a
 * content sync run the way Android runs the app's sync adapter.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        int port = ApiServer.start(0);
        System.setProperty("api_base_override", "http://127.0.0.1:" + port);
    }

    public static void stopServer() {
        ApiServer.stop();
        System.clearProperty("api_base_override");
    }

    /** Runs SyncContentAdapter once, as the host runs a requested sync. */
    public static SyncResult syncContent(Context context, Bundle extras) {
        SyncResult result = new SyncResult();
        try (ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(DatabaseContract.CONTENT_AUTHORITY)) {
            new SyncContentAdapter(context, true).onPerformSync(SyncUtils.getContentAccount(), extras,
                    DatabaseContract.CONTENT_AUTHORITY, client, result);
        }
        ShadowLooper.idleMainLooper();
        return result;
    }
}
