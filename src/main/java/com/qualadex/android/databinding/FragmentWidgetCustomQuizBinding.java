/*
 * Inflates the custom quiz widget layout, binds its content holder, and wraps the two included
 * cards, create quiz and view quiz list, in WidgetCustomQuizCardBinding. Unlike the other bindings
 * here, it does not implement ViewBinding and does its own lookups with findViewById. Its bind
 * method is public, so it can also bind a view inflated elsewhere.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;

/**
 * View binding of layout/fragment_widget_custom_quiz.xml: the widget's content holder and its two
 * included cards, "create quiz" and "view quiz list".
 */
public final class FragmentWidgetCustomQuizBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout customQuizWidget;

    @NonNull
    public final WidgetCustomQuizCardBinding createQuiz;

    @NonNull
    public final WidgetCustomQuizCardBinding viewQuizList;

    private FragmentWidgetCustomQuizBinding(@NonNull LinearLayout rootView,
                                            @NonNull LinearLayout customQuizWidget,
                                            @NonNull WidgetCustomQuizCardBinding createQuiz,
                                            @NonNull WidgetCustomQuizCardBinding viewQuizList) {
        this.rootView = rootView;
        this.customQuizWidget = customQuizWidget;
        this.createQuiz = createQuiz;
        this.viewQuizList = viewQuizList;
    }

    /**
     * This is not an override, because the class does not implement ViewBinding. Callers cannot
     * pass this binding where a ViewBinding is expected.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentWidgetCustomQuizBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentWidgetCustomQuizBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_widget_custom_quiz, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentWidgetCustomQuizBinding bind(@NonNull View rootView) {
        LinearLayout customQuizWidget = rootView.findViewById(R.id.custom_quiz_widget);
        View createQuiz = rootView.findViewById(R.id.create_quiz);
        View viewQuizList = rootView.findViewById(R.id.view_quiz_list);
        // All three lookups run before this one check. Any missing id throws NullPointerException
        // naming only the root view, so the message does not say which of the three ids is absent.
        if (customQuizWidget == null || createQuiz == null || viewQuizList == null) {
            throw new NullPointerException("Missing required view in fragment_widget_custom_quiz: " + rootView);
        }
        // Both cards go through the same WidgetCustomQuizCardBinding.bind, so each included layout
        // must carry the ids that method needs.
        return new FragmentWidgetCustomQuizBinding((LinearLayout) rootView, customQuizWidget,
                WidgetCustomQuizCardBinding.bind(createQuiz), WidgetCustomQuizCardBinding.bind(viewQuizList));
    }
}
