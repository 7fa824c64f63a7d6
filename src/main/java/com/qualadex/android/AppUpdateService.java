/*
 * notificationClicked records an analytics event and tries the store app first, then the web page,
 * and logs the error if neither opens. The class is a Service that refuses binding.
 */
package com.qualadex.android;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;

/**
 * The app-update notification: a tap on it starts the launcher activity with the action
 * "com.qualadex.hesi.app_update_push_notification", which hands the intent to
 * {@link #notificationClicked(Context, Intent)}.
 */
public class AppUpdateService extends Service {

    /**
     * The store listing opened here belongs to this package id, not to the package of the running
     * app.
     */
    private static final String PACKAGE_NAME = "com.qualadex.hesi";

    /**
     * Records the tap and opens the app's store page, where the update is installed.
     */
    public static void notificationClicked(@NonNull Context context, @NonNull Intent intent) {
        Debug.v("intent: %s", intent);

        Analytics.trackEvent(context, context.getString(R.string.event_app_update_notification_clicked));

        final Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME));
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context requires a new task.
        storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(storeIntent);
        } catch (ActivityNotFoundException e) {
            // Without a store app the page opens in the browser.
            storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME));
            try {
                context.startActivity(storeIntent);
            } catch (ActivityNotFoundException e2) {
                // With neither a store app nor a browser, the error is only logged and the tap has
                // no visible effect.
                Debug.w(e2);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, since this service offers no interface.
        return null;
    }
}
