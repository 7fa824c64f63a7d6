/*
 * Feeds a RecyclerView with navigation items and picks one of two row layouts from the widget type
 * string given to the constructor. setNavigationItemAssets replaces the whole list and triggers a
 * full refresh. When bound, each holder reads its own item from the adapter's list at its binding
 * position. Tapping a row opens that item's screen through FragmentFactory, then sends a selection
 * analytics event with the item, its group and the widget type. The click handlers cast the
 * context to Activity, so the adapter must be built with an Activity context.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.viewholder.ViewHolderBinder;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Starts as an empty list, so getItemCount returns 0 until data is set.
     * setNavigationItemAssets replaces the reference rather than copying the list.
     */
    private ArrayList<NavigationItemAsset> mNavigationItemAssets = new ArrayList<>();
    /**
     * Decides the row layout in onCreateViewHolder and is also sent as the widget type property
     * with every selection event.
     */
    private final String mWidgetType;

    public WidgetAdapter(@NonNull Context context, String widgetType) {
        super();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mWidgetType = widgetType;
    }

    /**
     * Keys come from string resources. The group name is added only when AssetHelper returns a
     * group for the item's group id, so an unknown group produces an event without that key.
     */
    private void sendSelectedItemAnalytics(@NonNull NavigationItemAsset navigationItemAsset) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_nav_item_id), String.valueOf(navigationItemAsset.getId()));
        properties.put(mContext.getString(R.string.property_nav_item_name), navigationItemAsset.getName());
        properties.put(mContext.getString(R.string.property_nav_group_id), String.valueOf(navigationItemAsset.getNavigationGroupId()));
        properties.put(mContext.getString(R.string.property_widget_type), mWidgetType);
        final NavigationGroupAsset navigationGroupAsset = AssetHelper.loadNavigationGroup(mContext, navigationItemAsset.getNavigationGroupId());
        if (navigationGroupAsset != null) {
            properties.put(mContext.getString(R.string.property_nav_group_name), navigationGroupAsset.getName());
        }
        Analytics.trackEvent(mContext, mContext.getString(R.string.event_selected_nav_item), properties);
    }

    @Override
    public int getItemCount() {
        return mNavigationItemAssets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only the two inner holders implement ViewHolderBinder; the blank holder made for other
        // widget types is skipped and stays empty. The position argument is not needed because
        // each holder looks up its own binding position.
        if (holder instanceof ViewHolderBinder) {
            ((ViewHolderBinder)holder).bind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any widget type other than the two cases gets a bare View, so those rows still count in
        // getItemCount but show nothing.
        switch (mWidgetType){
            case "media_library": {
                return new WidgetLibraryHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_library_item,
                        parent,
                        false));
            }
            case "tiles": {
                return new WidgetNameHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_tile,
                        parent,
                        false));
            }
            default: {
                return new RecyclerView.ViewHolder(new View(mContext)) {
                };
            }
        }
    }

    /**
     * Keeps a reference to the caller's list and calls notifyDataSetChanged so every row is
     * rebound from it.
     */
    public void setNavigationItemAssets(@NonNull ArrayList<NavigationItemAsset> navigationItemAssets){
        mNavigationItemAssets = navigationItemAssets;
        notifyDataSetChanged();
    }

    /**
     * Holder for the media library layout, which has a tinted square, an icon and a name.
     */
    public class WidgetLibraryHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final View mBgSquare;
        private final ImageView mImage;
        private final TextView mName;
        /**
         * Set on every bind and read by the click listener, so a click acts on the item last bound
         * to this holder.
         */
        NavigationItemAsset mNavigationItemAsset;


        private WidgetLibraryHolder(@NonNull View itemView) {
            super(itemView);
            mBgSquare = itemView.findViewById(R.id.bg_square);
            mImage = itemView.findViewById(R.id.image);
            mName = itemView.findViewById(R.id.name);
        }

        @Override
        public void bind() {
            final int bindingAdapterPosition = getBindingAdapterPosition();
            mNavigationItemAsset = WidgetAdapter.this.mNavigationItemAssets.get(bindingAdapterPosition);
            final int navigationItemColor = Utils.getNavigationItemColor(mContext, mNavigationItemAsset);
            // A ColorStateList with one empty state set matches every state, so the square shows
            // the item's color whatever state the view is in.
            mBgSquare.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{navigationItemColor}));
            // The drawable is found by name; for example, a navigation icon id of 5 looks up
            // nav_icon_5.
            final int resourceDrawableFromString = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + mNavigationItemAsset.getNavigationIconId());
            mImage.setImageResource(resourceDrawableFromString);
            mName.setText(mNavigationItemAsset.getName());
            itemView.setContentDescription("Nav Item: " + mNavigationItemAsset.getName());
            // Replaces the listener from any earlier bind, because a holder is reused for other
            // positions.
            itemView.setOnClickListener(v -> {
                        FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset);
                        sendSelectedItemAnalytics(mNavigationItemAsset);
                    }
            );
        }
    }

    /**
     * Holder for the tile layout, whose root view must itself be a TextView, as the cast in bind
     * requires.
     */
    public class WidgetNameHolder extends RecyclerView.ViewHolder implements ViewHolderBinder{

        private WidgetNameHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind() {
            final int bindingAdapterPosition = getBindingAdapterPosition();
            // Kept as a local so the click listener captures the item bound at this moment.
            final NavigationItemAsset navigationItemAsset = WidgetAdapter.this.mNavigationItemAssets.get(bindingAdapterPosition);
            TextView textView = (TextView) this.itemView;
            textView.setText(navigationItemAsset.getName());
            this.itemView.setContentDescription("Nav Item: "+ navigationItemAsset.getName());
            itemView.setOnClickListener(v-> {
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                sendSelectedItemAnalytics(navigationItemAsset);
            });
        }
    }
}
