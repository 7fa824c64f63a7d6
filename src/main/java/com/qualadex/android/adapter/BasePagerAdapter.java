/*
 * Subclasses build each page from mAssets and may cap getItemCount. setAssets swaps the list and
 * redraws every page, addAssets inserts only the new range, and hasNext looks past any such cap.
 */
package com.qualadex.android.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.qualadex.android.Debug;
import com.qualadex.android.model.Asset;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base of the ViewPager2 adapters that show one page per asset. The list given to
 * {@link #setAssets(ArrayList)} is kept, not copied: the activity that pages through it and this
 * adapter see the same list, so an asset the activity replaces in it is what a page built later
 * shows, and assets appended through {@link #addAssets(Collection)} are in the activity's list too.
 */
public abstract class BasePagerAdapter extends FragmentStateAdapter {

    @NonNull
    protected ArrayList<Asset> mAssets = new ArrayList<>();

    public BasePagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public void setAssets(@NonNull ArrayList<Asset> assets) {
        Debug.v("assets: %d", assets.size());
        mAssets = assets;
        notifyDataSetChanged();
    }

    /**
     * Appends the assets to the end of the list, e.g. a new batch of item delivery questions.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void addAssets(@NonNull Collection assets) {
        Debug.v("assets: %d", assets.size());
        // Uses getItemCount, which a subclass may cap, so an append past a paging limit inserts
        // nothing. With the count capped at 4, appending 10 assets leaves it at 4.
        int previousCount = getItemCount();
        mAssets.addAll(assets);
        int count = getItemCount();
        if (count > previousCount) {
            notifyItemRangeInserted(previousCount, count - previousCount);
        }
    }

    /**
     * Whether there is an asset after the one at the index, whether or not the pager may show it
     * yet.
     */
    public boolean hasNext(int index) {
        // With 5 assets, index 3 gives true and index 4 gives false.
        return index + 1 < mAssets.size();
    }

    @Override
    public int getItemCount() {
        return mAssets.size();
    }
}
