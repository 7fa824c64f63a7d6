/*
 * Inflates the list row layout and keeps direct references to its root LinearLayout and its six
 * child views, so row code reads them as fields instead of looking each one up. Both inflate
 * overloads take one path: the layout is inflated without attaching, added to the parent only on
 * request, and each child is fetched from the root by its id through BindingViews.require.
 * Instances come only from there, since the constructor is private.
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
import androidx.viewbinding.ViewBinding;

import com.qualadex.android.R;

/**
 * View binding of layout/list_item.xml, the list row that BaseListItemViewHolder drives (icon,
 * title, description, count, lock icon and options menu); written by hand in the form view binding
 * generates.
 */
public final class ListItemBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView count;

    @NonNull
    public final ImageView lockIcon;

    @NonNull
    public final ImageView optionsMenu;

    private ListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView title,
                            @NonNull TextView description, @NonNull TextView count, @NonNull ImageView lockIcon,
                            @NonNull ImageView optionsMenu) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.count = count;
        this.lockIcon = lockIcon;
        this.optionsMenu = optionsMenu;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent means the row's layout parameters from its XML root are not
        // applied until the row is added to some parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // Inflating with attachToParent false and adding the view afterwards lets the parent still
        // generate layout params, while the binding gets the row root; inflating with attach true
        // would return the parent instead.
        View root = inflater.inflate(R.layout.list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast holds only while the layout's root is a LinearLayout; any other root type
        // throws ClassCastException here.
        return new ListItemBinding((LinearLayout) root,
                BindingViews.require(root, R.id.icon),
                BindingViews.require(root, R.id.title),
                BindingViews.require(root, R.id.description),
                BindingViews.require(root, R.id.count),
                BindingViews.require(root, R.id.lock_icon),
                BindingViews.require(root, R.id.options_menu));
    }
}
