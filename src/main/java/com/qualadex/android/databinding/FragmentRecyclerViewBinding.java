/*
 * Inflates a layout that has a single RecyclerView under a FrameLayout root and binds that list.
 * Both inflate overloads end in the three-argument one. That overload inflates unattached and adds
 * the root to the parent only when asked, then bind casts the root and looks up the list by id.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * View binding of layout/fragment_recycler_view.xml, written by hand in the form view binding
 * generates: one field for each view the code reads.
 */
public final class FragmentRecyclerViewBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private FragmentRecyclerViewBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from one and stays detached until a
        // caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRecyclerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        // Passing false and calling addView below means attachToParent true needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.fragment_recycler_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    private static FragmentRecyclerViewBinding bind(@NonNull View rootView) {
        return new FragmentRecyclerViewBinding((FrameLayout) rootView,
                BindingViews.require(rootView, R.id.recycler_view));
    }
}
