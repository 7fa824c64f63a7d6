/*
 * Shows the front of a question card: a RecyclerView of answers, a flip button, previous and next
 * buttons, and a short daily streak banner. Each time the answers change, updateSubmitButtonState
 * enables the flip button only when the question type's completion rule is met. Pressing flip runs
 * submitAnswers: it bumps the daily count, stops the timer, saves stats, and then asks the parent
 * QuestionContainerFragment to flip. The timer starts in onResume and stops in onPause or on
 * submit, and each stop adds to the seconds in FlashcardState. The per-day count map comes from a
 * fragment-scoped ViewModel, and both the count bump and the streak check use it.
 */
package com.qualadex.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.DailyStreakHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.ItemDeliveryHelper;
import com.qualadex.android.NotificationHelper;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.TourHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.adapter.FlashcardFrontAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.MatrixGridEntry;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.ui.FlashcardRecyclerViewListDivider;
import com.qualadex.android.viewholder.MultipleChoiceAnswerHolder;
import com.qualadex.android.viewmodel.QuestionAnsweredCountsViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The {@link FlashcardFrontFragment} shows the front side of a flashcard.
 */
public class FlashcardFrontFragment extends BaseFlashcardFragment implements SubmitButtonStateCallback {

    /**
     * Format key with one %s for the active user; its boolean defaults to true (hint still due)
     * and is set to false once the swipe hint has played for that user.
     */
    public static final String PREF_FLASHCARD_STRIKETHROUGH_HINT_USER_X = "pref_flashcard_strikethrough_hint_%s";

    /**
     * ItemTouchHelper that handles dragging and swiping of answers.
     */
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Delayed swipe hint posted on mainView; kept so onPause can remove it before it fires, and
     * null when no hint is pending.
     */
    private Runnable mSwipeAnimationHintRunnable;

    /**
     * Flip view that activates the animation transition to the back of the flashcard.
     */
    private Button mButtonFlip;

    /**
     * Banner that is visible only while the first-answer-of-the-day animation plays;
     * onAnimationEnd sets it back to GONE.
     */
    private TextView mDailyStreak;

    /**
     * Timer used to record the amount of time the user spends on a flashcard.
     */
    private long mTimeStartMillis = 0L;

    /**
     * Scoped to this fragment through ViewModelProvider(this); onResume asks it to load data only
     * for practice or question-of-the-day cards.
     */
    private QuestionAnsweredCountsViewModel mQuestionAnsweredCountsViewModel;
    /**
     * Maps a formatted date string to the number of questions answered that day. It is null until
     * the observer delivers data. bumpQuestionsAnsweredCount edits it in place, so
     * startStreakAnimationAndFlipCard sees the new count without a reload.
     */
    private HashMap<String, Integer> mQuestionsAnsweredCounts;

    /**
     * The framework recreates fragments through this constructor, so every input travels in the
     * arguments bundle built by newInstance.
     */
    public FlashcardFrontFragment() {
        // Required empty public constructor.
    }

