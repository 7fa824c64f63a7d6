/*
 * Inflates the subject picker layout and keeps its icon, title, list and two text actions as final
 * fields. Both inflate overloads end in the three-argument one. That overload inflates the layout
 * unattached, adds the root to the parent when asked, and looks up the five views by id through
 * BindingViews.require in constructor order.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * View binding of layout/fragment_custom_quiz_subjects.xml, the subject picker sheet of the custom
 * quiz builder; written by hand in the form view binding generates.
 */
public final class FragmentCustomQuizSubjectsBinding implements ViewBinding {

    /**
     * Held as LinearLayout because inflate casts the inflated root to that type. Changing the
     * layout's root element makes that cast throw ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView headerTitle;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView clearAll;

    @NonNull
    public final TextView selectSubjects;

    private FragmentCustomQuizSubjectsBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
                                              @NonNull TextView headerTitle, @NonNull RecyclerView recyclerView,
                                              @NonNull TextView clearAll, @NonNull TextView selectSubjects) {
        this.rootView = rootView;
        this.icon = icon;
        this.headerTitle = headerTitle;
        this.recyclerView = recyclerView;
        this.clearAll = clearAll;
        this.selectSubjects = selectSubjects;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCustomQuizSubjectsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCustomQuizSubjectsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                            boolean attachToParent) {
        // The parent, if given, only supplies layout params here. Attaching happens in the addView
        // call below, which needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_custom_quiz_subjects, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // headerTitle, clearAll and selectSubjects are all TextView. Their position against the
        // constructor parameters is the only thing that ties each field to its id, so a swap would
        // still run but bind the wrong views.
        return new FragmentCustomQuizSubjectsBinding((LinearLayout) root,
                BindingViews.require(root, R.id.icon),
                BindingViews.require(root, R.id.header_title),
                BindingViews.require(root, R.id.recycler_view),
                BindingViews.require(root, R.id.clear_all),
                BindingViews.require(root, R.id.select_subjects));
    }
}
