/*
 * Tests the daily study goal reminder for a user with a goal of 10 and a reminder time of 18:30.
 * Enabling the reminder must schedule one repeating wake-up alarm, and firing it must post the
 * reminder notification. Disabling it must cancel the alarm. A second test uses up the day's
 * practice credits and sends the alarm action straight to AppReceiver, expecting no notification.
 */
package com.qualadex.android.entry

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.qualadex.android.AppReceiver
import com.qualadex.android.AssetHelper
import com.qualadex.android.R
import com.qualadex.android.RateLimitHelper
import com.qualadex.android.StudyGoalHelper
import com.qualadex.android.TestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/**
 * The daily study goal reminder: the alarm set for the reminder time, and the notification its
 * broadcast shows while today's goal is not reached.
 */
@RunWith(RobolectricTestRunner::class)
class StudyGoalReminderTest {

    private lateinit var application: Application

    @Before
    fun setUp() {
        application = RuntimeEnvironment.getApplication()
        TestSupport.startServer()
        TestSupport.syncContent(application, Bundle())
        TestSupport.registerUser(application, "dana@example.com", "secret123")
        // The goal of 10 matches the ten answers recorded in
        // reminderIsNotShownOnceTodaysGoalIsReached.
        StudyGoalHelper.setUserStudyGoal(application, 10, false)
        StudyGoalHelper.setNotificationTime(application, 18, 30)
    }

    @After
    fun tearDown() {
        TestSupport.stopServer()
    }

    /**
     * These are getters, so each use wraps the current system service in a fresh shadow.
     */
    private val alarmManager get() = shadowOf(application.getSystemService(AlarmManager::class.java))
    private val notificationManager get() = shadowOf(application.getSystemService(NotificationManager::class.java))

    @Test
    fun reminderAlarmShowsTheReminderUntilTheReminderIsTurnedOff() {
        StudyGoalHelper.setNotificationEnabled(application, true)

        // single() fails if enabling the reminder scheduled no alarm or more than one.
        val alarm = alarmManager.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.intervalMs)
        // The trigger time is read in the default time zone, the same one the hour and minute
        // checks use.
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY))
        assertEquals(30, at.get(Calendar.MINUTE))
        // The trigger must be the next 18:30, within one day. For example, at 20:00 it is
        // tomorrow's 18:30, 22.5 hours ahead.
        assertTrue(alarm.triggerAtMs - System.currentTimeMillis() in 0..AlarmManager.INTERVAL_DAY)

        // fireAlarm sends the alarm's pending intent, and idling the main looper lets the receiver
        // post the notification.
        alarmManager.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()

        val notification = notificationManager.allNotifications.single()
        assertEquals(application.getString(R.string.study_goal_notification_title),
            shadowOf(notification).contentTitle)

        StudyGoalHelper.setNotificationEnabled(application, false)
        // Turning the reminder off must cancel the repeating alarm, leaving nothing scheduled.
        assertTrue(alarmManager.scheduledAlarms.isEmpty())
    }

    @Test
    fun reminderIsNotShownOnceTodaysGoalIsReached() {
        StudyGoalHelper.setNotificationEnabled(application, true)
        // Ten practice questions answered today, as the question screen records them: this free
        // user's daily credits are used up, which counts as the goal reached
        val flashcard = AssetHelper.loadFlashcards(application, 1, true).first()
        // Each round records both today's answered count and one rate-limited answer for the same
        // flashcard.
        repeat(10) {
            AssetHelper.incrementQuestionsAnsweredCountState(application.contentResolver, Calendar.getInstance())
            RateLimitHelper.questionAnswered(application, flashcard, "flashcard_categories")
        }

        // The alarm action is aimed explicitly at AppReceiver, so the receiver runs without firing
        // the scheduled alarm.
        application.sendBroadcast(Intent(StudyGoalHelper.STUDY_GOAL_ALARM_ACTION).setClass(application, AppReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()

        // An empty list shows the receiver found today's goal reached and posted nothing.
        assertTrue(notificationManager.allNotifications.isEmpty())
    }
}