    /**
     * Utility factory method to construct a new fragment with arguments.
     *
     * @return A new instance of fragment {@link FlashcardFrontFragment}.
     */
    public static FlashcardFrontFragment newInstance(FlashcardAsset flashcardAsset,
                                                     CategoryAsset categoryAsset,
                                                     NavigationItemAsset navigationItemAsset,
                                                     FlashcardMetaDataAsset flashcardMetaDataAsset,
                                                     int index,
                                                     int size) {

        Debug.v(flashcardAsset);

        FlashcardFrontFragment fragment = new FlashcardFrontFragment();

        // onCreate reads back key_index, key_size and key_flashcard_meta_data from this bundle.
        Bundle arguments = new Bundle();
        arguments.putInt("key_index", index);
        arguments.putInt("key_size", size);
        arguments.putParcelable("key_flashcard", flashcardAsset);
        arguments.putParcelable("key_category", categoryAsset);
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        arguments.putParcelable("key_flashcard_meta_data", flashcardMetaDataAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Stays null when the fragment has no arguments, and the adapter then receives null meta
        // data.
        FlashcardMetaDataAsset flashcardMetaDataAsset = null;

        Bundle arguments = getArguments();
        if (arguments != null) {
            flashcardMetaDataAsset = arguments.getParcelable("key_flashcard_meta_data");

            // The index is zero-based within a set of mSize cards. For size 5, index 0 disables
            // previous and index 4 disables next, as onViewCreated shows.
            mIndex = arguments.getInt("key_index");
            mSize = arguments.getInt("key_size");
        }

        // The cast inside getQuestionContainerFragment is unchecked, so this fragment must be
        // hosted by a QuestionContainerFragment before onCreate runs.
        QuestionContainerFragment parentFragment = getQuestionContainerFragment();
        // Seeds the shared analytics map with rationale viewed set to "false" for this card; the
        // same map object is passed to the adapter below.
        parentFragment.mAnalyticsProperties.put(
                getString(R.string.property_rationale_viewed), String.valueOf(false));

        // The adapter is built before any view exists and is attached in onViewCreated. This
        // fragment is passed as its SubmitButtonStateCallback.
        mFlashcardAdapter = new FlashcardFrontAdapter(activityContext,
                                                      navigationItemAsset,
                                                      flashcardMetaDataAsset,
                                                      parentFragment.mAnalyticsProperties,
                                                      mIndex,
                                                      mSize,
                                                      this);

        mQuestionAnsweredCountsViewModel = new ViewModelProvider(this).get(QuestionAnsweredCountsViewModel.class);
        // Each emission replaces the map reference. Observing with the fragment as lifecycle owner
        // stops updates once the fragment is destroyed.
        mQuestionAnsweredCountsViewModel.getData().observe(this, questionAnsweredCountsHashMap -> mQuestionsAnsweredCounts = questionAnsweredCountsHashMap);
    }

    @Override
    public void onFlashcardUpdated() {
        super.onFlashcardUpdated();

        if (mFlashcardAsset != null) {
            updateSubmitButtonState();

            // The touch helper is created and attached only once per fragment, so later updates
            // keep the callback chosen for the first question type seen.
            if (mItemTouchHelper == null) {
                String questionType = mFlashcardAsset.getQuestionType();
                ItemTouchHelper.Callback callback;

                // The three choice types get swipe-to-strike rows, ordered response gets
                // long-press drag reordering, and every other type gets no touch helper.
                switch (questionType) {
                    case "Single Correct SATA":
                    case "Multiple Choice":
                    case "SATA":
                        callback = createItemTouchHelperMultipleChoice();
                        break;
                    case "Ordered Response":
                        callback = createItemTouchHelperOrderedResponse();
                        break;
                    default:
                        callback = null;
                        break;
                }

                if (callback != null) {
                    mItemTouchHelper = new ItemTouchHelper(callback);
                    mItemTouchHelper.attachToRecyclerView(mRecyclerView);
                }
            }

            setupAssetTray(mFlashcardAsset.getAssetTrayQuestionGroupingId());


            // In the onboarding flow, shows tour step 2 anchored to the view tagged
            // tag_question_progress_holder.
            Bundle extraBundle = navigationItemAsset.getExtraBundle();
            if (extraBundle.getBoolean("key_onboarding_flow")) {
                TourHelper.checkForTour(activityContext,
                        "category_onboarding",
                        activityContext.getString(R.string.tour_category_onboarding_2_title),
                        activityContext.getString(R.string.tour_category_onboarding_2_text),
                        null,
                        "tag_question_progress_holder",
                        true,
                        2);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();
        // The view is inflated without attaching it to the container. mainView is kept for hiding
        // the keyboard and for posting the swipe hint.
        mainView = inflater.inflate(R.layout.fragment_flashcard_front, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mLinearLayoutManager = new LinearLayoutManager(activityContext,
                LinearLayoutManager.VERTICAL,
                false);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        RecyclerView.RecycledViewPool recycledViewPool = mRecyclerView.getRecycledViewPool();
        // A pool limit of zero discards answer holders instead of pooling them, so every answer
        // row binds into a newly created holder.
        recycledViewPool.setMaxRecycledViews(FlashcardFrontAdapter.TYPE_ANSWER, 0);
        mRecyclerView.addItemDecoration(new FlashcardRecyclerViewListDivider(activityContext));
        mRecyclerView.setAdapter(mFlashcardAdapter);
        // The bottom padding is larger when rate limiting is on, and otherwise it uses the 48
        // dimension.
        mRecyclerView.setPaddingRelative(0, 0, 0, RateLimitHelper.getRateLimitEnabled() ?
                getResources().getDimensionPixelSize(R.dimen.rate_limit_extra_bottom_padding_flashcard) :
                getResources().getDimensionPixelSize(R.dimen.dimen_48));

        // Destination.
        String destination = navigationItemAsset.getNavigationDestination();

        // Button Previous.
        ImageView buttonPrevious = view.findViewById(R.id.btn_previous);
        buttonPrevious.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space in the layout for learning modules.
        buttonPrevious.setVisibility(NavigationDestination.isLearningModule(destination) ? View.INVISIBLE : View.VISIBLE);
        buttonPrevious.setEnabled(mIndex > 0);

        mDailyStreak = view.findViewById(R.id.daily_streak);

        // Button Flip.
        mButtonFlip = view.findViewById(R.id.lbl_flip);
        mButtonFlip.setOnClickListener(this);

        // Button Next.
        ImageView buttonNext = view.findViewById(R.id.btn_next);
        buttonNext.setOnClickListener(this);
        // The whole OR chain is the ternary's condition: quiz, scenario and learning module
        // destinations hide next, and all others show it.
        buttonNext.setVisibility(NavigationDestination.isQuiz(destination) ||
                NavigationDestination.isScenario(destination) ||
                NavigationDestination.isLearningModule(destination) ? View.INVISIBLE : View.VISIBLE);
        // Next is disabled only on the last card, where mIndex + 1 equals mSize.
        buttonNext.setEnabled(mSize != mIndex + 1);

        // If item delivery was started from the widget then enable "Next" button.
        if (ItemDeliveryHelper.isItemDeliveryEnabled(activityContext)) {
            Bundle extraBundle = navigationItemAsset.getExtraBundle();
            boolean startingItemDelivery = extraBundle.getBoolean("extra_start_widget_item_delivery");
            boolean startingWidgetOnboarding = extraBundle.getBoolean("extra_start_widget_onboarding_questions");
            // Widget item delivery or widget onboarding re-enables next even on the last card,
            // overriding the check above.
            if (startingItemDelivery || startingWidgetOnboarding) {
                Debug.v("Start widget item delivery. Enabling next button");
                buttonNext.setEnabled(true);
            }
        }

        // Sets the initial state. The button stays disabled here if mFlashcardAsset has not been
        // delivered yet.
        updateSubmitButtonState();
    }

    @Override
    public void onClick(final View view) {
        int viewId = view.getId();
        // The flip label submits the answers; every other click, such as previous or next, goes to
        // the base class.
        if (viewId == R.id.lbl_flip) {
            submitAnswers();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void updateSubmitButtonState() {
        Debug.v();

        // Starts disabled. A null answer list, or a question type not matched below, leaves the
        // flip button disabled.
        boolean enabled = false;
        // Does nothing before onViewCreated has found the flip button, so early calls from
        // onFlashcardUpdated are harmless.
        if (activityContext != null && mButtonFlip != null) {
            if (mFlashcardAsset != null) {
                Debug.v("categoryId: %d, categoryAsset: %s",
                        mFlashcardAsset.getCategoryId(), mCategoryAsset);

                if (mFlashcardAsset.getAnswers() != null) {
                    Debug.v("questionType: %s", mFlashcardAsset.getQuestionType());
                    String questionType = mFlashcardAsset.getQuestionType();
                    switch (questionType) {
                        // Every answer row must have at least one true entry in its selection
                        // list; a null list counts as unanswered. An empty answer list leaves the
                        // button enabled.
                        case "Matrix Grid": {
                            enabled = true;
                            for (AnswerAsset answerAsset : mFlashcardAsset.getAnswers()) {
                                ArrayList<Boolean> matrixGridSelected = answerAsset.getMatrixGridSelected();
                                if (matrixGridSelected == null || !matrixGridSelected.contains(true)) {
                                    enabled = false;
                                    break;
                                }
                            }
                            break;
                        }
                        case "Ordered Response": {
                            // Always allow submission.
                            enabled = true;
                            break;
                        }
                        case "Bowtie": {
                            enabled = true;

                            // Each column needs its required number of selected answers.
                            HashMap<String, ArrayList<AnswerAsset>> answerMapForBowtie = Utils.getAnswerMapForBowtie(mFlashcardAsset.getAnswers());
                            // Answers are grouped by column key. For example, if column "1" needs
                            // 2 and its selections are true, false, true, the count reaches 2 on
                            // the third answer. A key that does not parse as an int lands in the
                            // catch and disables the button.
                            for (Map.Entry<String, ArrayList<AnswerAsset>> entry : answerMapForBowtie.entrySet()) {
                                try {
                                    int bowtieColumn = Integer.parseInt(entry.getKey());
                                    int numberOfAnswersRequiredForBowtieColumn = Utils.getNumRequiredAnswersForBowtieColumn(bowtieColumn);
                                    int count = 0;
                                    boolean requiredCountReached = false;
                                    for (AnswerAsset answerAsset : entry.getValue()) {
                                        boolean selected = answerAsset.isSelected();
                                        // ++count runs only for selected answers because of
                                        // short-circuit evaluation. The break at equality means
                                        // extra selections beyond the required number still pass.
                                        if (selected && ++count == numberOfAnswersRequiredForBowtieColumn) {
                                            requiredCountReached = true;
                                            break;
                                        }
                                    }

                                    if (!requiredCountReached) {
                                        enabled = false;
                                        break;
                                    }
                                } catch (Exception e) {
                                    // Failed to parse out count. Keep disabled.
                                    enabled = false;
                                    break;
                                }
                            }
                            break;
                        }
                        case "Cloze / Dropdown": {
                            enabled = true;

                            // Each dropdown needs a selected answer.
                            HashMap<String, ArrayList<AnswerAsset>> answerMapForClozeDropdown = Utils.getAnswerMapForClozeDropdown(mFlashcardAsset.getAnswers());
                            // Each dropdown group needs at least one selected answer. An empty map
                            // leaves the button enabled.
                            for (Map.Entry<String, ArrayList<AnswerAsset>> entry : answerMapForClozeDropdown.entrySet()) {
                                boolean found = false;
                                for (AnswerAsset answerAsset : entry.getValue()) {
                                    boolean selected = answerAsset.isSelected();
                                    if (selected) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    enabled = false;
                                    break;
                                }
                            }
                            break;
                        }
                        case "Blank Text Completion":
                        case "Drag and Drop":
                        case "Single Correct SATA":
                        case "Multiple Choice":
                        case "SATA":
                        case "Highlight": {
                            // With columns > 0 the answers form rows of that width, and each row
                            // needs a selection. Example with 6 answers, columns 3 and only index
                            // 1 selected: at i=2 enabled is true, so it is reset to false; row 3
                            // to 5 has no selection, so it ends false. With columns 0, any single
                            // selection enables.
                            int count = mFlashcardAsset.getAnswers().size();
                            int columns = mFlashcardAsset.getBlankTextColumns();
                            for (int i = 0; i < count; i++) {

                                boolean selected = mFlashcardAsset.getAnswers().get(i).isSelected();
                                if (selected) {
                                    enabled = true;
                                }

                                // A row boundary is checked only when another row follows. The
                                // last row's result therefore survives the loop and becomes the
                                // final value.
                                if (columns > 0 && (i + 1) != count && (i + 1) % columns == 0) {

                                    // Every row of choices needs a selection; stop at the first row without one.
                                    if (!enabled) {
                                        break;
                                    }

                                    // Enabled will be associated with a new row.
                                    enabled = false;
                                }
                            }
                            break;
                        }
                        case "Numeric Entry":
                        case "Fractional Numeric Entry":
                        case "Hotspot": {
                            // These types are complete once the state holds non-empty raw answer
                            // data. A null state leaves the button disabled.
                            FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
                            if (flashcardState != null) {
                                enabled = !TextUtils.isEmpty(flashcardState.getRawAnswerData());
                            }
                            break;
                        }
                    }
                }
            }

            Debug.v("enabled: %b", enabled);
            mButtonFlip.setEnabled(enabled);
        }
    }

    private void bumpQuestionsAnsweredCount() {
        // Passing true counts question-of-the-day cards as well as plain practice, and the
        // onboarding flow is still excluded.
        if (isPlainPracticeQuestion(true)) {
            Calendar calendar = Calendar.getInstance();

            // Increment counter in local db.
            AssetHelper.incrementQuestionsAnsweredCountState(activityContext.getContentResolver(),
                    calendar);

            if (mQuestionsAnsweredCounts != null) {
                // Increment in-memory map of questions answered.
                String today = QuestionsAnsweredCountState.getFormattedDate(calendar);
                Integer currentCountForDay = mQuestionsAnsweredCounts.get(today);
                // A missing entry becomes 1, and an existing 3 becomes 4. A value of 1 is what
                // triggers the streak animation.
                int numberOfQuestionsAnsweredToday = (currentCountForDay != null) ? currentCountForDay + 1 : 1;
                mQuestionsAnsweredCounts.put(QuestionsAnsweredCountState.getFormattedDate(calendar), numberOfQuestionsAnsweredToday);
            }
        }
    }

    public void submitAnswers() {
        Debug.v();

        // The order below matters. The count bump must come before the streak check so the first
        // answer today reads as 1. The timer must stop before the stats read timeInSeconds. The
        // stats must be saved before the card flips.
        Utils.hideKeyboard(activityContext, mainView);

        // Bump questions answered count.
        bumpQuestionsAnsweredCount();

        // Stop timer and add questionTime to running questionTime.
        userTimerStop();

        // Update final flashcard with correct marker and correct answer id(s).
        updateFlashcardStats();

        // Show the daily streak animation if needed, then flip the card.
        startStreakAnimationAndFlipCard();
    }

    private void startStreakAnimationAndFlipCard() {
        if (mQuestionsAnsweredCounts != null) {
            // Looks up today's key from the current time. A count of exactly 1 means this submit
            // was the first answer recorded today.
            Integer questionsAnsweredTodayCount = mQuestionsAnsweredCounts.get(QuestionsAnsweredCountState.getFormattedDate(System.currentTimeMillis()));
            if (questionsAnsweredTodayCount != null && questionsAnsweredTodayCount == 1) {
                // First question of the day - animate the streak notification
                int dailyStreak = DailyStreakHelper.getDailyStreak(activityContext, mQuestionsAnsweredCounts);
                String dailyStreakText = DailyStreakHelper.getDailyStreakText(activityContext, dailyStreak);
                mDailyStreak.setText(dailyStreakText);
                mDailyStreak.setVisibility(View.VISIBLE);

                AnimatorSet animatorSet = new AnimatorSet();

                // Shared by both animators. Changing topMargin has no effect until requestLayout
                // runs, so each frame requests a new layout.
                ValueAnimator.AnimatorUpdateListener animatorUpdateListener = animator -> {
                    ((ConstraintLayout.LayoutParams) mDailyStreak.getLayoutParams()).topMargin = (int) animator.getAnimatedValue();
                    mDailyStreak.requestLayout();
                };

                // Slides the banner in, with the top margin going from 0 to the shown margin.
                ValueAnimator columnAnimateInAnimator = ValueAnimator.ofInt(0, getResources().getDimensionPixelSize(R.dimen.daily_streak_animation_shown_margin));
                columnAnimateInAnimator.setDuration(getResources().getInteger(R.integer.daily_streak_animate_in_duration));
                columnAnimateInAnimator.addUpdateListener(animatorUpdateListener);

                // After a delay, the margin overshoots to the over-stretch value and then returns
                // to 0.
                ValueAnimator columnAnimateOutAnimator = ValueAnimator.ofInt(getResources().getDimensionPixelSize(R.dimen.daily_streak_animation_shown_margin),
                        getResources().getDimensionPixelSize(R.dimen.daily_streak_animation_over_stretch_margin), 0);
                columnAnimateOutAnimator.setDuration(getResources().getInteger(R.integer.daily_streak_animate_out_duration));
                columnAnimateOutAnimator.setStartDelay(getResources().getInteger(R.integer.daily_streak_animate_out_delay));
                columnAnimateOutAnimator.addUpdateListener(animatorUpdateListener);

                // Plays the slide in, then the overshoot and slide out, one after the other.
                animatorSet.playSequentially(columnAnimateInAnimator, columnAnimateOutAnimator);

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The flip waits until the banner finishes. Android also calls
                        // onAnimationEnd after a cancel, so the card still flips.
                        mDailyStreak.setVisibility(View.GONE);

                        // Flip to back.
                        getQuestionContainerFragment().flip();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                animatorSet.start();

                // Records the streak value both as an analytics event and as a user attribute.
                HashMap<String, String> analyticsProperties = new HashMap<>();
                analyticsProperties.put(activityContext.getString(R.string.property_current_streak), String.valueOf(dailyStreak));
                Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_viewed_streak_animation), analyticsProperties);
                Analytics.setAirshipAttribute(activityContext.getString(R.string.property_question_streak_days), String.valueOf(dailyStreak));

                // Returning here stops the immediate flip below, because the animation listener
                // flips instead.
                return;
            }
        }

        // Flip to back.
        getQuestionContainerFragment().flip();
    }

    /**
     * Creates an ItemTouchHelper that handle swipes between multiple choice answers.
     * @return ItemTouchHelper
     */
    private ItemTouchHelper.Callback createItemTouchHelperMultipleChoice() {
        // Swipe-only callback with no drag and no long press. A swipe never removes a row; it only
        // toggles the answer's hidden state.
        return new ItemTouchHelper.Callback() {

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                final int dragFlags = 0;
                int swipeFlags = 0;

                // Only answer rows held by MultipleChoiceAnswerHolder can be swiped, and only
                // toward START. All other rows return 0 and stay fixed.
                if (viewHolder.getItemViewType() == FlashcardFrontAdapter.TYPE_ANSWER && viewHolder instanceof MultipleChoiceAnswerHolder) {
                    swipeFlags = ItemTouchHelper.Callback.makeMovementFlags(dragFlags, ItemTouchHelper.START);
                }

                return swipeFlags;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // Puts the row back in place, then toggles hidden on the adapter position, so the
                // list keeps its length.
                viewHolder.itemView.setTranslationX(0);
                ((FlashcardFrontAdapter)mFlashcardAdapter).toggleHideAnswer(viewHolder.getBindingAdapterPosition());
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                viewHolder.itemView.setElevation(0);

                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

                Context context = recyclerView.getContext();
                // dX is negative for a START swipe, so the fill covers the strip the swipe has
                // revealed, from getRight() + dX to getRight().
                ColorDrawable shadow = new ColorDrawable(ContextCompat.getColor(context, R.color.mastery_blue_grey_900));
                // dX is negative for a START swipe, so the fill covers the strip the swipe has
                // revealed, from getRight() + dX to getRight().
                shadow.setBounds(viewHolder.itemView.getRight() + (int) dX, viewHolder.itemView.getTop(), viewHolder.itemView.getRight(), viewHolder.itemView.getBottom());
                shadow.draw(c);

                // The cast unboxes the tag, so every swipeable row must have R.id.answer_is_hidden
                // set. A true tag selects strikethrough_add, and false selects
                // strikethrough_remove.
                boolean showStrikethroughAddIcon = (boolean) viewHolder.itemView.getTag(R.id.answer_is_hidden);
                int imageDrawableResId = showStrikethroughAddIcon ? R.drawable.strikethrough_add : R.drawable.strikethrough_remove;
                float maxReveal = (viewHolder.itemView.getWidth());
                int iconMarginStart = context.getResources().getDimensionPixelSize(R.dimen.margin_24);
                Drawable icon = ContextCompat.getDrawable(context, imageDrawableResId);

                if (icon != null) {
                    // Icon grows with the swipe distance, up to its intrinsic size.
                    float scale = 1 - ((maxReveal + dX) / maxReveal);
                    double iconBoundsAdjustment = 0.7;
                    int intrinsicWidth = icon.getIntrinsicWidth();
                    int intrinsicHeight = icon.getIntrinsicHeight();
                    int targetIconHeight = (int) (intrinsicHeight * Math.min(1.0, scale + iconBoundsAdjustment));
                    int targetIconWidth = (int) (intrinsicWidth * Math.min(1.0, scale + iconBoundsAdjustment));
                    // The icon is centred horizontally at getRight() minus margin_24 and centred
                    // vertically on the row, because top + h/2 and bottom - h/2 meet at the
                    // middle.
                    icon.setBounds(
                            viewHolder.itemView.getRight() - targetIconWidth / 2 - iconMarginStart,
                            viewHolder.itemView.getTop() + (viewHolder.itemView.getMeasuredHeight() / 2) - targetIconHeight / 2,
                            viewHolder.itemView.getRight() + targetIconWidth / 2 - iconMarginStart,
                            viewHolder.itemView.getBottom() - (viewHolder.itemView.getMeasuredHeight() / 2) + targetIconHeight / 2
                    );
                    icon.draw(c);
                }
            }
        };
    }

    /**
     * Creates an ItemTouchHelper that handle drags between ordered response answers.
     * @return ItemTouchHelper
     */
    private ItemTouchHelper.Callback createItemTouchHelperOrderedResponse() {
        // Drag-only callback. Long press starts a drag, swiping is off, and rows move only up or
        // down.
        return new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                final int swipeFlags = 0;
                int moveFlags = 0;

                // Only answer rows report drag flags, so other rows cannot be picked up.
                if (viewHolder.getItemViewType() == FlashcardFrontAdapter.TYPE_ANSWER) {
                    moveFlags = ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
                }

                return moveFlags;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // NO-OP.
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                // Only the start of a drag notifies the adapter. Idle and swipe state changes pass
                // through without a call.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {

                    // Let the adapter know we are selecting this item.
                    ((FlashcardFrontAdapter)
                            mFlashcardAdapter).onItemSelected(viewHolder);
                }
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

                // A move is refused when either row is not an answer, so answers cannot be dropped
                // onto other rows.
                if (viewHolder.getItemViewType() != FlashcardFrontAdapter.TYPE_ANSWER || target.getItemViewType() != FlashcardFrontAdapter.TYPE_ANSWER) {
                    return false;
                }

                ((FlashcardFrontAdapter)
                        mFlashcardAdapter).onItemMove(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());

                return true;
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Runs when the drag ends, after the default reset of the row's drawing state.
                super.clearView(recyclerView, viewHolder);

                // Let the adapter know we've stopped dragging this item.
                ((FlashcardFrontAdapter)
                        mFlashcardAdapter).onClearView(viewHolder);
            }
        };
    }

