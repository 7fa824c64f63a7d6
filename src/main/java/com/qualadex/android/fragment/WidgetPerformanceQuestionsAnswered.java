/*
 * Performance widget that charts user metrics. The view model is loaded on every resume, and its
 * observer passes the resulting map to the metrics view to redraw the chart. onViewCreated
 * relabels the "view all" text as "see more", hides the metrics view's menu and sets up the chart
 * before any data is drawn. The header click to the progress screen comes from the base class.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProgressMetricsView;
import com.qualadex.android.viewmodel.UserMetricsViewModel;

import java.util.HashMap;

public class WidgetPerformanceQuestionsAnswered extends WidgetPerformanceBase
{
    private ProgressMetricsView mProgressMetricsView;
    private UserMetricsViewModel mUserMetricsViewModel;

    public static WidgetPerformanceQuestionsAnswered newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                                 @NonNull DashboardWidgetAsset dashboardWidgetAsset)
    {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetPerformanceQuestionsAnswered widgetPerformanceQuestionsAnswered = new WidgetPerformanceQuestionsAnswered();
        setArguments(widgetPerformanceQuestionsAnswered, navigationItemAsset, dashboardWidgetAsset);

        return widgetPerformanceQuestionsAnswered;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Obtained through ViewModelProvider, so it is kept in this fragment's ViewModelStore
        // across configuration changes. The other widgets instead call their factories' create
        // directly.
        mUserMetricsViewModel = new ViewModelProvider(this).get(UserMetricsViewModel.class);
        // Updates go to mProgressMetricsView, which is assigned in onViewCreated, before the
        // resume that starts loading.
        mUserMetricsViewModel.getData().observe(this, (data) -> updateData(data));
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        Debug.v();
        mainView = inflater.inflate(R.layout.fragment_widget_performance_questions_answered, container, false);

        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Debug.v();

        TextView textViewAll = mainView.findViewById(R.id.view_all);
        // The shared "view all" text is replaced with "see more" for this widget.
        textViewAll.setText(R.string.see_more);
        textViewAll.setVisibility(View.VISIBLE);

        mProgressMetricsView = mainView.findViewById(R.id.progress_metrics);
        mProgressMetricsView.setMenuVisibility(false);
        // The chart is set up here so that refreshChartData has a prepared chart to fill.
        mProgressMetricsView.setupChart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so the chart is refreshed each time the screen returns.
        mUserMetricsViewModel.loadData(activityContext);
    }

    private void updateData(HashMap<String, Integer> data)
    {
        // The map is passed unchanged; the metrics view decides how its keys and counts are drawn.
        mProgressMetricsView.refreshChartData(data);
    }
}
