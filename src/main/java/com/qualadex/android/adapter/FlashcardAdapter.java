/*
 * Drives a RecyclerView that shows one flashcard: by default a question item at position 0, a
 * footer at the last position, and answer items between them whose holder class depends on the
 * card's question-type string. updateFlashcard stores a new FlashcardAsset, decides whether the
 * card is select-all-that-apply, and rebinds every item. onCreateViewHolder and
 * setupAnswerViewHolder then switch on that same type string, so the holder built for a type must
 * match the cast used when binding it. Subclasses supply the question index, the offset where
 * answer items start and whether answers are selectable, and override the no-op render hooks to
 * paint status and correctness. The nested holders for drag-and-drop, bowtie, matrix grid, blank
 * text and numeric entry write the user's choices back into the shared answer assets or flashcard
 * state, and call updateSubmitButtonState after each change.
 */
package com.qualadex.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.QuestionInfoView;
import com.qualadex.android.ui.RecyclerViewListDivider;
import com.qualadex.android.ui.ScenarioBoxView;
import com.qualadex.android.viewholder.MultipleChoiceAnswerHolder;
import com.qualadex.android.viewholder.ViewHolderBinder;
import com.qualadex.android.viewmodel.DiscussionViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Abstract base for one flashcard's list adapter. It keeps the current card, category and metadata
 * in package-private fields that subclasses and the inner holder classes read directly, and it
 * leaves question position, answer offset and selectability to subclasses through the abstract
 * methods below.
 */
public abstract class FlashcardAdapter extends BaseRecyclerViewAdapter {

    /**
     * View-type codes. The base getItemViewType only returns TYPE_QUESTION, TYPE_ANSWER and
     * TYPE_FOOTER; onCreateViewHolder gives TYPE_QUESTION_STATS, TYPE_RATIONALE and any unlisted
     * code an empty View, and onBindViewHolder binds nothing for them.
     */
    public static final int TYPE_QUESTION_STATS = 0;
    public static final int TYPE_TOGGLE_QUESTION = 1;
    public static final int TYPE_QUESTION = 2;
    public static final int TYPE_ANSWER = 3;
    public static final int TYPE_RATIONALE = 4;
    public static final int TYPE_DISCUSSION_HEADER = 5;
    public static final int TYPE_DISCUSSION_ITEM = 6;
    public static final int TYPE_FOOTER = 7;

    /**
     * The card being shown. The constructor sets an empty FlashcardAsset so the field is not null
     * before updateFlashcard; after that, every question-type switch, answer lookup and nested
     * holder constructor reads whatever updateFlashcard last stored.
     */
    FlashcardAsset mFlashcardAsset;
    /**
     * Category passed to the scenario box and to embedded topic fragments; replaced by
     * updateCategory, which does not trigger a rebind.
     */
    CategoryAsset mCategoryAsset;
    /**
     * Statistics shown by the question info view; may be null from the constructor and is replaced
     * by updateFlashcardStats.
     */
    FlashcardMetaDataAsset mFlashcardMetaDataAsset;
    NavigationItemAsset mNavigationItemAsset;
    LayoutInflater mLayoutInflater;
    Context mContext;
    /**
     * True when answers are picked select-all-that-apply style. Set only in updateFlashcard, it
     * chooses checkbox versus radio backgrounds in renderMultipleChoiceAnswers and shows the
     * select-all label on the question.
     */
    boolean mIsSata;

    /**
     * Letter drawables indexed by an answer's index in the answer list, used only when
     * bUsesMultipleChoiceLetters is true. There are eight entries, so letters cover answers at
     * indexes 0 through 7.
     */
    private final int[] mMultipleChoiceLetters = new int[]{
            com.qualadex.android.R.drawable.ic_radio_a_answer_status,
            com.qualadex.android.R.drawable.ic_radio_b_answer_status,
            com.qualadex.android.R.drawable.ic_radio_c_answer_status,
            com.qualadex.android.R.drawable.ic_radio_d_answer_status,
            com.qualadex.android.R.drawable.ic_radio_e_answer_status,
            com.qualadex.android.R.drawable.ic_radio_f_answer_status,
            com.qualadex.android.R.drawable.ic_radio_g_answer_status,
            com.qualadex.android.R.drawable.ic_radio_h_answer_status
    };

    /**
     * Read once in the constructor from a product variable, defaulting to false when the variable
     * is not set.
     */
    final boolean bUsesMultipleChoiceLetters;

    /**
     * Card index and card count, forwarded unchanged to the question info view each time it is
     * refreshed.
     */
    private final int mIndex;
    private final int mSize;

    /**
     * Static, so it is shared by every adapter instance and by the static
     * AnswerHorizontalScrollListener; each new adapter's constructor replaces it. Click handlers
     * copy it into a new HashMap before adding the answer id, so the shared map itself is not
     * changed by them.
     */
    static HashMap<String, String> mAnalyticsProperties;

    /**
     * Adapter position of the question item, used by updateFlashcardStats to find the question
     * holder currently on screen.
     */
    public abstract int getQuestionIndex();

    /**
     * Adapter position of the first answer item. Binders subtract it from the item position to get
     * an index into the answer list; with an offset of 1, the item at position 3 shows
     * answers.get(2).
     */
    public abstract int getAnswersItemOffset();

    /**
     * When true, answer views get click listeners and text watchers that write the user's choices
     * back into the answer assets or flashcard state; when false, holders disable input and show
     * correctness instead.
     */
    public abstract boolean hasSelectableAnswers();

    /**
     * Called after every change to the user's answer, from blank-text, drag-and-drop and bowtie
     * taps and from both numeric text watchers; empty here so subclasses can react by updating
     * their submit control.
     */
    public void updateSubmitButtonState() {
    }

