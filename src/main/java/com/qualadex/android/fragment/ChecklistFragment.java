/*
 * Shows one checklist as rows whose check marks come from the saved state. A ChecklistViewModel
 * made in onCreate is pointed at the navigation item and observed for the fragment's lifetime.
 * Each resume asks it to load again. Every result replaces the adapter's items and its completed
 * ids together. Tapping a row hands the item to ChecklistHelper.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.viewmodel.ChecklistViewModel;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A checklist ("internal_checklist"), opened from the checklist widget with the checklist under
 * "checklist_asset": its items, each checked when the user's state lists it completed. A tap starts
 * the item (opens its navigation item); an item is completed by doing its action there, and the
 * list is loaded again on every resume so it shows the saved state.
 */
public class ChecklistFragment extends ContentListFragment {

    private ChecklistViewModel mChecklistViewModel;
    /**
     * Created with the fragment so getAdapter can return it when the base class sets up the list
     * in onViewCreated.
     */
    private final ChecklistItemsAdapter mAdapter = new ChecklistItemsAdapter();

    public static ChecklistFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        ChecklistFragment fragment = new ChecklistFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mChecklistViewModel = new ViewModelProvider(this).get(ChecklistViewModel.class);
        // The carried checklist is shown even when all of it is completed.
        mChecklistViewModel.setArguments(navigationItemAsset, true, null);
        // Observed with the fragment rather than its view as owner, so a result can arrive before
        // the view exists; onUpdateData checks for that.
        mChecklistViewModel.getData().observe(this, this::onUpdateData);
    }

    @NonNull
    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        setToolbarTitleOrDefault(R.string.content_checklist);
        // The true is passed to loadData as given; each result arrives through the observer set up
        // in onCreate.
        mChecklistViewModel.loadData(activityContext, true);
    }

    private void onUpdateData(@Nullable ChecklistAsset checklistAsset) {
        Debug.v("checklist: %s", checklistAsset);
        // mEmptyState is set only in onViewCreated, so a result that arrives before the view
        // exists is dropped. The next resume loads again.
        if (mEmptyState == null) {
            return;
        }
        mAdapter.setChecklist(checklistAsset);
        // With no checklist or an empty one, the empty-state text shows.
        setEmptyStateVisible(mAdapter.getItemCount() == 0);
    }

    private class ChecklistItemsAdapter extends ItemsAdapter<ChecklistItemAsset, ChecklistItemsAdapter.ChecklistItemHolder> {

        /**
         * Rebuilt on every setChecklist together with the items, so the two never fall out of
         * step.
         */
        private final ArrayList<Integer> mCompletedChecklistItemIds = new ArrayList<>();

        /**
         * A null checklist or null state leaves the items or the completed ids empty. For example,
         * items 4, 7 and 9 with completed ids [7] show three rows with only the second checked.
         */
        void setChecklist(@Nullable ChecklistAsset checklistAsset) {
            ArrayList<ChecklistItemAsset> checklistItems = new ArrayList<>();
            mCompletedChecklistItemIds.clear();
            if (checklistAsset != null) {
                checklistItems.addAll(checklistAsset.getChecklistItems());
                ChecklistState checklistState = checklistAsset.getChecklistState();
                Collection<Integer> completedIds = checklistState != null ? checklistState.getCompletedChecklistItemIds() : null;
                if (completedIds != null) {
                    mCompletedChecklistItemIds.addAll(completedIds);
                }
            }
            setItems(checklistItems);
        }

        @NonNull
        @Override
        public ChecklistItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChecklistItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_checkable, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChecklistItemHolder holder, int position) {
            holder.bind(mItems.get(position));
        }

        class ChecklistItemHolder extends RecyclerView.ViewHolder {

            private final CheckBox mCheckBox;
            private final TextView mTitle;

            ChecklistItemHolder(@NonNull View itemView) {
                super(itemView);
                mCheckBox = itemView.findViewById(R.id.checkbox);
                mTitle = itemView.findViewById(R.id.title);
            }

            void bind(@NonNull ChecklistItemAsset checklistItemAsset) {
                mTitle.setText(checklistItemAsset.getDisplayName());
                // The check is set on every bind because a recycled row still carries the previous
                // item's check.
                mCheckBox.setChecked(mCompletedChecklistItemIds.contains(checklistItemAsset.getId()));
                // The listener is replaced on each bind, so a recycled row starts the item it now
                // shows.
                itemView.setOnClickListener(view -> ChecklistHelper.startChecklistItem(activityContext, checklistItemAsset));
            }
        }
    }
}
