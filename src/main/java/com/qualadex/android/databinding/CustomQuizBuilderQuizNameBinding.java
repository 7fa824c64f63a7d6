package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * View binding of layout/custom_quiz_builder_quiz_name.xml, the quiz name field of builder step
 * three (inflated from a stub); written by hand in the form view binding generates.
 */
public final class CustomQuizBuilderQuizNameBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText testName;

    private CustomQuizBuilderQuizNameBinding(@NonNull LinearLayout rootView, @NonNull EditText testName) {
        this.rootView = rootView;
        this.testName = testName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomQuizBuilderQuizNameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomQuizBuilderQuizNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                           boolean attachToParent) {
        View root = inflater.inflate(R.layout.custom_quiz_builder_quiz_name, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the layout's views below rootView, e.g. the view a ViewStub has just inflated.
     */
    @NonNull
    public static CustomQuizBuilderQuizNameBinding bind(@NonNull View rootView) {
        return new CustomQuizBuilderQuizNameBinding((LinearLayout) rootView,
                BindingViews.require(rootView, R.id.test_name));
    }
}
