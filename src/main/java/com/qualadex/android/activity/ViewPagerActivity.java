/*
 * Shows a swipeable pager of flashcard, terminology, quiz or scenario assets for one navigation
 * item, tracks the user's progress through them and reacts to answer callbacks from the page
 * fragments. onCreate restores progress data, with saved state taking precedence over the intent,
 * then configures the pager limits, progress meter, rate-limit banner and toolbar menu. Every page
 * change refreshes the current asset, the progress meter and the rate-limit lock dialog. Answer
 * callbacks update streaks, category state and completion counters, then advance through nextCard.
 * At the end of the list the activity appends item-delivery questions, shows a quiz summary or a
 * category-completed transition, or finishes. mCurrentIndex, mProgressMeterData and mStreakMap are
 * shared state that all these paths read and change.
 */
package com.qualadex.android.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HapticFeedbackHelper;
import com.qualadex.android.ItemDeliveryHelper;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.AssetPagerAdapter;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.BaseDialogFragment;
import com.qualadex.android.dialog.CategoryCompletedTransitionFragment;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.App;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.RateLimitModalConfig;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.ProgressMeter;
import com.qualadex.android.ui.RateLimitBanner;
import com.qualadex.android.ui.TooltipCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Pager activity that also implements PagerNavigationCallbacks, so each page fragment reports
 * answers, flips and reviews back here, and this class decides whether to advance, record stats or
 * close.
 */
public class ViewPagerActivity extends BasePagerActivity implements PagerNavigationCallbacks {

    /**
     * Holds the saved index and the green, yellow and red counts. It comes from the intent or
     * saved state in onCreate, is written back in onSaveInstanceState under "key_extras0", and is
     * rebuilt when item-delivery questions are appended.
     */
    protected ProgressMeterData mProgressMeterData;

    /**
     * Null until onCreate looks it up, which is why setToolbarTitle and updateProgress check it
     * before use.
     */
    protected ProgressMeter mProgressMeter;

    /**
     * Preference key for the running count of answered questions. onResume reads it and
     * updateCompletedQuestions increments and stores it.
     */
    private static final String KEY_COMPLETED_QUESTIONS      = "completedQuestions";
    /**
     * One-shot flag set when the answered count hits a threshold and removed by checkForRateApp
     * the first time it is seen.
     */
    private static final String PREFS_SHOW_RATE_APP_DIALOG   = "prefs_show_rate_app_dialog";
    /**
     * Per-user key: the %1$s placeholder is filled with the active user, so each user's rating
     * answer is tracked separately.
     */
    private static final String PREFS_HAS_RATED_APP_USER_X   = "prefs_has_rated_app_%1$s";
    /**
     * Answered-question counts that trigger the rating prompt. The match is exact, and the counter
     * grows by one per answer, so each threshold fires once as it is reached.
     */
    private static final int[]  RATE_APP_DIALOG_ANSWERED_QUESTIONS  = { 75, 225, 450, 750, 1125, 1575 };

    /**
     * Boolean in the navigation item's extra bundle. When set, the last card opens the onboarding
     * category list, and the flag is passed on to that screen.
     */
    public static final String KEY_ONBOARDING_FLOW = "key_onboarding_flow";

    protected SharedPreferences        mSharedPreferences;
    /**
     * Correct-answer streaks keyed by category id, with key 0 holding the streak across all
     * categories. SparseIntArray.get returns 0 for a missing key, so the first correct answer
     * yields 1, and deleting a key resets its streak.
     */
    protected SparseIntArray           mStreakMap               = new SparseIntArray();
    /**
     * In-memory copy of the stored answered count, reloaded in onResume.
     */
    protected int                      mCompletedQuestions;
    protected RateLimitBanner          mRateLimitBanner;

    /**
     * Non-null while the credit lock dialog is showing; checkForRateLimit uses it to avoid
     * building a second dialog.
     */
    private CustomDialogFragment mRateLimitLockDialogFragment;

    /**
     * Filled asynchronously by checkForItemDeliveryFetch. finishCard waits on this object before
     * completeItemDelivery reads its flashcardAssets.
     */
    protected ItemDeliveryHelper.ItemDeliveryFlashcards mItemDeliveryFlashcards = new ItemDeliveryHelper.ItemDeliveryFlashcards(false);

    private static final int PAGE_LIMIT = 2;

    @Override
    public int getContentView() {
        return R.layout.activity_viewpager;
    }

    @Override
    public int getOffscreenPageLimit() {
        return PAGE_LIMIT;
    }

    @Override
    public boolean supportsAiAssistant() {
        return true;
    }

    @Override
    public BasePagerAdapter setupAdapter() {
        // The adapter starts from the navigation item only; onCreate gives it the asset list later
        // through setAssets.
        Debug.v();
        return new AssetPagerAdapter((FragmentActivity) mContext, mNavigationItemAsset);
    }

    @Override
    public boolean displayToolbarTitle() {
        // The title is shown inside the progress meter instead of the toolbar; see setToolbarTitle
        // below.
        return false;
    }

    @Override
    public void setToolbarTitle(@Nullable String title) {
        // Forwards the title to the meter as well, once the meter exists.
        super.setToolbarTitle(title);
        if (mProgressMeter != null) {
            mProgressMeter.updateTitle(title);
        }
    }

