/*
 * Inflates the builder step screen and binds its views, two of them wrapped in bindings of their
 * own. inflate inflates the layout unattached, adds it to the parent when asked, and then bind
 * looks up each view by id through BindingViews.require. The header and continue button views go
 * to CustomQuizBuilderHeaderBinding.bind and CustomQuizBuilderContinueButtonBinding.bind, so those
 * included layouts must carry whatever ids those methods need. Every field is final and set once
 * in the private constructor.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * View binding of layout/fragment_custom_quiz_builder_step.xml, the screen of every step of the
 * custom quiz builder; written by hand in the form view binding generates. The two stubs are
 * inflated by step three only.
 */
public final class FragmentCustomQuizBuilderStepBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CustomQuizBuilderHeaderBinding header;

    /**
     * A ViewStub is swapped out of the hierarchy when it inflates, so this field keeps pointing at
     * the stub and not at the view it becomes. Code that needs the inflated view must keep what
     * the stub's inflate call returns.
     */
    @NonNull
    public final ViewStub testNameHolder;

    /**
     * Like testNameHolder, this is a reference to the stub only. A second inflate call on it
     * throws, because the stub has already left its parent.
     */
    @NonNull
    public final ViewStub additionalOptions;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final CustomQuizBuilderContinueButtonBinding continueButtonHolder;

    @NonNull
    public final ProgressBar progressBar;

    private FragmentCustomQuizBuilderStepBinding(@NonNull FrameLayout rootView,
                                                 @NonNull CustomQuizBuilderHeaderBinding header,
                                                 @NonNull ViewStub testNameHolder,
                                                 @NonNull ViewStub additionalOptions,
                                                 @NonNull RecyclerView recyclerView,
                                                 @NonNull CustomQuizBuilderContinueButtonBinding continueButtonHolder,
                                                 @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.header = header;
        this.testNameHolder = testNameHolder;
        this.additionalOptions = additionalOptions;
        this.recyclerView = recyclerView;
        this.continueButtonHolder = continueButtonHolder;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCustomQuizBuilderStepBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCustomQuizBuilderStepBinding inflate(@NonNull LayoutInflater inflater,
                                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // With false, the parent only supplies layout params. The addView call below does the
        // attaching, which needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_custom_quiz_builder_step, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    private static FragmentCustomQuizBuilderStepBinding bind(@NonNull View rootView) {
        // Arguments must follow the constructor's parameter order. testNameHolder and
        // additionalOptions are both ViewStub, so swapping their two lines would compile and still
        // bind each field to the other stub.
        return new FragmentCustomQuizBuilderStepBinding((FrameLayout) rootView,
                CustomQuizBuilderHeaderBinding.bind(BindingViews.require(rootView, R.id.header)),
                BindingViews.require(rootView, R.id.test_name_holder),
                BindingViews.require(rootView, R.id.additional_options),
                BindingViews.require(rootView, R.id.recycler_view),
                CustomQuizBuilderContinueButtonBinding.bind(BindingViews.require(rootView, R.id.continue_button_holder)),
                BindingViews.require(rootView, R.id.progress_bar));
    }
}
