/*
 * Lists every asset of one library tag with AssetDescriptionListAdapter inside
 * ContentListFragment. The adapter is built in onCreate. onResume reads both tags from the
 * navigation item's extra bundle and picks the title. It then loads the tag's taggables through
 * AssetHelper, filters them with LibraryFragment.getAssetDescriptions and hands the result to the
 * adapter and the empty state.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.AssetDescriptionListAdapter;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TagAsset;

import java.util.ArrayList;

/**
 * All the assets of one library tag ("internal_library_list"), opened from the tag's "View all"
 * in the library with the primary tag under {@link #KEY_PARENT_TAG} and the tag under
 * {@link #KEY_TAG}; sorted by title. A tap opens the asset description screen at that asset.
 */
public class LibraryListFragment extends ContentListFragment {

    /**
     * Package-private so LibraryFragment can fill the extra bundle with the same keys read here.
     */
    static final String KEY_PARENT_TAG = "key_library_parent_tag";
    static final String KEY_TAG = "key_library_tag";

    private AssetDescriptionListAdapter mAdapter;

    public static LibraryListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        LibraryListFragment fragment = new LibraryListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate with activityContext; getAdapter returns this field, so it is null
        // before onCreate runs.
        mAdapter = new AssetDescriptionListAdapter(activityContext, null, true);
    }

    @NonNull
    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        TagAsset parentTagAsset = navigationItemAsset.getExtraBundle().getParcelable(KEY_PARENT_TAG);
        TagAsset tagAsset = navigationItemAsset.getExtraBundle().getParcelable(KEY_TAG);

        String name = navigationItemAsset.getName();
        // Title order is the item's name, then the tag's name, then the library string; an item
        // opened from LibraryFragment carries the tag's name, so the later fallbacks apply only
        // when that is empty.
        setToolbarTitle(!TextUtils.isEmpty(name) ? name : (tagAsset != null ? tagAsset.getName() : getString(R.string.library)));

        ArrayList<AssetDescription> assetDescriptions = new ArrayList<>();
        // Both tags are required; if either is missing the list stays empty and the empty state
        // shows.
        if (parentTagAsset != null && tagAsset != null) {
            assetDescriptions = LibraryFragment.getAssetDescriptions(
                    AssetHelper.loadLibraryTaggableAssets(activityContext, parentTagAsset, tagAsset, null));
        }
        Debug.v("assets: %d", assetDescriptions.size());

        mAdapter.setAssetDescriptions(assetDescriptions);
        setEmptyStateVisible(assetDescriptions.isEmpty());
    }
}
