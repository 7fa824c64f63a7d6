/*
 * A vertical LinearLayout inflates a title, a number line and a holder, and places a BarView in
 * the holder to draw the bar. Callers pick one colour or three with setColors, then pass matching
 * counts to updateProgressBar. BarView turns the counts into fractions of the total and draws them
 * in order from the start edge, animating from the old fractions to the new ones when asked. The
 * title and number stay hidden until updateTitle or updateProgressNumber shows them.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

/**
 * Horizontal progress bar with an optional title and "x / y" number above it. The bar shows one
 * coloured part (progress of a total) or several (for example red, yellow and green tag counts of
 * a total) over a grey track.
 */
public class ProgressMeter extends LinearLayout {

    private static final long ANIMATION_DURATION_MS = 300;

    private final TextView mTitleView;
    private final TextView mNumberView;
    private final BarView mBarView;
    private final boolean mShowProgressNumbers;

    public ProgressMeter(Context context) {
        this(context, null);
    }

    public ProgressMeter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressMeter);
        try {
            // Read before inflating; it defaults to true, so numbers show unless the layout turns
            // them off.
            mShowProgressNumbers = typedArray.getBoolean(R.styleable.ProgressMeter_show_progress_numbers, true);
        } finally {
            typedArray.recycle();
        }

        LayoutInflater.from(context).inflate(R.layout.view_progress_meter, this, true);
        mTitleView = findViewById(R.id.progress_meter_title);
        mNumberView = findViewById(R.id.progress_meter_number);
        ViewGroup barHolder = findViewById(R.id.progress_meter_bar);
        mBarView = new BarView(context);
        barHolder.addView(mBarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Both text lines start hidden, and the bar starts with the single accent colour until
        // setColors is called.
        mTitleView.setVisibility(GONE);
        mNumberView.setVisibility(GONE);
        setColors(context, R.color.accent_one);
    }

    /**
     * Shows the title above the bar, or hides it when empty.
     */
    public void updateTitle(@Nullable String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    /**
     * Uses one colour for the progress part.
     */
    public void setColors(@NonNull Context context, @ColorRes int progressColor) {
        mBarView.setColors(ContextCompat.getColor(context, progressColor));
    }

    /**
     * Uses three colours for the red, yellow and green parts, in that order.
     */
    public void setColors(@NonNull Context context, @ColorRes int redColor, @ColorRes int yellowColor, @ColorRes int greenColor) {
        mBarView.setColors(ContextCompat.getColor(context, redColor),
                ContextCompat.getColor(context, yellowColor),
                ContextCompat.getColor(context, greenColor));
    }

    /**
     * Shows "current / total" above the bar, when the meter shows progress numbers.
     */
    public void updateProgressNumber(int current, int total) {
        mNumberView.setText(getContext().getString(R.string.progress_number_x_x, current, total));
        // The text is set either way, but the line appears only if the show_progress_numbers
        // attribute allows it.
        mNumberView.setVisibility(mShowProgressNumbers ? VISIBLE : GONE);
    }

    /**
     * One part: progress of total.
     */
    public void updateProgressBar(boolean animate, int total, int progress) {
        mBarView.setParts(animate, total, progress);
    }

    /**
     * Three parts: the red, yellow and green counts of total, drawn in that order.
     */
    public void updateProgressBar(boolean animate, int total, int red, int yellow, int green) {
        mBarView.setParts(animate, total, red, yellow, green);
    }

    /**
     * Draws the track and the coloured parts side by side from the start edge.
     */
    private static class BarView extends View {

        private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mPartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mRect = new RectF();

        /**
         * Colour of each part by index; parts beyond the array's end reuse its last colour.
         */
        private int[] mColors = new int[0];
        /**
         * Fraction of the total for each part, as drawn.
         */
        private float[] mFractions = new float[0];
        /**
         * The transition started by setParts; it is cancelled whenever a new one starts or the
         * view is detached.
         */
        @Nullable
        private ValueAnimator mAnimator;

        BarView(Context context) {
            super(context);
            mTrackPaint.setColor(ContextCompat.getColor(context, R.color.mastery_grey_xlight));
        }

        void setColors(int... colors) {
            mColors = colors;
            invalidate();
        }

        void setParts(boolean animate, int total, int... counts) {
            final float[] target = new float[counts.length];
            for (int i = 0; i < counts.length; i++) {
                // Each count becomes a share of the total, never below 0. For example, total 10
                // with counts 2, 3 and 5 gives 0.2, 0.3 and 0.5. A total of 0 or less makes every
                // part empty instead of dividing by it.
                target[i] = total > 0 ? Math.max(0f, (float) counts[i] / total) : 0f;
            }
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
            // Animates only when the number of parts is unchanged, because start and target are
            // paired by index. The first call, when no fractions exist yet, and a switch between
            // one and three parts both jump directly.
            if (animate && mFractions.length == target.length) {
                // Starts from the fractions as currently drawn, so a call during a running
                // animation continues from where the bar is.
                final float[] start = mFractions.clone();
                mAnimator = ValueAnimator.ofFloat(0f, 1f);
                mAnimator.setDuration(ANIMATION_DURATION_MS);
                mAnimator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    // A new array on each frame leaves the start and target arrays untouched for
                    // the frames that follow.
                    float[] fractions = new float[target.length];
                    for (int i = 0; i < target.length; i++) {
                        fractions[i] = start[i] + (target[i] - start[i]) * value;
                    }
                    mFractions = fractions;
                    invalidate();
                });
                mAnimator.start();
            } else {
                mFractions = target;
                invalidate();
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Stops the animator so it no longer invalidates a detached view.
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
        }

        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            super.onDraw(canvas);
            float width = getWidth();
            float height = getHeight();
            // Half the height as corner radius gives a pill shape, and each part gets the same
            // rounding.
            float radius = height / 2;

            mRect.set(0, 0, width, height);
            canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);

            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float offset = 0;
            for (int i = 0; i < mFractions.length && offset < width; i++) {
                // Parts sit end to end, and the width clips what is left. On a 200 pixel bar with
                // fractions 0.6 and 0.6, the first part is 120 wide and the second only 80, and
                // the loop then stops.
                float partWidth = Math.min(width - offset, width * mFractions[i]);
                if (partWidth <= 0) {
                    continue;
                }
                // With no colours the paint gets 0, which is fully transparent; with one colour
                // and three parts, all three use it.
                mPartPaint.setColor(mColors.length == 0 ? 0 : mColors[Math.min(i, mColors.length - 1)]);
                if (rtl) {
                    // In right-to-left layouts the rectangle is mirrored, so the parts grow from
                    // the right edge.
                    mRect.set(width - offset - partWidth, 0, width - offset, height);
                } else {
                    mRect.set(offset, 0, offset + partWidth, height);
                }
                canvas.drawRoundRect(mRect, radius, radius, mPartPaint);
                offset += partWidth;
            }
        }
    }
}
