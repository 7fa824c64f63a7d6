/*
 * Gathers the column lists used to show a tag's assets through one joined query. Each asset table
 * adds its columns under an alias that starts with the table name. getProjection puts them after
 * the tags_assets columns, so the constructor that matches asset_type can turn one cursor row into
 * a deck, a topic or an attachment. Implementers supply getDisplayTitle.
 */
package com.qualadex.android.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.provider.DatabaseContractHelper;

/**
 * A model that library tags can list: decks, topics and attachments.
 */
public interface Taggable {

    /**
     * The columns of decks, aliased with the "decks_" prefix that DeckAsset(Cursor, true) reads.
     */
    String[] PROJECTION_DECKS = new String[]{
            "decks.id AS decks_id",
            "decks.title AS decks_title",
            "decks.icon_id AS decks_icon_id",
            "decks.deck_type AS decks_deck_type",
            "decks.content_source_id AS decks_content_source_id",
            "decks.display_attachment_id AS decks_display_attachment_id",
            "decks.display_title AS decks_display_title",
            "decks.display_description AS decks_display_description",
            "decks.difficulty_lower_bound AS decks_difficulty_lower_bound",
            "decks.difficulty_upper_bound AS decks_difficulty_upper_bound",
            "decks.created_at AS decks_created_at",
            "decks.updated_at AS decks_updated_at",
    };

    /**
     * The columns of topics but their content, aliased with the "topics_" prefix that
     * TopicAsset(Cursor, true) reads.
     */
    String[] PROJECTION_TOPICS = new String[]{
            "topics.id AS topics_id",
            "topics.parent_id AS topics_parent_id",
            "topics.title AS topics_title",
            "topics.sort_order AS topics_sort_order",
            "topics.path AS topics_path",
            "topics.topic_type AS topics_topic_type",
            "topics.featured_attachment_id AS topics_featured_attachment_id",
            "topics.content_source_id AS topics_content_source_id",
            "topics.display_attachment_id AS topics_display_attachment_id",
            "topics.display_title AS topics_display_title",
            "topics.display_description AS topics_display_description",
            "topics.difficulty_lower_bound AS topics_difficulty_lower_bound",
            "topics.difficulty_upper_bound AS topics_difficulty_upper_bound",
            "topics.created_at AS topics_created_at",
            "topics.updated_at AS topics_updated_at",
    };

    /**
     * The columns of attachments and of the user's attachment_states, aliased with the
     * "attachments_" and "attachment_states_" prefixes that AttachmentAsset(Cursor, true) reads.
     */
    String[] PROJECTION_ATTACHMENTS = BaseAsset.concat(new String[]{
            "attachments.id AS attachments_id",
            "attachments.name AS attachments_name",
            "attachments.content_file_name AS attachments_content_file_name",
            "attachments.content_content_type AS attachments_content_content_type",
            "attachments.content_file_size AS attachments_content_file_size",
            "attachments.content_meta AS attachments_content_meta",
            "attachments.url AS attachments_url",
            "attachments.small_content_url AS attachments_small_content_url",
            "attachments.large_content_url AS attachments_large_content_url",
            "attachments.small_preserved_ratio_url AS attachments_small_preserved_ratio_url",
            "attachments.large_custom_preview_url AS attachments_large_custom_preview_url",
            "attachments.content_source_id AS attachments_content_source_id",
            "attachments.display_attachment_id AS attachments_display_attachment_id",
            "attachments.display_title AS attachments_display_title",
            "attachments.display_description AS attachments_display_description",
            "attachments.difficulty_lower_bound AS attachments_difficulty_lower_bound",
            "attachments.difficulty_upper_bound AS attachments_difficulty_upper_bound",
            "attachments.created_at AS attachments_created_at",
            "attachments.updated_at AS attachments_updated_at",
    }, AttachmentAsset.ATTACHMENT_STATE_COLUMNS);

    /**
     * Projection for DatabaseContract.TagsAssets.buildAssetsDirUri, whose rows join tags_assets
     * to attachments (with attachment_states), topics (with topic_states) and decks. One row per
     * tagged asset.
     *
     * The asset's id is aliased "id". The other columns of the joined tables share names, so each
     * is aliased with its table name as prefix, e.g. "decks_title", "topics_display_title",
     * "attachments_content_content_type", "attachment_states_elapsed_seconds". The (Cursor, true)
     * constructors of DeckAsset, TopicAsset and AttachmentAsset read their own prefixed columns,
     * and tags_assets.asset_type tells which of them a row is for.
     *
     * The per-user state columns come from the user-bound joins of the URI, so nothing here
     * depends on the context.
     */
    static String[] getProjection(@NonNull Context context) {
        // The arrays go to BaseAsset.concat in this order: tags_assets columns, deck columns,
        // topic columns, topic_states.status, and attachment columns with their state columns.
        // asset_id is aliased "id", so getColumnIndex("id") finds the tagged asset's own id. A new
        // column added to any of these arrays needs a unique prefixed alias and a matching read in
        // that class's (Cursor, true) constructor; otherwise the cursor would hold two columns of
        // the same name.
        return BaseAsset.concat(new String[]{
                // first column has to be part of the distinct group by
                DatabaseContractHelper.formatQueryDistinctParameter("tags_assets._id"),
                "tags_assets.asset_id AS id",
                "tags_assets.asset_type",
                "tags_assets.asset_title",
                "tags_assets.asset_last_updated_at",
        }, PROJECTION_DECKS, PROJECTION_TOPICS, new String[]{
                "topic_states.status AS topic_states_status",
        }, PROJECTION_ATTACHMENTS);
    }

    /**
     * The title the library shows and sorts by.
     */
    String getDisplayTitle();
}
