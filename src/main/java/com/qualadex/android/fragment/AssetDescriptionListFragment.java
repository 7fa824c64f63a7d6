/*
 * Lists asset descriptions through an AssetDescriptionListAdapter that ContentListFragment shows
 * via getAdapter. onCreate reads the list and the source asset from the navigation item's extra
 * bundle and builds the adapter once per fragment instance. It reads the inherited
 * navigationItemAsset and activityContext only after super.onCreate. onResume sets the toolbar
 * title each time the screen comes back.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.AssetDescriptionListAdapter;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The full list of asset descriptions ("internal_asset_description_list"): the additional content
 * of a flashcard's explanation, or the supported attachments of a category card. The navigation
 * item carries the list under "key_asset_descriptions_list" and, from a flashcard, the flashcard
 * under "key_extra_bundle_asset". A tap opens the asset description screen at that asset.
 */
public class AssetDescriptionListFragment extends ContentListFragment {

    /**
     * The extra-bundle key for the AssetDescription list. The source asset has its own key, read
     * in onCreate.
     */
    private static final String KEY_ASSET_DESCRIPTIONS_LIST = "key_asset_descriptions_list";

    private AssetDescriptionListAdapter mAdapter;

    /**
     * Stores the item under "key_navigation_item_asset", the same key every list fragment here
     * uses for its navigation item.
     */
    public static AssetDescriptionListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        AssetDescriptionListFragment fragment = new AssetDescriptionListFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extraBundle = navigationItemAsset.getExtraBundle();
        // A missing source asset yields null, which is handled the same way as a source that is
        // not a flashcard.
        Parcelable sourceAsset = extraBundle.getParcelable("key_extra_bundle_asset");
        ArrayList<AssetDescription> assetDescriptions = extraBundle.getParcelableArrayList(KEY_ASSET_DESCRIPTIONS_LIST);
        Debug.v("assetDescriptions: %s", assetDescriptions);

        // Only a FlashcardAsset source is passed on; any other type, or none, becomes null.
        // Example: opened from a category card, the adapter gets null and just the supported
        // attachments list.
        mAdapter = new AssetDescriptionListAdapter(activityContext,
                sourceAsset instanceof FlashcardAsset ? (FlashcardAsset) sourceAsset : null, true);
        mAdapter.setAssetDescriptions(assetDescriptions);
    }

    @NonNull
    @Override
    protected RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    @Override
    protected int getEmptyStateText() {
        // This list shows no empty state text.
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume so the title comes back when this screen returns to the front.
        setToolbarTitleOrDefault(R.string.additional_content);
    }
}
