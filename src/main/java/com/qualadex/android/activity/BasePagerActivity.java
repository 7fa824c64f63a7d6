/*
 * Runs the subclass hooks from onCreate in a fixed order: setupAdapter first, then
 * getOffscreenPageLimit, and then it registers the page-change callback. Because all of this
 * happens inside super.onCreate, anything setupAdapter needs must already exist when a subclass
 * calls super.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.BasePagerAdapter;

/**
 * Base of the activities that page through assets: sets up the ViewPager2 with id view_pager and
 * the adapter of the subclass, and keeps mCurrentIndex on the selected page.
 */
public abstract class BasePagerActivity extends BaseActivity {

    protected BasePagerAdapter mAdapter;
    protected ViewPager2 mPager;
    /**
     * Index of the page on screen; subclasses may move it ahead of the pager and then select it.
     */
    protected int mCurrentIndex;

    /**
     * The index of the page on screen.
     */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public abstract int getOffscreenPageLimit();

    public abstract BasePagerAdapter setupAdapter();

    /**
     * Called after a page was selected and mCurrentIndex set to it.
     */
    public abstract void onPageSelectedBehavior(int position);

    public abstract void enableSwiping();

    public abstract void disableSwiping();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The adapter is built before the pager is looked up; from here on mAdapter is non-null
        // for subclasses.
        mAdapter = setupAdapter();

        mPager = findViewById(R.id.view_pager);
        // The offscreen limit is applied before the adapter is attached.
        mPager.setOffscreenPageLimit(getOffscreenPageLimit());
        mPager.setAdapter(mAdapter);
        mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                Debug.v("position: %d", position);
                // The index is stored before the hook runs, so onPageSelectedBehavior and
                // getCurrentIndex already see the new position.
                mCurrentIndex = position;
                onPageSelectedBehavior(position);
            }
        });
    }
}
