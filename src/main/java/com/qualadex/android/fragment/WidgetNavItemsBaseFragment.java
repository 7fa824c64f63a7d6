/*
 * Base for widgets that list navigation items. onCreate builds the adapter and then the view
 * model, whose observer forwards each non-null result's navigation items to
 * updateWidgetAdapterData. setupView binds the adapter to the layout's recycler view, and every
 * onResume requests a fresh load. Subclasses must inflate mainView before calling setupView and
 * may override updateWidgetAdapterData, calling super so the adapter still receives the list.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetAdapter;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.viewmodel.WidgetViewModel;

import java.util.ArrayList;

public abstract class WidgetNavItemsBaseFragment extends WidgetBaseFragment
{
    private WidgetViewModel mWidgetViewModel;
    private WidgetAdapter mWidgetAdapter;

    /**
     * Package-visible so subclasses can attach helpers to it. It stays null until setupView runs,
     * and it remains null if the layout has no recycler_view.
     */
    RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The adapter is created in onCreate, before any view exists, so setupView and the
        // observer both find it already set.
        mWidgetAdapter = new WidgetAdapter(activityContext, dashboardWidgetAsset.getWidgetType());

        setupViewModel();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        loadData();
    }

    public void setupViewModel()
    {
        mWidgetViewModel = WidgetViewModel.getFactory().create(WidgetViewModel.class, WidgetViewModel.creationExtras(new WidgetViewModel.RepositoryImpl()));

        // The observer is bound to the fragment's lifecycle rather than the view's, and null
        // results are skipped.
        mWidgetViewModel.getData().observe(this, data -> {
            if(data != null) {
                updateWidgetAdapterData(data.getNavigationItems());
            }
        });
    }

    @Override
    public void setupView()
    {
        super.setupView();

        mRecyclerView = mainView.findViewById(R.id.recycler_view);
        if(mRecyclerView != null) {
            mRecyclerView.setAdapter(mWidgetAdapter);
        }
    }

    public void loadData()
    {
        // Called from every onResume, so returning to the screen triggers a reload.
        mWidgetViewModel.loadData(activityContext, navigationItemAsset, dashboardWidgetAsset.getNavigationGroupId(), true);
    }

    public void updateWidgetAdapterData(@NonNull ArrayList<NavigationItemAsset> navigationItemAssets)
    {
        Debug.v("navigation items: %s", navigationItemAssets);

        mWidgetAdapter.setNavigationItemAssets(navigationItemAssets);
    }
}
