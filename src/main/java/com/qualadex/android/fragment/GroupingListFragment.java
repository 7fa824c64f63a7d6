package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The groupings (quiz groupings and interactive case studies) of the category type that the
 * navigation item's resource id names ("grouping_categories", "interactive_case_studies"). Each
 * row shows the grouping's name and whether it is not started, in progress or completed; a tap
 * opens the grouping, or the upgrade screen when it is neither free nor purchased.
 */
public class GroupingListFragment extends ContentListFragment {

    /**
     * Card states of a grouping (see InteractiveCaseStudyHelper and QuizUtils).
     */
    private static final int STATE_IN_PROGRESS = 2;
    private static final int STATE_COMPLETED = 4;

    /**
     * Created with the fragment and never replaced, so getAdapter always returns this same
     * instance and setItems in onResume fills it.
     */
    private final GroupingsAdapter mAdapter = new GroupingsAdapter();

    /**
     * Build through this factory, not the constructor: it stores the navigation item under the
     * argument key the other list fragments use, and onCreate and onResume dereference
     * navigationItemAsset.
     */
    public static GroupingListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        GroupingListFragment fragment = new GroupingListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate, so it fires once per fragment instance (again after recreation) rather
        // than on every return to the screen. It passes the type "view_asset_type" with the item's
        // destination and resource id.
        TodoListHelper.updateTodoListItemStatesForTodoItemType(activityContext, "view_asset_type",
                navigationItemAsset.getNavigationDestination(), navigationItemAsset.getResourceId());
    }

    @NonNull
    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        setToolbarTitleOrDefault(R.string.content_case_studies);

        // Reloaded on every resume, so the states are current after answering questions.
        ArrayList<GroupingAsset> groupingAssets = AssetHelper.loadGroupings(activityContext, navigationItemAsset.getResourceId());
        Debug.v("groupings: %d", groupingAssets.size());

        mAdapter.setItems(groupingAssets);
        // Driven by the freshly loaded list, so the empty state follows each reload, for example
        // when a category has no groupings.
        setEmptyStateVisible(groupingAssets.isEmpty());
    }

    private class GroupingsAdapter extends ItemsAdapter<GroupingAsset, GroupingsAdapter.GroupingHolder> {

        @NonNull
        @Override
        public GroupingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GroupingHolder holder, int position) {
            holder.bind(mItems.get(position));
        }

        class GroupingHolder extends RecyclerView.ViewHolder {

            private final TextView mTitle;
            private final TextView mDescription;
            private final View mLockIcon;

            GroupingHolder(@NonNull View itemView) {
                super(itemView);
                // The shared list_item row has an icon view this list never uses, so it is hidden
                // once per holder rather than on every bind.
                itemView.findViewById(R.id.icon).setVisibility(View.GONE);
                mTitle = itemView.findViewById(R.id.title);
                mDescription = itemView.findViewById(R.id.description);
                mLockIcon = itemView.findViewById(R.id.lock_icon);
            }

            void bind(@NonNull GroupingAsset groupingAsset) {
                mTitle.setText(groupingAsset.getName());

                int statusResId;
                // Only states 4 and 2 get their own text; every other value falls to the default,
                // so for example 0, 1 or 3 all show not started.
                switch (groupingAsset.getState()) {
                    case STATE_COMPLETED:
                        statusResId = R.string.completed;
                        break;
                    case STATE_IN_PROGRESS:
                        statusResId = R.string.content_in_progress;
                        break;
                    default:
                        statusResId = R.string.not_started;
                        break;
                }
                mDescription.setText(statusResId);
                mDescription.setVisibility(View.VISIBLE);

                // Computed at bind time and captured by the click listener, so a purchase made
                // while the row is on screen only takes effect after the row is rebound, as
                // happens when onResume reloads the list.
                boolean unlocked = groupingAsset.isPurchaseOrderFree(activityContext) || groupingAsset.isPurchaseOrderPremiumPurchased();
                mLockIcon.setVisibility(unlocked ? View.GONE : View.VISIBLE);

                // Replaced on each bind so a recycled holder never opens the grouping it showed
                // before.
                itemView.setOnClickListener(view -> {
                    if (unlocked) {
                        Utils.openGrouping(activityContext, groupingAsset);
                    } else {
                        // The grouping and its id as a string go to the upgrade screen, with null
                        // for the other two arguments.
                        FragmentFactory.showUpgradeScreen(activityContext, groupingAsset, null, String.valueOf(groupingAsset.getId()), null);
                    }
                });
            }
        }
    }
}
