/*
 * Maps a category_types row between a cursor, a parcel, ContentValues and Gson, adding a name and
 * two display names to the fields of BaseAsset. Every path handles the three strings in the same
 * order, name, singular, plural, and the parcel constructor must read them in the order
 * writeToParcel writes them. The distinct projection serves queries that join category types to
 * tables that repeat them.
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
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.Objects;

/**
 * Row of the category_types table: a kind of category, with the singular and plural names its
 * items are shown with.
 */
@Api(path = "category_types")
public class CategoryTypeAsset extends BaseAsset {

    /**
     * The category type's columns for URIs that join category_types to other tables, e.g. to
     * navigation items or to a grouping's asset associations, where a type can appear on several
     * rows; DISTINCT returns each type once.
     */
    public static final String[] PROJECTION_CATEGORY_TYPE_ID_DISTINCT = new String[]{
            // first column has to be part of the distinct group by
            DatabaseContractHelper.formatQueryDistinctParameter("category_types.id"),
            "category_types.name",
            "category_types.display_name_singular",
            "category_types.display_name_plural",
    };

    @Expose
    private String name;
    @Expose
    private String display_name_singular;
    @Expose
    private String display_name_plural;

    /**
     * Unparcels through the private parcel constructor.
     */
    public static final Parcelable.Creator<CategoryTypeAsset> CREATOR = new Parcelable.Creator<CategoryTypeAsset>() {
        @Override
        public CategoryTypeAsset createFromParcel(Parcel in) {
            return new CategoryTypeAsset(in);
        }

        @Override
        public CategoryTypeAsset[] newArray(int size) {
            return new CategoryTypeAsset[size];
        }
    };

    public CategoryTypeAsset() {
    }

    public CategoryTypeAsset(Cursor cursor) {
        super(cursor);

        int index;

        // A column missing from the projection leaves its field null.
        index = cursor.getColumnIndex("name");
        if (index != -1) name = cursor.getString(index);

        index = cursor.getColumnIndex("display_name_singular");
        if (index != -1) display_name_singular = cursor.getString(index);

        index = cursor.getColumnIndex("display_name_plural");
        if (index != -1) display_name_plural = cursor.getString(index);
    }

    private CategoryTypeAsset(Parcel in) {
        super(in);
        name = in.readString();
        display_name_singular = in.readString();
        display_name_plural = in.readString();
    }

    /**
     * Null when the asset was read from a cursor without that column.
     */
    public String getDisplayNameSingular() {
        return display_name_singular;
    }

    public String getDisplayNamePlural() {
        return display_name_plural;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryTypes.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Null names are put as they are, so a missing display name is stored as NULL rather than
        // left out of the values.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("display_name_singular", display_name_singular);
        values.put("display_name_plural", display_name_plural);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base part first, then the strings in the order the parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(display_name_singular);
        dest.writeString(display_name_plural);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CategoryTypeAsset that = (CategoryTypeAsset) o;
        // Objects.equals counts two nulls as equal, so assets read from the same partial
        // projection can still compare equal.
        return Objects.equals(name, that.name) &&
                Objects.equals(display_name_singular, that.display_name_singular) &&
                Objects.equals(display_name_plural, that.display_name_plural);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal assets give equal hashes.
        return Objects.hash(super.hashCode(), name, display_name_singular, display_name_plural);
    }
}
