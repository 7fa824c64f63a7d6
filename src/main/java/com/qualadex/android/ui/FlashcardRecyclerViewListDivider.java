/*
 * Decides, for each adjacent pair of rows in a FlashcardAdapter list, whether the upper row gets a
 * divider below it, by comparing the two rows' view types.
 */
package com.qualadex.android.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.adapter.FlashcardAdapter;

/**
 * Divider lines of a flashcard's list (FlashcardAdapter's rows): under each discussion comment,
 * and between two sections (rows of different types), except next to answer rows, which are
 * cards of their own, and above the footer.
 */
public class FlashcardRecyclerViewListDivider extends RecyclerViewListDivider {

    public FlashcardRecyclerViewListDivider(@NonNull Context context) {
        super(context);
    }

    @Override
    protected boolean hasDividerBelow(@NonNull RecyclerView parent, int position) {
        final RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // The last row, a row without a position, or a list without an adapter gets no divider,
        // which also keeps position + 1 within range.
        if (adapter == null || position == RecyclerView.NO_POSITION || position + 1 >= adapter.getItemCount()) {
            return false;
        }
        final int viewType = adapter.getItemViewType(position);
        final int nextViewType = adapter.getItemViewType(position + 1);
        if (viewType == FlashcardAdapter.TYPE_ANSWER || nextViewType == FlashcardAdapter.TYPE_ANSWER
                || nextViewType == FlashcardAdapter.TYPE_FOOTER) {
            return false;
        }
        // Two adjacent discussion rows are separated, two adjacent rows of the same other type are
        // not, and a change of type always is.
        return viewType == FlashcardAdapter.TYPE_DISCUSSION_ITEM || viewType != nextViewType;
    }
}
