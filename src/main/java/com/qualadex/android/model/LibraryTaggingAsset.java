/*
 * Maps one library tagging between a cursor, ContentValues for its table and a Parcel, after the
 * BaseAsset part. A cursor can name the columns plainly or with the library_taggings_ prefix, so a
 * tagging can be read from a query joined with other tables. Whichever way it was read, it is
 * written back under the plain column names.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * Row of the library_taggings table: places a tag in the library. A tagging without a parent
 * (parent_id null or 0) is a primary tag; a secondary tag's parent_id is the id of its primary
 * tag's tagging.
 */
@Api(path = "library_taggings")
public class LibraryTaggingAsset extends BaseAsset {

    @Expose
    private int parent_id;
    @Expose
    private int tag_id;
    /**
     * Sent as "order" and stored in the sort_order column, as ORDER is an SQL keyword.
     */
    @Expose
    @SerializedName("order")
    private int sort_order;

    public static final Parcelable.Creator<LibraryTaggingAsset> CREATOR = new Parcelable.Creator<LibraryTaggingAsset>() {
        @Override
        public LibraryTaggingAsset createFromParcel(Parcel in) {
            return new LibraryTaggingAsset(in);
        }

        @Override
        public LibraryTaggingAsset[] newArray(int size) {
            return new LibraryTaggingAsset[size];
        }
    };

    public LibraryTaggingAsset() {
    }

    public LibraryTaggingAsset(Cursor cursor) {
        // Plain column names, as in a query on the library_taggings table alone.
        this(cursor, false);
    }

    /**
     * With fullyQualifiedColumnNames every column, id included, is read with the
     * "library_taggings_" prefix, e.g. "library_taggings_parent_id", as in TagAsset.PROJECTION.
     */
    public LibraryTaggingAsset(Cursor cursor, boolean fullyQualifiedColumnNames) {
        // The same prefix goes to BaseAsset, so the base columns are also read prefixed; a column
        // missing under the chosen names is skipped and its field stays 0.
        super(cursor, fullyQualifiedColumnNames ? "library_taggings_" : "");
        final String prefix = fullyQualifiedColumnNames ? "library_taggings_" : "";

        int index;

        index = cursor.getColumnIndex(prefix + "parent_id");
        if (index != -1) parent_id = cursor.getInt(index);

        index = cursor.getColumnIndex(prefix + "tag_id");
        if (index != -1) tag_id = cursor.getInt(index);

        index = cursor.getColumnIndex(prefix + "sort_order");
        if (index != -1) sort_order = cursor.getInt(index);
    }

    /**
     * Must read parent_id, tag_id and sort_order in writeToParcel's order, after the base part.
     */
    private LibraryTaggingAsset(Parcel in) {
        super(in);
        parent_id = in.readInt();
        tag_id = in.readInt();
        sort_order = in.readInt();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.LibraryTaggings.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // The keys carry no prefix whichever way the tagging was read, since they name this
        // table's own columns.
        ContentValues values = super.getContentValues();
        values.put("parent_id", parent_id);
        values.put("tag_id", tag_id);
        values.put("sort_order", sort_order);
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
        dest.writeInt(tag_id);
        dest.writeInt(sort_order);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        // getClass keeps subclass instances from ever being equal; otherwise the base part and all
        // three ints must match.
        LibraryTaggingAsset that = (LibraryTaggingAsset) o;
        return parent_id == that.parent_id && tag_id == that.tag_id && sort_order == that.sort_order;
    }

    @Override
    public int hashCode() {
        // Hashes exactly what equals compares.
        return Objects.hash(super.hashCode(), parent_id, tag_id, sort_order);
    }
}
