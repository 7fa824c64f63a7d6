/*
 * A full-screen onboarding page, opened by the start widget, that renders an HTML body with a
 * close button and a continue button. onCreate reads the HTML, dashboard widget, start config and
 * flashcard list from the navigation item's extra bundle. onViewCreated renders the HTML, wires
 * both buttons and logs a modal-view event. Continue starts the questions with the passed
 * flashcards and then finishes the hosting activity, while close only finishes it.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetStartExpandedFragment extends BaseWidgetStartFragment {

    private String mHtmlBody;
    private ArrayList<FlashcardAsset> mFlashcardAssets;

    /**
     * Creates a WidgetStartExpandedFragment
     * @param navigationItemAsset NavigationItemAsset
     * @return New instance of WidgetStartExpandedFragment
     */
    public static WidgetStartExpandedFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // Only the navigation item is stored as an argument. Everything else the page needs
        // travels inside its extra bundle.
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        WidgetStartExpandedFragment fragment = new WidgetStartExpandedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These keys match the ones written by WidgetStartFragment when it launches this page. A
        // missing key yields null for that field.
        mHtmlBody = navigationItemAsset.getExtraBundle().getString("args_widget_start_html");
        mDashboardWidgetAsset = navigationItemAsset.getExtraBundle().getParcelable("args_dashboard_widget");
        mWidgetStartConfig = navigationItemAsset.getExtraBundle().getParcelable("args_widget_start_config");
        mFlashcardAssets = navigationItemAsset.getExtraBundle().getParcelableArrayList("args_flashcard_assets");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_widget_start_expanded, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v();

        ImageView closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(v -> {
            Debug.v();
            ((Activity)activityContext).finish();
        });

        Button contButton = view.findViewById(R.id.button);
        contButton.setOnClickListener(v -> {
            Debug.v();
            // Questions are started from the flashcards handed over by the widget before the
            // activity hosting this page is closed.
            startQuestions(mFlashcardAssets, false, false);
            ((Activity)activityContext).finish();
        });

        ContentSmartView contentLayout = view.findViewById(R.id.content);
        // The body is plain HTML with no associated flashcard, so null is passed as the flashcard.
        contentLayout.setContent(null, mHtmlBody);

        HashMap<String, String> properties = new HashMap<>();
        // The view is logged as an onboarding modal each time the view is created.
        properties.put(activityContext.getString(R.string.property_modal_type), activityContext.getString(R.string.value_onboarding));
        Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_viewed_modal), properties);
    }
}
