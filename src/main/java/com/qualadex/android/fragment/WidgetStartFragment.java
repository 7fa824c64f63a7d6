/*
 * The dashboard "start" widget, which previews the first available flashcard question alongside a
 * config-driven icon, title, subtitle, button text and info dialog. onCreate reads the widget
 * asset, parses its config, hands the config to a view model and observes it; each emission is
 * stored in mData and rendered by updateUI. For a few account result codes carried in the
 * launching intent, the widget schedules a delayed expanded onboarding page through a Runnable
 * posted on mainView, and onPause cancels it. Per-user shared-preference flags record whether that
 * page was shown and whether the home-screen question was already answered; updateUI consumes the
 * second flag by auto-clicking the start button.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.SplashResults;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetStartConfig;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.viewmodel.WidgetStartViewModel;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class WidgetStartFragment extends BaseWidgetStartFragment {

    /**
     * The key template is filled with the active user. This class only reads the flag and removes
     * it after acting on it.
     */
    public static final String SHARED_PREFS_ANSWERED_QOTD = "prefs_answered_qotd_%1$s";

    /**
     * This per-user flag is set once the expanded page launches, and it blocks any later showing
     * for that user.
     */
    private static final String SHARED_PREFS_VIEWED_EXPANDED_START_USER_X = "prefs_viewed_expanded_start_%1$s";

    private ImageView mIconImageView;
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private ContentSmartView mQuestionView;
    private Button mButton;
    private View mInfoView;

    private SharedPreferences mSharedPreferences;
    private WidgetStartViewModel mWidgetStartViewModel;
    private WidgetStartViewModel.Data mData;
    /**
     * Holds the last posted expand task so that it can be cancelled or replaced. onPause cancels
     * it and sets the field to null.
     */
    private Runnable mExpandWidgetRunnable;

    /**
     * Creates a WidgetStartFragment with arguments supplied in the bundle
     * @param navigationItemAsset NavigationItemAsset
     * @param dashboardWidgetAsset DashboardWidgetAsset
     * @return New instance of WidgetStartFragment
     */
    public static WidgetStartFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        // Unlike the other widgets, the dashboard widget is stored directly under
        // "args_dashboard_widget", which is the key onCreate reads back.
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetStartFragment fragment = new WidgetStartFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable("args_dashboard_widget", dashboardWidgetAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // With no arguments, mDashboardWidgetAsset keeps its current value.
            mDashboardWidgetAsset = args.getParcelable("args_dashboard_widget");
        }

        try {
            // Any failure is caught and logged, including a null widget asset, leaving the config
            // null. updateUI then keeps the widget hidden.
            mWidgetStartConfig = AssetFactory.createAssetFromResponse(WidgetStartConfig.class, mDashboardWidgetAsset.getConfig());
        } catch (Exception e) {
            Debug.v("Error deserializing Start widget config: %s", e);
        }

        Debug.v("widgetStartConfig: %s", mWidgetStartConfig);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityContext);

        // setup the ViewModel
        mWidgetStartViewModel = new ViewModelProvider(this).get(WidgetStartViewModel.class);
        // The config is handed to the view model before it starts delivering data.
        mWidgetStartViewModel.setWidgetStartConfig(mWidgetStartConfig);
        // Every emission, including null, goes to updateUI, which decides visibility.
        mWidgetStartViewModel.getData().observe(this, data -> {
            mData = data;
            updateUI();
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_widget_start, container, false);
        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Cancelling here stops the expanded page from launching after the fragment has left the
        // foreground.
        if (mExpandWidgetRunnable != null) {
            mainView.removeCallbacks(mExpandWidgetRunnable);
            mExpandWidgetRunnable = null;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // load the data from view model
        mWidgetStartViewModel.loadData(activityContext);

        // mData still holds the previous emission until the reload delivers. This re-checks
        // eligibility on return, but only when there are flashcards and the start flashcards are
        // not yet completed.
        if (mData != null && !mData.flashcardAssets.isEmpty()
                && !mData.completedStartFlashcards) {
            checkForExpandWidgetEligible();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Debug.v();

        // view binding
        mIconImageView = view.findViewById(R.id.icon);
        mTitleTextView = view.findViewById(R.id.title);
        mSubtitleTextView = view.findViewById(R.id.subtitle);
        mQuestionView = view.findViewById(R.id.question);
        mButton = view.findViewById(R.id.button);
        mInfoView = view.findViewById(R.id.info);
        // The question preview is capped at five lines.
        mQuestionView.setMaxLines(5);

        // hide initially
        view.setVisibility(View.GONE);
    }

    /**
     * The page is eligible only when the launching intent carries splash results with one of the
     * three listed account result codes. It also needs non-empty prep-screen HTML in the product
     * vars, and the per-user viewed flag must still be false.
     */
    private void checkForExpandWidgetEligible() {
        Debug.v();

        Bundle extras = ((Activity) activityContext).getIntent().getBundleExtra("key_intent_extra");

        if (extras != null) {
            SplashResults splashResults = extras.getParcelable("args_splash_results");

            if (splashResults != null && (splashResults.userAccountResultCode == 202
                    || splashResults.userAccountResultCode == 205
                    || splashResults.userAccountResultCode == 207)) {
                String prepScreen = AssetHelper.loadProductVar(activityContext, activityContext.getString(R.string.onboarding_prep_screen), null);
                //Do we have the prep screen html and is the user eligible to see it
                if (!TextUtils.isEmpty(prepScreen) && !mSharedPreferences.getBoolean(String.format(SHARED_PREFS_VIEWED_EXPANDED_START_USER_X, UserHelper.getActiveUser(activityContext)), false)) {
                    showWidgetStartExpanded(prepScreen);
                }
            }
        }
    }

    /**
     * Any earlier pending task is removed first, so repeated checks from onResume and updateUI
     * leave at most one scheduled launch.
     */
    private void showWidgetStartExpanded(@NonNull final String htmlBody) {
        Debug.v();

        if (mExpandWidgetRunnable != null) {
            mainView.removeCallbacks(mExpandWidgetRunnable);
        }

        mExpandWidgetRunnable = () -> {
            // Focus is checked when the task runs, not when it is posted. If focus is lost,
            // nothing launches and the viewed flag stays unset, so a later check can schedule the
            // page again.
            boolean hasWindowFocus = ((Activity) activityContext).hasWindowFocus();
            Debug.v("hasWindowFocus: %b", hasWindowFocus);

            if (!hasWindowFocus) {
                //Our activity lost focus, so don't show the expanded page now
                return;
            }

            //Launch the widget expanded fragment
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("internal_start_widget_expanded");
            navigationItemAsset.getExtraBundle().putParcelable("args_dashboard_widget", mDashboardWidgetAsset);
            navigationItemAsset.getExtraBundle().putParcelable("args_widget_start_config", mWidgetStartConfig);
            // The flashcard list is read from mData when the task runs, so it reflects the latest
            // emission.
            navigationItemAsset.getExtraBundle().putParcelableArrayList("args_flashcard_assets", mData.flashcardAssets);
            navigationItemAsset.getExtraBundle().putString("args_widget_start_html", htmlBody);

            //push our fragment
            FragmentFactory.setFragment((Activity) activityContext, navigationItemAsset);

            //Remember that the user has been shown the expanded page so we don't show it again
            mSharedPreferences.edit().putBoolean(String.format(SHARED_PREFS_VIEWED_EXPANDED_START_USER_X, UserHelper.getActiveUser(activityContext)), true).apply();
        };

        //Show the expanded page after the transition delay
        mainView.postDelayed(mExpandWidgetRunnable, getResources().getInteger(R.integer.start_widget_transition_delay));
    }

    /**
     * Renders mData and the config: it hides the widget when either is missing or there are no
     * flashcards, and otherwise shows the first flashcard.
     */
    private void updateUI() {
        Debug.v();

        if (mData == null || mWidgetStartConfig == null || mData.flashcardAssets.isEmpty()) {
            mainView.setVisibility(View.GONE);
        } else {
            final FlashcardAsset flashcardAsset = mData.flashcardAssets.get(0);

            mainView.setVisibility(View.VISIBLE);

            String imagePreviewUrl = null;
            // An attachment id of 0 means no icon, and so does an attachment that cannot be
            // loaded; in both cases the icon view is hidden.
            if (mWidgetStartConfig.attachment_id != 0) {
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(activityContext, mWidgetStartConfig.attachment_id);
                if (attachmentAsset != null) {
                    imagePreviewUrl = Utils.getImagePreviewUrl(activityContext, attachmentAsset, 0);
                }
            }
            if (!TextUtils.isEmpty(imagePreviewUrl)) {
                // clearing first to remove its old image reference
                mIconImageView.setImageDrawable(null);
                mIconImageView.setVisibility(View.VISIBLE);
                // The pending Glide request on this view is cleared so that a slower earlier load
                // cannot overwrite the new image.
                Glide.with(activityContext).clear(mIconImageView);
                Glide.with(activityContext).load(imagePreviewUrl).into(mIconImageView);
            } else {
                mIconImageView.setVisibility(View.GONE);
            }

            // Title
            if (!TextUtils.isEmpty(mWidgetStartConfig.title)) {
                mTitleTextView.setVisibility(View.VISIBLE);
                mTitleTextView.setText(mWidgetStartConfig.title);
            } else {
                mTitleTextView.setVisibility(View.GONE);
            }

            // Sub title
            if (!TextUtils.isEmpty(mWidgetStartConfig.description)) {
                mSubtitleTextView.setVisibility(View.VISIBLE);
                mSubtitleTextView.setText(mWidgetStartConfig.description);
            } else {
                mSubtitleTextView.setVisibility(View.GONE);
            }

            // Setup question
            mQuestionView.setContent(flashcardAsset, flashcardAsset.getQuestion());

            // Answer
            mButton.setText(TextUtils.isEmpty(mWidgetStartConfig.start_button_text) ? getString(!mData.answeredQuestions ? R.string.start_widget_answer_your_first_question : R.string.start_widget_continue)
                : mWidgetStartConfig.start_button_text);
            // The listener reads mData when clicked, so it uses the latest flashcards and flags
            // rather than those present at render time.
            mButton.setOnClickListener(v -> startQuestions(mData.flashcardAssets, mData.completedStartFlashcards, mData.itemDelivery));

            // check to see if we can show the expanded widget for first time users
            checkForExpandWidgetEligible();

            // The start-widget view event is logged on every render with data, before any
            // auto-click below.
            HashMap<String, String> properties = new HashMap<>();
            properties.put(getString(R.string.property_asset_id), String.valueOf(flashcardAsset.getId()));
            properties.put(getString(R.string.property_asset_type), "V3Flashcard");
            properties.put(getString(R.string.property_category_id), String.valueOf(flashcardAsset.getCategoryId()));
            Analytics.trackEvent(activityContext, getString(R.string.event_viewed_start_widget), properties);

            //See if user answered home screen q so we can skip it
            if (PreferenceManager.getDefaultSharedPreferences(activityContext).getBoolean(String.format(SHARED_PREFS_ANSWERED_QOTD, UserHelper.getActiveUser(activityContext)), false)) {
                // The click launches the questions straight away, and the flag is then removed so
                // the skip happens only once per answered home-screen question.
                mButton.callOnClick();
                PreferenceManager.getDefaultSharedPreferences(activityContext).edit().remove(String.format(SHARED_PREFS_ANSWERED_QOTD, UserHelper.getActiveUser(activityContext))).apply();
            }

            //Structure info data
            if (!TextUtils.isEmpty(mWidgetStartConfig.info)) {
                mInfoView.setVisibility(View.VISIBLE);
                mInfoView.setOnClickListener(v -> {
                    Debug.v();
                    // The time is captured when the info view is clicked. On dismissal the elapsed
                    // time is truncated to whole seconds (2900 ms is logged as "2").
                    final long startTimeMillis = System.currentTimeMillis();
                    new CustomDialogFragment.Builder(activityContext)
                        .setSubTitle(mWidgetStartConfig.info)
                        .setNegativeButton(android.R.string.ok, null)
                        .setOnDismissListener(dialog -> {
                            Debug.v();
                            final long milliSeconds = System.currentTimeMillis() - startTimeMillis;
                            // The double-brace initializer creates an anonymous HashMap subclass
                            // holding the single time property.
                            Analytics.trackEvent(activityContext, getString(R.string.event_viewed_start_widget_info), new HashMap<String, String>() {{
                                put(activityContext.getString(R.string.property_time), String.valueOf(TimeUnit.MILLISECONDS.toSeconds(milliSeconds)));
                            }});
                        })
                        .create()
                        .show();
                });
            } else {
                mInfoView.setVisibility(View.GONE);
            }
        }
    }
}
