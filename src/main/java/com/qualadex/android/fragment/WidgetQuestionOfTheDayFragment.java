/*
 * Horizontally scrolling dashboard widget listing question-of-the-day items. onCreate builds the
 * adapter and the view model, then observes the data and pushes each list into the adapter.
 * onViewCreated hides the root and wires the RecyclerView to that adapter with a snap helper, and
 * onResume triggers loadData. The widget stays hidden until a non-empty list arrives.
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
import com.qualadex.android.adapter.WidgetQuestionOfTheDayAdapter;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.StartSnapHelper;
import com.qualadex.android.viewmodel.WidgetQuestionOfTheDayViewModel;

public class WidgetQuestionOfTheDayFragment extends WidgetBaseFragment {
    private WidgetQuestionOfTheDayAdapter mWidgetQuestionOfTheDayAdapter;
    private WidgetQuestionOfTheDayViewModel mWidgetQuestionOfTheDayViewModel;

    public static WidgetQuestionOfTheDayFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetQuestionOfTheDayFragment fragment = new WidgetQuestionOfTheDayFragment();
        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWidgetQuestionOfTheDayAdapter = new WidgetQuestionOfTheDayAdapter(activityContext, dashboardWidgetAsset);
        // The view model is made by calling the factory's create directly, not through a
        // ViewModelProvider, so no ViewModelStore keeps it and each onCreate builds a fresh
        // instance with a new RepositoryImpl.
        mWidgetQuestionOfTheDayViewModel = WidgetQuestionOfTheDayViewModel.getFactory().create(WidgetQuestionOfTheDayViewModel.class, WidgetQuestionOfTheDayViewModel.creationExtras(new WidgetQuestionOfTheDayViewModel.RepositoryImpl()));
        mWidgetQuestionOfTheDayViewModel.getData().observe(this, data -> {
            mWidgetQuestionOfTheDayAdapter.updateData(data);
            // Only the visible state is ever set here, so a later empty list leaves an already
            // shown widget visible while the adapter holds no items.
            if (!data.isEmpty()) {
                mainView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        mainView = layoutInflater.inflate(R.layout.fragment_widget_question_of_the_day, viewGroup, false);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mWidgetQuestionOfTheDayViewModel.loadData(activityContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The widget starts hidden so an empty widget takes no space on the dashboard until data
        // arrives.
        view.setVisibility(View.GONE);
        setupView();
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // The list uses a horizontal, non-reversed layout.
        recyclerView.setLayoutManager(new LinearLayoutManager(activityContext, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(mWidgetQuestionOfTheDayAdapter);
        new StartSnapHelper().attachToRecyclerView(recyclerView);
    }
}
