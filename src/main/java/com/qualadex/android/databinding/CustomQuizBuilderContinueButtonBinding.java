package com.qualadex.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * View binding of layout/custom_quiz_builder_continue_button.xml, the footer that
 * fragment_custom_quiz_builder_step.xml includes as {@code continueButtonHolder}; written by hand
 * in the form view binding generates.
 */
public final class CustomQuizBuilderContinueButtonBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout continueButton;

    @NonNull
    public final TextView continueText;

    @NonNull
    public final TextView continueCount;

    private CustomQuizBuilderContinueButtonBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout continueButton,
                                                   @NonNull TextView continueText, @NonNull TextView continueCount) {
        this.rootView = rootView;
        this.continueButton = continueButton;
        this.continueText = continueText;
        this.continueCount = continueCount;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomQuizBuilderContinueButtonBinding bind(@NonNull View rootView) {
        return new CustomQuizBuilderContinueButtonBinding((FrameLayout) rootView,
                BindingViews.require(rootView, R.id.continue_button),
                BindingViews.require(rootView, R.id.continue_text),
                BindingViews.require(rootView, R.id.continue_count));
    }
}
