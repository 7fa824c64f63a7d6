package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * View binding of layout/custom_quiz_builder_title_item.xml, a section title row of the step-three
 * summary; written by hand in the form view binding generates. The root is the title itself.
 */
public final class CustomQuizBuilderTitleItemBinding implements ViewBinding {

    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView title;

    private CustomQuizBuilderTitleItemBinding(@NonNull TextView rootView, @NonNull TextView title) {
        this.rootView = rootView;
        this.title = title;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomQuizBuilderTitleItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomQuizBuilderTitleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                            boolean attachToParent) {
        View root = inflater.inflate(R.layout.custom_quiz_builder_title_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        TextView title = (TextView) root;
        return new CustomQuizBuilderTitleItemBinding(title, title);
    }
}
