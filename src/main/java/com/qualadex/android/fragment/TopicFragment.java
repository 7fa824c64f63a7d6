/*
 * Builds a topic screen once its view exists: onViewCreated picks the topics to show and inflates
 * one content block per topic. When exactly one ordinary topic is shown, it also adds that topic's
 * primary action button and a row for each subtopic and associated item. The title chosen there is
 * kept in mTitle and applied on each onResume unless the screen is embedded. mEmbedded is read in
 * onCreate, before onCreateView needs it to size the root view.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

/**
 * Shows a topic ("topic"): its title and content, then its primary action as a button, its
 * subtopics and the content associated with it (attachments, topics, flashcards), each opening
 * its asset. The topic is the one the resource id names, or else the one the navigation item
 * carries under "key_extra_bundle_asset". For "interactive_case_study" (resource id = the case
 * study grouping) it shows the grouping's topics, the case, one after the other.
 *
 * With "key_embedded" set the topic is shown inside another screen (the asset tray, a question,
 * the exhibit tabs): it then sizes to its content and leaves the toolbar title alone.
 */
public class TopicFragment extends BaseFragment {

    private boolean mEmbedded;
    /**
     * The navigation item's name when it has one, else the title of the grouping or topic; may be
     * null.
     */
    private String mTitle;

    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getBoolean yields false when the key is missing, so a plain navigation item shows
        // a full, titled screen.
        mEmbedded = navigationItemAsset.getExtraBundle().getBoolean("key_embedded");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_topic, container, false);
        // Embedded topics are stacked in their holder, so each takes only the height it needs.
        if (mEmbedded && mainView.getLayoutParams() != null) {
            mainView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ViewGroup contentHolder = view.findViewById(R.id.content_holder);
        ViewGroup associationsHolder = view.findViewById(R.id.associations_holder);
        Button primaryButton = view.findViewById(R.id.button_action_primary);

        String name = navigationItemAsset.getName();
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();
        // For a case study the resource id is a grouping id: all its topics are shown in the order
        // loaded, and the grouping's name stands in for a missing item name.
        if ("interactive_case_study".equals(navigationItemAsset.getNavigationDestination())) {
            int groupingId = navigationItemAsset.getResourceId();
            topicAssets.addAll(AssetHelper.loadTopicsForGroupingId(activityContext, groupingId));
            GroupingAsset groupingAsset = AssetHelper.loadGrouping(activityContext, groupingId);
            mTitle = !TextUtils.isEmpty(name) ? name : (groupingAsset != null ? groupingAsset.getName() : null);
        } else {
            // Any other destination shows at most one topic; when none loads, the screen shows no
            // content and mTitle falls back to the item name or null.
            TopicAsset topicAsset = loadTopicAsset();
            if (topicAsset != null) {
                topicAssets.add(topicAsset);
            }
            mTitle = !TextUtils.isEmpty(name) ? name : (topicAsset != null ? topicAsset.getTitle() : null);
        }
        Debug.v("topics: %d", topicAssets.size());

        LayoutInflater inflater = LayoutInflater.from(activityContext);
        // Each topic gets its own title and content block, appended in order to contentHolder.
        for (TopicAsset topicAsset : topicAssets) {
            View topicView = inflater.inflate(R.layout.item_topic_content, contentHolder, false);
            ((TextView) topicView.findViewById(R.id.title)).setText(topicAsset.getTitle());
            ((ContentSmartView) topicView.findViewById(R.id.content)).setContent(topicAsset, topicAsset.getContent());
            contentHolder.addView(topicView);
        }

        // The action, subtopics and associated content belong to a single topic.
        if (topicAssets.size() == 1 && !"interactive_case_study".equals(navigationItemAsset.getNavigationDestination())) {
            // A case-study grouping with only one topic still gets no action button or
            // associations.
            int topicId = topicAssets.get(0).getId();

            AssetAssociable primaryAssociable = AssetHelper.loadTopicAssetAssociationsPrimary(activityContext, topicId);
            // Without a primary association the button keeps the visibility the layout gives it.
            if (primaryAssociable != null) {
                primaryButton.setText(getAssociableTitle(primaryAssociable));
                primaryButton.setOnClickListener(v -> Utils.openAssetAssociation(activityContext, primaryAssociable));
                primaryButton.setVisibility(View.VISIBLE);
            }

            // Subtopics are listed first, then associated content, each as a row whose tap opens
            // that asset.
            ArrayList<AssetAssociable> associables = new ArrayList<>(AssetHelper.loadTopicAssetSubtopics(activityContext, topicId));
            associables.addAll(AssetHelper.loadTopicAssetAssociationsContent(activityContext, topicId));
            for (AssetAssociable associable : associables) {
                View row = inflater.inflate(R.layout.list_item, associationsHolder, false);
                // Rows show no icon; the title comes from getAssociableTitle and may be null.
                row.findViewById(R.id.icon).setVisibility(View.GONE);
                ((TextView) row.findViewById(R.id.title)).setText(getAssociableTitle(associable));
                row.setOnClickListener(v -> Utils.openAssetAssociation(activityContext, associable));
                associationsHolder.addView(row);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Embedded topics leave the host screen's toolbar title unchanged; otherwise the title is
        // applied on every resume, not only the first.
        if (!mEmbedded) {
            setToolbarTitle(mTitle);
        }
    }

    /**
     * The topic of the resource id, or else the carried topic reloaded by its id so its content is
     * complete; the carried topic itself when it no longer loads.
     */
    @Nullable
    private TopicAsset loadTopicAsset() {
        Parcelable extraAsset = navigationItemAsset.getExtraBundle().getParcelable("key_extra_bundle_asset");
        TopicAsset extraTopicAsset = extraAsset instanceof TopicAsset ? (TopicAsset) extraAsset : null;

        int topicId = navigationItemAsset.getResourceId();
        // Resource id 0 means the item names no topic, so the carried topic's id is used; for
        // example resource 0 with a carried topic of id 42 loads topic 42, and if that load
        // returns null the carried object is returned as is.
        if (topicId == 0 && extraTopicAsset != null) {
            topicId = extraTopicAsset.getId();
        }
        TopicAsset topicAsset = AssetHelper.loadTopicAsset(activityContext, topicId);
        return topicAsset != null ? topicAsset : extraTopicAsset;
    }

    /**
     * The association's button text, or else the title of its asset.
     */
    @Nullable
    private static CharSequence getAssociableTitle(@NonNull AssetAssociable associable) {
        // Non-empty button text wins over every asset title.
        if (!TextUtils.isEmpty(associable.getAssetAssociationButtonText())) {
            return associable.getAssetAssociationButtonText();
        }
        if (associable instanceof TopicAsset) {
            return ((TopicAsset) associable).getTitle();
        } else if (associable instanceof AttachmentAsset) {
            return MediaHelper.getMediaTitle((AttachmentAsset) associable);
        } else if (associable instanceof FlashcardAsset) {
            String question = ((FlashcardAsset) associable).getQuestion();
            // A flashcard's question is HTML, so it is rendered compactly, reduced to plain text
            // and trimmed for the row title; any other associable type gets null.
            return question != null ? Html.fromHtml(question, Html.FROM_HTML_MODE_COMPACT).toString().trim() : null;
        }
        return null;
    }
}
