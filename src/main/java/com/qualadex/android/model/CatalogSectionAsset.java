/*
 * Holds one titled, ordered section of a catalog and converts it between Gson JSON, Cursor rows,
 * ContentValues for DatabaseContract.CatalogSections.CONTENT_URI and Parcels. The Parcel
 * constructor and writeToParcel must keep the same field order, and equals and hashCode cover the
 * same three fields plus the base.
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
 * Row of the catalog_sections table: a titled section of a catalog, which lists catalog pages
 * through catalog_pages_catalog_sections.
 */
@Api(path = "catalog_sections")
public class CatalogSectionAsset extends BaseAsset {

    @Expose
    private int catalog_id;
    @Expose
    private String title;
    /**
     * Sent as "order" and stored in the sort_order column, as ORDER is an SQL keyword.
     */
    @Expose
    @SerializedName("order")
    private int sort_order;

    /**
     * Android looks up this static field by name when it rebuilds sections from a Parcel.
     */
    public static final Parcelable.Creator<CatalogSectionAsset> CREATOR = new Parcelable.Creator<CatalogSectionAsset>() {
        @Override
        public CatalogSectionAsset createFromParcel(Parcel in) {
            return new CatalogSectionAsset(in);
        }

        @Override
        public CatalogSectionAsset[] newArray(int size) {
            return new CatalogSectionAsset[size];
        }
    };

    public CatalogSectionAsset() {
    }

    /**
     * Skips any column the cursor lacks (index -1), leaving catalog_id and sort_order at 0 and
     * title null.
     */
    public CatalogSectionAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("catalog_id");
        if (index != -1) catalog_id = cursor.getInt(index);

        index = cursor.getColumnIndex("title");
        if (index != -1) title = cursor.getString(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);
    }

    /**
     * Reads the base fields first, then catalog_id, title and sort_order in writeToParcel's order.
     * A null title written by writeString comes back as null.
     */
    private CatalogSectionAsset(Parcel in) {
        super(in);
        catalog_id = in.readInt();
        title = in.readString();
        sort_order = in.readInt();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogSections.CONTENT_URI;
    }

    /**
     * Adds the section's columns to the base values. A null title stores SQL NULL.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("catalog_id", catalog_id);
        values.put("title", title);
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
        dest.writeInt(catalog_id);
        dest.writeString(title);
        dest.writeInt(sort_order);
    }

    /**
     * The title is compared with Objects.equals, so two untitled sections can be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CatalogSectionAsset that = (CatalogSectionAsset) o;
        return catalog_id == that.catalog_id &&
                sort_order == that.sort_order &&
                Objects.equals(title, that.title);
    }

    /**
     * Hashes the same fields that equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), catalog_id, title, sort_order);
    }
}
