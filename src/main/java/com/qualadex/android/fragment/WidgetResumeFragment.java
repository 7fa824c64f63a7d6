/*
 * Resume card widget that shows progress in a category and, when tapped, reopens that category or
 * routes to the upgrade screen. onCreate gets the ResumeViewModel, hands it this widget's
 * navigation item and sends each ResumeData to renderData; onResume reloads. onViewCreated hides
 * the root and binds the child views before setupView. renderData shows the card only when a
 * category is present. It then fills the title, the progress meter chosen by destination, the lock
 * icon and an optional graphic from the widget config. It also installs a click listener that
 * captures that ResumeData.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetResumeConfig;
import com.qualadex.android.ui.ProgressMeter;
import com.qualadex.android.viewmodel.ResumeViewModel;

import java.util.HashMap;

public class WidgetResumeFragment extends WidgetBaseFragment {
    private ResumeViewModel mResumeViewModel;

    private View mCardView;
    private ImageView mGraphicView;
    private TextView mCategoryNameView;
    private TextView mProgressTextView;
    private ProgressMeter mProgressMeterView;
    private View mLockView;

    public static WidgetResumeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetResumeFragment fragment = new WidgetResumeFragment();
        WidgetBaseFragment.setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        mResumeViewModel = new ViewModelProvider(this).get(ResumeViewModel.class);
        // The navigation item is set here in onCreate so it is in place before onResume calls
        // loadData.
        mResumeViewModel.setNavigationItemAsset(navigationItemAsset);
        mResumeViewModel.getData().observe(this, data -> renderData(data));
    }

    @Override
    public @Nullable View onCreateView(final @NonNull LayoutInflater layoutInflater, final @Nullable ViewGroup viewGroup, final @Nullable Bundle savedInstanceState) {
        mainView = layoutInflater.inflate(R.layout.fragment_widget_resume, viewGroup, false);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumeViewModel.loadData(activityContext);
    }

    @Override
    public void onViewCreated(final @NonNull View view, final @Nullable Bundle savedInstanceState) {
        view.setVisibility(View.GONE);
        mCardView = view.findViewById(R.id.card_view);
        mGraphicView = view.findViewById(R.id.graphic);
        mCategoryNameView = view.findViewById(R.id.category_name);
        mProgressMeterView = view.findViewById(R.id.progress_meter);
        mProgressTextView = view.findViewById(R.id.progress_text);
        mLockView = view.findViewById(R.id.lock_icon);
        setupView();
    }

    private void renderData(final @NonNull AppWidgetResumeHelper.ResumeData resumeData) {
        Debug.v("resumeData: %s", resumeData);
        if (resumeData.categoryAsset != null) {
            mainView.setVisibility(View.VISIBLE);

            // Grab the nav dest we are rendering.
            final String navigationDestination = resumeData.categoryAsset.getNavigationDestination();
            Debug.v("navigationDestination: %s", navigationDestination);

            // Setup the progress view.
            mCategoryNameView.setText(resumeData.title);

            // Quiz and scenario categories use a single accent colour showing answered against
            // total. Flashcard categories use three colours for the red, yellow and green counts.
            // Any other destination leaves the meter untouched.
            if ("quiz_categories".equals(navigationDestination) || "scenario_categories".equals(navigationDestination)) {
                mProgressMeterView.setColors(activityContext, R.color.accent_one);
                mProgressMeterView.updateProgressBar(false, resumeData.total, resumeData.totalAnswered);
            } else if ("flashcard_categories".equals(navigationDestination)) {
                mProgressMeterView.setColors(activityContext, R.color.accent_two, R.color.accent_three, R.color.accent_four);
                mProgressMeterView.updateProgressBar(false, resumeData.total, resumeData.red, resumeData.yellow, resumeData.green);
            }
            // Formats answered against total into progress_number_x_x; with 12 answered of 40, the
            // arguments are 12 then 40.
            mProgressTextView.setText(getString(R.string.progress_number_x_x, resumeData.totalAnswered, resumeData.total));

            // Show the lock icon if locked.
            mLockView.setVisibility(resumeData.locked ? View.VISIBLE : View.GONE);

            // Setup the card's graphic (if any)
            WidgetResumeConfig config = null;
            // A config that fails to parse is logged and treated as absent, so only the graphic is
            // skipped and the rest of the card still renders.
            try {
                config = AssetFactory.createAssetFromResponse(WidgetResumeConfig.class, dashboardWidgetAsset.getConfig());
            } catch (Exception ex) {
                Debug.w(ex);
            }
            if (config != null) {
                final AttachmentAsset resumeAttachmentAsset = AssetHelper.loadAttachment(activityContext, config.resume_card_attachment_id);
                if (resumeAttachmentAsset != null) {
                    final String url = Utils.getImagePreviewUrl(activityContext, resumeAttachmentAsset, 1);
                    // An empty URL skips the Glide load, leaving the image view as the layout set
                    // it; otherwise the rocket placeholder shows while the image loads.
                    if (!TextUtils.isEmpty(url)) {
                        Glide.with(activityContext)
                                .load(url)
                                .placeholder(R.drawable.ic_rocket)
                                .into(mGraphicView);
                    }
                }
            }

            // The listener is replaced on each render, so a tap always uses the most recent
            // resumeData and destination.
            mCardView.setOnClickListener((view) -> {
                Debug.v();

                if (resumeData.locked) {
                    Bundle bundle = new Bundle();
                    // Only plain practice question destinations add the category's name and item
                    // count to the extras for the upgrade screen; other locked categories pass an
                    // empty bundle.
                    if (NavigationDestination.isPlainPracticeQuestion(navigationDestination)) {
                        bundle.putInt("key_extra_preferred_po_config_res", R.string.preferred_po_via_question_category);
                        bundle.putInt("key_extra_preferred_po_config_category_item_count", resumeData.total);
                        bundle.putString("key_extra_preferred_po_config_category_name", resumeData.categoryAsset.getName());
                    }
                    FragmentFactory.showUpgradeScreen(activityContext, resumeData.categoryAsset, null, null, bundle);
                } else {

                    // Setup the base nav item asset.
                    final NavigationItemAsset asset = new NavigationItemAsset();
                    // A fresh navigation item is built from the category so the quiz or flashcard
                    // flow starts with this category's name and destination.
                    asset.setName(resumeData.categoryAsset.getName());
                    asset.setNavigationDestination(navigationDestination);
                    // The dashboard name comes from this widget's navigation item.
                    Utils.copyDashboardNameBundleExtra(navigationItemAsset, asset);

                    // Flow off to the proper activity.
                    if ("quiz_categories".equals(navigationDestination) || "scenario_categories".equals(navigationDestination)) {

                        // Update the asset with quiz data.
                        asset.setResourceId(resumeData.categoryAsset.getId());

                        // Check to see if we need to ask or random and then start.
                        QuizUtils.checkForQuizStart(activityContext, asset);
                    } else if ("flashcard_categories".equals(navigationDestination)) {

                        // Update the asset with flashcard category data.
                        asset.setResourceId(resumeData.categoryAsset.getCategoryTypeId());

                        // activityContext must be an Activity here, since the cast throws
                        // otherwise.
                        AppWidgetResumeHelper.startFlashcardCategories((Activity) activityContext, asset, resumeData.categoryAsset, resumeData.flashcardAssets);
                    }
                }

                // Fire event to track this!
                HashMap<String, String> properties = new HashMap<>();
                // The viewed-widget event is tracked on every tap, locked or not, after the
                // upgrade or category flow has been started.
                properties.put(activityContext.getString(R.string.property_widget_id), String.valueOf(dashboardWidgetAsset.getId()));
                properties.put(activityContext.getString(R.string.property_widget_type), dashboardWidgetAsset.getWidgetType());
                properties.put(activityContext.getString(R.string.property_widget_title), dashboardWidgetAsset.getName());
                Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_viewed_widget), properties);
            });

        } else {
            // A missing category asset hides the whole card.
            mainView.setVisibility(View.GONE);
        }
    }
}
