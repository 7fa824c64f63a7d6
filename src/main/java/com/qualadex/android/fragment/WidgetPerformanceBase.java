/*
 * Shared base for the performance widgets. onCreate parses an optional config from the widget
 * asset. onViewCreated runs setupView and makes the header open the progress screen.
 * createNavigationItem uses that config to pick the progress destination and resource.
 * isProgressLocked checks whether "Progress" is among the purchased features. Subclasses inflate
 * mainView in onCreateView and must call super.onViewCreated, which wires the header.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetPerformanceConfig;

import java.util.HashMap;

public abstract class WidgetPerformanceBase extends WidgetBaseFragment
{
    /**
     * Null when the widget has no usable config; createNavigationItem then falls back to the plain
     * "progress" destination with no resource id.
     */
    @Nullable
    private WidgetPerformanceConfig mWidgetPerformanceConfig;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Debug.v();

        try {
            // Any exception thrown while parsing leaves the field null instead of failing fragment
            // creation.
            mWidgetPerformanceConfig = AssetFactory.createAssetFromResponse(WidgetPerformanceConfig.class, dashboardWidgetAsset.getConfig());
        } catch(Exception e) {
            // Swallow, null is okay
        }
    }

    /**
     * Subclasses must call this, because it runs setupView and wires the header; their layouts
     * therefore need a view with id header.
     */
    @Override
    @CallSuper
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        Debug.v();
        setupView();

        mainView.findViewById(R.id.header).setOnClickListener(createClickListenerProgress());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Debug.v();
    }

    public View.OnClickListener createClickListenerProgress()
    {
        return view -> {
            Debug.v();

            // activityContext must be an Activity here, because it is cast before navigating. The
            // screen switch happens before the analytics event is built.
            FragmentFactory.setFragment((Activity) activityContext, createNavigationItem());

            HashMap<String, String> properties = new HashMap<>();
            // The event records the widget's id, type and title, each under a key taken from
            // string resources.
            properties.put(activityContext.getString(R.string.property_widget_id), String.valueOf(dashboardWidgetAsset.getId()));
            properties.put(activityContext.getString(R.string.property_widget_type), dashboardWidgetAsset.getWidgetType());
            properties.put(activityContext.getString(R.string.property_widget_title), dashboardWidgetAsset.getName());
            Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_viewed_widget), properties);
        };
    }

    public View.OnClickListener createClickListenerUpgrade()
    {
        return view -> {
            Debug.v();

            // Opens the upgrade screen with a source string that identifies the performance
            // widget.
            FragmentFactory.showUpgradeScreen(activityContext, null, activityContext.getString(R.string.property_upgrade_screen_source_performance_widget), null, null);
        };
    }

    /**
     * grouping_id takes precedence over category_type_id. For example, grouping 4 and category 7
     * give "progress_grouping" with resource 4, and grouping 0 and category 7 give "progress" with
     * resource 7. When both are zero or negative, the default destination is kept and no resource
     * id is set.
     */
    public NavigationItemAsset createNavigationItem()
    {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("progress");

        if(mWidgetPerformanceConfig != null) {
            if(mWidgetPerformanceConfig.grouping_id > 0) {
                navigationItemAsset.setNavigationDestination("progress_grouping");
                navigationItemAsset.setResourceId(mWidgetPerformanceConfig.grouping_id);
            } else if(mWidgetPerformanceConfig.category_type_id > 0) {
                navigationItemAsset.setNavigationDestination("progress");
                navigationItemAsset.setResourceId(mWidgetPerformanceConfig.category_type_id);
            }
        }

        Debug.v("navigationItemAsset(destination: %s, resourceId: %d)", navigationItemAsset.getNavigationDestination(), navigationItemAsset.getResourceId());
        return navigationItemAsset;
    }

    public boolean isProgressLocked()
    {
        // Progress counts as locked unless the purchased features contain the exact string
        // "Progress".
        return !PurchaseOrderHelper.getInstance(activityContext).getPurchaseData().purchasedFeatures.contains("Progress");
    }
}
