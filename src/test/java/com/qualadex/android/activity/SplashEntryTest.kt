/*
 * Robolectric tests that enter the app through SplashActivity and follow each screen it starts. In
 * setUp, every test starts the local ApiServer, seeds content and runs one content sync, then
 * clears the recorded analytics events so counts begin at zero. tearDown resets the Apptimize test
 * values and stops the server. The splash's outgoing intent goes from startSplash to openHome,
 * which returns the intent of the screen the home screen went on to.
 */
package com.qualadex.android.activity

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.apptimize.ApptimizeVar
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.TestSupport
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.stub.ApiServer
import com.urbanairship.UAirship
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app entered from outside through SplashActivity: a deep link, a launcher shortcut, and the
 * return from the sign-in screen.
 */
@RunWith(RobolectricTestRunner::class)
class SplashEntryTest {

    private lateinit var application: Application

    @Before
    fun setUp() {
        application = RuntimeEnvironment.getApplication()
        TestSupport.startServer()
        // No onboarding questionnaire comes between the splash and the home screen
        ApiServer.putContent("product_vars", """{"id": 3, "product_var_type_id": 3, "value": "0"}""")
        // Empty extras run the sync as a plain request, before any user is registered in the test.
        TestSupport.syncContent(application, Bundle())
        UAirship.shared().analytics.trackedEvents.clear()
    }

    @After
    fun tearDown() {
        ApptimizeVar.resetTestValues()
        TestSupport.stopServer()
    }

    /** Starts the splash screen with the intent, as Android does, and returns the next screen's intent. */
    private fun startSplash(intent: Intent): Intent {
        // Checks that the manifest resolves the outside intent to SplashActivity before the intent
        // is made explicit, so a broken intent filter fails here.
        assertEquals(SplashActivity::class.java.name,
            application.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        intent.setClass(application, SplashActivity::class.java)
        // setup drives the activity through create, start and resume, so the splash runs its
        // start-up path.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        return TestSupport.awaitStarted(splash)
    }

    /** Starts the home screen with the intent the splash screen gave it and returns the destination's navigation item. */
    private fun openHome(homeIntent: Intent): Intent {
        assertEquals(HomeWidgetActivity::class.java.name, homeIntent.component!!.className)
        val home = Robolectric.buildActivity(HomeWidgetActivity::class.java, homeIntent).setup()
        // Closed, so that no home (an assistant screen) outlives the test
        return TestSupport.awaitStarted(home.get()).also { home.pause().stop().destroy() }
    }

    private fun navigationItem(intent: Intent): NavigationItemAsset =
        intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA)!!.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET)!!

    @Test
    fun deepLinkOpensItsDestination() {
        TestSupport.registerUser(application, "dana@example.com", "secret123")

        val opened = openHome(startSplash(Intent(Intent.ACTION_VIEW,
            Uri.parse("https://app.studyapp.example/deeplinks/25/topic/1"))))

        assertEquals(ViewActivity::class.java.name, opened.component!!.className)
        assertEquals("topic", navigationItem(opened).navigationDestination)
        assertEquals(1, navigationItem(opened).resourceId)
    }

    @Test
    fun shortcutOpensItsDestinationAndIsTracked() {
        TestSupport.registerUser(application, "dana@example.com", "secret123")
        // The shortcut is looked up by its short label among the dynamic shortcuts the app
        // published.
        val shortcut = application.getSystemService(android.content.pm.ShortcutManager::class.java)
            .dynamicShortcuts.first { it.shortLabel == "Search" }

        // Copying the shortcut's intent keeps the setClass in startSplash from changing the
        // shortcut's own intent.
        val opened = openHome(startSplash(Intent(shortcut.intent)))

        assertEquals(SearchActivity::class.java.name, opened.component!!.className)
        // Exactly one event must match; setUp cleared the earlier events, so only events recorded
        // since then count.
        assertEquals(1, UAirship.shared().analytics.trackedEvents
            .count { it.eventName == application.getString(R.string.event_opened_app_shortcut) })
    }

    @Test
    fun signInSchedulesTheAssistantNotifications() {
        ApptimizeVar.setTestValue(application.getString(R.string.dynamic_var_assistant_enabled), true)
        // The launcher intent is used with no user signed in, and the splash answers by starting a
        // screen for a result.
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            application.packageManager.getLaunchIntentForPackage(application.packageName)).setup().get()
        val signIn = TestSupport.awaitStartedForResult(splash)
        // The user is registered while the splash waits, so the result below arrives with an
        // active user.
        TestSupport.registerUser(application, "dana@example.com", "secret123")

        // 201 is the result code handed back to the splash, together with the intent it started.
        shadowOf(splash).receiveResult(signIn.intent, 201, null)

        val work = WorkManager.getInstance(application).getWorkInfosForUniqueWork("AssistantWorker_1").get()
        // single fails unless exactly one work item has that unique name, and that item must be
        // waiting to run.
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
    }
}
