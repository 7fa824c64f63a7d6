package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.adapter.FlashcardAdapter;

/**
 * Divider lines of a flashcard's list (FlashcardAdapter's rows): under each discussion comment,
 * and between two sections (rows of different types), except next to answer rows, which are
 * cards of their own, and above the footer.
 */
public class FlashcardRecyclerViewListDivider extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;

    public FlashcardRecyclerViewListDivider(@NonNull Context context) {
        mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        mPaint.setColor(ContextCompat.getColor(context, R.color.mastery_grey_xlight));
        mPaint.setStyle(Paint.Style.FILL);
    }

    private boolean hasDividerBelow(@NonNull RecyclerView parent, int position) {
        final RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null || position == RecyclerView.NO_POSITION || position + 1 >= adapter.getItemCount()) {
            return false;
        }
        final int viewType = adapter.getItemViewType(position);
        final int nextViewType = adapter.getItemViewType(position + 1);
        if (viewType == FlashcardAdapter.TYPE_ANSWER || nextViewType == FlashcardAdapter.TYPE_ANSWER
                || nextViewType == FlashcardAdapter.TYPE_FOOTER) {
            return false;
        }
        return viewType == FlashcardAdapter.TYPE_DISCUSSION_ITEM || viewType != nextViewType;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDividerBelow(parent, parent.getChildAdapterPosition(view)) ? mHeight : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (hasDividerBelow(parent, parent.getChildAdapterPosition(child))) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int bottom = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                canvas.drawRect(left, bottom, right, bottom + mHeight, mPaint);
            }
        }
    }
}
