/*
 * Tests the resume home screen widget. placeWidget adds the widget through the shadow
 * AppWidgetManager, which makes the provider schedule job 3000. The test then starts
 * AppWidgetResumeUpdateService by hand with that job's id and extras, and waits for the job to
 * finish before reading the rendered view. setUp syncs content from the local server so categories
 * and flashcards exist. The two tests differ only in whether a user is registered and has a saved
 * answer.
 */
package com.qualadex.android.appwidget

import android.app.Application
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.appwidget.AppWidgetManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qualadex.android.AssetHelper
import com.qualadex.android.R
import com.qualadex.android.TestSupport
import com.qualadex.android.Utils
import com.qualadex.android.activity.SplashActivity
import com.qualadex.android.model.FlashcardState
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
 * The "resume" home screen widget: placed on the home screen, it is built by its job service with
 * the category last studied, and a tap opens the app on that category.
 */
@RunWith(RobolectricTestRunner::class)
class ResumeAppWidgetTest {

    private lateinit var application: Application

    @Before
    fun setUp() {
        application = RuntimeEnvironment.getApplication()
        TestSupport.startServer()
        // Categories and flashcards must be synced before a state can refer to them or the widget
        // can render them.
        TestSupport.syncContent(application, Bundle())
    }

    @After
    fun tearDown() {
        TestSupport.stopServer()
    }

    /** Places the widget on the home screen, runs the job its provider scheduled, and returns the widget's view. */
    private fun placeWidget(): View {
        val appWidgetManager = shadowOf(AppWidgetManager.getInstance(application))
        val appWidgetId = appWidgetManager.createWidget(AppWidgetResumeProvider::class.java, R.layout.appwidget_resume)
        // The !! fails the test if placing the widget scheduled no job under this id.
        val job = application.getSystemService(JobScheduler::class.java).getPendingJob(3000)!!
        // The job is started directly, with parameters built from the pending job's id and extras;
        // every other field is left null or false.
        val service = Robolectric.setupService(AppWidgetResumeUpdateService::class.java)
        service.onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0,
            false, false, false, null, null, null))
        // The update runs off the calling thread, so the widget's view is read only after
        // jobFinished.
        TestSupport.waitFor { shadowOf(service).isJobFinished }
        // The view is inflated from the last RemoteViews pushed for this widget id.
        return appWidgetManager.getViewFor(appWidgetId)
    }

    @Test
    fun widgetShowsTheLastCategoryAndOpensTheAppOnIt() {
        TestSupport.registerUser(application, "dana@example.com", "secret123")
        // A question of a quiz category answered: the quiz is not in this user's free plan
        val state = FlashcardState()
        // The state points at the first flashcard loaded for category 10, so it names a real
        // question of that category.
        state.setFlashcardId(AssetHelper.loadFlashcards(application, 10, true).first().id)
        state.setCategoryId(10)
        state.setCorrect(true)
        state.setMobileCreatedAt(System.currentTimeMillis())
        // Saving this state makes category 10 the last one studied, which the widget reads when it
        // is built.
        AssetHelper.saveState(application, state)

        val widget = placeWidget()

        assertEquals(View.VISIBLE, widget.findViewById<View>(R.id.category).visibility)
        assertEquals(View.GONE, widget.findViewById<View>(R.id.empty_state).visibility)
        assertEquals("Practice Quiz 1", widget.findViewById<TextView>(R.id.title).text.toString())
        // The progress text must equal the resource formatted with 1 and 3, after the one saved
        // answer.
        assertEquals(application.getString(R.string.progress_number_x_x, 1, 3),
            widget.findViewById<TextView>(R.id.progress_text).text.toString())
        assertEquals(View.VISIBLE, widget.findViewById<View>(R.id.lock_icon).visibility)

        // The tap fires the widget's pending intent; the activity it starts is taken from the
        // application's started queue.
        widget.findViewById<View>(R.id.appwidget_resume).performClick()
        val opened = shadowOf(application).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        // The navigation item is read back out of the started intent's extras.
        val navigationItem = Utils.getNavigationItemAssetFromIntent(application, opened)!!
        // The locked category opens on its upgrade
        assertEquals("upgrade", navigationItem.navigationDestination)
        assertEquals(10, navigationItem.resourceId)
    }

    @Test
    fun widgetAsksASignedOutUserToGetStarted() {
        // No user is registered in this test, so the widget must show its empty state.
        val widget = placeWidget()

        assertEquals(View.VISIBLE, widget.findViewById<View>(R.id.empty_state).visibility)
        assertEquals(View.GONE, widget.findViewById<View>(R.id.category).visibility)
        assertEquals(application.getString(R.string.appwidget_header_get_started),
            widget.findViewById<TextView>(R.id.header).text.toString())
    }
}
