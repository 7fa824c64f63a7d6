/*
 * Draws a percentage as a clockwise arc from twelve o'clock over a full background circle,
 * optionally on a filled disc. The circle is square and centred within the padding. The
 * constructor reads colours and stroke width from XML attributes, with defaults in code.
 * setProgress either sets mProgress at once or runs a ValueAnimator that updates it each frame.
 * onDraw clamps it to 0..100 when turning it into a sweep angle. Only one animator is kept at a
 * time, and it is stopped when the view leaves the window.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

/**
 * A ring that fills clockwise from the top with a progress in percent, drawn over a background
 * ring and an optional filled disc. Progress above 100 draws a full ring. The colours and the
 * stroke width come from the ProgressRing styleable; a disabled ring uses its disabled colour.
 */
public class ProgressRing extends View {

    private static final long ANIMATION_DURATION_MS = 600;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mForegroundRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingBounds = new RectF();

    private int mBackgroundRingColor;
    private int mDisabledBackgroundRingColor;

    /**
     * The progress drawn, in percent.
     */
    private float mProgress;
    @Nullable
    private ValueAnimator mAnimator;

    public ProgressRing(Context context) {
        this(context, null);
    }

    public ProgressRing(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressRing(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float density = getResources().getDisplayMetrics().density;
        // 0 means no fill; onDraw skips the disc for that value, so a fully transparent fill never
        // draws one.
        int fillColor = 0;
        mBackgroundRingColor = ContextCompat.getColor(context, R.color.mastery_grey_xlight);
        mDisabledBackgroundRingColor = mBackgroundRingColor;
        int foregroundRingColor = ContextCompat.getColor(context, R.color.mastery_green);
        // Default stroke of 8dp, in pixels.
        float stroke = 8 * density;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressRing, defStyleAttr, 0);
        try {
            fillColor = typedArray.getColor(R.styleable.ProgressRing_background_fill_color, fillColor);
            mBackgroundRingColor = typedArray.getColor(R.styleable.ProgressRing_background_ring_color, mBackgroundRingColor);
            // Without its own attribute, the disabled colour falls back to the normal ring colour,
            // even a customised one, so the ring then looks the same when disabled.
            mDisabledBackgroundRingColor = typedArray.getColor(R.styleable.ProgressRing_disabled_background_ring_color, mBackgroundRingColor);
            foregroundRingColor = typedArray.getColor(R.styleable.ProgressRing_foreground_ring_color, foregroundRingColor);
            stroke = typedArray.getDimension(R.styleable.ProgressRing_stroke, stroke);
        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            typedArray.recycle();
        }

        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(fillColor);

        mBackgroundRingPaint.setStyle(Paint.Style.STROKE);
        mBackgroundRingPaint.setStrokeWidth(stroke);

        mForegroundRingPaint.setStyle(Paint.Style.STROKE);
        mForegroundRingPaint.setStrokeWidth(stroke);
        // Round caps give the arc rounded ends; the background ring is closed and needs none.
        mForegroundRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mForegroundRingPaint.setColor(foregroundRingColor);
    }

    /**
     * Sets the progress in percent, for example 75f for three quarters.
     *
     * @param animate Whether the ring sweeps from its current progress to the new one.
     */
    public void setProgress(float percent, boolean animate) {
        if (mAnimator != null) {
            // A running animation is cancelled first so two animators never write mProgress at
            // once; cancel leaves mProgress at the last frame's value.
            mAnimator.cancel();
            mAnimator = null;
        }
        if (animate) {
            // Starts from the value currently drawn, so an animation that interrupts another
            // carries on from where the first one stopped.
            mAnimator = ValueAnimator.ofFloat(mProgress, percent);
            mAnimator.setDuration(ANIMATION_DURATION_MS);
            mAnimator.setInterpolator(new DecelerateInterpolator());
            mAnimator.addUpdateListener(animation -> {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            });
            mAnimator.start();
        } else {
            mProgress = percent;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frame updates to a detached view; mProgress keeps the last animated value rather
        // than the target.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // The stroke is centred on the oval's edge, so the bounds are inset by half the stroke to
        // keep it inside the view: a 100px view with an 8px stroke gives bounds from 4 to 96.
        float halfStroke = mBackgroundRingPaint.getStrokeWidth() / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller side sets the diameter, and the circle is centred along the longer side.
        float diameter = Math.min(width, height);
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        mRingBounds.set(left + halfStroke, top + halfStroke, left + diameter - halfStroke, top + diameter - halfStroke);

        if (mFillPaint.getColor() != 0) {
            canvas.drawOval(mRingBounds, mFillPaint);
        }

        // The colour is picked at draw time, so setEnabled takes effect on the next redraw.
        mBackgroundRingPaint.setColor(isEnabled() ? mBackgroundRingColor : mDisabledBackgroundRingColor);
        canvas.drawOval(mRingBounds, mBackgroundRingPaint);

        // Clamping maps 75 to 270 degrees, anything above 100 to a full circle and negative values
        // to no arc.
        float sweep = 360f * Math.max(0f, Math.min(mProgress, 100f)) / 100f;
        if (sweep > 0) {
            // Starts at twelve o'clock.
            canvas.drawArc(mRingBounds, -90f, sweep, false, mForegroundRingPaint);
        }
    }
}
