/*
 * Sends each broadcast on to the helper its action names; any other action is ignored.
 */
package com.qualadex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the app's own broadcasts, which reach it only through explicit PendingIntents: the
 * share chooser's callback once a target is picked (ShareHelper.ACTION_SHARE), and the daily study
 * goal reminder alarm (StudyGoalHelper.STUDY_GOAL_ALARM_ACTION).
 */
public class AppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action may be null; equals on the constants then gives false, and nothing runs.
        final String action = intent.getAction();
        Debug.v("action: %s", action);

        if (ShareHelper.ACTION_SHARE.equals(action)) {
            ShareHelper.onShareCompleted(context, intent);
        } else if (StudyGoalHelper.STUDY_GOAL_ALARM_ACTION.equals(action)) {
            // The reminder posts to the study goal channel, which must exist from API 26 on.
            NotificationHelper.createNotificationChannel(context, NotificationHelper.CHANNEL_ID_STUDY_GOAL);
            // Shows the reminder only while today's goal is not reached.
            StudyGoalHelper.showPushNotification(context);
        }
    }
}