    /**
     * Updates the user's correctness and answer id's for the flashcard asset. Also, updates the user's answered flash card stats persistently.
     */
    private void updateFlashcardStats() {
        Debug.v();

        // correct is a boxed Boolean and is handed on as is to the persisted state below.
        Boolean correct = Utils.isAnsweredCorrectly(activityContext, mFlashcardAsset);
        Debug.v("correct: %s", correct);

        int[] answerIds = Utils.createSelectedAnswersIds(mFlashcardAsset.getAnswers());

        // Must run before rawAnswerData is read just below, so Matrix Grid answers are encoded
        // into the state first.
        setFlashcardStateRawAnswerData(mFlashcardAsset);

        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        String rawAnswerData = flashcardState.getRawAnswerData();
        // Already includes the seconds that userTimerStop added just before this call.
        int timeInSeconds = flashcardState.getTimeInSeconds();

        // A question-of-the-day answer records that day's date as an ISO 8601 attribute.
        if (NavigationDestination.isQuestionOfTheDay(navigationItemAsset.getNavigationDestination())) {
            Calendar questionOfTheDayCalendar = Utils.getQuestionOfTheDayCalendar(false);
            String isoDate = Utils.formatCalendarAsISO8601(questionOfTheDayCalendar, true, true);
            Analytics.setAirshipAttribute(activityContext.getString(R.string.property_qotd_date), isoDate);
        }

        // Save flashcard state information.
        AssetHelper.updateFlashcardState(activityContext,
                                         mFlashcardAsset,
                                         null,
                                         correct,
                                         answerIds,
                                         rawAnswerData,
                                         timeInSeconds);

        // Reports every answered question, whatever the destination, together with the
        // destination.
        RateLimitHelper.questionAnswered(activityContext, mFlashcardAsset, navigationItemAsset.getNavigationDestination());

        // Passing false excludes question-of-the-day cards here. A plain practice answer sets
        // modal eligibility only once the cooldown has finished.
        if (isPlainPracticeQuestion(false)) {
            boolean modalCoolDownFinished = NotificationHelper.isNotificationModalCoolDownFinished(activityContext);
            if (modalCoolDownFinished) {
                Debug.v("Answered plain practice question. Eligible for notification modal.");
                NotificationHelper.setEligibleForDashboardNotificationModal(activityContext, true);
            }
        }
    }

