package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;
import com.qualadex.android.R;

/**
 * View binding of layout/custom_quiz_builder_additional_options.xml, the question count and
 * tutor/test mode of builder step three (inflated from a stub); written by hand in the form view
 * binding generates.
 */
public final class CustomQuizBuilderAdditionalOptionsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView maxQuestions;

    @NonNull
    public final Slider questionsSlider;

    @NonNull
    public final TextView timeEstimate;

    @NonNull
    public final MaterialButtonToggleGroup testTypeGroup;

    @NonNull
    public final MaterialButton tutorButton;

    @NonNull
    public final MaterialButton testButton;

    @NonNull
    public final TextView testTypeDescription;

    @NonNull
    public final TextView editQuestionPool;

    private CustomQuizBuilderAdditionalOptionsBinding(@NonNull LinearLayout rootView, @NonNull TextView maxQuestions,
                                                      @NonNull Slider questionsSlider, @NonNull TextView timeEstimate,
                                                      @NonNull MaterialButtonToggleGroup testTypeGroup,
                                                      @NonNull MaterialButton tutorButton,
                                                      @NonNull MaterialButton testButton,
                                                      @NonNull TextView testTypeDescription,
                                                      @NonNull TextView editQuestionPool) {
        this.rootView = rootView;
        this.maxQuestions = maxQuestions;
        this.questionsSlider = questionsSlider;
        this.timeEstimate = timeEstimate;
        this.testTypeGroup = testTypeGroup;
        this.tutorButton = tutorButton;
        this.testButton = testButton;
        this.testTypeDescription = testTypeDescription;
        this.editQuestionPool = editQuestionPool;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomQuizBuilderAdditionalOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomQuizBuilderAdditionalOptionsBinding inflate(@NonNull LayoutInflater inflater,
                                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.custom_quiz_builder_additional_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the layout's views below rootView, e.g. the view a ViewStub has just inflated.
     */
    @NonNull
    public static CustomQuizBuilderAdditionalOptionsBinding bind(@NonNull View rootView) {
        return new CustomQuizBuilderAdditionalOptionsBinding((LinearLayout) rootView,
                BindingViews.require(rootView, R.id.max_questions),
                BindingViews.require(rootView, R.id.questions_slider),
                BindingViews.require(rootView, R.id.time_estimate),
                BindingViews.require(rootView, R.id.test_type_group),
                BindingViews.require(rootView, R.id.tutor_button),
                BindingViews.require(rootView, R.id.test_button),
                BindingViews.require(rootView, R.id.test_type_description),
                BindingViews.require(rootView, R.id.edit_question_pool));
    }
}
