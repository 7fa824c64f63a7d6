/*
 * Tests the profile screen and its sections in UserAccountActivity against the stub server, where
 * setUp creates and signs in an account. openProfile builds the intent the profile is launched
 * with and stores the controller and activity in fields. The click, open, currentFragment and
 * pressDialogButton helpers act on those fields, so openProfile or open must run first. Tests
 * check the screens and their effects: server data through callServer, local data through
 * AssetHelper and the setting helpers, and sign-out flows through assertRestartsAtWelcome, which
 * follows the restart through the splash activity.
 */
package com.qualadex.android.fragment

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonParser
import com.qualadex.android.AssetHelper
import com.qualadex.android.FragmentFactory
import com.qualadex.android.HapticFeedbackHelper
import com.qualadex.android.R
import com.qualadex.android.StudyGoalHelper
import com.qualadex.android.TestSupport
import com.qualadex.android.activity.SplashActivity
import com.qualadex.android.activity.UserAccountActivity
import com.qualadex.android.assistant.Assistant
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.UserAsset
import com.qualadex.android.sync.SyncUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * The profile (user_account, action 106) in UserAccountActivity, for a user signed in on the local
 * server, and the sections it opens.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {

    private lateinit var context: Context
    private lateinit var user: UserAsset
    /**
     * Set by openProfile; tearDown does not destroy it, so the activity stays alive until
     * Robolectric resets.
     */
    private lateinit var controller: ActivityController<UserAccountActivity>
    private lateinit var activity: UserAccountActivity

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        TestSupport.startServer()
        // The account exists on the server before sign-in, which returns the UserAsset whose token
        // the later server calls use.
        TestSupport.createAccount("Dana", EMAIL, PASSWORD)
        user = TestSupport.signIn(context, EMAIL, PASSWORD)
    }

    @After
    fun tearDown() {
        // Only the server is stopped; activity controllers are not torn down here.
        TestSupport.stopServer()
    }

    /** The profile as the dashboard's settings icon opens it. */
    private fun openProfile() {
        // An item with no resource id; the user action 106 in its extra bundle picks the profile
        // screen.
        val navigationItemAsset = NavigationItemAsset()
        navigationItemAsset.navigationDestination = "user_account"
        navigationItemAsset.extraBundle.putInt("key_user_action", 106)
        val intent = Intent(context, UserAccountActivity::class.java)
        // buildIntentBundle packs the item under KEY_INTENT_EXTRA, the extra the activity reads,
        // with null as its second argument.
        intent.putExtra(FragmentFactory.KEY_INTENT_EXTRA, FragmentFactory.buildIntentBundle(navigationItemAsset, null))
        // setup takes the activity through create, start and resume, so its fragment is attached
        // before the activity is stored.
        controller = Robolectric.buildActivity(UserAccountActivity::class.java, intent).setup()
        activity = controller.get()
        idle()
    }

    private fun idle() {
        // Runs every task already due on the main looper without moving the clock forward, unlike
        // the timed idles of the other test classes.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun currentFragment(): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.container)

    private fun click(id: Int) {
        // The view is searched in the whole activity, so the id must belong to the fragment on
        // screen.
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** Opens a section as the profile's rows do (ProfileBaseFragment.createAndLaunchDestination). */
    private fun open(destination: String) {
        // The profile opens first, so the section lands above it in the same activity, as when one
        // of its rows is tapped.
        openProfile()
        val navigationItemAsset = NavigationItemAsset()
        navigationItemAsset.navigationDestination = destination
        // The section goes into this activity itself, since every later lookup reads this
        // activity's views.
        FragmentFactory.setFragment(activity, navigationItemAsset)
        idle()
    }

    private fun pressDialogButton(buttonId: Int) {
        // Confirmation dialogs are found by the CustomDialogFragment tag; the dialog must already
        // be showing, or the cast or the !! fails.
        val dialog = activity.supportFragmentManager.findFragmentByTag("CustomDialogFragment") as DialogFragment
        dialog.dialog!!.findViewById<Button>(buttonId).performClick()
        idle()
    }

    /** The user's states of a path that the server holds. */
    private fun serverStateCount(path: String): Int {
        // GET on the path with the user's token; the reply's totalRecords is the count returned.
        val reply = TestSupport.callServer("GET", "/api/v3/$path", user, null)
        return JsonParser.parseString(reply.body).asJsonObject.get("totalRecords").asInt
    }

    /** A category state made on this device and not uploaded yet. */
    private fun saveLocalProgress() {
        // A state for category 1, created with false as its flag and saved without uploading.
        AssetHelper.saveState(context, AssetHelper.createCategoryState(context, 1, false))
    }

    /** The app restarts at its launcher, which (the user signed out) opens the welcome screen. */
    private fun assertRestartsAtWelcome() {
        // Waits for the activity to start another; with the user signed out, that must be
        // SplashActivity.
        val restart = TestSupport.awaitStarted(activity)
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // The restart clears the task: the profile's activity ends.
        controller.pause().stop().destroy()
        // The splash, built from the restart intent, starts UserAccountActivity in turn, which
        // must show WelcomeFragment because no one is signed in.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, restart).setup().get()
        val account = Robolectric.buildActivity(UserAccountActivity::class.java, TestSupport.awaitStarted(splash)).setup().get()
        assertTrue(account.supportFragmentManager.findFragmentById(R.id.container) is WelcomeFragment)
    }

    @Test
    fun profileShowsTheUserAndOpensEachSection() {
        TestSupport.syncContent(context, Bundle())
        openProfile()

        assertTrue(currentFragment() is ProfileFragment)
        assertEquals("Dana", activity.findViewById<TextView>(R.id.name).text.toString())

        // Each header id must open its own fragment; the back stack is then popped, so the next
        // click starts from the profile again.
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
            // Popping returns to the profile only because each section was added to the back
            // stack; otherwise the next id would be searched on the section screen.
            activity.supportFragmentManager.popBackStackImmediate()
            idle()
        }
    }

    @Test
    fun editNameSavesItToTheApiAndTheProfileShowsIt() {
        openProfile()
        click(R.id.edit_profile)
        click(R.id.profile_section_name)
        val input = activity.findViewById<TextInputEditText>(R.id.name_input)

        // Two spaces count as empty, so the save shows the required error instead of sending.
        input.setText("  ")
        click(R.id.save_button)
        val inputLayout = activity.findViewById<TextInputLayout>(R.id.text_input_layout)
        assertEquals(context.getString(R.string.ua_required), inputLayout.error.toString())

        // A real name is saved to the server, after which the screen goes back to the edit profile
        // screen.
        input.setText("Robin")
        click(R.id.save_button)
        // The wait for the edit screen marks the end of the save, so the server already holds the
        // new name when it is read.
        TestSupport.waitFor { currentFragment() is ProfileEditFragment }
        val serverUser = TestSupport.callServer("GET", "/api/v3/user", user, null).body
        assertEquals("Robin", JsonParser.parseString(serverUser).asJsonObject
            .getAsJsonArray("assets")[0].asJsonObject.get("first_name").asString)
        // Popping back to the profile shows the new name.
        activity.supportFragmentManager.popBackStackImmediate()
        idle()
        assertEquals("Robin", activity.findViewById<TextView>(R.id.name).text.toString())
    }

    @Test
    fun notificationsTurnTheStudyGoalReminderOnAndOff() {
        TestSupport.syncContent(context, Bundle())
        // The splash gives a signed-in user without a goal the default one.
        StudyGoalHelper.setUserStudyGoal(context, StudyGoalHelper.DEFAULT_GOAL, false)
        open("internal_profile_notifications")
        // Shadow of the alarm service, used to count the reminder alarms the switch sets.
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))

        click(R.id.switch_study_goal_reminder)
        assertTrue(StudyGoalHelper.isNotificationEnabled(context))
        // Turning the reminder on enables it and schedules exactly one alarm; turning it off
        // cancels that alarm, leaving none.
        assertEquals(1, alarms.scheduledAlarms.size)

        click(R.id.switch_study_goal_reminder)
        assertFalse(StudyGoalHelper.isNotificationEnabled(context))
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun assistantSettingTurnsTheAssistantOnAndOff() {
        open("internal_profile_assistant")
        val switch = activity.findViewById<CompoundButton>(R.id.switch_assistant)
        // The assistant setting starts on for a new user.
        assertTrue(switch.isChecked)

        click(R.id.switch_assistant)
        assertFalse(Assistant.isAssistantSettingsEnabled(context))
        // Turning it off also flags the settings view model to recreate the screen.
        assertEquals(true, Assistant.SettingsViewModel.shouldRecreate.value)

        click(R.id.switch_assistant)
        assertTrue(Assistant.isAssistantSettingsEnabled(context))
    }

    @Test
    fun additionalSettingsSwitchHapticsAndSyncProgress() {
        // Online, so the sync after the tap can upload the local state.
        TestSupport.goOnline(context)
        saveLocalProgress()
        open("internal_profile_additional_settings")
        // Haptics start on, and one click turns the saved setting off.
        assertTrue(activity.findViewById<CompoundButton>(R.id.switch_haptics).isChecked)

        click(R.id.switch_haptics)
        assertFalse(HapticFeedbackHelper.isHapticFeedbackSettingsEnabled(context))

        // The sync that the seeded database's upgrade requested has run.
        val sync = TestSupport.contentSyncStatus()
        // Reset, so that only the request made by the tap below is counted.
        sync.syncRequests = 0
        click(R.id.profile_section_sync_progress)
        // The tap shows the updating toast at once; the sync request and upload follow, and the
        // server ends up with the one local category state.
        assertEquals(context.getString(R.string.updating_content), ShadowToast.getTextOfLatestToast())
        TestSupport.waitFor { sync.syncRequests > 0 }
        assertEquals(1, serverStateCount("category_states"))
    }

    @Test
    fun syncOfProgressNeedsANetwork() {
        open("internal_profile_additional_settings")
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With every network removed, the tap shows the offline toast instead of syncing.
        shadowOf(connectivityManager).clearAllNetworks()

        click(R.id.profile_section_sync_progress)
        assertEquals(context.getString(R.string.offline_message), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resetProgressAfterTheConfirmationClearsTheStatesHereAndOnTheServer() {
        saveLocalProgress()
        // Uploaded first, so the server holds one state for the reset to clear.
        SyncUtils.uploadStatesNetworkRequest(context, user)
        assertEquals(1, serverStateCount("category_states"))
        open("internal_profile_additional_settings")

        click(R.id.profile_section_reset_progress)
        // In this dialog, the negative button is the one that confirms the reset.
        pressDialogButton(R.id.button_negative)

        // The server count reaches 0, and the local state for category 1 is gone too.
        TestSupport.waitFor { serverStateCount("category_states") == 0 }
        assertNull(AssetHelper.loadCategoryState(context, 1))
    }

    @Test
    fun helpAndSupportShowsTheProductEmailAndPhone() {
        TestSupport.syncContent(context, Bundle())
        open("internal_profile_help_and_support")

        // stubs/server/data/app.json
        assertEquals("support@studyapp.example", activity.findViewById<TextView>(R.id.value_email).text.toString())
        assertEquals("+1 555 0100", activity.findViewById<TextView>(R.id.value_phone).text.toString())
        // The phone row is shown, not only its value.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.profile_section_phone).visibility)
    }

    @Test
    fun accountDeletionDeletesTheAccountAndReturnsToTheWelcomeScreen() {
        open("internal_profile_account")
        // The account screen shows the signed-in email.
        assertEquals(EMAIL, activity.findViewById<TextView>(R.id.value_email).text.toString())

        click(R.id.profile_section_delete_account)
        // As with the reset, the negative button confirms in this dialog.
        pressDialogButton(R.id.button_negative)

        assertRestartsAtWelcome()
        // After deletion, the old token is refused with 401, and the local user no longer holds a
        // token.
        assertEquals(401, TestSupport.callServer("GET", "/api/v3/user", user, null).status)
        assertNull(AssetHelper.loadUser(context, user.id)?.authenticationToken)
    }

    @Test
    fun logOutUploadsTheStatesAndReturnsToTheWelcomeScreen() {
        saveLocalProgress()
        openProfile()

        click(R.id.profile_section_title_log_out)
        // Log out confirms with the positive button; the local state is uploaded before the
        // restart, so the server holds one category state.
        pressDialogButton(R.id.button_positive)

        assertRestartsAtWelcome()
        assertEquals(1, serverStateCount("category_states"))
        assertNull(AssetHelper.loadUser(context, user.id)?.authenticationToken)
    }

    companion object {
        /**
         * Credentials created in setUp and used to sign in.
         */
        private const val EMAIL = "dana@example.com"
        private const val PASSWORD = "password1"
    }
}
