/*
 * Drives the category, quiz and custom quiz screens end to end under Robolectric, against the stub
 * server that setUp starts, syncs content from and signs a new account into. Each test holds a
 * purchase order and may seed do-not-know states with answerDoNotKnow. It then opens a navigation
 * item through open, where FragmentFactory starts a ViewActivity from a bare launcher, reads rows
 * through row and taps them through click. Every activity goes through start, so tearDown can take
 * them all down. click and start idle the main looper, so posted work has run before the next
 * assertion.
 */
package com.qualadex.android.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.slider.Slider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.qualadex.android.AssetHelper
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.TestSupport
import com.qualadex.android.activity.ViewActivity
import com.qualadex.android.activity.ViewPagerActivity
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.FlashcardState
import com.qualadex.android.model.FlashcardStatus
import com.qualadex.android.model.NavigationItemAsset
import com.qualadex.android.model.UserAsset
import com.qualadex.android.model.UserQuizAsset
import com.qualadex.android.sync.SyncUtils
import com.qualadex.stub.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Category lists and custom quizzes as the navigation items of the sample content open them, for a
 * user signed in on the local server: the free plan (Free, "rn") sells Fundamentals and its
 * subcategory; Premium Monthly sells every category and the Custom Quizzes feature.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class CategoriesAndCustomQuizTest {

    /**
     * Application context from Robolectric, set in setUp and used by every helper call and
     * resource string.
     */
    private lateinit var context: Context
    private lateinit var user: UserAsset
    /**
     * Every controller started through start, kept so tearDown can pause, stop and destroy each
     * one; JUnit makes a new instance per test, so it starts empty each time.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // The server must be up before the content edit, the sync and the account calls below,
        // since each of them reaches it.
        TestSupport.startServer()
        // No rate limiting, so what the user may study follows the purchase orders alone.
        val app = JsonParser.parseString(File("stubs/server/data/app.json").readText()).asJsonArray[0].asJsonObject
        app.addProperty("rate_limiting_cycle_credits", 0)
        ApiServer.putContent("app", app.toString())
        TestSupport.routeImagesToServer(context)
        // Syncs only after the app content is replaced and images are routed, so the synced data
        // carries the zero credits and images come from the stub server.
        TestSupport.syncContent(context, Bundle())
        // The account is created on the server first; signing in then returns the UserAsset kept
        // in user for the purchase orders and server calls.
        TestSupport.createAccount("Dana", EMAIL, PASSWORD)
        user = TestSupport.signIn(context, EMAIL, PASSWORD)
    }

    @After
    fun tearDown() {
        // Reversed, so the last activity started, which sits above the ones before it, is taken
        // down first.
        for (controller in controllers.reversed()) {
            controller.pause().stop().destroy()
        }
        TestSupport.stopServer()
    }

    /**
     * Gives the signed-in user the purchase order with this id; tests call it before opening any
     * screen, so the screens read the plan it grants.
     */
    private fun holdPurchaseOrder(purchaseOrderId: Int) = TestSupport.holdPurchaseOrder(context, user, purchaseOrderId)

    /** The question answered "do not know" in the category. */
    private fun answerDoNotKnow(flashcardId: Int, categoryId: Int) {
        // Saved with the red status and correct set to false; the tests below show that the
        // do-not-know filter and the builder's unanswered count both react to such a state.
        AssetHelper.saveState(context, FlashcardState().apply {
            this.flashcardId = flashcardId
            this.categoryId = categoryId
            flashcardStatusId = FlashcardStatus.getInstance(context).red
            correct = false
            mobileCreatedAt = System.currentTimeMillis()
        })
    }

    private fun idle() {
        // Runs main-looper tasks due within the next 100 ms of fake time, so short delayed posts
        // from clicks and setup have run; tasks posted further ahead stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** Opens the navigation item of the sample content from a screen, as the app does, and starts the activity it asks for. */
    private fun open(navigationItemId: Int): ActivityController<ViewActivity> {
        // A bare FragmentActivity serves as the screen the navigation starts from; it hosts
        // nothing itself and only records the activity FragmentFactory starts.
        val launcher = start(Robolectric.buildActivity(FragmentActivity::class.java)).get()
        // Loaded from the synced content, so the id must exist in the sample data; otherwise the
        // !! fails the test.
        FragmentFactory.setFragment(launcher, AssetHelper.loadNavigationItem(context, navigationItemId)!!)
        // Robolectric records started activities instead of launching them, so the next one is
        // read here and built by hand.
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(ViewActivity::class.java.name, intent.component!!.className)
        return start(Robolectric.buildActivity(ViewActivity::class.java, intent))
    }

    /**
     * Registers the controller before setup, so tearDown also covers an activity whose setup
     * throws; setup then takes it through create, start and resume.
     */
    private fun <T : Activity> start(controller: ActivityController<T>): ActivityController<T> {
        controllers.add(controller)
        controller.setup()
        idle()
        return controller
    }

    /**
     * The fragment in the activity's R.id.container, or null while none is attached.
     */
    private fun fragment(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.container)

    /** The row of the list on screen, once it is bound. */
    private fun row(activity: FragmentActivity, position: Int): View {
        // The list is looked up again on every call, because a click may change the fragment in
        // the container and leave an older RecyclerView behind.
        val recyclerView = fragment(activity)!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // RecyclerView binds rows on a later layout pass, so right after setup or a click the
        // holder can still be missing; waiting avoids a null on the next line.
        TestSupport.waitFor { recyclerView.findViewHolderForAdapterPosition(position) != null }
        return recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads the current text of the TextView with this id inside view; any other id makes the call
     * throw.
     */
    private fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    private fun click(view: View) {
        // performClick runs the listener at once; idle then lets work the listener posted
        // complete.
        view.performClick()
        idle()
    }

    @Test
    fun categoryListShowsProgressFiltersAndStartsTheQuestions() {
        // Free plan, and question 101 answered do-not-know in category 1, so the filter below has
        // exactly one question to count.
        holdPurchaseOrder(1)
        answerDoNotKnow(101, 1)
        // Practice Questions (flashcard_categories of Practice Questions, category type 1)
        val activity = open(2).get()
        assertTrue(fragment(activity) is CategoriesHeaderFragment)

        // The filter header, then Fundamentals (4 unanswered of its own, 3 in its subcategory)
        // and Pharmacology, which the free plan does not sell.
        val fundamentals = row(activity, 1)
        assertEquals("Fundamentals", text(fundamentals, R.id.title))
        // 7 counts 4 own questions plus 3 in the subcategory with no filter chosen, so 101's
        // do-not-know state does not lower it.
        assertEquals("7", text(fundamentals, R.id.count))
        assertEquals(View.GONE, fundamentals.findViewById<View>(R.id.lock_icon).visibility)
        // Row 2 is Pharmacology, locked because the free plan does not sell it.
        assertEquals(View.VISIBLE, row(activity, 2).findViewById<View>(R.id.lock_icon).visibility)

        // The filter sits in the header at row 0. Once it is chosen, Fundamentals counts only its
        // do-not-know questions, so 7 drops to 1 (question 101), and the header shows the same 1.
        click(row(activity, 0).findViewById(R.id.filter_do_not_know))
        assertEquals("1", text(row(activity, 1), R.id.count))
        assertEquals("1", text(row(activity, 0), R.id.filter_do_not_know_count))

        // Fundamentals opens its subcategories under "All Fundamentals", which starts the
        // questions of the category and its subcategory.
        click(row(activity, 1))
        // Row 1 is re-read after the click, because the list now shows the subcategories with All
        // Fundamentals at that position.
        val all = row(activity, 1)
        assertEquals("All Fundamentals", text(all, R.id.title))
        click(all)
        // Tapping it starts ViewPagerActivity directly; the questions travel as a parcelable list
        // in the bundle under KEY_INTENT_EXTRA.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ViewPagerActivity::class.java.name, intent.component!!.className)
        val questions = intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA)!!
            .getParcelableArrayList<FlashcardAsset>(FragmentFactory.KEY_ASSETS)!!
        // 7 again: the category's 4 and its subcategory's 3, with the answered 101 included.
        assertEquals(7, questions.size)
    }

    @Test
    fun unansweredOfACategoryWithEveryQuestionAnsweredStartsThemAll() {
        holdPurchaseOrder(1)
        // Safety and Infection Control's three questions
        for (flashcardId in listOf(103, 110, 112)) answerDoNotKnow(flashcardId, 3)
        // No list screen is opened; the item is built by hand with the flashcard_category
        // destination and resource 3, so the factory's choice for a fully answered category is
        // tested directly.
        val launcher = start(Robolectric.buildActivity(FragmentActivity::class.java)).get()

        FragmentFactory.setFragment(launcher, NavigationItemAsset().apply { navigationDestination = "flashcard_category"; resourceId = 3 })

        // With no unanswered question left, all 3 answered questions go to the pager rather than
        // none.
        val intent = shadowOf(launcher).nextStartedActivity
        assertEquals(ViewPagerActivity::class.java.name, intent.component!!.className)
        assertEquals(3, intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA)!!
            .getParcelableArrayList<FlashcardAsset>(FragmentFactory.KEY_ASSETS)!!.size)
    }

    @Test
    fun quizListShowsEachQuizStatusAndStartsTheQuiz() {
        // Premium Monthly, which sells the quiz category.
        holdPurchaseOrder(2)
        // Quizzes (quiz_categories of category type 2)
        val activity = open(3).get()
        // Quizzes show in CategoriesFragment with no filter header, which is why the first quiz is
        // row 0.
        assertTrue(fragment(activity) is CategoriesFragment)

        val quiz = row(activity, 0)
        assertEquals("Practice Quiz 1", text(quiz, R.id.title))
        // A quiz with no saved state shows the not started text as its description.
        assertEquals(context.getString(R.string.not_started), text(quiz, R.id.description))
        click(quiz)
        assertEquals(ViewPagerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** The quizzes the server holds for the user. */
    private fun serverQuizzes(): List<JsonObject> =
        JsonParser.parseString(TestSupport.callServer("GET", "/api/v3/user_quizzes", user, null).body)
            .asJsonObject.getAsJsonArray("assets").map { it.asJsonObject }

    /**
     * Finds the shown dialog by its CustomDialogFragment tag; if none is showing, the cast fails.
     */
    private fun dialogButton(activity: FragmentActivity, buttonId: Int): View =
        (activity.supportFragmentManager.findFragmentByTag("CustomDialogFragment") as DialogFragment)
            .requireDialog().findViewById(buttonId)

    /**
     * Content of the last popup window shown, such as a row's options menu.
     */
    private fun latestPopup(): View = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

    /** The list's "+" starts the builder in an activity of its own, for request 74; the list goes to the back. */
    private fun startBuilder(listController: ActivityController<ViewActivity>): ShadowActivity.IntentForResult {
        val list = listController.get()
        // Clicks the + menu item as the toolbar would, and the list then asks for a result.
        shadowOf(list).clickMenuItem(R.id.action_add)
        val builderStart = shadowOf(list).nextStartedActivityForResult
        // The request code the list uses for the builder; the upgrade case in the last test gets
        // 83 instead.
        assertEquals(74, builderStart.requestCode)
        // Pausing and stopping the list mirrors it going behind the builder; the builder test
        // restarts it later to see the new quiz.
        listController.pause().stop()
        return builderStart
    }

    /** Creates the quiz, going on with fewer questions when the builder says there are not as many. */
    private fun create(builder: FragmentActivity) {
        click(builder.findViewById(R.id.continue_button))
        // The dialog is looked up right after the click's idle; when it is absent, the create has
        // already gone ahead.
        if (builder.supportFragmentManager.findFragmentByTag("CustomDialogFragment") != null) {
            click(dialogButton(builder, R.id.button_positive))
        }
    }

    /** Whether the latest dialog shows the text. */
    private fun latestDialogShows(text: String): Boolean {
        val found = ArrayList<View>()
        // Searches the whole view tree of the latest dialog for views whose text contains the
        // given text, ignoring case.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.isNotEmpty()
    }

    @Test
    fun builderCreatesAQuizOnTheServerThatTheListShowsAndOpens() {
        // Premium plan for the Custom Quizzes feature, one do-not-know state so that unanswered
        // counts differ from totals, and online so the builder can post the quiz.
        holdPurchaseOrder(2)
        answerDoNotKnow(101, 1)
        TestSupport.goOnline(context)
        // Custom Quizzes (custom_quiz)
        val listController = open(13)
        val list = listController.get()
        assertTrue(fragment(list) is CustomQuizListFragment)

        val builderStart = startBuilder(listController)
        // The builder runs in its own ViewActivity, built from the intent the list started, so the
        // list learns of the quiz only through the activity result.
        val builder = start(Robolectric.buildActivity(ViewActivity::class.java, builderStart.intent)).get()
        assertTrue(fragment(builder) is CustomQuizBuilderStepOneFragment)

        // Step one: the libraries of the 13 practice questions; one is answered "do not know".
        assertEquals("13", text(row(builder, 0), R.id.count))
        // Row 0 counted all 13 practice questions; row 1, Unanswered, counts 12, which is 13 minus
        // question 101.
        val unanswered = row(builder, 1)
        assertEquals(context.getString(R.string.unanswered), text(unanswered, R.id.title))
        assertEquals("12", text(unanswered, R.id.count))
        click(unanswered)
        click(builder.findViewById(R.id.continue_button))

        // Step two: the categories count the unanswered questions only.
        assertTrue(fragment(builder) is CustomQuizBuilderStepTwoFragment)
        // Row 0 sums the categories below it: 7 in Fundamentals plus 5 in the other makes 12.
        assertEquals("12", text(row(builder, 0), R.id.count))
        val fundamentals = row(builder, 1)
        assertEquals("Fundamentals", text(fundamentals, R.id.title))
        assertEquals("7", text(fundamentals, R.id.count))
        assertEquals("5", text(row(builder, 2), R.id.count))
        click(fundamentals)
        click(builder.findViewById(R.id.continue_button))

        // Step three: the summary (library title, Unanswered, categories title, Fundamentals);
        // the subject sheet narrows Fundamentals to its subcategory.
        assertTrue(fragment(builder) is CustomQuizBuilderStepThreeFragment)
        // Summary rows: 0 is the library title, 1 is Unanswered with Fundamentals' 7, 2 is the
        // categories title and 3 is Fundamentals.
        assertEquals("7", text(row(builder, 1), R.id.count))
        // The options menu of the Fundamentals row opens a popup whose subjects item shows the
        // bottom sheet.
        click(row(builder, 3).findViewById(R.id.options_menu))
        click(latestPopup().findViewById(R.id.subjects))
        val sheet = (builder.supportFragmentManager.findFragmentByTag("CustomQuizSubjectBottomSheetDialogFragment") as DialogFragment).requireDialog()
        // Clear all comes first, so that only the subcategory at position 1 is chosen when the
        // sheet closes.
        click(sheet.findViewById(R.id.clear_all))
        val subjects = sheet.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals("Safety and Infection Control", text(subjects.findViewHolderForAdapterPosition(1)!!.itemView, R.id.title))
        click(subjects.findViewHolderForAdapterPosition(1)!!.itemView)
        click(sheet.findViewById(R.id.select_subjects))
        // The Fundamentals row's description now counts 1 subject.
        assertEquals(context.getString(R.string.x_subjects, 1), text(row(builder, 3), R.id.description))

        // A quiz needs a name: Create stays disabled without one.
        val name = builder.findViewById<EditText>(R.id.test_name)
        val create = builder.findViewById<View>(R.id.continue_button)
        // The button's enabled state follows the text with no idle in between, so it changes as
        // the text changes.
        name.setText("")
        assertFalse(create.isEnabled)
        name.setText("Safety drill")
        assertTrue(create.isEnabled)
        // Asks for 2 of the subcategory's 3 questions and picks the test type; the server copy is
        // checked for the matching flag below.
        builder.findViewById<Slider>(R.id.questions_slider).value = 2f
        builder.findViewById<MaterialButtonToggleGroup>(R.id.test_type_group).check(R.id.test_button)
        create(builder)
        // The builder finishes itself once the server has accepted the quiz.
        TestSupport.waitFor { builder.isFinishing }

        // single() also fails if more than one quiz reached the server.
        val quiz = serverQuizzes().single()
        assertEquals("Safety drill", quiz.get("quiz_name").asString)
        assertTrue(quiz.get("review_after_finish").asBoolean)
        val questions = quiz.getAsJsonArray("product_association_ids").map { it.asInt }
        // Two ids, one per question the slider asked for.
        assertEquals(2, questions.size)
        // The product associations of Safety and Infection Control's questions.
        assertTrue(listOf(6, 7, 8).containsAll(questions))

        // The list's activity gets the quiz back and opens its questions, then lists it.
        assertEquals(Activity.RESULT_OK, shadowOf(builder).resultCode)
        // Robolectric does not deliver results by itself, so the builder's result intent is handed
        // to the list under the original request.
        shadowOf(list).receiveResult(builderStart.intent, Activity.RESULT_OK, shadowOf(builder).resultIntent)
        idle()
        // The list answers the result by starting the new quiz in the pager with its 2 questions.
        val quizStart = shadowOf(list).nextStartedActivity
        assertEquals(ViewPagerActivity::class.java.name, quizStart.component!!.className)
        assertEquals(2, quizStart.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA)!!
            .getParcelableArrayList<FlashcardAsset>(FragmentFactory.KEY_ASSETS)!!.size)
        // Bringing the list back to the front reloads it; the new quiz is its only row and is not
        // started yet.
        listController.restart().resume()
        idle()
        val quizRow = row(list, 0)
        assertEquals("Safety drill", text(quizRow, R.id.title))
        assertEquals(context.getString(R.string.not_started), text(quizRow, R.id.description))
    }

    @Test
    fun aQuizThatCannotBeCreatedLeavesTheBuilderOpenWithTheError() {
        holdPurchaseOrder(2)
        // Never online in this test, so the first create fails before anything is sent.
        val builder = start(Robolectric.buildActivity(ViewActivity::class.java, startBuilder(open(13)).intent)).get()
        // Step one is passed as it stands, step two picks row 1, and the third continue reaches
        // the summary, where the same button creates the quiz.
        click(builder.findViewById(R.id.continue_button))
        click(row(builder, 1))
        click(builder.findViewById(R.id.continue_button))
        val create = builder.findViewById<View>(R.id.continue_button)

        // Offline: nothing is sent.
        create(builder)
        // The internet message is shown, and Create is usable again for another try.
        assertTrue(latestDialogShows(context.getString(R.string.check_your_internet_connection)))
        assertTrue(create.isEnabled)

        // The server refuses a name of blanks.
        TestSupport.goOnline(context)
        // A name of three blanks is sent this time, and the server refuses it.
        builder.findViewById<EditText>(R.id.test_name).setText("   ")
        create(builder)
        // Create turning enabled again marks the end of the failed request; the builder stays open
        // and no quiz is stored on the server.
        TestSupport.waitFor { create.isEnabled }
        assertTrue(latestDialogShows(context.getString(R.string.something_went_wrong)))
        assertFalse(builder.isFinishing)
        assertTrue(serverQuizzes().isEmpty())
    }

    @Test
    fun deletingAQuizRemovesItHereAndOnTheServer() {
        holdPurchaseOrder(2)
        TestSupport.goOnline(context)
        // A quiz made on another device.
        TestSupport.callServer("POST", "/api/v3/user_quizzes", user,
            "{\"user_quiz_asset\": {\"quiz_name\": \"Week 1\", \"review_after_finish\": false, \"product_association_ids\": [1, 2]}}")
        // Downloads the user's quizzes into the local database, so the list shows the one made
        // through the server call.
        SyncUtils.downloadStates(context, user, UserQuizAsset::class.java)
        val list = open(13).get()

        click(row(list, 0).findViewById(R.id.options_menu))
        val items = latestPopup().findViewById<ViewGroup>(R.id.items_holder)
        // Delete is the last item of the row's popup; the confirmation dialog's positive button
        // carries it out.
        click(items.getChildAt(items.childCount - 1))
        click(dialogButton(list, R.id.button_positive))

        // The list empties at once, while the server deletion is awaited on its own and the local
        // quizzes are checked as gone.
        assertEquals(0, fragment(list)!!.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        TestSupport.waitFor { serverQuizzes().isEmpty() }
        assertTrue(AssetHelper.loadUserQuizzesWithStates(context, false).isEmpty())
    }

    @Test
    fun withoutTheCustomQuizzesFeatureTheListOffersTheUpgrade() {
        // Free plan, so the Custom Quizzes feature is not sold.
        holdPurchaseOrder(1)
        val list = open(13).get()

        shadowOf(list).clickMenuItem(R.id.action_add)
        // Without the feature, the + asks for result 83 instead of the builder's 74.
        assertEquals(83, shadowOf(list).nextStartedActivityForResult.requestCode)
    }

    companion object {
        /**
         * Credentials created in setUp and used to sign in.
         */
        private const val EMAIL = "dana@example.com"
        private const val PASSWORD = "password1"
    }
}
