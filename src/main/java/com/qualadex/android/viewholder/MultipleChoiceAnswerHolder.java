/*
 * Finds each view of one answer row once, when the holder is created, and keeps it in a public
 * final field. The adapter can then fill the row on every bind without searching the view tree
 * again. The holder carries no state beyond these view references.
 */
package com.qualadex.android.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.ui.ContentSmartView;

/**
 * One answer row of a multiple choice, select-all or ordered response question
 * (layout flashcard_multiple_choice_answer_row): the row's background holder, the status image
 * (radio, checkbox, letter, drag handle or correct/incorrect mark), the answer text, the
 * strike-through icon shown behind a swiped row, and on the back the answer's rationale and the
 * share of users who chose it.
 */
public class MultipleChoiceAnswerHolder extends RecyclerView.ViewHolder {

    public final View answerHolder;
    public final ImageView answerStatusView;
    public final ContentSmartView answerView;
    public final ImageView strikethroughIcon;
    public final ContentSmartView answerRationaleView;
    public final TextView answerStat;

    /**
     * Each lookup gives null if the inflated layout lacks that id. The fields are final, so a
     * holder stays tied to the one row view it was built with and is rebound, not rebuilt, when
     * RecyclerView reuses it.
     */
    public MultipleChoiceAnswerHolder(@NonNull View itemView) {
        super(itemView);
        answerHolder = itemView.findViewById(R.id.answer_holder);
        answerStatusView = itemView.findViewById(R.id.answer_status_view);
        answerView = itemView.findViewById(R.id.answer_view);
        strikethroughIcon = itemView.findViewById(R.id.strikethrough_icon);
        answerRationaleView = itemView.findViewById(R.id.answer_rationale_view);
        answerStat = itemView.findViewById(R.id.answer_stat);
    }
}
