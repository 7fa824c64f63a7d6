/*
 * Shows a widget's navigation items in a recycler list with start snapping and, below it, a
 * purchased-versus-total status line. The base class creates the adapter and view model, reloads
 * data on each resume and passes each non-null result to updateWidgetAdapterData. This class
 * extends that method to fill the list and then total the asset counts across all items, which
 * decides whether the description is shown.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.StartSnapHelper;

import java.util.ArrayList;

public class WidgetMediaLibraryFragment extends WidgetNavItemsBaseFragment
{
    private TextView mDescription;

    /**
     * The fragment is built with the no-argument constructor, and both assets are handed over
     * through the inherited static setArguments helper.
     */
    public static WidgetMediaLibraryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                         @NonNull DashboardWidgetAsset dashboardWidgetAsset)
    {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());

        WidgetMediaLibraryFragment widgetMediaLibraryFragment = new WidgetMediaLibraryFragment();
        setArguments(widgetMediaLibraryFragment, navigationItemAsset, dashboardWidgetAsset);

        return widgetMediaLibraryFragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.fragment_widget_media_library, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // This must run before the snap helper is attached, because the base setupView is what
        // assigns mRecyclerView from the mainView inflated in onCreateView.
        setupView();

        // updateWidgetAdapterData uses this field, so it depends on data arriving only after
        // onViewCreated has run, as it does when loading starts in onResume.
        mDescription = view.findViewById(R.id.description);

        StartSnapHelper startSnapHelper = new StartSnapHelper();
        startSnapHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void updateWidgetAdapterData(@NonNull ArrayList<NavigationItemAsset> navigationItemAssets)
    {
        // The base call hands the list to the adapter first, so rows update even when the
        // description ends up hidden.
        super.updateWidgetAdapterData(navigationItemAssets);

        // Counts are summed over every item, e.g. items with 2 of 5 and 0 of 3 purchased give
        // purchased 2 and total 8.
        int purchased = 0;
        int total = 0;

        for(NavigationItemAsset asset : navigationItemAssets) {
            purchased += asset.getPurchasedAssetsCount();
            total += asset.getTotalAssetsCount();
        }

        // A zero total, which includes an empty list, hides the status line instead of showing "0
        // of 0".
        if(total == 0) {
            mDescription.setVisibility(View.GONE);
            return;
        }

        mDescription.setVisibility(View.VISIBLE);
        // The singular and plural words for "item" are passed so the helper can choose the wording
        // for the counts.
        mDescription.setText(Utils.getStatusText(activityContext, activityContext.getString(R.string.item), activityContext.getString(R.string.items), purchased, total));
    }
}
