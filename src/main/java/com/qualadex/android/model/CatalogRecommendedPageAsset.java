/*
 * Holds one recommendation: a catalog page that a catalog shows to a classification, with a sort
 * position. It converts the recommendation between Gson JSON, Cursor rows, ContentValues for
 * DatabaseContract.CatalogRecommendedPages.CONTENT_URI and Parcels. All four fields are ints, so a
 * field that is missing from any source reads as 0. The Parcel constructor must mirror
 * writeToParcel's order.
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
 * Row of the catalog_recommended_pages table: a catalog page the catalog recommends to users of
 * a classification, with its position.
 */
@Api(path = "catalog_recommended_pages")
public class CatalogRecommendedPageAsset extends BaseAsset {

    @Expose
    private int catalog_id;
    @Expose
    private int catalog_page_id;
    @Expose
    private int classification_id;
    /**
     * Sent as "order" and stored in the sort_order column, as ORDER is an SQL keyword.
     */
    @Expose
    @SerializedName("order")
    private int sort_order;

    /**
     * Android finds this static field by name to unparcel recommendations; newArray yields nulls.
     */
    public static final Parcelable.Creator<CatalogRecommendedPageAsset> CREATOR = new Parcelable.Creator<CatalogRecommendedPageAsset>() {
        @Override
        public CatalogRecommendedPageAsset createFromParcel(Parcel in) {
            return new CatalogRecommendedPageAsset(in);
        }

        @Override
        public CatalogRecommendedPageAsset[] newArray(int size) {
            return new CatalogRecommendedPageAsset[size];
        }
    };

    public CatalogRecommendedPageAsset() {
    }

    /**
     * Fields whose column is absent from the cursor (index -1) stay 0, so a projection without
     * classification_id gives a recommendation whose classification_id is 0.
     */
    public CatalogRecommendedPageAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("catalog_id");
        if (index != -1) catalog_id = cursor.getInt(index);

        index = cursor.getColumnIndex("catalog_page_id");
        if (index != -1) catalog_page_id = cursor.getInt(index);

        index = cursor.getColumnIndex("classification_id");
        if (index != -1) classification_id = cursor.getInt(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);
    }

    /**
     * Must read in writeToParcel's order: base fields, then catalog_id, catalog_page_id,
     * classification_id and sort_order. Changing the order on one side only swaps the ids
     * silently.
     */
    private CatalogRecommendedPageAsset(Parcel in) {
        super(in);
        catalog_id = in.readInt();
        catalog_page_id = in.readInt();
        classification_id = in.readInt();
        sort_order = in.readInt();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogRecommendedPages.CONTENT_URI;
    }

    /**
     * Adds the four ints to the base values; sort_order is used as the column key rather than the
     * JSON name order.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("catalog_id", catalog_id);
        values.put("catalog_page_id", catalog_page_id);
        values.put("classification_id", classification_id);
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
        dest.writeInt(catalog_page_id);
        dest.writeInt(classification_id);
        dest.writeInt(sort_order);
    }

    /**
     * Equal only for the same class, equal base fields and all four ints matching.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CatalogRecommendedPageAsset that = (CatalogRecommendedPageAsset) o;
        return catalog_id == that.catalog_id &&
                catalog_page_id == that.catalog_page_id &&
                classification_id == that.classification_id &&
                sort_order == that.sort_order;
    }

    /**
     * Hashes the fields that equals compares, so equal recommendations hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), catalog_id, catalog_page_id, classification_id, sort_order);
    }
}
