/*
 * Upgrade-prompt widget that shows how many credits remain. onCreate gets the RateLimitViewModel
 * and routes each value to renderData, and onResume asks the view model to reload. onViewCreated
 * hides the root and makes any tap open the upgrade screen.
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
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.viewmodel.RateLimitViewModel;

public class WidgetRateLimitFragment extends WidgetBaseFragment {
    private RateLimitViewModel mRateLimitViewModel;

    public static WidgetRateLimitFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetRateLimitFragment fragment = new WidgetRateLimitFragment();
        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        mRateLimitViewModel = new ViewModelProvider(this).get(RateLimitViewModel.class);
        mRateLimitViewModel.getData().observe(this, data -> renderData(data));
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        mainView = layoutInflater.inflate(R.layout.fragment_widget_rate_limit, viewGroup, false);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        mRateLimitViewModel.loadData(activityContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v();
        // The widget starts hidden and appears only when renderData gets data flagged visible.
        view.setVisibility(View.GONE);
        view.setOnClickListener(view1 -> {
            Debug.v();
            FragmentFactory.showUpgradeScreen(activityContext);
        });
    }

    /**
     * Shows or hides mainView by the visible flag, so it must run after onCreateView has set
     * mainView. The singular string is used only when creditsRemaining is exactly 1; for example 0
     * or 5 picks the plural string. The count is passed as the format argument either way.
     */
    public void renderData(@NonNull RateLimitViewModel.RateLimitData rateLimitData) {
        Debug.v();
        if (rateLimitData.visible) {
            mainView.setVisibility(View.VISIBLE);
            TextView rateLimitTextView = mainView.findViewById(R.id.rate_limit_text);
            rateLimitTextView.setText(activityContext.getString(
                    rateLimitData.creditsRemaining == 1 ? R.string.widget_rate_limit_text_singular_x : R.string.widget_rate_limit_text_plural_x,
                    rateLimitData.creditsRemaining
            ));
        } else {
            mainView.setVisibility(View.GONE);
        }
    }
}
