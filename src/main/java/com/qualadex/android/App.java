/*
 * Keeps a count of started activities through the app's own lifecycle callbacks. isAppRunning
 * reads that count, and the delayed task posted by checkTimedUpgradePopupTest checks it again when
 * it fires. onCreate registers the callbacks before it starts analytics and Airship, and
 * WorkManager receives a default configuration from getWorkManagerConfiguration.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;

import com.apptimize.ApptimizeVar;

import com.qualadex.android.analytics.Analytics;
import com.urbanairship.UAirship;

/**
 * The application: sets up analytics and Airship, and tracks whether any activity is started.
 * WorkManager (the assistant's notification worker) starts on its first use with the
 * configuration given here.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks, Configuration.Provider {

    /**
     * Written only by the started and stopped callbacks, which run on the main thread; volatile
     * lets a reader on another thread see the latest count.
     */
    private volatile int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.v();

        // Registered before any activity exists, so the count starts at zero and counts the first
        // activity.
        registerActivityLifecycleCallbacks(this);

        // Analytics first, so the Airship listeners below report to an initialized Analytics
        Analytics.INSTANCE.initialize(this);

        // Airship reports through Analytics once it is ready
        UAirship.takeOff(this, airship -> Analytics.setAirshipInitialized(getApplicationContext(), airship));
    }

    /**
     * Whether the app is in use: at least one of its activities is started (visible). A sync that
     * runs while no activity is started sees false.
     */
    public boolean isAppRunning() {
        return startedActivities > 0;
    }

    /**
     * The timed upgrade popup test: when an Apptimize test sets a delay in seconds, the open activity
     * is asked to show the upgrade screen once it has passed.
     */
    public void checkTimedUpgradePopupTest() {
        // Null when no test sets the variable, because the default given is null.
        Integer delaySeconds = ApptimizeVar.createInteger("timed_upgrade_popup_seconds", null).value();
        if (delaySeconds == null || delaySeconds <= 0) {
            return;
        }
        // isAppRunning is checked when the task fires, so if the user left the app during the
        // delay nothing is sent; a delay of 30 waits 30000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isAppRunning()) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("broadcast_upgrade_screen"));
            }
        }, delaySeconds * 1000L);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // No custom factory or executor is set, so WorkManager runs with its defaults.
        return new Configuration.Builder().build();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // When the app moves between its own activities, the next one starts before the previous
        // one stops, so the count does not fall to zero in between.
        startedActivities++;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
