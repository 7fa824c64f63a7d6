/*
 * The adapter narrows BasePagerAdapter's item count with an optional right limit, while
 * createFragment still indexes the full shared list. setPagingRightLimitIndex notifies only the
 * difference between the counts before and after, so pages already shown keep their fragments.
 */
package com.qualadex.android.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * The pages of ViewPagerActivity: one QuestionContainerFragment per flashcard of the list, built
 * with the activity's navigation item, the page's index and the size of the whole list.
 *
 * In a quiz the pager may not run ahead of the question being answered: with a paging right limit
 * set, the pager holds the pages up to and including that index only, and the activity moves the
 * limit forward as each question is answered. Without a limit (null) every page is there.
 */
public class AssetPagerAdapter extends BasePagerAdapter {

    @NonNull
    private final NavigationItemAsset mNavigationItemAsset;

    @Nullable
    private Integer mPagingRightLimitIndex;

    public AssetPagerAdapter(@NonNull FragmentActivity fragmentActivity, @NonNull NavigationItemAsset navigationItemAsset) {
        super(fragmentActivity);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Nullable
    public Integer getPagingRightLimitIndex() {
        return mPagingRightLimitIndex;
    }

    /**
     * Lets the pager show the pages up to and including the index; the pages past it are added
     * or removed at once.
     */
    public void setPagingRightLimitIndex(int pagingRightLimitIndex) {
        Debug.v("pagingRightLimitIndex: %d", pagingRightLimitIndex);
        // Counts are compared rather than limits because the count is capped by the list size.
        // With 10 assets, moving the limit from 3 to 4 inserts position 4, while moving it from 12
        // to 13 changes nothing.
        int previousCount = getItemCount();
        mPagingRightLimitIndex = pagingRightLimitIndex;
        int count = getItemCount();
        if (count > previousCount) {
            notifyItemRangeInserted(previousCount, count - previousCount);
        } else if (count < previousCount) {
            notifyItemRangeRemoved(count, previousCount - count);
        }
    }

    @Override
    public int getItemCount() {
        int count = mAssets.size();
        if (mPagingRightLimitIndex != null) {
            // The limit is an index, hence the +1: a limit of 2 over 5 assets gives 3 pages, and a
            // limit at or past the end shows every page.
            count = Math.min(count, mPagingRightLimitIndex + 1);
        }
        return count;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Debug.v("position: %d", position);
        // Passes mAssets.size(), not the limited count, so each page gets the full list's size
        // even while later pages are held back.
        return QuestionContainerFragment.newInstance(mNavigationItemAsset, (FlashcardAsset) mAssets.get(position), position, mAssets.size());
    }
}
