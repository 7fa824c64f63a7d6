/*
 * A dashboard widget that shows community activity counts over a background image and opens a
 * details screen when tapped. onCreate subscribes to a view model's live data, onResume asks that
 * view model to reload, and each emission either fills the four count views and shows the root
 * view or hides it. onViewCreated binds the views and calls setupView, which parses the widget
 * config, loads the background image and installs the click handler. The click handler passes the
 * latest data and config to the details destination. The root view starts hidden and only becomes
 * visible once non-null data arrives.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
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
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SocialProofAsset;
import com.qualadex.android.model.WidgetSocialProofConfig;
import com.qualadex.android.viewmodel.SocialProofViewModel;

import java.text.NumberFormat;
import java.util.HashMap;

public class WidgetSocialProofFragment extends WidgetBaseFragment {

    private ImageView mBgImageView;
    private TextView mMembersStudyingNow;
    private TextView mMembers;
    private TextView mAnswers;
    private TextView mToday;
    private SocialProofViewModel mSocialProofViewModel;
    private SocialProofAsset mSocialProofData;
    private WidgetSocialProofConfig mWidgetSocialProofConfig;

    /**
     * Creates a WidgetSocialProofFragment with arguments supplied in the bundle
     *
     * @param navigationItemAsset NavigationItemAsset
     * @param dashboardWidgetAsset DashboardWidgetAsset
     * @return New instance of WidgetSocialProofFragment
     */
    public static WidgetSocialProofFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetSocialProofFragment fragment = new WidgetSocialProofFragment();
        // The base-class helper attaches both assets to the new fragment before it is returned.
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup the ViewModel
        mSocialProofViewModel = new ViewModelProvider(this).get(SocialProofViewModel.class);
        // The observer is tied to the fragment's lifecycle, so LiveData only delivers once the
        // fragment is started, after onViewCreated has bound the text views used below.
        mSocialProofViewModel.getData().observe(this, data -> {
            mSocialProofData = data;

            if (mSocialProofData != null)
            {
                // Only the active-in-the-last-hour count is shown in full, with grouping in the
                // default locale (12345 becomes "12,345" in a US locale). The other three counts
                // go through the suffix formatter.
                mMembersStudyingNow.setText(NumberFormat.getNumberInstance().format(mSocialProofData.total_active_users_1h));
                mMembers.setText(com.qualadex.android.Utils.formatLongWithSuffix(mSocialProofData.total_active_users));
                mAnswers.setText(com.qualadex.android.Utils.formatLongWithSuffix(mSocialProofData.total_questions_answered));
                mToday.setText(com.qualadex.android.Utils.formatLongWithSuffix(mSocialProofData.total_questions_answered_24h));
                mainView.setVisibility(View.VISIBLE);
            }
            else
            {
                // Null data hides the whole widget, not just the counts.
                mainView.setVisibility(View.GONE);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container. It is kept in mainView so
        // that the observer and the click listener can toggle and target the root.
        mainView = inflater.inflate(R.layout.fragment_widget_social_proof, container, false);
        return mainView;
    }

    @Override
    public void onResume() {
        // Data is reloaded on every resume, so the counts refresh when the user returns to the
        // dashboard. Results arrive through the observer registered in onCreate.
        super.onResume();

        // now refresh the data
        mSocialProofViewModel.loadData(activityContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mBgImageView = view.findViewById(R.id.bg_image);

        mMembersStudyingNow = view.findViewById(R.id.members_studying);
        mMembers = view.findViewById(R.id.members);
        mAnswers = view.findViewById(R.id.answers);
        mToday = view.findViewById(R.id.today);

        // setupView loads the background into mBgImageView, so it must run after the views above
        // are bound.
        setupView();

        // hide initially
        view.setVisibility(View.GONE);
    }

    @Override
    public void setupView() {
        // call the super
        super.setupView();

        // read in the config
        try {
            // If parsing fails, the error is only logged and the config field keeps its previous
            // value (null on the first call).
            mWidgetSocialProofConfig = AssetFactory.createAssetFromResponse(WidgetSocialProofConfig.class, dashboardWidgetAsset.getConfig());
        } catch (Exception ignored) {
            Debug.w("Error deserializing Social Proof widget config");
        }

        // Without a config, no background image is loaded and the widget gets no click listener.
        if (mWidgetSocialProofConfig != null)
        {
            // setup the image
            AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(activityContext,
                    mWidgetSocialProofConfig.social_proof_attachment_id);
            if (attachmentAsset != null)
            {
                // The resolved URL is stored on the config object so that the details screen
                // receives it inside the config parcel.
                mWidgetSocialProofConfig.bgImageUrl = Utils.getImagePreviewUrl(activityContext, attachmentAsset, 1);
                Glide.with(activityContext).load(mWidgetSocialProofConfig.bgImageUrl).into(mBgImageView);
            }

            // register the on click listener
            mainView.setOnClickListener(view -> {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("internal_social_proof_details");
                Bundle extraBundle = navigationItemAsset.getExtraBundle();
                // mSocialProofData is read at click time, so the details screen gets the most
                // recent emission.
                extraBundle.putParcelable("key_social_proof_data", mSocialProofData);
                extraBundle.putParcelable("key_social_proof_config", mWidgetSocialProofConfig);
                FragmentFactory.setFragment((Activity) activityContext, navigationItemAsset);

                HashMap<String, String> properties = new HashMap<>();
                // The analytics event records which widget type was tapped.
                properties.put(activityContext.getString(R.string.property_widget_type), dashboardWidgetAsset.getWidgetType());
                Analytics.trackEvent(activityContext, activityContext.getString(R.string.event_viewed_widget), properties);
            });
        }
    }
}
