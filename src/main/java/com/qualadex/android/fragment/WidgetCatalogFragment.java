/*
 * Shows a horizontally snapping catalog strip inside a dashboard widget and opens the full catalog
 * when its header is tapped. onCreate builds the adapter and a fragment-scoped
 * WidgetCatalogViewModel, whose data fills the adapter and shows or hides the widget. onResume
 * asks the view model to load again each time the fragment resumes. onViewCreated binds the
 * adapter to the RecyclerView, which relies on onCreate having run first.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetCatalogAdapter;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.StartSnapHelper;
import com.qualadex.android.viewmodel.WidgetCatalogViewModel;

import java.util.HashMap;

public class WidgetCatalogFragment extends WidgetBaseFragment {

    /**
     * Created once in onCreate and kept across view re-creations, so a rebuilt view reattaches the
     * same adapter with the items it already holds.
     */
    private WidgetCatalogAdapter mWidgetCatalogAdapter;
    private WidgetCatalogViewModel mWidgetCatalogViewModel;

    /**
     * Creates an instance of WidgetCatalogFragment.
     *
     * @param navigationItemAsset the navigationItemAsset
     * @param dashboardWidgetAsset the dashboardWidgetAsset
     * @return the WidgetCatalogFragment
     */
    public static WidgetCatalogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                    @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetCatalogFragment fragment = new WidgetCatalogFragment();

        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mWidgetCatalogAdapter = new WidgetCatalogAdapter(activityContext, dashboardWidgetAsset);

        // ViewModel is backed by ViewModelStore in ViewModelStoreOwner (Activity or Fragment).
        mWidgetCatalogViewModel = new ViewModelProvider(this).get(WidgetCatalogViewModel.class);
        // ViewModelProvider returns the instance held for this fragment, so the widget asset is
        // handed over on every onCreate before data is observed.
        mWidgetCatalogViewModel.setDashboardWidgetAsset(dashboardWidgetAsset);
        mWidgetCatalogViewModel.getData().observe(this, catalogItems -> {
            // Set catalog items.
            mWidgetCatalogAdapter.updateData(catalogItems);

            // An empty list hides the whole widget. For example, zero items gives GONE and three
            // gives VISIBLE. This writes to mainView, which onCreateView must already have
            // assigned.
            if (catalogItems.size() > 0) {
                mainView.setVisibility(View.VISIBLE);
            } else {
                mainView.setVisibility(View.GONE);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_widget_catalog, container, false);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Data is requested on every resume, not only the first, so it is fetched again each time
        // the fragment comes back to the foreground.
        mWidgetCatalogViewModel.loadData(activityContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        setupView();

        // Sets the starting visibility from the items the adapter already holds, which covers a
        // rebuilt view before the observer delivers again.
        view.setVisibility(mWidgetCatalogAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.view_all).setVisibility(View.VISIBLE);

        // Setup RecyclerView for catalog items.
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_catalog);
        recyclerView.setAdapter(mWidgetCatalogAdapter);

        StartSnapHelper snapHelper = new StartSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        view.findViewById(R.id.header).setOnClickListener(view1 -> {
            Debug.v();

            // Open the catalog, passing along the analytics source.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("catalog");

            // The widget's id, name and type go with the navigation item as a serializable HashMap
            // under this extra key, for the opened screen to read.
            HashMap<String, String> properties = new HashMap<>();
            properties.put(activityContext.getString(R.string.property_source_id), String.valueOf(dashboardWidgetAsset.getId()));
            properties.put(activityContext.getString(R.string.property_source_name), dashboardWidgetAsset.getName());
            properties.put(activityContext.getString(R.string.property_source_type), dashboardWidgetAsset.getType());
            navigationItemAsset.getExtraBundle().putSerializable("bundle_extra_analytics_source_catalog_home_screen", properties);

            // The cast requires activityContext to be an Activity; any other Context fails here
            // with a ClassCastException.
            FragmentFactory.setFragment((Activity) activityContext, navigationItemAsset);
        });
    }
}