    private boolean isPlainPracticeQuestion(boolean addQuestionOfTheDay) {
        String destination = navigationItemAsset.getNavigationDestination();

        // && binds tighter than ||, so this means plain practice, or (flag and question of the
        // day). The onboarding flow then rules out both.
        boolean isPlainPracticeQuestion = NavigationDestination.isPlainPracticeQuestion(destination) ||
                addQuestionOfTheDay && NavigationDestination.isQuestionOfTheDay(destination);

        return isPlainPracticeQuestion && !navigationItemAsset.getExtraBundle().getBoolean("key_onboarding_flow");
    }

    private @NonNull QuestionContainerFragment getQuestionContainerFragment() {
        // Unchecked cast: returns the parent as a QuestionContainerFragment, and callers depend on
        // the parent really being one.
        return (QuestionContainerFragment) getParentFragment();
    }

    /**
     * Encode the flashcard answer into a raw answer data string.
     *
     * @param flashcardAsset Flashcard whose state receives the raw answer data.
     */
    private void setFlashcardStateRawAnswerData(@NonNull FlashcardAsset flashcardAsset) {

        // Let's get a reference to the flashcard state for updating.
        final FlashcardState flashcardState = flashcardAsset.getFlashcardState();

        // Only Matrix Grid is encoded here. Every other type keeps whatever raw answer data its
        // state already holds.
        if ("Matrix Grid".equals(flashcardAsset.getQuestionType())) {
            ArrayList<AnswerAsset> answerAssets = flashcardAsset.getAnswers();
            MatrixGridEntry matrixGridEntry = new MatrixGridEntry(answerAssets);
            // The string form of the entry, built from all answer assets, is what gets stored as
            // the raw answer data.
            String matrixGridEntryJson = matrixGridEntry.toString();
            flashcardState.setRawAnswerData(matrixGridEntryJson);
        }
    }

