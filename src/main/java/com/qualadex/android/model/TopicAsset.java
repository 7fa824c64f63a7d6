/*
 * Represents a topic row for the database, the service's JSON and Parcels. Static methods build
 * column lists for the content URIs that join topics to other tables. The Cursor constructor reads
 * the topic's columns by plain name, or with a "topics_" prefix, after the superclass reads its
 * own. The flags bookmarked and expanded are set only by their setters and live in memory and in
 * the Parcel. They are neither sent to the service nor stored, yet they count in equals and
 * hashCode.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.Objects;

/**
 * Row of the topics table: a page of html content in a tree of topics (parent_id, path), of a
 * topic type such as "Standard" or "Case Study". As the B side of an asset association it also
 * carries the association's button text, order, A side context and display type.
 */
@Api(path = "topics")
@AssetType(type = "Topic")
public class TopicAsset extends BaseAssociableAsset {

    /**
     * The topic's own columns except id, qualified for queries that join other tables, and the
     * user's purchase columns of the topic, which is sold with the categories that hold it.
     */
    private static final String[] TOPIC_COLUMNS = concat(new String[]{
            "topics.parent_id",
            "topics.title",
            "topics.content",
            "topics.sort_order",
            "topics.path",
            "topics.topic_type",
            "topics.featured_attachment_id",
            "topics.content_source_id",
            "topics.display_attachment_id",
            "topics.display_title",
            "topics.display_description",
            "topics.difficulty_lower_bound",
            "topics.difficulty_upper_bound",
            "topics.created_at",
            "topics.updated_at",
    }, getPurchaseColumns(
            "INNER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id"
                    + " INNER JOIN product_associations AS pas ON purchase_orders_categories.category_id=pas.category_id AND pas.asset_type='Topic'",
            "pas.asset_id=topics.id"), new String[0]);

    /**
     * The topic and the association that links it, for the asset association URIs whose B side
     * is a topic. The aliases are the names the Cursor constructor reads.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = concat(new String[]{
            // first column has to be part of the distinct group by
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
    }, TOPIC_COLUMNS, ASSET_ASSOCIATION_COLUMNS);

    /**
     * The topic, for URIs that join topics to other tables (e.g. its product association or
     * scenario grouping), where it can appear on several rows; DISTINCT returns it once.
     */
    public static String[] getProjection(@NonNull Context context) {
        // Builds a new array on each call: the DISTINCT id, then TOPIC_COLUMNS, with no
        // association columns.
        return concat(new String[]{
                // first column has to be part of the distinct group by
                DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
        }, TOPIC_COLUMNS, new String[0]);
    }

    /**
     * The topic, for the topic URIs that join topics to the user's topic states.
     */
    public static String[] getProjectionWithState(@NonNull Context context) {
        // Here topics.id is plain, so these queries get no DISTINCT and keep every row the join
        // returns.
        return concat(new String[]{"topics.id"}, TOPIC_COLUMNS, new String[0]);
    }

    /**
     * The topics of categories, for the DatabaseContract.ProductAssociations topic URIs; DISTINCT
     * returns a topic of several categories once.
     */
    public static String[] getProjectionCategoryList(@NonNull Context context) {
        // Returns the same columns as getProjection.
        return getProjection(context);
    }

    /**
     * The topics found by a DatabaseContract.TopicsFts search; DISTINCT returns a topic of several
     * categories once.
     */
    public static String[] getProjectionFts(@NonNull Context context) {
        // Returns the same columns as getProjection.
        return getProjection(context);
    }

    @Expose
    private int parent_id;
    @Expose
    private String title;
    @Expose
    private String content;
    /**
     * Sent as "order" and stored in the sort_order column, as ORDER is an SQL keyword.
     */
    @Expose
    @SerializedName("order")
    private int sort_order;
    @Expose
    private String path;
    @Expose
    private String topic_type;
    @Expose
    private int featured_attachment_id;

    /**
     * These two flags are set only through their setters; neither the Cursor constructor nor
     * getContentValues touches them, so a topic read from the database always starts with both
     * false.
     */
    private boolean bookmarked;
    private boolean expanded;

