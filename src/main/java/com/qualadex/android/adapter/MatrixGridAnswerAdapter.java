/*
 * Binds one row per AnswerAsset, in list order: Utils.isSingleMatrixGridAnswerCorrect picks the
 * row's icon and its spoken label, and two ContentSmartView instances draw the row text and the
 * optional rationale. The adapter keeps the list it was given and never signals changes itself, so
 * a caller that edits the list must notify the adapter.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

/**
 * The rows of a matrix grid question under its explanation: each row's text, whether the user
 * answered the row correctly, and the row's own rationale when it has one.
 */
public class MatrixGridAnswerAdapter extends RecyclerView.Adapter<MatrixGridAnswerAdapter.AnswerHolder> {

    private final Context mContext;
    /**
     * Held by reference, not copied; its size is the item count and adapter positions index it
     * directly.
     */
    private final ArrayList<AnswerAsset> mAnswerAssets;

    public MatrixGridAnswerAdapter(@NonNull Context context, @NonNull ArrayList<AnswerAsset> answerAssets) {
        mContext = context;
        mAnswerAssets = answerAssets;
    }

    @NonNull
    @Override
    public AnswerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AnswerHolder(LayoutInflater.from(mContext).inflate(R.layout.matrix_grid_answer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerHolder holder, int position) {
        final AnswerAsset answerAsset = mAnswerAssets.get(position);
        final boolean correct = Utils.isSingleMatrixGridAnswerCorrect(answerAsset);
        holder.status.setImageResource(correct ? R.drawable.ic_radio_correct : R.drawable.ic_radio_incorrect);
        // The description is chosen from the same flag as the icon, so screen readers announce the
        // state the icon shows.
        holder.status.setContentDescription(mContext.getString(correct ? R.string.correct : R.string.incorrect));
        holder.answer.setContent(answerAsset, answerAsset.getRawContent());
        // Rows are recycled, so visibility and content are set on every bind; a null or empty
        // rationale hides the view and passes null, which clears text left behind by an earlier
        // row.
        final boolean hasRationale = !TextUtils.isEmpty(answerAsset.getRawRationale());
        holder.rationale.setVisibility(hasRationale ? View.VISIBLE : View.GONE);
        holder.rationale.setContent(answerAsset, hasRationale ? answerAsset.getRawRationale() : null);
    }

    @Override
    public int getItemCount() {
        return mAnswerAssets.size();
    }

    /**
     * Looks up its three views once when the row is created, so each bind only sets values.
     */
    static class AnswerHolder extends RecyclerView.ViewHolder {

        final ImageView status;
        final ContentSmartView answer;
        final ContentSmartView rationale;

        AnswerHolder(@NonNull View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.status_icon);
            answer = itemView.findViewById(R.id.answer_view);
            rationale = itemView.findViewById(R.id.answer_rationale_view);
        }
    }
}
