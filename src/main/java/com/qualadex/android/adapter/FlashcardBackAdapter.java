/*
 * Drives the answer side of a flashcard as a RecyclerView adapter. Its rows are a stats row, a
 * toggle that shows or hides the question, the answers rendered read-only with correct/incorrect
 * marks, an optional rationale card, a discussion section and a footer. Row positions are computed
 * from mQuestionCollapsed, the answer count, whether any rationale text exists and the discussion
 * state, so getItemCount, getItemViewType and the position helpers must agree, and every change to
 * those inputs is followed by matching notify calls. Discussion rows map an adapter position to a
 * top-level comment or reply by walking the list and counting the replies of expanded comments.
 * The discussion holders share mDiscussionData and mCommentListener, which updateDiscussions sets,
 * and send add, edit, delete and refresh requests back through that listener.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.DiscussionHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RatingHelper;
import com.qualadex.android.UiHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.BaseDialogFragment;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.FilterDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.RecyclerViewListDivider;
import com.qualadex.android.viewholder.MultipleChoiceAnswerHolder;
import com.qualadex.android.viewholder.ViewHolderBinder;
import com.qualadex.android.viewmodel.DiscussionViewModel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

public class FlashcardBackAdapter extends FlashcardAdapter {

    /**
     * Per-user key: the placeholder is filled with the active user id, so each user keeps their
     * own count of automatic legend showings, which showHighlightAnswerLegend caps at three.
     */
    public static final String SHARED_PREFS_HIGHLIGHT_LEGEND_DISPLAY_COUNT_USER_X = "shared_prefs_highlight_legend_display_count_user_%1$s";

    /**
     * Per-user key for how many more back screens will open with all answers expanded; it is read
     * with a default of 3 and decremented by the constructor.
     */
    public static final String PREF_CSR_AUTO_OPEN_REMAINING_COUNT_X_USER = "pref_csr_auto_open_remaining_count_%s";

    /**
     * Read once at construction; decides whether top-level comments show a follow button.
     */
    private final boolean bFollowDiscussionEnabled;

    /**
     * Read once at construction; when set, comment rows hide their relative time instead of
     * showing it.
     */
    private final boolean bHideDiscussionDateEnabled;

    /**
     * Non-null only while a legend dialog from showHighlightAnswerLegend is open; its dismiss
     * listener clears it, which lets a later call show the legend again.
     */
    private CustomDialogFragment mCustomDialogHighlightLegend;

    /**
     * Set together with mDiscussionData by updateDiscussions, and called by the discussion holders
     * for add, reply, edit and refresh requests.
     */
    private CommentListener mCommentListener;

    /**
     * Null until updateDiscussions supplies data; while it is null the discussion section adds no
     * rows at all.
     */
    private DiscussionViewModel.DiscussionData mDiscussionData;

    /**
     * Starts collapsed, so position 2 holds the first answer rather than the question card;
     * toggleQuestion and updateFlashcard change it, and every position helper reads it.
     */
    boolean mQuestionCollapsed = true;

    /**
     * onRequestAddComment receives one of three things: a new flashcard-level asset for a fresh
     * comment, the top-level comment for a reply, or the comment itself with editOncreate true for
     * editing. onRequestDataRefresh follows a successful delete.
     */
    public interface CommentListener {
        void onRequestAddComment(@NonNull DiscussionAsset parentDiscussionAsset, boolean editOncreate, @Nullable View view);

        void onRequestDataRefresh();
    }

    public FlashcardBackAdapter(@NonNull Context context,
                                @NonNull NavigationItemAsset navigationItemAsset,
                                @NonNull FlashcardAsset flashcardAsset,
                                @Nullable FlashcardMetaDataAsset flashcardMetaDataAsset,
                                @NonNull HashMap<String, String> analyticsProperties,
                                int navigationIndex,
                                int itemCount) {
        // The flashcard asset is not passed to super but assigned here, and this must happen
        // before the loop below reads its answers.
        super(context, navigationItemAsset, flashcardMetaDataAsset, analyticsProperties, navigationIndex, itemCount);
        mFlashcardAsset = flashcardAsset;
        bFollowDiscussionEnabled = DiscussionHelper.isDiscussionFollowEnabled(context);
        bHideDiscussionDateEnabled = DiscussionHelper.isHideDiscussionDateEnabled(context);

        // only auto expand while the remaining count is positive
        int remainingCount = getCSRAutoOpenRemainingCount();
        // Auto-expansion example: with the stored count at 3, the first three back screens built
        // for a user open with every answer expanded and store 2, 1 and 0 in turn. From then on
        // answers start collapsed and nothing more is written.
        for (AnswerAsset answerAsset : mFlashcardAsset.getAnswers()) {
            answerAsset.setExpanded(remainingCount > 0);
        }

        // decrement for next auto expand count
        if (remainingCount > 0) {
            // Only written while the count is positive, so the stored value never drops below 0;
            // apply() saves asynchronously.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            editor.putInt(
                    String.format(PREF_CSR_AUTO_OPEN_REMAINING_COUNT_X_USER, UserHelper.getActiveUser(mContext)),
                    --remainingCount
            ).apply();
        }
    }

    /**
     * Shows the stats block only when metadata exists and its p field is positive; otherwise the
     * block is hidden, matching the GONE state the holder starts in.
     */
    private void bindQuestionStats(QuestionStatsHolder holder) {
        Debug.v();

        if (mFlashcardMetaDataAsset != null && mFlashcardMetaDataAsset.p > 0) {
            holder.stats_holder.setVisibility(View.VISIBLE);

            // Grouped with the default locale, so for example 12345 becomes 12,345 in English
            // locales.
            String timesAnswered = NumberFormat.getNumberInstance().format(mFlashcardMetaDataAsset.num_answered);
            holder.times_answered_value.setText(mContext.getString(
                    R.string.question_info_times_answered_x,
                    timesAnswered));

            // Rounded percentage guarded against division by zero: 7 correct of 9 answered gives
            // 700 / 9 = 77.8, shown as 78. With 0 answered it shows 0.
            final int percentCorrect = mFlashcardMetaDataAsset.num_answered > 0 ? Math.round(mFlashcardMetaDataAsset.num_answered_correctly * 100f / mFlashcardMetaDataAsset.num_answered) : 0;
            holder.correct_answer_value.setText(mContext.getString(
                    R.string.question_info_correct_answer_x,
                    percentCorrect));
        } else {
            holder.stats_holder.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the rationale card. Key takeaway, exam tip and rationale are each shown only when
     * their text is non-empty; then related content, the star rating and the improve link are
     * wired up. hasRationaleView uses the same three texts to decide whether this row exists at
     * all.
     */
    private void bindRationaleView(RationaleHolder rationaleHolder) {
        Debug.v();

        // Key Takeaway
        if (TextUtils.isEmpty(mFlashcardAsset.getKeyTakeaway())) {
            rationaleHolder.keyTakeawayContainer.setVisibility(View.GONE);
        } else {
            rationaleHolder.keyTakeawayContainer.setVisibility(View.VISIBLE);
            rationaleHolder.keyTakeawayContent.setContent(mFlashcardAsset, mFlashcardAsset.getKeyTakeaway());
        }
        // Exam Tip
        if (TextUtils.isEmpty(mFlashcardAsset.getExamTip())) {
            rationaleHolder.examTipContainer.setVisibility(View.GONE);
        } else {
            rationaleHolder.examTipContainer.setVisibility(View.VISIBLE);
            rationaleHolder.examTipContent.setContent(mFlashcardAsset, mFlashcardAsset.getExamTip());
        }
        // Rationale
        if (TextUtils.isEmpty(mFlashcardAsset.getRationale())) {
            rationaleHolder.explanationContainer.setVisibility(View.GONE);
        } else {
            rationaleHolder.explanationContainer.setVisibility(View.VISIBLE);
            rationaleHolder.explanationContent.setContent(mFlashcardAsset, mFlashcardAsset.getRationale());
            // Matrix grid questions also list their answers under the rationale through a
            // divider-decorated MatrixGridAnswerAdapter. Other types hide that list so a recycled
            // card does not keep showing it.
            if ("Matrix Grid".equals(mFlashcardAsset.getQuestionType())) {
                RecyclerViewListDivider listItemDividerDecoration = new RecyclerViewListDivider(mContext);
                listItemDividerDecoration.setDividerTint(ColorStateList.valueOf(
                        ContextCompat.getColor(mContext, R.color.mastery_grey_xlight)));
                rationaleHolder.explanationMatrixGridAnswers.setVisibility(View.VISIBLE);
                rationaleHolder.explanationMatrixGridAnswers.addItemDecoration(listItemDividerDecoration);
                rationaleHolder.explanationMatrixGridAnswers.setAdapter(
                        new MatrixGridAnswerAdapter(mContext, mFlashcardAsset.getAnswers()));
            } else {
                rationaleHolder.explanationMatrixGridAnswers.setVisibility(View.GONE);
            }
        }
        // Additional Content
        List<AssetAssociable> associableList = mFlashcardAsset.getAssetAssociables();
        // Sorts the returned list in place by association order, so both the inline subset and the
        // full list taken below follow that order.
        associableList.sort(Comparator.comparingInt(AssetAssociable::getAssetAssociationOrder));
        List<AssetDescription> assetDescriptionList = new ArrayList<>();
        for (AssetAssociable associable : associableList) {
            // Keeps only asset descriptions attached in the rationale context whose display type
            // is null or button_after, ignoring case; equalsAnyIgnoreCase treats a null type as
            // matching the null candidate.
            if (associable instanceof AssetDescription
                    && "rationale".equalsIgnoreCase(associable.getAssetAssociationAssetAContext())
                    && StringUtils.equalsAnyIgnoreCase(
                            associable.getAssetAssociationDisplayType(),
                            null,
                            "button_after")) {
                assetDescriptionList.add((AssetDescription) associable);
            }
        }

        if (!assetDescriptionList.isEmpty()) {
            // At most three items appear inline. Example: five matching descriptions show the
            // first three, the count reads 5, and See All opens the full list.
            int displaySize = 3;
            rationaleHolder.additionalContent.setVisibility(View.VISIBLE);
            AssetDescriptionListAdapter adapter = new AssetDescriptionListAdapter(mContext, mFlashcardAsset, false);
            adapter.setAssetDescriptions(assetDescriptionList.subList(0, Math.min(displaySize, assetDescriptionList.size())));
            rationaleHolder.additionalContentList.setAdapter(adapter);
            rationaleHolder.contentCount.setText(String.valueOf(assetDescriptionList.size()));
            if (assetDescriptionList.size() > displaySize) {
                rationaleHolder.seeAll.setVisibility(View.VISIBLE);
                rationaleHolder.seeAll.setOnClickListener(v -> {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setName(mContext.getString(R.string.additional_content));
                    navigationItemAsset.setNavigationDestination(
                            "internal_asset_description_list");
                    Bundle extraBundle = navigationItemAsset.getExtraBundle();
                    // The full list, not the three-item sublist, is passed on; the cast holds
                    // because the list was created as an ArrayList above.
                    extraBundle.putParcelableArrayList(
                            "key_asset_descriptions_list", (ArrayList<AssetDescription>) assetDescriptionList);
                    extraBundle.putParcelable("key_extra_bundle_asset", mFlashcardAsset);
                    // Requires the adapter's context to be an Activity, as the cast shows.
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                });
            } else {
                rationaleHolder.seeAll.setVisibility(View.GONE);
            }
        } else {
            rationaleHolder.additionalContent.setVisibility(View.GONE);
        }

        // Star Rating
        rationaleHolder.ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            // The listener is installed before setRating below, so restoring a stored rating also
            // runs it, with fromUser false: the improve link and the description update but
            // nothing is saved. Ratings of 2 stars or less show the improve link, and 3 or more
            // hide it.
            rationaleHolder.improve.setVisibility(rating > 2f ? View.GONE : View.VISIBLE);

            // Truncates to whole stars, so for example 3.5 is both saved and described as 3.
            int ratingTotal = (int) rating;
            rationaleHolder.ratingBar.setContentDescription(String.valueOf(ratingTotal));
            if (fromUser) {
                RatingHelper.saveFiveStarRating(mContext, mFlashcardAsset, ratingTotal, mFlashcardAsset.getCategoryId(), mCategoryAsset.getName());
            }
        });
        // With no stored rating the bar is left as it is.
        Integer rating = mFlashcardAsset.getRatingState().getRating();
        if (rating != null) {
            rationaleHolder.ratingBar.setRating(rating);
        }

        // Opens a support email whose body carries the question id, the question text and the
        // rationale.
        rationaleHolder.improve.setOnClickListener(v -> {
            new Utils.SupportEmailIntentBuilder((Activity) mContext)
                    .setBody(mContext.getString(
                            R.string.how_can_we_improve_this_question,
                            mFlashcardAsset.getId(),
                            mFlashcardAsset.getQuestion(),
                            mFlashcardAsset.getRationale()))
                    .startIntent();
        });
    }

    /**
     * The status icon and text reflect whether the user's answer was correct overall; the label
     * reads view or hide depending on the collapsed state.
     */
    private void bindToggleItem(final ToggleQuestionViewHolder holder) {
        boolean correct = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        holder.statusIconView.setImageResource(correct ? R.drawable.ic_radio_correct : R.drawable.ic_radio_incorrect);
        holder.statusTextView.setText(correct ? R.string.correct : R.string.incorrect);

        holder.toggleTextView.setText(mContext.getString(
                mQuestionCollapsed ? R.string.view_question : R.string.hide_question));

        // keep the initial bottom padding only while collapsed
        holder.itemView.setPadding(
                holder.itemView.getPaddingLeft(),
                holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingRight(),
                mQuestionCollapsed ? holder.initialBottomPadding : 0);
    }

    /**
     * Without metadata no answer stat is set.
     */
    private void checkForMetaData(@NonNull TextView answerStat,
                                  @NonNull AnswerAsset answerAsset) {
        if (mFlashcardMetaDataAsset != null) {
            setupAnswerStat(answerStat, answerAsset);
        }
    }

    /**
     * Defaults to 3 for a user with no stored value, which allows three auto-expanded back
     * screens.
     */
    private int getCSRAutoOpenRemainingCount() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPreferences.getInt(
                String.format(PREF_CSR_AUTO_OPEN_REMAINING_COUNT_X_USER,
                        UserHelper.getActiveUser(mContext)), 3);
    }

    /**
     * The discussion header sits directly after the rationale row, or at the rationale position
     * itself when there is no rationale card.
     */
    private int getDiscussionHeaderItemPosition() {
        return getRationaleItemPosition() + (hasRationaleView() ? 1 : 0);
    }

    /**
     * Maps an adapter position to a comment or reply by walking the top-level comments and
     * counting the replies of expanded ones. Example: with comment A expanded with two replies,
     * then comment B, index 0 is A, indexes 1 and 2 are A's replies, and 3 is B. Returns null past
     * the end.
     */
    private DiscussionAsset getDiscussionItem(int position, int offset) {
        int adjustedPosition = position - offset;

        int targetIndex = 0;
        for (DiscussionAsset discussionAsset : mDiscussionData.getDiscussionAssets()) {
            if (targetIndex == adjustedPosition) {
                return discussionAsset;
            }
            targetIndex++;
            if (discussionAsset.isExpanded) {
                // sizeRequired is the index just past this comment's replies. If the target lies
                // beyond them they are skipped; otherwise the target is one of them, picked by its
                // distance from targetIndex.
                int sizeRequired = targetIndex + discussionAsset.replies.size();
                if (sizeRequired <= adjustedPosition) {
                    targetIndex += discussionAsset.replies.size();
                } else {
                    return discussionAsset.replies.get(adjustedPosition - targetIndex);
                }
            }
        }

        return null;
    }

    /**
     * Zero rows without data, one header row when collapsed, and the header plus every visible
     * comment when expanded.
     */
    private int getDiscussionItemCount() {
        if (mDiscussionData != null) {
            return mDiscussionData.isExpanded() ? 1 + mDiscussionData.getVisibleCommentsCount() : 1;
        }
        return 0;
    }

    /**
     * The first comment row, directly after the header.
     */
    private int getDiscussionItemOffset() {
        return getDiscussionHeaderItemPosition() + 1;
    }

    /**
     * Cloze questions are shown as the text built by Utils with the answer dropdowns filled in.
     */
    private void renderClozeQuestion(@NonNull QuestionHolder holder) {
        String question = Utils.createClozeDropdownAnswers(mContext, mFlashcardAsset, false);
        holder.question.setContent(mFlashcardAsset, question);
    }

    /**
     * Highlight questions show the marked-up text plus a legend link. The link opens the legend on
     * demand, which ignores the per-user limit on automatic showings.
     */
    private void renderHighlightQuestion(@NonNull QuestionHolder holder) {
        Debug.v();

        String question = Utils.createHighlightQuestion(mFlashcardAsset, false);
        holder.question.setContent(mFlashcardAsset, question);
        holder.highlight_answer_legend.setVisibility(View.VISIBLE);
        holder.highlight_answer_legend.setOnClickListener((view) -> {
            showHighlightAnswerLegend(mContext, false);
        });
    }

    /**
     * Uses the first stat whose answer id matches; an answer with no stat shows 0 percent.
     */
    private void setupAnswerStat(@NonNull TextView answerStat, @NonNull AnswerAsset answerAsset) {
        int percentage = 0;
        for (FlashcardMetaDataAsset.AnswerStat stat : mFlashcardMetaDataAsset.answer_stats) {
            if (stat.answer_id == answerAsset.getId()) {
                percentage = stat.percentage;
                break;
            }
        }
        answerStat.setText(mContext.getString(R.string.selected_percent, percentage));
    }

    /**
     * Clears any previous image state first so a recycled view loses the correct state. Correct
     * takes precedence for the description: a correct answer reads Correct whether or not it was
     * chosen, a chosen wrong one reads Incorrect, and the rest read Unselected.
     */
    private void setupAnswerStatusViewState(@NonNull ImageView answerStatusView, boolean selected, boolean correct) {
        answerStatusView.setImageState(null, false);
        answerStatusView.setActivated(selected);
        answerStatusView.setSelected(selected);
        if (correct) {
            answerStatusView.setImageState(new int[] { R.attr.state_correct }, true);
            answerStatusView.setContentDescription("Correct");
        } else if (selected) {
            answerStatusView.setContentDescription("Incorrect");
        } else {
            answerStatusView.setContentDescription("Unselected");
        }
    }

    /**
     * An empty per-answer rationale leaves the view untouched.
     */
    private void setupMultipleChoiceAnswerRationale(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset) {
        if (!TextUtils.isEmpty(answerAsset.getRawRationale())) {
            holder.answerRationaleView.setContent(answerAsset, answerAsset.getRawRationale());
        }
    }

    /**
     * The assignment inside the condition flips the flag before notifying, so the item count
     * already matches the change: collapsing removes the question row at 2, and expanding inserts
     * it. The toggle row at 1 is then rebound to update its label and bottom padding.
     */
    private void toggleQuestion() {
        Debug.v();
        if (mQuestionCollapsed = !mQuestionCollapsed) {
            Debug.v("Removing question and status");
            notifyItemRemoved(getQuestionIndex());
            Analytics.trackEvent(mContext, mContext.getString(R.string.event_tapped_hide_question), mAnalyticsProperties);
        } else {
            Debug.v("Inserting question and status");
            notifyItemInserted(getQuestionIndex());
            Analytics.trackEvent(mContext, mContext.getString(R.string.event_tapped_show_question), mAnalyticsProperties);
        }
        notifyItemChanged(getQuestionIndex() - 1);
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getAnswersItemOffset() {
        // The stats and toggle rows come first, and the expanded question card adds a third, so
        // answers start at 2 or 3.
        int offset = 2;

        if (!mQuestionCollapsed) {
            offset += 1;
        }

        return offset;
    }

    /**
     * Finds the adapter position of a comment or reply by id, counting replies only under expanded
     * comments, the same walk getDiscussionItem uses. Returns NO_POSITION when there is no data or
     * no match.
     */
    public int getDiscussionPosition(DiscussionAsset discussionAsset) {
        if (mDiscussionData != null) {
            int position = getDiscussionItemOffset();
            for (DiscussionAsset visibleDiscussionAsset : mDiscussionData.getDiscussionAssets()) {
                if (visibleDiscussionAsset.getId() == discussionAsset.getId()) {
                    return position;
                }
                position += 1;
                if (visibleDiscussionAsset.isExpanded) {
                    for (DiscussionAsset replyDiscussionAsset : visibleDiscussionAsset.replies) {
                        if (replyDiscussionAsset.getId() == discussionAsset.getId()) {
                            return position;
                        }
                        position += 1;
                    }
                }
            }
        }

        return RecyclerView.NO_POSITION;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getItemCount() {
        // Row order is stats, toggle, question when expanded, answers, rationale if any,
        // discussion rows, then footer. Example: collapsed, 4 answers, a rationale and an expanded
        // discussion with 5 visible comments give 2 + 4 + 1 + 6 + 1 = 14 rows, with the footer at
        // 13.
        int itemCount = 2;

        if (!mQuestionCollapsed) {
            itemCount += 1;
        }

        itemCount += getAnswersItemCount();

        if (hasRationaleView()) {
            itemCount += 1;
        }

        itemCount += getDiscussionItemCount();

        // Add in FlashcardFooter item
        itemCount += 1;

        return itemCount;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getItemViewType(int position) {
        // Fixed rows are resolved first. Every other position is matched against the rationale and
        // discussion positions, and what remains, such as answer rows and the last row, is left to
        // the parent class.
        int viewType;

        switch (position) {
            case 0:
                // Question Stats
                viewType = TYPE_QUESTION_STATS;
                break;
            case 1:
                // Question Status Toggle
                viewType = TYPE_TOGGLE_QUESTION;
                break;
            case 2:
                // Question card when expanded
                if (!mQuestionCollapsed) {
                    viewType = TYPE_QUESTION;
                    break;
                }
                // Otherwise fall through to the remaining types
            default:
                // Also reached for position 2 when the question is collapsed, because that case
                // falls through without breaking.
                if (hasRationaleView() && position == getRationaleItemPosition()) {
                    viewType = TYPE_RATIONALE;
                } else if (getDiscussionItemCount() != 0) {
                    // Comment rows run from just after the header to just before the last row, so
                    // the footer still goes to super. Example with 14 rows and the header at 7:
                    // rows 8 to 12 are comments and row 13 goes to super.
                    if (position == getDiscussionHeaderItemPosition()) {
                        viewType = TYPE_DISCUSSION_HEADER;
                    } else if (position >= getDiscussionItemOffset() && position < getItemCount() - 1) {
                        viewType = TYPE_DISCUSSION_ITEM;
                    } else {
                        // Fall to super
                        viewType = super.getItemViewType(position);
                    }
                } else {
                    // Fall to super
                    viewType = super.getItemViewType(position);
                }
                break;
        }

        return viewType;
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getQuestionIndex() {
        // For Back, we know the question is at position 2 always
        return 2;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean hasSelectableAnswers() {
        // Answers are not selected on back
        return false;
    }

    /**
     * Directly after the last answer; this position is also used when hasRationaleView is false,
     * to place the discussion header.
     */
    public int getRationaleItemPosition() {
        return getAnswersItemOffset() + getAnswersItemCount();
    }

    /**
     * True when any of the three rationale texts is non-empty, matching the sections
     * bindRationaleView can show.
     */
    public boolean hasRationaleView() {
        return !TextUtils.isEmpty(mFlashcardAsset.getRationale())
                || !TextUtils.isEmpty(mFlashcardAsset.getKeyTakeaway())
                || !TextUtils.isEmpty(mFlashcardAsset.getExamTip());
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's type, which onCreateViewHolder chose from getItemViewType;
        // types not handled here, including answer rows, go to the parent.
        switch (holder.getItemViewType()) {
            case TYPE_QUESTION_STATS:
                bindQuestionStats((QuestionStatsHolder) holder);
                break;
            case TYPE_TOGGLE_QUESTION:
                bindToggleItem((ToggleQuestionViewHolder) holder);
                break;
            case TYPE_RATIONALE:
                bindRationaleView((RationaleHolder) holder);
                break;
            case TYPE_DISCUSSION_HEADER:
            case TYPE_DISCUSSION_ITEM:
                ((ViewHolderBinder) holder).bind();
                break;
            case TYPE_FOOTER:
                // The footer receives the current discussion data, which is still null before
                // updateDiscussions has run.
                FlashcardFooterHolder footerHolder = (FlashcardFooterHolder) holder;
                footerHolder.bind(mDiscussionData);
                break;
            default:
                // Fall through to super
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Creates holders for the back-only row types, and the parent creates the rest. The
        // toggle, discussion header and discussion item holders are inner classes because they
        // call back into this adapter.
        switch (viewType) {
            case TYPE_QUESTION_STATS:
                holder = new QuestionStatsHolder(mLayoutInflater.inflate(R.layout.flashcard_question_stats, parent, false));
                break;
            case TYPE_TOGGLE_QUESTION:
                holder = new ToggleQuestionViewHolder(mLayoutInflater.inflate(R.layout.toggle_view_item, parent, false));
                break;
            case TYPE_RATIONALE:
                holder = new RationaleHolder(mLayoutInflater.inflate(R.layout.flashcard_rationale, parent, false));
                break;
            case TYPE_DISCUSSION_HEADER:
                holder = new DiscussionHeaderHolder(mLayoutInflater.inflate(R.layout.discussion_header, parent, false));
                break;
            case TYPE_DISCUSSION_ITEM:
                holder = new DiscussionItemHolder(mLayoutInflater.inflate(R.layout.discussion_item, parent, false));
                break;
            default:
                // Fall through to super for other view types
                holder = super.onCreateViewHolder(parent, viewType);
                break;
        }

        return holder;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void renderBowtieAnswerRow(@NonNull View answerView, @NonNull ImageView answerStatusView, @Nullable AnswerAsset answerAsset, @NonNull View.OnClickListener clickListener, boolean bDisplayUsersAnswer) {
        // Only care about state change on back
        if (answerAsset != null) {
            // Rows are display-only on the back, so the click listener passed in is not attached
            // and clicking is turned off; a null answer leaves the row unchanged.
            answerView.setOnClickListener(null);
            answerView.setClickable(false);
            // When the user's answer is not to be displayed, the status icon is hidden.
            if (bDisplayUsersAnswer) {
                answerStatusView.setVisibility(View.VISIBLE);
                setupAnswerStatusViewState(answerStatusView, answerAsset.isSelected(), answerAsset.getCorrect());
            } else {
                answerStatusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void renderDragAndDropAnswerRow(@NonNull View answerView, @NonNull ImageView answerStatusView, @NonNull AnswerAsset answerAsset, @NonNull View.OnClickListener clickListener) {
        // Only care about state change on back
        answerView.setOnClickListener(null);
        // Drag and drop rows always show their status icon.
        answerView.setClickable(false);
        answerStatusView.setVisibility(View.VISIBLE);
        setupAnswerStatusViewState(answerStatusView, answerAsset.isSelected(), answerAsset.getCorrect());
    }

    /**
     * @inheritDoc
     */
    @Override
    public void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        Debug.v();

        // Overall correctness picks the icon, the description and the field background for the
        // user's fraction; the fields are disabled so they cannot be edited.
        boolean correct = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        // User Answer
        holder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        holder.userAnswerStatus.setImageResource(correct ? R.drawable.ic_radio_correct : R.drawable.ic_radio_incorrect);
        holder.userAnswerStatus.setContentDescription(mContext.getString(correct ? R.string.correct : R.string.incorrect));

        @ColorInt
        int editTextColor = ContextCompat.getColor(mContext, R.color.text_primary);

        @DrawableRes
        int drawableResId = correct ? R.color.accent_four : R.color.accent_two;
        holder.userAnswerNumerator.setTextColor(editTextColor);
        holder.userAnswerNumerator.setBackgroundResource(drawableResId);
        holder.userAnswerNumerator.setEnabled(false);
        holder.userAnswerDenominator.setTextColor(editTextColor);
        holder.userAnswerDenominator.setBackgroundResource(drawableResId);
        holder.userAnswerDenominator.setEnabled(false);

        // Only a wrong answer reveals the correct fraction, read from the first answer's numeric
        // entry.
        if (!correct) {
            holder.correctAnswerHolder.setVisibility(View.VISIBLE);
            holder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            holder.correctAnswerStatus.setImageResource(R.drawable.ic_radio_correct);

            AnswerNumericEntry answerNumericEntry = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();
            holder.correctAnswerNumerator.setText(answerNumericEntry.getNumerator());
            holder.correctAnswerDenominator.setText(answerNumericEntry.getDenominator());
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void renderMatrixGridTableOption(@NonNull MatrixGridAnswerTableHolder.MatrixGridAnswerTableAdapter.CheckboxHolder holder, AnswerAsset answerAsset, int index) {
        // Each grid cell pairs the correct and selected flags found at the same index in the
        // answer's two lists.
        boolean isCorrect = answerAsset.getMatrixGridCorrect().get(index);
        boolean isSelected = answerAsset.getMatrixGridSelected().get(index);
        setupAnswerStatusViewState(holder.checkbox, isSelected, isCorrect);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder,
                                            @NonNull AnswerAsset answerAsset,
                                            int position,
                                            int offset) {
        // The parent renders first, and the back then sets font weight, background, status,
        // rationale, stat and expansion on top of it.
        super.renderMultipleChoiceAnswers(holder, answerAsset, position, offset);
        Debug.v();

        // All multiple choice answers use medium font weight on back.
        holder.answerView.setTextFontWeight(mContext.getResources().getInteger(R.integer.font_weight_medium), true);

        @DrawableRes
        int drawableId;
        // Selected answers get the green background when correct and the red one when wrong.
        // Unselected answers, correct or not, keep the plain background and rely on the status
        // icon.
        if (answerAsset.isSelected()) {
            drawableId = answerAsset.getCorrect() ?
                    R.drawable.bg_multiple_choice_answer_green : R.drawable.bg_multiple_choice_answer_red;
        } else {
            drawableId = R.drawable.bg_multiple_choice_answer;
        }
        holder.answerHolder.setBackground(ContextCompat.getDrawable(mContext, drawableId));
        setupAnswerStatusViewState(holder.answerStatusView, answerAsset.isSelected(), answerAsset.getCorrect());
        setupMultipleChoiceAnswerRationale(holder, answerAsset);
        checkForMetaData(holder.answerStat, answerAsset);
        UiHelper.setExpandedContentVisibility(mContext, holder, answerAsset, false);
        UiHelper.setAnswerExpandClickListener(mContext, holder, answerAsset);
    }
    /**
     * @inheritDoc
     */
    @Override
    public void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder numericEntryAnswerHolder,
                                         @Nullable AnswerNumericEntry correctAnswer) {
        Debug.v();

        // Same flow as the fraction case but for a single value. A null correctAnswer still
        // reveals the correct-answer block but leaves its value and unit unset.
        boolean correct = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);
        // User Answer
        numericEntryAnswerHolder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        numericEntryAnswerHolder.userAnswerStatus.setImageResource(correct ? R.drawable.ic_radio_correct : R.drawable.ic_radio_incorrect);
        numericEntryAnswerHolder.userAnswerStatus.setContentDescription(mContext.getString(correct ? R.string.correct : R.string.incorrect));
        @ColorInt int editTextColor = ContextCompat.getColor(mContext, R.color.text_primary);
        numericEntryAnswerHolder.userAnswer.setTextColor(editTextColor);
        @DrawableRes int drawableResId = correct ? R.color.accent_four : R.color.accent_two;
        numericEntryAnswerHolder.userAnswer.setBackgroundResource(drawableResId);
        numericEntryAnswerHolder.userAnswer.setEnabled(false);
        // Correct Answer
        if (!correct) {
            numericEntryAnswerHolder.correctAnswerHolder.setVisibility(View.VISIBLE);
            numericEntryAnswerHolder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
            numericEntryAnswerHolder.correctAnswerStatus.setImageResource(R.drawable.ic_radio_correct);
            if (correctAnswer != null) {
                numericEntryAnswerHolder.correctAnswer.setText(correctAnswer.getNumeric());
                numericEntryAnswerHolder.correctAnswerUnit.setText(correctAnswer.getUnit());
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void renderOrderedResponseAnswers(@NonNull ImageView answerStatusView, int position, int offset) {
        // No options for display type on back, only correct or incorrect

        int adapterPositionOffset = position - offset;

        // The row's index within the answers is its position minus the answer offset.
        AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(adapterPositionOffset);

        // Sorting a copy leaves the flashcard's own answer order untouched. An answer counts as
        // correct when its row index equals its index in correct order. Example: rows B, A, C with
        // correct orders 2, 1, 3 sort to A, B, C; row 0 holds B at sorted index 1 and is marked
        // incorrect, while row 2 holds C at index 2 and is marked correct.
        List<AnswerAsset> answers = new ArrayList<>(mFlashcardAsset.getAnswers());
        answers.sort(Comparator.comparingInt(AnswerAsset::getCorrectOrder));

        boolean isAnsweredCorrectly = answers.indexOf(answerAsset) == adapterPositionOffset;
        answerStatusView.setImageResource(isAnsweredCorrectly ? R.drawable.ic_radio_correct : R.drawable.ic_radio_incorrect);
        answerStatusView.setContentDescription(isAnsweredCorrectly ? "Correct" : "Incorrect");
    }

    /**
     * @inheritDoc
     */
    @Override
    public void renderQuestion(@NonNull QuestionHolder holder) {
        // Highlight and cloze types replace the content with their rendered forms, and every type
        // gets the raw question text as its description.
        super.renderQuestion(holder);

        switch (mFlashcardAsset.getQuestionType()) {
            case "Highlight":
                renderHighlightQuestion(holder);
                break;
            case "Cloze / Dropdown":
                renderClozeQuestion(holder);
                break;
            default:
                holder.question.setContent(mFlashcardAsset, mFlashcardAsset.getQuestion());
                break;
        }

        holder.questionContainer.setContentDescription(mFlashcardAsset.getQuestion());
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setupHotspotImageView(@NonNull HotSpotHolder holder, @NonNull HotspotAsset hotSpotAsset) {
        Debug.v();

        // Without a flashcard state there is no user answer, so no targets are placed.
        FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        if (flashcardState == null) {
            return;
        }

        HotspotEntry hotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();
        Debug.v("hotspot: %s", hotspotEntry);
        boolean correct = hotspotEntry.isAnsweredCorrectly(hotSpotAsset);
        Debug.v("correct: %b", correct);

        // Half the target size centers a target on a point.
        Resources resources = mContext.getResources();
        // Worked example: a 600 px wide image and an asset width of 1200 give a scale of 0.5, so a
        // user point at (400, 300) maps to (200, 150), and a 48 px target is placed at (176, 126).
        // The image width is read at bind time, so the image must already be laid out for the
        // scale to be right.
        int targetSize = resources.getDimensionPixelSize(R.dimen.target_size);
        // Subtracting half the target size moves the view's top-left corner so that its center
        // sits on the point.
        float targetSizeHalf = targetSize / 2f;

        // Scale factor for all hot spot coordinates.
        float scale = (float) holder.hotspotImage.getWidth() / hotSpotAsset.getWidth();
        Debug.v("Scale: %s", scale);

        // User's target centered on the scaled answer coordinates.
        holder.hotspotTarget.setVisibility(View.VISIBLE);
        holder.hotspotTarget.setX(hotspotEntry.getX() * scale - targetSizeHalf);
        holder.hotspotTarget.setY(hotspotEntry.getY() * scale - targetSizeHalf);
        holder.hotspotTarget.setImageResource(correct ? R.drawable.ic_target_correct : R.drawable.ic_target_incorrect);
        holder.hotspotTarget.setContentDescription(hotspotEntry.getX() * scale + "," + hotspotEntry.getY() * scale);

        // Correct target if needed
        if (!correct) {
            // A wrong answer also shows a target at the center of the correct rectangle. Example:
            // x1 100 and x2 300 give a center of 200, which is scaled by 0.5 to 100 and placed at
            // 76 with a 48 px target.
            holder.hotspotTargetCorrect.setVisibility(View.VISIBLE);
            holder.hotspotTargetCorrect.setX(((hotSpotAsset.getX1() + ((hotSpotAsset.getX2() - hotSpotAsset.getX1()) / 2f)) * scale) - targetSizeHalf);
            holder.hotspotTargetCorrect.setY(((hotSpotAsset.getY1() + ((hotSpotAsset.getY2() - hotSpotAsset.getY1()) / 2f)) * scale) - targetSizeHalf);
            holder.hotspotTargetCorrect.setContentDescription((hotSpotAsset.getX1() + ((hotSpotAsset.getX2() - hotSpotAsset.getX1()) / 2)) * scale + "," + (hotSpotAsset.getY1() + ((hotSpotAsset.getY2() - hotSpotAsset.getY1()) / 2)) * scale);
        }
    }

    /**
     * Shows the highlight legend unless one is already open. Automatic showings, made on swipe,
     * are limited to three per user by a stored counter. Manual taps pass false, start from 0 and
     * always show the legend without touching the counter.
     */
    public void showHighlightAnswerLegend(@NonNull Context context, boolean automaticallyShownOnSwipe) {
        Debug.v("autoDisplay: %b", automaticallyShownOnSwipe);

        if (mCustomDialogHighlightLegend != null) {
            return;
        }

        int userId = UserHelper.getActiveUser(context);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        int count = 0;
        if (automaticallyShownOnSwipe) {
            // Only automatic showings read the stored count.
            count = sharedPreferences.getInt(String.format(
                    Locale.getDefault(),
                    SHARED_PREFS_HIGHLIGHT_LEGEND_DISPLAY_COUNT_USER_X,
                    userId), 0);
        }
        Debug.v("count: %d", count);

        final int DISPLAY_LIMIT = 3;
        if (count < DISPLAY_LIMIT) {
            // Builds HTML for three legend entries, each a checkmark span followed by a styled
            // label span, filled with localized labels.
            String format = String.format(Locale.getDefault(), "<span class=\"highlight-checkmark-correct\"></span><span style=\"line-height: 2.5;\" class=\"highlight-selected-correct\">%1$s</span><br/><span class=\"highlight-checkmark-incorrect\"></span><span style=\"line-height: 2.5;\" class=\"highlight-selected-incorrect\">%2$s</span><br/><span class=\"highlight-checkmark-correct\"></span><span style=\"line-height: 2.5;\" class=\"highlight-non-selected-correct\">%3$s</span>",
                    context.getString(R.string.highlight_legend_correct_choice_selected),
                    context.getString(R.string.highlight_legend_incorrect_choice_selected),
                    context.getString(R.string.highlight_legend_correct_choice_not_selected));

            mCustomDialogHighlightLegend = new CustomDialogFragment.Builder(context)
                    .setTitle(R.string.highlight_answer_legend)
                    .setSubTitle(format)
                    .setOnDismissListener((result) -> {
                        mCustomDialogHighlightLegend = null;
                    })
                    .create();
            mCustomDialogHighlightLegend.show();

            // Increment visible count
            if (automaticallyShownOnSwipe) {
                // The counter goes up only for automatic showings; for example a stored 2 becomes
                // 3, which blocks any later automatic display.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putInt(
                        String.format(
                                Locale.getDefault(),
                                SHARED_PREFS_HIGHLIGHT_LEGEND_DISPLAY_COUNT_USER_X,
                                userId),
                        ++count).apply();
            }

            // Analytics
            Analytics.trackEvent(context, context.getString(R.string.event_viewed_answer_legend), mAnalyticsProperties);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void updateBowtieColumnData(@NonNull ArrayList<AnswerAsset> columnData, @NonNull ArrayList<AnswerAsset> columnAnswers, int requiredSelected, boolean userAnswers) {
        // User answers or correct answers.
        columnData.clear();
        // Filter answers
        for (AnswerAsset answer : columnAnswers) {
            // Collects the user's selected answers, or the correct ones, in column order until
            // requiredSelected of them are gathered. A requiredSelected of 0 or less never equals
            // the size after an add, so every matching answer is kept.
            if (userAnswers ? answer.isSelected() : answer.getCorrect()) {
                columnData.add(answer);
                // Bail out once requirement met
                if (columnData.size() == requiredSelected) {
                    break;
                }
            }
        }
    }

    public void updateDiscussions(@Nullable DiscussionViewModel.DiscussionData discussionData, @Nullable CommentListener listener) {
        // The old header position and row count are taken before the data changes, so the
        // notifications describe the difference. Example: going from a collapsed header (1 row) to
        // an expanded section with 5 comments (6 rows) changes the header row and inserts 5 rows
        // after it. Going from no data to data changes nothing and inserts 1 header row. The
        // footer, always the last row, is rebound afterwards.
        int offset = getDiscussionHeaderItemPosition();
        int discussionItemCount = getDiscussionItemCount();

        mDiscussionData = discussionData;
        mCommentListener = listener;

        int updatedDiscussionItemCount = getDiscussionItemCount();
        int difference = updatedDiscussionItemCount - discussionItemCount;
        if (difference > 0) {
            notifyItemRangeChanged(offset, discussionItemCount);
            notifyItemRangeInserted(offset + discussionItemCount, difference);
        } else if (difference < 0) {
            notifyItemRangeChanged(offset, updatedDiscussionItemCount);
            notifyItemRangeRemoved(offset + updatedDiscussionItemCount, difference * -1);
        } else {
            notifyItemRangeChanged(offset, discussionItemCount);
        }

        // Update footer
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void updateFlashcard(@NonNull FlashcardAsset flashcardAsset) {
        // Highlight and cloze questions force the question card open before the parent's update
        // runs.
        switch (flashcardAsset.getQuestionType()) {
            case "Highlight":
            case "Cloze / Dropdown":
                mQuestionCollapsed = false;
                break;
        }
        super.updateFlashcard(flashcardAsset);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void updateFlashcardStats(@NonNull RecyclerView recyclerView,
                                     @NonNull FlashcardMetaDataAsset flashcardMetaDataAsset) {
        Debug.v();

        // Only answer rows currently on screen are refreshed, since
        // findViewHolderForAdapterPosition gives null for the others; those get their stats at
        // their next bind through checkForMetaData.
        super.updateFlashcardStats(recyclerView, flashcardMetaDataAsset);

        // Update each visible answer stat
        int position = getAnswersItemOffset();
        int count = getAnswersItemCount();
        for (int x = 0; x < count; x++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(x + position);
            if (holder instanceof MultipleChoiceAnswerHolder) {
                MultipleChoiceAnswerHolder multipleChoiceAnswerHolder = (MultipleChoiceAnswerHolder) holder;
                // Answer index x matches adapter position x plus the answer offset.
                AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(x);
                setupAnswerStat(multipleChoiceAnswerHolder.answerStat, answerAsset);
                UiHelper.setExpandedContentVisibility(mContext, multipleChoiceAnswerHolder, answerAsset, false);
            }
        }

        // Update question stats
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
        // The stats row is always at position 0.
        if (holder instanceof QuestionStatsHolder) {
            bindQuestionStats((QuestionStatsHolder) holder);
        }
    }

    /**
     * Views of the rationale card; bindRationaleView sets their contents and visibility.
     */
    public static class RationaleHolder extends RecyclerView.ViewHolder {

        View explanationContainer;
        ContentSmartView explanationContent;
        RecyclerView explanationMatrixGridAnswers;
        View keyTakeawayContainer;
        ContentSmartView keyTakeawayContent;
        LinearLayout additionalContent;
        RecyclerView additionalContentList;
        TextView contentCount;
        TextView seeAll;
        RatingBar ratingBar;
        View improve;
        View examTipContainer;
        ContentSmartView examTipContent;

        public RationaleHolder(View itemView) {
            super(itemView);
            keyTakeawayContainer = itemView.findViewById(R.id.key_takeaway_container);
            keyTakeawayContent = itemView.findViewById(R.id.key_takeaway_content);
            explanationContainer = itemView.findViewById(R.id.explanation_container);
            explanationContent = itemView.findViewById(R.id.explanation_content);
            explanationMatrixGridAnswers = itemView.findViewById(R.id.explanation_matrix_grid_answers);
            examTipContainer = itemView.findViewById(R.id.exam_tip_container);
            examTipContent = itemView.findViewById(R.id.exam_tip_content);
            additionalContent = itemView.findViewById(R.id.additional_content);
            additionalContentList = itemView.findViewById(R.id.additional_content_list);
            // The related content list gets its divider, with a top divider on the first child,
            // once per holder.
            additionalContentList.addItemDecoration(new RecyclerViewListDivider(itemView.getContext()) {{ setFirstChildHasTopDivider(true); }});
            contentCount = itemView.findViewById(R.id.content_count);
            seeAll = itemView.findViewById(R.id.see_all);
            ratingBar = itemView.findViewById(R.id.rating);
            improve = itemView.findViewById(R.id.improve);
        }
    }

    /**
     * Views of the stats row; the stats block starts hidden until bindQuestionStats finds
     * metadata.
     */
    public static class QuestionStatsHolder extends RecyclerView.ViewHolder {

        View question_status;
        ViewGroup stats_holder;
        TextView times_answered_value;
        TextView correct_answer_value;

        public QuestionStatsHolder(View itemView) {
            super(itemView);

            question_status = itemView.findViewById(R.id.question_status);
            stats_holder =  itemView.findViewById(R.id.stats_holder);
            stats_holder.setVisibility(View.GONE);
            times_answered_value = itemView.findViewById(R.id.times_answered_value);
            correct_answer_value = itemView.findViewById(R.id.correct_answer_value);
        }
    }

    /**
     * An inner class so that its click can call toggleQuestion on this adapter.
     */
    public class ToggleQuestionViewHolder extends RecyclerView.ViewHolder {

        ImageView statusIconView;
        TextView statusTextView;
        TextView toggleTextView;
        int initialBottomPadding;

        public ToggleQuestionViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener((view) -> {
                toggleQuestion();
            });
            statusIconView = itemView.findViewById(R.id.status_icon);
            statusTextView = itemView.findViewById(R.id.status_text);
            toggleTextView = itemView.findViewById(R.id.toggle_text);
            // Captured before any bind changes the padding, so bindToggleItem can restore it while
            // the question is collapsed.
            initialBottomPadding = itemView.getPaddingBottom();
        }
    }

    /**
     * The discussion header holds the comment count with an expand arrow, the add-comment button
     * and the sort selector, all of which read the shared mDiscussionData.
     */
    public class DiscussionHeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final TextView commentCount;

        private final TextView addComment;

        private final View sortContainer;

        private final TextView filterName;

        public DiscussionHeaderHolder(@NonNull View itemView) {
            super(itemView);
            commentCount = itemView.findViewById(R.id.comment_count);
            addComment = itemView.findViewById(R.id.add_comment);
            sortContainer = itemView.findViewById(R.id.sort_container);
            filterName = itemView.findViewById(R.id.filter_name);
        }

        @Override
        public void bind() {
            // Counts the entries of the discussion list, not their replies.
            int size = mDiscussionData.getDiscussionAssets().size();
            commentCount.setText(mContext.getString(
                    size == 1 ? R.string.x_comment : R.string.x_comments,
                    size));
            commentCount.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    mDiscussionData.isExpanded() ? R.drawable.icon_arrow_drop_up : R.drawable.icon_arrow_drop_down,
                    0);
            commentCount.setOnClickListener(v -> {
                // The visible count is read before the flag flips. Expanding inserts that many
                // rows after the header and rebinds the row right after them, which is the footer.
                // Collapsing removes them and rebinds the row that now follows the header, again
                // the footer. The header itself is rebound to update its arrow and buttons.
                int adapterPosition = getBindingAdapterPosition();
                int childCount = mDiscussionData.getVisibleCommentsCount();
                mDiscussionData.setExpanded(!mDiscussionData.isExpanded());
                if (mDiscussionData.isExpanded()) {
                    notifyItemRangeInserted(adapterPosition + 1, childCount);
                    notifyItemChanged(adapterPosition + childCount + 1);
                } else {
                    notifyItemRangeRemoved(adapterPosition + 1, childCount);
                    notifyItemChanged(adapterPosition + 1);
                }
                notifyItemChanged(adapterPosition);
                Analytics.trackEvent(mContext, mContext.getString(R.string.event_hide_show_comments), Utils.getFlashcardEventProperties(mContext, mFlashcardAsset));
            });
            addComment.setVisibility(mDiscussionData.isExpanded() ? View.VISIBLE : View.GONE);
            addComment.setOnClickListener(v -> {
                // A new comment targets the flashcard itself, by resource type and id.
                DiscussionAsset discussionAsset = new DiscussionAsset();
                discussionAsset.setResourceType("flashcard");
                discussionAsset.setResourceId(mFlashcardAsset.getId());
                mCommentListener.onRequestAddComment(discussionAsset, false, v);
            });

            filterName.setText(mDiscussionData.getSelectedSortType());
            sortContainer.setVisibility(mDiscussionData.isExpanded() ? View.VISIBLE : View.GONE);
            sortContainer.setOnClickListener(v -> {
                // Offers the sort options with the current one preselected by its index.
                BaseDialogFragment dialog = FilterDialogFragment.newInstance(new ArrayList<>(DiscussionViewModel.DiscussionData.getSortOptions()), DiscussionViewModel.DiscussionData.getSortOptions().indexOf(mDiscussionData.getSelectedSortType()));
                dialog.setOnDismissListener((result) -> {
                    // Only a String result changes the sort; the comments are then re-sorted in
                    // place and the visible comment rows rebound.
                    if (result instanceof String) {
                        mDiscussionData.setSelectedSortType((String) result);
                        mDiscussionData.sort();
                        notifyItemRangeChanged(getBindingAdapterPosition() + 1, mDiscussionData.getVisibleCommentsCount());
                        filterName.setText(mDiscussionData.getSelectedSortType());
                    }
                });
                dialog.show((FragmentActivity) mContext);
            });
        }
    }

    /**
     * One comment or reply row. Each holder owns a single-thread executor that it uses to load
     * rating state off the main thread.
     */
    public class DiscussionItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final View userIconCard;

        private final ImageView userIcon;

        private final TextView name;

        private final ImageView moreOptions;

        private final TextView message;

        private final TextView reply;

        private final TextView follow;

        private final TextView time;

        private final TextView voteCount;

        private final View upvote;

        private final View downvote;

        private final TextView numReplies;

        private final View userBg;

        private final View dividerLine;

        private final ExecutorService executor;

        public DiscussionItemHolder(@NonNull View view) {
            super(view);

            userIconCard = view.findViewById(R.id.user_icon_card);
            userIcon = view.findViewById(R.id.user_icon);
            name = view.findViewById(R.id.name);
            moreOptions = view.findViewById(R.id.more_options);
            message = view.findViewById(R.id.message);
            reply = view.findViewById(R.id.reply);
            follow = view.findViewById(R.id.follow);
            time = view.findViewById(R.id.time);
            voteCount = view.findViewById(R.id.vote_count);
            upvote = view.findViewById(R.id.upvote);
            downvote = view.findViewById(R.id.downvote);
            numReplies = view.findViewById(R.id.number_replies);
            userBg = view.findViewById(R.id.user_bg);
            dividerLine = view.findViewById(R.id.sub_level_divider_line);
            executor = Executors.newSingleThreadExecutor();
        }

        /**
         * A rating of 1 counts +1 toward the vote count, any other value counts -1, and no rating
         * counts 0.
         */
        private Integer getRatingImpact(@Nullable Integer rating) {
            Integer impact = 0;
            if (rating != null) {
                impact = rating == 1 ? 1 : -1;
            }
            return impact;
        }

        /**
         * Replies show the divider and no reply, follow or replies controls; listeners and text
         * are cleared because holders are recycled.
         */
        private void renderReply() {
            dividerLine.setVisibility(View.VISIBLE);
            reply.setVisibility(View.GONE);
            reply.setOnClickListener(null);
            follow.setVisibility(View.GONE);
            follow.setOnClickListener(null);
            numReplies.setVisibility(View.GONE);
            numReplies.setText(null);
        }

        /**
         * Top-level comments get a reply button, an optional follow button and a show/hide replies
         * toggle.
         */
        private void renderTopLevelComment(@NonNull DiscussionAsset discussionAsset) {
            dividerLine.setVisibility(View.GONE);
            reply.setVisibility(View.VISIBLE);
            reply.setOnClickListener(v -> {
                mCommentListener.onRequestAddComment(discussionAsset, false, null);
            });

            if (bFollowDiscussionEnabled) {
                setFollowText(discussionAsset);
                follow.setVisibility(View.VISIBLE);
                follow.setOnClickListener(v -> {
                    // Disabled while the request runs so that repeated taps send nothing more; it
                    // is re-enabled on both failure and success.
                    follow.setEnabled(false);
                    DiscussionHelper.followDiscussion(mContext, discussionAsset, new NetworkClient.Callback() {
                        @Override
                        public void failed(Response response) {
                            DiscussionHelper.errorResponse(mContext, response);
                            follow.setEnabled(true);
                        }

                        @Override
                        public void success(Response response) {

                            if (mContext != null) {
                                // Following is flipped locally only in the success callback, and
                                // then the label and the analytics event follow the new state.
                                discussionAsset.setFollowing(!discussionAsset.isFollowing());

                                setFollowText(discussionAsset);

                                HashMap<String, String> properties = Utils.getFlashcardEventProperties(mContext, mFlashcardAsset);
                                properties.put(mContext.getString(R.string.property_discussion_id), String.valueOf(discussionAsset.getId()));

                                int eventStringResId = discussionAsset.isFollowing()
                                        ? R.string.event_followed_discussion_comment
                                        : R.string.event_unfollowed_discussion_comment;
                                Analytics.trackEvent(mContext,
                                        mContext.getString(eventStringResId),
                                        properties);
                            }
                            follow.setEnabled(true);
                        }
                    });

                });
            } else {
                follow.setVisibility(View.GONE);
                follow.setOnClickListener(null);
            }

            int numberOfReplies = discussionAsset.replies.size();
            // With replies, the label shows their count and an arrow matching the expansion state.
            // With none, the control is hidden and its listener removed.
            if (numberOfReplies > 0) {
                if (discussionAsset.isExpanded) {
                    numReplies.setText(mContext.getString(R.string.hide_replies_x, numberOfReplies));
                    numReplies.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_up, 0);
                } else {
                    numReplies.setText(mContext.getString(R.string.show_replies_x, numberOfReplies));
                    numReplies.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_down, 0);
                }
                numReplies.setVisibility(View.VISIBLE);
                numReplies.setOnClickListener(v -> toggleDiscussion(mContext, discussionAsset, getBindingAdapterPosition()));
            } else {
                numReplies.setVisibility(View.GONE);
                numReplies.setText(null);
                numReplies.setOnClickListener(null);
            }
        }

        /**
         * Vote count bookkeeping: the current rating's impact is removed first, then the new
         * rating is saved, and updateRatingUI with true adds the impact of the rating state if it
         * is unsynced. Example: a count of 10 with an upvote switched to a downvote gives 10 - 1 =
         * 9, then 9 - 1 = 8, provided the saved state holds the unsynced down rating.
         */
        private void saveRating(@NonNull DiscussionAsset discussionAsset, boolean toggledOff, boolean liked) {
            Debug.v("Save rating to discussion id %d", discussionAsset.getId());

            // Remove the impact of the current rating
            int impact = getRatingImpact(discussionAsset.getRatingState().getRating()) * -1;
            discussionAsset.setVoteCount(discussionAsset.getVoteCount() + impact);

            CategoryAsset categoryAsset = null;
            // A category id of 0 skips the category lookup, so the category name passed on is
            // null.
            if (mFlashcardAsset.getCategoryId() != 0) {
                categoryAsset = AssetHelper.loadCategory(mContext, mFlashcardAsset.getCategoryId(), false, false);
            }
            String categoryName = categoryAsset != null ? categoryAsset.getName() : null;

            RatingHelper.saveUpDownRating(
                    mContext,
                    discussionAsset,
                    RatingHelper.getNewUpDownRating(toggledOff, liked),
                    liked,
                    mFlashcardAsset.getCategoryId(),
                    categoryName);

            // show un-synced rating
            updateRatingUI(discussionAsset, true);
        }

        private void setFollowText(@NonNull DiscussionAsset discussionAsset) {
            follow.setText(discussionAsset.isFollowing() ? R.string.unfollow : R.string.follow);
        }

        private void showMoreOptionsMenu(@NonNull View anchor, @NonNull DiscussionAsset discussionAsset) {
            PopupMenu popupMenu = new PopupMenu(mContext, anchor);
            Menu menu = popupMenu.getMenu();
            popupMenu.getMenuInflater().inflate(R.menu.menu_discussions_more_options, menu);
            // Own comments get the user options group, and other people's comments get the peer
            // group.
            menu.setGroupVisible(discussionAsset.getUserId() == UserHelper.getActiveUser(mContext) ? R.id.user_comment_options : R.id.peer_options, true);
            popupMenu.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();
                if (itemId == R.id.edit) {
                    mCommentListener.onRequestAddComment(discussionAsset, true, null);
                    return true;
                } else if (itemId == R.id.delete) {
                    // Deletion waits for the server; on success the host reloads the discussions
                    // through onRequestDataRefresh.
                    DiscussionHelper.deleteComment(mContext, discussionAsset, new NetworkClient.Callback() {
                        @Override
                        public void failed(Response response) {
                            DiscussionHelper.errorResponse(mContext, response);
                        }

                        @Override
                        public void success(Response response) {
                            Toast.makeText(mContext, R.string.comment_deleted, Toast.LENGTH_SHORT).show();

                            mCommentListener.onRequestDataRefresh();
                        }
                    });
                    return true;
                } else if (itemId == R.id.report) {
                    // The report body quotes the comment and appends app and device info; the
                    // subject carries the product name and the comment id.
                    String body = String.format(Locale.getDefault(), "<p>%s</p><p>\"%s\"</p><p>%s</p><br><br>%s",
                            AssetHelper.loadProductVar(
                                    mContext,
                                    mContext.getString(R.string.comment_reported_message),
                                    mContext.getString(R.string.report_comment)),
                            discussionAsset.getMessage(),
                            mContext.getString(R.string.include_additional_info),
                            Utils.getAppAndDeviceInfo(mContext));
                    new Utils.SupportEmailIntentBuilder((Activity) mContext)
                            .setSubject(mContext.getString(R.string.comment_reported, App.getInstance(mContext).getProductName(), discussionAsset.getId()))
                            .setBody(body)
                            .startIntent();

                    HashMap<String, String> properties = Utils.getFlashcardEventProperties(mContext, mFlashcardAsset);
                    properties.put(mContext.getString(R.string.property_discussion_id), String.valueOf(discussionAsset.getId()));
                    Analytics.trackEvent(mContext, mContext.getString(R.string.event_report_user_comment), properties);
                    return true;
                } else {
                    return false;
                }
            });
            popupMenu.show();
        }

        /**
         * Flips expansion first so that getItemCount and getDiscussionItem already include or
         * exclude the replies. Then it inserts or removes that many rows right after the comment
         * and rebinds the comment to update its label.
         */
        private void toggleDiscussion(@NonNull Context context, @NonNull DiscussionAsset discussionAsset, int adapterPosition) {
            Debug.v("position: %d, isTopLevel: %b, isExpanded: %b", adapterPosition, discussionAsset.isTopLevel, discussionAsset.isExpanded);

            discussionAsset.isExpanded = !discussionAsset.isExpanded;
            int startIndex = adapterPosition + 1;
            int count = discussionAsset.replies.size();
            if (discussionAsset.isExpanded) {
                Debug.v("Inserting items");
                notifyItemRangeInserted(startIndex, count);

                Analytics.trackEvent(
                        context,
                        context.getString(R.string.event_viewed_replies),
                        Utils.getFlashcardEventProperties(context, mFlashcardAsset));
            } else {
                Debug.v("Removing items");
                notifyItemRangeRemoved(startIndex, count);
            }
            notifyItemChanged(adapterPosition);
        }

        /**
         * When asynchronicLoad is true and the rating is unsynced, its impact is added to the vote
         * count before display; with false the stored count is shown as is.
         */
        private void updateRatingUI(@NonNull DiscussionAsset discussionAsset, boolean asynchronicLoad) {
            RatingState ratingState = discussionAsset.getRatingState();
            Integer rating = ratingState.getRating();

            // Include the impact of a rating that is not synced yet
            if (asynchronicLoad && !ratingState.isSynced()) {
                int impact = getRatingImpact(rating);
                discussionAsset.setVoteCount(discussionAsset.getVoteCount() + impact);
            }

            RatingHelper.updateUpDownRatingUI(upvote, downvote, rating);
            voteCount.setText(String.valueOf(discussionAsset.getVoteCount()));
        }

        /**
         * @inheritDoc
         */
        @Override
        public void bind() {
            // Resolves its comment from its adapter position; when no comment maps to that
            // position, the row is left unbound.
            int adapterPosition = getBindingAdapterPosition();
            DiscussionAsset discussionAsset = getDiscussionItem(adapterPosition, getDiscussionItemOffset());
            if (discussionAsset != null) {
                // The id tag lets RatingStateLoader check later that the holder still shows the
                // same comment.
                itemView.setTag(discussionAsset.getId());

                itemView.setBackgroundColor(ContextCompat.getColor(mContext, discussionAsset.isHighlighted() ? R.color.mastery_highlight_yellow : R.color.background_default));

                // default
                userIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.profile_picture));
                // reset old value before checking for new
                Glide.with(mContext).clear(userIcon);

                // The default picture is set and any earlier Glide load is cleared first, so a
                // recycled row never shows another user's avatar; an empty URL keeps the default.
                String url = discussionAsset.getAvatarThumbUrl();
                if (!TextUtils.isEmpty(url)) {
                    // Load avatar
                    Glide.with(mContext)
                            .load(url)
                            .placeholder(R.drawable.profile_picture)
                            .into(userIcon);
                }

                // Only the active user's own comments link the avatar to the account screen and
                // show the user background.
                if (discussionAsset.getUserId() == UserHelper.getActiveUser(mContext)) {
                    Debug.v("current user comment");
                    userIconCard.setOnClickListener((view) -> {
                        Debug.v();
                        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                        navigationItemAsset.setNavigationDestination("user_account");
                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                        Analytics.trackEvent(mContext, mContext.getString(R.string.event_selected_discussion_profile_picture));
                    });
                }

                userBg.setVisibility(discussionAsset.getUserId() == UserHelper.getActiveUser(mContext) ? View.VISIBLE : View.GONE);

                name.setText(discussionAsset.getDisplayName());

                // Messages for which isHLTUser is true are rendered as HTML, and all others as
                // plain text.
                message.setText(discussionAsset.isHLTUser() ? Html.fromHtml(discussionAsset.getMessage(), Html.FROM_HTML_MODE_COMPACT) : discussionAsset.getMessage());

                moreOptions.setOnClickListener(v -> {
                    showMoreOptionsMenu(v, discussionAsset);
                });

                if (bHideDiscussionDateEnabled) {
                    time.setVisibility(View.GONE);

                } else {
                    String timeSince = Utils.getTimeRelativeToNow(mContext, discussionAsset.getCreatedAt());

                    time.setText(timeSince);
                    time.setVisibility(View.VISIBLE);
                }

                // One listener serves both buttons: a selected button means the tap removes that
                // vote, and the upvote id decides between like and dislike.
                View.OnClickListener onClickListener = (view) -> {
                    saveRating(discussionAsset, view.isSelected(), view.getId() == upvote.getId());
                };

                upvote.setOnClickListener(onClickListener);
                downvote.setOnClickListener(onClickListener);
                // A rateable id of 0 means the rating state has not been loaded yet, so it is
                // fetched on this holder's executor; otherwise the vote UI is drawn directly.
                if (discussionAsset.getRatingState().getRateableId() == 0) {
                    executor.submit(new RatingStateLoader(mContext, discussionAsset));
                } else {
                    updateRatingUI(discussionAsset, false);
                }

                if (discussionAsset.isTopLevel) {
                    renderTopLevelComment(discussionAsset);
                } else {
                    renderReply();
                }
            }
        }

        /**
         * Loads a comment's up/down rating state on a background thread and applies it on the main
         * thread.
         */
        public class RatingStateLoader implements Runnable {

            Context context;

            DiscussionAsset discussionAsset;

            Handler handler;

            public RatingStateLoader(@NonNull Context context, @NonNull DiscussionAsset discussionAsset) {
                // Bound to the main looper so that the posted update runs on the UI thread.
                handler = new Handler(mContext.getMainLooper());

                this.context = context;
                this.discussionAsset = discussionAsset;
            }

            @Override
            public void run() {
                RatingState ratingState = AssetHelper.loadRatingStateForAssetId(context.getContentResolver(), discussionAsset, "updown");

                handler.post(() -> {
                    // The holder may have been rebound to another comment while loading, so the
                    // result is applied only when the item's tag still holds this comment's id.
                    if (discussionAsset.getId() == (int) itemView.getTag()) {
                        discussionAsset.setRatingState(ratingState);
                        updateRatingUI(discussionAsset, true);
                    }
                });
            }
        }
    }
}
