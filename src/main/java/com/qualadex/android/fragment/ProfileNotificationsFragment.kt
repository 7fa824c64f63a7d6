/*
 * Binds one switch to the study goal reminder: updateViews copies StudyGoalHelper's value into the
 * switch with the listener detached, and a user toggle saves the value, tracks it and, when
 * switching on, checks that the reminder is really enabled.
 */
package com.qualadex.android.fragment

import android.app.Activity
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.StudyGoalHelper
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.FragmentNotificationsProfileBinding
import com.qualadex.android.model.NavigationItemAsset

/**
 * Notifications: turns the daily study goal reminder on and off. StudyGoalHelper stores the
 * setting for the active user and schedules or cancels the reminder alarm.
 */
class ProfileNotificationsFragment :
    ProfileBaseFragment<FragmentNotificationsProfileBinding>(FragmentNotificationsProfileBinding::inflate) {

    /**
     * Kept in a field so updateViews can detach and reattach this same listener.
     */
    private val onReminderCheckedChange = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        Debug.v("isChecked: %b", isChecked)
        // Saved first, so the check below reads the new setting.
        StudyGoalHelper.setNotificationEnabled(activityContext, isChecked)
        Analytics.trackEvent(
            activityContext,
            getString(R.string.event_toggled_study_goal_reminders),
            mapOf(getString(R.string.property_value) to isChecked.toString())
        )
        // The reminder also needs the system's study goal channel; when it is off, the user is
        // asked to turn notifications on.
        if (isChecked && !StudyGoalHelper.isNotificationEnabled(activityContext)) {
            // The host must be an Activity for the prompt.
            StudyGoalHelper.promptUserToEnableNotifications(activityContext as Activity)
        }
    }

    /**
     * Shows the stored setting without going through the listener, so a refresh saves nothing.
     */
    override fun updateViews() {
        Debug.v()
        binding.switchStudyGoalReminder.setOnCheckedChangeListener(null)
        // Runs on every resume, including the return from the prompt, so the switch shows what
        // isNotificationEnabled reports, which can be off right after the user turned it on.
        binding.switchStudyGoalReminder.isChecked = StudyGoalHelper.isNotificationEnabled(activityContext)
        binding.switchStudyGoalReminder.setOnCheckedChangeListener(onReminderCheckedChange)
    }

    companion object {

        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): Fragment {
            return ProfileNotificationsFragment().withNavigationArgs(navigationItemAsset)
        }
    }
}
