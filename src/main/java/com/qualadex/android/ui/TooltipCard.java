/*
 * Builds a dark info card entirely from XML. The constructor inflates the card's layout into
 * itself and reads the icon, title and text attributes once. It then fills the views, hiding each
 * part that is absent. There are no setters, so the content can't change after inflation.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

/**
 * A dark card with an icon, a title and a text, declared in layouts with the TooltipCard
 * attributes (icon, title, text); used for hints shown over a screen.
 */
public class TooltipCard extends CardView {

    public TooltipCard(Context context) {
        this(context, null);
    }

    public TooltipCard(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TooltipCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_tooltip_card, this, true);
        setCardBackgroundColor(ContextCompat.getColor(context, R.color.mastery_navy));

        Drawable icon;
        CharSequence title;
        CharSequence text;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TooltipCard, defStyleAttr, 0);
        try {
            icon = typedArray.getDrawable(R.styleable.TooltipCard_icon);
            title = typedArray.getText(R.styleable.TooltipCard_title);
            text = typedArray.getText(R.styleable.TooltipCard_text);
        } finally {
            // Recycled in finally even when reading an attribute throws; the values are already
            // held in locals.
            typedArray.recycle();
        }

        ImageView iconView = findViewById(R.id.tooltip_icon);
        iconView.setImageDrawable(icon);
        // A card declared without an icon collapses the icon view, so it takes no space.
        iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        setText(findViewById(R.id.tooltip_title), title);
        setText(findViewById(R.id.tooltip_text), text);
    }

    private static void setText(TextView textView, @Nullable CharSequence text) {
        textView.setText(text);
        // Visibility follows the text, so an empty title or text leaves no gap.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
