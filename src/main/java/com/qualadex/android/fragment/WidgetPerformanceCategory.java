/*
 * Performance widget that lists progress for at most LIST_LIMIT categories. onCreate creates the
 * progress adapter and a categories view model. Every resume reloads categories for the item built
 * by createNavigationItem, and the observer passes the resulting list to the adapter with the cap
 * applied. Clicking the widget body opens the upgrade screen when Progress is locked and the
 * progress screen otherwise, while "view all" opens the progress screen either way. When Progress
 * is locked, a lock overlay is also shown.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ProgressAdapter;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;
import com.qualadex.android.viewmodel.CategoriesViewModel;

public class WidgetPerformanceCategory extends WidgetPerformanceBase
{
    /**
     * The cap on how many category rows the adapter shows.
     */
    private static final int LIST_LIMIT = 3;

    private CategoriesViewModel mCategoriesViewModel;
    private ProgressAdapter mProgressAdapter;

    public static WidgetPerformanceCategory newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                        @NonNull DashboardWidgetAsset dashboardWidgetAsset)
    {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetPerformanceCategory widgetPerformanceCategory = new WidgetPerformanceCategory();
        setArguments(widgetPerformanceCategory, navigationItemAsset, dashboardWidgetAsset);

        return widgetPerformanceCategory;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The parent fragment manager is available here because onCreate runs while the fragment
        // is attached.
        mProgressAdapter = new ProgressAdapter(activityContext, navigationItemAsset, getParentFragmentManager());

        mCategoriesViewModel = CategoriesViewModel.getFactory().create(CategoriesViewModel.class, CategoriesViewModel.creationExtras(new CategoriesViewModel.RepositoryImpl()));

        // The observer uses the fragment's lifecycle, so updates can reach the adapter before the
        // recycler view is bound to it.
        mCategoriesViewModel.getData().observe(this, (data) -> updateCategories(data));
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        Debug.v();
        mainView = inflater.inflate(R.layout.fragment_widget_performance_category, container, false);

        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // The base call runs setupView and wires the header click before the widget-specific views
        // are configured.
        super.onViewCreated(view, savedInstanceState);

        Debug.v();
        mainView.findViewById(R.id.view_all).setVisibility(View.VISIBLE);

        RecyclerView recyclerView = mainView.findViewById(R.id.recycler_view_progress_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(activityContext));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(activityContext));
        // Turns off nested scrolling so the list does not scroll on its own inside a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(mProgressAdapter);

        // The lock state is read only when the view is created, so a purchase made later changes
        // this listener only after the view is rebuilt.
        mainView.findViewById(R.id.widget_click).setOnClickListener(isProgressLocked() ? createClickListenerUpgrade() : createClickListenerProgress());
        // Unlike the widget body, the "view all" button is not redirected to the upgrade screen
        // when Progress is locked.
        mainView.findViewById(R.id.view_all_button).setOnClickListener(createClickListenerProgress());

        if(isProgressLocked()) {
            ViewGroup lockOverlay = mainView.findViewById(R.id.lock_overlay);
            lockOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The navigation item is rebuilt from the config on every resume and passed with three
        // fixed string identifiers.
        mCategoriesViewModel.loadData(activityContext, createNavigationItem(), "flashcard_categories", "flashcards", "flashcard_quickstart");
    }

    private void updateCategories(CategoryInfoHolder categories)
    {
        // Unlike the overall widget's updateStats, this has no null check, so any posted value
        // must be non-null.
        mProgressAdapter.updateData(categories.categoryInfoList, true, LIST_LIMIT);
    }
}
