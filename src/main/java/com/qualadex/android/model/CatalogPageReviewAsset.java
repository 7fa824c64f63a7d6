/*
 * Holds one review of a catalog page: its text, title, byline, date string and sort position. It
 * converts the review between Gson JSON, Cursor rows, ContentValues for
 * DatabaseContract.CatalogPageReviews.CONTENT_URI and Parcels. review_date is kept as the string
 * it arrived as and is never parsed. The Parcel constructor must mirror writeToParcel's order, and
 * equals and hashCode use the same fields.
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
 * Row of the catalog_page_reviews table: a user review shown on a catalog page.
 */
@Api(path = "catalog_page_reviews")
public class CatalogPageReviewAsset extends BaseAsset {

    @Expose
    private int catalog_page_id;
    @Expose
    private String review_text;
    @Expose
    private String title;
    @Expose
    private String by_line;
    @Expose
    private String review_date;
    /**
     * Sent as "order" and stored in the sort_order column, as ORDER is an SQL keyword.
     */
    @Expose
    @SerializedName("order")
    private int sort_order;

    /**
     * Android reads this static CREATOR field by name when unparcelling; newArray returns an array
     * of nulls.
     */
    public static final Parcelable.Creator<CatalogPageReviewAsset> CREATOR = new Parcelable.Creator<CatalogPageReviewAsset>() {
        @Override
        public CatalogPageReviewAsset createFromParcel(Parcel in) {
            return new CatalogPageReviewAsset(in);
        }

        @Override
        public CatalogPageReviewAsset[] newArray(int size) {
            return new CatalogPageReviewAsset[size];
        }
    };

    public CatalogPageReviewAsset() {
    }

    /**
     * Each column is read only when the cursor has it. getColumnIndex returns -1 for an absent
     * column, which leaves the strings null and the ints 0 instead of throwing.
     */
    public CatalogPageReviewAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("catalog_page_id");
        if (index != -1) catalog_page_id = cursor.getInt(index);

        index = cursor.getColumnIndex("review_text");
        if (index != -1) review_text = cursor.getString(index);

        index = cursor.getColumnIndex("title");
        if (index != -1) title = cursor.getString(index);

        index = cursor.getColumnIndex("by_line");
        if (index != -1) by_line = cursor.getString(index);

        index = cursor.getColumnIndex("review_date");
        if (index != -1) review_date = cursor.getString(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);
    }

    /**
     * Reads the base fields through super first, then this class's fields in writeToParcel's exact
     * order. A null string written by writeString comes back as null.
     */
    private CatalogPageReviewAsset(Parcel in) {
        super(in);
        catalog_page_id = in.readInt();
        review_text = in.readString();
        title = in.readString();
        by_line = in.readString();
        review_date = in.readString();
        sort_order = in.readInt();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogPageReviews.CONTENT_URI;
    }

    /**
     * Adds the review's columns to the base values under the database names. sort_order is used as
     * the key because the JSON name order is an SQL keyword.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("catalog_page_id", catalog_page_id);
        values.put("review_text", review_text);
        values.put("title", title);
        values.put("by_line", by_line);
        values.put("review_date", review_date);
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
        dest.writeString(review_text);
        dest.writeString(title);
        dest.writeString(by_line);
        dest.writeString(review_date);
        dest.writeInt(sort_order);
    }

    /**
     * The getClass check keeps subclasses unequal to this class. The strings are compared
     * null-safely with Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CatalogPageReviewAsset that = (CatalogPageReviewAsset) o;
        return catalog_page_id == that.catalog_page_id &&
                sort_order == that.sort_order &&
                Objects.equals(review_text, that.review_text) &&
                Objects.equals(title, that.title) &&
                Objects.equals(by_line, that.by_line) &&
                Objects.equals(review_date, that.review_date);
    }

    /**
     * Uses the same fields as equals, so equal reviews always produce the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), catalog_page_id, review_text, title, by_line, review_date, sort_order);
    }

    /**
     * Null when neither the JSON nor the cursor supplied a title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Null when neither the JSON nor the cursor supplied review text.
     */
    public String getReviewText() {
        return review_text;
    }

    /**
     * Null when neither the JSON nor the cursor supplied a byline.
     */
    public String getByLine() {
        return by_line;
    }
}
