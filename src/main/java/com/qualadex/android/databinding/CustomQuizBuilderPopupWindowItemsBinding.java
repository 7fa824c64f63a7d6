package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * View binding of layout/custom_quiz_builder_popup_window_items.xml, the "subjects" and "remove"
 * entries of a summary row's popup. The layout's root is a merge tag, so, as view binding does for
 * such layouts, it is inflated straight into a parent, which is then its root.
 */
public final class CustomQuizBuilderPopupWindowItemsBinding implements ViewBinding {

    @NonNull
    private final ViewGroup rootView;

    @NonNull
    public final TextView subjects;

    @NonNull
    public final TextView remove;

    private CustomQuizBuilderPopupWindowItemsBinding(@NonNull ViewGroup rootView, @NonNull TextView subjects,
                                                     @NonNull TextView remove) {
        this.rootView = rootView;
        this.subjects = subjects;
        this.remove = remove;
    }

    @Override
    @NonNull
    public ViewGroup getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomQuizBuilderPopupWindowItemsBinding inflate(@NonNull LayoutInflater inflater,
                                                                   @NonNull ViewGroup parent) {
        inflater.inflate(R.layout.custom_quiz_builder_popup_window_items, parent);
        return new CustomQuizBuilderPopupWindowItemsBinding(parent,
                BindingViews.require(parent, R.id.subjects),
                BindingViews.require(parent, R.id.remove));
    }
}
