/*
 * Holds one marquee slide of a catalog page and converts it between Gson JSON, Cursor rows,
 * ContentValues for DatabaseContract.CatalogPageMarquees.CONTENT_URI and Parcels. The slide has a
 * page id, image and icon ids, a title, a description and a sort position. PROJECTION selects
 * table-qualified columns so that the Cursor constructor can find each value by its bare column
 * name. The Parcel constructor must read in writeToParcel's order, and equals and hashCode cover
 * the same six fields plus the base.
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
 * Row of the catalog_page_marquees table: one slide of a catalog page's marquee, with its image,
 * icon, title and description.
 */
@Api(path = "catalog_page_marquees")
public class CatalogPageMarqueeAsset extends BaseAsset {

    /**
     * The slide's columns, for the catalog_page_marquees URI.
     */
    public static final String[] PROJECTION = new String[]{
            "catalog_page_marquees.id",
            "catalog_page_marquees.catalog_page_id",
            "catalog_page_marquees.image_id",
            "catalog_page_marquees.description",
            "catalog_page_marquees.icon_id",
            "catalog_page_marquees.title",
            "catalog_page_marquees.sort_order",
    };

    @Expose
    private int catalog_page_id;
    @Expose
    private int image_id;
    @Expose
    private String description;
    @Expose
    private int icon_id;
    @Expose
    private String title;
    /**
     * Sent as "order" and stored in the sort_order column, as ORDER is an SQL keyword.
     */
    @Expose
    @SerializedName("order")
    private int sort_order;

    /**
     * Android looks up this static field by name to rebuild slides from a Parcel; newArray gives
     * an array of nulls.
     */
    public static final Parcelable.Creator<CatalogPageMarqueeAsset> CREATOR = new Parcelable.Creator<CatalogPageMarqueeAsset>() {
        @Override
        public CatalogPageMarqueeAsset createFromParcel(Parcel in) {
            return new CatalogPageMarqueeAsset(in);
        }

        @Override
        public CatalogPageMarqueeAsset[] newArray(int size) {
            return new CatalogPageMarqueeAsset[size];
        }
    };

    public CatalogPageMarqueeAsset() {
    }

    /**
     * A column missing from the projection (index -1) is skipped, so the ids and sort_order stay 0
     * and description and title stay null. As a result, the same constructor accepts PROJECTION or
     * any narrower column list.
     */
    public CatalogPageMarqueeAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("catalog_page_id");
        if (index != -1) catalog_page_id = cursor.getInt(index);

        index = cursor.getColumnIndex("image_id");
        if (index != -1) image_id = cursor.getInt(index);

        index = cursor.getColumnIndex("description");
        if (index != -1) description = cursor.getString(index);

        index = cursor.getColumnIndex("icon_id");
        if (index != -1) icon_id = cursor.getInt(index);

        index = cursor.getColumnIndex("title");
        if (index != -1) title = cursor.getString(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);
    }

    /**
     * Reads in the order writeToParcel writes, after the base fields. Strings written with
     * writeString come back null when they were null, so a slide without a title survives the
     * round trip.
     */
    private CatalogPageMarqueeAsset(Parcel in) {
        super(in);
        catalog_page_id = in.readInt();
        image_id = in.readInt();
        description = in.readString();
        icon_id = in.readInt();
        title = in.readString();
        sort_order = in.readInt();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CatalogPageMarquees.CONTENT_URI;
    }

    /**
     * Starts from the base values and adds the slide's columns. A null description or title is put
     * as null, which stores SQL NULL in that column.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("catalog_page_id", catalog_page_id);
        values.put("image_id", image_id);
        values.put("description", description);
        values.put("icon_id", icon_id);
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
        dest.writeInt(catalog_page_id);
        dest.writeInt(image_id);
        dest.writeString(description);
        dest.writeInt(icon_id);
        dest.writeString(title);
        dest.writeInt(sort_order);
    }

    /**
     * Compares the ints first and then the strings with Objects.equals, so two slides whose titles
     * are both null still count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CatalogPageMarqueeAsset that = (CatalogPageMarqueeAsset) o;
        return catalog_page_id == that.catalog_page_id &&
                image_id == that.image_id &&
                icon_id == that.icon_id &&
                sort_order == that.sort_order &&
                Objects.equals(description, that.description) &&
                Objects.equals(title, that.title);
    }

    /**
     * Hashes exactly the fields that equals compares, keeping equal slides in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), catalog_page_id, image_id, description, icon_id, title, sort_order);
    }

    /**
     * Null when neither the JSON nor the cursor supplied a title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Null when neither the JSON nor the cursor supplied a description.
     */
    public String getDescription() {
        return description;
    }
}
