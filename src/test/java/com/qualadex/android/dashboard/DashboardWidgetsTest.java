/*
 * Tests the home dashboard's widgets under Robolectric on a very tall screen, so every widget is
 * laid out. setUp syncs content, registers a user and rebuilds purchase orders. Each test then
 * seeds the database (answers, a goal, a plan), opens home through
 * FragmentFactory.startHomeActivity and waits for a widget's fragment to be resumed before reading
 * it, because widgets fill in from background loads. Taps are checked through opened, which takes
 * the next started intent, checks its activity and returns the navigation item it carries. Every
 * controller, including the launcher, is recorded for tearDown.
 */
package com.qualadex.android.dashboard;

import static com.qualadex.android.TestSupport.tap;
import static com.qualadex.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.TestSupport;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.QuestionnaireCatalogActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.dialog.StudyGoalDialogFragment;
import com.qualadex.android.dialog.UpgradePlanSectionDialogFragment;
import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.WidgetActivityTrackerFragment;
import com.qualadex.android.fragment.WidgetCarouselFragment;
import com.qualadex.android.fragment.WidgetCatalogFragment;
import com.qualadex.android.fragment.WidgetChecklistFragment;
import com.qualadex.android.fragment.WidgetCustomQuizFragment;
import com.qualadex.android.fragment.WidgetDeckFragment;
import com.qualadex.android.fragment.WidgetPerformanceCategory;
import com.qualadex.android.fragment.WidgetPerformanceOverall;
import com.qualadex.android.fragment.WidgetPerformanceQuestionsAnswered;
import com.qualadex.android.fragment.WidgetQuestionOfTheDayFragment;
import com.qualadex.android.fragment.WidgetRateLimitFragment;
import com.qualadex.android.fragment.WidgetResumeFragment;
import com.qualadex.android.fragment.WidgetSocialProofFragment;
import com.qualadex.android.fragment.WidgetStreakAndGoalFragment;
import com.qualadex.android.fragment.WidgetTilesFragment;
import com.qualadex.android.fragment.WidgetTodoListFragment;
import com.qualadex.android.fragment.WidgetUpgradeFragment;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The home dashboard as the app opens it (FragmentFactory.startHomeActivity), with the sample
 * content synced from the local server, which has one widget of each type, and a user signed up
 * there. Each widget shows what the database holds, and a tap opens its destination.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h4000dp")
public class DashboardWidgetsTest {

