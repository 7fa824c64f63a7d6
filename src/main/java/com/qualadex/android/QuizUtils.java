/*
 * Decides how a quiz opens from the state of its progress and then opens it. The entry points (a
 * tap that may ask continue-or-start-over, a quick start that never asks, and popup entries built
 * per status) all pick a QuizAction and end in startQuizAction. startQuizAction records the
 * analytics event, then either opens the review screen or loads the questions, clears saved
 * answers for a restart, finds the starting question for a continue, and opens the question pager
 * at that index with the counts so far. getQuizStatusText formats the line shown for each quiz
 * from the same status ids.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.QuizGroupingAsset;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Starting quizzes (quiz and scenario categories, custom quizzes and quiz groupings) and their
 * status texts.
 *
 * A quiz is answered in order. Its progress is kept in the quiz category's state (status and the
 * number of questions done) or, for a quiz grouping, in the grouping's card state. A quiz can be
 * begun, continued at the first question not yet done, started over (its answers are reset) or,
 * once completed, reviewed.
 */
public class QuizUtils {

    /**
     * Card states of a quiz grouping (see AssetHelper.loadQuizGroupingFlashcardsWithGroupingState).
     */
    private static final int GROUPING_STATE_IN_PROGRESS = 2;
    /**
     * Any grouping state other than in progress or completed is treated as not started and begins
     * the quiz.
     */
    private static final int GROUPING_STATE_COMPLETED = 4;

    private enum QuizAction {
        /**
         * REVIEW opens a separate review screen; the other three open the question pager and
         * differ only in the start index and whether saved answers are reset first.
         */
        BEGIN, CONTINUE, START_OVER, REVIEW
    }

    /**
     * Starts the quiz grouping the item points at (resource id = grouping id): reviews it when it
     * is completed, asks whether to continue or start over when it is in progress, otherwise
     * begins it.
     */
    public static void checkForGroupingQuizStart(@NonNull Context context,
                                                 @NonNull NavigationItemAsset navigationItemAsset,
                                                 @NonNull QuizGroupingAsset quizGroupingAsset) {
        Debug.v("groupingId: %d, state: %d", quizGroupingAsset.getId(), quizGroupingAsset.getState());

        // A grouping may arrive with its questions already attached; only when it has none are
        // they read from storage by the grouping id.
        ArrayList<FlashcardAsset> flashcardAssets = quizGroupingAsset.getFlashcardAssets();
        if (flashcardAssets.isEmpty()) {
            flashcardAssets = AssetHelper.loadQuizGroupingFlashcards(context, quizGroupingAsset.getId());
        }
        final ArrayList<FlashcardAsset> questions = flashcardAssets;

        switch (quizGroupingAsset.getState()) {
            case GROUPING_STATE_COMPLETED:
                // The category argument is null for a grouping; startQuizAction tells a grouping
                // apart by the non-null question list instead.
                startQuizAction(context, navigationItemAsset, null, questions, QuizAction.REVIEW);
                break;
            case GROUPING_STATE_IN_PROGRESS:
                showContinueOrStartOverDialog(context, navigationItemAsset, null, questions);
                break;
            default:
                startQuizAction(context, navigationItemAsset, null, questions, QuizAction.BEGIN);
                break;
        }
    }

    /**
     * Starts the quiz of the item (resource id = quiz category id): reviews it when it is
     * completed, asks whether to continue or start over when it is in progress, otherwise begins
     * it.
     */
    public static void checkForQuizStart(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);

        // When the category cannot be loaded it is null, and getCategoryStatusId then reports not
        // started, so the quiz begins.
        CategoryAsset categoryAsset = loadQuizCategory(context, navigationItemAsset);
        CategoryStatus categoryStatus = CategoryStatus.getInstance(context);
        int categoryStatusId = getCategoryStatusId(context, categoryAsset);

