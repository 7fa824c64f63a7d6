/*
 * Holds one product association row and converts it between a Cursor, ContentValues for
 * DatabaseContract.ProductAssociations.CONTENT_URI, a Parcel, and JSON through Gson's exposed
 * fields. The position travels under two names: "order" in JSON and sort_order in the database,
 * the cursor and the parcel. Every conversion handles the parent's fields first, then category,
 * asset id and type, position, visibility and the two timestamps, in that order.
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
 * Row of the product_associations table: places an asset, given by id and type name (e.g.
 * "V3Flashcard", "Topic", "Attachment", "Grouping", "LearningModule"), in a category, with its
 * position and visibility.
 */
@Api(path = "product_associations")
public class ProductAssociation extends BaseAsset {

    @Expose
    private int category_id;
    @Expose
    private int asset_id;
    @Expose
    private String asset_type;
    /**
     * Sent as "order" and stored in the sort_order column, as ORDER is an SQL keyword.
     */
    @Expose
    @SerializedName("order")
    private int sort_order;
    @Expose
    private int visibility;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    public static final Parcelable.Creator<ProductAssociation> CREATOR = new Parcelable.Creator<ProductAssociation>() {
        @Override
        public ProductAssociation createFromParcel(Parcel in) {
            return new ProductAssociation(in);
        }

        @Override
        public ProductAssociation[] newArray(int size) {
            return new ProductAssociation[size];
        }
    };

    public ProductAssociation() {
    }

    /**
     * A missing column, where getColumnIndex returns -1, leaves its field at 0 or null. The
     * position is read from sort_order, never from "order".
     */
    public ProductAssociation(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("category_id");
        if (index != -1) category_id = cursor.getInt(index);

        index = cursor.getColumnIndex("asset_id");
        if (index != -1) asset_id = cursor.getInt(index);

        index = cursor.getColumnIndex("asset_type");
        if (index != -1) asset_type = cursor.getString(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);

        index = cursor.getColumnIndex("visibility");
        if (index != -1) visibility = cursor.getInt(index);

        index = cursor.getColumnIndex("created_at");
        if (index != -1) created_at = cursor.getLong(index);

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) updated_at = cursor.getLong(index);
    }

    /**
     * Reads in writeToParcel's order; asset_type, the only string, sits between asset_id and
     * sort_order on both sides.
     */
    private ProductAssociation(Parcel in) {
        super(in);
        category_id = in.readInt();
        asset_id = in.readInt();
        asset_type = in.readString();
        sort_order = in.readInt();
        visibility = in.readInt();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductAssociations.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Puts the position under the column name sort_order, not under the JSON name order.
        ContentValues values = super.getContentValues();
        values.put("category_id", category_id);
        values.put("asset_id", asset_id);
        values.put("asset_type", asset_type);
        values.put("sort_order", sort_order);
        values.put("visibility", visibility);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(category_id);
        dest.writeInt(asset_id);
        dest.writeString(asset_type);
        dest.writeInt(sort_order);
        dest.writeInt(visibility);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ProductAssociation that = (ProductAssociation) o;
        // asset_type is compared with Objects.equals, so two associations that both lack a type
        // agree on it.
        return category_id == that.category_id &&
                asset_id == that.asset_id &&
                sort_order == that.sort_order &&
                visibility == that.visibility &&
                created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(asset_type, that.asset_type);
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, so equal associations hash alike.
        return Objects.hash(super.hashCode(), category_id, asset_id, asset_type, sort_order, visibility, created_at, updated_at);
    }
}
