/*
 * Shows tabs of primary tags over a RecyclerView of secondary tags, each row carrying its own
 * inline list of asset views. Primary tags are loaded once in onCreate and become tabs in
 * onViewCreated. mSelectedTab is the index shared by the tabs, the loader and the saved state;
 * onCreate restores it and onSaveInstanceState writes it. loadSecondaryTags runs on every resume
 * and on each tab change, fetching the selected primary tag's secondary tags and giving both to
 * SecondaryTagsAdapter. The adapter keeps the primary tag so each row's "View all" can pass it on,
 * and getAssetDescriptions filters taggables for this screen and LibraryListFragment alike.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.AssetDescriptionListAdapter;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.Taggable;

import java.util.ArrayList;

/**
 * The library ("library"): one tab per primary library tag; the selected tab lists its secondary
 * tags that have assets, each with its first assets (decks, topics, attachments) in a row and a
 * "View all" that opens the tag's full list ("internal_library_list"). A tap on an asset opens the
 * asset description screen, where the user can page through the tag's assets.
 */
public class LibraryFragment extends BaseFragment {

    private static final String STATE_SELECTED_TAB = "state_selected_tab";

    /**
     * Filled once per instance in onCreate and never reloaded on resume; tab positions and
     * mSelectedTab index into this list.
     */
    private final ArrayList<TagAsset> mPrimaryTagAssets = new ArrayList<>();
    private final SecondaryTagsAdapter mAdapter = new SecondaryTagsAdapter();
    /**
     * Null until onViewCreated; loadSecondaryTags treats that as the sign that the view does not
     * exist yet.
     */
    private TextView mEmptyState;
    /**
     * Tab position, 0 unless restored; it can exceed the number of primary tags, so every use
     * checks the bound.
     */
    private int mSelectedTab;

