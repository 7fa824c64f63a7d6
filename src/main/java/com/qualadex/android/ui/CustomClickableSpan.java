/*
 * A ClickableSpan that forwards taps to a stored View.OnClickListener and paints its text in a
 * colour resolved from a resource when the span is built.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * A link inside a text, drawn in the given colour, that calls the listener when tapped. The text
 * view needs a LinkMovementMethod for the taps to arrive.
 */
public class CustomClickableSpan extends ClickableSpan {

    private final int mColor;
    private final View.OnClickListener mOnClickListener;

    public CustomClickableSpan(@NonNull Context context, @ColorRes int colorResId, @NonNull View.OnClickListener onClickListener) {
        // Resolved once here, so the span keeps this colour for its whole life.
        mColor = ContextCompat.getColor(context, colorResId);
        mOnClickListener = onClickListener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        mOnClickListener.onClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        // The superclass sets the link colour and underline; only the colour is then replaced, so
        // the underline stays.
        super.updateDrawState(textPaint);
        textPaint.setColor(mColor);
    }
}
