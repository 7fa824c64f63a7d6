/*
 * Shows a dashboard widget with a single message from CountdownViewModel and opens the user
 * account screen when tapped. The view starts hidden in onViewCreated and becomes visible only
 * when the view model publishes a non-null message. onResume asks for the data again each time the
 * fragment resumes. A tap also logs a viewed-widget event with the widget's id, type and title.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.viewmodel.CountdownViewModel;

import java.util.HashMap;

public class WidgetCountdownFragment extends WidgetBaseFragment {

    /**
     * Fragment-scoped through ViewModelProvider. It is created in onCreate and used in onResume,
     * so onCreate must run first.
     */
    private CountdownViewModel mCountdownViewModel;

    /**
     * Creates an instance of WidgetCountdownFragment.
     *
     * @param navigationItemAsset the navigationItemAsset
     * @param dashboardWidgetAsset the dashboardWidgetAsset
     * @return the WidgetCountdownFragment
     */
    public static WidgetCountdownFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                      @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetCountdownFragment fragment = new WidgetCountdownFragment();

        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // ViewModel is backed by ViewModelStore in ViewModelStoreOwner (Activity or Fragment).
        mCountdownViewModel = new ViewModelProvider(this).get(CountdownViewModel.class);
        mCountdownViewModel.setDashboardWidgetAsset(dashboardWidgetAsset);
        // Visibility follows the message: null hides the widget, and any non-null text, even an
        // empty one, shows it and is written into the test_date_info view.
        mCountdownViewModel.getData().observe(this, message -> {
            mainView.setVisibility((message != null) ? View.VISIBLE : View.GONE);
            TextView messageView = mainView.findViewById(R.id.test_date_info);
            messageView.setText(message);
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_widget_countdown, container, false);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Data is requested on every resume, so the message is fetched again each time the
        // fragment returns to the foreground.
        mCountdownViewModel.loadData(activityContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Hidden up front so nothing shows until the observer receives a non-null message.
        view.setVisibility(View.GONE);
        // Open the user account screen when the widget is tapped.
        view.setOnClickListener(view1 -> {
            Debug.v();

            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("user_account");
            // The cast requires activityContext to be an Activity. Navigation uses a new
            // NavigationItemAsset with only its destination set, and it happens before the event
            // is logged.
            FragmentFactory.setFragment((Activity) activityContext, navigationItemAsset);

            HashMap<String, String> properties = new HashMap<>();
            properties.put(activityContext.getString(R.string.property_widget_id), String.valueOf(dashboardWidgetAsset.getId()));
            properties.put(activityContext.getString(R.string.property_widget_type), dashboardWidgetAsset.getWidgetType());
            properties.put(activityContext.getString(R.string.property_widget_title), dashboardWidgetAsset.getName());

            Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_viewed_widget), properties);
        });

        setupView();
    }
}
