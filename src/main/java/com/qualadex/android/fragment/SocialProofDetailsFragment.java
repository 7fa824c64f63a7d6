/*
 * Shows community activity details handed over from the social proof widget. onCreate reads the
 * widget config and the loaded counts from the navigation item's extra bundle. onViewCreated fills
 * each part only when it is present: without a config, the image, header, title and description
 * stay as the layout has them and the share button is never made visible; without counts, the four
 * count views stay untouched. onResume picks the toolbar title from the item name, falling back to
 * the config title.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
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

import com.bumptech.glide.Glide;
import com.qualadex.android.R;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SocialProofAsset;
import com.qualadex.android.model.WidgetSocialProofConfig;

import java.text.NumberFormat;

/**
 * The community activity details ("internal_social_proof_details"), opened from the social proof
 * widget: the widget's image and its config's header, title and description over the counts the
 * widget had loaded ("key_social_proof_data", may be missing), and a button that offers to share
 * the app when the config has a share link.
 */
public class SocialProofDetailsFragment extends BaseFragment {

    /**
     * Null when the widget passed no counts; the count views are then left as laid out.
     */
    @Nullable
    private SocialProofAsset mSocialProofData;
    /**
     * Null when no config was passed; the whole upper part and the share button are then skipped.
     */
    @Nullable
    private WidgetSocialProofConfig mWidgetSocialProofConfig;

    public static SocialProofDetailsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        SocialProofDetailsFragment fragment = new SocialProofDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values come from the navigation item's extra bundle, not from the fragment
        // arguments themselves.
        mSocialProofData = navigationItemAsset.getExtraBundle().getParcelable("key_social_proof_data");
        mWidgetSocialProofConfig = navigationItemAsset.getExtraBundle().getParcelable("key_social_proof_config");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_social_proof_details, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (mWidgetSocialProofConfig != null) {
            // Loads the image only for a non-empty URL; otherwise the image view keeps its layout
            // content.
            if (!TextUtils.isEmpty(mWidgetSocialProofConfig.bgImageUrl)) {
                Glide.with(activityContext).load(mWidgetSocialProofConfig.bgImageUrl).into((ImageView) view.findViewById(R.id.bg_image));
            }
            ((TextView) view.findViewById(R.id.header)).setText(mWidgetSocialProofConfig.social_proof_header);
            ((TextView) view.findViewById(R.id.title)).setText(mWidgetSocialProofConfig.social_proof_title);
            ((TextView) view.findViewById(R.id.description)).setText(mWidgetSocialProofConfig.social_proof_description);

            // The share button is shown only when the config has a non-empty share URL; otherwise
            // it stays as the layout leaves it.
            if (!TextUtils.isEmpty(mWidgetSocialProofConfig.social_proof_share_url)) {
                Button shareButton = view.findViewById(R.id.button);
                shareButton.setText(R.string.content_share);
                shareButton.setVisibility(View.VISIBLE);
                // The whole config goes to the share message. The cast assumes that the host
                // context is an Activity.
                shareButton.setOnClickListener(v -> ShareHelper.showSocialProofShareMessage((Activity) activityContext, mWidgetSocialProofConfig));
            }
        }

        // NumberFormat uses the default locale, so an hourly count of 12345 reads "12,345" in an
        // English locale, while the totals go through formatLongWithSuffix.
        if (mSocialProofData != null) {
            // The same forms as the widget: the hour's count in full, the totals abbreviated.
            ((TextView) view.findViewById(R.id.members_studying)).setText(getString(R.string.content_social_proof_studying_now,
                    NumberFormat.getNumberInstance().format(mSocialProofData.total_active_users_1h)));
            ((TextView) view.findViewById(R.id.members)).setText(getString(R.string.content_social_proof_members,
                    Utils.formatLongWithSuffix(mSocialProofData.total_active_users)));
            ((TextView) view.findViewById(R.id.answers)).setText(getString(R.string.content_social_proof_answers,
                    Utils.formatLongWithSuffix(mSocialProofData.total_questions_answered)));
            ((TextView) view.findViewById(R.id.today)).setText(getString(R.string.content_social_proof_today,
                    Utils.formatLongWithSuffix(mSocialProofData.total_questions_answered_24h)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String name = navigationItemAsset.getName();
        // Order of preference: a non-empty item name, then the config's title, then null when
        // there is no config.
        setToolbarTitle(!TextUtils.isEmpty(name) ? name
                : (mWidgetSocialProofConfig != null ? mWidgetSocialProofConfig.social_proof_title : null));
    }
}
