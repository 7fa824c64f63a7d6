/*
 * A SnapHelper for horizontal lists that snaps only to items whose position is a multiple of
 * groupSize. When scrolling stops, findSnapView picks the group start nearest the anchor edge, and
 * calculateDistanceToFinalSnap measures how far to scroll to bring it there. On a fling,
 * findTargetSnapPosition moves one group from that view instead. Both record the chosen position
 * in nextSnapPosition, and distanceToAnchor works through a cached OrientationHelper.
 */
package com.qualadex.android.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import kotlin.math.abs

/**
 * Pages a horizontal list by groups of [groupSize] items, for example a week of days: after a drag
 * or fling the first item of a group lines up with the layout's start edge (the right edge for a
 * reversed layout), and a fling moves by one group.
 */
class GroupPagerSnapHelper(private val groupSize: Int) : SnapHelper() {

    /**
     * Adapter position of the first item of the group the list last snapped to, or
     * [RecyclerView.NO_POSITION] before the first snap.
     */
    var nextSnapPosition = RecyclerView.NO_POSITION
        private set

    private var horizontalHelper: OrientationHelper? = null

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2)
        // Vertical scrolling is never snapped: the y distance stays 0, and for a vertical layout
        // the x distance does too.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToAnchor(layoutManager, targetView)
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        // The group start closest to the anchor edge.
        var closest: View? = null
        var closestDistance = Int.MAX_VALUE
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val position = layoutManager.getPosition(child)
            // groupSize must be above zero, or this modulo and the division below throw. With
            // groupSize 7, only positions 0, 7, 14 and so on can be snap views.
            if (position % groupSize != 0) {
                continue
            }
            val distance = abs(distanceToAnchor(layoutManager, child))
            if (distance < closestDistance) {
                closestDistance = distance
                closest = child
            }
        }
        // Returns null when no group start is attached, and then no snap scroll happens;
        // nextSnapPosition keeps its previous value.
        closest?.let { nextSnapPosition = layoutManager.getPosition(it) }
        return closest
    }

    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val itemCount = layoutManager.itemCount
        if (itemCount == 0 || !layoutManager.canScrollHorizontally()) {
            return RecyclerView.NO_POSITION
        }
        // findSnapView also sets nextSnapPosition to the current group start, which the target
        // position below then replaces.
        val snapView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
        val currentGroup = layoutManager.getPosition(snapView) / groupSize

        // A positive velocity scrolls towards higher positions, or lower ones in a reversed layout.
        val reverseLayout = (layoutManager as? LinearLayoutManager)?.reverseLayout ?: false
        val forward = (velocityX > 0) != reverseLayout
        val lastGroup = (itemCount - 1) / groupSize
        // Moves exactly one group whatever the speed, clamped at both ends. With groupSize 7 and
        // 30 items, the last group is 29 / 7 = 4. A forward fling from the group at 21 lands on
        // 28, and another fling there stays on 28.
        val targetGroup = (if (forward) currentGroup + 1 else currentGroup - 1).coerceIn(0, lastGroup)

        nextSnapPosition = targetGroup * groupSize
        return nextSnapPosition
    }

    /**
     * Distance from the view's leading edge to the layout's start edge after padding.
     */
    private fun distanceToAnchor(layoutManager: RecyclerView.LayoutManager, view: View): Int {
        val helper = getHorizontalHelper(layoutManager)
        val reverseLayout = (layoutManager as? LinearLayoutManager)?.reverseLayout ?: false
        // In both branches a positive result means the view's edge lies to the right of the anchor
        // edge, so scrolling by that amount moves it onto the anchor.
        return if (reverseLayout) {
            helper.getDecoratedEnd(view) - helper.endAfterPadding
        } else {
            helper.getDecoratedStart(view) - helper.startAfterPadding
        }
    }

    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        val helper = horizontalHelper
        // Rebuilt when a different layout manager is passed, since an OrientationHelper is bound
        // to one layout manager.
        if (helper == null || helper.layoutManager !== layoutManager) {
            return OrientationHelper.createHorizontalHelper(layoutManager).also { horizontalHelper = it }
        }
        return helper
    }
}
