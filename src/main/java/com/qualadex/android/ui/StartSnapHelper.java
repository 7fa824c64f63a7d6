/*
 * Start-aligned snapping for horizontal lists. RecyclerView asks findSnapView which item to settle
 * on, then asks calculateDistanceToFinalSnap how far to scroll to bring that item's start edge to
 * the list's start. Both share one cached OrientationHelper. Vertical and non-linear layouts fall
 * back to LinearSnapHelper's centre behaviour when choosing the view.
 */
package com.qualadex.android.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal list so that, after a fling or drag, an item's start edge lines up with the
 * start of the list (after its padding), instead of the item's centre as LinearSnapHelper does.
 */
public class StartSnapHelper extends LinearSnapHelper {

    @Nullable
    private OrientationHelper mHorizontalHelper;

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper helper = getHorizontalHelper(layoutManager);
            // Positive when the item starts after the padding: an item starting at 40px, in a list
            // with 16px start padding, needs a 24px scroll forward; the vertical distance stays 0.
            out[0] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager) || !layoutManager.canScrollHorizontally()) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
        if (firstVisible == RecyclerView.NO_POSITION) {
            // Null tells the snap helper not to scroll.
            return null;
        }
        // At the end of the list the last item stays fully visible rather than snapping back.
        if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            return null;
        }

        View firstView = layoutManager.findViewByPosition(firstVisible);
        if (firstView == null) {
            return null;
        }
        OrientationHelper helper = getHorizontalHelper(layoutManager);
        // Snap to the first item when at least half of it shows, otherwise to the next one.
        int visibleEnd = helper.getDecoratedEnd(firstView) - helper.getStartAfterPadding();
        // A 200px item whose end lies 120px past the padding is kept, since 120 >= 100; at 80px
        // the next item is chosen. The second test rejects an item that has scrolled fully behind
        // the padding.
        if (visibleEnd >= helper.getDecoratedMeasurement(firstView) / 2 && visibleEnd > 0) {
            return firstView;
        }
        // May be null when the next item isn't laid out, which also means no snap.
        return layoutManager.findViewByPosition(firstVisible + 1);
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        // Rebuilt when attached to a different layout manager, since a helper measures through the
        // manager it was made for.
        if (mHorizontalHelper == null || mHorizontalHelper.getLayoutManager() != layoutManager) {
            mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return mHorizontalHelper;
    }
}
