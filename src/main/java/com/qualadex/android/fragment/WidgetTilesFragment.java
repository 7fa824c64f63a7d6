/*
 * A dashboard widget that lays out navigation items as tiles. newInstance stores the navigation
 * item and dashboard widget through the inherited argument helper. onCreateView inflates the tiles
 * layout into mainView, and onViewCreated hands all layout initialisation to the inherited
 * setupView.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class WidgetTilesFragment extends WidgetNavItemsBaseFragment {

    /**
     * Creates a WidgetTilesFragment with arguments supplied in the bundle
     * @param navigationItemAsset navigation item asset
     * @param dashboardWidgetAsset dashboard widget asset
     * @return new instance of WidgetTilesFragment
     */
    public static WidgetTilesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        // The widget name and navigation group id are logged.
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetTilesFragment fragment = new WidgetTilesFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container. It is kept in mainView,
        // which onViewCreated relies on through setupView.
        mainView = inflater.inflate(R.layout.fragment_widget_tiles, container, false);
        return mainView;
    }

    /**
     * Layout setup is left to the inherited setupView, called once the view exists; this fragment
     * adds no bindings of its own.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initialize the layout
        setupView();
    }
}