    /**
     * Can share category progress if we are in a proper category destination.
     *
     * @return true if share button should show.
     */
    private boolean canShareContent() {
        // True for tag-using destinations (flashcards or terminology that are not user quizzes),
        // and for any quiz or scenario.
        return this.usesTags()
                || NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())
                || NavigationDestination.isScenario(mNavigationItemAsset.getNavigationDestination());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // An empty or missing asset list cannot be paged; later steps such as updateAssetData
        // index into mAssets and would throw.
        if (mAssets == null || mAssets.size() == 0) {
            // Asset data is bad, show an error and close activity
            Toast.makeText(mContext, R.string.could_not_display_items, Toast.LENGTH_LONG).show();
            finish();
            // Returning stops the rest of setup from running against the empty list after finish
            // has been requested.
            return;
        }
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isTerminology(navigationDestination)) {
            // Terminology screens get a translucent black background on the coordinator layout.
            findViewById(R.id.coordinator_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.black_10_transparent));
        }
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Progress data arrives under "key_extras0" inside the "key_intent_extra" bundle, if the
        // launcher supplied one.
        Bundle intentBundle = getIntent().getBundleExtra("key_intent_extra");
        if (intentBundle != null) {
            mProgressMeterData = intentBundle.getParcelable("key_extras0");
        }
        Debug.v(mProgressMeterData);
        // On recreation the saved copy wins, because onSaveInstanceState stored it with the
        // current index.
        if (savedInstanceState != null) {
            mProgressMeterData = savedInstanceState.getParcelable("key_extras0");
        }
        // Check for missing data, use defaults in event of missing data
        if (mProgressMeterData == null) {
            // Fallback built from the asset count and zeros with an unanswered status, the same
            // argument shape completeItemDelivery uses when it rebuilds the data.
            mProgressMeterData = new ProgressMeterData(mContext, mAssets.size(), 0, 0, 0, false, FlashcardStatus.getInstance(mContext).unanswered);
        }
        Debug.v("progressMeterData: %s", mProgressMeterData);
        // Grab the progress meter
        mProgressMeter = findViewById(R.id.bar);
        mProgressMeter.setTag("tag_question_progress_holder");
        // Save flashcard share data if we are in a sharable destination
        if (canShareContent()) {
            // Share data is stored in the navigation item's extra bundle under
            // "key_flashcard_share_data", for destinations that canShareContent accepts.
            FlashcardShareData flashcardShareData = ShareHelper.getFlashcardShareData(mContext);
            mNavigationItemAsset.getExtraBundle().putParcelable("key_flashcard_share_data", flashcardShareData);
        }
        // Tag destinations are left alone here because updateProgress colours their bar by tag;
        // other destinations get one colour, which differs for scenarios.
        if (!usesTags()) {
            if (NavigationDestination.isScenario(mNavigationItemAsset.getNavigationDestination())) {
                mProgressMeter.setColors(mContext, R.color.floater_one);
            } else {
                mProgressMeter.setColors(mContext, R.color.accent_one);
            }
        }
        // Restore the current index from the progress data
        mCurrentIndex = (mProgressMeterData == null) ? 0 : mProgressMeterData.getIndex();
        Debug.v("index: %d", mCurrentIndex);
        // Live quizzes and scenarios, but not their review modes, block swiping past the current
        // card. nextCard moves this limit forward one card at a time, so starting at 0 the user
        // cannot reach card 1 until card 0 is answered.
        if ((NavigationDestination.isQuiz(navigationDestination) || NavigationDestination.isScenario(navigationDestination))
                && !NavigationDestination.isQuizReview(navigationDestination) && !NavigationDestination.isScenarioReview(navigationDestination)) {
            // Do not allow pager to go further than the current item if in quiz
            ((AssetPagerAdapter) mAdapter).setPagingRightLimitIndex(mCurrentIndex);
            // Record in Todo item that user has launched into the content.
            // Don't do this for a user-quiz
            if (!NavigationDestination.isUserQuiz(navigationDestination)) {
                String todoItemType = "quiz";
                if (NavigationDestination.isScenario(navigationDestination)) {
                    todoItemType = "scenario";
                }
                if ("internal_quiz_grouping".equals(navigationDestination))
                    todoItemType = "navigation_group";
                TodoListHelper.updateTodoListItemStatesForTodoItemType(mContext,
                        "view_asset",
                        todoItemType,
                        mNavigationItemAsset.getResourceId());
            }
        }
        // Assets must be set before setCurrentItem so the pager has an item at the restored index.
        mAdapter.setAssets(mAssets);
        mPager.setCurrentItem(mCurrentIndex, false);
        mRateLimitBanner = findViewById(R.id.rate_limit_banner);
        if (NavigationDestination.isFlashcard(mNavigationItemAsset.getNavigationDestination())
                || NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())) {
            // Bottom padding lifts the banner by a destination-specific offset; flashcards and
            // quizzes share one offset and terminology uses another.
            mRateLimitBanner.setPaddingRelative(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.rate_limit_banner_questions_offset));
        } else if (NavigationDestination.isTerminology(mNavigationItemAsset.getNavigationDestination())) {
            mRateLimitBanner.setPaddingRelative(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.rate_limit_banner_flipcards_offset));
        }
        // Destinations outside rate limiting keep the banner view but disable it.
        if (!RateLimitHelper.isRateLimitedDestination(navigationDestination))
            mRateLimitBanner.disable();
        // Flashcards, quizzes and scenarios hide the meter and turn off swiping, so moving forward
        // only happens through the fragment callbacks that reach nextCard. Terminology keeps
        // swiping.
        if (NavigationDestination.isFlashcard(navigationDestination)
                || NavigationDestination.isQuiz(navigationDestination)
                || NavigationDestination.isScenario(navigationDestination)) {
            mProgressMeter.setVisibility(View.GONE);
            disableSwiping();
        }
        // Set title based on the current size of the assets list
        updateProgress();

        // Listen for toolbar menu events
        addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Only the four card destinations get the flashcard menu. Quizzes and scenarios
                // then hide and disable the mark-importance item, and the null check covers a menu
                // resource that lacks it.
                final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
                if (NavigationDestination.isFlashcard(navigationDestination)
                        || NavigationDestination.isTerminology(navigationDestination)
                        || NavigationDestination.isQuiz(navigationDestination)
                        || NavigationDestination.isScenario(navigationDestination)) {
                    // handle filtering for dynamic range of menu options
                    menuInflater.inflate(R.menu.menu_flashcard, menu);
                    if (NavigationDestination.isQuiz(navigationDestination) || NavigationDestination.isScenario(navigationDestination)) {
                        MenuItem markImportant = menu.findItem(R.id.action_mark_importance);
                        if (markImportant != null) {
                            markImportant.setVisible(false);
                            markImportant.setEnabled(false);
                        }
                    }
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returning false reports the item as unhandled here, so other menu handlers still
                // receive the selection.
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops everything the superclass wrote, including view and fragment
        // state, so the bundle holds only the progress data saved below.
        outState.clear();
        Debug.v();
        // Stamps the live index into the progress data so onCreate can reopen on the same card.
        mProgressMeterData.setIndex(mCurrentIndex);
        outState.putParcelable("key_extras0", mProgressMeterData);
    }

    /**
     * Records the result of one answered card. It plays haptic feedback, updates correct-answer
     * streaks, and writes category and parent-category status. categoryAsset is dereferenced
     * without a check outside quiz groupings, so callers must pass one there. Quiz groupings skip
     * all category bookkeeping.
     */
    private void updateStats(int index, FlashcardAsset flashcardAsset, CategoryAsset categoryAsset) {
        Debug.v();
        // Cards with no category id, or a non-positive one, cannot be attributed to a category, so
        // nothing is recorded, not even haptics.
        if (flashcardAsset == null || flashcardAsset.getCategoryId() <= 0) {
            // bad asset - cannot do anything with it
            return;
        }
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        final boolean isAnsweredCorrectly = Utils.isAnsweredCorrectly(this, flashcardAsset);
        HapticFeedbackHelper.performHapticFeedback(mContext, isAnsweredCorrectly ? 16 : 17);
        if (!NavigationDestination.isQuizGrouping(navigationDestination)) {
            int categoryId = flashcardAsset.getCategoryId();
            int parentCategoryId = categoryAsset.getParentCategoryId();
            // If we made it to the last card, mark the category complete, otherwise mark it in progress
            int flag = mAdapter.hasNext(mPager.getCurrentItem()) ? CategoryStatus.getInstance(mContext).inProgress : CategoryStatus.getInstance(mContext).completed;
            // Progress is only sent for quiz, user-quiz and scenario destinations, and only when
            // the answered card is the paging frontier. With a limit of 4, answering index 4 sends
            // 5, while re-answering index 2, or having no limit at all, sends null.
            Integer progress = ((AssetPagerAdapter) mAdapter).getPagingRightLimitIndex();
            // Only keep track of progress in quiz mode, where progress should only move forward
            if (!NavigationDestination.isQuiz(navigationDestination) && !NavigationDestination.isUserQuiz(navigationDestination) && !NavigationDestination.isScenario(navigationDestination))
                progress = null;
            else if (progress == null || index != progress)
                progress = null;
            else
                progress = index + 1;
            Integer categoryStreak = null;
            Integer parentCategoryStreak = null;
            if (isAnsweredCorrectly) {
                // Update state for the current category
                if (categoryId != 0) {
                    // A missing entry reads as 0, so the first correct answer in a category stores
                    // 1, the next 2, and so on.
                    categoryStreak = mStreakMap.get(categoryId) + 1;
                    mStreakMap.put(categoryId, categoryStreak);
                }
                // Update state for the parent category
                if (parentCategoryId != 0) {
                    parentCategoryStreak = mStreakMap.get(parentCategoryId) + 1;
                    mStreakMap.put(parentCategoryId, parentCategoryStreak);
                }
                // Do not track the longest streak for quizzes and user quizzes
                if (!NavigationDestination.isQuiz(navigationDestination) && !NavigationDestination.isUserQuiz(navigationDestination) && !NavigationDestination.isScenario(navigationDestination)) {
                    // Update mStreakMap for the longest streak for all categories
                    int longestStreak = mStreakMap.get(0 /*index for next card/longest streak*/) + 1;
                    mStreakMap.put(0 /*index for next card/longest streak*/, longestStreak);
                    // Update state if new longest streak is found
                    if (AssetHelper.getLongestStreak(mContext, null) < longestStreak) {
                        AssetHelper.updateUserState(this, longestStreak);
                    }
                }
            } else {
                // break the streak - reset streak to 0
                mStreakMap.delete(0 /*index for next card/longest streak*/);
                mStreakMap.delete(categoryId);
                mStreakMap.delete(parentCategoryId);
            }
            // Update asset category status (flag == *in progress* if we are not on the last card)
            AssetHelper.updateCategoryState(mContext, categoryAsset, flag, progress, categoryStreak);
            // Update asset parent category status (progress == 0 because we do not want to update progress for parent categories)
            if (parentCategoryId != 0) {
                // The parent is passed as a bare asset carrying only its id. It is always marked
                // in progress with progress 0, so parent categories never record quiz progress
                // here.
                CategoryAsset parentCategoryAsset = new CategoryAsset();
                parentCategoryAsset.setId(parentCategoryId);
                AssetHelper.updateCategoryState(mContext, parentCategoryAsset, CategoryStatus.getInstance(mContext).inProgress, 0, parentCategoryStreak);
            }
        }
    }

    private boolean isRegularFlashcardDestination() {
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // Plain flashcard practice only; user quizzes and learning modules are excluded, which
        // gates rating prompts and answered-question counting.
        final boolean isFlashcardDestination = NavigationDestination.isFlashcard(navigationDestination)
                && !NavigationDestination.isUserQuiz(navigationDestination)
                && !NavigationDestination.isLearningModule(navigationDestination);
        return isFlashcardDestination;
    }

    /**
     * Checks to see if the user qualifies for an app rating dialog.
     * The user must reach one of the {@link #RATE_APP_DIALOG_ANSWERED_QUESTIONS} answered question counts, and
     * the dialog cannot be displayed more than once for each reached count.
     */
    private void checkForRateApp() {
        Debug.v();
        // Requires both a regular flashcard destination and the flag that updateCompletedQuestions
        // sets when a threshold is hit.
        if (isRegularFlashcardDestination()
                && mSharedPreferences.getBoolean(PREFS_SHOW_RATE_APP_DIALOG, false)) {
            // consume the flag, so this is only displayed once
            mSharedPreferences.edit().remove(PREFS_SHOW_RATE_APP_DIALOG).apply();
            // only propose rating if user has not already rated
            final boolean hasSeenRateApp = mSharedPreferences.getBoolean(String.format(PREFS_HAS_RATED_APP_USER_X, UserHelper.getActiveUser(this)), false);
            if (!hasSeenRateApp) {
                CustomDialogFragment dialogFragment = new CustomDialogFragment.Builder(this)
                        .setIcon(R.drawable.ic_thumbsup_large)
                        .setIconHeight(R.dimen.global_padding_4xlarge)
                        .setTitle(Html.fromHtml(getString(R.string.dialog_enjoying_app_title, App.getInstance(this).getProductName()), Html.FROM_HTML_MODE_LEGACY))
                        .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                            // A yes opens the rating request and stores the per-user flag, so
                            // later thresholds skip straight to the else branch below.
                            Utils.requestAppRating(this, true);
                            // record that we don't need to ask again
                            mSharedPreferences.edit()
                                    .putBoolean(String.format(PREFS_HAS_RATED_APP_USER_X, UserHelper.getActiveUser(this)), true)
                                    .apply();
                        })
                        .setNegativeButton(R.string.no, (dialogInterface, i) -> {
                            // A no leads to the feedback dialog instead.
                            displayHelpUsImproveDialog();
                        })
                        // explicitly ignore since user has to make a specific choice
                        .setCancelable(false)
                        .create();
                dialogFragment.show();
                // track analytics
                Analytics.trackEvent(mContext, getString(R.string.event_displayed_enjoying_app_dialog));
            } else {
                Utils.requestAppRating(this, false);
            }
        }
    }

    private void displayHelpUsImproveDialog() {
        // Offers a support email whose body is the feedback text followed by app and device
        // details; "not now" just closes. Both showing the dialog and tapping the button are
        // tracked.
        CustomDialogFragment dialogFragment = new CustomDialogFragment.Builder(this)
                .setTitle(R.string.dialog_improve_app_title)
                .setSubTitle(R.string.dialog_improve_app_description)
                .setPositiveButton(R.string.dialog_improve_app_button, (dialogInterface, i) -> {
                    new Utils.SupportEmailIntentBuilder(this)
                            .setBody(getString(R.string.rate_app_feedback_body) + Utils.getAppAndDeviceInfo(this))
                            .startIntent();
                    Analytics.trackEvent(mContext, getString(R.string.event_tapped_provide_feedback));
                })
                .setNegativeButton(R.string.not_now, null)
                .create();
        dialogFragment.show();
        Analytics.trackEvent(mContext, getString(R.string.event_displayed_improve_app_dialog));
    }

    /**
     * Starts loading the next item-delivery batch when the last card is reached in a start-widget
     * flow. updateProgress calls this on every page change, so each selection of the last card
     * starts a fresh load.
     */
    private void checkForItemDeliveryFetch() {
        Debug.v();
        if (ItemDeliveryHelper.isItemDeliveryEnabled(mContext)) {
            final boolean isStartWidgetOnboardingQuestions = mNavigationItemAsset.getExtraBundle().getBoolean("extra_start_widget_onboarding_questions");
            final boolean isStartWidgetItemDelivery = mNavigationItemAsset.getExtraBundle().getBoolean("extra_start_widget_item_delivery");
            Debug.v("isStartWidgetItemDelivery: %b, isStartWidgetOnboardingQuestions: %b", isStartWidgetItemDelivery, isStartWidgetOnboardingQuestions);
            // Both start-widget extras read false when absent, so ordinary launches never fetch.
            if (isStartWidgetItemDelivery || isStartWidgetOnboardingQuestions) {
                Debug.v("mCurrentIndex: %d, mAssetSize: %d", mCurrentIndex, mAssets.size());
                // With 10 assets this fires only at index 9, the last card.
                if (mCurrentIndex + 1 == mAssets.size()) {
                    Debug.v("last item - load new set from api");
                    // A fresh, unfinished container replaces the old one before the load starts;
                    // finishCard waits on whichever object the field holds.
                    mItemDeliveryFlashcards = new ItemDeliveryHelper.ItemDeliveryFlashcards(false);
                    ItemDeliveryHelper.loadItemDeliveryFlashcards(mContext, (itemDeliveryFlashcards) -> {
                        // The callback copies results into the object the field references when it
                        // runs, not into a private copy.
                        mItemDeliveryFlashcards.completed = itemDeliveryFlashcards.completed;
                        mItemDeliveryFlashcards.flashcardAssets = itemDeliveryFlashcards.flashcardAssets;
                        Debug.v("loaded new items from api - completed: %b, total: %d", mItemDeliveryFlashcards.completed,  mItemDeliveryFlashcards.flashcardAssets.size());
                        return null;
                    });
                }
            }
        }
    }

    @Override
    public void onPageSelectedBehavior(int position) {
        // Works from mCurrentIndex rather than the position argument, which is only logged.
        Debug.v(position);
        updateProgress();
        checkForRateLimit();
    }

    /**
     * Shows, keeps or dismisses the credit lock dialog for the current card. A card needs
     * remaining credits or a purchase; otherwise one non-cancelable dialog is built. Non-flashcard
     * cards, and all cards when rate limiting is off, dismiss any existing dialog.
     */
    private void checkForRateLimit() {
        Debug.v();
        if (RateLimitHelper.getRateLimitEnabled()) {
            final Asset asset = mAssets.get(mCurrentIndex);
            if (asset instanceof FlashcardAsset) {
                final FlashcardAsset flashcardAsset = (FlashcardAsset) asset;
                if (RateLimitHelper.hasRemainingCredits() || RateLimitHelper.isFlashcardPurchased(flashcardAsset, mNavigationItemAsset.getNavigationDestination())) {
                    dismissRateLimitLockDialogFragment();
                    return;
                }
                Debug.v("Credit lock dialog exists: %b", mRateLimitLockDialogFragment != null);
                // Built only once per lock; the field stays set until
                // dismissRateLimitLockDialogFragment clears it.
                if (mRateLimitLockDialogFragment == null) {
                    // default dialog text
                    String title = mContext.getString(R.string.rate_limit_modal_title);
                    String subtitle = mContext.getString(R.string.rate_limit_modal_subtitle_x, RateLimitHelper.getTotalCredits());
                    String positive = mContext.getString(R.string.rate_limit_modal_button_positive);
                    String negative = mContext.getString(R.string.rate_limit_modal_button_negative);
                    // Attempt to load plan specific configuration
                    final UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
                    // Plan-specific copy applies when a user is loaded and the card is not part of
                    // the base plan for the user's purchase order type and classification;
                    // otherwise the product-level config is tried.
                    boolean setPlanSpecificData = (user != null && !CatalogHelper.isBasePlanAssetTypeFlashcard(mContext, flashcardAsset.getId(), PurchaseOrderHelper.getInstance(mContext).getPurchaseData().purchaseOrderTypeName, user.getClassification()));
                    if (setPlanSpecificData) {
                        final int flashcardId = flashcardAsset.getId();     // asset id of flashcard we're viewing
                        List<CatalogPageAsset> catalogPageAssets = CatalogHelper.getCatalogPagesForAssetTypeFlashcard(mContext, flashcardId, user.getId());    // catalog page(s) that contain this asset
                        // The first catalog page that has both a title and affirmative text
                        // supplies the copy and ends the loop. Its subtitle is taken even if
                        // empty, while the negative label changes only when non-empty.
                        for (CatalogPageAsset catalogPageAsset : catalogPageAssets) {
                            if (!TextUtils.isEmpty(catalogPageAsset.getRateLimitTitle()) && !TextUtils.isEmpty(catalogPageAsset.getRateLimitAffirmativeButtonText())) {
                                title = catalogPageAsset.getRateLimitTitle();
                                subtitle = catalogPageAsset.getRateLimitSubtitle();
                                positive = catalogPageAsset.getRateLimitAffirmativeButtonText();
                                // Don't override default text if product copy is null
                                if (!TextUtils.isEmpty(catalogPageAsset.getRateLimitNegativeButtonText())) {
                                    negative = catalogPageAsset.getRateLimitNegativeButtonText();
                                }
                                break;
                            }
                        }
                    } else {
                        String productVarKey = mContext.getString(R.string.rate_limit_modal_config);
                        try {
                            // The config is parsed from a product variable. A null result or any
                            // exception keeps the default strings set above.
                            RateLimitModalConfig rateLimitModalConfig = AssetFactory.createAssetFromResponse(RateLimitModalConfig.class, AssetHelper.loadProductVar(mContext, productVarKey, null));
                            if (rateLimitModalConfig != null) {
                                title = rateLimitModalConfig.title;
                                subtitle = rateLimitModalConfig.subtitle;
                                positive = rateLimitModalConfig.button_positive;
                                // Don't override default text if product copy is null
                                if (!TextUtils.isEmpty(rateLimitModalConfig.button_negative)) {
                                    negative = rateLimitModalConfig.button_negative;
                                }
                            }
                        } catch (Exception e) {
                            // there was a problem loading config, fallback to default product copy
                        }
                    }
                    // track events for analytics
                    HashMap<String, String> properties = new HashMap<>();
                    properties.put(mContext.getString(R.string.property_source_type), "Flashcard");
                    properties.put(mContext.getString(R.string.property_source_id), String.valueOf(flashcardAsset.getId()));
                    properties.put(mContext.getString(R.string.property_rate_limit_quantity), String.valueOf(RateLimitHelper.getTotalCredits()));
                    mRateLimitLockDialogFragment = new CustomDialogFragment.Builder(mContext)
                            .setIcon(R.drawable.ic_rate_limit_blue)
                            .setIconHeight(R.dimen.modal_icon_size)
                            .setTitle(title)
                            .setSubTitle(subtitle)
                            .setCancelable(false)
                            .setPositiveButton(positive, (dialogInterface, i) -> {
                                // Start upgrade flow
                                Debug.v();
                                final Bundle extraBundle = new Bundle();
                                // The upgrade screen opens from the card at mCurrentIndex, with a
                                // preferred purchase-order config resource in the extras.
                                extraBundle.putInt("key_extra_preferred_po_config_res", R.string.preferred_po_via_rate_limit);
                                FragmentFactory.showUpgradeScreen(mContext,
                                        (BaseAsset) mAssets.get(mCurrentIndex),
                                        mContext.getString(R.string.property_upgrade_screen_source_rate_limit_modal),
                                        null,
                                        extraBundle);
                            })
                            .setNegativeButton(negative, (dialogInterface, i) -> {
                                // Dismiss dialog without taking an action
                                Debug.v();
                                Analytics.trackEvent(mContext, mContext.getString(R.string.event_dismissed_rate_limit_modal), properties);
                            })
                            .setOnDismissListener(dialogInterface -> {
                                // Close origin activity, no CTA action
                                finish();
                            })
                            .create();
                    mRateLimitLockDialogFragment.show();
                    Analytics.trackEvent(mContext, getString(R.string.event_viewed_rate_limit_modal), properties);
                    Analytics.incrementCustomDimension(this, Analytics.LocalyticsCustomDimensions.RATE_LIMIT_TIMES_HIT);
                }
                // Returning skips the trailing dismiss, which would otherwise close the dialog
                // just shown.
                return;
            }
        }
        dismissRateLimitLockDialogFragment();
    }

    private void dismissRateLimitLockDialogFragment() {
        Debug.v("Dismissing credit lock dialog");
        // Clearing the field lets the next locked card build a new dialog.
        if (mRateLimitLockDialogFragment != null) {
            mRateLimitLockDialogFragment.dismiss();
            mRateLimitLockDialogFragment = null;
        }
    }

    @Override
    public void enableSwiping() {
        Debug.v();
        // ViewPager2 user input controls swiping only; setCurrentItem still moves pages
        // programmatically.
        mPager.setUserInputEnabled(true);
    }

    @Override
    public void disableSwiping() {
        Debug.v();
        mPager.setUserInputEnabled(false);
    }

    public boolean isSwipingEnabled() {
        Debug.v();
        return mPager.isUserInputEnabled();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v(mNavigationItemAsset);
        // Reloads the stored count so the in-memory value matches storage before
        // updateCompletedQuestions increments it.
        mCompletedQuestions = mSharedPreferences.getInt(KEY_COMPLETED_QUESTIONS, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    private void updateAssetData() {
        Debug.v("currentIndex: %d", mCurrentIndex);
        // Reloads the current card from storage, passing the category-indifferent and no-category
        // flags for this destination, and swaps it into the list when a result comes back.
        // mCurrentIndex must be within mAssets.
        Asset asset = mAssets.get(mCurrentIndex);
        if (asset instanceof FlashcardAsset) {
            FlashcardAsset flashcardAsset = (FlashcardAsset) asset;
            FlashcardAsset flashcardAssetLoaded = AssetHelper.loadFlashcard(mContext,
                    null,
                    flashcardAsset,
                    false,
                    false,
                    NavigationDestination.isCategoryIndifferentDestination(mNavigationItemAsset.getNavigationDestination()),
                    NavigationDestination.isNoCategoryDestination(mNavigationItemAsset.getNavigationDestination()));
            if (flashcardAssetLoaded != null) {
                mAssets.set(mCurrentIndex, flashcardAssetLoaded);
            }
        }
    }

    /**
     * Updates the flashcard progress meter (e.g. x/y Questions)
     * and fetches new item delivery items when needed.
     */
    private void updateProgress() {
        Debug.v();
        // Always refresh the current asset data
        updateAssetData();
        // When the previous set was fully completed, its answered count is added in front. For
        // example, 5 green, 3 yellow and 2 red previously, with 20 assets at index 4, show 15 of
        // 30.
        int priorSize = mProgressMeterData.isCompletedAll() ? mProgressMeterData.getCompletedGreen() + mProgressMeterData.getCompletedYellow() + mProgressMeterData.getCompletedRed() : 0;
        int totalSize = priorSize + mAssets.size();
        // The 0 case only applies when there are no prior answers and the list is empty.
        int currentIndex = totalSize == 0 ? 0 : mCurrentIndex + 1 + priorSize;
        Debug.v("%d of %d", currentIndex, totalSize);
        if (mProgressMeter != null) {
            mProgressMeter.updateProgressNumber(currentIndex, totalSize);
            // If tags are used, color the bar by tag; otherwise, color only the progress.
            if (usesTags()) {
                // Tag mode draws red, yellow and green segments that combine the current counts
                // with the previously completed ones.
                mProgressMeter.updateProgressBar(true, totalSize,
                        mProgressMeterData.getRed() + mProgressMeterData.getCompletedRed(),
                        mProgressMeterData.getYellow() + mProgressMeterData.getCompletedYellow(),
                        mProgressMeterData.getGreen() + mProgressMeterData.getCompletedGreen());
            } else {
                // Non-tag mode fills the bar up to the current position only.
                mProgressMeter.updateProgressBar(true, totalSize, currentIndex);
            }
        }
        // fetch new item delivery items
        checkForItemDeliveryFetch();
    }

    /**
     * Button callback from model fragment.
     */
    @Override
    public void modelPrevious() {
        Debug.v();
        previousCard();
    }

    /**
     * Button callback from model fragment.
     */
    @Override
    public void modelNext() {
        Debug.v();
        // Advances first, so the tooltips are hidden even when the last card closes the activity.
        finishCard();
        hideTooltip(TooltipType.TOOLTIP_SWIPE_THROUGH);
        hideTooltip(TooltipType.TOOLTIP_TAGS);
    }

    @Override
    public void flashcardColor(int index, int flashcardStatusId) {
        Debug.v();
        // Records the chosen status for the card at index. Counting happens before finishCard, so
        // a rating threshold reached by this answer is seen by checkForRateApp when nextCard
        // advances.
        if (mProgressMeterData != null) {
            mProgressMeterData.setStatus(mContext, index, flashcardStatusId);
        }
        // Update any tracking metrics
        updateCompletedQuestions();
        finishCard();
    }

    @Override
    public void flashcardFlip(int index, FlashcardAsset flashcardAsset, CategoryAsset categoryAsset) {
        Debug.v("index: %d, flashcardAsset: %s", index, flashcardAsset);
        // Terminology flips do not count as answers, so no streaks or category state change.
        if (!NavigationDestination.isTerminology(mNavigationItemAsset.getNavigationDestination())) {
            updateStats(index, flashcardAsset, categoryAsset);
        }
        // If in quiz destination, move to the next card or display the summary
        if ((NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination()) || NavigationDestination.isScenario(mNavigationItemAsset.getNavigationDestination())) &&
                !"internal_user_quiz_item_questions_style".equals(mNavigationItemAsset.getNavigationDestination())) {
            finishQuizCard(categoryAsset);
        }
        hideTooltip(TooltipType.TOOLTIP_SWIPE_THROUGH);
        hideTooltip(TooltipType.TOOLTIP_TAGS);
        // Stores the returned card back into the list only when the index is within bounds.
        if (index >= 0 && index < mAssets.size()) {
            mAssets.set(index, flashcardAsset);
        }
    }

    @Override
    public void flashcardReviewed(CategoryAsset categoryAsset) {
        Debug.v();
        updateCompletedQuestions();
        // If no next card exists and we are in review for user quiz, view a summary of the quiz
        if (!nextCard() && NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
            showQuizSummary(categoryAsset);
        }
    }

    private void updateCompletedQuestions() {
        Debug.v();
        if (isRegularFlashcardDestination()) {
            // Pre-increment stores the new count; the 75th answer stores 75 and matches the first
            // threshold.
            mSharedPreferences.edit().putInt(KEY_COMPLETED_QUESTIONS, ++mCompletedQuestions).apply();
            // payload to display a prompt to ask user to rate the app in the app store
            if (ArrayUtils.contains(RATE_APP_DIALOG_ANSWERED_QUESTIONS, mCompletedQuestions)) {
                // Written with commit, which saves to disk synchronously rather than in the
                // background.
                mSharedPreferences.edit().putBoolean(PREFS_SHOW_RATE_APP_DIALOG, true).commit();
            }
            // Assumes the current card is a flashcard; the cast throws otherwise.
            FlashcardAsset flashcardAsset = (FlashcardAsset) mAssets.get(mCurrentIndex);
            // check to see if the user answered a questions after the credit lock limit has been reached (must have purchased flashcard)
            final boolean hasRemainingCredits = RateLimitHelper.getRateLimitEnabled() == false || RateLimitHelper.isFlashcardPurchased(flashcardAsset, mNavigationItemAsset.getNavigationDestination());
            // Check study goal completion (only when you have credit to view flashcard)
            if (hasRemainingCredits) {
                StudyGoalHelper.checkStudyGoalCompletedForToday(mContext);
            }
            // Passes the running count so the checklist can compare it against its own target.
            ChecklistHelper.completedChecklistAction(mContext, "Answer Practice Questions", mCompletedQuestions);
        }
    }

    private void previousCard() {
        Debug.v();
        if (mPager != null) {
            // Decrements the index before moving the pager, so both point at the previous card.
            mPager.setCurrentItem(--mCurrentIndex, true);
        }
    }

    private boolean nextCard() {
        Debug.v();
        boolean hasNext = false;
        // Advances only when the adapter has an item after mCurrentIndex and the pager exists;
        // otherwise the index stays put and false is returned.
        if (mAdapter != null && mAdapter.hasNext(mCurrentIndex)) {
            if (mPager != null) {
                hasNext = true;
                mCurrentIndex++;
                Integer limit = ((AssetPagerAdapter) mAdapter).getPagingRightLimitIndex();
                // With a limit of 4 and a move from 4 to 5, the limit becomes 5. Moving back
                // within the limit leaves it unchanged, and with no limit there is nothing to
                // move.
                if (limit != null && mCurrentIndex > limit) {
                    // Move the limit forward if needed
                    ((AssetPagerAdapter) mAdapter).setPagingRightLimitIndex(mCurrentIndex);
                }
                mPager.setCurrentItem(mCurrentIndex, true);
            }
        }
        // app rating prompting is only checked when moving forward to the next item
        if (hasNext) {
            // The rating flag is checked only after a real move, never on the last card.
            checkForRateApp();
        }
        return hasNext;
    }

    public enum TooltipType {
        TOOLTIP_SWIPE_THROUGH,
        TOOLTIP_TAGS,
    }

    /**
     * TOOLTIP_TAGS hides the tag tooltip and TOOLTIP_SWIPE_THROUGH hides the strikethrough
     * tooltip; views missing from the layout are ignored.
     */
    public void hideTooltip(@NonNull TooltipType tooltipType) {
        Debug.v();
        switch (tooltipType) {
            case TOOLTIP_TAGS:
                final TooltipCard tooltipTag = findViewById(R.id.tooltip_tag);
                if (tooltipTag != null) {
                    tooltipTag.setVisibility(View.GONE);
                }
                return;
            case TOOLTIP_SWIPE_THROUGH:
                final TooltipCard tooltipStrikethrough = findViewById(R.id.tooltip_strikethrough);
                if (tooltipStrikethrough != null) {
                    tooltipStrikethrough.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Shows the matching tooltip and makes a tap on it hide it again.
     */
    public void showTooltip(@NonNull TooltipType tooltipType) {
        Debug.v();
        switch (tooltipType) {
            case TOOLTIP_TAGS:
                final TooltipCard tooltipTag = findViewById(R.id.tooltip_tag);
                if (tooltipTag != null) {
                    tooltipTag.setVisibility(View.VISIBLE);
                    tooltipTag.setOnClickListener(view -> tooltipTag.setVisibility(View.GONE));
                }
                return;
            case TOOLTIP_SWIPE_THROUGH:
                final TooltipCard tooltipStrikethrough = findViewById(R.id.tooltip_strikethrough);
                if (tooltipStrikethrough != null) {
                    tooltipStrikethrough.setVisibility(View.VISIBLE);
                    tooltipStrikethrough.setOnClickListener(view -> tooltipStrikethrough.setVisibility(View.GONE));
                }
                break;
        }
    }

    private boolean usesTags() {
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // Tags apply to flashcards and terminology, unless the destination is a user quiz.
        return (NavigationDestination.isFlashcard(navigationDestination) || NavigationDestination.isTerminology(navigationDestination))
                && !NavigationDestination.isUserQuiz(navigationDestination);
    }

    /**
     * Finish card wrapper call to wait for item delivery questions before we finish the card.
     */
    private void finishCard() {
        // On the last card of a start-widget item-delivery flow, waits for the pending fetch
        // behind a blocking dialog, appends the results, then advances. In all other cases it
        // advances at once.
        Debug.v();
        if (ItemDeliveryHelper.isItemDeliveryEnabled(mContext)) {
            final boolean isStartWidgetOnboardingQuestions = mNavigationItemAsset.getExtraBundle().getBoolean("extra_start_widget_onboarding_questions");
            final boolean isStartWidgetItemDelivery = mNavigationItemAsset.getExtraBundle().getBoolean("extra_start_widget_item_delivery");
            Debug.v("isStartWidgetItemDelivery: %b, isStartWidgetOnboardingQuestions: %b", isStartWidgetItemDelivery, isStartWidgetOnboardingQuestions);
            if ((isStartWidgetItemDelivery || isStartWidgetOnboardingQuestions)) {
                Debug.v("mCurrentIndex: %d, mAssetSize: %d", mCurrentIndex, mAssets.size());
                // We are on the last card, make sure the next fetch to the API has been completed
                if (mCurrentIndex + 1 == mAssets.size()) {
                    ItemDeliveryHelper.waitForQuestionsUIBlockingWithDialog(mContext, mItemDeliveryFlashcards, () -> {
                        Debug.v();
                        completeItemDelivery();
                        completeFinishCard();
                    });
                    // Returning prevents completeFinishCard from running a second time outside the
                    // wait callback.
                    return;
                }
            }
        }
        completeFinishCard();
    }

    /**
     * If we are in Item Delivery, add the newly loaded questions to the question list
     */
    private void completeItemDelivery() {
        // Appends the fetched item-delivery questions. If none arrived, it appends regular
        // start-widget flashcards for the grouping and category ids from the extras, which read 0
        // when absent.
        Debug.v();
        // Fetch the newest set of item delivery questions
        ArrayList lastAppendedAssets = new ArrayList<>();
        if (!mItemDeliveryFlashcards.flashcardAssets.isEmpty()) {
            Debug.v("Adding new set of item delivery questions");
            lastAppendedAssets.addAll(mItemDeliveryFlashcards.flashcardAssets);
        } else {
            Debug.v("Adding set set of regular questions");
            // Without any valid item deliveryquestions, append regular questions
            final int groupingId = mNavigationItemAsset.getExtraBundle().getInt("extra_start_widget_modal_grouping_id");
            final int startCategoryId = mNavigationItemAsset.getExtraBundle().getInt("extra_start_widget_modal_category_id");
            Debug.v("groupingId: %d, startCategoryId: %d", groupingId, startCategoryId);
            lastAppendedAssets.addAll(AssetHelper.loadFlashcardsForStartWidget(mContext, groupingId, startCategoryId));
        }
        Debug.v("appendingAssets size: %d", lastAppendedAssets.size());

        if (!lastAppendedAssets.isEmpty()) {
            // Update progress meter data so progress shows as 'outof' extra questions
            int totalSize = mAssets.size() + lastAppendedAssets.size();
            mProgressMeterData = new ProgressMeterData(mContext,
                    totalSize,
                    mProgressMeterData.getCompletedGreen(),
                    mProgressMeterData.getCompletedYellow(),
                    mProgressMeterData.getCompletedRed(),
                    false,
                    FlashcardStatus.getInstance(mContext).unanswered);
            // Once the adapter holds the new items, hasNext is true again, so the following
            // nextCard in completeFinishCard moves onto the first appended card.
            mAdapter.addAssets(lastAppendedAssets);
        }
    }

    /**
     * Moves to the next card. If there is none, launches the onboarding categories list when needed and finishes.
     */
    private void completeFinishCard() {
        Debug.v();
        // Tries to advance; everything below runs only when there is no next card.
        boolean isLastCard = !nextCard();
        if (isLastCard) {
            String completedCategoryName = null;
            // Called before the completion check, so the onboarding category list is requested
            // even when the transition dialog follows.
            launchOnboardingCategoriesList();
            // If we are on the last place in the content, check whether the completed category is a child category
            if (NavigationDestination.isPracticeQuestionCategory(mNavigationItemAsset.getNavigationDestination())) {
                // The transition needs a practice-question category that is fully completed with
                // no unanswered cards, and whose category has a parent id above 0.
                if (mProgressMeterData.isCompletedAll() && mProgressMeterData.getUnanswered() == 0) {
                    // Only show the completed transition if the category has a parent category
                    Asset asset = mAssets.get(mCurrentIndex);
                    if (asset instanceof FlashcardAsset) {
                        FlashcardAsset flashcardAsset = (FlashcardAsset) asset;
                        CategoryAsset categoryAsset = AssetHelper.loadCategory(mContext, flashcardAsset.getCategoryId(), false, false);
                        if (categoryAsset != null && categoryAsset.getParentCategoryId() > 0) {
                            completedCategoryName = categoryAsset.getName();
                        }
                    }
                }
            }
            Debug.v("categoryName: %s", completedCategoryName);
            if (completedCategoryName != null) {
                BaseDialogFragment dialogFragment = CategoryCompletedTransitionFragment.newInstance(completedCategoryName);
                dialogFragment.show(this);
                // The activity closes only after the transition dialog is dismissed; in every
                // other last-card case it closes immediately.
                dialogFragment.setOnDismissListener(dialog -> finish());
            } else {
                finish();
            }
        }
    }

    private void launchOnboardingCategoriesList() {
        Debug.v();
        if (mNavigationItemAsset.getExtraBundle().getBoolean(KEY_ONBOARDING_FLOW)) {
            // Uses the category loaded from the navigation item's resource id; nothing happens if
            // it cannot be loaded.
            final CategoryAsset categoryAsset = AssetHelper.loadCategory(mContext, mNavigationItemAsset.getResourceId(), false, false);
            if (categoryAsset != null) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                // The new item opens the category list for that category's type, passing the
                // category id and the onboarding flag along.
                navigationItemAsset.setNavigationDestination("flashcard_categories");
                navigationItemAsset.setResourceId(categoryAsset.getCategoryTypeId());
                navigationItemAsset.getExtraBundle().putBoolean(KEY_ONBOARDING_FLOW, true);
                navigationItemAsset.getExtraBundle().putInt("extra_categories_category_id", categoryAsset.getId());
                FragmentFactory.setFragment(this, navigationItemAsset);
            }
        }
    }

    /**
     * Picks the review destination, tracks completion analytics, opens the review for this quiz
     * and closes the activity. User quizzes go to the custom review; others go to the grouping,
     * scenario or plain quiz review, in that order of checks.
     */
    private void showQuizSummary(@Nullable CategoryAsset categoryAsset) {
        Debug.v(categoryAsset);
        String navigationDestination;
        HashMap<String, String> analyticsProperties = new HashMap<>();
        if (NavigationDestination.isUserQuiz(mNavigationItemAsset.getNavigationDestination())) {
            analyticsProperties.put(getString(R.string.property_name_of_quiz), mNavigationItemAsset.getName());
            Analytics.trackEvent(mContext, getString(R.string.event_completed_custom_quiz), analyticsProperties);
            navigationDestination = "internal_custom_quiz_review";
        } else {
            if (NavigationDestination.isQuizGrouping(mNavigationItemAsset.getNavigationDestination())) {
                navigationDestination = "internal_quiz_grouping_review";
            } else if (NavigationDestination.isScenario(mNavigationItemAsset.getNavigationDestination())) {
                navigationDestination = "internal_scenario_review";
            } else {
                navigationDestination = "internal_quiz_review";
            }
            // Quiz launches whose extras carry this flag also complete the matching checklist
            // action.
            if (mNavigationItemAsset.getExtraBundle().getBoolean("Complete Mobile Mini Sim")) {
                ChecklistHelper.completedChecklistAction(mContext, "Complete Mobile Mini Sim");
            }
            if (categoryAsset != null) {
                analyticsProperties.put(getString(R.string.property_quiz_category_id), String.valueOf(categoryAsset.getId()));
            }
            if (NavigationDestination.isScenario(mNavigationItemAsset.getNavigationDestination())) {
                Analytics.trackEvent(mContext, getString(R.string.event_completed_case_quiz), analyticsProperties);
            } else {
                Analytics.trackEvent(mContext, getString(R.string.event_completed_quiz), analyticsProperties);
            }
        }
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setId(mNavigationItemAsset.getId());
        navigationItemAsset.setName(mNavigationItemAsset.getName());
        navigationItemAsset.setNavigationDestination(navigationDestination);
        // The review targets the answered category when known, otherwise the original resource id;
        // the id, name and all extras are copied from the current item.
        navigationItemAsset.setResourceId(categoryAsset != null ? categoryAsset.getId() : mNavigationItemAsset.getResourceId());
        navigationItemAsset.getExtraBundle().putAll(mNavigationItemAsset.getExtraBundle());
        FragmentFactory.setFragment(this, navigationItemAsset);
        finish();
    }

    private void finishQuizCard(CategoryAsset categoryAsset) {
        Debug.v();
        // Advances to the next quiz card, or shows the summary when the last card was answered.
        if (!nextCard()) {
            showQuizSummary(categoryAsset);
        }
    }
}
