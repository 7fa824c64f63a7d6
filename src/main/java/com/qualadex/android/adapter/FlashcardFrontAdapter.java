/*
 * Handles the answering side of a flashcard on top of FlashcardAdapter, overriding its per-type
 * render hooks so that answer views can be edited and every edit goes back into the model. Rows
 * are the question at 0, the answers from 1 and the footer last. Every position calculation
 * subtracts getAnswersItemOffset and checks the result against the answer list before using it.
 * Selections live on the AnswerAsset objects themselves, while ordered and hotspot answers are
 * serialised into FlashcardState's raw answer data, and each edit ends in updateSubmitButtonState.
 * Highlight and cloze questions are built as html through Mustache and then turned into spans
 * whose taps change selections and rebind the question row.
 */
package com.qualadex.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.viewholder.MultipleChoiceAnswerHolder;
import com.samskivert.mustache.Mustache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the front of a flashcard, where the user answers: position 0 is the question, then
 * the answer rows, and last the footer. Every change the user makes to the answer is written into
 * the flashcard (selected answers, matrix grid cells) or its state's raw answer data (numeric
 * entries, hotspot, answer order), and the {@link SubmitButtonStateCallback} is told, so that the
 * screen enables Submit only for a complete answer.
 *
 * Multiple choice rows can also be struck through (swiped away) to rule an answer out; a struck
 * answer is unselected and is kept by id for the adapter's lifetime.
 */
public class FlashcardFrontAdapter extends FlashcardAdapter {

    /**
     * These prefixes mark the links made by createHighlightQuestionHtml and
     * createClozeQuestionHtml. renderLinkedQuestion tells the two kinds apart by prefix and turns
     * both into answer taps instead of URLs.
     */
    private static final String LINK_HIGHLIGHT = "highlight:";
    private static final String LINK_CLOZE = "cloze:";

    /**
     * This is supplied by the screen and called after every change to the answer.
     */
    private final SubmitButtonStateCallback mSubmitButtonStateCallback;

    /**
     * Struck-through answers, by answer id.
     */
    private final SparseBooleanArray mHiddenAnswers = new SparseBooleanArray();

    public FlashcardFrontAdapter(@NonNull Context context,
                                 @NonNull NavigationItemAsset navigationItemAsset,
                                 @Nullable FlashcardMetaDataAsset flashcardMetaDataAsset,
                                 HashMap<String, String> analyticsProperties,
                                 int index,
                                 int size,
                                 @NonNull SubmitButtonStateCallback submitButtonStateCallback) {
        super(context, navigationItemAsset, flashcardMetaDataAsset, analyticsProperties, index, size);
        mSubmitButtonStateCallback = submitButtonStateCallback;
    }

    @Override
    public int getQuestionIndex() {
        // The question is always the first row, so notifyItemChanged(getQuestionIndex()) rebinds
        // it after an answer inside the question text changes.
        return 0;
    }

    @Override
    public int getAnswersItemOffset() {
        // The answers follow the question row.
        return 1;
    }

    @Override
    public boolean hasSelectableAnswers() {
        return true;
    }

    /**
     * For example, four answers give six rows: the question at 0, the answers at 1 to 4 and the
     * footer at 5.
     */
    @Override
    public int getItemCount() {
        // Question, answers, footer.
        return 1 + getAnswersItemCount() + 1;
    }

    @Override
    public void updateSubmitButtonState() {
        mSubmitButtonStateCallback.updateSubmitButtonState();
    }

    // region Multiple choice

    private boolean isAnswerHidden(@NonNull AnswerAsset answerAsset) {
        // Ids that are missing read as false, so every answer starts out not struck.
        return mHiddenAnswers.get(answerAsset.getId(), false);
    }

