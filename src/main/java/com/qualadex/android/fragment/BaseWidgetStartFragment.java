package com.qualadex.android.fragment;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetStartConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseWidgetStartFragment extends BaseFragment {

    static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";
    static final String ARGS_FLASHCARD_ASSETS = "args_flashcard_assets";
    static final String ARGS_WIDGET_START_CONFIG = "args_widget_start_config";
    static final String ARGS_WIDGET_START_HTML = "args_widget_start_html";
    public static final String EXTRA_START_WIDGET_DASHBOARD_ID = "extra_start_widget_dashboard_id";
    public static final String EXTRA_START_WIDGET_ITEM_DELIVERY = "extra_start_widget_item_delivery";
    public static final String EXTRA_START_WIDGET_MODAL_CATEGORY_ID = "extra_start_widget_modal_category_id";
    public static final String EXTRA_START_WIDGET_MODAL_GROUPING_ID = "extra_start_widget_modal_grouping_id";
    public static final String EXTRA_START_WIDGET_ONBOARDING_QUESTIONS = "extra_start_widget_onboarding_questions";

    DashboardWidgetAsset mDashboardWidgetAsset;
    WidgetStartConfig mWidgetStartConfig;

    /**
     * Starts the appropriate questions for the first sequence of flashcard assets.
     *
     * @param flashcardAssets The flashcard assets used for first sequence of questions.
     * @param isItemDelivery Consider the source of the widget start to be item delivery.
     * @param completedStartFlashcards Specify whether the user ever completed the start flashcards.
     */
    public void startQuestions(@NonNull final ArrayList<FlashcardAsset> flashcardAssets, final boolean completedStartFlashcards, final boolean isItemDelivery) {
        Debug.v();

        // The first flashcard is the one reported in analytics.
        FlashcardAsset recommendedFlashcardAsset = flashcardAssets.get(0);

        // Both mWidgetStartConfig and mDashboardWidgetAsset must be set before this call, since
        // their fields are read without null checks.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("flashcards");
        navigationItemAsset.getExtraBundle().putBoolean(EXTRA_START_WIDGET_ONBOARDING_QUESTIONS, true);
        navigationItemAsset.getExtraBundle().putInt(EXTRA_START_WIDGET_MODAL_CATEGORY_ID, mWidgetStartConfig.start_category_id);
        navigationItemAsset.getExtraBundle().putInt(EXTRA_START_WIDGET_MODAL_GROUPING_ID, mWidgetStartConfig.grouping_id);

        // Set the Start widget dashboard ID only if the start flashcards were never completed.
        if (!completedStartFlashcards) {
            // The dashboard ID is the resource ID of this fragment's navigation item.
            navigationItemAsset.getExtraBundle().putInt(
                    EXTRA_START_WIDGET_DASHBOARD_ID,
                    this.navigationItemAsset.getResourceId()
            );
        }

        // Consider the source of the widget start to be item delivery.
        if (isItemDelivery) {
            navigationItemAsset.getExtraBundle().putBoolean(EXTRA_START_WIDGET_ITEM_DELIVERY, true);
        }

        // Navigation happens before the analytics event, so the event is tracked even though this
        // fragment is being replaced.
        FragmentFactory.setFragment((Activity) activityContext, navigationItemAsset, flashcardAssets);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_asset_id), String.valueOf(recommendedFlashcardAsset.getId()));
        properties.put(getString(R.string.property_asset_type), "V3Flashcard");
        properties.put(getString(R.string.property_category_id), String.valueOf(recommendedFlashcardAsset.getCategoryId()));
        // The reported dashboard ID comes from this fragment's navigation item, as the extra above.
        properties.put(getString(R.string.property_dashboard_id), String.valueOf(this.navigationItemAsset.getResourceId()));
        properties.put(getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
        properties.put(getString(R.string.property_item_delivery), String.valueOf(isItemDelivery));
        Analytics.trackEvent(activityContext, getString(R.string.event_selected_start_widget), properties);
    }
}