    /**
     * Calculates the amount of time the user has spent on a flashcard and updates the flashcard state for the flashcard.
     * Then captures the timer and stops the current elapsed time.
     */
    private void userTimerStop() {
        Debug.v("mTimeStartMillis: %s", mTimeStartMillis);

        // A zero start marks no running timer. Submit and onPause can both call this method, and
        // the second call adds nothing.
        if (mTimeStartMillis > 0) {
            // Fetch flashcard associated with this fragment.
            FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();

            // Add seconds to our running total.
            int timeInSeconds = flashcardState.getTimeInSeconds() +
                    (int) TimeUnit.MILLISECONDS.toSeconds((System.currentTimeMillis() - mTimeStartMillis));
            Debug.v("timeInSeconds: %s", timeInSeconds);
            flashcardState.setTimeInSeconds(timeInSeconds);

            // Reset time.
            mTimeStartMillis = 0L;
        }

        // Makes flip unclickable until userTimerStart runs in onResume, so further taps cannot
        // resubmit. This is separate from setEnabled.
        mButtonFlip.setClickable(false);
    }

    /**
     * Starts the timer used to record the user's duration for a given flashcard.
     */
    private void userTimerStart() {
        Debug.v("mTimeStartMillis: %s", mTimeStartMillis);

        // An already running timer is left alone, so repeated starts do not reset it.
        if (mTimeStartMillis == 0) {
            mTimeStartMillis = System.currentTimeMillis();
        }

        mButtonFlip.setClickable(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        userTimerStart();

        if (isPlainPracticeQuestion(true)) {
            // Other destinations never load the counts, so the map stays null and no streak
            // animation plays.
            mQuestionAnsweredCountsViewModel.loadData(activityContext);
        }

        checkForStrikethroughHint();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        userTimerStop();

        if (mainView != null && mSwipeAnimationHintRunnable != null) {
            // Cancels a hint that has not fired yet, so it cannot run after the fragment is
            // paused.
            mainView.removeCallbacks(mSwipeAnimationHintRunnable);
            mSwipeAnimationHintRunnable = null;
        }
    }

    private void checkForStrikethroughHint() {
        Debug.v();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityContext);
        // The key is per active user, so each user sees the hint once on this device.
        String preferenceKey = String.format(PREF_FLASHCARD_STRIKETHROUGH_HINT_USER_X, UserHelper.getActiveUser(activityContext));
        boolean showSwipeHint = defaultSharedPreferences.getBoolean(preferenceKey, true);
        // Only plain practice cards qualify, and question-of-the-day cards are excluded by the
        // false argument.
        boolean enabled = showSwipeHint && isPlainPracticeQuestion(false);
        if (!enabled) {
            return;
        }

        Analytics.getLocalyticsDimensionOffMainThread(Analytics.LocalyticsCustomDimensions.ANSWERED_PRACTICE_QUESTIONS, answeredPracticeQuestions -> {
            Debug.v("answeredPracticeQuestions: %s", answeredPracticeQuestions);
            boolean hasValue = !TextUtils.isEmpty(answeredPracticeQuestions);
            // A null or empty dimension counts as 0. The hint needs at least 5 answered practice
            // questions.
            int answeredCount = hasValue ? Integer.parseInt(answeredPracticeQuestions) : 0;
            Debug.v("answeredPracticeQuestions count: %d", answeredCount);
            if (answeredCount >= 5) {
                String questionType = mFlashcardAsset.getQuestionType();
                switch (questionType) {
                    case "Multiple Choice":
                    case "SATA":
                    case "Single Correct SATA": {

                        // Start up our delayed hint
                        mSwipeAnimationHintRunnable = () -> {
                            Debug.v();
                            if (mFlashcardAdapter.getAnswersItemCount() > 0) {
                                Debug.v();
                                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mFlashcardAdapter.getAnswersItemOffset());
                                if (viewHolder instanceof MultipleChoiceAnswerHolder) {
                                    MultipleChoiceAnswerHolder multipleChoiceAnswerHolder = (MultipleChoiceAnswerHolder) viewHolder;
                                    Debug.v("Starting swipe animation");
                                    // Hides the strike icon again and slides the answer back over
                                    // 250 ms.
                                    Runnable resetAndHideTooltipRunnable = () -> {
                                        multipleChoiceAnswerHolder.strikethroughIcon.setVisibility(View.GONE);
                                        multipleChoiceAnswerHolder.answerHolder.animate().translationX(0).setDuration(250).start();
                                    };

                                    if (activityContext instanceof ViewPagerActivity) {
                                        ViewPagerActivity viewPagerActivity = (ViewPagerActivity) activityContext;
                                        viewPagerActivity.showTooltip(ViewPagerActivity.TooltipType.TOOLTIP_SWIPE_THROUGH);
                                    }
                                    multipleChoiceAnswerHolder.strikethroughIcon.setVisibility(View.VISIBLE);
                                    // Slides the answer 300 px toward START over 500 ms to reveal
                                    // the icon, then resets it 3000 ms later.
                                    multipleChoiceAnswerHolder.answerHolder.animate().translationX(-300).setDuration(500).start();
                                    viewHolder.itemView.postDelayed(resetAndHideTooltipRunnable, 3000);

                                    // Don't keep showing this hint
                                    defaultSharedPreferences.edit().putBoolean(preferenceKey, false).apply();
                                }
                            }
                        };

                        // Fires 3000 ms after the dimension arrives. The reference is kept so
                        // onPause can remove it.
                        mainView.postDelayed(mSwipeAnimationHintRunnable, 3000);

                        break;
                    }
                }
            }

            return null;
        });
    }

}
