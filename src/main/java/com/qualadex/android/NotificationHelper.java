/*
 * Manages the app's three notification channels and the cool down of a notifications pre-prompt
 * modal. The is...ChannelEnabled methods share isChannelEnabled, and startNotificationsRequest
 * creates a channel before sending the user to its settings screen. The modal's state lives in
 * default shared preferences: isNotificationModalCoolDownFinished reads the count and timestamp
 * that updateNotificationModalCoolDownState writes and resetNotificationModalCoolDown clears.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

/**
 * Notification channels of the app and whether the user lets them show.
 */
public class NotificationHelper {
    /**
     * The system keeps a channel under its id once it is created. A changed id makes a new channel
     * with default settings, and the user's choices for the old id do not carry over.
     */
    public final static String CHANNEL_ID_ASSISTANT = "hlt_notification_channel_assistant";
    public final static String CHANNEL_ID_GENERAL = "hlt_notification_channel_general";
    public final static String CHANNEL_ID_STUDY_GOAL = "hlt_notification_channel_study_goal";

    /**
     * False when the app's notifications are off (on API 33 and later also while the permission
     * is not granted) or the user turned the assistant channel off. A channel that has not been
     * created yet has not been turned off, so it counts as enabled.
     */
    public static boolean isAssistantChannelEnabled(@NonNull Context context) {
        return isChannelEnabled(context, CHANNEL_ID_ASSISTANT);
    }

    /**
     * Creates the general, study goal or assistant channel if it does not exist yet (a no-op
     * before API 26 and for other ids). The user's settings of an existing channel are kept.
     */
    public static void createNotificationChannel(@NonNull Context context, @NonNull String channelId) {
        // The id picks the channel's visible name. An unknown id returns before anything is built,
        // so no unnamed channel is ever created.
        int nameRes;
        if (CHANNEL_ID_GENERAL.equals(channelId)) {
            nameRes = R.string.notification_channel_general_notifications;
        } else if (CHANNEL_ID_STUDY_GOAL.equals(channelId)) {
            nameRes = R.string.notification_channel_study_goal_reminders;
        } else if (CHANNEL_ID_ASSISTANT.equals(channelId)) {
            nameRes = R.string.assistant;
        } else {
            return;
        }

        // Every channel starts at default importance. Creating an existing channel again can
        // update its name text, while the importance stays as the user set it.
        NotificationManagerCompat.from(context).createNotificationChannel(
                new NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .setName(context.getString(nameRes))
                        .build());
    }

    /**
     * Same rule as isAssistantChannelEnabled, for the general channel.
     */
    public static boolean isGeneralChannelEnabled(@NonNull Context context) {
        return isChannelEnabled(context, CHANNEL_ID_GENERAL);
    }

    /**
     * Same rule as isAssistantChannelEnabled, for the study goal reminder channel.
     */
    public static boolean isStudyGoalChannelEnabled(@NonNull Context context) {
        return isChannelEnabled(context, CHANNEL_ID_STUDY_GOAL);
    }

    private static boolean isChannelEnabled(@NonNull Context context, @NonNull String channelId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The app-wide switch is checked first; while it is off, every channel reads as disabled
        // whatever its own importance is.
        if (!notificationManager.areNotificationsEnabled()) {
            return false;
        }

        NotificationChannelCompat channel = notificationManager.getNotificationChannelCompat(channelId);
        // Only importance NONE counts as off, so a channel the user merely lowered, for example to
        // silent, still counts as enabled. Before API 26 the compat lookup returns null, and the
        // result rests on the app-wide switch alone.
        return channel == null || channel.getImportance() != NotificationManagerCompat.IMPORTANCE_NONE;
    }

    /**
     * Opens the system settings where the user can turn the given channel on: the app's
     * notification settings while the app's notifications are off (on API 33 and later this also
     * grants the notification permission), otherwise the channel's own settings. Before API 26
     * there are no channels, so the app's details screen opens. The channel is created first so
     * that it is listed.
     */
    public static void startNotificationsRequest(@NonNull Activity activity, @NonNull String channelId) {
        Debug.v("channelId: %s", channelId);
        Intent intent;
        // The app notification and channel settings actions do not exist before API 26, so the
        // generic app details screen is the target there and no channel is created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        } else {
            createNotificationChannel(activity, channelId);
            // While the app-wide switch is off, the channel screen could not turn anything on, so
            // the user is sent to the app screen first.
            if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            } else {
                intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            }
            // Both settings actions need the package extra to know which app to show, so it is set
            // on either intent.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        }

