/*
 * The screen is chosen once, on a fresh start, through the overridable getUpgradeFragment and
 * committed through FragmentFactory; subclasses change only that choice. When there is no
 * fragment, the activity stays open only for the subscription options destination.
 * onSubscriptionOptionsDismissed later ends it if R.id.container is still empty.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;

/**
 * Hosts the upgrade screens (request 83), full screen with their own close button: the preferred
 * subscription ("internal_upgrade_fragment_subs_preferred") and a catalog page's pricing
 * ("internal_upgrade_fragment_inapp_catalog") in R.id.container, and the subscription options
 * ("internal_upgrade_fragment_subs_options"), which FragmentFactory shows as a bottom sheet over
 * it. The screens set the result: canceled, or OK after a purchase the API verified.
 */
public class UpgradeActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_upgrade;
    }

    /**
     * The screen of the navigation item; null when it is shown some other way (the options sheet)
     * or the destination has no screen.
     */
    @Nullable
    protected Fragment getUpgradeFragment() {
        // FragmentFactory decides from the navigation item. On null, onCreate either finishes or
        // leaves the options sheet to show on its own.
        return FragmentFactory.getFragment(this, mNavigationItemAsset);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // After a recreation the fragment manager restores the screen (or the sheet).
        if (savedInstanceState == null) {
            final Fragment fragment = getUpgradeFragment();
            if (fragment != null) {
                FragmentFactory.commitFragment(mFragmentManager, fragment);
            } else if (!"internal_upgrade_fragment_subs_options".equals(mNavigationItemAsset.getNavigationDestination())) {
                // A destination without a screen leaves nothing to show.
                finish();
            }
        }
    }

    /**
     * The options sheet was closed: with no screen of its own under it, the activity is done.
     */
    public void onSubscriptionOptionsDismissed() {
        Debug.v();
        // isChangingConfigurations keeps a rotation from ending the flow, and isFinishing skips
        // finish when one is already under way. A screen in the container, such as a catalog
        // page's pricing, keeps the activity open once the sheet closes.
        if (!isChangingConfigurations() && !isFinishing() && mFragmentManager.findFragmentById(R.id.container) == null) {
            finish();
        }
    }
}
