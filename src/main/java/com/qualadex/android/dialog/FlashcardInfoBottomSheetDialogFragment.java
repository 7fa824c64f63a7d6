/*
 * Extends the shared bottom sheet: it shows the frame's close button, inflates its own layout into
 * the frame's container, and then fills that layout from the arguments. The navigation item, the
 * statistics, the position and the total all come from the arguments, so nothing is looked up
 * after creation. The progress and difficulty texts come from QuestionInfoView, so this sheet and
 * the info header word them alike. The statistics block appears only when the metadata has a
 * positive p.
 */
package com.qualadex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.databinding.FragmentBottomSheetModalBinding;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.QuestionInfoView;

import java.text.NumberFormat;

/**
 * Bottom sheet about the question on screen, opened from its info header: its position in the
 * set, and, when the question's statistics are known, its difficulty (from the share of users who
 * answer it correctly, as on the header), how often it was answered and how often correctly.
 */
public class FlashcardInfoBottomSheetDialogFragment extends BaseBottomSheetDialogFragment {

    private static final String ARGS_NAVIGATION_ITEM = "args_navigation_item";
    private static final String ARGS_META_DATA = "args_meta_data";
    private static final String ARGS_POSITION = "args_position";
    private static final String ARGS_SIZE = "args_size";

    /**
     * @param pos  the question's zero-based position.
     * @param size the number of questions.
     */
    public static FlashcardInfoBottomSheetDialogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                                     @Nullable FlashcardMetaDataAsset flashcardMetaDataAsset,
                                                                     int pos,
                                                                     int size) {
        final FlashcardInfoBottomSheetDialogFragment fragment = new FlashcardInfoBottomSheetDialogFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ARGS_NAVIGATION_ITEM, navigationItemAsset);
        args.putParcelable(ARGS_META_DATA, flashcardMetaDataAsset);
        args.putInt(ARGS_POSITION, pos);
        args.putInt(ARGS_SIZE, size);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // super.onCreateView must run first, because it creates the frame binding that the next
        // line reads.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        final FragmentBottomSheetModalBinding binding = getFragmentBottomSheetModalBinding();
        binding.btnClose.setVisibility(View.VISIBLE);
        // With attachToRoot true the content goes straight into the container; the view returned
        // is still the frame root from super.
        inflater.inflate(R.layout.dialog_flashcard_info, binding.container, true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = requireContext();
        final Bundle args = requireArguments();
        // This may be null, since newInstance accepts null metadata.
        final FlashcardMetaDataAsset metaData = args.getParcelable(ARGS_META_DATA);
        final int pos = args.getInt(ARGS_POSITION);
        final int size = args.getInt(ARGS_SIZE);
        Debug.v("pos: %d, size: %d, metaData: %s", pos, size, metaData);

        final NavigationItemAsset navigationItemAsset = args.getParcelable(ARGS_NAVIGATION_ITEM);
        // Questions delivered in batches from the start widget have no known total, as on the
        // question's info header.
        ((TextView) view.findViewById(R.id.progress_value)).setText(
                QuestionInfoView.getProgressText(context, navigationItemAsset, pos, size));

        final View stats = view.findViewById(R.id.stats_holder);
        // Without metadata, or with p at zero or below, the whole statistics block is hidden
        // rather than showing empty values.
        if (metaData != null && metaData.p > 0) {
            stats.setVisibility(View.VISIBLE);

            // The same thresholds as the question's info header.
            ((TextView) view.findViewById(R.id.difficulty_value)).setText(QuestionInfoView.getDifficultyText(metaData.p));

            ((TextView) view.findViewById(R.id.times_answered_value)).setText(context.getString(
                    R.string.question_info_times_answered_x, NumberFormat.getNumberInstance().format(metaData.num_answered)));

            // The correct share is rounded to a whole percent; for example, 7 correct of 9
            // answered is 77.8, shown as 78. Multiplying by 100f first makes the division a float
            // division, so integer division cannot truncate it. With no answers the result is 0
            // rather than a division by zero.
            final int percentCorrect = metaData.num_answered > 0
                    ? Math.round(metaData.num_answered_correctly * 100f / metaData.num_answered) : 0;
            ((TextView) view.findViewById(R.id.correct_answer_value)).setText(context.getString(
                    R.string.question_info_correct_answer_x, percentCorrect));
        } else {
            stats.setVisibility(View.GONE);
        }
    }
}
