/*
 * Inflates the bottom sheet frame layout and keeps its root, close button and content container so
 * a sheet can reach them without further lookups. Either inflate overload inflates the layout
 * unattached and adds it to the parent when asked. It then looks up both views by id through
 * BindingViews.require and hands them to the private constructor.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * View binding of layout/fragment_bottom_sheet_modal.xml, the frame of every bottom sheet: a close
 * button (hidden until a sheet shows it) above the container the sheet's own layout goes into;
 * written by hand in the form view binding generates.
 */
public final class FragmentBottomSheetModalBinding implements ViewBinding {

    /**
     * getRoot returns this typed as LinearLayout. The layout's root element must stay a
     * LinearLayout, or the cast in inflate throws ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView btnClose;

    @NonNull
    public final FrameLayout container;

    private FragmentBottomSheetModalBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnClose,
                                            @NonNull FrameLayout container) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.container = container;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBottomSheetModalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBottomSheetModalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                          boolean attachToParent) {
        // Passing false here and adding the view below lets the parent supply layout params
        // without being attached during inflation. When attachToParent is true, parent must not be
        // null, or the addView call throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_bottom_sheet_modal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentBottomSheetModalBinding((LinearLayout) root,
                BindingViews.require(root, R.id.btn_close),
                BindingViews.require(root, R.id.container));
    }
}
