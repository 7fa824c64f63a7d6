/*
 * Builds the fragment for mNavigationItemAsset through FragmentFactory and commits it into
 * mFragmentManager, only on the activity's first creation.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;

/**
 * Shows the fragment of its navigation item over the whole screen, without a toolbar; it hosts the
 * expanded start widget page ("internal_start_widget_expanded"), whose close button finishes it.
 */
public class FullscreenActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_fullscreen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // After a recreation the fragment manager restores the page.
        if (savedInstanceState == null) {
            // Committing again after a recreation would put a second copy on top of the one the
            // fragment manager restores.
            FragmentFactory.commitFragment(mFragmentManager, FragmentFactory.getFragment(this, mNavigationItemAsset));
        }
    }
}
