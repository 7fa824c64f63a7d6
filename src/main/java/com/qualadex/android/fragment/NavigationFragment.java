package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

/**
 * The navigation items of a navigation group ("navigation_group"), titled by the group's name.
 * A tap opens the item, or the upgrade screen when it is neither free nor purchased (bookmarks
 * always open), as the dashboard carousel does.
 */
public class NavigationFragment extends BaseFragment {

    private static final String ARGS_NAVIGATION_GROUP_ID = "args_navigation_group_id";

    private final NavigationItemsAdapter mAdapter = new NavigationItemsAdapter();
    private TextView mEmptyState;
    private int mNavigationGroupId;

    public static NavigationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int navigationGroupId) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putInt(ARGS_NAVIGATION_GROUP_ID, navigationGroupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNavigationGroupId = requireArguments().getInt(ARGS_NAVIGATION_GROUP_ID);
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
        RecyclerViewListDivider divider = new RecyclerViewListDivider(activityContext);
        divider.setFirstChildHasTopDivider(true);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(mAdapter);
        mEmptyState = view.findViewById(R.id.empty_state);
        mEmptyState.setText(R.string.content_no_items);
    }

    @Override
    public void onResume() {
        super.onResume();

        String name = navigationItemAsset.getName();
        if (TextUtils.isEmpty(name)) {
            NavigationGroupAsset navigationGroupAsset = AssetHelper.loadNavigationGroup(activityContext, mNavigationGroupId);
            name = navigationGroupAsset != null ? navigationGroupAsset.getName() : null;
        }
        setToolbarTitle(name);

        ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupId(activityContext, mNavigationGroupId, null);
        Debug.v("navigationItems: %d", navigationItemAssets.size());

        mAdapter.setNavigationItemAssets(navigationItemAssets);
        mEmptyState.setVisibility(navigationItemAssets.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class NavigationItemsAdapter extends RecyclerView.Adapter<NavigationItemsAdapter.NavigationItemHolder> {

        private final ArrayList<NavigationItemAsset> mNavigationItemAssets = new ArrayList<>();

        void setNavigationItemAssets(@NonNull ArrayList<NavigationItemAsset> navigationItemAssets) {
            mNavigationItemAssets.clear();
            mNavigationItemAssets.addAll(navigationItemAssets);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mNavigationItemAssets.size();
        }

        @NonNull
        @Override
        public NavigationItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NavigationItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull NavigationItemHolder holder, int position) {
            holder.bind(mNavigationItemAssets.get(position));
        }

        class NavigationItemHolder extends RecyclerView.ViewHolder {

            private final TextView mTitle;
            private final View mLockIcon;

            NavigationItemHolder(@NonNull View itemView) {
                super(itemView);
                itemView.findViewById(R.id.icon).setVisibility(View.GONE);
                mTitle = itemView.findViewById(R.id.title);
                mLockIcon = itemView.findViewById(R.id.lock_icon);
            }

            void bind(@NonNull NavigationItemAsset item) {
                mTitle.setText(item.getName());

                boolean unlocked = item.isPurchaseOrderFree(activityContext) || item.isPurchaseOrderPremiumPurchased()
                        || "bookmarks".equals(item.getNavigationDestination());
                mLockIcon.setVisibility(unlocked ? View.GONE : View.VISIBLE);

                itemView.setOnClickListener(view -> {
                    if (unlocked) {
                        setFragment(item);
                    } else {
                        FragmentFactory.showUpgradeScreen(activityContext, item, null, String.valueOf(item.getId()), null);
                    }
                });
            }
        }
    }
}