    public static final Parcelable.Creator<TopicAsset> CREATOR = new Parcelable.Creator<TopicAsset>() {
        @Override
        public TopicAsset createFromParcel(Parcel in) {
            return new TopicAsset(in);
        }

        @Override
        public TopicAsset[] newArray(int size) {
            return new TopicAsset[size];
        }
    };

    public TopicAsset() {
    }

    public TopicAsset(Cursor cursor) {
        // Reads the columns by their plain names.
        this(cursor, false);
    }

    /**
     * With fullyQualifiedColumnNames the topic's columns, id included, are read with the "topics_"
     * prefix, e.g. "topics_display_title", as in Taggable.getProjection.
     */
    public TopicAsset(Cursor cursor, boolean fullyQualifiedColumnNames) {
        // The same prefix goes to the superclass, so the base columns and the topic columns are
        // read under one naming.
        super(cursor, fullyQualifiedColumnNames ? "topics_" : "");
        final String prefix = fullyQualifiedColumnNames ? "topics_" : "";

        int index;

        // A column missing from the cursor leaves its field at 0 or null, e.g. content stays null
        // when the projection omits it.
        index = cursor.getColumnIndex(prefix + "parent_id");
        if (index != -1) parent_id = cursor.getInt(index);

        index = cursor.getColumnIndex(prefix + "title");
        if (index != -1) title = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "content");
        if (index != -1) content = cursor.getString(index);

        // The column is sort_order even though the JSON name is "order".
        index = cursor.getColumnIndex(prefix + "sort_order");
        if (index != -1) sort_order = cursor.getInt(index);

        index = cursor.getColumnIndex(prefix + "path");
        if (index != -1) path = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "topic_type");
        if (index != -1) topic_type = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "featured_attachment_id");
        if (index != -1) featured_attachment_id = cursor.getInt(index);
    }

    private TopicAsset(Parcel in) {
        super(in);
        parent_id = in.readInt();
        title = in.readString();
        content = in.readString();
        sort_order = in.readInt();
        path = in.readString();
        topic_type = in.readString();
        featured_attachment_id = in.readInt();
        // The booleans travel as ints: 1 is true, and any other value reads as false.
        bookmarked = in.readInt() == 1;
        expanded = in.readInt() == 1;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The topic's html.
     */
    public String getContent() {
        return content;
    }

    /**
     * e.g. "Standard" or "Case Study".
     */
    public String getTopicType() {
        return topic_type;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Topics.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // The superclass's values come first, then the topic's own columns; bookmarked and
        // expanded are not stored.
        ContentValues values = super.getContentValues();
        values.put("parent_id", parent_id);
        values.put("title", title);
        values.put("content", content);
        values.put("sort_order", sort_order);
        values.put("path", path);
        // The column is NOT NULL.
        values.put("topic_type", topic_type != null ? topic_type : "");
        values.put("featured_attachment_id", featured_attachment_id);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(parent_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(sort_order);
        dest.writeString(path);
        dest.writeString(topic_type);
        dest.writeInt(featured_attachment_id);
        // Writes 1 or 0, the values the Parcel constructor expects.
        dest.writeInt(bookmarked ? 1 : 0);
        dest.writeInt(expanded ? 1 : 0);
    }

    /**
     * Equality also takes in bookmarked and expanded, so two copies of the same row with different
     * flags are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TopicAsset that = (TopicAsset) o;
        return parent_id == that.parent_id && sort_order == that.sort_order &&
                featured_attachment_id == that.featured_attachment_id &&
                bookmarked == that.bookmarked && expanded == that.expanded &&
                Objects.equals(title, that.title) &&
                Objects.equals(content, that.content) &&
                Objects.equals(path, that.path) &&
                Objects.equals(topic_type, that.topic_type);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, flags included.
        return Objects.hash(super.hashCode(), parent_id, title, content, sort_order, path,
                topic_type, featured_attachment_id, bookmarked, expanded);
    }
}
