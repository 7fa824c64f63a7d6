/*
 * Models one attachment row and moves it between the service JSON, the attachments table, cursors
 * from several kinds of joined queries, and parcels. The static projections pick the columns for
 * each query: the bare attachment, the attachment with the user's attachment_states row, the same
 * with DISTINCT over category joins, or the attachment as the B side of an association. Each
 * carries BaseAsset's two purchase subqueries. The Cursor constructor reads any of these, with or
 * without an "attachments_" column prefix. content_meta keeps its JSON as text in the table and in
 * parcels, and is parsed only when the duration is asked for.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.HashMap;
import java.util.Objects;

/**
 * Row of the attachments table: a media file (audio, video, image or other) with its urls in
 * several sizes and its metadata, e.g. the duration of audio and video. Read with the user's
 * attachment state (playback position) where the query joins it, and, as the B side of an asset
 * association, with the association's button text, order, A side context and display type.
 */
@Api(path = "attachments")
@AssetType(type = "Attachment")
public class AttachmentAsset extends BaseAssociableAsset {

    /**
     * The attachment's own columns except id, qualified for queries that join other tables, and
     * the user's purchase columns of the attachment.
     */
    private static final String[] ATTACHMENT_COLUMNS = concat(new String[]{
            "attachments.name",
            "attachments.content_file_name",
            "attachments.content_content_type",
            "attachments.content_file_size",
            "attachments.content_updated_at",
            "attachments.content_meta",
            "attachments.url",
            "attachments.small_content_url",
            "attachments.large_content_url",
            "attachments.small_preserved_ratio_url",
            "attachments.large_custom_preview_url",
            "attachments.content_source_id",
            "attachments.display_attachment_id",
            "attachments.display_title",
            "attachments.display_description",
            "attachments.difficulty_lower_bound",
            "attachments.difficulty_upper_bound",
            "attachments.created_at",
            "attachments.updated_at",
    }, getPurchaseColumns(
            "INNER JOIN purchase_orders_attachments ON purchase_receipts.purchase_order_id=purchase_orders_attachments.purchase_order_id",
            "purchase_orders_attachments.attachment_id=attachments.id"), new String[0]);

    /**
     * The user's attachment state, with the "attachment_states_" prefix that
     * AttachmentState(Cursor, true) reads.
     */
    static final String[] ATTACHMENT_STATE_COLUMNS = new String[]{
            "attachment_states.attachment_id AS attachment_states_attachment_id",
            "attachment_states.elapsed_seconds AS attachment_states_elapsed_seconds",
            "attachment_states.current_timestamp AS attachment_states_current_timestamp",
            "attachment_states.total_time AS attachment_states_total_time",
    };

    /**
     * The attachment and the association that links it, for the asset association URIs whose B
     * side is an attachment. The aliases are the names the Cursor constructor reads.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = concat(new String[]{
            // first column has to be part of the distinct group by
            DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
    }, ATTACHMENT_COLUMNS, ASSET_ASSOCIATION_COLUMNS);

    /**
     * The attachment's columns, valid on every URI that reads attachments, joined or not.
     */
    public static String[] getProjection(@NonNull Context context) {
        // Each call builds a new array through concat, so a caller may change the result freely.
        // The two purchase subqueries inside ATTACHMENT_COLUMNS each hold one "?" for the user id.
        // With 1 id, 19 attachment columns and 2 subqueries, the projection has 22 columns.
        return concat(new String[]{"attachments.id"}, ATTACHMENT_COLUMNS, new String[0]);
    }

    /**
     * The attachment and the user's state of it, for the URIs that join attachments to the
     * user's attachment_states.
     */
    public static String[] getProjectionWithState(@NonNull Context context) {
        // Same as getProjection, followed by the four aliased state columns that the Cursor
        // constructor hands to AttachmentState; 22 + 4 = 26 columns.
        return concat(new String[]{"attachments.id"}, ATTACHMENT_COLUMNS, ATTACHMENT_STATE_COLUMNS);
    }

