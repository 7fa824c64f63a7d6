/*
 * Holds one link that places a catalog page in a catalog section at a sort position. It converts
 * that link between four forms: JSON through Gson (only the @Expose fields), a database Cursor
 * row, ContentValues for DatabaseContract.CatalogPagesCatalogSections.CONTENT_URI, and a Parcel.
 * BaseAsset's part always comes first in every form. The Parcel constructor and writeToParcel must
 * list the three ints in the same order, and equals and hashCode cover the same three ints.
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
 * Row of the catalog_pages_catalog_sections table: places a catalog page in a catalog section,
 * with its position there.
 */
@Api(path = "catalog_pages_catalog_sections")
public class CatalogPageCatalogSectionAsset extends BaseAsset {

    @Expose
    private int catalog_page_id;
    @Expose
    private int catalog_section_id;
    /**
     * Sent as "order" and stored in the sort_order column, as ORDER is an SQL keyword.
     */
    @Expose
    @SerializedName("order")
    private int sort_order;

    /**
     * Android finds this static CREATOR field by name when it rebuilds the object from a Parcel.
     * newArray only allocates, so every slot starts null.
     */
    public static final Parcelable.Creator<CatalogPageCatalogSectionAsset> CREATOR = new Parcelable.Creator<CatalogPageCatalogSectionAsset>() {
        @Override
        public CatalogPageCatalogSectionAsset createFromParcel(Parcel in) {
            return new CatalogPageCatalogSectionAsset(in);
        }

        @Override
        public CatalogPageCatalogSectionAsset[] newArray(int size) {
            return new CatalogPageCatalogSectionAsset[size];
        }
    };

    public CatalogPageCatalogSectionAsset() {
    }

    /**
     * Reads each column by its bare name. getColumnIndex gives -1 when the cursor's projection
     * lacks that column, and the field then keeps its default of 0, so a narrow projection gives a
     * partly filled object rather than an error.
     */
    public CatalogPageCatalogSectionAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("catalog_page_id");
        if (index != -1) catalog_page_id = cursor.getInt(index);

        index = cursor.getColumnIndex("catalog_section_id");
        if (index != -1) catalog_section_id = cursor.getInt(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);
    }

    /**
     * Must read in exactly the order writeToParcel writes, after the base fields; swapping two
     * reads shifts every later value without any error.
     */
    private CatalogPageCatalogSectionAsset(Parcel in) {
        super(in);
        catalog_page_id = in.readInt();
        catalog_section_id = in.readInt();
        sort_order = in.readInt();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogPagesCatalogSections.CONTENT_URI;
    }

    /**
     * Adds this row's columns to the base values. The key is the column name sort_order, not the
     * JSON name order.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("catalog_page_id", catalog_page_id);
        values.put("catalog_section_id", catalog_section_id);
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
        dest.writeInt(catalog_page_id);
        dest.writeInt(catalog_section_id);
        dest.writeInt(sort_order);
    }

    /**
     * The getClass test means an instance of a subclass is never equal to an instance of this
     * class, even when every field matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CatalogPageCatalogSectionAsset that = (CatalogPageCatalogSectionAsset) o;
        return catalog_page_id == that.catalog_page_id &&
                catalog_section_id == that.catalog_section_id &&
                sort_order == that.sort_order;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), catalog_page_id, catalog_section_id, sort_order);
    }
}
