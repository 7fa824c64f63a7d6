/*
 * Dashboard banner that offers an upgrade purchase and opens the upgrade screen when tapped.
 * onCreate hands the widget asset to a view model and observes its banner data; onResume triggers
 * a load. Each delivery either hides the widget or shows it and fills icon, title, description and
 * button through renderWidgetData. The view starts hidden in onViewCreated, so nothing appears
 * until a delivery says the banner should display, and a tap anywhere on it calls clickedOnWidget,
 * which opens the upgrade screen and logs an analytics event.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.viewmodel.WidgetUpgradeViewModel;

import java.util.HashMap;

public class WidgetUpgradeFragment extends WidgetBaseFragment {

    private WidgetUpgradeViewModel mWidgetUpgradeViewModel;

    /**
     * The purchase order may be null; it is passed as is to the upgrade screen, together with the
     * buy-widget source name and this widget's id as the source id.
     */
    private void clickedOnWidget(@Nullable PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();
        Bundle extras = new Bundle();
        // The extra carries a string resource id rather than the string itself.
        extras.putInt("key_extra_preferred_po_config_res", R.string.preferred_po_via_buy_now);
        FragmentFactory.showUpgradeScreen(activityContext, purchaseOrderAsset,
                activityContext.getString(R.string.property_buy_widget), String.valueOf(dashboardWidgetAsset.getId()), extras);

        // The analytics event repeats the widget id used above and adds the widget name as its
        // title.
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put(activityContext.getString(R.string.property_widget_id), String.valueOf(dashboardWidgetAsset.getId()));
        properties.put(activityContext.getString(R.string.property_widget_title), dashboardWidgetAsset.getName());
        Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_tapped_on_buy_widget), properties);
    }

    public static WidgetUpgradeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetUpgradeFragment frag = new WidgetUpgradeFragment();
        setArguments(frag, navigationItemAsset, dashboardWidgetAsset);
        return frag;
    }

    /**
     * Runs again on every displayable delivery, so each call resets the icon, the texts and the
     * click listener from the newest data.
     */
    private void renderWidgetData(@NonNull WidgetUpgradeViewModel.BuyWidgetData buyWidgetData) {
        Debug.v("buyWidgetData: %s", buyWidgetData);

        ImageView iconView = mainView.findViewById(R.id.icon);
        // A null or empty icon URL hides the image so it takes no space; otherwise Glide loads it
        // asynchronously into the view.
        if (!TextUtils.isEmpty(buyWidgetData.iconUrl)) {
            iconView.setVisibility(View.VISIBLE);
            Glide.with(activityContext).load(buyWidgetData.iconUrl).into(iconView);
        } else {
            iconView.setVisibility(View.GONE);
        }
        setText(R.id.title, buyWidgetData.title);
        setText(R.id.description, buyWidgetData.description);
        setText(R.id.button, buyWidgetData.buttonText);

        // The listener captures this delivery's purchase order; the next delivery replaces the
        // listener.
        mainView.setOnClickListener(v -> {
            Debug.v();
            clickedOnWidget(buyWidgetData.purchaseOrderAsset);
        });
    }

    private void setText(@IdRes int resId, @Nullable String text) {
        // Only text views are updated.
        View view = mainView.findViewById(resId);
        if (view instanceof TextView) {
            // Text is parsed as HTML in compact mode; null or empty text hides the view instead of
            // leaving a blank line.
            if (!TextUtils.isEmpty(text)) {
                view.setVisibility(View.VISIBLE);
                ((TextView) view).setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWidgetUpgradeViewModel = new ViewModelProvider(this).get(WidgetUpgradeViewModel.class);
        mWidgetUpgradeViewModel.setDashboardWidgetAsset(dashboardWidgetAsset);
        // A delivery flagged not to display hides the whole widget and leaves the previously
        // rendered content in place.
        mWidgetUpgradeViewModel.getData().observe(this, buyWidgetData -> {
            if (buyWidgetData.displayBanner) {
                mainView.setVisibility(View.VISIBLE);
                renderWidgetData(buyWidgetData);
            } else {
                mainView.setVisibility(View.GONE);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_widget_catalog_upgrade, container, false);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        mWidgetUpgradeViewModel.loadData(activityContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupView();

        // Do not show the view yet. Show it once data arrives.
        view.setVisibility(View.GONE);
    }
}