    /**
     * The attachment and the user's state of it, for the DatabaseContract.ProductAssociations
     * attachment URIs, which also join the categories; DISTINCT returns an attachment of several
     * categories once.
     */
    public static String[] getProjectionWithStateAndCategory(@NonNull Context context) {
        // Differs from getProjectionWithState only in its first column. That column goes through
        // formatQueryDistinctParameter, so the joined categories do not multiply the rows of one
        // attachment.
        return concat(new String[]{
                // first column has to be part of the distinct group by
                DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
        }, ATTACHMENT_COLUMNS, ATTACHMENT_STATE_COLUMNS);
    }

    /**
     * Names double as JSON keys and column names, so Gson, the cursor reads and getContentValues
     * all use the same spelling.
     */
    @Expose
    private String name;
    @Expose
    private String content_file_name;
    @Expose
    private String content_content_type;
    @Expose
    private long content_file_size;
    @Expose
    private String content_updated_at;
    /**
     * Metadata of the file, e.g. {"duration": "12.9"} in seconds for audio and video. Stored as
     * JSON text.
     */
    @Expose
    private JsonElement content_meta;
    @Expose
    private String url;
    @Expose
    private String small_content_url;
    @Expose
    private String large_content_url;
    @Expose
    private String small_preserved_ratio_url;
    @Expose
    private String large_custom_preview_url;

    /**
     * Url of the display attachment's image.
     */
    private String display_attachment_url;

    /**
     * Never null: it starts empty, the Cursor constructor replaces it, and the Parcel constructor
     * falls back to an empty state. Callers need no null check.
     */
    @NonNull
    private AttachmentState attachmentState = new AttachmentState();

    /**
     * Kept only in memory and in parcels; neither the cursor read nor getContentValues touches it.
     */
    private boolean bookmarked;

    /**
     * Analytics properties telling where the attachment was opened from.
     */
    @NonNull
    private HashMap<String, String> sourceProperties = new HashMap<>();

    /**
     * Rebuilds through the private Parcel constructor, which is where the null fallbacks for state
     * and properties apply.
     */
    public static final Parcelable.Creator<AttachmentAsset> CREATOR = new Parcelable.Creator<AttachmentAsset>() {
        @Override
        public AttachmentAsset createFromParcel(Parcel in) {
            return new AttachmentAsset(in);
        }

        @Override
        public AttachmentAsset[] newArray(int size) {
            return new AttachmentAsset[size];
        }
    };

    public AttachmentAsset() {
    }

    /**
     * Same as the two-argument constructor, with unprefixed column names.
     */
    public AttachmentAsset(Cursor cursor) {
        this(cursor, false);
    }