    /**
     * Strikes the answer at the adapter position through, or restores it; a struck answer is
     * unselected.
     */
    public void toggleHideAnswer(int position) {
        // This turns the adapter position into an answer index. For example, position 3 is answer
        // 2, while the question row and the footer fall outside the list and are ignored.
        final int index = position - getAnswersItemOffset();
        final ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();
        if (index < 0 || index >= answers.size()) {
            return;
        }
        final AnswerAsset answerAsset = answers.get(index);
        // This flips the current state: a struck answer is restored and any other answer is
        // struck.
        final boolean hidden = !isAnswerHidden(answerAsset);
        Debug.v("answer: %d, hidden: %b", answerAsset.getId(), hidden);
        // Restoring stores false instead of removing the id, and isAnswerHidden treats both the
        // same.
        mHiddenAnswers.put(answerAsset.getId(), hidden);
        // Only striking a selected answer changes the answer itself, so only then is Submit
        // re-evaluated.
        if (hidden && answerAsset.isSelected()) {
            answerAsset.setSelected(false);
            updateSubmitButtonState();
        }
        // The row is rebound so that renderMultipleChoiceAnswers applies the strike, the dimming
        // and the tag.
        notifyItemChanged(position);
    }

    @Override
    public void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder,
                                            @NonNull AnswerAsset answerAsset,
                                            int position,
                                            int offset) {
        super.renderMultipleChoiceAnswers(holder, answerAsset, position, offset);

        final boolean selected = answerAsset.isSelected();
        final boolean hidden = isAnswerHidden(answerAsset);

        // Every visual property below is set on each bind, whatever its value, so a recycled
        // holder keeps nothing from the answer it showed before.
        holder.answerHolder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_multiple_choice_answer));
        holder.answerStatusView.setSelected(selected);
        holder.answerStatusView.setActivated(selected);
        holder.answerStatusView.setContentDescription(selected ? "Selected" : "Unselected");
        holder.answerView.setTextFontWeight(mContext.getResources().getInteger(selected ? R.integer.font_weight_medium : R.integer.font_weight_normal), selected);
        holder.answerRationaleView.setVisibility(View.GONE);
        holder.answerStat.setVisibility(View.GONE);
        holder.strikethroughIcon.setVisibility(View.GONE);
        holder.answerHolder.setTranslationX(0);

        // Read by the swipe callback of the front fragment to pick its icon.
        holder.itemView.setTag(R.id.answer_is_hidden, hidden);
        // The strike-through applies only when the answer is rendered as a TextView; other
        // renderings get only the dimming below.
        final View renderedView = holder.answerView.getRenderedView();
        if (renderedView instanceof TextView) {
            final TextView textView = (TextView) renderedView;
            // The strike flag is added or cleared without touching the paint's other flags.
            textView.setPaintFlags(hidden ? textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                    : textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // Struck answers are drawn at 40% opacity.
        holder.answerView.setAlpha(hidden ? 0.4f : 1f);
        holder.answerStatusView.setAlpha(hidden ? 0.4f : 1f);

        // The listener reads the holder's position when tapped, not when bound, so it stays
        // correct after rows move.
        holder.answerHolder.setOnClickListener(v -> onMultipleChoiceAnswerClicked(holder));
    }

    private void onMultipleChoiceAnswerClicked(@NonNull MultipleChoiceAnswerHolder holder) {
        final int position = holder.getBindingAdapterPosition();
        final int offset = getAnswersItemOffset();
        final ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();
        // This ignores a tap on a row with no position, such as one being removed, and any
        // position outside the answers.
        if (position == RecyclerView.NO_POSITION || position - offset < 0 || position - offset >= answers.size()) {
            return;
        }
        final AnswerAsset answerAsset = answers.get(position - offset);
        // Choosing a struck answer restores it.
        mHiddenAnswers.delete(answerAsset.getId());

        final boolean selected;
        // When mIsSata is set, each tap toggles one answer and rebinds only its row. For example,
        // tapping a selected answer deselects it and reports selected as false.
        if (mIsSata) {
            selected = !answerAsset.isSelected();
            answerAsset.setSelected(selected);
            notifyItemChanged(position);
        } else {
            // A single choice: the tapped answer becomes the only one selected.
            selected = true;
            for (AnswerAsset answer : answers) {
                answer.setSelected(answer == answerAsset);
            }
            // Every answer row is rebound because the answer that was selected before may be
            // anywhere in the list. The range starts at the offset, so the question row is
            // skipped.
            notifyItemRangeChanged(offset, answers.size());
        }
        trackAnswerSelection(answerAsset, selected);
        updateSubmitButtonState();
    }

    private void trackAnswerSelection(@NonNull AnswerAsset answerAsset, boolean selected) {
        // The shared properties are copied so that the added answer id does not reach later
        // events, and a null map starts empty.
        final HashMap<String, String> properties = mAnalyticsProperties != null ? new HashMap<>(mAnalyticsProperties) : new HashMap<>();
        properties.put(mContext.getString(R.string.property_answer_id), String.valueOf(answerAsset.getId()));
        Analytics.trackEvent(mContext, mContext.getString(selected ? R.string.event_selected_answer : R.string.event_deselected_answer), properties);
    }

    // endregion

    // region Ordered response

    @Override
    public void renderOrderedResponseAnswers(@NonNull ImageView statusView, int position, int offset) {
        // The handle the answer is dragged by; the order is the answer.
        statusView.setImageResource(R.drawable.ic_list);
        // The background and description are cleared, so only the drag handle icon is shown.
        statusView.setBackground(null);
        statusView.setContentDescription(null);
    }

    /**
     * A row started to be dragged.
     */
    public void onItemSelected(@NonNull RecyclerView.ViewHolder viewHolder) {
        // The selected state and a small elevation mark the row as lifted until onClearView resets
        // both.
        viewHolder.itemView.setSelected(true);
        viewHolder.itemView.setElevation(mContext.getResources().getDimensionPixelSize(R.dimen.elevation_small));
    }

    /**
     * A dragged row passed over another one: the two answers swap places.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        final int offset = getAnswersItemOffset();
        final ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();
        final int from = fromPosition - offset;
        final int to = toPosition - offset;
        // Moves that involve the question row or the footer are ignored, so those rows never
        // change places with an answer.
        if (from < 0 || to < 0 || from >= answers.size() || to >= answers.size()) {
            return;
        }
        // Each swap trades one neighbouring pair as the row passes another, which keeps the list
        // in step with the view. For example, dragging answer 0 down past two rows swaps 0 with 1,
        // then 1 with 2, leaving it at index 2.
        Collections.swap(answers, from, to);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * A dragged row was dropped: the new order is saved as the answer.
     */
    public void onClearView(@NonNull RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setSelected(false);
        viewHolder.itemView.setElevation(0);

        // The order is saved only when the flashcard has a state, but Submit is re-evaluated
        // either way.
        final FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        if (flashcardState != null) {
            final ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();
            // The ids are taken in the current list order. For example, answers 7, 3, 9 dragged
            // into 3, 9, 7 save ordered_answer_ids as [3, 9, 7].
            final int[] orderedAnswerIds = new int[answers.size()];
            for (int i = 0; i < answers.size(); i++) {
                orderedAnswerIds[i] = answers.get(i).getId();
            }
            // The form FlashcardState.getRawAnswerDataAsOrderedResponseEntry reads.
            flashcardState.setRawAnswerData(new Gson().toJson(Collections.singletonMap("ordered_answer_ids", orderedAnswerIds)));
        }
        updateSubmitButtonState();
    }

    // endregion

    // region Entry, grid, drag and drop, bowtie and hotspot answers

    @Override
    public void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder, AnswerNumericEntry answerNumericEntry) {
        // For answering, the correct answer and the status are hidden, and the answer field is
        // enabled.
        holder.correctAnswerHolder.setVisibility(View.GONE);
        holder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        holder.userAnswerStatus.setVisibility(View.GONE);
        holder.userAnswer.setEnabled(true);
    }

    @Override
    public void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        // Both the numerator and the denominator fields are enabled for the user's answer, while
        // the correct answer and the status are hidden.
        holder.correctAnswerHolder.setVisibility(View.GONE);
        holder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
        holder.userAnswerStatus.setVisibility(View.GONE);
        holder.userAnswerNumerator.setEnabled(true);
        holder.userAnswerDenominator.setEnabled(true);
    }

    /**
     * A row whose correct grid has exactly one cell is answered with one cell (a radio choice);
     * other rows take any number of cells.
     */
    private static boolean isSingleChoiceMatrixGridRow(@NonNull AnswerAsset answerAsset) {
        // For example, a correct list of [false, true, false] makes a single-choice row, while
        // [true, true, false] or a null list does not.
        final ArrayList<Boolean> correct = answerAsset.getMatrixGridCorrect();
        return correct != null && Collections.frequency(correct, Boolean.TRUE) == 1;
    }

    @Override
    public void renderMatrixGridTableOption(@NonNull MatrixGridAnswerTableHolder.MatrixGridAnswerTableAdapter.CheckboxHolder checkboxHolder,
                                            AnswerAsset answerAsset, int optionIndex) {
        final boolean singleChoice = isSingleChoiceMatrixGridRow(answerAsset);
        checkboxHolder.checkbox.setImageResource(singleChoice ? R.drawable.ic_radio_answer_status : R.drawable.ic_checkbox_answer_status);
        checkboxHolder.checkbox.setOnClickListener(v -> {
            // The selections list is read at tap time, so a null list or an index outside it at
            // that moment does nothing.
            final ArrayList<Boolean> selections = answerAsset.getMatrixGridSelected();
            if (selections == null || optionIndex < 0 || optionIndex >= selections.size()) {
                return;
            }
            // A null cell counts as unselected, so tapping it selects it.
            final boolean selected = !Boolean.TRUE.equals(selections.get(optionIndex));
            // Selecting a cell in a single-choice row clears every other cell: for example, [true,
            // false, false] tapped at 2 becomes [false, false, true]. Deselecting a cell, or any
            // tap in a multi-choice row, flips only that cell.
            if (singleChoice && selected) {
                for (int i = 0; i < selections.size(); i++) {
                    selections.set(i, i == optionIndex);
                }
            } else {
                selections.set(optionIndex, selected);
            }
            // Only the inner grid adapter that holds this checkbox is rebound, not the flashcard
            // list.
            final RecyclerView.Adapter<? extends RecyclerView.ViewHolder> gridAdapter = checkboxHolder.getBindingAdapter();
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
            trackAnswerSelection(answerAsset, selected);
            updateSubmitButtonState();
        });
    }

    @Override
    public void renderDragAndDropAnswerRow(@NonNull View gridItemView, @NonNull ImageView answerStatus, @NonNull AnswerAsset answerAsset, @NonNull View.OnClickListener clickListener) {
        // A tap moves the answer to the other column.
        gridItemView.setOnClickListener(clickListener);
        // The status icon is hidden, so no correctness is shown while answering.
        answerStatus.setVisibility(View.GONE);
    }

    @Override
    public void renderBowtieAnswerRow(@NonNull View answerView, @NonNull ImageView answerStatus, @Nullable AnswerAsset answerAsset, @NonNull View.OnClickListener clickListener, boolean bDisplayUsersAnswer) {
        // An answer option moves into a free slot of its column, and a chosen answer back out.
        answerStatus.setVisibility(View.GONE);
        // Null entries are free slots or the header's place from updateBowtieColumnData, so they
        // get no listener and cannot be clicked.
        if (answerAsset != null) {
            answerView.setOnClickListener(clickListener);
        } else {
            answerView.setOnClickListener(null);
            answerView.setClickable(false);
        }
    }

    /**
     * Lays a bowtie column out for answering: first its required number of slots (the chosen
     * answers, then null for each free slot), then the column header's place (null), then the
     * answers still to choose from.
     */
    @Override
    public void updateBowtieColumnData(@NonNull ArrayList<AnswerAsset> bowtieColumnAnswers, @NonNull ArrayList<AnswerAsset> answerAssets, int requiredAnswers, boolean bDisplayUsersAnswer) {
        // The output list is rebuilt in place, and anything it held before is discarded.
        bowtieColumnAnswers.clear();
        final ArrayList<AnswerAsset> selected = new ArrayList<>();
        final ArrayList<AnswerAsset> options = new ArrayList<>();
        for (AnswerAsset answerAsset : answerAssets) {
            // Selected answers beyond the required count fall into the options, so a column never
            // shows more than requiredAnswers chosen answers. For example, with 2 required and
            // answers A (selected), B and C (selected), the column is [A, C, null, B]. With only A
            // selected, it is [A, null, null, B, C].
            if (answerAsset.isSelected() && selected.size() < requiredAnswers) {
                selected.add(answerAsset);
            } else {
                options.add(answerAsset);
            }
        }
        for (int slot = 0; slot < requiredAnswers; slot++) {
            bowtieColumnAnswers.add(slot < selected.size() ? selected.get(slot) : null);
        }
        // The header row's position.
        bowtieColumnAnswers.add(null);
        bowtieColumnAnswers.addAll(options);
    }

    /**
     * A tap on the image places the user's target there; the point is saved in the image's
     * coordinates at the hotspot's width.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupHotspotImageView(@NonNull HotSpotHolder holder, @NonNull HotspotAsset hotspot) {
        Debug.v();
        final FlashcardState flashcardState = mFlashcardAsset.getFlashcardState();
        final int targetSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);
        holder.hotspotTargetCorrect.setVisibility(View.GONE);
        // The user's target uses the correct-target icon tinted with the accent colour, and the
        // separate correct marker stays hidden while answering.
        holder.hotspotTarget.setImageResource(R.drawable.ic_target_correct);
        holder.hotspotTarget.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.accent_one)));

        // Show an earlier tap of this question.
        if (flashcardState != null && hotspot.getWidth() > 0) {
            final HotspotEntry hotspotEntry = flashcardState.getRawAnswerDataAsHotspotEntry();
            if (hotspotEntry.getX() >= 0 && hotspotEntry.getY() >= 0) {
                // Saved coordinates are in hotspot units, and scaling by the view width over the
                // hotspot width maps them back. For example, a saved x of 100 on a hotspot 400
                // wide shown 800 px wide lands at 200 px. Negative coordinates leave the target
                // unplaced.
                final float scale = (float) holder.hotspotImage.getWidth() / hotspot.getWidth();
                placeHotspotTarget(holder, hotspotEntry.getX() * scale, hotspotEntry.getY() * scale, targetSize);
            }
        }

        holder.hotspotImage.setOnTouchListener((view, motionEvent) -> {
            // Only the release of the touch counts, and only when both widths are above zero, so
            // the scale below never divides by zero.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && hotspot.getWidth() > 0 && view.getWidth() > 0) {
                final float scale = (float) view.getWidth() / hotspot.getWidth();
                // The touch is converted from view pixels back into hotspot units. For example, a
                // tap at x 300 on an 800 px view of a hotspot 400 wide stores 150.
                final HotspotEntry hotspotEntry = new HotspotEntry(motionEvent.getX() / scale, motionEvent.getY() / scale);
                Debug.v("hotspot: %s", hotspotEntry);
                final FlashcardState state = mFlashcardAsset.getFlashcardState();
                if (state != null) {
                    // The entry is stored in its string form as the raw answer data, replacing any
                    // earlier tap.
                    state.setRawAnswerData(hotspotEntry.toString());
                }
                placeHotspotTarget(holder, motionEvent.getX(), motionEvent.getY(), targetSize);
                updateSubmitButtonState();
            }
            // Returning true consumes every touch event, so the image keeps the whole gesture.
            return true;
        });
    }

    private static void placeHotspotTarget(@NonNull HotSpotHolder holder, float x, float y, int targetSize) {
        // The target is centred on the point: the image's own position plus the point, less half
        // the target size. For example, a 48 px target at x 200 is placed at the image's x + 176.
        holder.hotspotTarget.setX(holder.hotspotImage.getX() + x - targetSize / 2f);
        holder.hotspotTarget.setY(holder.hotspotImage.getY() + y - targetSize / 2f);
        // The coordinates become the target's spoken description.
        holder.hotspotTarget.setContentDescription(x + "," + y);
        holder.hotspotTarget.setVisibility(View.VISIBLE);
    }

    // endregion

    // region Question

    @Override
    public void renderQuestion(@NonNull QuestionHolder holder) {
        super.renderQuestion(holder);

        // Question types are matched by their exact names, and any other type shows the question
        // text as it stands.
        switch (mFlashcardAsset.getQuestionType()) {
            case "Highlight":
                renderLinkedQuestion(holder, createHighlightQuestionHtml());
                break;
            case "Cloze / Dropdown":
                renderLinkedQuestion(holder, createClozeQuestionHtml());
                break;
            default:
                holder.question.setContent(mFlashcardAsset, mFlashcardAsset.getQuestion());
                break;
        }
        // The container is described by the raw question text, not by the linked html.
        holder.questionContainer.setContentDescription(mFlashcardAsset.getQuestion());
    }

    /**
     * The question with each highlight region as a link "highlight:{answer index}".
     */
    @Nullable
    private String createHighlightQuestionHtml() {
        final Map<String, String> substitutions = new HashMap<>();
        final ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();
        // Region tags are keyed by sort order plus one, but each link carries the answer's list
        // index, which renderLinkedQuestion uses to find the answer. For example, the answer at
        // index 0 with sort order 2 fills highlight-3 with a link to highlight:0.
        for (int i = 0; i < answers.size(); i++) {
            final AnswerAsset answer = answers.get(i);
            // The region tags of the question, as in Utils.createHighlightQuestion.
            substitutions.put("highlight-" + (answer.getSortOrder() + 1),
                    "<a href=\"" + LINK_HIGHLIGHT + i + "\">" + answer.getText() + "</a>");
        }
        return compileQuestion(substitutions);
    }

    /**
     * The question with each dropdown as a link "cloze:{identifier}", labelled with the chosen
     * answer or the select prompt.
     */
    @Nullable
    private String createClozeQuestionHtml() {
        final Map<String, String> substitutions = new HashMap<>();
        // Each dropdown identifier gets one link, labelled with the first selected answer in its
        // group or, if none is selected, the select prompt.
        for (Map.Entry<String, ArrayList<AnswerAsset>> entry : Utils.getAnswerMapForClozeDropdown(mFlashcardAsset.getAnswers()).entrySet()) {
            String label = mContext.getString(R.string.cloze_dropdown_select);
            for (AnswerAsset answer : entry.getValue()) {
                if (answer.isSelected()) {
                    label = answer.getText();
                    break;
                }
            }
            substitutions.put(entry.getKey(), "<a href=\"" + LINK_CLOZE + entry.getKey() + "\">" + label + "</a>");
        }
        return compileQuestion(substitutions);
    }

    @Nullable
    private String compileQuestion(@NonNull Map<String, String> substitutions) {
        try {
            // HTML escaping is off so that the inserted anchor tags stay markup. Tags with no
            // substitution render as empty text, and a null question compiles as empty text.
            return Mustache.compiler()
                    .escapeHTML(false)
                    .defaultValue("")
                    .compile(mFlashcardAsset.getQuestion() != null ? mFlashcardAsset.getQuestion() : "")
                    .execute(substitutions);
        } catch (Exception e) {
            // If the template fails in any way, the raw question is returned and is shown without
            // links.
            Debug.v(e);
            return mFlashcardAsset.getQuestion();
        }
    }

    /**
     * Shows the question html with its links made into taps that answer the question: a
     * highlight region toggles its answer (a chosen region is marked), a dropdown opens its
     * answers to choose from.
     */
    private void renderLinkedQuestion(@NonNull QuestionHolder holder, @Nullable String html) {
        final View renderedView = holder.question.getRenderedView();
        // Without a TextView to hold spans, or without html, the content goes through the normal
        // path and has no tappable parts.
        if (!(renderedView instanceof TextView) || html == null) {
            holder.question.setContent(mFlashcardAsset, html);
            return;
        }
        final TextView textView = (TextView) renderedView;
        final Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        final SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        // Each URLSpan is removed so the link is never opened as a URL, and an AnswerSpan takes
        // over the same range.
        for (URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = urlSpan.getURL();
            final int start = text.getSpanStart(urlSpan);
            final int end = text.getSpanEnd(urlSpan);
            text.removeSpan(urlSpan);
            if (url.startsWith(LINK_HIGHLIGHT)) {
                // The number after the prefix is the answer's list index, as written by
                // createHighlightQuestionHtml.
                final int answerIndex = Integer.parseInt(url.substring(LINK_HIGHLIGHT.length()));
                final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(answerIndex);
                // A selected region is marked with the yellow highlight background.
                if (answerAsset.isSelected()) {
                    text.setSpan(new BackgroundColorSpan(ContextCompat.getColor(mContext, R.color.mastery_highlight_yellow)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                text.setSpan(new AnswerSpan(() -> {
                    // A tap toggles the answer and rebinds the question row, which rebuilds the
                    // html and the spans with the new marking.
                    answerAsset.setSelected(!answerAsset.isSelected());
                    trackAnswerSelection(answerAsset, answerAsset.isSelected());
                    notifyItemChanged(getQuestionIndex());
                    updateSubmitButtonState();
                }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (url.startsWith(LINK_CLOZE)) {
                // The text after the prefix is the dropdown's key in the map from
                // Utils.getAnswerMapForClozeDropdown.
                final String identifier = url.substring(LINK_CLOZE.length());
                text.setSpan(new AnswerSpan(() -> showClozeDropdown(textView, identifier)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
        // LinkMovementMethod is what delivers taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showClozeDropdown(@NonNull View anchor, @NonNull String identifier) {
        // The map is rebuilt from the current answers, so the menu lists this identifier's answers
        // as they are at tap time.
        final ArrayList<AnswerAsset> dropdownAnswers = Utils.getAnswerMapForClozeDropdown(mFlashcardAsset.getAnswers()).get(identifier);
        if (dropdownAnswers == null || dropdownAnswers.isEmpty()) {
            return;
        }
        final PopupMenu popupMenu = new PopupMenu(mContext, anchor);
        for (int i = 0; i < dropdownAnswers.size(); i++) {
            // Menu item ids are the list indices, which the click listener uses to find the chosen
            // answer.
            popupMenu.getMenu().add(0, i, i, Html.fromHtml(dropdownAnswers.get(i).getText(), Html.FROM_HTML_MODE_COMPACT));
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            final AnswerAsset chosen = dropdownAnswers.get(item.getItemId());
            // Only the chosen answer in this dropdown stays selected, and other dropdowns are left
            // untouched.
            for (AnswerAsset answer : dropdownAnswers) {
                answer.setSelected(answer == chosen);
            }
            trackAnswerSelection(chosen, true);
            // Rebinding the question relabels the link with the chosen answer's text.
            notifyItemChanged(getQuestionIndex());
            updateSubmitButtonState();
            // Returning true marks the menu click as handled.
            return true;
        });
        popupMenu.show();
    }

    /**
     * A tappable part of the question that keeps the text's own colour, underlined.
     */
    private static class AnswerSpan extends ClickableSpan {

        private final Runnable mOnClick;

        AnswerSpan(@NonNull Runnable onClick) {
            mOnClick = onClick;
        }

        @Override
        public void onClick(@NonNull View widget) {
            mOnClick.run();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            // super is not called, so the default link colour is never applied.
            textPaint.setUnderlineText(true);
        }
    }

    // endregion
}
