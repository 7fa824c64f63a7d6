/*
 * Builds the welcome screen shown before the user signs in or creates an account. newInstance
 * packs the navigation item into the fragment arguments, and onCreate logs one view event.
 * onViewCreated reads product variables through AssetHelper to choose a background image, a logo
 * and the social-proof text, then sets the title and subtitle. It also wires the sign-up, log-in
 * and two legal-page buttons. Anything not configured leaves the inflated layout's content in
 * place.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class WelcomeFragment extends BaseUserAccountFragment {

    /**
     * Creates an instance of WelcomeFragment.
     *
     * @param navigationItemAsset the navigationItemAsset
     * @return the WelcomeFragment
     */
    public static WelcomeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        WelcomeFragment fragment = new WelcomeFragment();

        Bundle args = new Bundle();

        // Stored under a literal key, so any code reading the item back from the arguments must
        // use the same string.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged from onCreate rather than onViewCreated, so a return from the back stack, which
        // rebuilds only the view, does not log the screen again.
        Analytics.trackEvent(activityContext, getString(R.string.event_viewed_welcome_screen));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment system, and the
        // view is kept in the inherited mainView field.
        mainView = inflater.inflate(R.layout.fragment_welcome, container, false);

        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // A result of 0 means no background is configured, so no attachment lookup or Glide load
        // happens and the ImageView stays as inflated.
        int attachmentId = AssetHelper.loadProductVar(activityContext, getString(R.string.welcome_screen_background_attachment_id), 0);

        if (attachmentId != 0) {
            AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(activityContext, attachmentId);

            // A missing attachment, or one with an empty large-content URL, is skipped and leaves
            // the ImageView as inflated.
            if (attachmentAsset != null && !TextUtils.isEmpty(attachmentAsset.getLargeContentUrl())) {
                ImageView imageView = view.findViewById(R.id.bg_image);

                Glide.with(activityContext)
                        .load(attachmentAsset.getLargeContentUrl())
                        .into(imageView);
            }
        }

        // Logo
        attachmentId = AssetHelper.loadProductVar(activityContext, getString(R.string.welcome_screen_logo_attachment_id), 0);
        // This reuses attachmentId and follows the same steps as the background: product variable
        // id, then attachment asset, then its large-content URL loaded by Glide into the logo
        // view.
        if (attachmentId != 0) {
            AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(activityContext, attachmentId);

            if (attachmentAsset != null && !TextUtils.isEmpty(attachmentAsset.getLargeContentUrl())) {
                ImageView imageView = view.findViewById(R.id.logo);

                Glide.with(activityContext)
                        .load(attachmentAsset.getLargeContentUrl())
                        .into(imageView);
            }
        }

        // Title
        setupTitleView(R.string.welcome_screen_main_header_text, 0);

        // Subtitle
        setupSubtitleView(R.string.welcome_screen_main_subheader_text);

        // Social Proof
        boolean shouldHideSocial = AssetHelper.loadProductVar(activityContext, getString(R.string.welcome_screen_hide_social_proof), false);

        // When the flag is true, the whole social group is hidden and the text variable is never
        // read. Otherwise an absent or empty text leaves the label as inflated.
        if (shouldHideSocial) {
            view.findViewById(R.id.social_group).setVisibility(View.GONE);
        } else {
            String socialProof = AssetHelper.loadProductVar(activityContext, getString(R.string.welcome_screen_social_proof_text), null);

            if (!TextUtils.isEmpty(socialProof)) {
                TextView socialProofView = view.findViewById(R.id.social_text);

                // The text is parsed as HTML, so tags such as bold are shown as styled text rather
                // than printed literally.
                socialProofView.setText(Html.fromHtml(socialProof, Html.FROM_HTML_MODE_COMPACT));
            }
        }


        // Set on click listener for sign up screen.
        View.OnClickListener signUpClickListener = view1 -> {
            // The sign-up button passes 101 as the first argument to onNavigate, and the log-in
            // button below passes 100. Both use the same slide transitions and each sends its own
            // analytics event name.
            onNavigate(101, R.transition.slide_left, R.transition.slide_right, getString(R.string.event_tapped_sign_up_from_welcome));
        };
        view.findViewById(R.id.sign_up).setOnClickListener(signUpClickListener);

        // Set on click listener for login screen.
        View.OnClickListener loginClickListener = view1 -> {
            onNavigate(100, R.transition.slide_left, R.transition.slide_right, getString(R.string.event_tapped_i_have_account_from_welcome));
        };
        view.findViewById(R.id.log_in).setOnClickListener(loginClickListener);

        // Set on click listener for privacy policy.
        View.OnClickListener privacyPolicyListener = view1 -> {
            String url = "https://app-vendor.example/privacy";
            String dataSource = activityContext.getString(R.string.value_user_account);
            // Both legal links open in Custom Tabs with the user-account value as the data source.
            // Only the URL differs between this listener and the next one.
            Utils.openUrlInCustomTabs(activityContext, url, dataSource);
        };
        view.findViewById(R.id.privacy_policy).setOnClickListener(privacyPolicyListener);

        // Set on click listener for Terms of Use.
        View.OnClickListener termsOfUseListener = view1 -> {
            String url = "https://app-vendor.example/eula";
            String dataSource = activityContext.getString(R.string.value_user_account);
            Utils.openUrlInCustomTabs(activityContext, url, dataSource);
        };
        view.findViewById(R.id.terms_of_use).setOnClickListener(termsOfUseListener);
    }

}
