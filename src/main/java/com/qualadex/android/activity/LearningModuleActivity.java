/*
 * Loads the module once in onCreate and flattens it into mRows: the module header first, then for
 * each section its header followed by its associations. One RecyclerView adapter renders that list
 * with two view types. Tapping an item row saves the association's state and then resolves asset B
 * by its type and id, dispatching to the matching opener. Quiz groupings are routed to
 * startQuizGrouping.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

/**
 * A learning module ("learning_module", resource id = module id): its description, then each of
 * its sections with the section's content (topics, attachments, groupings and decks; flashcards
 * are left out by the loader). A tap on a content row marks the association viewed for the user
 * and opens its asset.
 */
public class LearningModuleActivity extends BaseActivity {

    /**
     * The view type is chosen by the class of the row: an AssetAssociation is an item and anything
     * else is a header.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * The rows in order: a String[] {title, description} for the module and each section, an
     * AssetAssociation for each content item.
     */
    private final ArrayList<Object> mRows = new ArrayList<>();

    @Override
    public int getContentView() {
        return R.layout.activity_learning_module;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        LearningModuleAsset learningModuleAsset = AssetHelper.loadLearningModuleAsset(getContentResolver(), mNavigationItemAsset.getResourceId());
        Debug.v("learningModule: %s", learningModuleAsset);
        // A module that no longer exists leaves nothing to show.
        if (learningModuleAsset == null) {
            finish();
            return;
        }

        // The navigation item's name wins when it is non-empty; otherwise the module title is
        // used.
        setToolbarTitle(!TextUtils.isEmpty(mNavigationItemAsset.getName()) ? mNavigationItemAsset.getName() : learningModuleAsset.getTitle());

        // Position 0 is always the module header. For example, a module with sections of 2 and 1
        // items gives 1 + (1+2) + (1+1) = 6 rows.
        mRows.add(new String[]{learningModuleAsset.getTitle(), learningModuleAsset.getDescription()});
        for (ModuleSectionAsset moduleSectionAsset : learningModuleAsset.getModuleSectionAssets()) {
            mRows.add(new String[]{moduleSectionAsset.getTitle(), moduleSectionAsset.getDescription()});
            mRows.addAll(moduleSectionAsset.getSectionAssets());
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Every row exists before the adapter is set, and mRows is not changed afterwards, so the
        // adapter never needs a notify call.
        recyclerView.setAdapter(new SectionsAdapter());
    }

    /**
     * Marks the association viewed and opens its asset; an asset that no longer loads opens
     * nothing.
     */
    private void openSectionAsset(@NonNull AssetAssociation assetAssociation) {
        Debug.v("type: %s, id: %d", assetAssociation.getAssetBType(), assetAssociation.getAssetBId());
        // The state is saved before the asset loads, so the association is marked even when the
        // asset no longer loads and nothing opens.
        AssetHelper.saveAssetAssociationState(mContext, assetAssociation.getId(), false);

        // String.valueOf turns a null type into "null", which matches no case, so the switch
        // cannot throw; unknown types open nothing.
        switch (String.valueOf(assetAssociation.getAssetBType())) {
            case "Topic":
                TopicAsset topicAsset = AssetHelper.loadTopicAsset(mContext, assetAssociation.getAssetBId());
                if (topicAsset != null) {
                    Utils.openTopicAsset(mContext, topicAsset);
                }
                break;
            case "Attachment":
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext, assetAssociation.getAssetBId());
                if (attachmentAsset != null) {
                    Utils.openAttachment(mContext, attachmentAsset, false);
                }
                break;
            case "Grouping":
                GroupingAsset groupingAsset = AssetHelper.loadGrouping(mContext, assetAssociation.getAssetBId());
                if (groupingAsset != null && "Quiz".equals(groupingAsset.getGroupingType())) {
                    // Utils.openGrouping needs a quiz grouping loaded with its state, which this
                    // loader does not give, so the quiz's questions are opened here.
                    startQuizGrouping(groupingAsset);
                } else if (groupingAsset != null) {
                    // Any grouping that is not a quiz goes to the general opener.
                    Utils.openGrouping(mContext, groupingAsset);
                }
                break;
            case "Deck":
                DeckAsset deckAsset = AssetHelper.loadDeckAsset(mContext, assetAssociation.getAssetBId(), false);
                if (deckAsset != null) {
                    Utils.openDeckAsset(mContext, deckAsset);
                }
                break;
        }
    }

    /**
     * Opens the questions of a quiz grouping in the pager, all of them unanswered at the start;
     * a grouping without questions opens nothing.
     */
    private void startQuizGrouping(@NonNull GroupingAsset groupingAsset) {
        // The flashcards are loaded by grouping id; an empty result returns below without opening
        // anything.
        ArrayList<FlashcardAsset> flashcardAssets = AssetHelper.loadQuizGroupingFlashcards(mContext, groupingAsset.getId());
        Debug.v("groupingId: %d, flashcards: %d", groupingAsset.getId(), flashcardAssets.size());
        if (flashcardAssets.isEmpty()) {
            return;
        }
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(groupingAsset.getName());
        navigationItemAsset.setNavigationDestination("internal_quiz_grouping");
        navigationItemAsset.setResourceId(groupingAsset.getId());
        // The meter starts from the question count and fixed starting values, as in a fresh
        // attempt.
        ProgressMeterData progressMeterData = new ProgressMeterData(mContext, flashcardAssets.size(), 0, 0, 0, false,
                FlashcardStatus.getInstance(mContext).unanswered);
        FragmentFactory.setFragment(this, navigationItemAsset, flashcardAssets, progressMeterData);
    }

    private class SectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return mRows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Headers are cast to String[] in onBindViewHolder, so mRows may hold only String[]
            // and AssetAssociation entries.
            return mRows.get(position) instanceof AssetAssociation ? VIEW_TYPE_ITEM : VIEW_TYPE_HEADER;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = viewType == VIEW_TYPE_ITEM
                    ? inflater.inflate(R.layout.list_item, parent, false)
                    : inflater.inflate(R.layout.item_section_header, parent, false);
            // An anonymous subclass is used because ViewHolder is abstract; the views are looked
            // up by id at bind time.
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object row = mRows.get(position);
            TextView title = holder.itemView.findViewById(R.id.title);
            // The description view is used only in the header branch, so list_item rows need not
            // have one.
            TextView description = holder.itemView.findViewById(R.id.description);
            if (row instanceof AssetAssociation) {
                AssetAssociation assetAssociation = (AssetAssociation) row;
                holder.itemView.findViewById(R.id.icon).setVisibility(View.GONE);
                // Non-empty button text wins; otherwise the raw asset type is shown, for example
                // "Topic".
                title.setText(!TextUtils.isEmpty(assetAssociation.getButtonText()) ? assetAssociation.getButtonText() : assetAssociation.getAssetBType());
                holder.itemView.setOnClickListener(view -> openSectionAsset(assetAssociation));
            } else {
                String[] header = (String[]) row;
                title.setText(header[0]);
                // Non-empty HTML is rendered in compact mode; a null or empty description clears
                // the text and hides the view, which also resets a recycled header.
                description.setText(!TextUtils.isEmpty(header[1]) ? Html.fromHtml(header[1], Html.FROM_HTML_MODE_COMPACT) : null);
                description.setVisibility(TextUtils.isEmpty(header[1]) ? View.GONE : View.VISIBLE);
            }
        }
    }
}
