/*
 * Robolectric tests that drive the assistant backdrop fragment inside real activities against a
 * stub server, which is started before each test and stopped after. setUp switches the assistant
 * flag on and clears stored messages. Each test then calls startSession before opening a screen.
 * The screen helpers build a throwaway launcher, let FragmentFactory start the target, capture the
 * intent it recorded and build the target activity from that intent. Every controller is kept in
 * activities so tearDown can close it. Assertions read the adapter's list, the database through
 * LiveData, the tracked analytics events and the shadowed notifications.
 */
package com.qualadex.android.assistant

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.apptimize.ApptimizeVar
import com.google.gson.JsonParser
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.TestSupport
import com.qualadex.android.activity.HomeWidgetActivity
import com.qualadex.android.activity.ViewPagerActivity
import com.qualadex.android.adapter.MessageAdapter
import com.qualadex.android.dialog.CustomDialogFragment
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.stub.ApiServer
import com.urbanairship.UAirship
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The assistant's chat backdrop on the question screen and on home, with the content synced from the local
 * server, a user signed up there and the assistant switched on for the user.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class AssistantBackdropTest {

    private lateinit var application: Application
    /**
     * Every controller the helpers build is added here so tearDown can pause, stop and destroy it.
     * A test that destroys one early must also remove it, as historyOutlivesTheScreenUntilCleared
     * does.
     */
    private val activities = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        application = RuntimeEnvironment.getApplication()
        TestSupport.startServer()
        // The flag is forced on before any screen is opened, and resetTestValues in tearDown
        // undoes it for the next test.
        ApptimizeVar.setTestValue(application.getString(R.string.dynamic_var_assistant_enabled), true)
        // The database outlives each test's application
        runBlocking { AppDatabase.getDatabase(application).messageDao().clearAll() }
    }

    /** Syncs the content and signs a new user up, then loads the assistant as the splash screen does. */
    private fun startSession() {
        TestSupport.syncContent(application, Bundle())
        TestSupport.registerUser(application, "dana@example.com", "secret-123")
        // Clearing here drops the events tracked during sync and sign-up, so trackedCount counts
        // only what the test itself triggers.
        UAirship.shared().analytics.trackedEvents.clear()
        Assistant.initialize(application)
    }

    @After
    fun tearDown() {
        // Controllers are closed in the order they were built, so each launcher is closed before
        // the screen it started.
        for (controller in activities) {
            controller.pause().stop().destroy()
        }
        ApptimizeVar.resetTestValues()
        // The server stops only after every activity has been destroyed.
        TestSupport.stopServer()
    }

    /** Opens question 101 of category 1 as a link to it does. */
    private fun openQuestion(): ViewPagerActivity {
        // The bare FragmentActivity only serves as a launcher. Robolectric records the activity
        // that FragmentFactory starts rather than launching it, and nextStartedActivity hands back
        // that intent.
        val launcher = Robolectric.buildActivity(FragmentActivity::class.java).also { activities.add(it) }.setup().get()
        val navigationItemAsset = NavigationItemAsset()
        navigationItemAsset.navigationDestination = "flashcard"
        navigationItemAsset.resourceId = 101
        // The category id travels in the extra bundle, while the question id 101 travels as
        // resourceId.
        navigationItemAsset.extraBundle.putInt("extra_flashcard_category_id", 1)
        FragmentFactory.setFragment(launcher, navigationItemAsset)
        // The explicit non-null Intent type makes this line throw if FragmentFactory started
        // nothing.
        val intent: Intent = shadowOf(launcher).nextStartedActivity
        return Robolectric.buildActivity(ViewPagerActivity::class.java, intent).also { activities.add(it) }.setup().get()
    }

    /** The home dashboard, as the splash screen starts it. */
    private fun openHome(): HomeWidgetActivity {
        val launcher = Robolectric.buildActivity(FragmentActivity::class.java).also { activities.add(it) }.setup().get()
        // startHomeActivity is given an empty Intent and nulls for its last two arguments.
        FragmentFactory.startHomeActivity(launcher, Intent(), null, null)
        val intent: Intent = shadowOf(launcher).nextStartedActivity
        return Robolectric.buildActivity(HomeWidgetActivity::class.java, intent).also { activities.add(it) }.setup().get()
    }

    private fun backdrop(activity: FragmentActivity): AssistantBackdropFragment {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.backdrop_container)
        // The cast throws if the container is empty or holds another fragment type.
        return fragment as AssistantBackdropFragment
    }

    /** Opens the backdrop by its header and waits for that many suggestions. */
    private fun openSuggestions(backdrop: AssistantBackdropFragment, count: Int): ViewGroup {
        backdrop.requireView().findViewById<View>(R.id.backdrop_header).performClick()
        val suggestions = backdrop.requireView().findViewById<ViewGroup>(R.id.suggestions)
        // waitFor polls for this exact count, so the call keeps waiting if one suggestion too many
        // or too few appears.
        TestSupport.waitFor { suggestions.childCount == count }
        return suggestions
    }

    /**
     * currentList is what the adapter was last given to display, which can trail the database;
     * storedMessages reads the database instead.
     */
    private fun messages(backdrop: AssistantBackdropFragment): List<MessageData> =
        (backdrop.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as MessageAdapter).currentList

    /** Types the text and taps send, as the user does. */
    private fun send(backdrop: AssistantBackdropFragment, text: String) {
        backdrop.requireView().findViewById<EditText>(R.id.chat_input_text).setText(text)
        // The send button is the Material text field's end icon, looked up by the Material
        // library's id.
        backdrop.requireView().findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
    }

    private fun hint(backdrop: AssistantBackdropFragment): String =
        backdrop.requireView().findViewById<TextView>(R.id.hint).text.toString()

    /** The messages in the database, as the backdrop's list reads them. */
    private fun storedMessages(): List<MessageData> {
        val live = AppDatabase.getDatabase(application).messageDao().getAllMessagesLive()
        var stored: List<MessageData>? = null
        val observer = Observer<List<MessageData>> { stored = it }
        // The test has no lifecycle owner, so it uses observeForever, and it removes the observer
        // after the first value so later calls start fresh.
        live.observeForever(observer)
        TestSupport.waitFor { stored != null }
        live.removeObserver(observer)
        // The wait above guarantees stored is set before the non-null assertion.
        return stored!!
    }

    /**
     * Events are matched by the name resolved from the string resource, so repeats of one event
     * all count.
     */
    private fun trackedCount(eventId: Int): Int =
        UAirship.shared().analytics.trackedEvents.count { it.eventName == application.getString(eventId) }

    /** Taps the answer with this text on the question's front side, then submits it. */
    private fun answer(activity: ViewPagerActivity, text: String) {
        val root = activity.window.decorView
        TestSupport.tap(root, text)
        // The flip button becomes enabled only once an answer is selected, so the wait keeps the
        // click from landing too early.
        TestSupport.waitFor { root.findViewById<View>(R.id.lbl_flip).isEnabled }
        root.findViewById<View>(R.id.lbl_flip).performClick()
    }

    @Test
    fun questionAskedInTheBackdropIsAnswered() {
        startSession()
        val backdrop = backdrop(openQuestion())

        // The header opens the backdrop, with the suggestions for a question not yet answered
        val suggestions = openSuggestions(backdrop, 1)
        assertEquals("Give me a hint", (suggestions.getChildAt(0) as TextView).text.toString())

        // Blank input is not sent
        send(backdrop, "   ")
        assertEquals(0, trackedCount(R.string.event_ai_assistant_asked_question))
        // Unlike a message that is sent, which empties the field, blank input stays in the field
        // as typed.
        assertEquals("   ", backdrop.requireView().findViewById<EditText>(R.id.chat_input_text).text.toString())

        send(backdrop, "How do I stop infections spreading?")

        assertEquals("", backdrop.requireView().findViewById<EditText>(R.id.chat_input_text).text.toString())
        // Exactly two entries are expected: the user's question, then the assistant's reply.
        TestSupport.waitFor { messages(backdrop).size == 2 }
        val (question, reply) = messages(backdrop)
        assertEquals(MessageData.User.USER, question.user)
        assertEquals("How do I stop infections spreading?", question.content)
        assertEquals(MessageData.User.ASSISTANT, reply.user)
        // The view holder at position 1 holds the reply, whose bubble is a WebView. Its content is
        // checked through the HTML last passed to loadDataWithBaseURL.
        val bubble = backdrop.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .findViewHolderForAdapterPosition(1)!!.itemView.findViewById<WebView>(R.id.chat_bubble_text)
        assertTrue(shadowOf(bubble).lastLoadDataWithBaseURL.data.contains("You asked: \"How do I stop infections spreading?\""))
        // The reply's hint, here the exam tip of the question on screen, heads the backdrop
        TestSupport.waitFor { hint(backdrop) == "Look for the action that protects every client." }
    }

    @Test
    fun homeBackdropOffersTheHomeSuggestions() {
        startSession()
        val backdrop = backdrop(openHome())

        // No flashcard in context: the "home" suggestions, and a tap on one asks it
        val suggestions = openSuggestions(backdrop, 2)
        assertEquals("How am I doing?", (suggestions.getChildAt(1) as TextView).text.toString())
        suggestions.getChildAt(0).performClick()

        TestSupport.waitFor { messages(backdrop).size == 2 }
        assertEquals("What should I study today?", messages(backdrop)[0].content)
        assertEquals(MessageData.User.ASSISTANT, messages(backdrop)[1].user)
    }

    @Test
    fun answeringAQuestionPostsTheEventMessageToTheBackdrop() {
        startSession()
        val activity = openQuestion()
        val backdrop = backdrop(activity)

        // Answering a question is the only action here, so any assistant message must come from
        // that answer event.
        answer(activity, "Performing hand hygiene")

        // Both conditions are needed: the adapter shows the message, and its stored copy has been
        // flagged as viewed.
        TestSupport.waitFor { messages(backdrop).isNotEmpty() && storedMessages().single().viewed }
        val message = messages(backdrop).single()
        assertEquals(MessageData.User.ASSISTANT, message.user)
        assertEquals("Answered Practice Question", message.event_name)
        // config_id 1 ties the message to the configuration that produced it.
        assertEquals(1, message.config_id)
        TestSupport.waitFor { hint(backdrop) == message.hint }
        // Announced once: the viewed flag keeps the next list update from announcing it again
        assertEquals(1, trackedCount(R.string.event_ai_assistant_viewed_event_message_posted))
    }

    @Test
    fun configuredNotificationIsPostedAndShownInTheBackdrop() {
        // The sample notification, due now rather than at its hour of the day
        val productVar = JsonParser.parseString(String(Files.readAllBytes(Paths.get("stubs/server/data/product_vars.json"))))
            .asJsonArray[0].asJsonObject
        val config = JsonParser.parseString(productVar["value"].asString).asJsonObject
        val notification = config["notifications"].asJsonArray[0].asJsonObject
        notification.remove("hour_of_day")
        notification.addProperty("delay_hours", 0)
        productVar.addProperty("value", config.toString())
        // The edited entry must reach the server before startSession, because the sync inside
        // startSession is what fetches it.
        ApiServer.putContent("product_vars", productVar.toString())
        startSession()

        // As the splash screen does once the user has signed in
        Assistant.scheduleAssistantWorker(application)

        // The shadow NotificationManager records what gets posted, so the test can read
        // notifications back.
        val notificationManager = shadowOf(application.getSystemService(NotificationManager::class.java))
        TestSupport.waitFor { notificationManager.allNotifications.isNotEmpty() }
        val stored = storedMessages().single()
        // The notification, posted under id 1, takes the stored message's hint as its title.
        assertEquals(stored.hint, notificationManager.getNotification(1).extras.getString(Notification.EXTRA_TITLE))

        // The next screen with the backdrop shows it as an in-app message and clears the notification
        val activity = openQuestion()
        // The dialog is shown asynchronously, so the test waits for its tag before looking it up.
        TestSupport.waitFor { activity.supportFragmentManager.findFragmentByTag("CustomDialogFragment") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("CustomDialogFragment") as CustomDialogFragment
        assertEquals(stored.hint, dialog.title)
        assertTrue(notificationManager.allNotifications.isEmpty())
    }

    @Test
    fun historyOutlivesTheScreenUntilCleared() {
        startSession()
        val first = openQuestion()
        send(backdrop(first), "How do I stop infections spreading?")
        TestSupport.waitFor { storedMessages().size == 2 }
        // Only the question screen is destroyed and dropped from the list, so tearDown does not
        // close it twice. Its launcher stays open.
        activities.remove(activities.last().also { it.pause().stop().destroy() })

        // Another screen lists the stored history
        val backdrop = backdrop(openQuestion())
        TestSupport.waitFor { messages(backdrop).size == 2 }
        assertEquals("How do I stop infections spreading?", messages(backdrop)[0].content)

        // Clearing empties the adapter and the database alike, as the two checks below confirm.
        backdrop.requireView().findViewById<View>(R.id.action_clear).performClick()
        TestSupport.waitFor { messages(backdrop).isEmpty() }
        assertTrue(storedMessages().isEmpty())
    }

    @Test
    fun failedReplyTakesTheQuestionBack() {
        startSession()
        val backdrop = backdrop(openQuestion())
        // The server stops only after the screen has opened, so content and user are in place and
        // only the request itself fails.
        ApiServer.stop()

        send(backdrop, "How do I stop infections spreading?")

        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == application.getString(R.string.something_went_wrong) }
        // The question the user sent is removed from both the database and the list.
        TestSupport.waitFor { storedMessages().isEmpty() && messages(backdrop).isEmpty() }
    }

    @Test
    fun changedInstructionsOutliveAFailedRequest() {
        startSession()
        // This first request succeeds, so the later ones are made with a stored response id.
        runBlocking { Assistant.askQuestionTask(application, null, "What should I study today?", null, null) }
        val instructions = "Answer in one sentence."
        // Only the instructions change, and the rest of the config is copied unchanged.
        Assistant.setConfig(Assistant.getConfig()!!.copy(instructions = instructions))
        ApiServer.stop()

        // With the server down, this request fails and the saved hash is left untouched.
        runBlocking { Assistant.askQuestionTask(application, null, "What should I study today?", null, null) }
        // Still seen as changed, so the next request sends them despite the stored response id
        assertNotEquals(Assistant.createInstructionHash(instructions), Assistant.getInstructionSavedHash(application))

        TestSupport.startServer()
        // Once the server is back, the request succeeds and saves the hash of the new
        // instructions.
        runBlocking { Assistant.askQuestionTask(application, null, "What should I study today?", null, null) }
        assertEquals(Assistant.createInstructionHash(instructions), Assistant.getInstructionSavedHash(application))
    }
}
