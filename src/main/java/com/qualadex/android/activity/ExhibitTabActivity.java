/*
 * Filters the activity's mAssets down to its TopicAsset entries, keeping their order, and pairs a
 * fragment-backed ViewPager2 with a TabLayout through TabLayoutMediator. Tab labels and each
 * page's navigation item name both come from getExhibitTitle, so a tab and its page carry the same
 * label. Each page's fragment comes from FragmentFactory, built from a "topic" navigation item
 * that holds the topic in its extra bundle.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

/**
 * The exhibits of a question ("internal_exhibit", resource id = the flashcard): the exhibit topics
 * passed as the assets, one tab each, titled by the exhibit's button text or else its title; each
 * tab shows its topic.
 */
public class ExhibitTabActivity extends BaseActivity {

    private final ArrayList<TopicAsset> mExhibits = new ArrayList<>();

    @Override
    public int getContentView() {
        return R.layout.activity_exhibit_tab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Non-topic assets are skipped; if none remain, the pager and the tab strip stay empty.
        for (Asset asset : mAssets) {
            if (asset instanceof TopicAsset) {
                mExhibits.add((TopicAsset) asset);
            }
        }
        Debug.v("exhibits: %d", mExhibits.size());

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager2 viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ExhibitsAdapter());
        // The label lambda reads mExhibits by tab position, so the list must be filled before
        // attach runs.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(getExhibitTitle(mExhibits.get(position)))).attach();
    }

    private static String getExhibitTitle(@NonNull TopicAsset topicAsset) {
        // Non-empty button text wins; null or empty text falls back to the topic's title.
        return !TextUtils.isEmpty(topicAsset.getAssetAssociationButtonText()) ? topicAsset.getAssetAssociationButtonText() : topicAsset.getTitle();
    }

    private class ExhibitsAdapter extends FragmentStateAdapter {

        ExhibitsAdapter() {
            // Passing the activity ties the page fragments to the activity's fragment manager and
            // lifecycle.
            super(ExhibitTabActivity.this);
        }

        @Override
        public int getItemCount() {
            return mExhibits.size();
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            TopicAsset topicAsset = mExhibits.get(position);
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(getExhibitTitle(topicAsset));
            navigationItemAsset.setNavigationDestination("topic");
            navigationItemAsset.setResourceId(topicAsset.getId());
            // The loaded topic travels alongside its id under "key_extra_bundle_asset".
            navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", topicAsset);
            Fragment fragment = FragmentFactory.getFragment(ExhibitTabActivity.this, navigationItemAsset);
            // When FragmentFactory returns null, an empty Fragment keeps createFragment non-null,
            // so the tab shows a blank page.
            return fragment != null ? fragment : new Fragment();
        }
    }
}
