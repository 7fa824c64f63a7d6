/*
 * Builds the signed-in user's profile screen. It wires each row's click listener in onViewCreated
 * and routes taps by view id in onClick to navigation destinations, the upgrade screen, the FAQ
 * page, a sign-out dialog or a tester-only A/B variant picker. updateViews refreshes the name,
 * picture and profile-state date line from userAsset. The screen shares binding, userAsset,
 * activityContext and dateFormat with ProfileBaseFragment, so the binding must exist before
 * onViewCreated or updateViews touches it.
 */
package com.qualadex.android.fragment

import android.view.View
import android.widget.Toast
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.apptimize.Apptimize
import com.qualadex.android.ApptimizeHelper
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.DiscussionHelper
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.UserUtils
import com.qualadex.android.Utils
import com.qualadex.android.assistant.Assistant
import com.qualadex.android.databinding.FragmentProfileBinding
import com.qualadex.android.dialog.CustomDialogFragment
import com.qualadex.android.model.App
import com.qualadex.android.model.NavigationItemAsset

class ProfileFragment : ProfileBaseFragment<FragmentProfileBinding>(FragmentProfileBinding::inflate) {

    override fun onClick(view: View) {
        // Base handling runs first; ids not matched below fall through with no further action
        // here.
        super.onClick(view)
        Debug.v()
        when (view.id) {
            binding.editProfile.id -> {
                Debug.v()
                // Destinations with the internal_profile_ prefix get a localized title, while
                // bookmarks and discussions below pass only the key.
                createAndLaunchDestination("internal_profile_edit", getString(R.string.edit_profile))
            }

            binding.bookmarks.id -> {
                Debug.v()
                createAndLaunchDestination("bookmarks")
            }

            binding.discussions.id -> {
                Debug.v()
                createAndLaunchDestination("discussions")
            }

            binding.profileSectionTitlePremium.id -> {
                Debug.v()
                // The source string records that the upgrade screen was opened from the profile
                // screen; the last argument is passed as null.
                FragmentFactory.showUpgradeScreen(
                    activityContext,
                    getString(R.string.property_upgrade_screen_source_profile_screen),
                    null
                )
            }

            binding.profileSectionTitleAccount.id -> {
                Debug.v()
                createAndLaunchDestination("internal_profile_account", getString(R.string.account_profile))
            }

            binding.profileSectionTitleFaq.id -> {
                Debug.v()
                // The FAQ opens as a web page in custom tabs rather than as an in-app destination.
                openFaq()
            }

            binding.profileSectionTitleHelpSupport.id -> {
                Debug.v()
                createAndLaunchDestination("internal_profile_help_and_support", getString(R.string.account_help_and_support))
            }

            binding.profileSectionTitleNotifications.id -> {
                Debug.v()
                createAndLaunchDestination("internal_profile_notifications", getString(R.string.notifications))
            }

            binding.profileSectionTitleAssistant.id -> {
                Debug.v()
                createAndLaunchDestination("internal_profile_assistant", getString(R.string.assistant))
            }

            binding.profileSectionTitleAdditionalSettings.id -> {
                Debug.v()
                createAndLaunchDestination("internal_profile_additional_settings", getString(R.string.additional_settings))
            }

            binding.profileSectionTitleAbTesting.id -> {
                Debug.v()
                showAbTestingOptions()
            }

            binding.profileSectionTitleLogOut.id -> {
                Debug.v()
                // Tapping only opens a confirmation dialog; the actual logout runs from its
                // positive button.
                logOut()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Debug.v()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Debug.v()
        val profilePicture = binding.profilePicture
        val profilePictureLetter = binding.profilePictureLetter
        val profilePictureDefaultImage = binding.profilePictureDefaultImage
        binding.editProfile.setOnClickListener(this)
        // The three views are passed together so configureProfilePicture can pick which of
        // picture, letter or default image to show.
        configureProfilePicture(profilePicture, profilePictureLetter, profilePictureDefaultImage)
        // The date row starts hidden; updateDate makes it visible only once a profile state entry
        // is found.
        binding.date.visibility = View.GONE
        binding.bookmarks.setOnClickListener(this)
        binding.discussions.setOnClickListener(this)
        // When discussions are disabled the row is gone, so its listener never fires.
        binding.discussions.visibility =
            if (DiscussionHelper.isDiscussionEnabled(activityContext)) View.VISIBLE else View.GONE
        binding.profileSectionTitlePremium.setOnClickListener(this)
        // Here the premium section is configured with its title and divider views; updateDate
        // later calls the no-argument form.
        configureStartPremiumSection(
            binding.profileSectionTitlePremium,
            binding.profileSectionDivider1
        )
        binding.profileSectionTitleFaq.setOnClickListener(this)
        binding.profileSectionTitleAccount.setOnClickListener(this)
        binding.profileSectionTitleHelpSupport.setOnClickListener(this)
        binding.profileSectionTitleNotifications.setOnClickListener(this)
        // The assistant entry is shown only when the assistant is available and enabled
        val assistantAvailable = Assistant.isAvailable() && ApptimizeHelper.isAssistantEnabled(activityContext)
        binding.profileSectionTitleAssistant.apply {
            visibility = if (assistantAvailable) View.VISIBLE else View.GONE
            if (assistantAvailable) {
                // The listener is attached only when the row is visible, so a hidden assistant row
                // cannot reach onClick.
                setOnClickListener(this@ProfileFragment)
            }
        }
        binding.profileSectionTitleAdditionalSettings.setOnClickListener(this)
        // Only show A/B testing section for testers
        if (userAsset.isTester) {
            binding.abTesting.visibility = View.VISIBLE
            binding.profileSectionTitleAbTesting.setOnClickListener(this)
        } else {
            binding.abTesting.visibility = View.GONE
        }
        binding.profileSectionTitleLogOut.setOnClickListener(this)
    }

    override fun updateViews() {
        Debug.v()
        // The name and picture are refreshed on each update so edits made on other screens show
        // when this screen updates.
        binding.name.text = userAsset.getFirstName()
        val profilePicture = binding.profilePicture
        val profilePictureLetter = binding.profilePictureLetter
        val profilePictureDefaultImage = binding.profilePictureDefaultImage
        configureProfilePicture(profilePicture, profilePictureLetter, profilePictureDefaultImage)
        updateDate()
    }

    private fun updateDate() {
        Debug.v()
        // Only the first profile state entry for the user is shown; with none, the date row is
        // hidden.
        val stateEntry = AssetHelper.loadUserProfileStateEntryFirst(activityContext, userAsset)
        Debug.v("stateEntry: %s", stateEntry)
        if (stateEntry != null) {
            binding.date.visibility = View.VISIBLE
            val valueAsDate = stateEntry.valueAsDate
            // A null date yields an empty string, so the row shows the entry's display name with
            // nothing after the colon.
            val formattedDate = if (valueAsDate != null) {
                dateFormat.format(valueAsDate)
            } else {
                ""
            }
            binding.date.text = getString(R.string.key_value_w_colon, stateEntry.displayName, formattedDate)
        } else {
            binding.date.visibility = View.GONE
        }
        // The premium section is refreshed after every date update.
        configureStartPremiumSection()
    }

    private fun logOut() {
        Debug.v()
        val builder = CustomDialogFragment.Builder(activityContext)
        // The dialog title names the product taken from the App instance.
        builder.setTitle(getString(R.string.ua_sign_out_message_app_name_x, App.getInstance(activityContext).productName))
        builder.setPositiveButton(R.string.ua_signout) { _, _ -> UserUtils.logout(activityContext) }
        // Cancel gets no listener.
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.setCloseIconVisibility(false)
        builder.create().show()
    }

    private fun openFaq() {
        Debug.v()
        // The URL comes from a product variable keyed by the faq_support_url string, with a
        // literal URL as the fallback argument.
        val url = AssetHelper.loadProductVar(activityContext, getString(R.string.faq_support_url), "http://shortlink.example/support")
        Utils.openUrlInCustomTabs(activityContext, url, getString(R.string.value_profile))
    }

    private fun showAbTestingOptions() {
        Debug.v()
        // A null result becomes an empty map, giving a dialog with no items and only the clear-all
        // button.
        val apptimizeVariants = Apptimize.getVariants()
        val testIds = mutableListOf<Long>()
        val testNames = mutableListOf<String>()
        // testIds and testNames are filled in the same order, so list index which selects matching
        // entries; tapping the second row gives which = 1 and forces testIds[1].
        for ((testId, details) in (apptimizeVariants ?: emptyMap())) {
            // Keys are converted to Long because forceVariant is called with testIds entries.
            val actualTestId = testId.toLong()
            testIds.add(actualTestId)
            val testName = getString(R.string.ab_testing_test_entry, details["experimentName"], details["variantName"])
            testNames.add(testName)
        }
        // Convert to array for use with builder
        val testNamesArray = testNames.toTypedArray<CharSequence>()
        val builder = CustomDialogFragment.Builder(activityContext)
        builder.setTitle(getString(R.string.user_profile_ab_testing))
        // Tapping a row forces that test's variant and confirms with a long toast naming the row.
        builder.setItems(testNamesArray) { _, which ->
            // Force the variant
            Apptimize.forceVariant(testIds[which])
            // Show confirmation message
            val message = getString(R.string.ab_testing_test_done_force, testNamesArray[which])
            Toast.makeText(activityContext, message, Toast.LENGTH_LONG).show()
        }
        // The negative button clears every forced variant at once instead of cancelling.
        builder.setNegativeButton(R.string.ab_testing_button_clear_all) { _, _ ->
            // Clear all forced variants
            Apptimize.clearAllForcedVariants()
            // Show confirmation message
            val message = getString(R.string.ab_testing_test_done_clear_all)
            Toast.makeText(activityContext, message, Toast.LENGTH_LONG).show()
        }
        builder.create().show()
    }

    companion object {

        @JvmStatic
        fun newInstance(navigationItemAsset: NavigationItemAsset): Fragment {
            // Navigation arguments are attached through withNavigationArgs so the base fragment
            // can read the item.
            return ProfileFragment().withNavigationArgs(navigationItemAsset)
        }
    }
}