    /**
     * Only stores collaborators and reads the letters product variable; no card content exists
     * until updateFlashcard is called, which also issues the first full rebind.
     */
    public FlashcardAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @Nullable FlashcardMetaDataAsset flashcardMetaDataAsset, HashMap<String, String> analyticsProperties, int index, int size) {

        mFlashcardAsset = new FlashcardAsset();

        mCategoryAsset = new CategoryAsset();

        mContext = context;

        mNavigationItemAsset = navigationItemAsset;

        mLayoutInflater = LayoutInflater.from(context);

        mFlashcardMetaDataAsset = flashcardMetaDataAsset;

        // Assigning the static map here means the most recently created adapter's properties are
        // the ones every scroll listener reports.
        mAnalyticsProperties = analyticsProperties;
        mIndex = index;
        mSize = size;

        bUsesMultipleChoiceLetters = AssetHelper.loadProductVar(context, context.getString(com.qualadex.android.R.string.uses_answer_choice_letters), false);
    }

    /**
     * Builds the answer holder for the current question type. The class chosen here must match the
     * cast setupAnswerViewHolder applies for the same type string, since both switch on
     * getQuestionType independently; unknown strings fall to the default and get a
     * MultipleChoiceAnswerHolder, which is also what setupAnswerViewHolder's default casts to.
     */
    @NonNull
    private RecyclerView.ViewHolder createAnswerViewHolder(ViewGroup parent) {
        switch (mFlashcardAsset.getQuestionType()) {
            case "Hotspot":
                return new HotSpotHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_hotspot_answer, parent, false));
            case "Drag and Drop":
                return new DragAndDropAnswerHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_drag_and_drop_answer, parent, false));
            case "Fractional Numeric Entry":
                return new FractionNumericEntryAnswerHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_fraction_entry, parent, false));
            case "Numeric Entry":
                return new NumericEntryAnswerHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_numeric_entry, parent, false));
            case "Blank Text Completion":
                // The blank-text holder inflates one cell per column now, so the column count at
                // creation decides how many cells later binds can address.
                return new BlankTextCompletionAnswerHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_blank_text_completion_row, parent, false), mFlashcardAsset.getBlankTextColumns());
            case "Matrix Grid":
                return new MatrixGridAnswerTableHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_matrix_grid_table, parent, false));
            case "Multiple Choice":
            case "SATA":
            case "Single Correct SATA":
            case "Ordered Response":
            default:
                return new MultipleChoiceAnswerHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_multiple_choice_answer_row, parent, false));
            case "Bowtie":
                return new BowtieAnswerHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_bowtie_answer, parent, false));
            case "Highlight":
            case "Cloze / Dropdown":
                // No answer rows for these types; use an empty placeholder holder.
                return new RecyclerView.ViewHolder(new View(mContext)) {
                };
        }
    }

    /**
     * Rebuilds the attachment strip from scratch on each bind: it hides and empties the container
     * first so a recycled holder never keeps another card's rows, adds one row per audio or video
     * attachment, skips every other content type, and makes the container visible only when at
     * least one row was added.
     */
    private void renderAttachments(@NonNull ViewGroup attachmentsHolder) {
        Debug.v();

        attachmentsHolder.setVisibility(View.GONE);
        attachmentsHolder.removeAllViews();

        // A product variable can switch attachments off entirely; the container then stays hidden
        // and empty.
        boolean disableAttachments = AssetHelper.loadProductVar(mContext, mContext.getString(com.qualadex.android.R.string.flashcards_disable_attachment_ids), false);

        Debug.v("disableAttachments: %s", disableAttachments);

        if (!disableAttachments) {
            for (final AttachmentAsset asset : mFlashcardAsset.getAttachments()) {
                int imageResource = 0;
                int textResource = 0;

                String contentType = asset.getContentContentType();

                // imageResource stays 0 for content that is neither audio nor video, which is the
                // signal used below to skip that attachment.
                if (MediaHelper.isMediaTypeAudio(contentType)) {
                    imageResource = com.qualadex.android.R.drawable.icon_play;
                    textResource = com.qualadex.android.R.string.listen_to_audio_clip;
                } else if (MediaHelper.isMediaTypeVideo(contentType)) {
                    imageResource = com.qualadex.android.R.drawable.icon_play_video;
                    textResource = com.qualadex.android.R.string.watch_video_clip;
                }
                if (imageResource != 0) {
                    View attachment = mLayoutInflater.inflate(com.qualadex.android.R.layout.attachment, attachmentsHolder, false);

                    attachmentsHolder.addView(attachment);

                    // The URL is read at click time, and a null URL makes the tap do nothing.
                    attachment.findViewById(com.qualadex.android.R.id.attachment_clickable).setOnClickListener(v -> {
                        String url = asset.getUrl();
                        if (url != null) {
                            MediaHelper.startMediaAttachments(mContext, asset, null);
                        }
                    });

                    ImageView thumb = attachment.findViewById(com.qualadex.android.R.id.attachment_thumb);
                    // Cancels any Glide load still targeting this thumbnail and blanks it, so an
                    // earlier request cannot land on the reused row; the preview is then loaded
                    // only if a non-empty preview URL exists.
                    Glide.with(mContext).clear(thumb);
                    thumb.setImageDrawable(null);

                    String imageUrl = Utils.getImagePreviewUrl(mContext, asset, 1);
                    if (!TextUtils.isEmpty(imageUrl)) {
                        Glide.with(mContext).load(imageUrl).into(thumb);
                    }

                    ImageView play = attachment.findViewById(com.qualadex.android.R.id.attachment_play);
                    TextView description = attachment.findViewById(com.qualadex.android.R.id.attachment_description);
                    play.setImageResource(imageResource);
                    description.setText(mContext.getString(textResource));
                }
            }
        }

        if (attachmentsHolder.getChildCount() > 0) {
            attachmentsHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the fragment inside the question's embed-before container. It casts the context to
     * FragmentActivity, so the adapter must be created with one. The old fragment is removed with
     * commitNow so the container is empty before the scan, and at most one new fragment is added:
     * the first associable tied to the question context with display type embed_before that is a
     * TopicAsset.
     */
    private void renderEmbedBeforeQuestionContent(@NonNull ViewGroup embedBeforeHolder) {
        Debug.v();

        FragmentActivity activity = (FragmentActivity) mContext;
        FragmentManager fm = activity.getSupportFragmentManager();

        Fragment fragment = fm.findFragmentById(com.qualadex.android.R.id.embed_before_holder);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitNow();
        }

        // The container stays hidden unless a fragment is actually added below.
        embedBeforeHolder.setVisibility(View.GONE);
        embedBeforeHolder.removeAllViews();

        ArrayList<AssetAssociable> assetAssociables = mFlashcardAsset.getAssetAssociables();
        for (AssetAssociable associable : assetAssociables) {
            // Context and display type are both compared ignoring case; associables that match but
            // are not a TopicAsset are skipped and the scan continues.
            if ("question".equalsIgnoreCase(associable.getAssetAssociationAssetAContext()) && "embed_before".equalsIgnoreCase(associable.getAssetAssociationDisplayType())) {
                if (associable instanceof TopicAsset) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("topic");
                    navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", (TopicAsset) associable);

                    // args is the same Bundle that already holds the topic, so the embedded flag
                    // and the source card and category travel with it to the fragment.
                    Bundle args = navigationItemAsset.getExtraBundle();
                    args.putBoolean("key_embedded", true);
                    args.putParcelable("key_source_asset", mFlashcardAsset);
                    args.putParcelable("key_source_category", mCategoryAsset);

                    fragment = FragmentFactory.getFragment(mContext, navigationItemAsset);
                    if (fragment != null) {
                        fm.beginTransaction().add(com.qualadex.android.R.id.embed_before_holder, fragment).commitNow();

                        embedBeforeHolder.setVisibility(View.VISIBLE);
                    }
                    // Stops after the first matching topic even when the factory returned null, so
                    // later matches are never tried.
                    break;
                }
            }
        }
    }

    /**
     * The label is always set, but the button is shown and clickable only for a non-empty exhibit
     * list; otherwise its listener is cleared too, so a recycled button cannot open the exhibits
     * of a previous card.
     */
    private void renderExhibitButton(@NonNull Button exhibitButton) {
        Debug.v();

        final ArrayList<TopicAsset> exhibits = mFlashcardAsset.getExhibitTopics();
        Debug.v("exhibits: %s", exhibits);

        exhibitButton.setText(mFlashcardAsset.getExhibitButtonText());

        if (exhibits != null && exhibits.size() > 0) {
            exhibitButton.setVisibility(View.VISIBLE);
            exhibitButton.setOnClickListener(v -> showExhibit(exhibits));
        } else {
            exhibitButton.setVisibility(View.GONE);
            exhibitButton.setOnClickListener(null);
        }
    }

    /**
     * Shared by drag-and-drop measuring and rows, bowtie rows and matrix-grid text cells: the raw
     * HTML is trimmed, parsed in legacy mode, and the resulting spans pass through Utils.trim
     * before display.
     */
    private void setAnswerViewText(@NonNull TextView answerView, @NonNull AnswerAsset answerAsset) {
        Spanned textSpanned = Html.fromHtml(answerAsset.getRawContent().trim(), Html.FROM_HTML_MODE_LEGACY);
        answerView.setText(Utils.trim(textSpanned));
    }

    /**
     * Binds an answer item according to the question type, casting to the holder class
     * createAnswerViewHolder produced for the same type. Matrix Grid, Bowtie, Highlight and Cloze
     * do no per-bind work here; the matrix and bowtie holders fill themselves in their
     * constructors.
     */
    private void setupAnswerViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (mFlashcardAsset.getQuestionType()) {
            case "Drag and Drop":
                setupDragAndDropAnswers((DragAndDropAnswerHolder) holder);
                break;
            case "Fractional Numeric Entry":
                setupFractionNumericEntryAnswer((FractionNumericEntryAnswerHolder) holder);
                break;
            case "Numeric Entry":
                setupNumericEntryAnswer((NumericEntryAnswerHolder) holder);
                break;
            case "Blank Text Completion":
                setupBlankTextCompletionAnswers((BlankTextCompletionAnswerHolder) holder, position);
                break;
            case "Hotspot":
                setupHotSpotAnswer((HotSpotHolder) holder);
                break;
            case "Matrix Grid":
                break;
            case "SATA":
            case "Single Correct SATA":
            case "Multiple Choice":
                setupMultipleChoiceAnswers((MultipleChoiceAnswerHolder) holder, position);
                break;
            case "Ordered Response":
                setupOrderedResponseAnswers((MultipleChoiceAnswerHolder) holder, position);
                break;
            case "Highlight":
            case "Bowtie":
            case "Cloze / Dropdown":
                break;
            default:
                setupMultipleChoiceAnswers((MultipleChoiceAnswerHolder) holder, position);
                break;
        }
    }

    /**
     * Each adapter item is one row of blankTextColumns cells, and the answer list is read row by
     * row. With 3 columns, the item one past the answer offset is row 1 and shows answers 3, 4 and
     * 5.
     */
    private void setupBlankTextCompletionAnswers(@NonNull final BlankTextCompletionAnswerHolder blankTextCompletionAnswerHolder, final int position) {

        Debug.v("Position %s; Selectable: %s", position, hasSelectableAnswers());

        int blankTextOffset = position - getAnswersItemOffset();
        int blankTextColumns = mFlashcardAsset.getBlankTextColumns();

        StringBuilder sb = new StringBuilder();
        // The row label repeats the letter i once per row number counting from one: row 0 gives i,
        // row 2 gives iii.
        for (int i = 0; i <= blankTextOffset; i++) {
            sb.append("i");
        }
        blankTextCompletionAnswerHolder.rowDescription.setText(mContext.getString(com.qualadex.android.R.string.blank_text_completion_header, sb.toString()));

        // The content description uses the zero-based row number, unlike the visible label.
        blankTextCompletionAnswerHolder.answerChoiceHolder.setContentDescription("Answer Row: " + blankTextOffset);

        blankTextCompletionAnswerHolder.answerChoiceHolder.setWeightSum(blankTextColumns);

        // Set how the buttons should appear depending on selected
        // or correct state.
        for (int column = 0; column < blankTextColumns; column++) {
            // Absolute index into the answer list for this cell, row-major: row 1, column 2 with 3
            // columns gives 5.
            int offset = (blankTextOffset * blankTextColumns) + column;
            final AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(offset);
            boolean bSelected = answerAsset.isSelected();

            // The row's children were inflated by the holder constructor, one per column, and the
            // first child of each cell is its ContentSmartView.
            ViewGroup blankTextCompletionAnswerLayout = (ViewGroup) blankTextCompletionAnswerHolder.answerChoiceHolder.getChildAt(column);
            ContentSmartView contentSmartView = (ContentSmartView) blankTextCompletionAnswerLayout.getChildAt(0);

            // The background is reset on every bind before the state-specific branches below may
            // replace it, so a recycled cell does not keep a correct or incorrect background.
            blankTextCompletionAnswerLayout.setBackgroundResource(com.qualadex.android.R.drawable.btn_blank_text_completion);
            blankTextCompletionAnswerLayout.setSelected(bSelected);
            contentSmartView.setTextFontWeight(mContext.getResources().getInteger(bSelected ? com.qualadex.android.R.integer.font_weight_bold : com.qualadex.android.R.integer.font_weight_normal), bSelected);
            contentSmartView.setTextColor(ContextCompat.getColor(mContext, bSelected ? com.qualadex.android.R.color.text_primary : com.qualadex.android.R.color.text_tertiary));
            // The content view is made non-clickable so taps reach the cell layout, which owns the
            // listener below.
            contentSmartView.setClickable(false);

            if (hasSelectableAnswers()) {
                // If in session, we need to update user's answers;
                blankTextCompletionAnswerLayout.setTag(offset);
                // Selection within a row is exclusive: the tapped cell's answer is selected and
                // every other answer in the same row range is cleared. For row 1 with 3 columns,
                // answers 3 to 5 are visited and only the tapped one stays selected. The item is
                // then rebound with its current height as payload, and the submit state refreshed.
                blankTextCompletionAnswerLayout.setOnClickListener(v -> {
                    int selectedAnswerPosition = (int) blankTextCompletionAnswerLayout.getTag();
                    int start = (blankTextOffset * blankTextColumns);
                    int end = start + blankTextColumns;
                    for (int i = start; i < end; i++) {
                        mFlashcardAsset.getAnswers().get(i).setSelected(selectedAnswerPosition == i);
                    }
                    notifyItemChanged(position, blankTextCompletionAnswerHolder.itemView.getHeight());

                    updateSubmitButtonState();
                });
            } else {
                // Otherwise, paint cells by their correct and selected state.
                blankTextCompletionAnswerLayout.setEnabled(false);
                // Without selectable answers the cell is disabled; correct answers get the correct
                // background and primary text whether picked or not, a picked wrong answer gets
                // the incorrect background, and an unpicked wrong answer keeps the default.
                if (answerAsset.getCorrect()) {
                    blankTextCompletionAnswerLayout.setBackgroundResource(com.qualadex.android.R.drawable.btn_blank_text_completion_correct);
                    contentSmartView.setTextColor(ContextCompat.getColor(mContext, com.qualadex.android.R.color.text_primary));
                } else {
                    if (bSelected) {
                        blankTextCompletionAnswerLayout.setBackgroundResource(com.qualadex.android.R.drawable.btn_blank_text_completion_incorrect);
                    }
                }
            }
            // Content is set last, after every style change for the cell.
            contentSmartView.setContent(answerAsset, answerAsset.getRawContent());

        }
    }

    /**
     * Measures the grid off screen to size it before the inner GridAdapter builds its list. A
     * header view and a row view are inflated but never attached; the header is measured showing
     * the longest column heading, and the row is measured once per answer. Per-row heights go into
     * the holder's rowHolderHeights, which updateData and the inner holders read back, and the
     * summed height is set on the grid holder.
     */
    private void setupDragAndDropAnswers(@NonNull DragAndDropAnswerHolder dragAndDropAnswerHolder) {
        final View gridHeaderView = mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_drag_and_drop_column_header, dragAndDropAnswerHolder.gridRecyclerView, false);
        final View gridItemView = mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_drag_and_drop_answer_row, dragAndDropAnswerHolder.gridRecyclerView, false);

        TextView gridHeaderTextView = gridHeaderView.findViewById(com.qualadex.android.R.id.column_header);
        TextView gridItemTextView = gridItemView.findViewById(com.qualadex.android.R.id.answer_view);

        // The row layout's declared width is used as an exact width for both the header and every
        // row, with height left unconstrained.
        int gridWidthSpec = View.MeasureSpec.makeMeasureSpec(gridItemView.getLayoutParams().width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Hide the status view while answers are selectable.
        ImageView statusView = gridItemView.findViewById(com.qualadex.android.R.id.answer_status_view);
        // The status icon is hidden while answers are selectable, and rows are measured with that
        // same visibility.
        statusView.setVisibility(hasSelectableAnswers() ? View.GONE : View.VISIBLE);

        // The inner grid's vertical padding is the starting height.
        int gridHeightMeasure = dragAndDropAnswerHolder.gridRecyclerView.getPaddingTop() + dragAndDropAnswerHolder.gridRecyclerView.getPaddingBottom();

        int gridHeightColumnTopMargin = ((ViewGroup.MarginLayoutParams) gridHeaderView.getLayoutParams()).topMargin;
        int gridHeightColumnBottomMargin = ((ViewGroup.MarginLayoutParams) gridHeaderView.getLayoutParams()).bottomMargin;

        // The longest heading by character count is the one measured; its height is stored under
        // key -1 and is what ColumnHeaderHolder later applies to both headings. Collections.max
        // throws on an empty list, so the card needs at least one column heading here.
        String gridLongestHeader = Collections.max(mFlashcardAsset.getColumnHeaders(), Comparator.comparing(String::length));
        gridHeaderTextView.setText(gridLongestHeader);
        gridHeaderView.measure(gridWidthSpec, heightSpec);
        DragAndDropAnswerHolder.getRowHolderHeights(dragAndDropAnswerHolder).put(-1, gridHeaderView.getMeasuredHeight());
        gridHeightMeasure += gridHeaderView.getMeasuredHeight() + gridHeightColumnTopMargin + gridHeightColumnBottomMargin;

        int gridHeightMeasureMargins = 0;
        int gridHeightAllSelected = 0;
        int gridHeightAllUnselected = 0;

        int selectedTopMargin = ((ViewGroup.MarginLayoutParams) gridItemView.getLayoutParams()).topMargin;
        int selectedBottomMargin = ((ViewGroup.MarginLayoutParams) gridItemView.getLayoutParams()).bottomMargin;

        // Each answer is measured in turn in the same reused view; its height without margins is
        // stored by answer id, while its height with the row's top and bottom margins is added to
        // the selected or unselected total.
        for (AnswerAsset answerAsset : mFlashcardAsset.getAnswers()) {
            setAnswerViewText(gridItemTextView, answerAsset);
            gridItemView.measure(gridWidthSpec, heightSpec);
            DragAndDropAnswerHolder.getRowHolderHeights(dragAndDropAnswerHolder).put(answerAsset.getId(), gridItemView.getMeasuredHeight());
            int measuredHeight = gridItemView.getMeasuredHeight() + selectedTopMargin + selectedBottomMargin;

            if (answerAsset.isSelected()) {
                gridHeightAllSelected += measuredHeight;
            } else {
                gridHeightAllUnselected += measuredHeight;
            }
        }

        // While answers are selectable the grid leaves room for every selected row in addition to
        // every unselected one, matching the one spacer per selected answer that updateData adds.
        if (hasSelectableAnswers()) {
            gridHeightMeasureMargins = gridHeightAllSelected;
        } else {
            // Add selected rows until the unselected column is at least as tall as the selected one.
            for (AnswerAsset answerAsset : mFlashcardAsset.getAnswers()) {
                // For example, with answers in order selected 100, unselected 50, selected 80,
                // margins included: 0 + 50 is below 180 so 100 is added, 100 + 50 is still below
                // so the unselected row is passed, then 80 is added, giving 180 before the
                // unselected 50 is added below for 230.
                if (gridHeightMeasureMargins + gridHeightAllUnselected >= gridHeightAllSelected) {
                    break;
                } else if (answerAsset.isSelected()) {
                    gridHeightMeasureMargins += DragAndDropAnswerHolder.getRowHolderHeights(dragAndDropAnswerHolder).get(answerAsset.getId()) + selectedTopMargin + selectedBottomMargin;
                }
            }
        }

        gridHeightMeasureMargins += gridHeightAllUnselected;
        gridHeightMeasure += gridHeightMeasureMargins;

        // The height is written straight into the existing layout params and takes effect on the
        // grid holder's next layout.
        DragAndDropAnswerHolder.getGridHolder(dragAndDropAnswerHolder).getLayoutParams().height = gridHeightMeasure;

        // Rebuilds the inner list only after all row heights are stored, since updateData and the
        // spacer holders read them.
        dragAndDropAnswerHolder.refreshData();
    }

    /**
     * Restores the user's saved fraction when the card has state, then calls the render hook,
     * which runs even without state. Since the holder's TextWatcher is attached while answers are
     * selectable, these setText calls also run afterTextChanged, which rewrites the raw answer
     * data from the restored text.
     */
    private void setupFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder fractionNumericEntryAnswerHolder) {
        Debug.v();

        AnswerNumericEntry answerNumericEntry;

        if (mFlashcardAsset.getFlashcardState() != null) {
            answerNumericEntry = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();

            fractionNumericEntryAnswerHolder.userAnswerNumerator.setText(answerNumericEntry.getNumerator());
            fractionNumericEntryAnswerHolder.userAnswerDenominator.setText(answerNumericEntry.getDenominator());
        }

        renderFractionNumericEntryAnswer(fractionNumericEntryAnswerHolder);
    }

    /**
     * Loads the hotspot for this card through the content resolver and shows its attachment's
     * large image. The image view is cleared first so a reused holder never shows a previous
     * card's picture. setupHotspotImageView runs only from onResourceReady, so it is called once
     * the image has loaded and not at all if the load fails.
     */
    private void setupHotSpotAnswer(@NonNull final HotSpotHolder hotSpotHolder) {
        HotspotAsset hotspotAsset = AssetHelper.loadHotspot(mContext.getContentResolver(), mFlashcardAsset.getId());
        Debug.v("Hotspot: %s", hotspotAsset);

        if (hotspotAsset != null) {
            AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext, hotspotAsset.getAttachmentId());
            Debug.v("attachmentAsset: %s", attachmentAsset);

            // Clear the old Image.
            Glide.with(mContext).clear(hotSpotHolder.hotspotImage);
            hotSpotHolder.hotspotImage.setImageDrawable(null);

            if (attachmentAsset != null && !TextUtils.isEmpty(attachmentAsset.getLargeContentUrl())) {
                String imagePath = Utils.getImagePathWithUrlAsDefault(mContext, attachmentAsset.getLargeContentUrl());
                Debug.v("Image path: %s", imagePath);

                Glide.with(mContext)
                        .load(imagePath)
                        .fitCenter()
                        .listener(new RequestListener<Drawable>() {
                            // Returning false lets Glide continue with its normal failure handling
                            // for the target.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                                Debug.v();
                                return false;
                            }

                            // Returning false lets Glide put the drawable on the image view
                            // itself; the hook runs first, inside this callback.
                            @Override
                            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                Debug.v();
                                if (mContext != null) {
                                    hotSpotHolder.hotspotImage.setContentDescription("Attachment id: " + hotspotAsset.getAttachmentId());
                                    setupHotspotImageView(hotSpotHolder, hotspotAsset);
                                }
                                return false;
                            }

                        }).into(hotSpotHolder.hotspotImage);
            }
        }
    }

    /**
     * Hook for placing hotspot targets over the image; called only after the image has loaded.
     */
    public void setupHotspotImageView(@NonNull final HotSpotHolder hotSpotHolder, @NonNull final HotspotAsset hotspot) {
        // No-op by default.
    }

    /**
     * Binds one multiple-choice row. An empty answer list leaves the holder unbound. Otherwise the
     * answer index is the item position minus the answer offset, the row's selected state mirrors
     * the answer, the letter drawable, when enabled, replaces the status image before
     * renderMultipleChoiceAnswers sets its background, and the answer content is set last.
     */
    private void setupMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, int position) {
        Debug.v("position: %d", position);

        ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();
        if (!answers.isEmpty()) {
            int offset = getAnswersItemOffset();
            Debug.v("offset: %d", offset);
            AnswerAsset answerAsset = answers.get(position - offset);
            Debug.v("Multiple choice answer: %s", answerAsset);

            multipleChoiceAnswerHolder.itemView.setContentDescription("Answer row: " + (position - offset));

            boolean bSelected = answerAsset.isSelected();
            multipleChoiceAnswerHolder.answerHolder.setSelected(bSelected);

            if (bUsesMultipleChoiceLetters) {
                // With letters enabled the same index selects the drawable, and the array has
                // entries only for indexes 0 to 7.
                multipleChoiceAnswerHolder.answerStatusView.setImageResource(mMultipleChoiceLetters[position - offset]);
            }
            renderMultipleChoiceAnswers(multipleChoiceAnswerHolder, answerAsset, position, offset);

            multipleChoiceAnswerHolder.answerView.setContent(answerAsset, answerAsset.getRawContent());
        }
    }

    /**
     * Restores the user's saved number when the card has state, then takes the unit from the first
     * answer's numeric data and passes that same data to the render hook. The first answer is read
     * unconditionally, so the answer list must be non-empty when this holder is bound. As with
     * fractions, setText on the watched field also runs afterTextChanged while answers are
     * selectable.
     */
    private void setupNumericEntryAnswer(@NonNull NumericEntryAnswerHolder numericEntryAnswerHolder) {
        Debug.v();
        AnswerNumericEntry answerNumericEntry;

        if (mFlashcardAsset.getFlashcardState() != null) {
            answerNumericEntry = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();

            numericEntryAnswerHolder.userAnswer.setText(answerNumericEntry.getNumeric());
        }
        answerNumericEntry = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();
        numericEntryAnswerHolder.userAnswerUnit.setText(answerNumericEntry.getUnit());
        renderNumericEntryAnswer(numericEntryAnswerHolder, answerNumericEntry);
    }

    /**
     * Binds one ordered-response row: content and content description come from the answer at
     * position minus offset, and the status view is left to the renderOrderedResponseAnswers hook.
     */
    private void setupOrderedResponseAnswers(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, int position) {
        int offset = getAnswersItemOffset();
        AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(position - offset);
        Debug.v("Ordered response answer: %s", answerAsset);

        multipleChoiceAnswerHolder.answerView.setContent(answerAsset, answerAsset.getRawContent());
        multipleChoiceAnswerHolder.answerView.setContentDescription(answerAsset.getRawContent());

        renderOrderedResponseAnswers(multipleChoiceAnswerHolder.answerStatusView, position, offset);
    }

    /**
     * Binds the question item in a fixed order: minimum height, select-all label, statistics,
     * question hook, attachments, exhibit button, associations, then type-specific tweaks. The
     * minimum height is the holderHeight saved when the holder was last recycled, which is zero
     * for a fresh holder. Embedded fragments are handled on attach, not here.
     */
    private void setupQuestionHolder(@NonNull final QuestionHolder questionHolder) {
        Debug.v();

        // Keep the height the holder had when it was last recycled.
        questionHolder.itemView.setMinimumHeight(questionHolder.holderHeight);

        questionHolder.selectAllThatApply.setVisibility(mIsSata ? View.VISIBLE : View.GONE);

        updateFlashcardStats(questionHolder);

        renderQuestion(questionHolder);

        renderAttachments(questionHolder.attachmentHolder);

        renderExhibitButton(questionHolder.exhibitButton);

        questionHolder.associationsHolderView.setAssociations(mFlashcardAsset.getAssetAssociables(), "question", mFlashcardAsset.getId(), null);

        switch (mFlashcardAsset.getQuestionType()) {
            case "Blank Text Completion":
                // The description encodes row count and type name: 9 answers in 3 columns gives
                // 3::Blank Text Completion. This division has no zero check, so a zero column
                // count here would throw ArithmeticException.
                questionHolder.questionContainer.setContentDescription((mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns()) + "::" + "Blank Text Completion");
                break;
            case "Ordered Response":
                // Ordered Response sets a larger bottom margin on the question item; the other
                // types do not touch the margin.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) questionHolder.itemView.getLayoutParams();
                layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(com.qualadex.android.R.dimen.margin_20);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the exhibits through the fragment factory with a destination tagged with this card's
     * id; the context must be a FragmentActivity.
     */
    private void showExhibit(ArrayList<TopicAsset> exhibits) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_exhibit");
        navigationItemAsset.setResourceId(mFlashcardAsset.getId());

        FragmentFactory.setFragment((FragmentActivity) mContext, navigationItemAsset, exhibits);
    }

    /**
     * Number of answer items for the current type. Single-holder types return 1 when the card has
     * answers and 0 otherwise, Hotspot always returns 1, Highlight and Cloze return 0, list types
     * return one item per answer, and Blank Text Completion returns one item per row: 9 answers in
     * 3 columns give 3, and a zero column count gives 0 instead of dividing.
     */
    public int getAnswersItemCount() {
        switch (mFlashcardAsset.getQuestionType()) {
            case "Numeric Entry":
            case "Fractional Numeric Entry":
            case "Matrix Grid":
            case "Drag and Drop":
            case "Bowtie":
                return mFlashcardAsset.getAnswers().size() != 0 ? 1 : 0;
            case "Hotspot":
                // Hotspot just needs a single holder.
                return 1;
            case "SATA":
            case "Single Correct SATA":
            case "Multiple Choice":
            case "Ordered Response":
            default:
                return mFlashcardAsset.getAnswers().size();
            case "Highlight":
            case "Cloze / Dropdown":
                return 0;
            case "Blank Text Completion":
                int columnCount = mFlashcardAsset.getBlankTextColumns();
                return columnCount == 0 ? 0 : mFlashcardAsset.getAnswers().size() / columnCount;
        }
    }

    /**
     * Default layout: position 0 is the question, the last position is the footer and everything
     * between is an answer. The question check comes first, so in a one-item list that item is the
     * question; other view types appear only if a subclass overrides this.
     */
    @Override
    public int getItemViewType(int position) {
        int itemViewType;

        if (position == 0) {
            itemViewType = TYPE_QUESTION;
        } else if (position == getItemCount() - 1) {
            itemViewType = TYPE_FOOTER;
        } else {
            itemViewType = TYPE_ANSWER;
        }
        return itemViewType;
    }

    /**
     * Dispatches on the holder's own view type rather than recomputing it from the position. Stats
     * and rationale placeholders and the footer get no binding here; the footer's bind needs
     * discussion data this method does not have.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Debug.v("position: %d", position);
        int itemViewType = holder.getItemViewType();

        switch (itemViewType) {
            case TYPE_QUESTION_STATS:
            case TYPE_RATIONALE:
                break;
            case TYPE_QUESTION:
                setupQuestionHolder((QuestionHolder) holder);
                break;
            case TYPE_ANSWER: {
                setupAnswerViewHolder(holder, position);
                break;
            }
        }
    }

    /**
     * Every holder created, whatever its type, is also recorded in the inherited
     * mWeakReferenceViewHolders list through a WeakReference, which does not keep it from being
     * garbage collected.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case TYPE_QUESTION_STATS:
            case TYPE_RATIONALE:
                viewHolder = new RecyclerView.ViewHolder(new View(mContext)) {
                };
                break;
            case TYPE_QUESTION: {
                viewHolder = new QuestionHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_question, parent, false));
                break;
            }
            case TYPE_ANSWER: {
                viewHolder = createAnswerViewHolder(parent);
                break;
            }
            case TYPE_FOOTER:
                viewHolder = new FlashcardFooterHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_footer, parent, false));
                break;
            default:
                viewHolder = new RecyclerView.ViewHolder(new View(mContext)) {
                };
                break;
        }
        mWeakReferenceViewHolders.add(new WeakReference<>(viewHolder));
        return viewHolder;
    }

    /**
     * Embedded fragments are added on attach rather than on bind, so the embed_before container is
     * part of the window when the fragment manager adds into that container id.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof QuestionHolder) {
            renderEmbedBeforeQuestionContent(((QuestionHolder) holder).embedBeforeHolder);
        }
    }

    /**
     * Saves the item's height when it is recycled; setupQuestionHolder uses it as the minimum
     * height on the next bind.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof QuestionHolder) {
            ((QuestionHolder) holder).holderHeight = holder.itemView.getHeight();
        }
    }

    /**
     * Hook that paints a bowtie row and receives its click listener; the bowtie rows hand their
     * listener only to this method, so without an override the rows never respond to taps.
     * answerAsset is null for an empty slot.
     */
    public void renderBowtieAnswerRow(@NonNull View answerView, @NonNull ImageView answerStatus, @Nullable AnswerAsset answerAsset, @NonNull View.OnClickListener clickListener, boolean bDisplayUsersAnswer) {
        // No-op by default.
    }

    /**
     * Hook for a drag-and-drop row; as with bowtie rows, the supplied listener is only handed over
     * here, so attaching it is up to the override.
     */
    public void renderDragAndDropAnswerRow(@NonNull View gridItemView, @NonNull ImageView answerStatus, @NonNull AnswerAsset answerAsset, @NonNull View.OnClickListener clickListener) {
        // No-op by default.
    }

    /**
     * Hook called on every fraction-entry bind, after any saved values are restored.
     */
    public void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder fractionNumericEntryAnswerHolder) {
        // No-op by default.
    }

    /**
     * Hook for one matrix-grid checkbox, called only when the answer has selection data, with the
     * zero-based option index.
     */
    public void renderMatrixGridTableOption(@NonNull MatrixGridAnswerTableHolder.MatrixGridAnswerTableAdapter.CheckboxHolder checkboxHolder, AnswerAsset answerAsset, int optionIndex) {
        // No-op by default.
    }

    /**
     * Sets the status view's background to a checkbox shape for select-all cards and a radio shape
     * otherwise; an override that does not call this keeps whatever background the layout had.
     */
    public void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder multipleChoiceAnswerHolder, @NonNull AnswerAsset answerAsset, int position, int offset) {
        Debug.v();

        multipleChoiceAnswerHolder.answerStatusView.setBackground(ContextCompat.getDrawable(mContext, mIsSata ? com.qualadex.android.R.drawable.ic_checkbox_answer_status : com.qualadex.android.R.drawable.ic_radio_answer_status));
    }

    /**
     * Overrides must call this, so the scenario box is always filled from the current card and
     * category.
     */
    @CallSuper
    public void renderQuestion(@NonNull QuestionHolder questionHolder) {
        Debug.v();

        questionHolder.scenarioBoxView.setScenarioBox(mFlashcardAsset.getScenarioBox(), mCategoryAsset, mFlashcardAsset);
    }

    /**
     * Hook receiving the first answer's numeric data, which holds the unit shown beside the user's
     * entry.
     */
    public void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder numericEntryAnswerHolder, AnswerNumericEntry answerNumericEntry) {
        // No-op by default.
    }

    /**
     * Hook for an ordered-response row's status view, given the item position and answer offset so
     * the override can work out the answer index.
     */
    public void renderOrderedResponseAnswers(@NonNull ImageView statusView, int position, int offset) {
        // No-op by default.
    }

    /**
     * Hook that fills bowtieColumnData, the list a bowtie column adapter displays, from that
     * column's answers. It is a no-op here, so the column list stays empty unless a subclass fills
     * it; the column adapter reads the first requiredAnswers entries as selection slots, null when
     * empty, and always shows the entry at position requiredAnswers as the column header.
     */
    public void updateBowtieColumnData(@NonNull ArrayList<AnswerAsset> bowtieColumnAnswers, @NonNull ArrayList<AnswerAsset> answerAssets, int requiredAnswers, boolean bDisplayUsersAnswer) {
        // No-op by default.
    }

    /**
     * Replaces the category without notifying, so the change shows on the next bind.
     */
    public void updateCategory(@NonNull CategoryAsset categoryAsset) {
        mCategoryAsset = categoryAsset;
    }

    /**
     * Stores the card, decides whether it is select-all-that-apply, and rebinds every item.
     * Multiple Choice and unknown types ask Utils whether the card has several correct answers,
     * the two SATA types are always select-all, and the remaining listed types never are.
     */
    public void updateFlashcard(@NonNull FlashcardAsset flashcardAsset) {
        mFlashcardAsset = flashcardAsset;

        int answerCount = flashcardAsset.getAnswers().size();

        Debug.v("answers: %d", answerCount);

        switch (mFlashcardAsset.getQuestionType()) {
            case "Multiple Choice":
            default:
                mIsSata = Utils.hasMultipleCorrectAnswers(mFlashcardAsset);
                break;
            case "SATA":
            case "Single Correct SATA":
                mIsSata = true;
                break;
            case "Hotspot":
            case "Drag and Drop":
            case "Fractional Numeric Entry":
            case "Blank Text Completion":
            case "Numeric Entry":
            case "Ordered Response":
            case "Matrix Grid":
            case "Highlight":
            case "Bowtie":
            case "Cloze / Dropdown":
                mIsSata = false;
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * Stores new statistics and refreshes them in place if the question holder is currently laid
     * out at getQuestionIndex; otherwise the stored value is shown on the next
     * setupQuestionHolder.
     */
    public void updateFlashcardStats(@NonNull RecyclerView recyclerView, @NonNull FlashcardMetaDataAsset flashcardMetaDataAsset) {
        Debug.v();

        mFlashcardMetaDataAsset = flashcardMetaDataAsset;

        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(getQuestionIndex());
        updateFlashcardStats(viewHolder);
    }

    /**
     * Does nothing when the holder is null or not a QuestionHolder, as when the question item is
     * off screen.
     */
    private void updateFlashcardStats(RecyclerView.ViewHolder viewHolder) {
        Debug.v();

        if (viewHolder instanceof QuestionHolder) {
            ((QuestionHolder) viewHolder).questionInfoView.setData(mNavigationItemAsset, mFlashcardMetaDataAsset, mIndex, mSize);
        }
    }

    /**
     * Holds the hotspot image and two target images; the base adapter only loads the image,
     * leaving the targets to setupHotspotImageView overrides.
     */
    public static class HotSpotHolder extends RecyclerView.ViewHolder {

        ImageView hotspotImage;
        ImageView hotspotTarget;
        ImageView hotspotTargetCorrect;

        public HotSpotHolder(View itemView) {
            super(itemView);
            hotspotImage = itemView.findViewById(com.qualadex.android.R.id.hotspot_image);
            hotspotTarget = itemView.findViewById(com.qualadex.android.R.id.hotspot_target);
            hotspotTargetCorrect = itemView.findViewById(com.qualadex.android.R.id.hotspot_target_correct);
        }
    }

    /**
     * Looks up every question view once at creation; the binding methods write into these fields
     * on each bind.
     */
    public static class QuestionHolder extends RecyclerView.ViewHolder {
        TextView highlight_answer_legend;
        QuestionInfoView questionInfoView;
        View questionContainer;
        ViewGroup attachmentHolder;
        ContentSmartView question;
        Button exhibitButton;
        View selectAllThatApply;
        ViewGroup embedBeforeHolder;
        AssetAssociationFlexboxLayout associationsHolderView;
        ScenarioBoxView scenarioBoxView;

        // Height of the item view when it was last recycled.
        int holderHeight;

        public QuestionHolder(View itemView) {
            super(itemView);

            questionInfoView = itemView.findViewById(com.qualadex.android.R.id.question_info_view);
            questionContainer = itemView.findViewById(com.qualadex.android.R.id.question_container);
            attachmentHolder = itemView.findViewById(com.qualadex.android.R.id.attachments_holder);
            embedBeforeHolder = itemView.findViewById(com.qualadex.android.R.id.embed_before_holder);
            question = itemView.findViewById(com.qualadex.android.R.id.question);
            exhibitButton = itemView.findViewById(com.qualadex.android.R.id.btn_exhibit);
            selectAllThatApply = itemView.findViewById(com.qualadex.android.R.id.select_all_that_apply);
            associationsHolderView = itemView.findViewById(com.qualadex.android.R.id.associations_holder);
            scenarioBoxView = itemView.findViewById(com.qualadex.android.R.id.scenario_box);
            highlight_answer_legend = itemView.findViewById(com.qualadex.android.R.id.highlight_answer_legend);
        }
    }

    /**
     * Inner rather than static because it reads mContext and the card and sends change
     * notifications through the enclosing adapter.
     */
    public class FlashcardFooterHolder extends RecyclerView.ViewHolder {
        final Button viewAllComments;

        public FlashcardFooterHolder(@NonNull View itemView) {
            super(itemView);

            viewAllComments = itemView.findViewById(com.qualadex.android.R.id.view_all_comments);
        }

        /**
         * Shows the view-all button only when the discussion is expanded and some comments are
         * still hidden. A null argument returns early and leaves the button as it was.
         */
        public void bind(final DiscussionViewModel.DiscussionData discussionData) {
            if (discussionData == null) {
                return;
            }
            int commentCount = discussionData.getDiscussionAssets().size();
            if (!discussionData.isExpanded() || discussionData.getNumVisibleComments() >= commentCount) {
                viewAllComments.setVisibility(View.GONE);
            } else {
                viewAllComments.setText(mContext.getString(com.qualadex.android.R.string.view_all_x_comments, commentCount));
                viewAllComments.setVisibility(View.VISIBLE);
                // Reveals the rest of the comments as items inserted just above the footer. With
                // 10 comments and 3 visible, 7 items are inserted at the footer's position, which
                // pushes the footer to that position plus 7; it is then marked changed there, and
                // when rebound with this data all 10 are visible, so the button is hidden.
                viewAllComments.setOnClickListener(view -> {
                    int commentsAdded = commentCount - discussionData.getNumVisibleComments();
                    discussionData.setNumVisibleComments(commentCount);
                    int indexInAdapter = getBindingAdapterPosition();
                    notifyItemRangeInserted(indexInAdapter, commentsAdded);
                    notifyItemChanged(indexInAdapter + commentsAdded);
                    Analytics.trackEvent(mContext, mContext.getString(com.qualadex.android.R.string.event_viewed_all_comments), Utils.getFlashcardEventProperties(mContext, mFlashcardAsset));
                });
            }
        }
    }

    /**
     * Follows a snap-paged RecyclerView: on each scroll callback it finds the snapped view's
     * position, selects the matching tab if a tab strip was given, and logs a swipe event when the
     * position moves. mSnapPosition is updated on every call, so repeated callbacks on the same
     * page log nothing further.
     */
    public static class AnswerHorizontalScrollListener extends RecyclerView.OnScrollListener {

        private int mSnapPosition = 0;

        private final PagerSnapHelper mPagerSnapHelper;
        private final TabLayout mTabLayout;

        public AnswerHorizontalScrollListener(@NonNull PagerSnapHelper pagerSnapHelper, @Nullable TabLayout tabLayout) {
            mPagerSnapHelper = pagerSnapHelper;
            mTabLayout = tabLayout;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }

            final View view = mPagerSnapHelper.findSnapView(layoutManager);
            if (view == null) {
                return;
            }

            final int position = recyclerView.getLayoutManager().getPosition(view);

            if (mTabLayout != null) {
                final TabLayout.Tab tab = mTabLayout.getTabAt(position);
                // The tab is only selected when the position changed, so repeated callbacks on the
                // same page do not reselect it.
                if (tab != null && (position != mSnapPosition)) {
                    tab.select();
                }
            }

            // Moving to a higher position is logged as a left swipe and a lower one as a right
            // swipe: going from page 0 to page 1 sends the swiped-left event.
            if (position > mSnapPosition) {
                Analytics.trackEvent(recyclerView.getContext(), recyclerView.getContext().getString(com.qualadex.android.R.string.event_swiped_left), mAnalyticsProperties);
            } else if (position < mSnapPosition) {
                Analytics.trackEvent(recyclerView.getContext(), recyclerView.getContext().getString(com.qualadex.android.R.string.event_swiped_right), mAnalyticsProperties);
            }
            mSnapPosition = position;
        }
    }

    /**
     * Inner class, so hasSelectableAnswers and the card are available in the constructor. The
     * correct-answer fields are always disabled, and the holder listens to both user fields only
     * while answers are selectable.
     */
    public class FractionNumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {

        View correctAnswerHolder;
        TextView correctAnswerLabel;
        ImageView correctAnswerStatus;
        EditText correctAnswerNumerator;
        EditText correctAnswerDenominator;
        View userAnswerHolder;
        TextView userAnswerLabel;
        ImageView userAnswerStatus;
        EditText userAnswerNumerator;
        EditText userAnswerDenominator;

        public FractionNumericEntryAnswerHolder(View itemView) {
            super(itemView);
            correctAnswerHolder = itemView.findViewById(com.qualadex.android.R.id.correct_answer);
            correctAnswerLabel = correctAnswerHolder.findViewById(com.qualadex.android.R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(com.qualadex.android.R.id.icon_status);
            correctAnswerNumerator = correctAnswerHolder.findViewById(com.qualadex.android.R.id.numerator);
            correctAnswerNumerator.setEnabled(false);
            correctAnswerDenominator = correctAnswerHolder.findViewById(com.qualadex.android.R.id.denominator);
            correctAnswerDenominator.setEnabled(false);

            userAnswerHolder = itemView.findViewById(com.qualadex.android.R.id.user_answer);
            userAnswerLabel = userAnswerHolder.findViewById(com.qualadex.android.R.id.answer_label);
            userAnswerStatus = userAnswerHolder.findViewById(com.qualadex.android.R.id.icon_status);
            userAnswerNumerator = userAnswerHolder.findViewById(com.qualadex.android.R.id.numerator);
            userAnswerDenominator = userAnswerHolder.findViewById(com.qualadex.android.R.id.denominator);

            if (hasSelectableAnswers()) {
                userAnswerNumerator.addTextChangedListener(this);
                userAnswerDenominator.addTextChangedListener(this);
            }
        }

        /**
         * Runs for whichever fraction field changed. Only that field's text decides the empty
         * case, otherwise both fields are read together, so clearing the denominator while the
         * numerator holds 3 stores an empty answer. A non-empty pair that fails the fraction check
         * is also stored as empty.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            Debug.v(editable);

            String rawAnswerData = "";
            String fraction = editable.toString();

            if (!TextUtils.isEmpty(fraction)) {
                AnswerNumericEntry answerNumericEntry = new AnswerNumericEntry();
                answerNumericEntry.setNumerator(userAnswerNumerator.getText().toString());
                answerNumericEntry.setDenominator(userAnswerDenominator.getText().toString());
                if (answerNumericEntry.hasValidFractionalEntryData()) {
                    rawAnswerData = answerNumericEntry.toString();
                }
            }

            Debug.v("Raw answer: %s", rawAnswerData);

            // The raw answer is kept only when the card has state, but the submit state is
            // refreshed either way.
            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(rawAnswerData);
            }
            updateSubmitButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nop
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nop
        }
    }

    /**
     * Holds the two-column drag-and-drop grid. Heights measured by setupDragAndDropAnswers live in
     * rowHolderHeights so the inner holders can size headings and spacers to match; the grid pages
     * with a PagerSnapHelper and uses AnswerHorizontalScrollListener without tabs, so only swipe
     * events are logged.
     */
    public class DragAndDropAnswerHolder extends RecyclerView.ViewHolder {

        private final View gridHolder;

        RecyclerView gridRecyclerView;
        private final GridAdapter gridAdapter;

        // Measured heights of the column header (key -1) and of each answer row, keyed by answer id.
        private final SparseIntArray rowHolderHeights = new SparseIntArray();

        public DragAndDropAnswerHolder(View itemView) {
            super(itemView);
            gridHolder = itemView.findViewById(com.qualadex.android.R.id.grid_holder);
            gridRecyclerView = itemView.findViewById(com.qualadex.android.R.id.grid_recycler_view);
            gridAdapter = new GridAdapter();
            gridRecyclerView.setAdapter(gridAdapter);

            PagerSnapHelper gridPagerSnapHelper = new PagerSnapHelper();
            gridPagerSnapHelper.attachToRecyclerView(gridRecyclerView);
            gridRecyclerView.addOnScrollListener(new AnswerHorizontalScrollListener(gridPagerSnapHelper, null));
        }

        /**
         * Static accessors the enclosing adapter uses to reach this holder's private grid
         * container and height table.
         */
        static View getGridHolder(DragAndDropAnswerHolder dragAndDropAnswerHolder) {
            return dragAndDropAnswerHolder.gridHolder;
        }

        static SparseIntArray getRowHolderHeights(DragAndDropAnswerHolder dragAndDropAnswerHolder) {
            return dragAndDropAnswerHolder.rowHolderHeights;
        }

        void refreshData() {
            gridAdapter.refreshData();
        }

        /**
         * Flattens the grid into one list: first heading, unselected answers, null spacers, second
         * heading, selected answers, and sometimes a trailing null. Each element's class picks its
         * view type, and each spacer takes the height of the selected row it lines up with.
         */
        public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            private static final int VIEW_TYPE_COLUMN_HEADER = 0;
            private static final int VIEW_TYPE_ANSWER = 1;
            private static final int VIEW_TYPE_EMPTY = 2;

            private final ArrayList<Object> allData = new ArrayList<>();
            private int numEmptySpaces;

            /**
             * Accessors taking the adapter explicitly, used by the nested holders.
             */
            ArrayList getAllData(GridAdapter gridAdapter) {
                return gridAdapter.allData;
            }

            int getNumEmptySpaces(GridAdapter gridAdapter) {
                return gridAdapter.numEmptySpaces;
            }

            AnswerAsset findAnswerAt(GridAdapter gridAdapter, int position) {
                return gridAdapter.getAnswerAtPosition(position);
            }

            int findAnswerPosition(GridAdapter gridAdapter, AnswerAsset answerAsset) {
                return gridAdapter.getAnswerPosition(answerAsset);
            }

            /**
             * Rebuilds the list without notifying; the tap handler issues its own item
             * notifications afterwards.
             */
            void refreshData() {
                gridAdapter.updateData();
            }

            /**
             * Returns null for headings and spacers, which is how callers tell an answer row from
             * the rest.
             */
            private AnswerAsset getAnswerAtPosition(int position) {
                AnswerAsset answerAsset = null;

                Object object = allData.get(position);
                if (object instanceof AnswerAsset) {
                    answerAsset = (AnswerAsset) object;
                }
                return answerAsset;
            }

            /**
             * Index of the first element equal to the answer, or -1 when it is absent.
             */
            private int getAnswerPosition(@NonNull AnswerAsset answerAsset) {
                return allData.indexOf(answerAsset);
            }

            /**
             * Splits answers by selection, keeping list order, and totals their stored heights;
             * SparseIntArray returns 0 for an answer with no stored height. While answers are
             * selectable there is one spacer per selected answer and a trailing null only when
             * none are selected: 3 unselected and 2 selected give heading, 3 answers, 2 spacers,
             * heading, 2 answers. Otherwise spacers are added until the unselected total reaches
             * the selected total.
             */
            private void updateData() {

                final ArrayList<AnswerAsset> unselected = new ArrayList<>();
                final ArrayList<AnswerAsset> selected = new ArrayList<>();

                int totalSelectedHeight = 0;
                int totalUnselectedHeight = 0;

                numEmptySpaces = 0;
                allData.clear();

                for (final AnswerAsset answerAsset : mFlashcardAsset.getAnswers()) {
                    if (answerAsset.isSelected()) {
                        selected.add(answerAsset);
                        totalSelectedHeight += rowHolderHeights.get(answerAsset.getId());
                    } else {
                        unselected.add(answerAsset);
                        totalUnselectedHeight += rowHolderHeights.get(answerAsset.getId());
                    }
                }

                if (hasSelectableAnswers()) {
                    // One empty space per selected answer.
                    numEmptySpaces = selected.size();
                } else {
                    // Add empty spaces until the unselected column is at least as tall
                    // as the selected one.
                    while (totalUnselectedHeight < totalSelectedHeight) {
                        // Each spacer borrows the height of the next selected answer in order.
                        // Adding every selected height would bring the unselected total to at
                        // least the selected total, so the loop ends within selected.size() steps
                        // and the index stays in range.
                        AnswerAsset answerAsset = selected.get(numEmptySpaces);
                        totalUnselectedHeight += rowHolderHeights.get(answerAsset.getId());
                        numEmptySpaces++;
                    }
                }

                // Sets the columns as the first item in each group.
                allData.add(mFlashcardAsset.getColumnHeaders().get(0));
                allData.addAll(unselected);

                // A new Object array holds only nulls, so this appends numEmptySpaces null spacer
                // entries.
                Object[] emptySpaces = new Object[numEmptySpaces];
                allData.addAll(Arrays.asList(emptySpaces));

                // The card needs at least two column headings: the first leads the unselected
                // group and the second the selected group.
                allData.add(mFlashcardAsset.getColumnHeaders().get(1));
                allData.addAll(selected);

                // Add a trailing empty item when answers are selectable and
                // there are no empty spaces.
                if (hasSelectableAnswers() && numEmptySpaces == 0) {
                    allData.add(null);
                }
            }

            @Override
            public int getItemCount() {
                return allData.size();
            }

            /**
             * Headings are Strings, answers are AnswerAssets, and null spacers fall to the empty
             * type.
             */
            @Override
            public int getItemViewType(int position) {
                int viewType;
                Object object = allData.get(position);
                if (object instanceof AnswerAsset) {
                    viewType = VIEW_TYPE_ANSWER;
                } else if (object instanceof String) {
                    viewType = VIEW_TYPE_COLUMN_HEADER;
                } else {
                    viewType = VIEW_TYPE_EMPTY;
                }
                return viewType;
            }

            /**
             * Each holder reads its own entry from allData using its binding position.
             */
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((ViewHolderBinder) holder).bind();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder;

                switch (viewType) {
                    case VIEW_TYPE_COLUMN_HEADER:
                        viewHolder = new ColumnHeaderHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_drag_and_drop_column_header, parent, false));
                        break;
                    case VIEW_TYPE_ANSWER:
                        viewHolder = new AnswerRowHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_drag_and_drop_answer_row, parent, false));
                        break;
                    case VIEW_TYPE_EMPTY:
                    default:
                        viewHolder = new EmptyHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_drag_and_drop_empty_row, parent, false));
                        break;
                }
                return viewHolder;
            }

            public class ColumnHeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
                TextView columnHeader;

                public ColumnHeaderHolder(View itemView) {
                    super(itemView);
                    columnHeader = itemView.findViewById(com.qualadex.android.R.id.column_header);
                }

                @Override
                public void bind() {
                    String columnHeaderValue = (String) getAllData(gridAdapter).get(getBindingAdapterPosition());
                    columnHeader.setText(columnHeaderValue);

                    // Both headings take the height measured for the longest heading, stored under
                    // key -1, or keep their layout height when nothing was stored.
                    itemView.getLayoutParams().height = getRowHolderHeights(DragAndDropAnswerHolder.this).get(-1, itemView.getLayoutParams().height);
                }
            }

            /**
             * Binds one answer in either column; its tap handling is built here but only attached
             * through renderDragAndDropAnswerRow.
             */
            public class AnswerRowHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

                ImageView answerStatusView;
                TextView answerView;

                public AnswerRowHolder(View itemView) {
                    super(itemView);
                    answerStatusView = itemView.findViewById(com.qualadex.android.R.id.answer_status_view);
                    answerView = itemView.findViewById(com.qualadex.android.R.id.answer_view);
                }

                @Override
                public void bind() {
                    final AnswerAsset answerAsset = (AnswerAsset) getAllData(gridAdapter).get(getBindingAdapterPosition());
                    setAnswerViewText(answerView, answerAsset);

                    itemView.setSelected(answerAsset.isSelected());

                    // On tap the answer's selection flips, the list is rebuilt and the submit
                    // state refreshed, then item notifications move the row and an animation
                    // slides it from its old screen spot. The old position and spacer count are
                    // read before the rebuild, the new index and spacer count after it.
                    renderDragAndDropAnswerRow(itemView, answerStatusView, answerAsset, v -> {
                        final int adapterPosition = getBindingAdapterPosition();
                        final int numberOfEmptyViews = gridAdapter.getNumEmptySpaces(gridAdapter);
                        AnswerAsset target = gridAdapter.findAnswerAt(gridAdapter, adapterPosition);
                        if (target != null) {
                            HashMap<String, String> properties = new HashMap<>(mAnalyticsProperties);
                            properties.put(mContext.getString(com.qualadex.android.R.string.property_answer_id), String.valueOf(target.getId()));

                            target.setSelected(!target.isSelected());
                            gridAdapter.refreshData();
                            updateSubmitButtonState();

                            // The row's screen location is taken before any notification so the
                            // animation can start from where the user tapped.
                            int[] answerLocation = new int[2];
                            itemView.getLocationOnScreen(answerLocation);
                            int expectedNewSelectionIndex = gridAdapter.findAnswerPosition(gridAdapter, target);

                            // The tapped position is removed first. A newly selected answer then
                            // gets an extra insert at its new index minus the new spacer count
                            // minus one: with new index 5 and one spacer that is 3. A deselected
                            // answer gets an extra removal at its old position minus the old
                            // spacer count minus one. Both cases end by inserting at the new
                            // index.
                            gridAdapter.notifyItemRemoved(adapterPosition);
                            if (target.isSelected()) {
                                // Subtract 1 for the column header.
                                int expectedNewPosition = expectedNewSelectionIndex - gridAdapter.getNumEmptySpaces(gridAdapter) - 1;
                                gridAdapter.notifyItemInserted(expectedNewPosition);
                                Analytics.trackEvent(mContext, mContext.getString(com.qualadex.android.R.string.event_selected_answer), properties);
                            } else {
                                // Subtract 1 for the column header.
                                int expectedNewPosition = adapterPosition - numberOfEmptyViews - 1;
                                gridAdapter.notifyItemRemoved(expectedNewPosition);

                                Analytics.trackEvent(mContext, mContext.getString(com.qualadex.android.R.string.event_deselected_answer), properties);
                            }
                            gridAdapter.notifyItemInserted(expectedNewSelectionIndex);

                            // Posted so the lookup runs after this handler returns; if no holder
                            // is laid out at the new index, nothing animates. Otherwise the new
                            // row is offset by the old minus the new screen location and animated
                            // back to zero, so it appears to travel from the tapped spot.
                            Runnable animator = () -> {
                                RecyclerView.ViewHolder viewHolder = gridRecyclerView.findViewHolderForAdapterPosition(expectedNewSelectionIndex);
                                if (viewHolder != null) {
                                    int[] newAnswerLocation = new int[2];
                                    viewHolder.itemView.getLocationOnScreen(newAnswerLocation);

                                    viewHolder.itemView.setTranslationX(answerLocation[0] - newAnswerLocation[0]);
                                    viewHolder.itemView.setTranslationY(answerLocation[1] - newAnswerLocation[1]);
                                    viewHolder.itemView.setAlpha(1f);

                                    viewHolder.itemView.animate()
                                            .setDuration(mContext.getResources().getInteger(com.qualadex.android.R.integer.animation_duration))
                                            .translationX(0)
                                            .translationY(0)
                                            .start();
                                }
                            };
                            itemView.post(animator);
                        }
                    });
                }
            }

            /**
             * A null entry: the last item in the list gets the empty-slot background, while any
             * other spacer takes the height of the selected answer it lines up with.
             */
            public class EmptyHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

                public EmptyHolder(View itemView) {
                    super(itemView);
                }

                @Override
                public void bind() {
                    final int position = getBindingAdapterPosition();
                    if (position == gridAdapter.getAllData(gridAdapter).size() - 1) {
                        itemView.setBackgroundResource(com.qualadex.android.R.drawable.bg_drag_and_drop_empty);
                    } else {
                        // Spacer k sits right after the unselected answers and maps to the k-th
                        // selected answer, which is numEmptySpaces + 1 entries later, past the
                        // remaining spacers and the second heading. With one unselected answer and
                        // two spacers, the spacer at 2 maps to 5 and the one at 3 maps to 6.
                        int expectedPosition = position + gridAdapter.getNumEmptySpaces(gridAdapter) + 1;
                        AnswerAsset target = gridAdapter.findAnswerAt(gridAdapter, expectedPosition);
                        if (target != null) {
                            itemView.getLayoutParams().height = getRowHolderHeights(DragAndDropAnswerHolder.this).get(target.getId(), itemView.getLayoutParams().height);
                        }
                        itemView.setBackgroundResource(0);
                    }
                }
            }
        }
    }

    /**
     * Shows a bowtie question as three snap-paged columns with a tab strip. The answers are
     * grouped by column into answerMap once, in the constructor, and setupAnswerViewHolder does no
     * per-bind work for Bowtie, so this holder's state comes from the card present when it was
     * created. The your-answer and correct-answer toggle appears only when answers are not
     * selectable.
     */
    public class BowtieAnswerHolder extends RecyclerView.ViewHolder {

        TabLayout tabsHolder;
        Group toggleGroup;
        Button yourAnswer;
        Button correctAnswer;
        RecyclerView bowtieRecyclerView;
        BowtieAdapter bowtieAdapter;

        final HashMap<String, ArrayList<AnswerAsset>> answerMap;

        public BowtieAnswerHolder(View itemView) {
            super(itemView);
            tabsHolder = itemView.findViewById(com.qualadex.android.R.id.tabs_holder);
            toggleGroup = itemView.findViewById(com.qualadex.android.R.id.toggle_group);
            yourAnswer = itemView.findViewById(com.qualadex.android.R.id.your_answer);
            correctAnswer = itemView.findViewById(com.qualadex.android.R.id.correct_answer);
            bowtieRecyclerView = itemView.findViewById(com.qualadex.android.R.id.bowtie_recycler_view);

            // Map keys are the column numbers 1, 2 and 3 as strings, matching what
            // ColumnHolder.bind looks up.
            answerMap = Utils.getAnswerMapForBowtie(mFlashcardAsset.getAnswers());
            bowtieAdapter = new BowtieAdapter();

            // setupTabs runs after bowtieAdapter is assigned because it sizes the tab strip from
            // the adapter's item count.
            setupTabs();
            setupToggleButtons();

            PagerSnapHelper bowtiePagerSnapHelper = new PagerSnapHelper();
            bowtiePagerSnapHelper.attachToRecyclerView(bowtieRecyclerView);
            bowtieRecyclerView.setAdapter(bowtieAdapter);
            bowtieRecyclerView.addOnScrollListener(new AnswerHorizontalScrollListener(bowtiePagerSnapHelper, tabsHolder));
            // Starts a smooth scroll to the middle column, position 1.
            bowtieRecyclerView.smoothScrollToPosition(1);
        }

        /**
         * One tab per column page, numbered 1 to 3. When answers are not selectable each tab also
         * shows the correct icon, unless some answer in that column has a selected state that
         * differs from its correct flag, in which case it shows the incorrect icon.
         */
        private void setupTabs() {
            for (int index = 1; index <= bowtieAdapter.getItemCount(); index++) {
                final int currentIndex = index;
                TabLayout.Tab tab = tabsHolder.newTab();
                View tabView = LayoutInflater.from(mContext).inflate(com.qualadex.android.R.layout.flashcard_bowtie_tab, tab.view, false);

                // The tab's position is read at click time and the pager scrolls to that page; the
                // scroll listener then keeps the tab selection in step.
                tabView.setOnClickListener(view -> bowtieRecyclerView.smoothScrollToPosition(tab.getPosition()));

                TextView tabText = tabView.findViewById(com.qualadex.android.R.id.tab_text);
                tabText.setText(Utils.getBowtieTabStringRes(currentIndex));

                if (!hasSelectableAnswers()) {
                    ImageView tabIcon = tabView.findViewById(com.qualadex.android.R.id.tab_icon);
                    tabIcon.setVisibility(View.VISIBLE);
                    int iconResId = com.qualadex.android.R.drawable.ic_radio_correct;
                    int iconDescription = com.qualadex.android.R.string.correct;

                    ArrayList<AnswerAsset> column = answerMap.get(String.valueOf(currentIndex));
                    if (column != null) {
                        for (AnswerAsset answerAsset : column) {
                            if (answerAsset.getCorrect() != answerAsset.isSelected()) {
                                iconResId = com.qualadex.android.R.drawable.ic_radio_incorrect;
                                iconDescription = com.qualadex.android.R.string.incorrect;
                                break;
                            }
                        }
                    }
                    tabIcon.setImageResource(iconResId);
                    tabIcon.setContentDescription(mContext.getString(iconDescription));
                }
                tab.setCustomView(tabView);
                tabsHolder.addTab(tab);
            }

            // Only recolours tab text on selection changes; reselecting a tab does nothing.
            tabsHolder.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    setTabTextColor(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    setTabTextColor(tab);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                private void setTabTextColor(TabLayout.Tab tab) {
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        TextView textView = customView.findViewById(com.qualadex.android.R.id.tab_text);
                        textView.setTextColor(ContextCompat.getColor(mContext, tab.isSelected() ? com.qualadex.android.R.color.mastery_grey_xxdark : com.qualadex.android.R.color.mastery_grey));
                    }
                }
            });
        }

        /**
         * The toggle starts on your answer, matching BowtieAdapter's default of showing the user's
         * answer. Either button selects itself, deselects the other, and tells the adapter which
         * set to show.
         */
        private void setupToggleButtons() {
            toggleGroup.setVisibility(hasSelectableAnswers() ? View.GONE : View.VISIBLE);
            yourAnswer.setSelected(true);

            View.OnClickListener onClickListener = v -> {
                boolean displayUsersAnswer = v.getId() == com.qualadex.android.R.id.your_answer;
                yourAnswer.setSelected(displayUsersAnswer);
                correctAnswer.setSelected(!displayUsersAnswer);

                bowtieAdapter.toggleUsersAnswer(displayUsersAnswer);
            };

            yourAnswer.setOnClickListener(onClickListener);
            correctAnswer.setOnClickListener(onClickListener);
        }

        /**
         * Gives the nested column classes a handle to the enclosing adapter for its hooks.
         */
        final FlashcardAdapter getFlashcardAdapter() {
            return FlashcardAdapter.this;
        }

        /**
         * Three pages, one per bowtie column. bDisplayUsersAnswer is shared by all columns;
         * toggling it rebinds every page so each column refills its data in the new mode.
         */
        public class BowtieAdapter extends RecyclerView.Adapter<BowtieAdapter.ColumnHolder> {

            private boolean bDisplayUsersAnswer = true;

            boolean isDisplayUsersAnswer(BowtieAdapter bowtieAdapter) {
                return bowtieAdapter.bDisplayUsersAnswer;
            }

            public void toggleUsersAnswer(boolean displayUsersAnswer) {
                bDisplayUsersAnswer = displayUsersAnswer;
                notifyDataSetChanged();
            }

            @NonNull
            @Override
            public ColumnHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ColumnHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_bowtie_column, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ColumnHolder holder, int position) {
                holder.bind();
            }

            @Override
            public int getItemCount() {
                // One page per bowtie column.
                return 3;
            }

            /**
             * One page; its ColumnAdapter is created once and refilled whenever the page is bound.
             */
            public class ColumnHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

                RecyclerView bowtieColumn;
                private final ColumnAdapter columnAdapter;

                private ColumnHolder(View itemView) {
                    super(itemView);
                    bowtieColumn = itemView.findViewById(com.qualadex.android.R.id.bowtie_column);
                    columnAdapter = new ColumnAdapter();
                    bowtieColumn.setAdapter(columnAdapter);
                }

                @Override
                public void bind() {
                    // This must be +1 since bowtie columns are identified by 1,2,3 in map.
                    int position = getBindingAdapterPosition() + 1;
                    bowtieColumn.setContentDescription(mContext.getString(com.qualadex.android.R.string.column_number_x, position));
                    // Page position 0 shows map key 1; a missing key passes null answers to
                    // updateData.
                    columnAdapter.updateData(answerMap.get(String.valueOf(position)), position);
                }

                /**
                 * Displays columnData, read as requiredSelectedAnswers selection slots first, null
                 * when empty, then an entry at position requiredSelectedAnswers always shown as
                 * the column header, then the answer options. With 2 required answers, positions 0
                 * and 1 are slots, 2 is the header and 3 onwards are options.
                 */
                public class ColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
                    final private static int VIEW_TYPE_HEADER = 0;
                    final private static int VIEW_TYPE_ANSWER = 1;

                    private final ArrayList<AnswerAsset> columnData = new ArrayList<>();

                    private ArrayList<AnswerAsset> columnAnswers = new ArrayList<>();
                    private int columnNumber;
                    private int requiredSelectedAnswers;

                    /**
                     * Accessors taking the adapter explicitly, used by the nested row holders.
                     */
                    ArrayList getColumnAnswers(ColumnAdapter columnAdapter) {
                        return columnAdapter.columnAnswers;
                    }

                    ArrayList getColumnData(ColumnAdapter columnAdapter) {
                        return columnAdapter.columnData;
                    }

                    int getColumnNumber(ColumnAdapter columnAdapter) {
                        return columnAdapter.columnNumber;
                    }

                    int getRequiredSelectedAnswers(ColumnAdapter columnAdapter) {
                        return columnAdapter.requiredSelectedAnswers;
                    }

                    AnswerAsset findAnswerAt(ColumnAdapter columnAdapter, int position) {
                        return columnAdapter.getAnswerAtPosition(position);
                    }

                    int findAnswerPosition(ColumnAdapter columnAdapter, AnswerAsset answerAsset) {
                        return columnAdapter.getAnswerPosition(answerAsset);
                    }

                    /**
                     * Returns the raw entry, which is null for an empty selection slot.
                     */
                    private AnswerAsset getAnswerAtPosition(int position) {
                        return columnData.get(position);
                    }

                    private int getAnswerPosition(AnswerAsset answerAsset) {
                        return columnData.indexOf(answerAsset);
                    }

                    @Override
                    public int getItemCount() {
                        return columnData.size();
                    }

                    @Override
                    public int getItemViewType(int position) {
                        int results;

                        if (position == requiredSelectedAnswers) {
                            results = VIEW_TYPE_HEADER;
                        } else {
                            results = VIEW_TYPE_ANSWER;
                        }
                        return results;
                    }

                    @Override
                    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                        ((ViewHolderBinder) holder).bind();
                    }

                    @NonNull
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        RecyclerView.ViewHolder viewHolder;

                        if (viewType == VIEW_TYPE_HEADER) {
                            viewHolder = new HeaderHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_bowtie_column_header, parent, false));
                        } else {
                            viewHolder = new AnswerRowHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_bowtie_answer_row, parent, false));
                        }
                        return viewHolder;
                    }

                    /**
                     * Stores the column's answers and number, looks up how many answers the column
                     * needs, then asks the enclosing adapter's updateBowtieColumnData to rebuild
                     * columnData before a full rebind. The required count is set before the hook
                     * and before any getItemViewType call, since both depend on it.
                     */
                    public void updateData(ArrayList<AnswerAsset> answers, int column) {
                        columnAnswers = answers;

                        columnNumber = column;

                        requiredSelectedAnswers = Utils.getNumRequiredAnswersForBowtieColumn(columnNumber);

                        bowtieAdapter.getBowtieAnswerHolder().getFlashcardAdapter().updateBowtieColumnData(columnData, columnAnswers, requiredSelectedAnswers, bowtieAdapter.isDisplayUsersAnswer(bowtieAdapter));

                        notifyDataSetChanged();
                    }

                    final ColumnHolder getColumnHolder() {
                        return ColumnHolder.this;
                    }

                    public class HeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

                        TextView columnHeader;

                        public HeaderHolder(View itemView) {
                            super(itemView);
                            columnHeader = itemView.findViewById(com.qualadex.android.R.id.column_header);
                        }

                        @Override
                        public void bind() {
                            // Heading text comes from Utils by column number.
                            columnHeader.setText(Utils.getBowtieColumnHeaderStringRes(columnNumber));
                        }
                    }

                    /**
                     * Row for a slot or an option. Its background is chosen once, at creation,
                     * from the column number of the adapter that created it.
                     */
                    public class AnswerRowHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

                        View answerHolder;
                        ImageView answerStatusView;
                        TextView answerView;

                        public AnswerRowHolder(View itemView) {
                            super(itemView);
                            answerHolder = itemView.findViewById(com.qualadex.android.R.id.answer_holder);
                            answerStatusView = itemView.findViewById(com.qualadex.android.R.id.answer_status_view);
                            answerView = itemView.findViewById(com.qualadex.android.R.id.answer_view);

                            answerHolder.setBackgroundResource(getAnswerBackgroundResId());
                        }

                        @DrawableRes
                        private int getAnswerBackgroundResId() {
                            if (columnNumber == 1) {
                                return com.qualadex.android.R.drawable.bg_bowtie_column_one;
                            } else if (columnNumber == 2) {
                                return com.qualadex.android.R.drawable.bg_bowtie_column_two;
                            }
                            return com.qualadex.android.R.drawable.bg_bowtie_column_three;
                        }

                        private void setupAsAnswerOption() {
                            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }

                        /**
                         * Slots use a fixed height. A single-slot column gets one slot of double
                         * height centred vertically; otherwise each slot is one height, with its
                         * content at the bottom when the binding position is a multiple of 3 and
                         * at the top otherwise, so with 2 slots position 0 is bottom-aligned and
                         * position 1 top-aligned.
                         */
                        private void setupAsBowtieAnswer() {
                            int height = mContext.getResources().getDimensionPixelSize(com.qualadex.android.R.dimen.bowtie_selected_answer_holder_height);
                            if (requiredSelectedAnswers == 1) {
                                itemView.getLayoutParams().height = 2 * height;
                                ((FrameLayout.LayoutParams) answerHolder.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
                            } else {
                                itemView.getLayoutParams().height = height;
                                ((FrameLayout.LayoutParams) answerHolder.getLayoutParams()).gravity = getBindingAdapterPosition() % 3 == 0 ? Gravity.BOTTOM : Gravity.TOP;
                            }
                        }

                        @Override
                        public void bind() {
                            // Tap handler handed to renderBowtieAnswerRow. Empty slots, whose
                            // entry is null, ignore taps. A selected answer can always be
                            // deselected; an unselected one can be selected only while some slot
                            // among the first requiredSelectedAnswers positions is still null.
                            View.OnClickListener onClickListener = v -> {
                                final int adapterPosition = getBindingAdapterPosition();
                                AnswerAsset target = columnAdapter.findAnswerAt(columnAdapter, adapterPosition);

                                if (target != null) {
                                    boolean selected = target.isSelected();

                                    // Can't change selections when number of available rows is met.
                                    boolean canMakeSelection = target.isSelected();
                                    if (!canMakeSelection) {
                                        for (int i = 0; i < columnAdapter.getRequiredSelectedAnswers(columnAdapter); i++) {
                                            if (columnAdapter.findAnswerAt(columnAdapter, i) == null) {
                                                canMakeSelection = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (selected || canMakeSelection) {
                                        HashMap<String, String> properties = new HashMap<>(mAnalyticsProperties);
                                        properties.put(mContext.getString(com.qualadex.android.R.string.property_answer_id), String.valueOf(target.getId()));

                                        target.setSelected(!selected);
                                        // After flipping the answer, columnData is rebuilt through
                                        // the hook with the current display mode, so the positions
                                        // used below refer to the new arrangement.
                                        columnAdapter.getColumnHolder().getBowtieAdapter().getBowtieAnswerHolder().getFlashcardAdapter().updateBowtieColumnData(columnAdapter.getColumnData(columnAdapter), columnAdapter.getColumnAnswers(columnAdapter), columnAdapter.getRequiredSelectedAnswers(columnAdapter), bowtieAdapter.isDisplayUsersAnswer(bowtieAdapter));
                                        updateSubmitButtonState();

                                        int[] answerLocation = new int[2];
                                        answerHolder.getLocationOnScreen(answerLocation);

                                        // New index of the same answer in the rebuilt column data.
                                        int expectedNewSelectionIndex = columnAdapter.findAnswerPosition(columnAdapter, target);

                                        // A newly selected row is hidden and removed from the
                                        // options, and the slot at its new index is rebound; a
                                        // deselected slot is rebound as empty and a row is
                                        // inserted at the answer's new option index.
                                        if (target.isSelected()) {
                                            itemView.setAlpha(0f);
                                            columnAdapter.notifyItemRemoved(adapterPosition);
                                            columnAdapter.notifyItemChanged(expectedNewSelectionIndex);

                                            Analytics.trackEvent(mContext, mContext.getString(com.qualadex.android.R.string.event_selected_answer), properties);
                                        } else {
                                            columnAdapter.notifyItemChanged(adapterPosition);
                                            columnAdapter.notifyItemInserted(expectedNewSelectionIndex);

                                            Analytics.trackEvent(mContext, mContext.getString(com.qualadex.android.R.string.event_deselected_answer), properties);
                                        }

                                        // Posted so the lookup runs after this handler; the row at
                                        // the new index is made visible, lifted by a small
                                        // elevation, started at the old vertical screen position
                                        // and animated to zero, and the elevation is cleared when
                                        // the animation ends. Only vertical movement is animated.
                                        Runnable animator = () -> {
                                            AnswerRowHolder viewHolder = (AnswerRowHolder) bowtieColumn.findViewHolderForAdapterPosition(expectedNewSelectionIndex);
                                            if (viewHolder != null) {
                                                viewHolder.itemView.setAlpha(1f);
                                                viewHolder.itemView.setElevation(mContext.getResources().getDimensionPixelSize(com.qualadex.android.R.dimen.elevation_xsmall));

                                                int[] newAnswerLocation = new int[2];

                                                viewHolder.answerHolder.getLocationOnScreen(newAnswerLocation);

                                                viewHolder.answerHolder.setTranslationY(answerLocation[1] - newAnswerLocation[1]);

                                                viewHolder.answerHolder.animate()
                                                        .setDuration(mContext.getResources().getInteger(com.qualadex.android.R.integer.animation_duration))
                                                        .translationY(0)
                                                        .setListener(new AnimatorListenerAdapter() {
                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                viewHolder.itemView.setElevation(0);
                                                            }
                                                        }).start();
                                            }
                                        };
                                        itemView.post(animator);
                                    }
                                }
                            };

                            // A null entry is an empty slot: it is disabled and shows placeholder
                            // text in smaller, heavier type, while a filled entry uses larger
                            // normal type.
                            final int adapterPosition = getBindingAdapterPosition();
                            AnswerAsset target = columnAdapter.findAnswerAt(columnAdapter, adapterPosition);

                            answerHolder.setEnabled(target != null);
                            // When answers are not selectable every row is drawn selected;
                            // otherwise only a filled entry whose answer is selected is.
                            answerHolder.setSelected(!hasSelectableAnswers() || (target != null && target.isSelected()));
                            answerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(target != null ? com.qualadex.android.R.dimen.text_size_18 : com.qualadex.android.R.dimen.text_size_14));
                            answerView.setTypeface(Utils.createTypeface(null, mContext.getResources().getInteger(target != null ? com.qualadex.android.R.integer.font_weight_normal : com.qualadex.android.R.integer.font_weight_semi_bold), target != null ? Typeface.NORMAL : Typeface.BOLD));

                            // Selected filled rows and empty slots take slot sizing, while
                            // unselected options wrap their content.
                            if (target != null) {
                                if (answerHolder.isSelected()) {
                                    setupAsBowtieAnswer();
                                } else {
                                    setupAsAnswerOption();
                                }
                                setAnswerViewText(answerView, target);
                            } else {
                                setupAsBowtieAnswer();
                                answerView.setText(Utils.getBowtieColumnPlaceHolderStringRes(columnNumber));
                            }
                            // Status painting and the click listener are both left to
                            // renderBowtieAnswerRow, which also receives the current display mode.
                            bowtieAdapter.getBowtieAnswerHolder().getFlashcardAdapter().renderBowtieAnswerRow(answerHolder, answerStatusView, target, onClickListener, bowtieAdapter.isDisplayUsersAnswer(bowtieAdapter));
                        }
                    }
                }

                final BowtieAdapter getBowtieAdapter() {
                    return BowtieAdapter.this;
                }
            }

            final BowtieAnswerHolder getBowtieAnswerHolder() {
                return BowtieAnswerHolder.this;
            }
        }
    }

    /**
     * One row of blank-text cells. The cell count is fixed when the holder is created, while
     * setupBlankTextCompletionAnswers addresses cells by the card's current column count, so the
     * two must agree.
     */
    public class BlankTextCompletionAnswerHolder extends RecyclerView.ViewHolder {

        TextView rowDescription;
        LinearLayout answerChoiceHolder;

        public BlankTextCompletionAnswerHolder(View root, int cellCount) {
            super(root);
            rowDescription = root.findViewById(com.qualadex.android.R.id.row_description);
            answerChoiceHolder = root.findViewById(com.qualadex.android.R.id.answer_choice_holder);

            for (int index = 0; index < cellCount; index++) {
                ViewGroup cell = (ViewGroup) mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_blank_text_completion_answer, answerChoiceHolder, false);
                answerChoiceHolder.addView(cell);
            }
        }
    }

    /**
     * Shows a matrix-grid question as a horizontally scrolling table. The GridLayoutManager is
     * horizontal with one span per answer plus one, so items fill a column top to bottom before
     * moving right: row 0 holds the column headings, column 0 the answer texts, the rest
     * checkboxes. A draw-over decoration pins a copy of column 0 at the left edge, and the arrow
     * buttons scroll by one answers-column width.
     */
    public class MatrixGridAnswerTableHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;
        private final GridLayoutManager gridLayoutManager;
        private final int answersColumnWidth;
        private final int optionsColumnWidth;

        public MatrixGridAnswerTableHolder(View container) {
            super(container);

            View scrollLeft = container.findViewById(com.qualadex.android.R.id.scroll_left);
            View scrollRight = container.findViewById(com.qualadex.android.R.id.scroll_right);

            recyclerView = container.findViewById(com.qualadex.android.R.id.matrix_grid_table);
            answersColumnWidth = mContext.getResources().getDimensionPixelSize(com.qualadex.android.R.dimen.answer_matrix_grid_column_width);
            optionsColumnWidth = mContext.getResources().getDimensionPixelSize(com.qualadex.android.R.dimen.answer_matrix_grid_option_column_width);

            // Not recyclable, so RecyclerView never returns this holder to the pool for reuse.
            setIsRecyclable(false);

            // Span count is the answer count plus one for the heading row: 3 answers give 4 spans.
            gridLayoutManager = new GridLayoutManager(mContext, mFlashcardAsset.getAnswers().size() + 1, RecyclerView.HORIZONTAL, false);
            MatrixGridAnswerTableAdapter gridAdapter = new MatrixGridAnswerTableAdapter();

            scrollLeft.setOnClickListener(v -> recyclerView.smoothScrollBy(-answersColumnWidth, 0));
            scrollRight.setOnClickListener(v -> recyclerView.smoothScrollBy(answersColumnWidth, 0));

            // Dims an arrow to 0.3 alpha when the first or last item is fully visible, meaning
            // there is nothing more to scroll that way.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                float enabledAlpha = 1.0f;
                float disabledAlpha = 0.3f;

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                    int scrollStartPos = getGridLayoutManager(MatrixGridAnswerTableHolder.this).findFirstCompletelyVisibleItemPosition();
                    scrollLeft.setAlpha(scrollStartPos == 0 ? disabledAlpha : enabledAlpha);

                    int scrollEndPos = getGridLayoutManager(MatrixGridAnswerTableHolder.this).findLastCompletelyVisibleItemPosition();
                    scrollRight.setAlpha(scrollEndPos == getGridLayoutManager(MatrixGridAnswerTableHolder.this).getItemCount() - 1 ? disabledAlpha : enabledAlpha);
                }
            });

            int dividerTint = ContextCompat.getColor(mContext, com.qualadex.android.R.color.mastery_grey_xlight);

            // Draws a fixed copy of the first table column over the scrolling content. On the
            // first draw it builds a vertical LinearLayout of text cells for positions 0 up to the
            // span count, taking each height from the laid-out holder at that position or
            // MATCH_PARENT when none exists, then measures and lays it out at the origin; the
            // layout and divider are built once and reused on every later draw.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                private LinearLayout itemDecorationLayout;
                private ShapeDrawable divider;

                @Override
                public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.onDrawOver(c, parent, state);
                    if (itemDecorationLayout == null) {
                        itemDecorationLayout = new LinearLayout(mContext);
                        itemDecorationLayout.setOrientation(LinearLayout.VERTICAL);
                        itemDecorationLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        for (int index = 0; index < getGridLayoutManager(MatrixGridAnswerTableHolder.this).getSpanCount(); index++) {
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
                            int childHeight = RecyclerView.LayoutParams.MATCH_PARENT;
                            if (viewHolder != null) {
                                childHeight = viewHolder.itemView.getHeight();
                            }
                            MatrixGridAnswerTableAdapter.TextHolder textHolder = gridAdapter.createTextHolder(gridAdapter, itemDecorationLayout);
                            textHolder.itemView.getLayoutParams().height = childHeight;
                            gridAdapter.bindTextHolder(gridAdapter, textHolder, index, gridAdapter.getItemViewType(index));
                            itemDecorationLayout.addView(textHolder.itemView);
                        }
                        // Width is unspecified so the column takes its own width; height is forced
                        // to the RecyclerView's height.
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);

                        itemDecorationLayout.measure(widthSpec, heightSpec);
                        itemDecorationLayout.layout(0, 0, itemDecorationLayout.getMeasuredWidth(), itemDecorationLayout.getMeasuredHeight());
                    }

                    // A line one dimen_1 wide along the right edge of the pinned column, tinted
                    // with the same grey as the row dividers; its bounds come from the pinned
                    // layout, so the layout must already be built.
                    if (divider == null) {
                        int size = mContext.getResources().getDimensionPixelSize(com.qualadex.android.R.dimen.dimen_1);

                        divider = new ShapeDrawable();
                        divider.setTintList(ColorStateList.valueOf(dividerTint));

                        divider.setBounds(itemDecorationLayout.getRight() - size,
                                itemDecorationLayout.getTop(),
                                itemDecorationLayout.getRight(),
                                itemDecorationLayout.getBottom());
                    }
                    // The pinned column is drawn at the canvas origin after the items, so it
                    // covers whatever scrolls beneath it.
                    itemDecorationLayout.draw(c);
                    divider.draw(c);
                }
            });

            // Row divider decoration that also draws a line above the first child.
            RecyclerViewListDivider topDivider = new RecyclerViewListDivider(mContext);
            topDivider.setFirstChildHasTopDivider(true);
            topDivider.setDividerTint(ColorStateList.valueOf(dividerTint));
            recyclerView.addItemDecoration(topDivider);

            // The layout manager and adapter are attached after the decorations and scroll
            // listener are in place.
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(gridAdapter);

            // When answers are not selectable, shows an explanation tip whose first character is
            // replaced by an info icon sized to the text size and tinted with the text colour.
            // mutate keeps the tint from reaching other users of the same drawable; the icon is
            // centre-aligned on Android 10 and later and baseline-aligned before that.
            if (!hasSelectableAnswers()) {
                TextView tipView = container.findViewById(com.qualadex.android.R.id.explantion_tip);
                tipView.setVisibility(View.VISIBLE);
                SpannableStringBuilder ssb = new SpannableStringBuilder(mContext.getString(com.qualadex.android.R.string.explore_explanation));
                Drawable drawable = ContextCompat.getDrawable(mContext, com.qualadex.android.R.drawable.ic_question_info_i);
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setTint(tipView.getCurrentTextColor());
                    drawable.setBounds(0, 0, (int) tipView.getTextSize(), (int) tipView.getTextSize());
                    ImageSpan imageSpan = new ImageSpan(drawable, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? ImageSpan.ALIGN_CENTER : ImageSpan.ALIGN_BASELINE);
                    ssb.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                tipView.setText(ssb, TextView.BufferType.SPANNABLE);
            }
        }

        /**
         * Accessors taking the holder explicitly, used by the inner adapter and listeners.
         */
        int getAnswersColumnWidth(MatrixGridAnswerTableHolder matrixGridAnswerTableHolder) {
            return matrixGridAnswerTableHolder.answersColumnWidth;
        }

        GridLayoutManager getGridLayoutManager(MatrixGridAnswerTableHolder matrixGridAnswerTableHolder) {
            return matrixGridAnswerTableHolder.gridLayoutManager;
        }

        int getOptionsColumnWidth(MatrixGridAnswerTableHolder matrixGridAnswerTableHolder) {
            return matrixGridAnswerTableHolder.optionsColumnWidth;
        }

        /**
         * Adapter for the table. Item i lies in grid column i divided by the span count and in
         * grid row i modulo the span count.
         */
        public class MatrixGridAnswerTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            private static final int VIEW_TYPE_COLUMN_HEADER = 0;
            private static final int VIEW_TYPE_ANSWER = 1;
            private static final int VIEW_TYPE_CHECKBOX = 2;

            /**
             * Wrappers the pinned-column decoration uses to build and bind text cells outside the
             * RecyclerView.
             */
            TextHolder createTextHolder(MatrixGridAnswerTableAdapter adapter, ViewGroup parent) {
                return adapter.instantiateTextHolder(parent);
            }

            void bindTextHolder(MatrixGridAnswerTableAdapter adapter, TextHolder textHolder, int position, int itemViewType) {
                adapter.setupTextHolder(textHolder, position, itemViewType);
            }

            private CheckboxHolder instantiateCheckboxHolder(@NonNull ViewGroup parent) {
                return new CheckboxHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_matrix_grid_checkbox_cell, parent, false));
            }

            private TextHolder instantiateTextHolder(@NonNull ViewGroup parent) {
                return new TextHolder(mLayoutInflater.inflate(com.qualadex.android.R.layout.flashcard_matrix_grid_text_cell, parent, false));
            }

            /**
             * Maps a checkbox item to its answer and option. With 4 spans, item 6 is in row 2, so
             * answer index 1, and in column 1, so option index 0. An answer without matrix
             * selection data is left unbound.
             */
            private void setupCheckboxHolder(@NonNull CheckboxHolder checkboxHolder, int position) {
                int spanCount = getGridLayoutManager(MatrixGridAnswerTableHolder.this).getSpanCount();
                int answerPosition = (position % spanCount) - 1;

                AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(answerPosition);
                ArrayList<Boolean> selectedOptions = answerAsset.getMatrixGridSelected();

                if (selectedOptions != null) {

                    int optionPosition = (position / spanCount) - 1;
                    boolean bSelected = selectedOptions.get(optionPosition);

                    checkboxHolder.checkbox.setSelected(bSelected);
                    checkboxHolder.checkbox.setContentDescription(bSelected ? "Selected" : "Unselected");
                    renderMatrixGridTableOption(checkboxHolder, answerAsset, optionPosition);
                }
            }

            /**
             * Sizes and fills a text cell. Items in grid column 0 get the answers-column width.
             * Other columns get the option width when the answers column plus every option column
             * would reach the RecyclerView's width, and otherwise share the leftover width evenly:
             * a 1000-pixel table with a 400-pixel answers column and 3 headings gives 2 option
             * columns of 300 each.
             */
            private void setupTextHolder(@NonNull TextHolder textHolder, int position, int itemViewType) {

                if (position < getGridLayoutManager(MatrixGridAnswerTableHolder.this).getSpanCount()) {
                    // Special case width for first column of answers
                    textHolder.itemView.getLayoutParams().width = getAnswersColumnWidth(MatrixGridAnswerTableHolder.this);
                } else {
                    // Total width of the answers column plus all option columns.
                    int totalChildWidths = getAnswersColumnWidth(MatrixGridAnswerTableHolder.this) + (mFlashcardAsset.getColumnHeaders().size() - 1) * getOptionsColumnWidth(MatrixGridAnswerTableHolder.this);

                    // Before the table is measured this width is 0, so the option width is used.
                    int recyclerWidth = recyclerView.getMeasuredWidth();
                    if (totalChildWidths >= recyclerWidth) {
                        textHolder.itemView.getLayoutParams().width = getOptionsColumnWidth(MatrixGridAnswerTableHolder.this);
                    } else {
                        // Expand option columns to fill the remaining width.
                        textHolder.itemView.getLayoutParams().width = (recyclerWidth - getAnswersColumnWidth(MatrixGridAnswerTableHolder.this)) / (mFlashcardAsset.getColumnHeaders().size() - 1);
                    }
                }

                if (itemViewType == VIEW_TYPE_COLUMN_HEADER) {
                    textHolder.textView.setGravity(Gravity.CENTER);
                    textHolder.textView.setTypeface(Utils.createTypeface(null, mContext.getResources().getInteger(com.qualadex.android.R.integer.font_weight_semi_bold), Typeface.BOLD));

                    // Headings are indexed by grid column, so column 0's heading sits above the
                    // answer texts.
                    String text = mFlashcardAsset.getColumnHeaders().get(position / getGridLayoutManager(MatrixGridAnswerTableHolder.this).getSpanCount());
                    textHolder.textView.setText(text);
                } else {
                    textHolder.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    textHolder.textView.setTypeface(Utils.createTypeface(null, mContext.getResources().getInteger(com.qualadex.android.R.integer.font_weight_normal), Typeface.NORMAL));

                    // An answer cell in grid row r shows answer r - 1, since row 0 is the heading
                    // row; this branch is only reached for items in grid column 0.
                    AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(position - 1);
                    setAnswerViewText(textHolder.textView, answerAsset);
                }
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder;

                if (viewType == VIEW_TYPE_COLUMN_HEADER || viewType == VIEW_TYPE_ANSWER) {
                    viewHolder = instantiateTextHolder(parent);
                } else {
                    viewHolder = instantiateCheckboxHolder(parent);
                }
                return viewHolder;
            }

            /**
             * One full column of span-count items per heading: 3 answers and 3 headings give 4 × 3
             * = 12 items.
             */
            @Override
            public int getItemCount() {
                return getGridLayoutManager(MatrixGridAnswerTableHolder.this).getSpanCount() * mFlashcardAsset.getColumnHeaders().size();
            }

            /**
             * The heading check runs first, so item 0, which is in both row 0 and column 0, is a
             * heading; the rest of column 0 are answers and everything else is a checkbox.
             */
            @Override
            public int getItemViewType(int position) {
                int results;

                int spanCount = getGridLayoutManager(MatrixGridAnswerTableHolder.this).getSpanCount();
                if (position % spanCount == 0) {
                    results = VIEW_TYPE_COLUMN_HEADER;
                } else if (position < spanCount) {
                    results = VIEW_TYPE_ANSWER;
                } else {
                    results = VIEW_TYPE_CHECKBOX;
                }
                return results;
            }

            /**
             * Dispatches on the holder's view type; unknown types are treated as checkboxes.
             */
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

                switch (holder.getItemViewType()) {
                    case VIEW_TYPE_COLUMN_HEADER:
                    case VIEW_TYPE_ANSWER:
                        setupTextHolder((TextHolder) holder, position, holder.getItemViewType());
                        break;
                    case VIEW_TYPE_CHECKBOX:
                    default:
                        setupCheckboxHolder((CheckboxHolder) holder, position);
                        break;
                }
            }

            public class CheckboxHolder extends RecyclerView.ViewHolder {

                ImageView checkbox;

                public CheckboxHolder(@NonNull View itemView) {
                    super(itemView);

                    checkbox = itemView.findViewById(com.qualadex.android.R.id.checkbox);
                }
            }

            public class TextHolder extends RecyclerView.ViewHolder {

                TextView textView;

                public TextHolder(@NonNull View itemView) {
                    super(itemView);

                    textView = itemView.findViewById(com.qualadex.android.R.id.text);

                }
            }
        }
    }

    /**
     * Numeric-entry counterpart of the fraction holder: the correct-answer field is always
     * disabled and the user field is watched only while answers are selectable.
     */
    public class NumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {

        View correctAnswerHolder;
        TextView correctAnswerLabel;
        ImageView correctAnswerStatus;
        EditText correctAnswer;
        TextView correctAnswerUnit;
        View userAnswerHolder;
        TextView userAnswerLabel;
        ImageView userAnswerStatus;
        EditText userAnswer;
        TextView userAnswerUnit;

        public NumericEntryAnswerHolder(View itemView) {
            super(itemView);
            correctAnswerHolder = itemView.findViewById(com.qualadex.android.R.id.correct_answer);
            correctAnswerLabel = correctAnswerHolder.findViewById(com.qualadex.android.R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(com.qualadex.android.R.id.icon_status);
            correctAnswer = correctAnswerHolder.findViewById(com.qualadex.android.R.id.numeric);
            correctAnswer.setEnabled(false);
            correctAnswerUnit = correctAnswerHolder.findViewById(com.qualadex.android.R.id.unit);

            userAnswerHolder = itemView.findViewById(com.qualadex.android.R.id.user_answer);
            userAnswerLabel = userAnswerHolder.findViewById(com.qualadex.android.R.id.answer_label);
            userAnswerStatus = userAnswerHolder.findViewById(com.qualadex.android.R.id.icon_status);
            userAnswer = userAnswerHolder.findViewById(com.qualadex.android.R.id.numeric);
            userAnswerUnit = userAnswerHolder.findViewById(com.qualadex.android.R.id.unit);

            if (hasSelectableAnswers()) {
                userAnswer.addTextChangedListener(this);
            }
        }

        /**
         * An empty field, or a value that fails the numeric check, is stored as an empty answer; a
         * valid one is stored in AnswerNumericEntry's string form. The raw answer is kept only
         * when the card has state, but the submit state is refreshed either way.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            Debug.v(editable);

            String rawAnswerData = "";
            String numeric = editable.toString();

            if (!TextUtils.isEmpty(numeric)) {
                AnswerNumericEntry answerNumericEntry = new AnswerNumericEntry();
                answerNumericEntry.setNumeric(numeric);
                if (answerNumericEntry.hasValidNumericEntryData()) {
                    rawAnswerData = answerNumericEntry.toString();
                }
            }

            Debug.v("Raw answer: %s", rawAnswerData);

            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(rawAnswerData);
            }
            updateSubmitButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nop
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nop
        }
    }
}
