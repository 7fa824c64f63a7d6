/*
 * Overrides only the choice of screen; the layout and the handling of the options sheet come from
 * UpgradeActivity.
 */
package com.qualadex.android.activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.fragment.UpgradeOptionsFragment;

/**
 * The upgrade screen of the tiered subscription ("internal_upgrade_fragment_subs_tiered"), shown to
 * users of the classification set by the tiered_subscription_classification_id product var: the
 * subscription tiers with the one the user has and its renewal date.
 */
public class TieredSubscriptionActivity extends UpgradeActivity {

    @Nullable
    @Override
    protected Fragment getUpgradeFragment() {
        // Never null, so UpgradeActivity.onCreate always commits a screen here and never finishes
        // for lack of one.
        return UpgradeOptionsFragment.newInstance(mNavigationItemAsset);
    }
}
