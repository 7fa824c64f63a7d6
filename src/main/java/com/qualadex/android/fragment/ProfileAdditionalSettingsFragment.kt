/*
 * Builds the profile screen's additional settings: a haptic feedback switch, a content sync row,
 * an optional progress reset row and the app version label. onViewCreated wires the switch and
 * rows, and onClick sends row taps to syncProgress or resetProgress. The switch listener saves
 * each change and logs it to analytics, while updateViews sets the switch from the stored haptic
 * setting.
 */
package com.qualadex.android.fragment

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.HapticFeedbackHelper
import com.qualadex.android.R
import com.qualadex.android.UserUtils
import com.qualadex.android.Utils
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.databinding.FragmentAdditionalSettingsProfileBinding
import com.qualadex.android.dialog.CustomDialogFragment
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.sync.SyncUtils
import kotlin.jvm.JvmStatic

class ProfileAdditionalSettingsFragment : ProfileBaseFragment<FragmentAdditionalSettingsProfileBinding>(
    FragmentAdditionalSettingsProfileBinding::inflate
) {

    /*
     *
     *
     *  PROPERTIES
     *
     *
     */

    // None


    /*
     *
     *
     *  METHODS: Init
     *
     *
     */

    // None


    /*
     *
     *
     *  METHODS: Private
     *
     *
     */

    private fun resetProgress() {
        Debug.v()

        // Nothing is cleared until the user confirms in this dialog. Only the reset_progress
        // button runs clearProgress; the cancel button has no action attached.
        CustomDialogFragment.Builder(activityContext)
            .setIcon(R.drawable.ic_delete_account)
            .setIconHeight(R.dimen.custom_dialog_icon_size)
            .setTitle(R.string.are_you_sure)
            .setSubTitle(R.string.reset_confirm)
            .setNegativeButton(R.string.reset_progress) { _, _ ->
                Debug.v()
                UserUtils.clearProgress(
                    activityContext,
                    binding.root,
                    userAsset
                )
            }.setNeutralButton(android.R.string.cancel, null)
            .create().show()
    }

    private fun syncProgress() {
        Debug.v()

        // When offline, the user gets a toast and no upload or content sync starts.
        if (!Utils.isNetworkAvailable(activityContext)) {
            Toast.makeText(activityContext, getString(R.string.offline_message), Toast.LENGTH_LONG)
                .show()
        } else {
            Debug.v()
            // The trailing lambda starts the content sync and is handed to uploadStates, so when
            // it runs is up to uploadStates.
            SyncUtils.uploadStates(
                activityContext,
                userAsset,
                true
            ) {
                Debug.v("Starting content sync")
                SyncUtils.syncContent()
            }
            // This toast appears as soon as the upload is requested, without waiting for the
            // upload or content sync to finish.
            Toast.makeText(activityContext, getString(R.string.updating_content), Toast.LENGTH_LONG)
                .show()
        }

        // The tap is tracked whether or not the device was online.
        Analytics.trackEvent(
            activityContext,
            getString(R.string.event_tapped_on_sync_button)
        )
    }


    /*
     *
     *
     *  METHODS: Public
     *
     *
     */

    // None


    /*
     *
     *
     *  METHODS: Lifecycle
     *
     *
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Debug.v()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        Debug.v()

        binding.switchHaptics.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            Debug.v("isChecked: %b", isChecked)
            // The new value is saved before the analytics event, and the event sends the boolean
            // as the string "true" or "false".
            HapticFeedbackHelper.setHapticFeedbackSettings(activityContext, isChecked)
            Analytics.trackEvent(
                activityContext,
                getString(R.string.event_haptic_feedback_settings),
                mapOf(getString(R.string.property_value) to isChecked.toString())
            )
        }

        // This fragment is the click listener for both rows, and onClick tells them apart by view
        // id.
        binding.profileSectionSyncProgress.setOnClickListener(this)

        // Whether the reset row appears depends on a product setting read under the
        // resettable_progress key, with true as the third argument.
        if (AssetHelper.loadProductVar(
                activityContext,
                getString(R.string.resettable_progress),
                true
            )
        ) {
            binding.profileSectionResetProgress.visibility = View.VISIBLE
            // The divider is shown and hidden with the reset row. The reset row only gets a click
            // listener when it is visible.
            binding.profileSectionDivider1.visibility = View.VISIBLE
            binding.profileSectionResetProgress.setOnClickListener(this)
        } else {
            binding.profileSectionResetProgress.visibility = View.GONE
            binding.profileSectionDivider1.visibility = View.GONE
        }

        // The version text is a fixed literal formatted into the R.string.version template.
        binding.versionNumber.text = getString(R.string.version, "10.01.6948")
    }

    override fun onClick(view: View) {
        super.onClick(view)
        Debug.v()

        // Taps on any other view only reach super.onClick.
        when (view.id) {
            binding.profileSectionSyncProgress.id -> {
                syncProgress()
            }

            binding.profileSectionResetProgress.id -> {
                resetProgress()
            }
        }
    }

    override fun updateViews() {
        Debug.v()

        // Update haptic switch
        val hapticEnabled = HapticFeedbackHelper.isHapticFeedbackSettingsEnabled(activityContext)
        Debug.v("hapticEnabled: %b", hapticEnabled)
        // This is the only place the switch takes its state from the stored haptic setting.
        binding.switchHaptics.isChecked = hapticEnabled
    }


    /*
     *
     *
     *  METHODS: Static
     *
     *
     */

    companion object {
        @JvmStatic
        fun newInstance(
            navigationItemAsset: NavigationItemAsset
        ): Fragment {
            // The new fragment carries the navigation item through withNavigationArgs.
            return ProfileAdditionalSettingsFragment().withNavigationArgs(navigationItemAsset)
        }
    }
}