        try {
            // A device without a matching settings screen raises ActivityNotFoundException. It is
            // only logged, so the user stays where they are and the caller never sees the
            // exception.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debug.w(e);
        }
    }

    /**
     * Default shared preferences of the notifications pre-prompt modal: how many times it was
     * shown since the last reset, when it was last shown (ms), and whether the dashboard may show
     * it.
     */
    private static final String PREFS_NOTIFICATION_MODAL_SHOWN_COUNT = "prefs_notification_modal_shown_count";
    private static final String PREFS_NOTIFICATION_MODAL_LAST_SHOWN_AT = "prefs_notification_modal_last_shown_at";
    private static final String PREFS_ELIGIBLE_FOR_DASHBOARD_NOTIFICATION_MODAL = "prefs_eligible_for_dashboard_notification_modal";

    /**
     * Days to wait after the modal was shown once, twice, three times and more before it may show
     * again: each time the user passes on it, it waits longer.
     */
    private static final int[] NOTIFICATION_MODAL_COOL_DOWN_DAYS = {3, 7, 14, 30};

    /**
     * Whether the notifications pre-prompt modal may show: it never was shown since the last
     * reset, or its cool down since the last showing has passed.
     */
    public static boolean isNotificationModalCoolDownFinished(@NonNull Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int shownCount = prefs.getInt(PREFS_NOTIFICATION_MODAL_SHOWN_COUNT, 0);
        // A missing count reads as 0, which is also the state after a reset, so the modal may show
        // right away.
        if (shownCount <= 0) {
            return true;
        }
        // The count is capped at the table length, so every showing past the fourth reuses the
        // last entry. Count 1 gives index 0 (3 days) and count 2 gives 7 days, while counts 4 and
        // 9 both give index 3 (30 days).
        int days = NOTIFICATION_MODAL_COOL_DOWN_DAYS[Math.min(shownCount, NOTIFICATION_MODAL_COOL_DOWN_DAYS.length) - 1];
        long lastShownAt = prefs.getLong(PREFS_NOTIFICATION_MODAL_LAST_SHOWN_AT, 0L);
        // With a count but no timestamp, the last showing reads as 0 and the cool down counts as
        // finished. A clock set back before the last showing makes the difference negative, which
        // keeps the modal hidden until the clock passes that showing plus the cool down.
        return System.currentTimeMillis() - lastShownAt >= TimeUnit.DAYS.toMillis(days);
    }

    /**
     * Records that the modal was shown now, which starts its next, longer cool down.
     */
    public static void updateNotificationModalCoolDownState(@NonNull Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Count and timestamp go into one edit, so they change together.
        int shownCount = prefs.getInt(PREFS_NOTIFICATION_MODAL_SHOWN_COUNT, 0) + 1;
        Debug.v("shownCount: %d", shownCount);
        prefs.edit()
                .putInt(PREFS_NOTIFICATION_MODAL_SHOWN_COUNT, shownCount)
                .putLong(PREFS_NOTIFICATION_MODAL_LAST_SHOWN_AT, System.currentTimeMillis())
                .apply();
    }

    /**
     * Forgets the modal's showings (e.g. once the user agreed to turn notifications on), so that
     * it may show again right away and its cool downs start over.
     */
    public static void resetNotificationModalCoolDown(@NonNull Context context) {
        Debug.v();
        // Both keys are removed, so they read back as their default of 0 and the next cool down
        // check returns true at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(PREFS_NOTIFICATION_MODAL_SHOWN_COUNT)
                .remove(PREFS_NOTIFICATION_MODAL_LAST_SHOWN_AT)
                .apply();
    }

    /**
     * Marks whether the dashboard may show the notifications modal the next time it opens, e.g.
     * after a practice question was answered.
     */
    public static void setEligibleForDashboardNotificationModal(@NonNull Context context, boolean eligible) {
        Debug.v("eligible: %b", eligible);
        // This flag is separate from the cool down keys: resetNotificationModalCoolDown leaves it
        // as it is, and it keeps its value until it is set again.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREFS_ELIGIBLE_FOR_DASHBOARD_NOTIFICATION_MODAL, eligible)
                .apply();
    }
}
