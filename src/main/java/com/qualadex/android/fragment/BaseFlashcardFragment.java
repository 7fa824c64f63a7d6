/*
 * Base behaviour for flashcard screens: a list of card items driven by FlashcardAdapter, with
 * category, flashcard and stats updates forwarded to the adapter and previous/next clicks sent to
 * the parent QuestionContainerFragment. An observer created in onCreate is attached to the adapter
 * from onResume to onPause, so the list smooth-scrolls to inserted answer or discussion items only
 * while the fragment is resumed. setupAssetTray adds an asset tray child fragment once and reports
 * its open, close and resize events to Analytics. mFlashcardAdapter, mLinearLayoutManager and
 * mRecyclerView are not assigned here, yet onResume, onPause and the scroll code use them without
 * checks, so they must be set before the fragment resumes.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.ui.AssetTrayResizableHolderLayout;

import java.util.HashMap;

public abstract class BaseFlashcardFragment extends SuperFlashcardFragment {

    /**
     * Kept in a field so the same instance can be unregistered in onPause; null only before
     * onCreate runs.
     */
    private RecyclerView.AdapterDataObserver mAdapterObserver;

    public static final String KEY_FLASHCARD_META_DATA = "key_flashcard_meta_data";
    /**
     * Both mIndex and mSize come from the "key_index" and "key_size" arguments and stay 0 when
     * there are no arguments or a key is missing.
     */
    protected int mIndex;
    protected int mSize;
    protected FlashcardAdapter mFlashcardAdapter;
    protected LinearLayoutManager mLinearLayoutManager;
    protected RecyclerView mRecyclerView;

    @Override
    public void onCategoryUpdated() {
        // Nothing is pushed to the adapter until a category is loaded.
        if (mCategoryAsset != null) {
            mFlashcardAdapter.updateCategory(mCategoryAsset);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        // The parent must be a QuestionContainerFragment; any other parent makes the casts below
        // throw ClassCastException.
        Fragment fragment = getParentFragment();

        int id = view.getId();
        if (id == R.id.btn_previous) {
            Debug.v("Click Previous");
            ((QuestionContainerFragment) fragment).previousModel();
        } else if (id == R.id.btn_next) {
            Debug.v("Click Next");
            ((QuestionContainerFragment) fragment).nextModel();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration cfg) {
        super.onConfigurationChanged(cfg);
        Debug.v();
        // Only the resizable holder layout can reset its height; any other view found under that
        // id is ignored.
        View assetTrayHolder = mainView.findViewById(R.id.asset_tray_holder);
        if (assetTrayHolder instanceof AssetTrayResizableHolderLayout) {
            ((AssetTrayResizableHolderLayout)assetTrayHolder).resetHeight();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        //unpack arguments
        Bundle arguments = getArguments();
        if (arguments != null) {
            mIndex = arguments.getInt("key_index");
            mSize = arguments.getInt("key_size");
        }

        mAdapterObserver = new RecyclerView.AdapterDataObserver(){
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Only the first inserted position is checked: inserting 3 items at position 5
                // scrolls to position 5 if item 5 has one of these types, whatever the other two
                // are.
                int viewType = mFlashcardAdapter.getItemViewType(positionStart);
                // scroll to newly inserted items of view types 3 and 6
                if (viewType == FlashcardAdapter.TYPE_ANSWER || viewType == FlashcardAdapter.TYPE_DISCUSSION_ITEM){
                    scrollToPosition(positionStart);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching the adapter lets the list's views go when the view is destroyed while the
        // fragment instance itself is kept.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
    }

    @Override
    public void onFlashcardUpdated() {
        if (mFlashcardAsset != null) {
            mFlashcardAdapter.updateFlashcard(mFlashcardAsset);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must mirror onResume, because registering an observer that is already registered makes
        // the adapter throw IllegalStateException.
        if (mAdapterObserver != null){
            mFlashcardAdapter.unregisterAdapterDataObserver(mAdapterObserver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapterObserver != null){
            mFlashcardAdapter.registerAdapterDataObserver(mAdapterObserver);
        }
    }

    public void scrollToPosition(int position) {
        // Shifts the scroll distance so the target item ends up above the bottom button bar. The
        // know buttons are used when present, otherwise the navigation buttons.
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(activityContext) {
            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                int dy = super.calculateDyToMakeVisible(view, snapPreference);
                View overlay = mainView.findViewById(R.id.navigation_buttons);
                View knowButtons = mainView.findViewById(R.id.know_buttons);
                if (knowButtons != null) {
                    overlay = knowButtons;
                }

                if (overlay != null) {
                    int removeOffset = 0;
                    // With dy = -200 and a 120px overlay, the result is -320, so the item moves up
                    // an extra overlay height.
                    if (dy < 0) {
                        removeOffset = -overlay.getHeight();

                    } else {
                        // If the item is already in place (dy = 0), its bottom is at 900 and the
                        // overlay top is at 850, then dist is 50 and dy becomes -50.
                        float dist = (view.getY() + view.getHeight()) - overlay.getY();
                        if (dist > 0) {
                            removeOffset = (int) -dist;
                        }
                    }
                    dy += removeOffset;
                }

                return dy;
            }
        };

        // The position must be a valid adapter position.
        scroller.setTargetPosition(position);
        mLinearLayoutManager.startSmoothScroll(scroller);
    }

    public void setupAssetTray(int groupingId){
        Debug.v("groupingId: %d", groupingId);

        // A groupingId of zero or less means no tray. The tray is also added only while its
        // container is empty, so later calls add no second fragment and no second set of
        // listeners.
        if (groupingId > 0){
            View assetTrayHolder = mainView.findViewById(R.id.asset_tray_holder);
            if (assetTrayHolder instanceof AssetTrayResizableHolderLayout){

                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.asset_tray_fragment_container);
                if (fragment == null){
                    final AssetTrayFragment assetTrayFragment = AssetTrayFragment.newInstance(groupingId);
                    // commitAllowingStateLoss lets the add go through even after the fragment's
                    // state has been saved, at the cost of the transaction not being kept in that
                    // saved state.
                    getChildFragmentManager().beginTransaction().add(R.id.asset_tray_fragment_container, assetTrayFragment).commitAllowingStateLoss();

                    assetTrayHolder.setVisibility(View.VISIBLE);

                    Resources resources = getResources();
                    // The bottom padding is the tray's minimum height minus the navigation bar
                    // height (for example 200 - 56 = 144px), so the last item can scroll clear of
                    // the collapsed tray.
                    int bottomPadding = resources.getDimensionPixelSize(R.dimen.asset_tray_height_min);
                    bottomPadding -= resources.getDimensionPixelSize(R.dimen.navigation_bar_height);
                    mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight(), bottomPadding);

                    // The three callbacks below share this one map and overwrite its tray-size
                    // entry on each event, so every event carries the latest size (0 for open and
                    // close).
                    final HashMap<String, String> properties = new HashMap<>();
                    properties.put(activityContext.getString(R.string.property_asset_id), String.valueOf(groupingId));
                    if (mFlashcardAsset != null){
                        properties.put(activityContext.getString(R.string.property_parent_asset_id), String.valueOf(mFlashcardAsset.getId()));
                        properties.put(activityContext.getString(R.string.property_parent_asset_type), String.valueOf(mFlashcardAsset.getType()));
                        properties.put(activityContext.getString(R.string.property_parent_category_id), String.valueOf(mFlashcardAsset.getCategoryId()));
                    }
                    ((AssetTrayResizableHolderLayout)assetTrayHolder).setOnResizeNotification(new AssetTrayResizableHolderLayout.ResizeNotification() {
                        @Override
                        public void onResize(int percentage) {
                            Debug.v("AssetTray onResize: %d", percentage);

                            properties.put(activityContext.getString(R.string.property_asset_tray_size), String.valueOf(percentage));
                            Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_resized_asset_tray), properties);
                        }

                        @Override
                        public void onClose() {
                            Debug.v("AssetTray onClose");

                            // Keeps the child fragment's opened state in line with the holder
                            // before the event is tracked.
                            assetTrayFragment.setOpened(false);
                            properties.put(activityContext.getString(R.string.property_asset_tray_size), String.valueOf(0));
                            Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_closed_asset_tray), properties);
                        }

                        @Override
                        public void onOpen() {
                            Debug.v("AssetTray onOpen");

                            assetTrayFragment.setOpened(true);
                            properties.put(activityContext.getString(R.string.property_asset_tray_size), String.valueOf(0));
                            Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_viewed_asset_tray), properties);
                        }
                    });

                    //notify the holder when the user selects a tab in the asset tray
                    assetTrayFragment.setUserTabSelectedNotification(() -> {
                        Debug.v("AssetTray onTabSelected");
                        ((AssetTrayResizableHolderLayout)assetTrayHolder).tabSelected(false);
                    });

                    // When rate limiting is on and this screen's destination is rate-limited, the
                    // tray is opened further by an extra dimension. The call is posted to the
                    // holder so it runs after the current pass, once the holder has been made
                    // visible.
                    if (RateLimitHelper.getRateLimitEnabled() && RateLimitHelper.isRateLimitedDestination(navigationItemAsset.getNavigationDestination())) {
                        assetTrayHolder.post(() -> ((AssetTrayResizableHolderLayout)assetTrayHolder).popOpenAssetTray(getResources().getDimensionPixelSize(R.dimen.rate_limit_extra_asset_tray)));
                    }
                }
            }
        }
    }

    public void updateFlashcardStats(@NonNull FlashcardMetaDataAsset flashcardMetaDataAsset) {
        Debug.v();
        // Does nothing before the view exists; the list is passed to the adapter together with the
        // metadata.
        if (mRecyclerView != null) {
            mFlashcardAdapter.updateFlashcardStats(mRecyclerView, flashcardMetaDataAsset);
        }
    }
}
