/*
 * Shows the answer side of a flashcard as a RecyclerView list driven by a FlashcardBackAdapter,
 * inside a parent QuestionContainerFragment. onCreate builds the adapter from the arguments and
 * the parent's shared analytics map, then subscribes to a discussion view model. onViewCreated
 * wires up the list and either shows the red/yellow/green tag buttons or swaps them for
 * next/previous navigation. When the flashcard updates, discussions load; the observer pushes them
 * into the adapter, which calls back here to open the comment input or to reload. An inner timer
 * adds up how long the rationale row stays on screen across resume, pause and scrolling, and
 * reports the total on stop.
 */
package com.qualadex.android.fragment;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.DiscussionHelper;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.TourHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.adapter.FlashcardBackAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.ui.FlashcardRecyclerViewListDivider;
import com.qualadex.android.viewmodel.DiscussionViewModel;

import java.util.HashMap;

public class FlashcardBackFragment extends BaseFlashcardFragment {
    /**
     * Format string for a per-user preference key, with %s filled by the active user. A true value
     * (the default when the key is missing) means the tag hint has not yet been dismissed for that
     * user.
     */
    public static final String PREF_FLASHCARD_TAG_HINT_USER_X = "pref_flashcard_tag_hint_%s";

    /**
     * Lives as long as the fragment object, so time accumulated before a pause is kept after a
     * resume until onStop reports it.
     */
    private final ExplanationViewedTimer mExplanationViewedTimer = new ExplanationViewedTimer();
    private DiscussionViewModel mDiscussionViewModel;

    private View mCommentHolder;
    private TextInputEditText mTextInputEditText;
    private ImageView mSubmitComment;

    /**
     * Set in onViewCreated; true when the tag buttons are replaced by next/previous navigation.
     */
    boolean bHideTags;

    /**
     * Acts only for questions whose type is exactly "Highlight". It is called from onResume and,
     * if already resumed, from onFlashcardUpdated, so the legend appears whichever of the two
     * happens last. The cast relies on the adapter built in onCreate.
     */
    private void checkForHighlightAnswerLegendAutoDisplay() {
        // Auto-display the legend for highlight questions
        if (mFlashcardAsset != null) {
            boolean shouldAutoDisplayLegend = "Highlight".equals(mFlashcardAsset.getQuestionType());
            if (shouldAutoDisplayLegend) {
                ((FlashcardBackAdapter) mFlashcardAdapter).showHighlightAnswerLegend(activityContext, true);
            }
        }
    }

    /**
     * Puts every input into the arguments bundle so the framework can recreate the fragment with
     * the same data. onCreate reads the metadata back under "key_flashcard_meta_data", so the keys
     * must stay in step.
     */
    public static FlashcardBackFragment newInstance(FlashcardAsset flashcardAsset, CategoryAsset categoryAsset,
                                                    NavigationItemAsset navigationItemAsset, FlashcardMetaDataAsset flashcardMetaDataAsset,
                                                    int index, int size) {
        Debug.v(flashcardAsset);

        FlashcardBackFragment flashcardBackFragment = new FlashcardBackFragment();

        // Setup arguments
        Bundle args = new Bundle();
        args.putInt("key_index", index);
        args.putInt("key_size", size);
        args.putParcelable("key_flashcard", flashcardAsset);
        args.putParcelable("key_category", categoryAsset);
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable("key_flashcard_meta_data", flashcardMetaDataAsset);
        flashcardBackFragment.setArguments(args);

        return flashcardBackFragment;
    }

