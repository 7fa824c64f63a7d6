/*
 * Only the choice of screen differs from UpgradeActivity; everything else is inherited.
 */
package com.qualadex.android.activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.fragment.UpgradeOptionsFragment;

/**
 * The upgrade screen of an app sold in tiers ("internal_upgrade_fragment_inapp_tiers", purchase
 * order type "Tiered Pricing"): the tier the user owns and the tiers above it, each bought once.
 */
public class TiersUpgradeActivity extends UpgradeActivity {

    @Nullable
    @Override
    protected Fragment getUpgradeFragment() {
        // Builds a new fragment on each call. onCreate asks for one only when there is no saved
        // state.
        return UpgradeOptionsFragment.newInstance(mNavigationItemAsset);
    }
}
