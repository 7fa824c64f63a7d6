/*
 * Gives list screens one layout and setup. Subclasses supply an adapter and may change the
 * empty-state text or turn off dividers. The base wires both into the RecyclerView when the view
 * is created. ItemsAdapter holds a list that is replaced whole, and setEmptyStateVisible toggles
 * the text once a subclass's data arrives.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

/**
 * Base for the content lists (R.layout.fragment_content_list): the rows of {@link #getAdapter()}
 * in a vertical list, by default separated by dividers with one above the first row too, and a
 * text shown in place of an empty list.
 */
public abstract class ContentListFragment extends BaseFragment {

    /**
     * Null until onViewCreated, and stays null when getEmptyStateText returns 0.
     */
    protected TextView mEmptyState;

    /**
     * The adapter of the list; asked for in onViewCreated, so one made in onCreate is ready.
     */
    @NonNull
    protected abstract RecyclerView.Adapter<?> getAdapter();

    /**
     * The text shown in place of an empty list; 0 for a list that never shows it.
     */
    @StringRes
    protected int getEmptyStateText() {
        return R.string.content_no_items;
    }

    /**
     * Whether the rows are separated by dividers, the first row with one above it too.
     */
    protected boolean hasDividers() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_content_list, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        if (hasDividers()) {
            RecyclerViewListDivider divider = new RecyclerViewListDivider(activityContext);
            divider.setFirstChildHasTopDivider(true);
            recyclerView.addItemDecoration(divider);
        }
        recyclerView.setAdapter(getAdapter());
        // A 0 text leaves mEmptyState null, so such a subclass must not call setEmptyStateVisible.
        if (getEmptyStateText() != 0) {
            mEmptyState = view.findViewById(R.id.empty_state);
            mEmptyState.setText(getEmptyStateText());
        }
    }

    /**
     * Titles the screen with the navigation item's name, or with the given text when it has none.
     */
    protected void setToolbarTitleOrDefault(@StringRes int defaultTitle) {
        String name = navigationItemAsset.getName();
        setToolbarTitle(!TextUtils.isEmpty(name) ? name : getString(defaultTitle));
    }

    /**
     * Shows the empty state text when the list is empty, hides it otherwise.
     */
    protected void setEmptyStateVisible(boolean empty) {
        mEmptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * An adapter over a list of items that is replaced as a whole; subclasses make and bind the
     * rows.
     */
    abstract static class ItemsAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

        /**
         * Read by subclasses when binding rows; only setItems changes it.
         */
        protected final ArrayList<T> mItems = new ArrayList<>();

        /**
         * The given list is copied in, so later changes to the caller's list do not reach the
         * adapter. All rows are redrawn, since no per-item change is worked out.
         */
        void setItems(@NonNull ArrayList<T> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
