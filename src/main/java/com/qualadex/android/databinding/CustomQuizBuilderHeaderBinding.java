package com.qualadex.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * View binding of layout/custom_quiz_builder_header.xml, the header that
 * fragment_custom_quiz_builder_step.xml includes as {@code header}; written by hand in the form
 * view binding generates.
 */
public final class CustomQuizBuilderHeaderBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backIcon;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final TextView step;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    private CustomQuizBuilderHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView backIcon,
                                           @NonNull ImageView closeIcon, @NonNull TextView step,
                                           @NonNull TextView title, @NonNull TextView subtitle) {
        this.rootView = rootView;
        this.backIcon = backIcon;
        this.closeIcon = closeIcon;
        this.step = step;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomQuizBuilderHeaderBinding bind(@NonNull View rootView) {
        return new CustomQuizBuilderHeaderBinding((LinearLayout) rootView,
                BindingViews.require(rootView, R.id.back_icon),
                BindingViews.require(rootView, R.id.close_icon),
                BindingViews.require(rootView, R.id.step),
                BindingViews.require(rootView, R.id.title),
                BindingViews.require(rootView, R.id.subtitle));
    }
}
