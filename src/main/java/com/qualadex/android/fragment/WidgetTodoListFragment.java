package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TodoListItemState;
import com.qualadex.android.viewmodel.TodoListItemStatesViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetTodoListFragment extends WidgetBaseFragment {

    private TextView mNextUpLabel;
    private TextView mNextUpTitle;

    private TodoListItemStatesViewModel mTodoListItemStatesViewModel;

    private ArrayList<TodoListItemState> mTodoListItemStates;

    /**
     * First item whose completed-at value is empty, or null once every item has one; onClick uses
     * it to choose between starting an item and opening the whole list.
     */
    private TodoListItemState mNextUpTodoListState;


    public static WidgetTodoListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        WidgetTodoListFragment frag = new WidgetTodoListFragment();
        setArguments(frag, navigationItemAsset, dashboardWidgetAsset);
        return frag;
    }

    @Override
    public void onClick(View view) {
        // The full list opens when the pinned icon is tapped or when nothing is left to do; a tap
        // elsewhere on a widget with a next-up item skips to the start branch below.
        if (view.getId() == R.id.pinned_widgets_icon || mNextUpTodoListState == null) {
            // With no loaded items there is no list id to navigate to, so control drops to the
            // next-up branch, which does nothing when that state is null.
            if (mTodoListItemStates != null && !mTodoListItemStates.isEmpty()) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("todo_list");
                navigationItemAsset.setResourceId(mTodoListItemStates.get(0).getTodoListItemAsset().getTodoListId());
                // The dashboard name comes from this widget's navigation item.
                Utils.copyDashboardNameBundleExtra(this.navigationItemAsset, navigationItemAsset);
                FragmentFactory.setFragment((Activity) activityContext, navigationItemAsset);

                // Two separate events are tracked: the widget view, keyed by widget id, type and
                // title, and the checklist access, with the dashboard as source type and the
                // widget id as source id.
                HashMap<String, String> properties = new HashMap<>();
                properties.put(activityContext.getString(R.string.property_widget_id),      String.valueOf(dashboardWidgetAsset.getId()));
                properties.put(activityContext.getString(R.string.property_widget_type),    dashboardWidgetAsset.getWidgetType());
                properties.put(activityContext.getString(R.string.property_widget_title),   dashboardWidgetAsset.getName());
                Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_viewed_widget), properties);

                properties = new HashMap<>();
                properties.put(activityContext.getString(R.string.property_source_type), activityContext.getString(R.string.value_dashboard));
                properties.put(activityContext.getString(R.string.property_source_id),   String.valueOf(dashboardWidgetAsset.getId()));
                Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_accessed_todo_checklist), properties);
                // Returning here keeps the same click from also starting the next-up item.
                return;
            }
        }
        if (mNextUpTodoListState != null && mNextUpTodoListState.getTodoListItemAsset() != null) {
            TodoListHelper.startTodoListItem((Activity) activityContext, mNextUpTodoListState.getTodoListItemAsset());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTodoListItemStatesViewModel = new ViewModelProvider(this).get(TodoListItemStatesViewModel.class);
        mTodoListItemStatesViewModel.setTodoListType("main", false);
        // The observer is tied to this fragment's lifecycle, so onUpdateData runs only while the
        // fragment is at least started, after onViewCreated has bound the labels it writes to.
        mTodoListItemStatesViewModel.getData().observe(this, this::onUpdateData);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_widget_todo_list, container, false);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume refreshes completion states, for example after coming back
        // from a started item.
        mTodoListItemStatesViewModel.loadData(activityContext);
    }

    public void onUpdateData(ArrayList<TodoListItemState> data) {
        mTodoListItemStates = data;
        // A null or empty list hides the whole widget; mNextUpTodoListState keeps its earlier
        // value in that case.
        if (mTodoListItemStates == null || mTodoListItemStates.isEmpty()) {
            mainView.setVisibility(View.GONE);
        } else {
            // Reset before the scan so that a list whose items are all completed leaves it null.
            mNextUpTodoListState = null;
            // Example: items A (completed), B and C (both open) make B next up; the break stops at
            // the first open item, so list order decides.
            for (TodoListItemState todoListItemState : mTodoListItemStates) {
                if (TextUtils.isEmpty(todoListItemState.getCompletedAt())) {
                    mNextUpTodoListState = todoListItemState;
                    break;
                }
            }
            if (mNextUpTodoListState != null) {
                mNextUpLabel.setText(R.string.next_up);
                mNextUpTitle.setText(mNextUpTodoListState.getDisplayName());
            } else {
                // Every item is completed, so the finished message replaces the item title.
                mNextUpLabel.setText(R.string.you_did_it);
                mNextUpTitle.setText(R.string.see_how_far_youve_come_today);
            }
            mainView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mNextUpLabel = view.findViewById(R.id.next_up_label);
        mNextUpTitle = view.findViewById(R.id.next_up_title);
        // The whole widget and the pinned icon both route to onClick, which tells them apart by
        // view id.
        view.setOnClickListener(this);
        view.findViewById(R.id.pinned_widgets_icon).setOnClickListener(this);
    }
}
