/*
 * Holds the display and bookkeeping columns shared by the description assets and moves them
 * between a database Cursor, a Parcel, ContentValues for writes, and Gson through the @Expose
 * marks. Each path first calls the BaseAsset version, then handles these eight fields in one fixed
 * order; subclasses extend that order by appending their own fields. The prefix given to the
 * Cursor constructor lets one joined row carry several assets, told apart by a leading prefix on
 * their column names. A column the query did not return leaves its field at 0 or null instead of
 * failing.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * Base of the assets that the asset description screens and the library show: decks, topics and
 * attachments. It holds the display columns their tables share (content source, display
 * attachment, title and description, difficulty bounds) and their timestamps.
 */
public abstract class BaseDescriptionAsset extends BaseAsset implements Taggable, AssetDescription {

    @Expose
    private int content_source_id;
    @Expose
    private int display_attachment_id;
    @Expose
    private String display_title;
    @Expose
    private String display_description;
    /**
     * The bounds are stored as given; nothing here checks that the lower bound is at most the
     * upper bound.
     */
    @Expose
    private int difficulty_lower_bound;
    @Expose
    private int difficulty_upper_bound;
    /**
     * Both timestamps are plain longs, copied unchanged through the cursor, parcel and
     * ContentValues paths.
     */
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    public BaseDescriptionAsset() {
    }

    /**
     * Reads the shared columns with the prefix, "" for plain column names, and with a prefix also
     * the prefixed id, see {@link BaseAsset#BaseAsset(Cursor, String)}.
     */
    protected BaseDescriptionAsset(Cursor cursor, @NonNull String prefix) {
        super(cursor, prefix);

        int index;

        // With the prefix "p_" the lookup is "p_content_source_id"; with "" it is the plain name.
        // An absent column gives -1 and is skipped.
        index = cursor.getColumnIndex(prefix + "content_source_id");
        if (index != -1) content_source_id = cursor.getInt(index);

        index = cursor.getColumnIndex(prefix + "display_attachment_id");
        if (index != -1) display_attachment_id = cursor.getInt(index);

        index = cursor.getColumnIndex(prefix + "display_title");
        if (index != -1) display_title = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "display_description");
        if (index != -1) display_description = cursor.getString(index);

        index = cursor.getColumnIndex(prefix + "difficulty_lower_bound");
        if (index != -1) difficulty_lower_bound = cursor.getInt(index);

        index = cursor.getColumnIndex(prefix + "difficulty_upper_bound");
        if (index != -1) difficulty_upper_bound = cursor.getInt(index);

        index = cursor.getColumnIndex(prefix + "created_at");
        if (index != -1) created_at = cursor.getLong(index);

        index = cursor.getColumnIndex(prefix + "updated_at");
        if (index != -1) updated_at = cursor.getLong(index);
    }

    /**
     * Reads the shared fields in the order writeToParcel writes them, after the base fields.
     */
    protected BaseDescriptionAsset(Parcel in) {
        super(in);
        // These eight reads match the eight writes in writeToParcel in type and order: int, int,
        // string, string, int, int, long, long.
        content_source_id = in.readInt();
        display_attachment_id = in.readInt();
        display_title = in.readString();
        display_description = in.readString();
        difficulty_lower_bound = in.readInt();
        difficulty_upper_bound = in.readInt();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    // region Taggable

    @Override
    public String getDisplayTitle() {
        return display_title;
    }

    // endregion

    public String getDisplayDescription() {
        return display_description;
    }

    public int getContentSourceId() {
        return content_source_id;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from BaseAsset's values and adds the shared columns under their plain names,
        // whatever prefix the row was read with.
        ContentValues values = super.getContentValues();
        values.put("content_source_id", content_source_id);
        values.put("display_attachment_id", display_attachment_id);
        values.put("display_title", display_title);
        values.put("display_description", display_description);
        values.put("difficulty_lower_bound", difficulty_lower_bound);
        values.put("difficulty_upper_bound", difficulty_upper_bound);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    /**
     * Writes the base fields and the shared fields; subclasses call this first and then write
     * their own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first, matching the Parcel constructor, which reads them before
        // these eight.
        super.writeToParcel(dest, flags);
        dest.writeInt(content_source_id);
        dest.writeInt(display_attachment_id);
        dest.writeString(display_title);
        dest.writeString(display_description);
        dest.writeInt(difficulty_lower_bound);
        dest.writeInt(difficulty_upper_bound);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match first, then the BaseAsset comparison, then the eight shared fields;
        // strings are compared null-safely.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        BaseDescriptionAsset that = (BaseDescriptionAsset) o;
        return content_source_id == that.content_source_id &&
                display_attachment_id == that.display_attachment_id &&
                difficulty_lower_bound == that.difficulty_lower_bound &&
                difficulty_upper_bound == that.difficulty_upper_bound &&
                created_at == that.created_at && updated_at == that.updated_at &&
                Objects.equals(display_title, that.display_title) &&
                Objects.equals(display_description, that.display_description);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, including the superclass hash.
        return Objects.hash(super.hashCode(), content_source_id, display_attachment_id,
                display_title, display_description, difficulty_lower_bound,
                difficulty_upper_bound, created_at, updated_at);
    }
}
