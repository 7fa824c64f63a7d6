package com.qualadex.android.fragment

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.qualadex.android.AssetHelper
import com.qualadex.android.FragmentFactory
import com.qualadex.android.HapticFeedbackHelper
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.activity.UserAccountActivity
import com.qualadex.android.assistant.Assistant
import com.qualadex.android.model.App
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.UserAsset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The profile (user_account, action 106) in UserAccountActivity, for a signed-in user, and the
 * sections it opens.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {

    private lateinit var context: Context
    private lateinit var activity: UserAccountActivity

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        val user = UserAsset()
        user.setId(USER_ID)
        user.setFirstName("Dana")
        user.setEmail("dana@example.com")
        user.setAuthenticationToken("token")
        AssetHelper.saveUser(context, user)
        UserHelper.setActiveUser(context, USER_ID)

        val navigationItemAsset = NavigationItemAsset()
        navigationItemAsset.navigationDestination = "user_account"
        navigationItemAsset.extraBundle.putInt("key_user_action", 106)
        val intent = Intent(context, UserAccountActivity::class.java)
        intent.putExtra(FragmentFactory.KEY_INTENT_EXTRA, FragmentFactory.buildIntentBundle(navigationItemAsset, null))
        activity = Robolectric.buildActivity(UserAccountActivity::class.java, intent).setup().get()
        idle()
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun currentFragment(): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.container)

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun open(destination: String) {
        val navigationItemAsset = NavigationItemAsset()
        navigationItemAsset.navigationDestination = destination
        FragmentFactory.setFragment(activity, navigationItemAsset)
        idle()
    }

    private fun shownDialog(): DialogFragment {
        val dialog = activity.supportFragmentManager.findFragmentByTag("CustomDialogFragment") as DialogFragment?
        assertNotNull(dialog)
        return dialog!!
    }

    @Test
    fun profileShowsTheUserAndOpensEachSection() {
        assertTrue(currentFragment() is ProfileFragment)
        assertEquals("Dana", activity.findViewById<TextView>(R.id.name).text.toString())

        val sections = mapOf(
            R.id.edit_profile to ProfileEditFragment::class.java,
            R.id.profile_section_title_account to ProfileAccountFragment::class.java,
            R.id.profile_section_title_notifications to ProfileNotificationsFragment::class.java,
            R.id.profile_section_title_additional_settings to ProfileAdditionalSettingsFragment::class.java,
            R.id.profile_section_title_help_support to ProfileHelpAndSupportFragment::class.java
        )
        for ((id, fragmentClass) in sections) {
            click(id)
            assertEquals(fragmentClass, currentFragment()?.javaClass)
            activity.supportFragmentManager.popBackStackImmediate()
            idle()
            assertTrue(currentFragment() is ProfileFragment)
        }

        // The assistant row shows only with a valid assistant config; its destination opens the
        // assistant section all the same.
        open("internal_profile_assistant")
        assertTrue(currentFragment() is ProfileAssistantFragment)
    }

    @Test
    fun nameEditorRejectsAnEmptyName() {
        click(R.id.edit_profile)
        assertEquals("Dana", activity.findViewById<TextView>(R.id.value_name).text.toString())
        click(R.id.profile_section_name)
        assertTrue(currentFragment() is ProfileNameEditFragment)
        val input = activity.findViewById<TextInputEditText>(R.id.name_input)
        assertEquals("Dana", input.text.toString())

        input.setText("  ")
        click(R.id.save_button)

        val inputLayout = activity.findViewById<TextInputLayout>(R.id.text_input_layout)
        assertEquals(context.getString(R.string.ua_required), inputLayout.error.toString())
        assertTrue(currentFragment() is ProfileNameEditFragment)
        assertEquals("Dana", AssetHelper.loadUser(context, USER_ID)?.getFirstName())
    }

    @Test
    fun notificationsTurnTheStudyGoalReminderOnAndOff() {
        open("internal_profile_notifications")
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // StudyGoalHelper keeps the reminder flag per user under this key.
        val key = "key_study_goal_notification_disabled_user_$USER_ID"

        click(R.id.switch_study_goal_reminder)
        assertTrue(prefs.getBoolean(key, false))

        // Turning it on may have asked for the notification channel; close that first.
        activity.supportFragmentManager.findFragmentByTag("CustomDialogFragment")?.let {
            (it as DialogFragment).dismissNow()
        }
        activity.findViewById<CompoundButton>(R.id.switch_study_goal_reminder).isChecked = false
        idle()
        assertFalse(prefs.getBoolean(key, true))
    }

    @Test
    fun assistantSettingTurnsTheAssistantOnAndOff() {
        open("internal_profile_assistant")
        val switch = activity.findViewById<CompoundButton>(R.id.switch_assistant)
        assertTrue(switch.isChecked)

        click(R.id.switch_assistant)
        assertFalse(Assistant.isAssistantSettingsEnabled(context))
        assertEquals(true, Assistant.SettingsViewModel.shouldRecreate.value)

        click(R.id.switch_assistant)
        assertTrue(Assistant.isAssistantSettingsEnabled(context))
    }

    @Test
    fun additionalSettingsSwitchHapticsAndAskBeforeResettingProgress() {
        open("internal_profile_additional_settings")
        assertTrue(activity.findViewById<CompoundButton>(R.id.switch_haptics).isChecked)

        click(R.id.switch_haptics)
        assertFalse(HapticFeedbackHelper.isHapticFeedbackSettingsEnabled(context))

        click(R.id.profile_section_reset_progress)
        val dialog = shownDialog()
        val resetButton = dialog.dialog!!.findViewById<Button>(R.id.button_negative)
        assertEquals(context.getString(R.string.reset_progress), resetButton.text.toString())
    }

    @Test
    fun syncOfProgressNeedsANetwork() {
        open("internal_profile_additional_settings")
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivityManager).clearAllNetworks()

        click(R.id.profile_section_sync_progress)
        assertEquals(context.getString(R.string.offline_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun helpAndSupportShowsTheProductEmail() {
        open("internal_profile_help_and_support")
        val app = App.getInstance(context)
        assertEquals(app.productEmail.orEmpty(), activity.findViewById<TextView>(R.id.value_email).text.toString())
        val phoneVisibility = if (app.productPhone.isNullOrEmpty()) View.GONE else View.VISIBLE
        assertEquals(phoneVisibility, activity.findViewById<View>(R.id.profile_section_phone).visibility)
    }

    @Test
    fun accountDeletionAsksForConfirmation() {
        open("internal_profile_account")
        assertEquals("dana@example.com", activity.findViewById<TextView>(R.id.value_email).text.toString())

        click(R.id.profile_section_delete_account)
        val dialog = shownDialog()
        val deleteButton = dialog.dialog!!.findViewById<Button>(R.id.button_negative)
        assertEquals(context.getString(R.string.delete_account), deleteButton.text.toString())
    }

    @Test
    fun logOutAsksForConfirmation() {
        click(R.id.profile_section_title_log_out)
        val dialog = shownDialog()
        val signOutButton = dialog.dialog!!.findViewById<Button>(R.id.button_positive)
        assertEquals(context.getString(R.string.ua_signout), signOutButton.text.toString())
    }

    companion object {
        private const val USER_ID = 7
    }
}
