/*
 * Drives the question pager through full study sessions under Robolectric. startSession edits the
 * stub server's app content, syncs and registers a user; openPager and openQuestion let
 * FragmentFactory start a ViewPagerActivity from a bare launcher. side then waits until the
 * current page's front or back fragment has loaded. answerCorrectly enters the right answer
 * through each question type's own input, and the tests submit, read the back side, and tag or
 * move on. Every activity goes through start so tearDown destroys it, and idle advances the main
 * looper 16 ms after synthetic actions so posted UI work runs first.
 */
package com.qualadex.android.fragment;

import static com.qualadex.android.TestSupport.navigationItem;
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
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.TestSupport;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.adapter.FlashcardBackAdapter;
import com.qualadex.android.adapter.FlashcardFrontAdapter;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.ContentSmartView;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Studying questions: the pager that FragmentFactory opens, with content from a sync against the
 * local server and a user registered there. The screen is tall, so that a question's rows are all
 * laid out at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class QuestionPagerTest {

    private Context context;
    /**
     * Controllers started through start, destroyed in start order by tearDown.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private UserAsset user;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test calls startSession itself, because the app content depends on the credits that
        // test wants.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Their views leave the window, as when the app closes them.
        for (ActivityController<?> controller : activities) {
            controller.pause().stop().destroy();
        }
        TestSupport.stopServer();
    }

    /**
     * Syncs the content and signs a new user up, as the app does on a first start. The server
     * gives a new user the app's free questions per cycle (none: no rate limiting).
     */
    private void startSession(int freeQuestions) {
        try {
            JsonObject app = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/app.json"))))
                    .getAsJsonArray().get(0).getAsJsonObject();
            // freeQuestions becomes the credits per cycle; the tests pass 20, 10 and 2, so each
            // one runs rate limited.
            app.addProperty("rate_limiting_cycle_credits", freeQuestions);
            ApiServer.putContent("app", app.toString());
        } catch (IOException e) {
            // A missing or unreadable stub file fails the test as an assertion, not as a checked
            // exception.
            throw new AssertionError(e);
        }
        TestSupport.routeImagesToServer(context);
        // The sync runs after the content edit, so the synced app data carries the new credits.
        TestSupport.syncContent(context, new Bundle());
        user = TestSupport.registerUser(context, "dana@example.com", "secret-123");
        PurchaseOrderHelper.getInstance(context).recreateNow();
    }

    private static void idle() {
        // Advances the main looper by 16 ms, about one frame, and runs what is due by then; longer
        // waits go through waitFor.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    /**
     * Opens the navigation item from a screen as the app does, and starts the pager it asks for.
     */
    private ViewPagerActivity openPager(NavigationItemAsset navigationItemAsset) {
        // The launcher hosts nothing; it only records the activity FragmentFactory starts.
        FragmentActivity launcher = start(Robolectric.buildActivity(FragmentActivity.class));
        FragmentFactory.setFragment(launcher, navigationItemAsset);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(intent);
        // Every item opened here must lead to ViewPagerActivity, and any other destination fails
        // this assertion.
        assertEquals(ViewPagerActivity.class.getName(), intent.getComponent().getClassName());
        return start(Robolectric.buildActivity(ViewPagerActivity.class, intent));
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        activities.add(controller);
        // Registered before setup, so tearDown covers it even if setup throws.
        return controller.setup().get();
    }

    /**
     * One question, as a link to it opens it.
     */
    private ViewPagerActivity openQuestion(int flashcardId, int categoryId) {
        // The category id travels in the item's extra bundle next to the flashcard id.
        NavigationItemAsset flashcard = navigationItem("flashcard", flashcardId);
        flashcard.getExtraBundle().putInt("extra_flashcard_category_id", categoryId);
        return openPager(flashcard);
    }

    /**
     * The side of the page on screen, once it is resumed and its flashcard has loaded.
     */
    @SuppressWarnings("unchecked")
    private static <T extends BaseFlashcardFragment> T side(ViewPagerActivity activity, Class<T> sideClass) {
        // A one-element array lets the lambda hand the fragment out, since a Java lambda cannot
        // assign a captured local.
        final Object[] found = new Object[1];
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        waitFor(() -> {
            // The pager has come to rest on the page.
            if (pager.getScrollState() != ViewPager2.SCROLL_STATE_IDLE || pager.getCurrentItem() != activity.getCurrentIndex()) {
                return false;
            }
            // Pages are looked up by the tag f followed by the index, the tag the pager's fragment
            // adapter gives each page.
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + activity.getCurrentIndex());
            if (page == null || !page.isResumed()) {
                return false;
            }
            // Each page holds its front or back side as a child fragment in its container, and a
            // flip swaps one for the other, so the class is checked.
            Fragment side = page.getChildFragmentManager().findFragmentById(R.id.container);
            if (!sideClass.isInstance(side) || !side.isResumed()) {
                return false;
            }
            BaseFlashcardFragment fragment = (BaseFlashcardFragment) side;
            found[0] = fragment;
            // Ready once the flashcard and its state are loaded and row 0 of the list is bound;
            // the last side seen is returned after the wait ends.
            return fragment.mFlashcardAsset != null && fragment.mFlashcardAsset.getFlashcardState() != null
                    && fragment.mRecyclerView.findViewHolderForAdapterPosition(0) != null;
        });
        return (T) found[0];
    }

    private static FlashcardFrontFragment front(ViewPagerActivity activity) {
        return side(activity, FlashcardFrontFragment.class);
    }

    private static View submitButton(BaseFlashcardFragment side) {
        // lbl_flip is the submit control on the front side.
        return side.mainView.findViewById(R.id.lbl_flip);
    }

    private static RecyclerView.ViewHolder holderAt(BaseFlashcardFragment side, int position) {
        // Scrolls the row into view and waits for it first, so the holder returned is not null.
        itemAt(side.mRecyclerView, position);
        return side.mRecyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * A row of a list that an answer row holds (a grid of cells, a column of a bowtie), once laid
     * out.
     */
    private static View itemAt(RecyclerView list, int position) {
        // Scrolls first, because only laid-out rows have holders; the tall screen from @Config
        // already keeps most rows laid out.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps the answer that shows this text, as the user does: the nearest view around the text
     * that takes taps.
     */
    private static void tap(View root, String text) {
        TestSupport.tap(root, text);
        idle();
    }

    /**
     * Taps the part of the question text that shows the text (a highlight region or a dropdown).
     */
    private static void tapQuestionLink(FlashcardFrontFragment front, String text) {
        // Row 0 holds the question; its rendered TextView carries the clickable spans.
        TextView question = (TextView) ((ContentSmartView) holderAt(front, 0).itemView.findViewById(R.id.question)).getRenderedView();
        Spanned spanned = (Spanned) question.getText();
        // Each ClickableSpan is compared by the exact text it covers; the first match is clicked
        // directly, as a tap on the span would be.
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            String linked = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
            if (linked.equals(text)) {
                span.onClick(question);
                idle();
                return;
            }
        }
        // With no span of that text, the test fails with the whole question text in the message.
        throw new AssertionError("no link " + text + " in " + spanned);
    }

    /**
     * Gives the right answer to the question on the front side, the way its type is answered.
     */
    private static void answerCorrectly(FlashcardFrontFragment front) {
        FlashcardAsset flashcardAsset = front.mFlashcardAsset;
        ArrayList<AnswerAsset> answers = flashcardAsset.getAnswers();
        // The case strings must match the content's type names exactly; any other name falls to
        // the tapping default.
        switch (flashcardAsset.getQuestionType()) {
            case "Numeric Entry": {
                // Row 1 is the answer row; the first answer's numeric value is typed in.
                View row = holderAt(front, 1).itemView.findViewById(R.id.user_answer);
                ((EditText) row.findViewById(R.id.numeric)).setText(answers.get(0).getAnswerAsNumericEntry().getNumeric());
                break;
            }
            case "Fractional Numeric Entry": {
                // The first answer's numerator and denominator go into their two fields.
                View row = holderAt(front, 1).itemView.findViewById(R.id.user_answer);
                ((EditText) row.findViewById(R.id.numerator)).setText(answers.get(0).getAnswerAsNumericEntry().getNumerator());
                ((EditText) row.findViewById(R.id.denominator)).setText(answers.get(0).getAnswerAsNumericEntry().getDenominator());
                break;
            }
            case "Ordered Response": {
                // What the drag helper tells the adapter while rows are dragged and dropped.
                FlashcardFrontAdapter adapter = (FlashcardFrontAdapter) front.mFlashcardAdapter;
                // For each position i, picks the answer with the lowest correct order from i on
                // and moves its row to i. Row numbers are one higher than answer indexes because
                // row 0 holds the question, so answer 0 is row 1.
                for (int i = 0; i < answers.size(); i++) {
                    int first = i;
                    for (int j = i + 1; j < answers.size(); j++) {
                        if (answers.get(j).getCorrectOrder() < answers.get(first).getCorrectOrder()) {
                            first = j;
                        }
                    }
                    // Only an answer out of place is moved; one already at i needs no move.
                    if (first != i) {
                        adapter.onItemMove(1 + first, 1 + i);
                    }
                }
                // Called once after all the moves, as a drop ends a drag.
                adapter.onClearView(holderAt(front, 1));
                break;
            }
            case "Matrix Grid": {
                RecyclerView grid = holderAt(front, 1).itemView.findViewById(R.id.matrix_grid_table);
                // Each grid column holds a header cell plus one cell per answer, so a column is
                // answers + 1 cells long.
                int rows = answers.size() + 1;
                for (int answer = 0; answer < answers.size(); answer++) {
                    ArrayList<Boolean> correct = answers.get(answer).getMatrixGridCorrect();
                    // Cell index = (option + 1) * rows + answer + 1. With 3 answers, rows is 4, so
                    // answer 0 under option 0 is cell 1*4+0+1 = 5, and answer 2 under option 1 is
                    // 2*4+2+1 = 11.
                    for (int option = 0; option < correct.size(); option++) {
                        if (correct.get(option)) {
                            // The grid runs down its columns: the answers' column, then one per option.
                            itemAt(grid, (option + 1) * rows + answer + 1).findViewById(R.id.checkbox).performClick();
                            idle();
                        }
                    }
                }
                break;
            }
            case "Bowtie": {
                RecyclerView columns = holderAt(front, 1).itemView.findViewById(R.id.bowtie_recycler_view);
                // Columns 0, 1 and 2 take the correct answers whose drop-down identifier is "1",
                // "2" and "3"; each such answer is tapped inside its column.
                for (int column = 0; column < 3; column++) {
                    for (AnswerAsset answerAsset : answers) {
                        if (answerAsset.getCorrect() && String.valueOf(column + 1).equals(answerAsset.getDropDownIdentifier())) {
                            tap(itemAt(columns, column), answerAsset.getText());
                        }
                    }
                }
                break;
            }
            case "Hotspot": {
                HotspotAsset hotspotAsset = AssetHelper.loadHotspot(front.activityContext.getContentResolver(), flashcardAsset.getId());
                ImageView image = holderAt(front, 1).itemView.findViewById(R.id.hotspot_image);
                // The image takes taps once it has loaded.
                waitFor(() -> image.getDrawable() != null && image.getWidth() > 0);
                // The hotspot rectangle is measured in the image's own width; scale maps it to the
                // view, so a 200-wide image shown 400 wide gives 2.
                float scale = (float) image.getWidth() / hotspotAsset.getWidth();
                // Taps the rectangle's centre: with x1 10, x2 30 and scale 2, x is 20 * 2 = 40; y
                // uses the same scale.
                float x = (hotspotAsset.getX1() + hotspotAsset.getX2()) / 2f * scale;
                float y = (hotspotAsset.getY1() + hotspotAsset.getY2()) / 2f * scale;
                long now = SystemClock.uptimeMillis();
                // A down and an up at the same time and point make one tap.
                image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "Highlight": {
                // Each correct answer is a region of the question text and is tapped by that text.
                for (AnswerAsset answerAsset : answers) {
                    if (answerAsset.getCorrect()) {
                        tapQuestionLink(front, answerAsset.getText());
                    }
                }
                break;
            }
            case "Cloze / Dropdown": {
                for (AnswerAsset answerAsset : answers) {
                    if (answerAsset.getCorrect()) {
                        // Each pass taps the first link showing the select placeholder, then picks
                        // the popup item whose title equals the correct answer's text.
                        tapQuestionLink(front, front.getString(R.string.cloze_dropdown_select));
                        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
                        for (int i = 0; i < popupMenu.getMenu().size(); i++) {
                            if (answerAsset.getText().equals(popupMenu.getMenu().getItem(i).getTitle().toString())) {
                                // The listener is called directly with the matching item, as a tap
                                // on the item would call it.
                                shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().getItem(i));
                            }
                        }
                        idle();
                    }
                }
                break;
            }
            default: {
                // Multiple choice, select all, blank text completion and drag and drop: the
                // answers are tapped.
                for (AnswerAsset answerAsset : answers) {
                    if (answerAsset.getCorrect()) {
                        // Tapped by raw content, the text the answer shows in the list.
                        tap(front.mRecyclerView, answerAsset.getRawContent());
                    }
                }
                break;
            }
        }
        // A last idle lets the answer's effects, such as enabling submit, settle before the caller
        // checks them.
        idle();
    }

    @Test
    public void eachQuestionTypeIsAnsweredGradedAndTagged() {
        // 20 credits, so the 13 questions answered here use 13 and leave 7.
        startSession(20);
        FlashcardStatus flashcardStatus = FlashcardStatus.getInstance(context);
        // Tag buttons and the statuses they save, paired by index: red, yellow, green.
        int[] tags = {R.id.btn_red, R.id.btn_yellow, R.id.btn_green};
        int[] statuses = {flashcardStatus.red, flashcardStatus.yellow, flashcardStatus.green};
        Set<String> questionTypes = new HashSet<>();
        FlashcardAsset question = null;

        // The free questions of the practice categories, as the activity widget opens them.
        ViewPagerActivity activity = openPager(navigationItem("internal_rete_limit_questions", 1));
        // The last answer closes the pager, or first shows that a subcategory is done.
        while (!activity.isFinishing()
                && activity.getSupportFragmentManager().findFragmentByTag("CategoryCompletedTransitionFragment") == null) {
            FlashcardFrontFragment front = front(activity);
            question = front.mFlashcardAsset;
            // An ordered response is answered as it stands; the rest wait for an answer.
            assertEquals(question.getQuestionType(), "Ordered Response".equals(question.getQuestionType()),
                    submitButton(front).isEnabled());
            // Submit must be enabled after the answer; the assertion message names the type that
            // failed.
            answerCorrectly(front);
            assertTrue(question.getQuestionType(), submitButton(front).isEnabled());
            // The click flips the page to its back side, which side then waits for.
            submitButton(front).performClick();

            // The answer side: whether it was right, and the rationale.
            FlashcardBackFragment back = side(activity, FlashcardBackFragment.class);
            // Row 1 of the back side holds the status, and every question here must be graded
            // correct.
            TextView status = holderAt(back, 1).itemView.findViewById(R.id.status_text);
            assertEquals(question.getQuestionType(), context.getString(R.string.correct), status.getText().toString());
            // The rationale's position comes from the adapter, not a fixed index.
            int rationale = ((FlashcardBackAdapter) back.mFlashcardAdapter).getRationaleItemPosition();
            assertTrue(holderAt(back, rationale).itemView.findViewById(R.id.explanation_content).isShown());

            // The tag cycles with the number of types seen so far: the first question gets red
            // (0), the second yellow (1), the third green (2), the fourth red again. Every type
            // here is new, so that number is the question's index.
            int tag = questionTypes.size() % 3;
            back.mainView.findViewById(tags[tag]).performClick();
            idle();

            // States are saved in order on the app's state thread.
            FlashcardAsset tagged = question;
            // tagged is a final copy for the lambda; the wait ends when the saved state has the
            // status of the tag clicked.
            waitFor(() -> {
                FlashcardState saved = AssetHelper.loadFlashcardState(context, tagged.getId(), tagged.getCategoryId());
                return saved != null && saved.getFlashcardStatusId() == statuses[tag];
            });
            FlashcardState state = AssetHelper.loadFlashcardState(context, question.getId(), question.getCategoryId());
            // Compared against Boolean.TRUE as an object, so a null flag fails instead of
            // unboxing.
            assertEquals(question.getQuestionType(), Boolean.TRUE, state.getCorrect());
            assertEquals(statuses[tag], state.getFlashcardStatusId());
            questionTypes.add(question.getQuestionType());
        }

        // 13 distinct types across 13 answered questions, matching the completed count, today's
        // answered count and a longest streak of 13.
        assertEquals(13, questionTypes.size());
        assertEquals(13, PreferenceManager.getDefaultSharedPreferences(context).getInt("completedQuestions", 0));
        assertEquals(Integer.valueOf(13), AssetHelper.loadQuestionsAnsweredCounts(context.getContentResolver(), null)
                .get(QuestionsAnsweredCountState.getFormattedDate(Calendar.getInstance())));
        assertEquals(13, AssetHelper.getLongestStreak(context, null));
        // 20 starting credits less 13 answered leaves 7.
        assertEquals(7, RateLimitHelper.getCurrentCredits(context));
        // The last question's category is done.
        assertEquals(CategoryStatus.getInstance(context).completed,
                AssetHelper.loadCategory(context, question.getCategoryId(), false, true).getCategoryState().getCategoryStatusId());
    }

    @Test
    public void quizIsAnsweredToItsReviewScreen() {
        // 10 credits cover the quiz's 3 questions.
        startSession(10);
        NavigationItemAsset quiz = navigationItem("quiz", 10);
        quiz.setName("Practice Quiz 1");
        ViewPagerActivity activity = openPager(quiz);

        // Index of the question answered wrongly, set when the Single Correct SATA question comes
        // up; it is the row opened on the score screen.
        int wrong = -1;
        for (int question = 0; question < 3; question++) {
            FlashcardFrontFragment front = front(activity);
            // Each submit moves the pager to the next index; a quiz needs no tagging.
            assertEquals(question, activity.getCurrentIndex());
            String questionType = front.mFlashcardAsset.getQuestionType();
            assertEquals("Ordered Response".equals(questionType), submitButton(front).isEnabled());
            if ("Single Correct SATA".equals(questionType)) {
                // A wrong answer to this one.
                wrong = question;
                for (AnswerAsset answerAsset : front.mFlashcardAsset.getAnswers()) {
                    // Only the first incorrect answer is tapped.
                    if (!answerAsset.getCorrect()) {
                        tap(front.mRecyclerView, answerAsset.getRawContent());
                        break;
                    }
                }
            } else {
                answerCorrectly(front);
            }
            assertTrue(submitButton(front).isEnabled());
            submitButton(front).performClick();
            idle();
        }

        // After the third submit, the pager starts the score screen in a ViewActivity and
        // finishes.
        Intent review = TestSupport.awaitStarted(activity);
        assertEquals(ViewActivity.class.getName(), review.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // States are saved in order on the app's state thread.
        waitFor(() -> {
            // Quiz category 10 must reach the completed status before the score is read.
            CategoryAsset category = AssetHelper.loadCategory(context, 10, false, true);
            return category.getCategoryState() != null
                    && category.getCategoryState().getCategoryStatusId() == CategoryStatus.getInstance(context).completed;
        });

        ViewActivity reviewActivity = start(Robolectric.buildActivity(ViewActivity.class, review));
        // Waits for the score fragment to show a score starting 2/3: two right, one wrong.
        waitFor(() -> {
            Fragment fragment = reviewActivity.getSupportFragmentManager().findFragmentById(R.id.container);
            return fragment instanceof QuizReviewFragment
                    && ((TextView) fragment.requireView().findViewById(R.id.score_detail)).getText().toString().startsWith("2/3");
        });

        // The question answered wrongly opens answer side up.
        itemAt(reviewActivity.findViewById(R.id.recycler_view), wrong).performClick();
        // Opening that row starts a pager on the answer side, which reports incorrect.
        Intent reviewPager = shadowOf(reviewActivity).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), reviewPager.getComponent().getClassName());
        ViewPagerActivity reviewing = start(Robolectric.buildActivity(ViewPagerActivity.class, reviewPager));
        FlashcardBackFragment back = side(reviewing, FlashcardBackFragment.class);
        TextView status = holderAt(back, 1).itemView.findViewById(R.id.status_text);
        assertEquals(context.getString(R.string.incorrect), status.getText().toString());
    }

    @Test
    public void submitWaitsForEveryPartOfTheAnswer() {
        startSession(10);

        // Select all: an answer chosen and then unchosen.
        FlashcardFrontFragment front = front(openQuestion(102, 1));
        // One tap on Fever selects it and enables submit; a second tap clears it and disables
        // submit again.
        tap(front.mRecyclerView, "Fever");
        assertTrue(submitButton(front).isEnabled());
        tap(front.mRecyclerView, "Fever");
        assertFalse(submitButton(front).isEnabled());

        // Matrix grid: every row needs a cell.
        front = front(openQuestion(108, 2));
        // Cell rows + 1 is answer 0 under the first option; the other answers stay unchosen, so
        // submit stays off.
        RecyclerView grid = holderAt(front, 1).itemView.findViewById(R.id.matrix_grid_table);
        int rows = front.mFlashcardAsset.getAnswers().size() + 1;
        itemAt(grid, rows + 1).findViewById(R.id.checkbox).performClick();
        idle();
        assertFalse(submitButton(front).isEnabled());

        // Numeric entry: text that is not a number.
        front = front(openQuestion(105, 2));
        ((EditText) holderAt(front, 1).itemView.findViewById(R.id.user_answer).findViewById(R.id.numeric)).setText(".");
        // idle lets the text change take effect; a lone dot is not a number, so submit stays off.
        idle();
        assertFalse(submitButton(front).isEnabled());

        // Bowtie: the condition chosen, the actions and parameters not.
        front = front(openQuestion(111, 2));
        RecyclerView columns = holderAt(front, 1).itemView.findViewById(R.id.bowtie_recycler_view);
        // Column 1 is the middle one, where Sepsis is chosen; the two outer columns stay empty.
        tap(itemAt(columns, 1), "Sepsis");
        assertFalse(submitButton(front).isEnabled());
    }

    @Test
    public void freeQuestionsUseACreditEachAndLockAtNone() {
        // 2 credits: the first two questions use one each, and the third is locked.
        startSession(2);
        // Rate limiting reads as on with nonzero credits, before the pager opens.
        assertTrue(RateLimitHelper.getRateLimitEnabled());
        ViewPagerActivity activity = openPager(navigationItem("internal_rete_limit_questions", 1));

        // credits runs 1 then 0, the count left after each submit, so each submit takes one.
        for (int credits = 1; credits >= 0; credits--) {
            FlashcardFrontFragment front = front(activity);
            answerCorrectly(front);
            submitButton(front).performClick();
            assertEquals(credits, RateLimitHelper.getCurrentCredits(context));
            // Tagging green moves the pager on; after two questions, the index is 2.
            side(activity, FlashcardBackFragment.class).mainView.findViewById(R.id.btn_green).performClick();
            idle();
        }

        // The third question is locked.
        assertEquals(2, activity.getCurrentIndex());
        // The lock is a CustomDialogFragment whose negative button shows the rate-limit text;
        // pressing it finishes the pager.
        CustomDialogFragment lock = (CustomDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
        assertNotNull(lock);
        assertEquals(context.getString(R.string.rate_limit_modal_button_negative),
                ((TextView) lock.getDialog().findViewById(R.id.button_negative)).getText().toString());
        lock.getDialog().findViewById(R.id.button_negative).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commentIsPostedToTheQuestionsDiscussion() {
        startSession(10);
        // Online, so the discussion loads and the comment can be posted.
        TestSupport.goOnline(context);
        ViewPagerActivity activity = openQuestion(101, 1);
        FlashcardFrontFragment front = front(activity);
        answerCorrectly(front);
        submitButton(front).performClick();
        FlashcardBackFragment back = side(activity, FlashcardBackFragment.class);

        // The discussion's header, once the comments have loaded.
        waitFor(() -> {
            // Scrolls to the last row on every poll, so the add-comment control comes into view
            // once the comments load and the list grows.
            back.mRecyclerView.scrollToPosition(back.mFlashcardAdapter.getItemCount() - 1);
            View addComment = back.mainView.findViewById(R.id.add_comment);
            return addComment != null && addComment.isShown();
        });
        back.mainView.findViewById(R.id.add_comment).performClick();
        idle();
        ((EditText) back.mainView.findViewById(R.id.comment)).setText("Soap and water when hands are soiled.");
        back.mainView.findViewById(R.id.submit_comment).performClick();
        // The toast confirms the post; after it, the server's discussion for flashcard 101 must
        // hold the text.
        waitFor(() -> context.getString(R.string.comment_submitted).equals(ShadowToast.getTextOfLatestToast()));

        TestSupport.Reply discussions = TestSupport.callServer("GET", "/api/v3/discussions?all=true&resource_id=101&resource_type=flashcard", user, null);
        assertEquals(200, discussions.status);
        // The reply body is the assertion message, so a failure shows what the server returned.
        assertTrue(discussions.body, discussions.body.contains("Soap and water when hands are soiled."));
    }
}
