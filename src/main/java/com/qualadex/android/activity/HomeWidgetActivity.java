/*
 * On first creation, the destination of mNavigationItemAsset decides what fills the container. A
 * home-like destination is shown directly. Any other destination first gets the landing dashboard,
 * which is either the first stored home item or a bare one, and then, if NavigationDestination
 * supports it, the item is opened on top through startDeeplinkNavigationItem.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The home screen: shows the dashboard of the home navigation item (DashboardWidgetFragment) in
 * R.id.container. It is started from the splash screen with the navigation item of the launching
 * intent, or "internal_landing" when there is none; any other supported destination (a deep link
 * or shortcut) is opened over the home dashboard. It has the assistant's backdrop as the question
 * screen has it, with no flashcard in context (the backdrop's "home" suggestions).
 */
public class HomeWidgetActivity extends BaseActivity {

    @Override
    public int getContentView() {
        return R.layout.activity_home_widget;
    }

    @Override
    public boolean supportsAiAssistant() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // After a recreation the fragment manager restores the dashboard.
        if (savedInstanceState == null) {
            final String destination = mNavigationItemAsset.getNavigationDestination();
            // The home, dashboard and home reference destinations are all shown in place as the
            // dashboard.
            if (isHomeDestination(destination)) {
                FragmentFactory.commitFragment(mFragmentManager, FragmentFactory.getFragment(this, mNavigationItemAsset));
            } else {
                // The landing dashboard is committed in every other case, so an unsupported
                // destination still leaves the home screen showing.
                FragmentFactory.commitFragment(mFragmentManager, FragmentFactory.getFragment(this, loadLandingNavigationItem()));
                if (NavigationDestination.isSupported(this, destination)) {
                    FragmentFactory.startDeeplinkNavigationItem(this, mNavigationItemAsset);
                }
            }
        }
    }

    private static boolean isHomeDestination(String destination) {
        // Comparing constant.equals(destination) makes a null destination return false instead of
        // throwing.
        return NavigationDestination.HOME.equals(destination)
                || NavigationDestination.DASHBOARD.equals(destination)
                || NavigationDestination.HOME_REFERENCE.equals(destination);
    }

    /**
     * The landing screen is the first stored "home" navigation item; without one, a plain "home"
     * item is used.
     */
    @NonNull
    private NavigationItemAsset loadLandingNavigationItem() {
        final ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItems(this, NavigationDestination.HOME);
        Debug.v("home navigation items: %d", navigationItemAssets.size());
        if (!navigationItemAssets.isEmpty()) {
            // The first item is taken in the order the loader returns them.
            return navigationItemAssets.get(0);
        }
        // The fallback item carries only the destination: it has no name and no resource id.
        final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(NavigationDestination.HOME);
        return navigationItemAsset;
    }
}
