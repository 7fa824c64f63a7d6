/*
 * A single row of the overall performance widget, built in code. The constructor inflates the
 * row's children into a horizontal, vertically centred LinearLayout and sets full-width layout
 * params. setData fills the icon, label and value and returns the view, so the row can be created
 * and added in one expression.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

/**
 * One statistic row of the overall performance widget: a tinted icon, a label and a value.
 */
public class WidgetPerformanceOverallItemView extends LinearLayout {

    private final ImageView mIconView;
    private final TextView mLabelView;
    private final TextView mValueView;

    public WidgetPerformanceOverallItemView(Context context) {
        this(context, null);
    }

    public WidgetPerformanceOverallItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Default params for when the row is added without its own; addView with explicit params
        // replaces them.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_widget_performance_overall_item, this, true);
        mIconView = findViewById(R.id.performance_item_icon);
        mLabelView = findViewById(R.id.performance_item_label);
        mValueView = findViewById(R.id.performance_item_value);
    }

    /**
     * Fills the row.
     *
     * @param key   Identifies the statistic; kept as the view's tag.
     * @param label The label's string resource.
     * @param icon  The icon's drawable resource.
     * @param color The colour resource for the icon tint and the value.
     * @param value The formatted value.
     * @return This view, to be added to its holder.
     */
    @NonNull
    public WidgetPerformanceOverallItemView setData(@NonNull String key, @StringRes int label, @DrawableRes int icon, @ColorRes int color, @Nullable String value) {
        // With the key as its tag, a holder can find this row again with findViewWithTag.
        setTag(key);
        // Resolved once, then used both for the icon tint and for the value's text colour.
        int colorValue = ContextCompat.getColor(getContext(), color);
        mIconView.setImageResource(icon);
        mIconView.setImageTintList(ColorStateList.valueOf(colorValue));
        mLabelView.setText(label);
        mValueView.setText(value);
        mValueView.setTextColor(colorValue);
        // Screen readers hear the label, then the value; a null value leaves just the label and a
        // trailing space.
        setContentDescription(getContext().getString(label) + " " + (value != null ? value : ""));
        return this;
    }
}