    public static LibraryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        LibraryFragment fragment = new LibraryFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrimaryTagAssets.addAll(AssetHelper.loadPrimaryLibraryTags(activityContext));
        Debug.v("primaryTags: %d", mPrimaryTagAssets.size());
        // Only a restored fragment has saved state; a new one keeps the default first tab.
        if (savedInstanceState != null) {
            mSelectedTab = savedInstanceState.getInt(STATE_SELECTED_TAB);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_library, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(mAdapter);
        mEmptyState = view.findViewById(R.id.empty_state);
        mEmptyState.setText(R.string.content_no_items);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        for (TagAsset tagAsset : mPrimaryTagAssets) {
            // Added unselected so adding the first tab doesn't select index 0 and override a
            // restored mSelectedTab.
            tabLayout.addTab(tabLayout.newTab().setText(tagAsset.getName()), false);
        }
        // With zero or one primary tag the bar is hidden; a single tag is still added and selected
        // below, so index 0 keeps working.
        tabLayout.setVisibility(mPrimaryTagAssets.size() > 1 ? View.VISIBLE : View.GONE);
        // Selected before the listener is added: onResume loads the selected tab's tags.
        if (mSelectedTab < tabLayout.getTabCount()) {
            TabLayout.Tab tab = tabLayout.getTabAt(mSelectedTab);
            if (tab != null) {
                tab.select();
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored before loading so loadSecondaryTags reads the new tab and
                // onSaveInstanceState keeps it.
                mSelectedTab = tab.getPosition();
                loadSecondaryTags();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the current tab again does not reload; only a change of tab or a resume
            // does.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        String name = navigationItemAsset.getName();
        setToolbarTitle(!TextUtils.isEmpty(name) ? name : getString(R.string.library));

        loadSecondaryTags();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_TAB, mSelectedTab);
    }

    private void loadSecondaryTags() {
        // Returns without loading until onViewCreated has run, because mEmptyState and the
        // RecyclerView's adapter are only set there.
        if (mEmptyState == null) {
            return;
        }
        // An index past the end gives a null primary tag, for example a saved index of 3 when only
        // two tags load, or any index when there are none.
        TagAsset primaryTagAsset = mSelectedTab < mPrimaryTagAssets.size() ? mPrimaryTagAssets.get(mSelectedTab) : null;
        ArrayList<TagAsset> secondaryTagAssets = AssetHelper.loadSecondaryLibraryTagsWithAssets(activityContext, primaryTagAsset);
        Debug.v("primaryTag: %s, secondaryTags: %d", primaryTagAsset, secondaryTagAssets.size());

        // The primary tag goes to the adapter with the list so "View all" on any row passes the
        // tag of the tab now selected.
        mAdapter.setTagAssets(primaryTagAsset, secondaryTagAssets);
        mEmptyState.setVisibility(secondaryTagAssets.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The taggables that the asset description screen can show, in their order.
     */
    @NonNull
    static ArrayList<AssetDescription> getAssetDescriptions(@NonNull ArrayList<Taggable> taggables) {
        // Non-AssetDescription taggables are dropped and order is kept, so positions refer to the
        // filtered list: from deck, other, topic the result is deck, topic, and the topic's index
        // is 1.
        ArrayList<AssetDescription> assetDescriptions = new ArrayList<>();
        for (Taggable taggable : taggables) {
            if (taggable instanceof AssetDescription) {
                assetDescriptions.add((AssetDescription) taggable);
            }
        }
        return assetDescriptions;
    }

    private class SecondaryTagsAdapter extends ContentListFragment.ItemsAdapter<TagAsset, SecondaryTagsAdapter.TagHolder> {

        @Nullable
        private TagAsset mPrimaryTagAsset;

        void setTagAssets(@Nullable TagAsset primaryTagAsset, @NonNull ArrayList<TagAsset> tagAssets) {
            mPrimaryTagAsset = primaryTagAsset;
            setItems(tagAssets);
        }

        @NonNull
        @Override
        public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_tag, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TagHolder holder, int position) {
            holder.bind(mItems.get(position));
        }

        class TagHolder extends RecyclerView.ViewHolder {

            private final TextView mTitle;
            private final TextView mViewAll;
            private final ViewGroup mAssetsHolder;

            TagHolder(@NonNull View itemView) {
                super(itemView);
                mTitle = itemView.findViewById(R.id.title);
                mViewAll = itemView.findViewById(R.id.view_all);
                mAssetsHolder = itemView.findViewById(R.id.assets_holder);
            }

            void bind(@NonNull TagAsset tagAsset) {
                mTitle.setText(tagAsset.getName());
                // The count comes from getTotalAssetCount, not from the number of asset views
                // built below, which only covers what getTaggables returns.
                mViewAll.setText(getString(R.string.content_view_all_x, tagAsset.getTotalAssetCount()));
                mViewAll.setOnClickListener(view -> openLibraryList(tagAsset));

                ArrayList<AssetDescription> assetDescriptions = getAssetDescriptions(tagAsset.getTaggables());
                LayoutInflater inflater = LayoutInflater.from(activityContext);
                // Holders are recycled, so views from the previously bound tag must be removed
                // before this tag's assets are added.
                mAssetsHolder.removeAllViews();
                for (int i = 0; i < assetDescriptions.size(); i++) {
                    AssetDescription assetDescription = assetDescriptions.get(i);
                    View assetView = inflater.inflate(R.layout.item_library_asset, mAssetsHolder, false);
                    ((TextView) assetView.findViewById(R.id.asset_title)).setText(AssetDescriptionListAdapter.getTitle(assetDescription));
                    // Only image attachments get a preview; every asset view is freshly inflated,
                    // so no image from an earlier bind can remain in it.
                    if (assetDescription instanceof AttachmentAsset
                            && MediaHelper.isMediaTypeImage(((AttachmentAsset) assetDescription).getContentContentType())) {
                        ImageView image = assetView.findViewById(R.id.asset_image);
                        Glide.with(activityContext).load(Utils.getImagePreviewUrl(activityContext, (AttachmentAsset) assetDescription, 0)).into(image);
                    }
                    // The index points into assetDescriptions, the filtered list passed whole, so
                    // the description screen starts at this asset and can page through the rest.
                    final int index = i;
                    assetView.setOnClickListener(view -> FragmentFactory.startAssetDescriptionActivity(activityContext, assetDescriptions, index));
                    mAssetsHolder.addView(assetView);
                }
            }

            private void openLibraryList(@NonNull TagAsset tagAsset) {
                NavigationItemAsset libraryListNavigationItemAsset = new NavigationItemAsset();
                libraryListNavigationItemAsset.setName(tagAsset.getName());
                libraryListNavigationItemAsset.setNavigationDestination("internal_library_list");
                // mPrimaryTagAsset is read when "View all" is tapped, not at bind time; if it is
                // null, LibraryListFragment, which needs both tags, shows an empty list.
                libraryListNavigationItemAsset.getExtraBundle().putParcelable(LibraryListFragment.KEY_PARENT_TAG, mPrimaryTagAsset);
                libraryListNavigationItemAsset.getExtraBundle().putParcelable(LibraryListFragment.KEY_TAG, tagAsset);
                setFragment(libraryListNavigationItemAsset);
            }
        }
    }
}