        if (categoryStatusId == categoryStatus.completed) {
            startQuizAction(context, navigationItemAsset, categoryAsset, null, QuizAction.REVIEW);
        } else if (categoryStatusId == categoryStatus.inProgress) {
            showContinueOrStartOverDialog(context, navigationItemAsset, categoryAsset, null);
        } else {
            startQuizAction(context, navigationItemAsset, categoryAsset, null, QuizAction.BEGIN);
        }
    }

    /**
     * The status line of a quiz: not started; in progress with the share of questions done; or
     * completed with the share answered correctly and the time spent.
     *
     * @param categoryStatusId  the quiz category's status id (CategoryStatus).
     * @param number            questions done.
     * @param total             questions in the quiz.
     * @param correct           questions answered correctly.
     * @param timeInSeconds     time spent answering.
     */
    @NonNull
    public static String getQuizStatusText(@NonNull Context context, int categoryStatusId, int number, int total,
                                           int correct, long timeInSeconds) {
        CategoryStatus categoryStatus = CategoryStatus.getInstance(context);
        if (categoryStatusId == categoryStatus.completed) {
            // Rounded to the nearest percent, for example 7 correct of 9 gives 77.78, shown as
            // 78%; a quiz with no questions shows 0% instead of dividing by zero.
            int percentCorrect = total > 0 ? Math.round(correct * 100f / total) : 0;
            // Seconds are split into hours, minutes and seconds, for example 3725 becomes 1 hr 2
            // min 5 sec; minutes beyond an hour are already counted in hours.
            long hours = timeInSeconds / 3600;
            long minutes = (timeInSeconds % 3600) / 60;
            long seconds = timeInSeconds % 60;
            return context.getString(R.string.completed)
                    + context.getString(R.string.dot_spacer)
                    + percentCorrect + "% " + context.getString(R.string.correct)
                    + context.getString(R.string.dot_spacer)
                    + context.getString(R.string.x_hr_y_min_z_sec, hours, minutes, seconds);
        } else if (categoryStatusId == categoryStatus.inProgress) {
            // Questions done are capped at the total, so 12 done of 10 shows 100%, never more; a
            // zero total shows 0%.
            int percentDone = total > 0 ? Math.round(Math.min(number, total) * 100f / total) : 0;
            return context.getString(R.string.in_progress_x_completed, percentDone);
        } else {
            // Any status id other than completed or in progress, including an unknown one, reads
            // as not started.
            return context.getString(R.string.not_started);
        }
    }

    /**
     * See {@link #getQuizStatusText(Context, int, int, int, int, long)}.
     */
    @NonNull
    public static String getQuizStatusText(@NonNull Context context, int categoryStatusId, int number, int total,
                                           int correct, int timeInSeconds) {
        // The seconds are widened to long and the long version does the work, so both give the
        // same text.
        return getQuizStatusText(context, categoryStatusId, number, total, correct, (long) timeInSeconds);
    }

    /**
     * Starts the quiz without asking: continues it when in progress, reviews it when completed,
     * otherwise begins it.
     *
     * @param categoryStatusId the quiz category's status id (CategoryStatus).
     */
    public static void quickStartQuiz(@NonNull Context context,
                                      @NonNull NavigationItemAsset navigationItemAsset,
                                      int categoryStatusId) {
        Debug.v("categoryStatusId: %d", categoryStatusId);
        CategoryStatus categoryStatus = CategoryStatus.getInstance(context);
        QuizAction quizAction;
        if (categoryStatusId == categoryStatus.completed) {
            quizAction = QuizAction.REVIEW;
        } else if (categoryStatusId == categoryStatus.inProgress) {
            quizAction = QuizAction.CONTINUE;
        } else {
            quizAction = QuizAction.BEGIN;
        }
        // A review opens from the navigation item alone, so the category is loaded only for
        // actions that use its state.
        CategoryAsset categoryAsset = quizAction == QuizAction.REVIEW
                ? null
                : loadQuizCategory(context, navigationItemAsset);
        startQuizAction(context, navigationItemAsset, categoryAsset, null, quizAction);
    }

    /**
     * Fills a quiz row's popup with the actions its status allows: begin; continue or start over;
     * review or start over. The entries go into the popup's items holder (id items_holder).
     *
     * @param categoryStatusId the quiz category's status id (CategoryStatus).
     * @param onItemSelected   run when an entry is tapped, before its action, e.g. to dismiss the
     *                         popup.
     */
    public static void setupQuizListPopupWindowItems(@NonNull Context context,
                                                     @NonNull ViewBinding popupBinding,
                                                     @NonNull NavigationItemAsset navigationItemAsset,
                                                     int categoryStatusId,
                                                     @NonNull Runnable onItemSelected) {
        // The popup layout must contain a view with id items_holder; without one no entries are
        // added and the call does nothing.
        ViewGroup itemsHolder = popupBinding.getRoot().findViewById(R.id.items_holder);
        if (itemsHolder == null) {
            return;
        }

        CategoryStatus categoryStatus = CategoryStatus.getInstance(context);
        // Each entry loads the category inside its own action, at tap time, so it acts on the
        // state as it is then rather than when the popup was built.
        if (categoryStatusId == categoryStatus.completed) {
            // Each call appends entries to the holder and removes none, so filling the same popup
            // twice shows every entry twice.
            addPopupItem(context, itemsHolder, R.string.view, onItemSelected,
                    () -> startQuizAction(context, navigationItemAsset, null, null, QuizAction.REVIEW));
            addPopupItem(context, itemsHolder, R.string.choice_start_over, onItemSelected,
                    () -> startQuizAction(context, navigationItemAsset, loadQuizCategory(context, navigationItemAsset), null, QuizAction.START_OVER));
        } else if (categoryStatusId == categoryStatus.inProgress) {
            addPopupItem(context, itemsHolder, R.string.choice_continue, onItemSelected,
                    () -> startQuizAction(context, navigationItemAsset, loadQuizCategory(context, navigationItemAsset), null, QuizAction.CONTINUE));
            addPopupItem(context, itemsHolder, R.string.choice_start_over, onItemSelected,
                    () -> startQuizAction(context, navigationItemAsset, loadQuizCategory(context, navigationItemAsset), null, QuizAction.START_OVER));
        } else {
            addPopupItem(context, itemsHolder, R.string.begin, onItemSelected,
                    () -> startQuizAction(context, navigationItemAsset, loadQuizCategory(context, navigationItemAsset), null, QuizAction.BEGIN));
        }
    }

    private static void addPopupItem(@NonNull Context context, @NonNull ViewGroup itemsHolder, @StringRes int textId,
                                     @NonNull Runnable onItemSelected, @NonNull Runnable action) {
        // Entries are built in code, sized by the small list item height and padded by the medium
        // global padding on both ends.
        TextView item = new TextView(context);
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.list_item_height_small)));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.global_padding_medium);
        item.setPaddingRelative(padding, 0, padding, 0);
        item.setGravity(android.view.Gravity.CENTER_VERTICAL);
        item.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_16));
        TypedValue background = new TypedValue();
        // The theme's selectable background gives the tap feedback; if the theme does not resolve
        // it, the entry keeps no background.
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            item.setBackgroundResource(background.resourceId);
        }
        item.setText(textId);
        // onItemSelected runs first, so a popup can be dismissed before the action opens a new
        // screen.
        item.setOnClickListener(v -> {
            onItemSelected.run();
            action.run();
        });
        itemsHolder.addView(item);
    }

    @Nullable
    private static CategoryAsset loadQuizCategory(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        return AssetHelper.loadCategory(context, navigationItemAsset.getResourceId(), false, true);
    }

    private static int getCategoryStatusId(@NonNull Context context, @Nullable CategoryAsset categoryAsset) {
        CategoryState categoryState = categoryAsset != null ? categoryAsset.getCategoryState() : null;
        // A missing category or a category with no saved state both count as not started.
        return categoryState != null ? categoryState.getCategoryStatusId() : CategoryStatus.getInstance(context).notStarted;
    }

    private static void showContinueOrStartOverDialog(@NonNull Context context,
                                                      @NonNull NavigationItemAsset navigationItemAsset,
                                                      @Nullable CategoryAsset categoryAsset,
                                                      @Nullable ArrayList<FlashcardAsset> groupingFlashcards) {
        // Continue and start over both reuse the category and questions passed in, so the dialog
        // does not reload them when a button is tapped.
        new CustomDialogFragment.Builder(context)
                .setTitle(R.string.continue_or_start_over)
                .setPositiveButton(R.string.choice_continue, (dialogInterface, i) ->
                        startQuizAction(context, navigationItemAsset, categoryAsset, groupingFlashcards, QuizAction.CONTINUE))
                .setNegativeButton(R.string.choice_start_over, (dialogInterface, i) ->
                        startQuizAction(context, navigationItemAsset, categoryAsset, groupingFlashcards, QuizAction.START_OVER))
                .create()
                .show();
    }

    /**
     * Carries out a quiz action.
     *
     * @param categoryAsset      the quiz category with its state; null for a quiz grouping or a
     *                           review.
     * @param groupingFlashcards the questions of a quiz grouping, or null for a category quiz
     *                           (its questions are loaded here).
     */
    private static void startQuizAction(@NonNull Context context,
                                        @NonNull NavigationItemAsset navigationItemAsset,
                                        @Nullable CategoryAsset categoryAsset,
                                        @Nullable ArrayList<FlashcardAsset> groupingFlashcards,
                                        @NonNull QuizAction quizAction) {
        Debug.v("quizAction: %s", quizAction);
        // Without an activity to open a screen in, nothing happens, not even the analytics event.
        Activity activity = Utils.getActivity(context);
        if (activity == null) {
            return;
        }

        // A missing destination becomes an empty string, which none of the destination checks
        // below match, so it is treated as a plain quiz.
        String navigationDestination = navigationItemAsset.getNavigationDestination() != null
                ? navigationItemAsset.getNavigationDestination() : "";
        boolean isGrouping = groupingFlashcards != null;
        // The event is recorded before the questions are loaded, so it is recorded even when an
        // empty quiz then opens nothing.
        trackQuizAction(context, navigationItemAsset, navigationDestination, quizAction);

        if (quizAction == QuizAction.REVIEW) {
            // The review screen gets a new item with the same id, name, resource id and extras but
            // a review destination, so the original item is left unchanged.
            NavigationItemAsset reviewNavigationItemAsset = new NavigationItemAsset();
            reviewNavigationItemAsset.setId(navigationItemAsset.getId());
            reviewNavigationItemAsset.setName(navigationItemAsset.getName());
            reviewNavigationItemAsset.setNavigationDestination(getReviewDestination(navigationDestination, isGrouping));
            reviewNavigationItemAsset.setResourceId(navigationItemAsset.getResourceId());
            reviewNavigationItemAsset.getExtraBundle().putAll(navigationItemAsset.getExtraBundle());
            FragmentFactory.setFragment(activity, reviewNavigationItemAsset);
            return;
        }

        ArrayList<FlashcardAsset> questions;
        // Questions come from the grouping, from the user's custom quiz, or from the quiz
        // category, chosen by destination.
        if (isGrouping) {
            questions = groupingFlashcards;
        } else if (NavigationDestination.isUserQuiz(navigationDestination)) {
            questions = AssetHelper.loadUserQuizFlashcards(context, navigationItemAsset.getResourceId());
        } else {
            questions = AssetHelper.loadFlashcards(context, navigationItemAsset.getResourceId(), true);
        }
        // A quiz with no questions opens nothing and also resets no saved answers.
        if (questions.isEmpty()) {
            Debug.v("No questions in quiz");
            return;
        }

        int index = 0;
        if (quizAction == QuizAction.START_OVER) {
            // The resets are saved before the pager opens, so it loads the cleared answers.
            long now = System.currentTimeMillis();
            for (FlashcardAsset flashcardAsset : questions) {
                // Every question is reset with the same time stamp and saved one by one; the index
                // stays 0 so the quiz opens at its first question.
                AssetHelper.resetFlashcardState(context, flashcardAsset, true, false, now);
                AssetHelper.saveState(context, flashcardAsset.getFlashcardState());
            }
            // A grouping keeps its progress in its questions' states alone, so only a category
            // quiz has its own state reset as well.
            if (!isGrouping && categoryAsset != null) {
                AssetHelper.resetCategoryState(context, categoryAsset, false);
                AssetHelper.saveState(context, categoryAsset.getCategoryState());
            }
        } else if (quizAction == QuizAction.CONTINUE) {
            if (isGrouping) {
                // The first question not answered yet.
                while (index < questions.size() - 1 && questions.get(index).getCorrect() != null) {
                    index++;
                }
            } else {
                CategoryState categoryState = categoryAsset != null ? categoryAsset.getCategoryState() : null;
                // The saved number of questions done is clamped into the list, for example 7 done
                // of 5 questions opens question index 4, and a negative number opens index 0.
                index = categoryState != null ? Math.max(0, Math.min(categoryState.getNumber(), questions.size() - 1)) : 0;
            }
        }

        int correct = 0;
        int incorrect = 0;
        if (quizAction == QuizAction.CONTINUE) {
            // Only questions before the start index are counted, and a question with no saved
            // answer counts as neither correct nor incorrect.
            for (int i = 0; i < index; i++) {
                Boolean isCorrect = questions.get(i).getCorrect();
                if (Boolean.TRUE.equals(isCorrect)) {
                    correct++;
                } else if (Boolean.FALSE.equals(isCorrect)) {
                    incorrect++;
                }
            }
        }

        // The meter starts with the questions already answered before the start index, so a
        // continued quiz shows its earlier score; BEGIN and START_OVER start at zero.
        ProgressMeterData progressMeterData = new ProgressMeterData(context, questions.size(), correct, incorrect, 0, false,
                FlashcardStatus.getInstance(context).unanswered);
        progressMeterData.setIndex(index);
        FragmentFactory.setFragment(activity, navigationItemAsset, questions, progressMeterData);
    }

    @NonNull
    private static String getReviewDestination(@NonNull String navigationDestination, boolean isGrouping) {
        // A grouping always reviews as a grouping, even when its destination names another quiz
        // type; other types are checked in order custom quiz, scenario, then plain quiz.
        if (isGrouping || NavigationDestination.isQuizGrouping(navigationDestination)) {
            return NavigationDestination.QUIZ_GROUPING_REVIEW;
        } else if (NavigationDestination.isUserQuiz(navigationDestination)) {
            return NavigationDestination.CUSTOM_QUIZ_REVIEW;
        } else if (NavigationDestination.isScenario(navigationDestination)) {
            return NavigationDestination.SCENARIO_REVIEW;
        } else {
            return NavigationDestination.QUIZ_REVIEW;
        }
    }

    private static void trackQuizAction(@NonNull Context context,
                                        @NonNull NavigationItemAsset navigationItemAsset,
                                        @NonNull String navigationDestination,
                                        @NonNull QuizAction quizAction) {
        boolean isUserQuiz = NavigationDestination.isUserQuiz(navigationDestination);
        boolean isScenario = NavigationDestination.isScenario(navigationDestination);
        int eventId;
        switch (quizAction) {
            case BEGIN:
                // Starting a custom quiz is tracked where it is created.
                if (isUserQuiz) {
                    return;
                }
                eventId = isScenario ? R.string.event_started_case_quiz : R.string.event_started_quiz;
                break;
            case CONTINUE:
                eventId = isUserQuiz ? R.string.event_continued_custom_quiz
                        : isScenario ? R.string.event_continued_case_quiz : R.string.event_continued_quiz;
                break;
            case START_OVER:
                eventId = isUserQuiz ? R.string.event_restarted_custom_quiz
                        : isScenario ? R.string.event_restarted_case_quiz : R.string.event_restarted_quiz;
                break;
            // The only action left is REVIEW, which sends the same event whatever the quiz type.
            default:
                eventId = R.string.event_reviewed_quiz;
                break;
        }

        HashMap<String, String> properties = new HashMap<>();
        // A custom quiz is identified by its name, other quizzes by their category id as text.
        if (isUserQuiz) {
            properties.put(context.getString(R.string.property_name_of_quiz), navigationItemAsset.getName());
        } else {
            properties.put(context.getString(R.string.property_quiz_category_id), String.valueOf(navigationItemAsset.getResourceId()));
        }
        Analytics.trackEvent(context, context.getString(eventId), properties);
    }
}
