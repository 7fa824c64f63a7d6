/*
 * Dashboard widget that shows possibility-of-passing details from a view model and opens dialogs
 * when tapped. onCreate gets the view model and observes its data, caching each value in mData and
 * toggling the text, icon and root visibility; onResume asks the view model to reload;
 * onViewCreated binds the child views and installs the click handler. A tap while locked opens the
 * upgrade screen. Otherwise type 1 or 2 opens a message dialog whose Notification callback leads
 * to the stats dialog, while type 3 opens the stats dialog directly. The observer is tied to the
 * fragment's own lifecycle, so LiveData delivers values only once the fragment is started, after
 * onViewCreated has bound the views it writes to.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.viewmodel.PossibilityOfPassingViewModel;

import java.util.HashMap;

public class WidgetPossibilityOfPassingFragment extends WidgetBaseFragment {
    private PossibilityOfPassingViewModel mPossibilityOfPassingViewModel;
    /**
     * Latest value delivered by the observer, read by the click handler and showMessageDialog; it
     * stays null until the first delivery or when the view model posts null, and taps do nothing
     * then.
     */
    private PossibilityOfPassingViewModel.Data mData;

    private TextView mPossibilityOfPassingDetails;
    private ImageView mIcon;

    public static WidgetPossibilityOfPassingFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetPossibilityOfPassingFragment fragment = new WidgetPossibilityOfPassingFragment();
        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    /**
     * Builds the dialog from the data, layout and optional callback, and shows it on the parent
     * fragment manager, tagged with the dialog class's simple name.
     */
    private void displayDialog(
            @NonNull PossibilityOfPassingViewModel.Data data,
            @LayoutRes int layoutId,
            @Nullable Notification notification
    ) {
        Debug.v();
        DialogFragment fragment = PossibilityOfPassingDialog.newInstance(data, layoutId, notification);
        fragment.show(getParentFragmentManager(), fragment.getClass().getSimpleName());
    }

    private void showMessageDialog() {
        Debug.v();
        Analytics.trackEvent(activityContext, getString(R.string.event_viewed_beta_screen));
        if (mData != null) {
            // The lambda is the Notification given to the message dialog, so the dialog can open
            // the stats dialog with data it passes back.
            displayDialog(mData, R.layout.fragment_possibility_of_passing_message, (data) -> showStatsDialog(data));
        }
    }

    private void showStatsDialog(@NonNull PossibilityOfPassingViewModel.Data data) {
        Debug.v();
        // Type 2 accepts the terms and prepares the data for display before tracking, so the
        // logged percentage is read after setupForUI has run. The question count is logged as null
        // when there is no state, which HashMap allows.
        if (2 == data.type) {
            data.acceptTerms(activityContext, true);
            data.setupForUI(activityContext);
            HashMap<String, String> properties = new HashMap<>();
            properties.put(activityContext.getString(R.string.property_number_of_questions), data.possibilityOfPassingState == null ? null : String.valueOf(data.possibilityOfPassingState.getQuestionsAnswered()));
            properties.put(activityContext.getString(R.string.property_possibility_percentage), String.valueOf(data.percentage));
            Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_calculated_initial_score), properties);
        } else {
            // Types other than 2 log only the score-factors screen view, without touching the
            // data.
            Analytics.trackEvent(activityContext, getString(R.string.event_viewed_score_factors_screen));
        }
        // The stats dialog gets no Notification, so the chain of dialogs ends here.
        displayDialog(data, R.layout.fragment_possibility_of_passing_stats, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        mPossibilityOfPassingViewModel = new ViewModelProvider(this).get(PossibilityOfPassingViewModel.class);
        mPossibilityOfPassingViewModel.getData().observe(this, data -> {
            mData = data;
            // The widget is shown only when data and its detailInfo are both present; otherwise
            // the whole root is hidden.
            if (data != null && data.detailInfo != null) {
                mPossibilityOfPassingDetails.setText(data.detailInfo);
                // When locked, the details text is hidden and the arrow icon is swapped for a lock
                // icon.
                mPossibilityOfPassingDetails.setVisibility(mData.locked ? View.GONE : View.VISIBLE);
                mIcon.setImageResource(mData.locked ? R.drawable.icon_lock : R.drawable.ic_card_arrow);
                mainView.setVisibility(View.VISIBLE);
            } else {
                mainView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        mainView = layoutInflater.inflate(R.layout.fragment_widget_possibility_of_passing, viewGroup, false);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPossibilityOfPassingViewModel.loadData(activityContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupView();
        mPossibilityOfPassingDetails = view.findViewById(R.id.pop_details);
        mIcon = view.findViewById(R.id.pop_icon);
        view.setOnClickListener(view1 -> {
            if (mData != null) {
                if (mData.locked) {
                    FragmentFactory.showUpgradeScreen(activityContext);
                } else {
                    // Types outside 1 to 3 fall to default, so tapping does nothing for them.
                    switch (mData.type) {
                        case 1:
                        case 2:
                            showMessageDialog();
                            break;
                        case 3:
                            showStatsDialog(mData);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Callback type passed to PossibilityOfPassingDialog; this fragment implements it with a
     * lambda that calls showStatsDialog.
     */
    public interface Notification {
        void showStatsDialog(@NonNull PossibilityOfPassingViewModel.Data data);
    }
}
