/*
 * onCreate asks FragmentFactory for the navigation item's screen only on a fresh start and commits
 * it into R.id.container. When there is no screen, the activity finishes before anything is
 * committed.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;

/**
 * The default host of the list screens (categories, custom quizzes and the quiz builder, topics,
 * progress and the other destinations without an activity of their own): shows the fragment of
 * its navigation item in R.id.container, under a toolbar, inside the base layout that carries the
 * upgrade button.
 */
public class ViewActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // After a recreation the fragment manager restores the screen.
        if (savedInstanceState == null) {
            final Fragment fragment = FragmentFactory.getFragment(this, mNavigationItemAsset);
            // A destination without a screen leaves nothing to show.
            if (fragment == null) {
                finish();
                // Without this return, commitFragment would be called with null.
                return;
            }
            FragmentFactory.commitFragment(mFragmentManager, fragment);
        }
    }
}