    /**
     * The three tag buttons each give the parent a status value from FlashcardStatus. lbl_flip
     * only has this listener when the tags are hidden (see onViewCreated), where it acts as
     * Next/Done.
     */
    @Override
    public void onClick(View view) {
        Debug.v();

        int id = view.getId();

        if (id == R.id.btn_red) {
            Debug.v("Click Red");
            // The first tag choice also dismisses the tag hint for good for this user; see
            // hideTooltipCard.
            hideTooltipCard();
            unflip(FlashcardStatus.getInstance(activityContext).red);

        } else if (id == R.id.btn_yellow) {
            Debug.v("Click Yellow");
            hideTooltipCard();
            unflip(FlashcardStatus.getInstance(activityContext).yellow);

        } else if (id == R.id.btn_green) {
            Debug.v("Click Green");
            hideTooltipCard();
            unflip(FlashcardStatus.getInstance(activityContext).green);

        } else if (id == R.id.lbl_flip) {
            Debug.v("Click Next");
            // Quiz and scenario reviews move on to the next model
            if (NavigationDestination.isQuizReview(navigationItemAsset.getNavigationDestination()) || NavigationDestination.isScenarioReview(navigationItemAsset.getNavigationDestination())) {
                ((QuestionContainerFragment) getParentFragment()).nextModel();
            } else {
                ((QuestionContainerFragment) getParentFragment()).unflipReviewedFlashcard(mCategoryAsset);
            }

        } else {
            // Ids not handled here, such as btn_previous whose listener is set in onViewCreated,
            // go to the base class.
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        FlashcardMetaDataAsset flashcardMetaDataAsset = null;
        Bundle args = getArguments();
        // With no arguments the metadata stays null and the adapter receives null.
        if (args != null) {
            flashcardMetaDataAsset = args.getParcelable("key_flashcard_meta_data");
        }

        QuestionContainerFragment fragment = (QuestionContainerFragment) getParentFragment();
        // Marks the rationale as viewed in the parent's analytics map as soon as the back side is
        // created. The same map object is handed to the adapter, so both write into shared state.
        fragment.mAnalyticsProperties.put(getString(R.string.property_rationale_viewed), String.valueOf(true));

        // The adapter has to exist before onViewCreated attaches it to the RecyclerView and before
        // updateDiscussionData or the timer cast and use it.
        mFlashcardAdapter = new FlashcardBackAdapter(activityContext, navigationItemAsset, mFlashcardAsset, flashcardMetaDataAsset, fragment.mAnalyticsProperties, mIndex, mSize);

        mDiscussionViewModel = DiscussionViewModel.getFactory().create(DiscussionViewModel.class, DiscussionViewModel.creationExtras(new DiscussionViewModel.RepositoryImpl()));
        // Every result that loadData publishes reaches updateDiscussionUI, observed with this
        // fragment as lifecycle owner.
        mDiscussionViewModel.getData().observe(this, this::updateDiscussionUI);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Debug.v();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.fragment_flashcard_back, container, false);

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onFlashcardUpdated() {
        super.onFlashcardUpdated();
        if (mFlashcardAsset != null) {
            // Discussions reload only when the card has question text; an empty or null question
            // leaves the discussion list as it is.
            if (!TextUtils.isEmpty(mFlashcardAsset.getQuestion())) {
                updateDiscussionData();
            }
            setupAssetTray(mFlashcardAsset.getAssetTrayRationaleGroupingId());

            // When not yet resumed, onResume shows the legend instead, so it is not shown against
            // a hidden page.
            if (isResumed()) {
                checkForHighlightAnswerLegendAutoDisplay();
            }

            // In the onboarding flow, the first two cards show onboarding tour steps 0 and 1,
            // anchored to the views tagged "tag_know_tags" (set in onViewCreated) and
            // "tag_question_status". Otherwise only the first card shows question bank step 0.
            // getExtraBundle() must not be null here.
            if (navigationItemAsset.getExtraBundle().getBoolean("key_onboarding_flow")) {
                if (mIndex == 0) {
                    TourHelper.checkForTour(activityContext, "category_onboarding",
                            activityContext.getString(R.string.tour_category_onboarding_0_title),
                            activityContext.getString(R.string.tour_category_onboarding_0_text), null,
                            "tag_know_tags", true, 0);
                } else if (mIndex == 1) {
                    TourHelper.checkForTour(activityContext, "category_onboarding",
                            activityContext.getString(R.string.tour_category_onboarding_1_title),
                            activityContext.getString(R.string.tour_category_onboarding_1_text), null,
                            "tag_question_status", true, 1);
                }

            } else if (mIndex == 0) {
                TourHelper.checkForTour(activityContext, "question_bank",
                        activityContext.getString(R.string.tour_question_bank_0_title),
                        activityContext.getString(R.string.tour_question_bank_0_text), null,
                        "tag_know_tags", true, 0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the running interval, and counts it only if it lasted at least one second.
        mExplanationViewedTimer.stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        checkForHighlightAnswerLegendAutoDisplay();
        // Starts timing only if the rationale row is on screen at that moment; see startTimer.
        mExplanationViewedTimer.startTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports the total gathered since the last report, then resets it, so a pause/resume
        // without a stop keeps adding to one event.
        mExplanationViewedTimer.trackExplanationViewedEvent();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // Layout manager
        mLinearLayoutManager = new LinearLayoutManager(activityContext, RecyclerView.VERTICAL, false);

        // Recycler view
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // A pool size of 0 for TYPE_ANSWER means answer rows are never reused from the recycled
        // pool; a row of that type scrolled back into view is created afresh.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(FlashcardBackAdapter.TYPE_ANSWER, 0);
        mRecyclerView.addItemDecoration(new FlashcardRecyclerViewListDivider(activityContext));
        mRecyclerView.setAdapter(mFlashcardAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Every scroll state change closes the current interval, and timing restarts only
                // once the list is idle. Time spent dragging or settling is not counted, and
                // visibility is checked again at rest.
                mExplanationViewedTimer.stopTimer();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mExplanationViewedTimer.startTimer();
                }
            }
        });
        // Adds extra bottom padding only when rate limiting is on; otherwise the bottom padding is
        // reset to 0.
        mRecyclerView.setPaddingRelative(0, 0, 0, RateLimitHelper.getRateLimitEnabled() ? getResources().getDimensionPixelSize(R.dimen.rate_limit_extra_bottom_padding_flashcard) : 0);

        // Buttons
        View buttonHolder = view.findViewById(R.id.know_buttons);
        // TourHelper uses this tag as the anchor for the "tag_know_tags" tour step.
        buttonHolder.setTag("tag_know_tags");

        mCommentHolder = view.findViewById(R.id.comment_holder);
        mTextInputEditText = view.findViewById(R.id.comment);
        mSubmitComment = view.findViewById(R.id.submit_comment);

        // Hide the tag buttons when the product hides them or for reviews, user quizzes and learning modules
        boolean hideTags = AssetHelper.loadProductVar(activityContext, getString(R.string.hide_tags), false);

        String navigationDestination = navigationItemAsset.getNavigationDestination();
        boolean bQuizReviewShowOnly = NavigationDestination.isQuizReview(navigationDestination);
        boolean bUserQuizShowOnly = NavigationDestination.isUserQuiz(navigationDestination);
        boolean bLearningModule = NavigationDestination.isLearningModule(navigationDestination);
        boolean bScenarioReviewShowOnly = NavigationDestination.isScenarioReview(navigationDestination);
        // Any one of these five conditions is enough to hide the tags.
        bHideTags = hideTags || bQuizReviewShowOnly || bScenarioReviewShowOnly || bUserQuizShowOnly || bLearningModule;
        if (bHideTags) {
            buttonHolder.setVisibility(View.GONE);
            View next = view.findViewById(R.id.btn_next);
            // INVISIBLE rather than GONE, so btn_next still takes up its space in the layout.
            next.setVisibility(View.INVISIBLE);

            Button nextButton = view.findViewById(R.id.lbl_flip);
            nextButton.setText(R.string.next);
            nextButton.setOnClickListener(this);

            // Show previous navigation button to scroll to prior quiz question
            boolean showPreviousButton = (bQuizReviewShowOnly || bScenarioReviewShowOnly);
            ImageView prevButton = view.findViewById(R.id.btn_previous);
            prevButton.setOnClickListener(this);
            prevButton.setVisibility(showPreviousButton ? View.VISIBLE : View.INVISIBLE);
            // Disabled on the first card, where there is nothing before it.
            prevButton.setEnabled(mIndex > 0);

            // The last item shows Done, except in learning modules
            if ((mSize == mIndex + 1) && !"internal_learning_module_asset".equals(navigationDestination)) {
                nextButton.setText(R.string.done);
            }
        } else {
            // Hide dynamic navigation view
            View dynamicButtonHolder = view.findViewById(R.id.navigation_view);
            // The tag buttons are shown, so the next/previous navigation view is removed from the
            // layout.
            dynamicButtonHolder.setVisibility(View.GONE);

            renderTagButtons();
            // Shows the tag hint only while this user's preference flag is still true.
            showTooltipCard();
        }

        // Category and question
        setCategory(mCategoryAsset);
        setQuestion(mFlashcardAsset);
    }

    /**
     * Does anything only while this user's flag is true. It hides the tooltip when hosted in a
     * ViewPagerActivity, then writes false, so later taps do nothing and showTooltipCard stops
     * showing the hint. apply() saves the change asynchronously.
     */
    private void hideTooltipCard() {
        Debug.v();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityContext);

        String prefName = String.format(PREF_FLASHCARD_TAG_HINT_USER_X, UserHelper.getActiveUser(activityContext));
        if (sharedPreferences.getBoolean(prefName, true)) {
            if (activityContext instanceof ViewPagerActivity) {
                ((ViewPagerActivity) activityContext).hideTooltip(ViewPagerActivity.TooltipType.TOOLTIP_TAGS);
            }
            sharedPreferences.edit().putBoolean(prefName, false).apply();
        }
    }

