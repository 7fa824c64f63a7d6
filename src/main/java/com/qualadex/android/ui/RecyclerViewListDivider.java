/*
 * Reserves space for dividers in a vertical RecyclerView, then paints them. getItemOffsets adds
 * the divider height below each row that hasDividerBelow accepts, and above adapter position 0
 * when the top-divider flag is set. onDraw then paints rectangles into exactly those gaps, across
 * the list's width inside its padding. Both methods ask hasDividerBelow, so a subclass override
 * changes spacing and drawing together.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;

/**
 * Thin horizontal divider line under every row of a vertical list, and optionally above the
 * first row too. Subclasses choose the rows with a divider below them in {@link #hasDividerBelow}.
 */
public class RecyclerViewListDivider extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;
    private boolean mFirstChildHasTopDivider;

    public RecyclerViewListDivider(@NonNull Context context) {
        // One dp rounded to whole pixels, and at least 1: density 2.625 gives 3px, and 0.75 gives
        // 1px.
        mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        mPaint.setColor(ContextCompat.getColor(context, R.color.mastery_grey_xlight));
        mPaint.setStyle(Paint.Style.FILL);
    }

    public boolean getFirstChildHasTopDivider() {
        return mFirstChildHasTopDivider;
    }

    /**
     * Whether the first row also gets a divider above it.
     */
    public void setFirstChildHasTopDivider(boolean firstChildHasTopDivider) {
        mFirstChildHasTopDivider = firstChildHasTopDivider;
    }

    /**
     * Colours the divider with the default colour of the tint.
     */
    public void setDividerTint(@NonNull ColorStateList tint) {
        // Only the default colour is used; the tint's other states are ignored.
        mPaint.setColor(tint.getDefaultColor());
    }

    /**
     * Whether the row at the adapter position gets a divider below it; every row does here.
     */
    protected boolean hasDividerBelow(@NonNull RecyclerView parent, int position) {
        // The position can be RecyclerView.NO_POSITION for a row being removed, so overrides must
        // accept it.
        return true;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, mFirstChildHasTopDivider && position == 0 ? mHeight : 0, 0, hasDividerBelow(parent, position) ? mHeight : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (hasDividerBelow(parent, parent.getChildAdapterPosition(child))) {
                // Adding the translation makes the divider move with its row during item
                // animations.
                int bottom = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                canvas.drawRect(left, bottom, right, bottom + mHeight, mPaint);
            }
            if (mFirstChildHasTopDivider && parent.getChildAdapterPosition(child) == 0) {
                int top = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
                // Drawn into the gap that getItemOffsets reserved above the first row.
                canvas.drawRect(left, top - mHeight, right, top, mPaint);
            }
        }
    }
}
