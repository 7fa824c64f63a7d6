/*
 * Hands the system the binder of a single SyncContentAdapter, built once with the application
 * context so that it outlives any one service instance.
 */
package com.qualadex.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

/**
 * Bound service through which the system runs SyncContentAdapter for the content account. One
 * adapter is shared by every binding.
 */
public class SyncContentService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static SyncContentAdapter sSyncContentAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock makes the null check and the creation one step, so two services created at once
        // still share one adapter.
        synchronized (sSyncAdapterLock) {
            if (sSyncContentAdapter == null) {
                sSyncContentAdapter = new SyncContentAdapter(getApplicationContext(), true);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return sSyncContentAdapter.getSyncAdapterBinder();
    }
}