    /**
     * With fullyQualifiedColumnNames the attachment's columns, id included, are read with the
     * "attachments_" prefix, e.g. "attachments_content_content_type", as in
     * Taggable.getProjection. The state columns carry the "attachment_states_" prefix either way.
     */
    public AttachmentAsset(Cursor cursor, boolean fullyQualifiedColumnNames) {
        // The prefix also goes to the base. With prefixed columns, the id comes from
        // "attachments_id", overriding any plain "id" the base read first. The purchase columns
        // are always looked up unprefixed.
        super(cursor, fullyQualifiedColumnNames ? "attachments_" : "");
        final String prefix = fullyQualifiedColumnNames ? "attachments_" : "";

        int index;

        index = cursor.getColumnIndex(prefix + "name");
        if (index != -1) name = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "content_file_name");
        if (index != -1) content_file_name = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "content_content_type");
        if (index != -1) content_content_type = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "content_file_size");
        if (index != -1) content_file_size = cursor.getLong(index);

        index = cursor.getColumnIndex(prefix + "content_updated_at");
        if (index != -1) content_updated_at = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "content_meta");
        // The isNull check keeps a SQL NULL from reaching the JsonPrimitive constructor, which
        // does not accept null; the field then stays null. Otherwise the stored text, e.g.
        // {"duration":"12.9"}, becomes a string primitive that getContentMetaJson parses later.
        if (index != -1 && !cursor.isNull(index)) content_meta = new JsonPrimitive(cursor.getString(index));

        index = cursor.getColumnIndex(prefix + "url");
        if (index != -1) url = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "small_content_url");
        if (index != -1) small_content_url = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "large_content_url");
        if (index != -1) large_content_url = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "small_preserved_ratio_url");
        if (index != -1) small_preserved_ratio_url = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "large_custom_preview_url");
        if (index != -1) large_custom_preview_url = cursor.getString(index);

        // Runs for every cursor, with true whatever fullyQualifiedColumnNames says, to match the
        // "attachment_states_" aliases in ATTACHMENT_STATE_COLUMNS.
        attachmentState = new AttachmentState(cursor, true);
    }

    /**
     * Reads after BaseAssociableAsset's fields, in the exact order writeToParcel writes them. The
     * unchecked warning is for the cast of the Serializable back to HashMap<String, String>.
     */
    @SuppressWarnings("unchecked")
    private AttachmentAsset(Parcel in) {
        super(in);
        name = in.readString();
        content_file_name = in.readString();
        content_content_type = in.readString();
        content_file_size = in.readLong();
        content_updated_at = in.readString();
        // content_meta travels as JSON text and comes back as a string primitive, the same form
        // the Cursor constructor gives it. A null string means the attachment has none.
        String contentMeta = in.readString();
        content_meta = contentMeta != null ? new JsonPrimitive(contentMeta) : null;
        url = in.readString();
        small_content_url = in.readString();
        large_content_url = in.readString();
        small_preserved_ratio_url = in.readString();
        large_custom_preview_url = in.readString();
        display_attachment_url = in.readString();
        // readParcelable needs AttachmentState's class loader to find its CREATOR. A null read is
        // replaced so attachmentState keeps its non-null rule.
        AttachmentState state = in.readParcelable(AttachmentState.class.getClassLoader());
        attachmentState = state != null ? state : new AttachmentState();
        // writeToParcel writes 1 for true and 0 for false.
        bookmarked = in.readInt() == 1;
        // A null map is replaced so getSourceProperties never returns null.
        HashMap<String, String> properties = (HashMap<String, String>) in.readSerializable();
        sourceProperties = properties != null ? properties : new HashMap<>();
    }

    public String getName() {
        return name;
    }

    /**
     * MIME type of the file, e.g. "video/mp4".
     */
    public String getContentContentType() {
        return content_content_type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSmallContentUrl() {
        return small_content_url;
    }

    public void setSmallContentUrl(String smallContentUrl) {
        this.small_content_url = smallContentUrl;
    }

    public String getLargeContentUrl() {
        return large_content_url;
    }

    public void setLargeContentUrl(String largeContentUrl) {
        this.large_content_url = largeContentUrl;
    }

    public String getSmallPreservedRatioUrl() {
        return small_preserved_ratio_url;
    }

    public void setSmallPreservedRatioUrl(String smallPreservedRatioUrl) {
        this.small_preserved_ratio_url = smallPreservedRatioUrl;
    }

    public String getLargeCustomPreviewUrl() {
        return large_custom_preview_url;
    }

    /**
     * Only a caller sets this; the cursor never fills it, and getContentValues leaves it out,
     * though parcels carry it.
     */
    public void setDisplayAttachmentUrl(String displayAttachmentUrl) {
        this.display_attachment_url = displayAttachmentUrl;
    }

    /**
     * Duration of audio or video in milliseconds, from the "duration" of content_meta; 0 when it
     * has none.
     */
    public long getDuration() {
        // Parses content_meta again on every call, because after a cursor or parcel read the field
        // holds only text. Utils.getAttachmentDurationMillis receives null when content_meta is
        // absent or not valid JSON.
        return Utils.getAttachmentDurationMillis(getContentMetaJson());
    }

    /**
     * content_meta as JSON; the text read from the database or a parcel is parsed here.
     */
    @Nullable
    private JsonElement getContentMetaJson() {
        // A primitive holds text from the table, a parcel or a JSON string value, so the text is
        // parsed into the element it describes. An object that Gson put here straight from the
        // service JSON is returned as it is.
        if (content_meta != null && content_meta.isJsonPrimitive()) {
            try {
                return JsonParser.parseString(content_meta.getAsString());
            } catch (JsonParseException e) {
                // Text that is not valid JSON yields null instead of throwing out of getDuration.
                return null;
            }
        }
        return content_meta;
    }

    /**
     * content_meta as JSON text, or null when it has none.
     */
    @Nullable
    private String getContentMetaText() {
        // A string primitive gives its text unquoted, and an object gives its serialized form. So
        // an object {"duration":"12.9"} and a primitive holding that same text both give
        // {"duration":"12.9"}.
        return getJsonText(content_meta);
    }

    /**
     * The user's state of the attachment; an empty state when the query did not join it.
     */
    @NonNull
    public AttachmentState getAttachmentState() {
        return attachmentState;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    /**
     * Returns the live map, so callers add properties in place; it travels in parcels as a
     * Serializable HashMap.
     */
    @NonNull
    public HashMap<String, String> getSourceProperties() {
        return sourceProperties;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Attachments.CONTENT_URI;
    }

    /**
     * content_meta is stored as text through getContentMetaText. display_attachment_url,
     * bookmarked, attachmentState and sourceProperties are left out of the row.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("content_file_name", content_file_name);
        values.put("content_content_type", content_content_type);
        values.put("content_file_size", content_file_size);
        values.put("content_updated_at", content_updated_at);
        values.put("content_meta", getContentMetaText());
        values.put("url", url);
        values.put("small_content_url", small_content_url);
        values.put("large_content_url", large_content_url);
        values.put("small_preserved_ratio_url", small_preserved_ratio_url);
        values.put("large_custom_preview_url", large_custom_preview_url);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the Parcel constructor: base fields, names and urls, content_meta as text, then
     * the display url, the state, the bookmark flag as 1 or 0, and the properties map.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(content_file_name);
        dest.writeString(content_content_type);
        dest.writeLong(content_file_size);
        dest.writeString(content_updated_at);
        dest.writeString(getContentMetaText());
        dest.writeString(url);
        dest.writeString(small_content_url);
        dest.writeString(large_content_url);
        dest.writeString(small_preserved_ratio_url);
        dest.writeString(large_custom_preview_url);
        dest.writeString(display_attachment_url);
        dest.writeParcelable(attachmentState, flags);
        dest.writeInt(bookmarked ? 1 : 0);
        dest.writeSerializable(sourceProperties);
    }

    /**
     * content_meta is compared as text, so an object and a string primitive whose text equals the
     * object's serialized form compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AttachmentAsset that = (AttachmentAsset) o;
        return content_file_size == that.content_file_size &&
                bookmarked == that.bookmarked &&
                Objects.equals(name, that.name) &&
                Objects.equals(content_file_name, that.content_file_name) &&
                Objects.equals(content_content_type, that.content_content_type) &&
                Objects.equals(content_updated_at, that.content_updated_at) &&
                Objects.equals(getContentMetaText(), that.getContentMetaText()) &&
                Objects.equals(url, that.url) &&
                Objects.equals(small_content_url, that.small_content_url) &&
                Objects.equals(large_content_url, that.large_content_url) &&
                Objects.equals(small_preserved_ratio_url, that.small_preserved_ratio_url) &&
                Objects.equals(large_custom_preview_url, that.large_custom_preview_url) &&
                Objects.equals(display_attachment_url, that.display_attachment_url) &&
                Objects.equals(attachmentState, that.attachmentState) &&
                Objects.equals(sourceProperties, that.sourceProperties);
    }

    /**
     * Hashes content_meta as text as well, keeping hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name, content_file_name, content_content_type,
                content_file_size, content_updated_at, getContentMetaText(), url,
                small_content_url, large_content_url, small_preserved_ratio_url,
                large_custom_preview_url, display_attachment_url, bookmarked, attachmentState,
                sourceProperties);
    }
}
