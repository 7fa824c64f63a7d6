/*
 * Lists the navigation items of one navigation group inside ContentListFragment. newInstance
 * stores the group id next to the navigation item, and onCreate reads it back. On every resume,
 * onResume uses it to pick a title and reload the group's items into NavigationItemsAdapter. Each
 * holder decides at bind time whether its item is unlocked, which sets the lock icon and whether a
 * tap navigates with setFragment or opens the upgrade screen.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The navigation items of a navigation group ("navigation_group"), titled by the group's name.
 * A tap opens the item, or the upgrade screen when it is neither free nor purchased (bookmarks
 * always open), as the dashboard carousel does.
 */
public class NavigationFragment extends ContentListFragment {

    private static final String ARGS_NAVIGATION_GROUP_ID = "args_navigation_group_id";

    private final NavigationItemsAdapter mAdapter = new NavigationItemsAdapter();
    /**
     * Read from the arguments in onCreate; Bundle.getInt yields 0 when the key is missing.
     */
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

        // requireArguments throws if the fragment was built without arguments, which newInstance
        // always sets.
        mNavigationGroupId = requireArguments().getInt(ARGS_NAVIGATION_GROUP_ID);
    }

    @NonNull
    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        String name = navigationItemAsset.getName();
        // The group is looked up only when the item has no name; if that lookup returns null the
        // title is set to null.
        if (TextUtils.isEmpty(name)) {
            NavigationGroupAsset navigationGroupAsset = AssetHelper.loadNavigationGroup(activityContext, mNavigationGroupId);
            name = navigationGroupAsset != null ? navigationGroupAsset.getName() : null;
        }
        setToolbarTitle(name);

        // Reloaded on every resume, so each return to this screen rebinds the rows and recomputes
        // their lock state.
        ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItemsByGroupId(activityContext, mNavigationGroupId, null);
        Debug.v("navigationItems: %d", navigationItemAssets.size());

        mAdapter.setItems(navigationItemAssets);
        setEmptyStateVisible(navigationItemAssets.isEmpty());
    }

    private class NavigationItemsAdapter extends ItemsAdapter<NavigationItemAsset, NavigationItemsAdapter.NavigationItemHolder> {

        @NonNull
        @Override
        public NavigationItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NavigationItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull NavigationItemHolder holder, int position) {
            holder.bind(mItems.get(position));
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

                // Bookmarks count as unlocked whatever their purchase order; as for the other
                // items, the flag is fixed at bind time and captured by the click listener.
                boolean unlocked = item.isPurchaseOrderFree(activityContext) || item.isPurchaseOrderPremiumPurchased()
                        || "bookmarks".equals(item.getNavigationDestination());
                mLockIcon.setVisibility(unlocked ? View.GONE : View.VISIBLE);

                itemView.setOnClickListener(view -> {
                    if (unlocked) {
                        // The tapped item itself, not a new one, is handed to setFragment.
                        setFragment(item);
                    } else {
                        // The item and its id as a string go to the upgrade screen, with null for
                        // the other two arguments.
                        FragmentFactory.showUpgradeScreen(activityContext, item, null, String.valueOf(item.getId()), null);
                    }
                });
            }
        }
    }
}
