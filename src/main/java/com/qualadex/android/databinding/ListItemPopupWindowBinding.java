/*
 * Inflates the row options popup and exposes its title and the LinearLayout that holds its
 * entries. It follows the same pattern as the row binding: inflate, then fetch each child from the
 * root by id.
 */
package com.qualadex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * View binding of layout/list_item_popup_window.xml, the options popup of a list row.
 */
public final class ListItemPopupWindowBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final LinearLayout itemsHolder;

    private ListItemPopupWindowBinding(@NonNull View rootView, @NonNull TextView title, @NonNull LinearLayout itemsHolder) {
        this.rootView = rootView;
        this.title = title;
        this.itemsHolder = itemsHolder;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemPopupWindowBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the popup root's layout params from its XML are dropped.
        View root = inflater.inflate(R.layout.list_item_popup_window, null, false);
        return new ListItemPopupWindowBinding(root, BindingViews.require(root, R.id.title),
                BindingViews.require(root, R.id.items_holder));
    }
}