    /**
     * Reads the same per-user key as hideTooltipCard but never changes it.
     */
    private void showTooltipCard() {
        Debug.v();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityContext);

        String prefName = String.format(PREF_FLASHCARD_TAG_HINT_USER_X, UserHelper.getActiveUser(activityContext));
        if (sharedPreferences.getBoolean(prefName, true)) {
            if (activityContext instanceof ViewPagerActivity) {
                ((ViewPagerActivity) activityContext).showTooltip(ViewPagerActivity.TooltipType.TOOLTIP_TAGS);
            }
        }
    }

    /**
     * Called through the adapter's CommentListener. When editing, the input is prefilled with the
     * existing message; for a new comment or reply it starts empty. The hint depends on whether
     * the target counts as a root comment.
     */
    private void setupCommentHolder(@NonNull DiscussionAsset parent,
                                    boolean editComment,
                                    @Nullable View minimizingView) {
        Debug.v("Show comment input holder: %s", parent);

        // Clears focus before the listeners are replaced, so the final requestFocus is a real
        // focus gain and the new focus listener fires. Any listener still set from an earlier call
        // reacts to this clear first.
        mTextInputEditText.clearFocus();
        mTextInputEditText.setText(editComment ? parent.getMessage() : null);
        mTextInputEditText.setHint(DiscussionHelper.isRootComment(parent, editComment) ? R.string.add_a_comment : R.string.leave_a_reply);

        // Replaced on every call, so a submit always targets the parent and edit mode from the
        // most recent request.
        mSubmitComment.setOnClickListener(v -> {
            submitComment(parent, editComment);
            // Dropping focus runs the focus listener, which hides the holder and keyboard and
            // grows the minimizing view back.
            mTextInputEditText.clearFocus();
        });

        mTextInputEditText.setOnFocusChangeListener((v, hasFocus) -> {
            // Focus gained shrinks the given view while the input is shown; focus lost grows it
            // back.
            startMinimizingViewAnimation(minimizingView, hasFocus);
            if (hasFocus) {
                mCommentHolder.setVisibility(View.VISIBLE);
                Utils.showKeyboard(activityContext, v);
            } else {
                mCommentHolder.setVisibility(View.GONE);
                Utils.hideKeyboard(activityContext, v);
            }
        });

        mTextInputEditText.requestFocus();
    }

    /**
     * Animates the layout height of a view the adapter passed in. It runs from button_height down
     * to divider_height / 1.5 when the comment opens, and the other way when it closes. For
     * example, a 3 px divider gives (int)(3 / 1.5) = 2 px.
     */
    private void startMinimizingViewAnimation(@Nullable View view, boolean expandComment) {
        // Validate
        if (activityContext == null || view == null) {
            return;
        }

        int bigHeight = activityContext.getResources().getDimensionPixelSize(R.dimen.button_height);
        float littleMultiplier = 1.5f;
        int littleHeight = (int) (activityContext.getResources().getDimensionPixelSize(R.dimen.divider_height) / littleMultiplier);

        ValueAnimator animator = ValueAnimator.ofInt(expandComment ? bigHeight : littleHeight, expandComment ? littleHeight : bigHeight);
        animator.setDuration(activityContext.getResources().getInteger(R.integer.animation_duration));
        // Each frame writes the height into the existing layout params and asks for a new layout,
        // so the view must already have layout params.
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });

        animator.start();
    }

    private void submitComment(@NonNull DiscussionAsset parent, boolean editingComment) {
        // getText() can be null; the null message is then dropped by the isEmpty check below, as
        // is an empty one.
        String message = mTextInputEditText.getText() != null ? mTextInputEditText.getText().toString() : null;
        Debug.v("Submitted comment: %s", message);

        if (!TextUtils.isEmpty(message)) {
            // Sends the comment as a new post or as an edit, depending on editingComment, and
            // reports back through these callbacks.
            DiscussionHelper.pushCommentToApi(activityContext, parent, message, editingComment, new NetworkClient.Callback() {
                @Override
                public void failed(Response response) {
                    DiscussionHelper.errorResponse(activityContext, response);
                }

                @Override
                public void success(Response response) {
                    // Nothing happens if the context is gone by the time the response arrives.
                    if (activityContext != null) {
                        HashMap<String, String> properties = Utils.getFlashcardEventProperties(activityContext, mFlashcardAsset);
                        // The reply property is true whenever the comment is not a root comment,
                        // under the same rule used for the hint.
                        properties.put(activityContext.getString(R.string.property_reply), String.valueOf(!DiscussionHelper.isRootComment(parent, editingComment)));
                        properties.put(activityContext.getString(R.string.property_qotd), activityContext.getString(NavigationDestination.isQuestionOfTheDay(navigationItemAsset.getNavigationDestination()) ? R.string.value_true : R.string.value_false));
                        Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_created_discussion_comment), properties);
                        Toast.makeText(activityContext, R.string.comment_submitted, Toast.LENGTH_SHORT).show();
                        // Reloads discussions so the new comment appears. The input text itself is
                        // left alone until the next setupCommentHolder call resets it.
                        updateDiscussionData();
                    }
                }
            });
        }
    }

    /**
     * status is a value from FlashcardStatus. If the parent is not a QuestionContainerFragment,
     * the tap is ignored.
     */
    private void unflip(int status) {
        // Unflip the tagged flashcard through the parent container
        Debug.v();

        Fragment fragment = getParentFragment();
        if (fragment instanceof QuestionContainerFragment) {
            ((QuestionContainerFragment)fragment).unflipTaggedFlashcard(status);
        }
    }

    /**
     * There are three outcomes: disabled leaves the adapter as it is, online starts an async load
     * that returns through updateDiscussionUI, and offline clears the list straight away.
     */
    private void updateDiscussionData() {
        // Validate
        if (!DiscussionHelper.isDiscussionEnabled(activityContext)) {
            // Discussions are disabled, nothing to load
        } else if (Utils.isNetworkAvailable(activityContext)) {
            mDiscussionViewModel.loadData(activityContext, mFlashcardAsset);
        } else {
            // Show empty list
            ((FlashcardBackAdapter) mFlashcardAdapter).updateDiscussions(null, null);
        }
    }

    private void updateDiscussionUI(DiscussionViewModel.DiscussionData discussionData) {
        // Highlight the discussion passed in the extra bundle
        DiscussionAsset keyDiscussionAsset = null;
        // Highlighting applies only when the card was opened for a discussion, with the target in
        // the extra bundle.
        if ("internal_discussion_flashcard".equals(navigationItemAsset.getNavigationDestination())) {
            keyDiscussionAsset = navigationItemAsset.getExtraBundle().getParcelable("key_extra_bundle_asset");
            if (keyDiscussionAsset != null) {
                // If the id 42 matches a root comment, that root and all its replies are
                // highlighted. If it matches a reply under another root, only that reply is
                // highlighted. Roots are highlighted before their replies are checked, which is
                // what spreads the highlight to the replies.
                for (DiscussionAsset rootDiscussionAsset : discussionData.getDiscussionAssets()) {
                    if (rootDiscussionAsset.getId() == keyDiscussionAsset.getId()) {
                        rootDiscussionAsset.setHighlighted(true);
                    }

                    for (DiscussionAsset reply : rootDiscussionAsset.replies) {
                        if (rootDiscussionAsset.isHighlighted() || reply.getId() == keyDiscussionAsset.getId()) {
                            reply.setHighlighted(true);
                        }
                    }
                }
            }
            // Removed after its first use, even when it was null, so later reloads such as the one
            // after posting a comment neither highlight again nor scroll back.
            navigationItemAsset.getExtraBundle().remove("key_extra_bundle_asset");
        }

        // Update UI
        ((FlashcardBackAdapter) mFlashcardAdapter).updateDiscussions(discussionData, new FlashcardBackAdapter.CommentListener() {
            @Override
            public void onRequestAddComment(@NonNull DiscussionAsset parent, boolean editComment, @Nullable View minimizingView) {
                setupCommentHolder(parent, editComment, minimizingView);
            }

            @Override
            public void onRequestDataRefresh() {
                updateDiscussionData();
            }
        });

        // Scroll to the highlighted discussion
        if (keyDiscussionAsset != null) {
            // Looked up after updateDiscussions, so the position matches the new list; NO_POSITION
            // means the discussion was not found and the list does not scroll.
            int position = ((FlashcardBackAdapter) mFlashcardAdapter).getDiscussionPosition(keyDiscussionAsset);
            if (position != RecyclerView.NO_POSITION) {
                mRecyclerView.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * Inner class that uses the fragment's adapter, layout manager and RecyclerView, so it only
     * works once onViewCreated has set them.
     */
    public class ExplanationViewedTimer {
        /**
         * Wall-clock milliseconds when the current interval started; 0 means no interval is
         * running.
         */
        private long startTimestamp;
        /**
         * Sum in milliseconds of finished intervals of at least one second since the last report.
         */
        private long totalTime;

        public ExplanationViewedTimer() {
        }

        /**
         * Does nothing when the adapter has no rationale row. Otherwise it compares the rationale
         * row's position with the first and last visible positions.
         */
        public void startTimer() {
            if (((FlashcardBackAdapter) mFlashcardAdapter).hasRationaleView()) {
                int rationaleItemPosition = ((FlashcardBackAdapter) mFlashcardAdapter).getRationaleItemPosition();
                int firstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
                // Timing starts only when the rationale row falls between the first and last
                // visible positions. If no row is laid out yet, both positions are
                // RecyclerView.NO_POSITION (-1), so the check is repeated after the next layout.
                if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                    mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removes itself so it runs only once, and restarts only if the
                            // fragment was not paused in the meantime.
                            mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (isResumed()) {
                                startTimer();
                            }
                        }
                    });
                    return;
                }
                // With the rationale at position 3 and rows 1 to 4 visible, timing starts; with
                // rows 5 to 8 visible, it does not.
                if (rationaleItemPosition >= firstVisibleItemPosition && rationaleItemPosition <= lastVisibleItemPosition) {
                    startTimestamp = System.currentTimeMillis();
                }
            }
        }

        public void stopTimer() {
            // A second stop with no start in between does nothing, because the timestamp was reset
            // to 0.
            if (startTimestamp > 0) {
                long timeSpentViewing = System.currentTimeMillis() - startTimestamp;
                // Started at 10,000 ms and stopped at 10,600 gives 600 ms, which is dropped;
                // stopped at 12,500 gives 2,500 ms, which is added.
                if (timeSpentViewing >= 1000L) {
                    totalTime += timeSpentViewing;
                }
                startTimestamp = 0;
            }
        }

        public void trackExplanationViewedEvent() {
            // Stops first so a running interval is counted before the total is read.
            stopTimer();
            // No event is sent when nothing reached the one-second minimum.
            if (totalTime > 0) {
                HashMap<String, String> properties = new HashMap<>();
                properties.put(activityContext.getString(R.string.property_asset_id), String.valueOf(mFlashcardAsset.getId()));
                properties.put(activityContext.getString(R.string.property_category_id), String.valueOf(mFlashcardAsset.getCategoryId()));
                // The category name is sent only when a category asset is present; the ids always
                // come from the flashcard.
                if (mCategoryAsset != null) {
                    properties.put(activityContext.getString(R.string.property_category_name), mCategoryAsset.getName());
                }
                properties.put(activityContext.getString(R.string.property_time_spent_viewing), String.valueOf(totalTime));
                Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_viewed_explanation), properties);
                // Reset after sending, so each event covers only the time since the previous
                // report.
                totalTime = 0;
            }
        }
    }
}
