/*
 * Opens the app's content screens the way FragmentFactory routes them, then checks what each
 * screen shows and where its taps lead. Most tests first call startSession, which syncs the sample
 * content and registers a user. open hands a navigation item to FragmentFactory from a bare
 * launcher activity and builds whatever activity that started. startNext does the same for each
 * later start and records the controller, so tearDown can take it down before stopping the server.
 * The text helpers flatten views into strings, and rows reads only the rows that have a view
 * holder.
 */
package com.qualadex.android.content;

import static com.qualadex.android.TestSupport.navigationItem;
import static com.qualadex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.TestSupport;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.activity.AssetDescriptionActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fragment.ChecklistFragment;
import com.qualadex.android.fragment.FlashcardContainerFragment;
import com.qualadex.android.fragment.LibraryFragment;
import com.qualadex.android.fragment.LibraryListFragment;
import com.qualadex.android.fragment.PlayerFragment;
import com.qualadex.android.fragment.ProgressFragment;
import com.qualadex.android.fragment.TodoListFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TodoListItemState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.WidgetSocialProofConfig;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.viewmodel.SocialProofViewModel;
import com.qualadex.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The content screens that FragmentFactory opens, each from its navigation item in the activity
 * FragmentFactory picks, with the sample content synced from the local server and a signed-in
 * user. The screen is tall, so that every row of a list is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class ContentScreensTest {

    private Context context;
    /**
     * Set only by startSession. It is read later when a test loads state saved for this user.
     */
    private UserAsset user;
    /**
     * Holds the activities built by startNext, in build order. resume finds its activity here, so
     * an activity built any other way cannot be resumed through it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Only the server starts here. Content and the user come later from startSession, so a
        // test can first change what the server serves, as the attachments test does.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Every recorded activity was fully set up, so it can be paused, stopped and
            // destroyed.
            controller.pause().stop().destroy();
        }
        TestSupport.stopServer();
    }

    /** Syncs the sample content and signs a new user up, as the app does on a first start. */
    private void startSession() {
        // Images are routed to the local server before the sync, so screens that load images ask
        // that server for them.
        TestSupport.routeImagesToServer(context);
        TestSupport.syncContent(context, new Bundle());
        // The registered user is kept for tests that read per-user state.
        user = TestSupport.registerUser(context, "dana@example.com", "secret-123");
        // Rebuilds purchase orders now, for the new user, so lock icons and upgrade prompts
        // reflect this user's orders when screens open.
        PurchaseOrderHelper.getInstance(context).recreateNow();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, such as fragment transactions and
        // posted view work. Background loads are awaited with waitFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A navigation item of the sample, as the menus load it. */
    private NavigationItemAsset sampleNavigationItem(int id) {
        NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(context, id);
        // Fails at once if the id is not in the synced content, rather than passing null to
        // FragmentFactory.
        assertNotNull(navigationItemAsset);
        return navigationItemAsset;
    }

    /** Opens the navigation item from a screen as the app does, and starts the activity it asks for. */
    private <T extends Activity> T open(NavigationItemAsset navigationItemAsset, Class<T> activityClass) {
        // FragmentFactory starts the item's activity from this bare FragmentActivity. The launcher
        // is not recorded, so tearDown does not take it down.
        FragmentActivity launcher = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentFactory.setFragment(launcher, navigationItemAsset);
        return startNext(launcher, activityClass);
    }

    /** Starts the activity that the screen started last, checking its class. */
    private <T extends Activity> T startNext(Activity from, Class<T> activityClass) {
        // Idles first, so a start posted to the main looper has happened before the
        // started-activity queue is read.
        idle();
        // getNextStartedActivity removes the intent, so two calls to startNext read two different
        // starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // Compares full class names, so the test fails with both names when FragmentFactory routes
        // to a different activity.
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        controllers.add(controller);
        // The activity is fully set up and recorded, so resume can later find it and tearDown can
        // destroy it.
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    private static Fragment screen(FragmentActivity activity) {
        // The fragment currently in the container. Tests call this again after each transaction,
        // because the container's fragment changes.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The texts shown in each row of the list that is laid out, joined with " | ". */
    private static List<String> rows(View root) {
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        // Walks every adapter position but keeps only positions that have a holder. A row that is
        // not laid out is skipped without a gap, so the result can be shorter than the item count.
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                rows.add(String.join(" | ", texts(holder.itemView)));
            }
        }
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view adds nothing, and neither do its children, so a GONE group hides every
        // text under it.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // A non-empty text view is taken whole, with its surrounding whitespace trimmed. Anything
        // that is neither a visible text view nor a group adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The rows of a list that loads in the background, once it has this many. */
    private static List<String> loadedRows(View root, int count) {
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        // Waits until the adapter holds exactly this many items, then idles so the rows are bound
        // and laid out before they are read.
        waitFor(() -> recyclerView.getAdapter().getItemCount() == count);
        idle();
        return rows(root);
    }

    /** The laid out row of the list whose first text is this one, or null. */
    private static View findRow(View root, String title) {
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            // An indexOf of 0 means the row's first text is the title. A row where the title is
            // only a later text does not match, and the first match in adapter order wins.
            if (holder != null && texts(holder.itemView).indexOf(title) == 0) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static View row(View root, String title) {
        View row = findRow(root, title);
        // The failure message lists every laid-out row, so a missing title shows what the list
        // held instead.
        assertNotNull("no row " + title + " in " + rows(root), row);
        return row;
    }

    /** Whether the row with this title is laid out and checked. */
    private static boolean checked(View root, String title) {
        View row = findRow(root, title);
        // A row that is not laid out counts as unchecked instead of failing. The row's checkbox
        // view must be a CheckBox, or the cast throws.
        return row != null && ((CheckBox) row.findViewById(R.id.checkbox)).isChecked();
    }

    /** Shows the screen again, as on a return to it. */
    private void resume(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                // Pause then resume runs the screen's resume work, as a return from another screen
                // would. The idle that follows lets any refresh that was posted run.
                controller.pause().resume();
                idle();
                return;
            }
        }
        // Reached only when the activity was not built by startNext.
        throw new AssertionError("not started: " + activity);
    }

    @Test
    public void libraryListsItsTagsWithTheirAssets() {
        startSession();
        // The library item opens in ViewActivity with LibraryFragment in its container.
        ViewActivity activity = open(navigationItem("library", 0), ViewActivity.class);
        Fragment library = screen(activity);
        assertTrue(library instanceof LibraryFragment);

        // The secondary tags of the one primary tag, in tagging order, each with its assets by
        // title.
        assertEquals(Arrays.asList(
                "Infection control | View all (3) | Hand hygiene in six steps | Infection control basics | Start here",
                "Medications | View all (3) | Medication administration rights | Normal breath sounds | The rights of medication administration"),
                rows(library.requireView()));

        // "View all" lists the tag's assets in the same activity; an asset opens its description.
        row(library.requireView(), "Medications").findViewById(R.id.view_all).performClick();
        // Runs the fragment transaction the "View all" click queued, so the tag's list replaces
        // the library in the same container.
        idle();
        // The container is read again here, since the library fragment is no longer there.
        Fragment list = screen(activity);
        assertTrue(list instanceof LibraryListFragment);
        // Three rows, matching the "View all (3)" count the library showed for Medications.
        assertEquals(3, rows(list.requireView()).size());
        row(list.requireView(), "Normal breath sounds").performClick();
        // Tapping an asset starts AssetDescriptionActivity from the same ViewActivity, and the
        // description is titled with the asset's name.
        AssetDescriptionActivity description = startNext(activity, AssetDescriptionActivity.class);
        assertEquals("Normal breath sounds", description.getSupportActionBar().getTitle().toString());

        // The description tells where the asset comes from.
        description.findViewById(R.id.content_source_name).performClick();
        // The source name opens one more ViewActivity. texts collects every visible label on it:
        // the source's name and its description.
        ViewActivity contentSource = startNext(description, ViewActivity.class);
        assertEquals(Arrays.asList("Study App Editorial", "Written and reviewed by the editorial team."),
                texts(screen(contentSource).requireView()));
    }

    @Test
    public void topicAndCaseStudyShowTheirContent() {
        startSession();
        // A topic opens from a topic list with its content and its subtopics.
        ViewActivity topicActivity = open(navigationItem("topic", 1), ViewActivity.class);
        // contains is used instead of equality because the topic screen also shows other texts,
        // such as titles.
        assertTrue(screen(topicActivity) instanceof TopicFragment);
        List<String> topic = texts(screen(topicActivity).requireView());
        assertTrue(topic.toString(), topic.contains("Infection spreads through a chain: agent, reservoir, exit, route, entry and host. Breaking any link stops it."));
        // A subtopic's title appears among the topic's texts.
        assertTrue(topic.toString(), topic.contains("Personal protective equipment"));

        // The case studies of their category type; a case shows its topics and begins its questions.
        ViewActivity list = open(navigationItem("interactive_case_studies", 7), ViewActivity.class);
        // Exactly one case study of this category type, shown with its status.
        assertEquals(Arrays.asList("Medication error case | Not started"), rows(screen(list).requireView()));
        row(screen(list).requireView(), "Medication error case").performClick();
        InteractiveCaseStudyActivity caseStudy = startNext(list, InteractiveCaseStudyActivity.class);
        assertTrue(texts(screen(caseStudy).requireView()).contains("Right client, medication, dose, route and time, plus right documentation."));
        // The case screen's Begin button starts the question pager directly. The pager is not
        // built here; only its intent is checked.
        TextView begin = caseStudy.findViewById(R.id.begin_button);
        assertEquals("Begin", begin.getText().toString());
        begin.performClick();
        idle();
        Intent questions = shadowOf(caseStudy).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), questions.getComponent().getClassName());
        // The intent's bundle carries the case's two questions under KEY_ASSETS.
        assertEquals(2, questions.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelableArrayList(FragmentFactory.KEY_ASSETS).size());
    }

    @Test
    public void attachmentsAreListedAndThePlayerPlaysOne() throws IOException {
        // The media goes to the local server as well, by the rule NetworkClient applies.
        JsonObject audio = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/attachments.json"))))
                .getAsJsonArray().get(5).getAsJsonObject();
        // One served attachment gets its url rewritten by NetworkClient's rule. The file is read
        // by a relative path, so the test must run with the module directory as its working
        // directory.
        audio.addProperty("url", NetworkClient.Companion.overrideUrl(audio.get("url").getAsString()));
        // The rewritten object goes to the server before startSession, so the sync that follows
        // stores the rewritten url.
        ApiServer.putContent("attachments", audio.toString());
        startSession();

        ViewActivity attachments = open(navigationItem("attachments", 4), ViewActivity.class);
        // The four attachments, in the order the list shows them.
        assertEquals(Arrays.asList("Hand hygiene in six steps", "Normal adult vital signs",
                "The rights of medication administration", "Contact, droplet and airborne precautions"),
                rows(screen(attachments).requireView()));

        // Started, the player is prepared with the attachment's URL and plays; stopped, it is released.
        FragmentActivity launcher = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentFactory.setFragment(launcher, navigationItem("internal_player", 6));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), intent.getComponent().getClassName());
        // Only create and start run, not resume, so the player state checked next is what starting
        // the screen gives.
        ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class, intent).create().start();
        assertTrue(screen(controller.get()) instanceof PlayerFragment);
        PlayerView playerView = controller.get().findViewById(R.id.player_view);
        Player player = playerView.getPlayer();
        // The player's current media item points at the url stored for that attachment.
        assertEquals(AssetHelper.loadAttachment(context, 6).getUrl(), player.getCurrentMediaItem().localConfiguration.uri.toString());
        // Buffering with play-when-ready set means the player is prepared and will play as soon as
        // media arrives.
        assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
        // Finishes the launch, then pauses and stops. After the stop, the view no longer holds a
        // player.
        controller.postCreate(null).resume().pause().stop();
        assertNull(playerView.getPlayer());
        // This controller is not recorded, so the test destroys it itself.
        controller.destroy();
    }

    @Test
    public void learningModuleShowsItsSections() {
        startSession();
        // One module is listed, with its item count.
        ViewActivity list = open(navigationItem("learning_modules", 6), ViewActivity.class);
        assertEquals(Arrays.asList("Safe medication practice | 1 item"), rows(screen(list).requireView()));

        row(screen(list).requireView(), "Safe medication practice").performClick();
        LearningModuleActivity module = startNext(list, LearningModuleActivity.class);
        // The module screen is read from its content root, since rows only needs the first list
        // anywhere beneath the root.
        View content = module.findViewById(android.R.id.content);
        // The module's header row, its item with its summary, and a row for the section's topic.
        assertEquals(Arrays.asList("Safe medication practice | Give medications safely.",
                "The rights of medication administration | Read the rights.", "Topic"), rows(content));

        // A section's topic opens as a topic.
        row(content, "Topic").performClick();
        // The topic row opens a ViewActivity showing that topic's title.
        ViewActivity topic = startNext(module, ViewActivity.class);
        assertTrue(texts(screen(topic).requireView()).contains("Medication administration rights"));
    }

    @Test
    public void searchFindsQuestionsAndTopicsByText() {
        startSession();
        // Item 10 of the synced navigation items opens SearchActivity.
        SearchActivity search = open(sampleNavigationItem(10), SearchActivity.class);
        View emptyState = search.findViewById(R.id.empty_state);
        TextView emptyTitle = search.findViewById(R.id.blank_state_title);
        // Before any query, the list has no laid-out rows and the empty state invites a search.
        assertTrue(rows(search.findViewById(android.R.id.content)).isEmpty());
        assertEquals(View.VISIBLE, emptyState.getVisibility());
        assertEquals("Search the content", emptyTitle.getText().toString());

        EditText searchText = search.findViewById(R.id.search_text);
        // The question is in two categories and is listed once, then the topic.
        searchText.setText("dose");
        // Setting the text runs the search. Idling lets the results arrive before rows reads them.
        idle();
        assertEquals(Arrays.asList("A client weighing 25 kg is prescribed 0.5 mg/kg. How many mg is the dose? | Practice questions",
                "Medication administration rights | Topic"), rows(search.findViewById(android.R.id.content)));
        // With results, the empty state is GONE.
        assertEquals(View.GONE, emptyState.getVisibility());

        // A query with no match clears the list and shows the empty state again, retitled "No
        // results".
        searchText.setText("zebra");
        idle();
        assertTrue(rows(search.findViewById(android.R.id.content)).isEmpty());
        assertEquals(View.VISIBLE, emptyState.getVisibility());
        assertEquals("No results", emptyTitle.getText().toString());
    }

    @Test
    public void checklistItemIsCompletedAndSaved() {
        startSession();
        // As the checklist widget opens it.
        NavigationItemAsset navigationItemAsset = navigationItem("internal_checklist", 0);
        navigationItemAsset.getExtraBundle().putParcelable("checklist_asset", AssetHelper.loadChecklist(context, 1));
        ViewActivity activity = open(navigationItemAsset, ViewActivity.class);
        ChecklistFragment checklist = (ChecklistFragment) screen(activity);
        // The items load in the background, so the test waits for three rows. The rows are in the
        // order the screen sorts them.
        assertEquals(Arrays.asList("Answer 5 practice questions", "Set a daily study goal", "Take the app tour"),
                loadedRows(checklist.requireView(), 3));
        assertFalse(checked(checklist.requireView(), "Set a daily study goal"));

        // Setting a study goal completes its item; the list shows it on return and the state is
        // saved for the upload.
        StudyGoalHelper.setUserStudyGoal(context, 20, true);
        // Returning to the screen makes it recompute its items. The check is polled because that
        // runs in the background.
        resume(activity);
        waitFor(() -> checked(checklist.requireView(), "Set a daily study goal"));
        // The list still has three items, and the completed one stays listed.
        assertEquals(3, rows(checklist.requireView()).size());
        assertFalse(checked(checklist.requireView(), "Take the app tour"));
        ChecklistState state = AssetHelper.loadChecklist(context, 1).getChecklistState();
        // Exactly one item is marked complete. Its state is not synced yet, so it waits for the
        // next upload.
        assertEquals(Arrays.asList(2), state.getCompletedChecklistItemIds());
        assertFalse(state.isSynced());
    }

    @Test
    public void todoItemIsCompletedAndSaved() {
        startSession();
        // The first to-do list, as the app makes it once the user has started.
        TodoListHelper.generateTodoList(context, "main", true);
        // As the to-do list widget opens it.
        ViewActivity activity = open(navigationItem("todo_list", 1), ViewActivity.class);
        // The first item shows its progress as answered over asked, 0 / 10.
        TodoListFragment todoList = (TodoListFragment) screen(activity);
        assertEquals(Arrays.asList("Answer 10 practice questions | 0 / 10", "Answer the question of the day", "Open the reference topics"),
                rows(todoList.requireView()));

        // The item opens what it asks for, which completes it; the list shows it on return and the
        // state is saved for the upload.
        row(todoList.requireView(), "Open the reference topics").performClick();
        // The reference topics item opens a SearchActivity with three topics.
        SearchActivity topics = startNext(activity, SearchActivity.class);
        assertEquals(3, rows(topics.findViewById(android.R.id.content)).size());
        resume(activity);
        // After the return, the list is read again at once, with no polling, and the opened item
        // is checked.
        assertEquals(3, rows(todoList.requireView()).size());
        assertTrue(checked(todoList.requireView(), "Open the reference topics"));
        assertFalse(checked(todoList.requireView(), "Answer the question of the day"));
        TodoListItemState saved = null;
        // Scans this user's to-do states, including unsynced ones, for item 3. If there are
        // several, the last one wins.
        for (TodoListItemState state : AssetHelper.loadTodoListItemStates(context, user, false)) {
            if (state.getTodoListItemId() == 3) {
                saved = state;
            }
        }
        // The item has a completion time and is not synced yet.
        assertFalse(saved.getCompletedAt().isEmpty());
        assertFalse(saved.isSynced());
    }

    @Test
    public void progressShowsTheResultsOfEachCategory() {
        startSession();
        // Item 8 of the synced navigation items opens ProgressFragment.
        ViewActivity activity = open(sampleNavigationItem(8), ViewActivity.class);
        ProgressFragment progress = (ProgressFragment) screen(activity);
        // Each category row shows questions answered over its question total, and nothing is
        // answered yet.
        assertEquals(Arrays.asList("Fundamentals | 0 / 8", "Pharmacology | 0 / 5"), loadedRows(progress.requireView(), 2));

        // Questions answered and tagged, as the question pager saves them: one of Fundamentals and
        // one of its subcategory count for Fundamentals.
        FlashcardStatus status = FlashcardStatus.getInstance(context);
        // Green and red both count as answered, so Fundamentals goes from 0 / 8 to 2 / 8,
        // whichever status each answer gets.
        tag(1, 101, status.green);
        tag(3, 103, status.red);
        // The return reloads progress in the background, so the new row is polled for before the
        // whole list is compared.
        resume(activity);
        waitFor(() -> rows(progress.requireView()).contains("Fundamentals | 2 / 8"));
        assertEquals(Arrays.asList("Fundamentals | 2 / 8", "Pharmacology | 0 / 5"), rows(progress.requireView()));
    }

    /**
     * Answers the question and tags it with the status, as the question pager does: the question
     * starts with a new state, which is saved with the answer; then waits for the save.
     */
    private void tag(int categoryId, int flashcardId, int flashcardStatusId) {
        // Loads the question in its category. The boolean arguments are passed the same way as
        // when the pager loads it.
        FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, flashcardId, categoryId, true, false, false, false);
        // Gives the question a fresh state first, so the status saved below starts from nothing.
        FlashcardContainerFragment.resetFlashcard(context, flashcardAsset, false);
        flashcardAsset.setFlashcardStatusId(flashcardStatusId);
        AssetHelper.updateFlashcardState(context, flashcardAsset, flashcardStatusId, true, null, null, null);
        // The update is not awaited by the call itself, so the stored state is polled until it
        // reads back with this status.
        waitFor(() -> AssetHelper.loadFlashcardState(context, flashcardId, categoryId).getFlashcardStatusId() == flashcardStatusId);
    }

    @Test
    public void socialProofDetailsShowTheCommunity() {
        startSession();
        // As the social proof widget opens it, with its config and the counts it loaded.
        NavigationItemAsset navigationItemAsset = navigationItem("internal_social_proof_details", 0);
        // The config is the social proof dashboard widget's own config, parsed into a
        // WidgetSocialProofConfig.
        navigationItemAsset.getExtraBundle().putParcelable("key_social_proof_config", AssetFactory.createAssetFromResponse(
                WidgetSocialProofConfig.class, AssetHelper.loadDashboardWidgetAssetByType(context, "social_proof").getConfig()));
        // doWork runs here, on the test thread, and its result travels with the item, as the
        // widget passes the counts it loaded.
        navigationItemAsset.getExtraBundle().putParcelable("key_social_proof_data", new SocialProofViewModel().doWork(context));
        ViewActivity activity = open(navigationItemAsset, ViewActivity.class);
        // Every visible label in order. The counts are 1 member and 0 answers, because only the
        // registered user exists and nothing is answered.
        assertEquals(Arrays.asList("Studying now", "You are not alone", "Students are answering questions right now.",
                "1 members studying now", "1 members", "0 questions answered", "0 questions answered today", "Share"),
                texts(screen(activity).requireView()));
    }

    @Test
    public void discussionsAndNavigationGroupListTheirItems() {
        startSession();
        // Item 14 lists the discussion posts, which load in the background, so the test waits for
        // two rows.
        ViewActivity discussions = open(sampleNavigationItem(14), ViewActivity.class);
        assertEquals(Arrays.asList("Remember: hand hygiene before and after every contact. | Study App T",
                "Gloves do not replace hand hygiene. | Study App T"), loadedRows(screen(discussions).requireView(), 2));

        // The items of the group; the user has no plan yet, so an item opens the upgrade screen.
        ViewActivity group = open(sampleNavigationItem(18), ViewActivity.class);
        // The group's five items, in order.
        assertEquals(Arrays.asList("Practice", "Media Library", "Reference", "Dashboard", "Key Terms"), rows(screen(group).requireView()));
        View reference = row(screen(group).requireView(), "Reference");
        // Reference shows a lock, since the new user has no plan.
        assertEquals(View.VISIBLE, reference.findViewById(R.id.lock_icon).getVisibility());
        reference.performClick();
        // startNext checks that the tap started UpgradeActivity, then builds and records it.
        startNext(group, UpgradeActivity.class);
    }
}
