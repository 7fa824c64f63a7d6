/*
 * Shows one row per CategoryInfo, copied in by updateData, which also records whether the list
 * sits in a widget. Each bind adds the red, yellow and green counts into an answered number, adds
 * the unanswered total to get the bar's total, and wires the row's tap. A tap builds a new
 * NavigationItemAsset for the category, copies the dashboard name extra from the item the adapter
 * was created with, and hands the new item to FragmentFactory. The list starts empty, so nothing
 * shows until updateData is called.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.List;

/**
 * Category progress rows: the category name, its answered count of its total and a bar split into
 * the red, yellow and green tagged questions.
 */
public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.ProgressHolder> {

    /**
     * Must be an Activity, because openCategory casts it to one when a row is tapped.
     */
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * The item that opened this list; only its dashboard name extra is carried over to the item a
     * tap opens.
     */
    private final NavigationItemAsset mNavigationItemAsset;
    /**
     * The fragment manager of the hosting screen, given by the callers.
     */
    private final FragmentManager mFragmentManager;

    /**
     * A private copy of at most limit entries, so later changes to the caller's list reach the
     * rows only when updateData runs again.
     */
    private final ArrayList<CategoryInfo> mCategoryInfos = new ArrayList<>();
    /**
     * Read at bind time, so a change takes effect through the full redraw that updateData
     * triggers.
     */
    private boolean mIsWidget;

    public ProgressAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull FragmentManager fragmentManager) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;
        mFragmentManager = fragmentManager;
    }

    /**
     * Shows the first categories of the list.
     *
     * @param categoryInfos The categories with their counts; null shows none.
     * @param isWidget      In a widget the rows take no taps of their own, so a tap reaches the
     *                      widget; otherwise a tap opens the category.
     * @param limit         The most rows shown; 0 or less shows all.
     */
    public void updateData(@Nullable List<CategoryInfo> categoryInfos, boolean isWidget, int limit) {
        mIsWidget = isWidget;
        mCategoryInfos.clear();
        if (categoryInfos != null) {
            // Example: a limit of 3 on 5 categories keeps the first 3, a limit of 3 on 2 keeps
            // both, and a limit of 0 keeps all 5; Math.min keeps subList inside the list's bounds.
            int count = limit > 0 ? Math.min(limit, categoryInfos.size()) : categoryInfos.size();
            mCategoryInfos.addAll(categoryInfos.subList(0, count));
        }
        // The list may change length or content anywhere, so every row is redrawn rather than a
        // range.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCategoryInfos.size();
    }

    @NonNull
    @Override
    public ProgressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProgressHolder(mLayoutInflater.inflate(R.layout.item_progress_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProgressHolder holder, int position) {
        holder.bind(mCategoryInfos.get(position));
    }

    class ProgressHolder extends RecyclerView.ViewHolder {

        private final TextView mNameView;
        private final TextView mProgressTextView;
        private final ProgressMeter mProgressMeter;

        ProgressHolder(@NonNull View itemView) {
            super(itemView);
            mNameView = itemView.findViewById(R.id.category_name);
            mProgressTextView = itemView.findViewById(R.id.progress_text);
            mProgressMeter = itemView.findViewById(R.id.progress_meter);
            // The colours are the same for every row, so they are set once per holder and bind
            // only updates the counts.
            mProgressMeter.setColors(mContext, R.color.accent_two, R.color.accent_three, R.color.accent_four);
        }

        void bind(@NonNull CategoryInfo categoryInfo) {
            // Example: red 2, yellow 1, green 4 and 3 unanswered give 7 answered out of a total of
            // 10.
            int answered = categoryInfo.red + categoryInfo.yellow + categoryInfo.green;
            int total = answered + categoryInfo.unansweredTotal;

            mNameView.setText(categoryInfo.getName());
            mProgressTextView.setText(mContext.getString(R.string.progress_number_x_x, answered, total));
            mProgressMeter.updateProgressBar(false, total, categoryInfo.red, categoryInfo.yellow, categoryInfo.green);

            // A recycled holder may still carry the listener from a non-widget bind, so the widget
            // branch clears the listener and turns clickability off; in the other branch
            // setOnClickListener makes the row clickable again.
            if (mIsWidget) {
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
            } else {
                itemView.setOnClickListener(view -> openCategory(categoryInfo));
            }
        }

        /**
         * Opens the category's flashcard list, as a card of the category does.
         */
        private void openCategory(@NonNull CategoryInfo categoryInfo) {
            Debug.v("categoryInfo: %s", categoryInfo);
            // A new item is built on each tap, so the adapter's own item is never changed; the
            // category type id goes in as the resource id and the category's own id as an extra.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(categoryInfo.getName());
            navigationItemAsset.setNavigationDestination("flashcard_categories");
            navigationItemAsset.setResourceId(categoryInfo.getCategoryTypeId());
            navigationItemAsset.getExtraBundle().putInt("extra_categories_category_id", categoryInfo.getId());
            Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, navigationItemAsset);
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }
    }
}
