/*
 * Holds one content source row and converts it between a Cursor, ContentValues for the
 * ContentSource content URI, and a Parcel, each after the base class handles its own part.
 * PROJECTION names the columns a query asks for, and the Cursor constructor then picks up, by bare
 * name, whichever of them the cursor returns. The two attachment fields hold only ids; the
 * attachments themselves are not loaded here.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * Row of the content_sources table: where a deck, topic or attachment comes from, with its
 * description and preview and featured attachments.
 */
@Api(path = "content_sources")
public class ContentSourceAsset extends BaseAsset {

    /**
     * The content source's own columns, for DatabaseContract.ContentSource URIs.
     */
    public static final String[] PROJECTION = new String[]{
            "content_sources.id",
            "content_sources.name",
            "content_sources.description_html",
            "content_sources.visibility",
            "content_sources.preview_attachment_id",
            "content_sources.featured_attachment_id",
    };

    @Expose
    private String name;
    @Expose
    private String description_html;
    /**
     * Stored, copied and compared as a plain int; no value of it is interpreted in this class.
     */
    @Expose
    private int visibility;
    /**
     * The preview and featured attachment ids are 0 when the cursor lacks the column or the row
     * holds NULL.
     */
    @Expose
    private int preview_attachment_id;
    @Expose
    private int featured_attachment_id;

    public static final Parcelable.Creator<ContentSourceAsset> CREATOR = new Parcelable.Creator<ContentSourceAsset>() {
        @Override
        public ContentSourceAsset createFromParcel(Parcel in) {
            return new ContentSourceAsset(in);
        }

        @Override
        public ContentSourceAsset[] newArray(int size) {
            return new ContentSourceAsset[size];
        }
    };

    public ContentSourceAsset() {
    }

    /**
     * Each column is read only when present, so a cursor from PROJECTION, or from a narrower
     * projection, fills only what it has and leaves the rest null or 0.
     */
    public ContentSourceAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) name = cursor.getString(index);

        index = cursor.getColumnIndex("description_html");
        if (index != -1) description_html = cursor.getString(index);

        index = cursor.getColumnIndex("visibility");
        if (index != -1) visibility = cursor.getInt(index);

        index = cursor.getColumnIndex("preview_attachment_id");
        if (index != -1) preview_attachment_id = cursor.getInt(index);

        index = cursor.getColumnIndex("featured_attachment_id");
        if (index != -1) featured_attachment_id = cursor.getInt(index);
    }

    /**
     * Reads in the order writeToParcel writes, after the base part; changing one order without the
     * other shifts every later field.
     */
    private ContentSourceAsset(Parcel in) {
        super(in);
        name = in.readString();
        description_html = in.readString();
        visibility = in.readInt();
        preview_attachment_id = in.readInt();
        featured_attachment_id = in.readInt();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ContentSource.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base values so the row carries the base columns too.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("description_html", description_html);
        values.put("visibility", visibility);
        values.put("preview_attachment_id", preview_attachment_id);
        values.put("featured_attachment_id", featured_attachment_id);
        return values;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(description_html);
        dest.writeInt(visibility);
        dest.writeInt(preview_attachment_id);
        dest.writeInt(featured_attachment_id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ContentSourceAsset that = (ContentSourceAsset) o;
        // Equal only for the same class with equal base fields and all five fields equal. hashCode
        // uses the same fields.
        return visibility == that.visibility &&
                preview_attachment_id == that.preview_attachment_id &&
                featured_attachment_id == that.featured_attachment_id &&
                Objects.equals(name, that.name) &&
                Objects.equals(description_html, that.description_html);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name, description_html, visibility, preview_attachment_id, featured_attachment_id);
    }

    /**
     * Null when the row was read without the name column.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the HTML text as stored; no parsing or rendering happens here. Null when the column
     * was absent.
     */
    public String getDescriptionHtml() {
        return description_html;
    }
}
