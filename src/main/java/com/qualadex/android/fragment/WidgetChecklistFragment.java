/*
 * Shows a dashboard widget that names the next unfinished item of a checklist, and lets the user
 * start that item or open the whole checklist. onCreate parses the widget config for an optional
 * checklist id priority list and passes it to a fragment-scoped ChecklistViewModel. Each checklist
 * the view model publishes goes through onUpdateData, which picks the first incomplete item. The
 * fragment is the click listener for both the root view and the pin icon, and onClick tells them
 * apart by view id. mNextUpTitle must be assigned in onViewCreated before onUpdateData writes to
 * it.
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

import com.qualadex.android.AssetFactory;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetChecklistConfig;
import com.qualadex.android.viewmodel.ChecklistViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetChecklistFragment extends WidgetBaseFragment {

    private ChecklistViewModel mChecklistViewModel;

    /**
     * Stays null when parsing fails; then no priority list reaches the view model.
     */
    private WidgetChecklistConfig mWidgetChecklistConfig;
    private ChecklistAsset mChecklistAsset;
    /**
     * The first checklist item not yet completed, or null when all are done. onClick reads it to
     * decide what a tap on the widget starts.
     */
    private ChecklistItemAsset mNextUpChecklistItem;

    private TextView mNextUpTitle;

    /**
     * Creates an instance of WidgetChecklistFragment.
     *
     * @param navigationItemAsset the navigationItemAsset
     * @param dashboardWidgetAsset the dashboardWidgetAsset
     * @return the WidgetChecklistFragment
     */
    public static WidgetChecklistFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                      @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        WidgetChecklistFragment fragment = new WidgetChecklistFragment();

        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    /**
     * Runs for each value the view model publishes. A null checklist hides the widget; otherwise
     * the widget is shown and the next-up title is refreshed.
     */
    private void onUpdateData(ChecklistAsset checklistAsset) {
        mChecklistAsset = checklistAsset;

        if (mChecklistAsset != null) {
            ChecklistState checklistState = mChecklistAsset.getChecklistState();

            ArrayList<ChecklistItemAsset> checklistItems = mChecklistAsset.getChecklistItems();

            mainView.setVisibility(View.VISIBLE);

            // Reset before the search so an item picked from earlier data does not survive when
            // the new checklist has every item completed.
            mNextUpChecklistItem = null;

            // Loop through checklist items and find the next item to complete.
            for (ChecklistItemAsset checklistItemAsset : checklistItems) {
                // If every item is completed, mNextUpChecklistItem stays null and the title is
                // cleared.
                if (!checklistState.getCompletedChecklistItemIds().contains(checklistItemAsset.getId())) {
                    // Items are checked in list order and the first one not completed wins. For
                    // example, with items A, B and C and only A completed, B is next up even
                    // though C is also unfinished.
                    mNextUpChecklistItem = checklistItemAsset;
                    break;
                }
            }

            if (mNextUpChecklistItem != null) {
                mNextUpTitle.setText(mNextUpChecklistItem.getDisplayName());
            } else {
                mNextUpTitle.setText("");
            }
        } else {
            // Hide the widget because there is no data.
            mainView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        // The icon branch also needs a loaded checklist. An icon tap before data arrives, and any
        // tap on the rest of the widget, falls through to the else branch.
        if (view.getId() == R.id.pinned_widgets_icon && mChecklistAsset != null) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("internal_checklist");
            navigationItemAsset.getExtraBundle().putParcelable("checklist_asset", mChecklistAsset);
            // The dashboard name comes from this widget's navigation item.
            Utils.copyDashboardNameBundleExtra(this.navigationItemAsset, navigationItemAsset);

            FragmentFactory.setFragment((Activity) activityContext, navigationItemAsset);

            // After navigating, two events are logged. The first is a viewed-widget event with the
            // widget's id, type and title; the second is an accessed-checklist event with a source
            // id and type.
            HashMap<String, String> properties = new HashMap<>();
            properties.put(activityContext.getString(R.string.property_widget_id), String.valueOf(dashboardWidgetAsset.getId()));
            properties.put(activityContext.getString(R.string.property_widget_type), dashboardWidgetAsset.getWidgetType());
            properties.put(activityContext.getString(R.string.property_widget_title), dashboardWidgetAsset.getName());

            Analytics.trackEvent(activityContext, getString(R.string.event_viewed_widget), properties);

            properties = new HashMap<>();
            // this.navigationItemAsset is the fragment's inherited item, whose resource id names
            // the source dashboard. The local variable of the same name was the destination item
            // built above.
            properties.put(getString(R.string.property_source_id), String.valueOf(this.navigationItemAsset.getResourceId()));
            properties.put(getString(R.string.property_source_type), getString(R.string.value_dashboard));

            Analytics.trackEvent(activityContext, getString(R.string.event_accessed_checklist), properties);
        } else {
            if (mNextUpChecklistItem != null) {
                // Does nothing until a checklist with an unfinished item has loaded.
                ChecklistHelper.startChecklistItem(activityContext, mNextUpChecklistItem);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception while deserializing is caught and logged, so a malformed config leaves the
        // widget running without a priority list instead of failing in onCreate.
        try {
            // First parse the widget config.
            mWidgetChecklistConfig = AssetFactory.createAssetFromResponse(WidgetChecklistConfig.class, dashboardWidgetAsset.getConfig());
        } catch (Exception e) {
            Debug.w("Error deserializing Checklist widget config");
        }

        int[] checklistIdPriority = null;
        if (mWidgetChecklistConfig != null) {
            checklistIdPriority = mWidgetChecklistConfig.checklist_id_priority;
        }

        // ViewModel is backed by ViewModelStore in ViewModelStoreOwner (Activity or Fragment).
        mChecklistViewModel = new ViewModelProvider(this).get(ChecklistViewModel.class);
        mChecklistViewModel.setArguments(navigationItemAsset, false, checklistIdPriority);
        mChecklistViewModel.getData().observe(this, checklistAsset -> {
            onUpdateData(checklistAsset);
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_widget_checklist, container, false);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        mChecklistViewModel.loadData(activityContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView nextUpLabel = view.findViewById(R.id.next_up_label);

        nextUpLabel.setText(R.string.next_up);

        mNextUpTitle = view.findViewById(R.id.next_up_title);

        // Both registrations point at this fragment's onClick, which branches on the clicked
        // view's id.
        view.setOnClickListener(this);
        view.findViewById(R.id.pinned_widgets_icon).setOnClickListener(this);
    }
}
