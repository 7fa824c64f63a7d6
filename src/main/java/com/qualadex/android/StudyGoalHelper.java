/*
 * Manages the daily study goal and its reminder for the active user. The goal lives in a user
 * profile state entry that is saved locally and uploaded. Reminder on/off and time of day are kept
 * in default SharedPreferences under keys that include the user id. schedulePushNotification sets
 * or cancels a daily repeating alarm broadcast to AppReceiver. showPushNotification posts the
 * reminder only while today's goal is unmet. checkStudyGoalCompletedForToday shows a celebration
 * dialog at the moment today's count reaches the goal.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.sync.SyncUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.time.DateFormatUtils;

public class StudyGoalHelper {
    public final static String STUDY_GOAL_ALARM_ACTION = "com.qualadex.hesi.study_goal_alarm";

    /**
     * Formatted with the active user id, so user 42 gives "..._user_42". The stored boolean is the
     * value passed to setNotificationEnabled, so true means the reminder is on.
     */
    private static final String KEY_STUDY_GOAL_NOTIFICATION_DISABLED_USER_X = "key_study_goal_notification_disabled_user_%1$d";
    /**
     * Holds the reminder time as epoch milliseconds; only its hour and minute are used.
     */
    private static final String KEY_STUDY_GOAL_NOTIFICATION_TIME_USER_X = "key_study_goal_notification_time_user_%1$d";
    public static final String USER_PROFILE_CONFIG_STUDY_GOAL = "study_goal";
    public static final int DEFAULT_GOAL = 10;

    // this is the default notification time displayed the FIRST time a user configures
    // their notification time. After changing this time, it will always be the time the
    // user set it.
    private static final int DEFAULT_NOTIFICATION_HOUR = 17;

    private static final int NOTIFICATION_ID = 150;

    /**
     * Shows the dialog only when today's answered count equals the goal exactly. Once the count
     * moves past the goal, later calls stay silent.
     */
    public static void checkStudyGoalCompletedForToday(@NonNull Context context) {
        int userStudyGoal = getUserStudyGoal(context);
        QuestionsAnsweredCountState state = AssetHelper.loadQuestionsAnsweredCountForDate(context.getContentResolver(), Calendar.getInstance(), null);

        if (state != null
                && state.getCount() == userStudyGoal) {
            new CustomDialogFragment.Builder(context)
                    .setIcon(R.drawable.ic_boom)
                    .setIconHeight(R.dimen.dialog_icon_size_large)
                    .setTitle(R.string.boom)
                    .setSubTitle(R.string.daily_goal_achieved)
                    .setPositiveButton(R.string.keep_going_exclaimation, null)
                    .setNegativeButton(R.string.view_performance, (dialog, which) -> {
                        // The view-performance button opens the "progress" destination, and only
                        // when the context resolves to an Activity.
                        Activity activity = Utils.getActivity(context);

                        if (activity != null) {
                            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                            navigationItemAsset.setNavigationDestination("progress");
                            FragmentFactory.setFragment(activity, navigationItemAsset);
                        }
                    })
                    .setCancelable(true)
                    .create()
                    .show();

            HashMap<String, String> analyticsProperties = new HashMap<>();
            analyticsProperties.put(context.getString(R.string.property_daily_goal), String.valueOf(userStudyGoal));
            Analytics.trackEvent(context, context.getString(R.string.event_completed_goal), analyticsProperties);
        }
    }

    /**
     * Builds the notification's "manage notifications" button, which relaunches the app on a deep
     * link to the profile notifications screen. The deep link data keeps this PendingIntent
     * distinct from getNotificationPendingIntent's, even though both use request code 0.
     */
    private static NotificationCompat.Action getManageNotificationsAction(@NonNull Context context) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_profile_notifications");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.qualadex.hesi");
        intent.setData(Utils.createDeeplinkUri(navigationItemAsset));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Action.Builder(0, context.getString(R.string.manage_notifications), pendingIntent)
                .build();
    }

    /**
     * Both modes use the same AppReceiver intent and request code, so cancel finds the alarm that
     * scheduling created. FLAG_NO_CREATE returns null when no such PendingIntent exists.
     */
    private static PendingIntent getNotificationAlarmPendingIntent(@NonNull Context context, boolean create) {
        Intent intent = new Intent(context, AppReceiver.class);
        intent.setAction(STUDY_GOAL_ALARM_ACTION);
        int flags = create ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_NO_CREATE;
        flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, flags);
    }

    /**
     * Tapping the notification relaunches the app in a fresh task.
     */
    private static PendingIntent getNotificationPendingIntent(@NonNull Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.qualadex.hesi");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return pendingIntent;
    }


    /**
     * Returns the stored reminder time for the active user. Before anything has been stored, it
     * returns the epoch with the hour forced to DEFAULT_NOTIFICATION_HOUR.
     */
    public static Calendar getNotificationTime(@NonNull Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String keyTimeTmp = String.format(Locale.US, KEY_STUDY_GOAL_NOTIFICATION_TIME_USER_X,
                UserHelper.getActiveUser(context));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(prefs.getLong(keyTimeTmp, 0));

        // if it's the first time the user has configured this time, ensure that the hour
        // displayed is the default hour
        if (!prefs.contains(keyTimeTmp)) {
            cal.set(Calendar.HOUR_OF_DAY, DEFAULT_NOTIFICATION_HOUR);
        }

        return cal;
    }

    public static UserProfileConfigurationAsset getStudyGoalConfig(@NonNull Context context){
        return AssetHelper.loadUserProfileConfigurationAsset(context, USER_PROFILE_CONFIG_STUDY_GOAL);
    }

    /**
     * Returns 0 when the study goal configuration or the user's entry is missing, and
     * schedulePushNotification reads 0 as no goal.
     */
    public static int getUserStudyGoal(@NonNull Context context) {
        if (getStudyGoalConfig(context) != null) {
            UserProfileStateEntry entry = AssetHelper.loadUserProfileStateEntry(context, USER_PROFILE_CONFIG_STUDY_GOAL);

            if (entry != null) {
                return entry.getValueAsInt();
            }
        }

        return 0;
    }

    /**
     * True only if the stored flag is true and the study goal channel is enabled. A flag that has
     * never been set counts as off.
     */
    public static boolean isNotificationEnabled(@NonNull Context context) {
        String keyDisabledTmp = String.format(Locale.US, KEY_STUDY_GOAL_NOTIFICATION_DISABLED_USER_X,
                UserHelper.getActiveUser(context));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(keyDisabledTmp, false) && NotificationHelper.isStudyGoalChannelEnabled(context);
    }

    public static void promptUserToEnableNotifications(@NonNull Activity activity){
        CustomDialogFragment.Builder builder = new CustomDialogFragment.Builder(activity)
                .setTitle(R.string.enable_notifications)
                .setSubTitle(R.string.notifications_need_to_be_enabled)
                .setPositiveButton(R.string.yes, (dialog, which) -> NotificationHelper.startNotificationsRequest(activity, "hlt_notification_channel_study_goal"))
                .setNegativeButton(R.string.close, null);
        builder.create().show();
    }

    // NOTE: this does not manage multiple user's alarms, only the alarm for the current user
    public static void schedulePushNotification(@NonNull Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (am == null) {
            return;
        }

        if (getUserStudyGoal(context) > 0 && isNotificationEnabled(context)) {
            Calendar goalTime = Calendar.getInstance();
            Calendar notifyTime = getNotificationTime(context);

            // be sure this will happen once, and only once, per day at a specific time every day
            notifyTime.set(goalTime.get(Calendar.YEAR), goalTime.get(Calendar.MONTH), goalTime.get(Calendar.DAY_OF_MONTH));

            if (notifyTime.before(goalTime)) {
                // they should get the notification the following day if the alarm is "in the past"
                notifyTime.add(Calendar.DAY_OF_MONTH, 1);
            }

            Debug.v("Schedule study goal notification at %s",
                    DateFormatUtils.format(notifyTime, "yyyy-MM-dd::hh:mm:ss a"));
            PendingIntent pIntent = getNotificationAlarmPendingIntent(context, true);
            am.setRepeating(AlarmManager.RTC_WAKEUP, notifyTime.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pIntent);
        } else {
            // no study goal set or notification disabled
            PendingIntent pIntent = getNotificationAlarmPendingIntent(context, false);

            if (pIntent != null) {
                Debug.v("Cancelling study goal notification alarm");

                am.cancel(pIntent);
            }
        }
    }

    @SuppressLint("ApplySharedPref")
    public static void setNotificationEnabled(@NonNull Context context, boolean enabled) {
        Debug.v("Study goal notification enabled: %b; notification channel enabled: %b", enabled,
                NotificationHelper.isStudyGoalChannelEnabled(context));

        String keyDisabledTmp = String.format(Locale.US, KEY_STUDY_GOAL_NOTIFICATION_DISABLED_USER_X,
                UserHelper.getActiveUser(context));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously before schedulePushNotification reads the flag and
        // reschedules or cancels the alarm.
        prefs.edit().putBoolean(keyDisabledTmp, enabled).commit();
        schedulePushNotification(context);
    }

    @SuppressLint("ApplySharedPref")
    public static void setNotificationTime(@NonNull Context context, int hourOfDay, int minute) {
        Calendar cal = Calendar.getInstance();
        // Clearing to the epoch first leaves hour and minute as the only meaningful parts of the
        // stored value.
        cal.setTimeInMillis(0);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);

        String keyTimeTmp = String.format(Locale.US, KEY_STUDY_GOAL_NOTIFICATION_TIME_USER_X,
                UserHelper.getActiveUser(context));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(keyTimeTmp, cal.getTimeInMillis()).commit();
    }

    /**
     * Saves the goal as a string state entry, uploads profile states, and can mark the "Set Study
     * Goal" checklist action.
     */
    public static void setUserStudyGoal(@NonNull Context context, int studyGoalNew, boolean trackEvent) {
        UserProfileStateEntry entry = new UserProfileStateEntry();
        entry.setKey(USER_PROFILE_CONFIG_STUDY_GOAL);
        entry.setValue(String.valueOf(studyGoalNew));

        AssetHelper.saveState(context, entry);
        SyncUtils.uploadUserProfileStates(context);

        if (trackEvent) {
            ChecklistHelper.completedChecklistAction(context, "Set Study Goal");
        }
    }

    @SuppressLint("MissingPermission")
    public static void showPushNotification(@NonNull Context context) {
        // if the user has reached their goal for the day, do not show this notification
        boolean goalReached = false;

        // When rate limiting is on and the upgrade status is anything but NO_UPGRADE_AVAILABLE,
        // the goal counts as reached once no credits remain.
        if (RateLimitHelper.getRateLimitEnabled()
                && UserHelper.getUpgradeStatus(context).status != UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE) {
            goalReached = !RateLimitHelper.hasRemainingCredits();
        } else {
            QuestionsAnsweredCountState state = AssetHelper.loadQuestionsAnsweredCountForDate(context.getContentResolver(), Calendar.getInstance(), null);

            // With no count for today, goalReached stays false and the reminder is shown.
            // Otherwise a goal of 0 always counts as reached.
            if (state != null) {
                goalReached = state.getCount() >= getUserStudyGoal(context);
            }
        }

        Debug.v("Study goal reached: %b", goalReached);

        if (!goalReached && StudyGoalHelper.isNotificationEnabled(context)) {
            Debug.v("Show study goal notification");

            String title = context.getString(R.string.study_goal_notification_title);
            String text = context.getString(R.string.study_goal_notification_body);

            // This channel id must match the one promptUserToEnableNotifications asks the user to
            // enable.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "hlt_notification_channel_study_goal")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setContentIntent(getNotificationPendingIntent(context))
                    .addAction(getManageNotificationsAction(context));

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // id is unique to the app, so it will replace existing notifications if they exist
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }
}
