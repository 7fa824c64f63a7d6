/*
 * Binds one switch to the assistant setting: updateViews copies the stored value into the switch
 * with the listener detached, and a user toggle saves the new value, flags the assistant
 * activities for recreation and tracks the change.
 */
package com.qualadex.android.fragment

import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.assistant.Assistant
import com.qualadex.android.databinding.FragmentAssistantProfileBinding
import com.qualadex.android.model.NavigationItemAsset

/**
 * Assistant: turns the AI assistant on and off through Assistant's settings. The activities that
 * show the assistant observe Assistant.SettingsViewModel and recreate themselves, so the change
 * shows when the user goes back to them.
 */
class ProfileAssistantFragment :
    ProfileBaseFragment<FragmentAssistantProfileBinding>(FragmentAssistantProfileBinding::inflate) {

    /**
     * Kept in a field so updateViews can detach and reattach this same listener.
     */
    private val onAssistantCheckedChange = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        Debug.v("isChecked: %b", isChecked)
        Assistant.setAssistantSettingsEnabled(activityContext, isChecked)
        // Flagged after the setting is saved, so a recreated activity reads the new value.
        Assistant.SettingsViewModel.shouldRecreate.value = true
        // The event's value property is "true" or "false".
        Analytics.trackEvent(
            activityContext,
            getString(R.string.event_ai_assistant_toggled_profile_settings),
            mapOf(getString(R.string.property_value) to isChecked.toString())
        )
    }

    /**
     * Shows the stored setting without going through the listener, so a refresh saves nothing.
     */
    override fun updateViews() {
        Debug.v()
        binding.switchAssistant.setOnCheckedChangeListener(null)
        binding.switchAssistant.isChecked = Assistant.isAssistantSettingsEnabled(activityContext)
        binding.switchAssistant.setOnCheckedChangeListener(onAssistantCheckedChange)
    }

    companion object {

        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): Fragment {
            return ProfileAssistantFragment().withNavigationArgs(navigationItemAsset)
        }
    }
}
