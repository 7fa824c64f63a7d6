/*
 * Resizes the tray by changing this layout's own layout-params height, always clamped between the
 * closed height and the parent's height. A touch listener on the handle tells a tap from a drag by
 * the system touch slop. Drags resize live, and the end of a drag either snaps the tray closed or
 * keeps it open and reports its percentage. Taps, tab picks and pop-ups animate to a target height
 * instead. mOpened decides the open and close notifications and changes only through setOpened,
 * except in resetHeight.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * The holder of a flashcard's asset tray, at the bottom of the card: a drag handle (id
 * asset_tray_drag_handle) over the tray (id asset_tray_fragment_container). Closed, only the
 * handle and the tray's tabs show (the asset_tray_height_min dimension). The user drags the handle
 * up to open the tray to any height, up to the height of the holder's parent, and down to close
 * it; a tap on the handle opens the tray half way or closes it. A tray dragged down to near its
 * closed height closes.
 *
 * The {@link ResizeNotification} hears of the tray being opened, resized (as a percentage of the
 * parent's height) and closed by the user.
 */
public class AssetTrayResizableHolderLayout extends LinearLayout {

    /**
     * The share of the parent's height a tray opened by a tap takes.
     */
    private static final float OPEN_FRACTION = 0.5f;

    @Nullable
    private ResizeNotification mResizeNotification;

    /**
     * Whether the user sees the tray as open; popOpenAssetTray raises the height without setting
     * it.
     */
    private boolean mOpened;
    /**
     * Raw y of the last handled move; each drag step resizes by the distance since it, so the
     * steps add up.
     */
    private float mLastRawY;
    private float mDownRawY;
    private boolean mDragged;
    private final int mTouchSlop;

    public interface ResizeNotification {
        /**
         * The user resized the open tray; its height is the percentage of the parent's height.
         */
        void onResize(int percentage);

        void onClose();

        void onOpen();
    }

    /**
     * Told when the user picks a tab of the tray.
     */
    public interface UserTabSelectedNotification {
        void interacted();
    }

    public AssetTrayResizableHolderLayout(Context context) {
        this(context, null);
    }

    public AssetTrayResizableHolderLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation; without a handle, the tray has no touch control.
        final View handle = findViewById(R.id.asset_tray_drag_handle);
        if (handle != null) {
            setupHandle(handle);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupHandle(@NonNull View handle) {
        handle.setOnTouchListener((view, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownRawY = event.getRawY();
                    mLastRawY = mDownRawY;
                    mDragged = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // With a slop of 8 px, a move of 5 px from the down point does nothing; past 8
                    // px the drag starts, and its first step is measured from the down point,
                    // since mLastRawY still holds it.
                    if (!mDragged && Math.abs(event.getRawY() - mDownRawY) > mTouchSlop) {
                        mDragged = true;
                    }
                    if (mDragged) {
                        // Dragging up (a smaller y) makes the tray taller.
                        setTrayHeight(Math.round(getHeight() - (event.getRawY() - mLastRawY)));
                        mLastRawY = event.getRawY();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (mDragged) {
                        onDragEnded();
                    } else {
                        // The click is reported for accessibility before the tray toggles.
                        view.performClick();
                        toggle();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (mDragged) {
                        // A cancelled drag settles like a released one; a cancelled tap does
                        // nothing.
                        onDragEnded();
                    }
                    return true;
                default:
                    return false;
            }
        });
    }

    public void setOnResizeNotification(@Nullable ResizeNotification resizeNotification) {
        mResizeNotification = resizeNotification;
    }

    /**
     * Closes the tray without telling anyone, e.g. when the screen rotated and the heights no
     * longer fit.
     */
    public void resetHeight() {
        Debug.v();
        mOpened = false;
        // mOpened is set directly, so no onClose is sent, and the height jumps without animation.
        setTrayHeight(getClosedTrayHeight());
    }

    /**
     * The user picked a tab: a closed tray opens, fully when fullscreen is set, otherwise half
     * way; an open tray stays as it is.
     */
    public void tabSelected(boolean fullscreen) {
        Debug.v("fullscreen: %b, opened: %b", fullscreen, mOpened);
        if (!mOpened) {
            animateTo(fullscreen ? getMaxTrayHeight() : getOpenTrayHeight());
            setOpened(true);
        }
    }

    /**
     * Raises the closed tray by extraHeight pixels, so that its tabs show above what covers the
     * bottom of the screen; the tray stays closed for the user.
     */
    public void popOpenAssetTray(int extraHeight) {
        Debug.v("extraHeight: %d", extraHeight);
        if (!mOpened) {
            // mOpened stays false, so the next tap opens the tray half way rather than closing it.
            animateTo(getClosedTrayHeight() + extraHeight);
        }
    }

    private void toggle() {
        if (mOpened) {
            animateTo(getClosedTrayHeight());
            setOpened(false);
        } else {
            animateTo(getOpenTrayHeight());
            setOpened(true);
        }
    }

    private void onDragEnded() {
        // With a closed height of 120, the limit is 120 + 40 = 160: a drag ending at 150 closes
        // the tray, while one ending at 200 leaves it open.
        final int height = getHeight();
        // Within a third of the closed height of closing, the tray closes.
        if (height <= getClosedTrayHeight() + getClosedTrayHeight() / 3) {
            animateTo(getClosedTrayHeight());
            setOpened(false);
        } else {
            setOpened(true);
            if (mResizeNotification != null) {
                final int parentHeight = getParentHeight();
                // With the parent at 1000 and the tray at 200, this reports 20; an unmeasured
                // parent reports 0 rather than dividing by zero. It is sent on every drag end that
                // leaves the tray open, after any onOpen.
                mResizeNotification.onResize(parentHeight > 0 ? Math.round(height * 100f / parentHeight) : 0);
            }
        }
    }

    private void setOpened(boolean opened) {
        // Only a change notifies, so repeated calls with the same state stay quiet.
        if (mOpened != opened) {
            mOpened = opened;
            if (mResizeNotification != null) {
                if (opened) {
                    mResizeNotification.onOpen();
                } else {
                    mResizeNotification.onClose();
                }
            }
        }
    }

    private void animateTo(int height) {
        // The animation starts at the current height, and each frame goes through setTrayHeight,
        // so the clamp holds throughout.
        final ValueAnimator animator = ValueAnimator.ofInt(getHeight(), height);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(getResources().getInteger(R.integer.animation_duration));
        animator.addUpdateListener(animation -> setTrayHeight((int) animation.getAnimatedValue()));
        animator.start();
    }

    private void setTrayHeight(int height) {
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            // With a closed height of 120 and a parent of 1000, 1200 becomes 1000 and 50 becomes
            // 120; without layout params nothing changes.
            layoutParams.height = Math.max(getClosedTrayHeight(), Math.min(height, getMaxTrayHeight()));
            setLayoutParams(layoutParams);
        }
    }

    private int getClosedTrayHeight() {
        return getResources().getDimensionPixelSize(R.dimen.asset_tray_height_min);
    }

    private int getOpenTrayHeight() {
        // With the parent unmeasured at 0, the open height falls back to the closed height.
        return Math.max(getClosedTrayHeight(), Math.round(getParentHeight() * OPEN_FRACTION));
    }

    private int getMaxTrayHeight() {
        final int parentHeight = getParentHeight();
        // An unmeasured parent gives no upper limit, so the min in setTrayHeight leaves the height
        // as asked.
        return parentHeight > 0 ? Math.max(getClosedTrayHeight(), parentHeight) : Integer.MAX_VALUE;
    }

    private int getParentHeight() {
        final ViewParent parent = getParent();
        return parent instanceof View ? ((View) parent).getHeight() : 0;
    }
}