    private Context context;
    private UserAsset user;
    /**
     * Every controller built, the launcher included, in build order for tearDown.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Starts a minute before the test and moves one second per answer, so three answers are
     * stamped 59, 58 and 57 seconds ago: in order, and all in the past.
     */
    private long answeredAt = System.currentTimeMillis() - 60_000;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        // Unlike the other tests, images are not routed to the local server here.
        TestSupport.syncContent(context, new Bundle());
        user = TestSupport.registerUser(context, "dana@example.com", "secret-123");
        // Rebuilds purchase orders for the new user before the dashboard reads them. Tests that
        // hold a plan do so later, through TestSupport.
        PurchaseOrderHelper.getInstance(context).recreateNow();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        TestSupport.stopServer();
    }

    /** The home screen, as the splash screen starts it. */
    private HomeWidgetActivity openHome() {
        ActivityController<FragmentActivity> launcher = Robolectric.buildActivity(FragmentActivity.class);
        // The launcher is recorded too, so tearDown also destroys it.
        activities.add(launcher);
        // The intent and both nulls are the arguments this test passes, and the resulting start is
        // read from the launcher.
        FragmentFactory.startHomeActivity(launcher.setup().get(), new Intent(), null, null);
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        ActivityController<HomeWidgetActivity> home = Robolectric.buildActivity(HomeWidgetActivity.class, intent);
        activities.add(home);
        // The home activity is set up without an idle. Each test waits for its widgets through
        // widget.
        return home.setup().get();
    }

    /** The view of the dashboard's widget of this class, once it is there. */
    private static View widget(HomeWidgetActivity home, Class<? extends Fragment> widgetClass) {
        // A one-element array lets the lambda hand back the fragment it found, since a lambda
        // cannot assign a local variable.
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            // Looked up on every poll, since the dashboard fragment and its child widgets appear
            // over several looper passes.
            Fragment dashboard = home.getSupportFragmentManager().findFragmentById(R.id.container);
            for (Fragment fragment : dashboard.getChildFragmentManager().getFragments()) {
                // isResumed makes sure the widget's view exists and its start-up work has run.
                // With two widgets of one class, the first in the child list is returned.
                if (widgetClass.isInstance(fragment) && fragment.isResumed()) {
                    found[0] = fragment;
                    return true;
                }
            }
            return false;
        });
        // The widget fragment's root view. Its ids are looked up beneath it.
        return found[0].getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the view shows the text (the widgets load in the background), then checks it. */
    private static void assertShows(String expected, View root, int id) {
        try {
            // Polls until the view is on screen and shows exactly the expected text.
            waitFor(() -> root.isShown() && expected.equals(text(root, id)));
        } catch (AssertionError e) {
            // On timeout, the comparison is repeated with assertEquals, so the failure shows the
            // text actually there, or "(hidden)" when the view is not shown.
            assertEquals(expected, root.isShown() ? text(root, id) : "(hidden)");
        }
    }

    /** The navigation item of the screen that the home screen started, checking its activity. */
    private static NavigationItemAsset opened(HomeWidgetActivity home, String activityClass) {
        // Takes the next start from home's queue and removes it, so consecutive calls read
        // consecutive taps.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        // Everything up to the last dot is stripped, so ".activity.ViewActivity" and a fully
        // qualified name both compare as "ViewActivity".
        assertEquals(activityClass, intent.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        // The navigation item FragmentFactory put into the intent's bundle.
        return intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
    }

    /**
     * A question answered and tagged in the question pager: its state as the pager saves it, and
     * the day's count of answered questions that it bumps.
     */
    private void answer(int flashcardId, int categoryId, boolean correct, int seconds) {
        FlashcardState state = new FlashcardState();
        state.setFlashcardId(flashcardId);
        state.setCategoryId(categoryId);
        state.setCorrect(correct);
        // Right answers get the green status and wrong ones red, which the progress counts and the
        // resume card read.
        state.setFlashcardStatusId(correct ? FlashcardStatus.getInstance(context).green : FlashcardStatus.getInstance(context).red);
        state.setTimeInSeconds(seconds);
        // A second after the question before.
        answeredAt += 1000;
        // Each answer is a second later than the one before, so the last answer made is the
        // newest.
        state.setMobileCreatedAt(answeredAt);
        AssetHelper.saveState(context, state);
        // Adds one to today's answered count, for the day given by Calendar.getInstance().
        AssetHelper.incrementQuestionsAnsweredCountState(context.getContentResolver(), Calendar.getInstance());
    }

    @Test
    public void performanceWidgetsCountTheAnsweredQuestions() {
        // Three answers: two right ones in category 1 and one wrong one in category 2.
        answer(101, 1, true, 30);
        answer(102, 1, true, 20);
        answer(104, 2, false, 10);
        // The pager's longest run of right answers.
        AssetHelper.updateUserState(context, 2);
        // The stored longest streak is set in the background, so the test polls for 2 before
        // opening home.
        waitFor(() -> AssetHelper.getLongestStreak(context, null) == 2);

        HomeWidgetActivity home = openHome();

        View overall = widget(home, WidgetPerformanceOverall.class);
        ViewGroup items = overall.findViewById(R.id.item_holder);
        // The overall widget's four metrics are filled in once loaded.
        waitFor(() -> items.getChildCount() == 4);
        // Three questions answered.
        assertEquals("3", text(items.getChildAt(0), R.id.performance_item_value));
        // Two of three right is 66.7%, shown as 67%.
        assertEquals("67%", text(items.getChildAt(1), R.id.performance_item_value));
        // The average time is (30 + 20 + 10) / 3 = 20 seconds, shown as "0m 20s".
        assertEquals("0m 20s", text(items.getChildAt(2), R.id.performance_item_value));
        // The longest run of right answers, 2, set above.
        assertEquals("2 questions", text(items.getChildAt(3), R.id.performance_item_value));

        View category = widget(home, WidgetPerformanceCategory.class);
        RecyclerView rows = category.findViewById(R.id.recycler_view_progress_category);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("Fundamentals", text(rows.getChildAt(0), R.id.category_name));
        // Category 1 took two of the answers, out of 8 questions. The second row took the one
        // answer in category 2, out of 5.
        assertEquals("2 / 8", text(rows.getChildAt(0), R.id.progress_text));
        assertEquals("1 / 5", text(rows.getChildAt(1), R.id.progress_text));

        // The questions-answered widget totals all three answers.
        assertShows("Questions answered: 3", widget(home, WidgetPerformanceQuestionsAnswered.class), R.id.progress_metrics_total);

        overall.findViewById(R.id.widget_click).performClick();
        NavigationItemAsset progress = opened(home, "ViewActivity");
        // Tapping the overall widget opens progress with resource id 1 in ViewActivity.
        assertEquals("progress", progress.getNavigationDestination());
        assertEquals(1, progress.getResourceId());
    }

    @Test
    public void streakAndGoalWidgetsShowTheDayAndTheDialogSavesTheGoal() {
        // The framework's clock (DateUtils.isToday) at the real time, as the widgets' dates are.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // One answer today gives a one-day streak.
        answer(101, 1, true, 30);

        HomeWidgetActivity home = openHome();

        View today = widget(home, WidgetActivityTrackerFragment.class);
        // The streak is polled because the tracker fills in from a background load.
        assertShows("1 day streak", today, R.id.streak);
        // Today's card: the free questions left, and the questions to answer with them.
        View credits = today.findViewById(R.id.rate_limit_card);
        // The rate-limit card shows the free questions left today.
        assertShows("10", credits, R.id.count);
        assertEquals("questions left today", text(credits, R.id.text));
        credits.findViewById(R.id.button).performClick();
        // Its button opens the question pager on category 1.
        NavigationItemAsset questions = opened(home, "ViewPagerActivity");
        assertEquals("flashcard_categories", questions.getNavigationDestination());
        assertEquals(1, questions.getResourceId());

        View streakAndGoal = widget(home, WidgetStreakAndGoalFragment.class);
        assertShows("1 day", streakAndGoal, R.id.streak_text);
        // One answered today against a goal of 0, since none is set yet.
        assertShows("1 / 0", streakAndGoal, R.id.daily_goal_text);

        streakAndGoal.findViewById(R.id.card_daily_goal).performClick();
        // Runs the transaction that adds the goal dialog, so the dialog can be found among home's
        // fragments.
        shadowOf(Looper.getMainLooper()).idle();
        StudyGoalDialogFragment dialog = (StudyGoalDialogFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof StudyGoalDialogFragment).findFirst().orElse(null);
        assertNotNull(dialog);
        View dialogView = dialog.getDialog().findViewById(R.id.study_goal_options_holder);
        // A goal within the free questions of the day.
        tap(dialogView, "10");
        // Saving stores the goal, and the widget then shows one answered over the new goal of 10.
        dialog.getDialog().findViewById(R.id.save).performClick();

        assertEquals(10, StudyGoalHelper.getUserStudyGoal(context));
        assertShows("1 / 10", streakAndGoal, R.id.daily_goal_text);
    }

    @Test
    public void resumeCardShowsTheLastAnsweredCategory() {
        answer(101, 1, true, 30);
        // Answered a second after the category 1 answer, so category 2, Pharmacology, is the last
        // answered and the resume card shows it.
        answer(104, 2, false, 10);

        HomeWidgetActivity home = openHome();

        View resume = widget(home, WidgetResumeFragment.class);
        assertShows("Pharmacology", resume, R.id.category_name);
        // One of Pharmacology's five questions is answered.
        assertEquals("1 / 5", text(resume, R.id.progress_text));
        // No plan of the user's holds the category: the choice of the base plan or the catalog's
        // add-on that holds it.
        assertTrue(resume.findViewById(R.id.lock_icon).isShown());
        resume.findViewById(R.id.card_view).performClick();
        // The card's click shows a dialog. Idling adds it, and it is found by its class's simple
        // name as its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(UpgradePlanSectionDialogFragment.class.getSimpleName()));
    }

    @Test
    public void resumeCardResumesTheQuestionsOfAFreeCategory() {
        // The free plan, which the onboarding questionnaire gives.
        TestSupport.holdPurchaseOrder(context, user, 1);
        // Both answers are in category 1, so the resume card shows Fundamentals. With the free
        // plan held, a tap resumes its questions instead of showing the upgrade dialog.
        answer(101, 1, true, 30);
        answer(102, 1, true, 20);

        HomeWidgetActivity home = openHome();
        View resume = widget(home, WidgetResumeFragment.class);
        assertShows("Fundamentals", resume, R.id.category_name);
        resume.findViewById(R.id.card_view).performClick();
        NavigationItemAsset questions = opened(home, "ViewPagerActivity");
        assertEquals("flashcard_categories", questions.getNavigationDestination());
        // The pager opens the flashcard categories destination on category 1.
        assertEquals(1, questions.getResourceId());
    }

    @Test
    public void deckCardsLockOnlyWhatAPurchaseOrderSells() {
        HomeWidgetActivity home = openHome();
        // The block widget (the second deck widget): the deck "Study by topic".
        View block = ((ViewGroup) widget(home, WidgetDeckFragment.class).getParent()).getChildAt(1);
        // The block widget's card list. Its header title is in the same view.
        RecyclerView cards = block.findViewById(R.id.recycler_view);
        // Waits for the header's title and at least one card, since both load in the background.
        waitFor(() -> !TestSupport.textViews(block, "Study by topic").isEmpty() && cards.getChildCount() > 0);
        // The card of a quiz grouping starts the quiz.
        tap(cards, "Practice Quiz 1");
        NavigationItemAsset quiz = opened(home, "ViewPagerActivity");
        assertEquals("internal_quiz_grouping", quiz.getNavigationDestination());
        // The quiz grouping with resource id 1 opens in the pager.
        assertEquals(1, quiz.getResourceId());
        // A learning module that no order of the user's sells; a deck and a category type, which
        // no order sells.
        assertTrue(lockOf(cards, 1));
        assertFalse(lockOf(cards, 2));
        assertFalse(lockOf(cards, 3));

        // The card of the deck "Start here", and the header of this deck.
        tap(cards, "Start here");
        // Each tap opens AssetDescriptionActivity. The first deck in its list is deck 1 for the
        // card and deck 2 for the header's "View all".
        assertEquals(1, deckOf(opened(home, "AssetDescriptionActivity")));
        tap(block, "View all");
        assertEquals(2, deckOf(opened(home, "AssetDescriptionActivity")));
    }

    private static int deckOf(NavigationItemAsset assetDescriptions) {
        // Only the first deck in the list is read, which is the deck that was tapped.
        ArrayList<DeckAsset> decks = assetDescriptions.getExtraBundle().getParcelableArrayList("key_asset_descriptions");
        return decks.get(0).getId();
    }

    private static boolean lockOf(RecyclerView cards, int position) {
        // Scrolling first makes the list bind a row at that position, even one off screen.
        cards.scrollToPosition(position);
        // The holder appears after a later layout pass, so its existence is polled.
        waitFor(() -> cards.findViewHolderForAdapterPosition(position) != null);
        return cards.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lock_icon).getVisibility() == View.VISIBLE;
    }

    @Test
    public void navigationGroupWidgetsOpenTheirItems() {
        HomeWidgetActivity home = openHome();

        tap(widget(home, WidgetCarouselFragment.class), "Fundamentals");
        // The carousel's Fundamentals card opens ViewActivity with resource id 1.
        assertEquals(1, opened(home, "ViewActivity").getResourceId());

        tap(widget(home, WidgetTilesFragment.class), "Reference");
        NavigationItemAsset reference = opened(home, "SearchActivity");
        assertEquals("topic_categories", reference.getNavigationDestination());
        // The tiles widget's Reference tile opens the topic categories, resource 3, in
        // SearchActivity.
        assertEquals(3, reference.getResourceId());

        // The custom quiz widget's group: the user has no quiz yet, and no plan with the builder.
        View customQuiz = widget(home, WidgetCustomQuizFragment.class);
        // With no quiz yet, only the create button shows, and the quiz list link is hidden.
        View createQuiz = customQuiz.findViewById(R.id.create_quiz);
        assertShows("Customize your first study session", createQuiz, R.id.title);
        assertFalse(customQuiz.findViewById(R.id.view_quiz_list).isShown());
        createQuiz.performClick();
        // With no plan that includes the builder, creating a quiz opens the upgrade screen.
        opened(home, "UpgradeActivity");
    }

    @Test
    public void carouselCardOfAPurchasedCategoryStartsItsQuestions() {
        // Premium sells Pharmacology, a category without subcategories.
        TestSupport.holdPurchaseOrder(context, user, 2);
        HomeWidgetActivity home = openHome();

        tap(widget(home, WidgetCarouselFragment.class), "Pharmacology");
        // peek reads the intent without removing it, so opened can still take it and check its
        // activity.
        Intent intent = shadowOf(home).peekNextStartedActivity();
        assertEquals("flashcards", opened(home, "ViewPagerActivity").getNavigationDestination());
        // The five questions of Pharmacology.
        assertEquals(5, intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelableArrayList(FragmentFactory.KEY_ASSETS).size());

        // Key Terms holds one term, free to every user.
        tap(widget(home, WidgetCarouselFragment.class), "Key Terms");
        intent = shadowOf(home).peekNextStartedActivity();
        assertEquals("terminology", opened(home, "ViewPagerActivity").getNavigationDestination());
        ArrayList<FlashcardAsset> terms = intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelableArrayList(FragmentFactory.KEY_ASSETS);
        assertEquals(114, terms.get(0).getId());
        // The terms list holds one flashcard, with id 114.
        assertEquals(1, terms.size());
    }

    @Test
    public void recreatedHomeShowsEachWidgetOnce() {
        openHome();
        // The home controller was the last one recorded, after its launcher.
        ActivityController<?> controller = activities.get(activities.size() - 1);
        widget((HomeWidgetActivity) controller.get(), WidgetCarouselFragment.class);
        // Counts the widgets once the carousel is resumed.
        int widgets = dashboardWidgets((HomeWidgetActivity) controller.get());

        // A rotation recreates the screen, its widgets restored, and the dashboard loads its widgets again.
        HomeWidgetActivity recreated = (HomeWidgetActivity) controller.recreate().get();
        widget(recreated, WidgetCarouselFragment.class);
        // Waits a further second of uptime after the carousel returns, so a second load of the
        // widgets has time to add fragments before they are counted.
        long loaded = SystemClock.uptimeMillis() + 1000;
        waitFor(() -> SystemClock.uptimeMillis() > loaded);

        // The count is unchanged, so the recreated dashboard holds no widget twice.
        assertEquals(widgets, dashboardWidgets(recreated));
    }

    private static int dashboardWidgets(HomeWidgetActivity home) {
        // Counts the dashboard's child fragments, so a widget added twice counts twice.
        return home.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments().size();
    }

    @Test
    public void checklistAndTodoListShowTheNextItem() {
        // As the splash screen does for a new account.
        TodoListHelper.generateTodoList(context, "main", true);
        // Each widget shows the first item that is not yet complete.
        HomeWidgetActivity home = openHome();

        View checklist = widget(home, WidgetChecklistFragment.class);
        assertShows("Answer 5 practice questions", checklist, R.id.next_up_title);
        View todo = widget(home, WidgetTodoListFragment.class);
        assertShows("Answer 10 practice questions", todo, R.id.next_up_title);

        checklist.findViewById(R.id.pinned_widgets_icon).performClick();
        // Each widget's pinned-widgets icon opens its full list in ViewActivity, and the to-do
        // list opens as list 1.
        assertEquals("internal_checklist", opened(home, "ViewActivity").getNavigationDestination());
        todo.findViewById(R.id.pinned_widgets_icon).performClick();
        NavigationItemAsset list = opened(home, "ViewActivity");
        assertEquals("todo_list", list.getNavigationDestination());
        assertEquals(1, list.getResourceId());
        // The quick start of the item's category type; no plan of the user's holds its categories.
        todo.performClick();
        // Tapping the to-do widget opens the item's quick start. The user holds no plan with those
        // categories, so the upgrade screen opens.
        opened(home, "UpgradeActivity");
    }

    @Test
    public void questionOfTheDayOpensTheQuestion() {
        HomeWidgetActivity home = openHome();
        View questionOfTheDay = widget(home, WidgetQuestionOfTheDayFragment.class);
        // The question's text is tapped wherever it sits in the widget.
        tap(questionOfTheDay, "Which action best prevents the spread of infection between clients?");
        NavigationItemAsset question = opened(home, "ViewPagerActivity");
        assertEquals("qotd", question.getNavigationDestination());
        // The resource id is flashcard 101, the question shown.
        assertEquals(101, question.getResourceId());
    }

    @Test
    public void rateLimitSocialProofAndUpgradeWidgets() {
        // A second member of the community.
        TestSupport.createAccount("Sam", "sam@example.com", "secret-456");
        // Opened after the second account exists, so the social proof count includes it.
        HomeWidgetActivity home = openHome();

        View rateLimit = widget(home, WidgetRateLimitFragment.class);
        assertShows("10 free questions left", rateLimit, R.id.rate_limit_text);
        View socialProof = widget(home, WidgetSocialProofFragment.class);
        // Two members: the user signed up in setUp and the account made above.
        assertShows("2", socialProof, R.id.members);
        View upgrade = widget(home, WidgetUpgradeFragment.class);
        assertShows("Unlock every question", upgrade, R.id.title);

        rateLimit.performClick();
        // The rate-limit widget opens the upgrade screen.
        opened(home, "UpgradeActivity");
        socialProof.performClick();
        assertEquals("internal_social_proof_details", opened(home, "ViewActivity").getNavigationDestination());
        // The upgrade banner offers its configured purchase order.
        upgrade.performClick();
        // The upgrade screen opens on purchase order 2.
        assertEquals(2, opened(home, "UpgradeActivity").getResourceId());
    }

    @Test
    public void catalogWidgetOpensAPageWhoseGetStartedRunsTheCatalogQuestionnaire() {
        HomeWidgetActivity home = openHome();
        // The recommended page, then the widget's configured one.
        RecyclerView pages = widget(home, WidgetCatalogFragment.class).findViewById(R.id.recycler_view_catalog);
        // Two pages: the recommended one, then the one the widget is configured with.
        waitFor(() -> pages.getChildCount() == 2);
        assertEquals("Recommended add-on", text(pages.getChildAt(0), R.id.label));
        assertEquals("Test-Taking Strategies", text(pages.getChildAt(0), R.id.title));
        assertEquals("Pharmacology Add-On", text(pages.getChildAt(1), R.id.title));

        tap(pages, "Test-Taking Strategies");
        // The page screen is built from the intent home started, which awaitStarted returns.
        ActivityController<ViewActivity> page = Robolectric.buildActivity(ViewActivity.class, TestSupport.awaitStarted(home));
        activities.add(page);
        TextView getStarted = page.setup().get().findViewById(R.id.button);
        assertEquals("Get started", getStarted.getText().toString());
        getStarted.performClick();
        ShadowActivity.IntentForResult started = TestSupport.awaitStartedForResult(page.get());
        // Get started starts the questionnaire for a result. Its request code is checked as the
        // expected value.
        assertEquals(81, started.requestCode);

        // The page's questionnaire, from its welcome screen through its question to its end.
        ActivityController<QuestionnaireCatalogActivity> questionnaire = Robolectric.buildActivity(QuestionnaireCatalogActivity.class, started.intent);
        // Built from the page's intent and recorded for tearDown.
        activities.add(questionnaire);
        View screen = questionnaire.setup().get().getWindow().getDecorView();
        assertShows("Test-taking strategies", screen, R.id.title);
        screen.findViewById(R.id.btn_next).performClick();
        // The first Next moves from the welcome screen to the question. The text is trimmed before
        // comparing.
        waitFor(() -> text(screen, R.id.text).trim().equals("When is your exam?"));
        screen.findViewById(R.id.btn_next).performClick();
        // The second Next ends the questionnaire, which finishes with RESULT_OK.
        waitFor(() -> questionnaire.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(questionnaire.get()).getResultCode());
    }
}
