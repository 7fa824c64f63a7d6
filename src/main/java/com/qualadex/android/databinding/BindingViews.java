package com.qualadex.android.databinding;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/**
 * The view lookup that the hand-written binding classes of this package share.
 */
final class BindingViews {

    private BindingViews() {
    }

    /**
     * Finds the view with the given id below root (or root itself), failing as generated bindings
     * do when the layout lacks it.
     */
    @NonNull
    static <T extends View> T require(@NonNull View root, @IdRes int id) {
        T view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
