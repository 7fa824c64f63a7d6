/*
 * Holds one asset_associations row and moves it between the forms the app uses. Gson fills the
 * exposed fields from the service's JSON. The Cursor constructor reads the row back from the
 * table, and getContentValues writes it for the sync's insert. The Parcel constructor and
 * writeToParcel carry it between screens. Both sides of the link are plain id and type-name pairs,
 * so one row says which asset points to which without holding either asset.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * Row of the asset_associations table: links asset A (e.g. a topic, grouping or module section)
 * to asset B, each given by id and type name, with the contexts, display type, button text and
 * position of the link.
 */
@Api(path = "asset_associations")
public class AssetAssociation extends BaseAsset {

    /**
     * The association's ids, types and order, for the groupings-to-flashcards URI, which pairs each
     * flashcard (asset B) with the standard grouping (asset A) that sorts it.
     */
    public static final String[] PROJECTION_SORT_GROUPINGS = new String[]{
            "asset_associations.id",
            "asset_associations.asset_a_id",
            "asset_associations.asset_a_type",
            "asset_associations.asset_b_id",
            "asset_associations.asset_b_type",
            "asset_associations.sort_order",
    };

    /**
     * All columns of the association, for the grouping and module section URIs, which join each
     * association to the user's state of it.
     */
    public static final String[] PROJECTION_ASSETS_WITH_STATES = new String[]{
            "asset_associations.id",
            "asset_associations.asset_a_id",
            "asset_associations.asset_a_type",
            "asset_associations.asset_a_context",
            "asset_associations.asset_b_id",
            "asset_associations.asset_b_type",
            "asset_associations.asset_b_context",
            "asset_associations.display_type",
            "asset_associations.button_text",
            "asset_associations.sort_order",
            "asset_associations.created_at",
            "asset_associations.updated_at",
    };

    /**
     * The field names match the column names and the JSON keys, so one name serves Gson, the
     * cursor lookups and the ContentValues keys; only sort_order has a different JSON name.
     */
    @Expose
    private int asset_a_id;
    @Expose
    private String asset_a_type;
    @Expose
    private String asset_a_context;
    @Expose
    private int asset_b_id;
    @Expose
    private String asset_b_type;
    @Expose
    private String asset_b_context;
    @Expose
    private String display_type;
    @Expose
    private String button_text;
    /**
     * Sent as "order" and stored in the sort_order column, as ORDER is an SQL keyword.
     */
    @Expose
    @SerializedName("order")
    private int sort_order;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    /**
     * Rebuilds an association through the protected Parcel constructor; newArray serves the
     * framework when it unparcels typed arrays.
     */
    public static final Parcelable.Creator<AssetAssociation> CREATOR = new Parcelable.Creator<AssetAssociation>() {
        @Override
        public AssetAssociation createFromParcel(Parcel in) {
            return new AssetAssociation(in);
        }

        @Override
        public AssetAssociation[] newArray(int size) {
            return new AssetAssociation[size];
        }
    };

    /**
     * Gson can build through this no-argument constructor; every field keeps its default until it
     * is filled.
     */
    public AssetAssociation() {
    }

    /**
     * Reads only the columns the cursor holds. With the shorter PROJECTION_SORT_GROUPINGS, the
     * contexts, display type, button text and timestamps stay null or 0, and only ids, types and
     * order are filled. super(cursor) first reads id and any purchase columns.
     */
    public AssetAssociation(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("asset_a_id");
        // getColumnIndex returns -1 for a column the query did not select, so a missing column
        // leaves the field at its default instead of throwing.
        if (index != -1) asset_a_id = cursor.getInt(index);

        index = cursor.getColumnIndex("asset_a_type");
        if (index != -1) asset_a_type = cursor.getString(index);

        index = cursor.getColumnIndex("asset_a_context");
        if (index != -1) asset_a_context = cursor.getString(index);

        index = cursor.getColumnIndex("asset_b_id");
        if (index != -1) asset_b_id = cursor.getInt(index);

        index = cursor.getColumnIndex("asset_b_type");
        if (index != -1) asset_b_type = cursor.getString(index);

        index = cursor.getColumnIndex("asset_b_context");
        if (index != -1) asset_b_context = cursor.getString(index);

        index = cursor.getColumnIndex("display_type");
        if (index != -1) display_type = cursor.getString(index);

        index = cursor.getColumnIndex("button_text");
        if (index != -1) button_text = cursor.getString(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);

        index = cursor.getColumnIndex("created_at");
        if (index != -1) created_at = cursor.getLong(index);

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) updated_at = cursor.getLong(index);
    }

    /**
     * Reads after BaseAsset's four base values, in exactly the order writeToParcel writes. A field
     * added to one of the two methods must be added at the same position in the other, or every
     * later value is read shifted.
     */
    protected AssetAssociation(@NonNull Parcel in) {
        super(in);
        asset_a_id = in.readInt();
        asset_a_type = in.readString();
        asset_a_context = in.readString();
        asset_b_id = in.readInt();
        asset_b_type = in.readString();
        asset_b_context = in.readString();
        display_type = in.readString();
        button_text = in.readString();
        sort_order = in.readInt();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    public int getAssetAId() {
        return asset_a_id;
    }

    public int getAssetBId() {
        return asset_b_id;
    }

    /**
     * Type name of asset B, e.g. "Topic", "Attachment", "V3Flashcard" or "Grouping".
     */
    public String getAssetBType() {
        return asset_b_type;
    }

    public String getButtonText() {
        return button_text;
    }

    /**
     * Position of the link among the links of asset A (the sort_order column).
     */
    public int getOrder() {
        return sort_order;
    }

    /**
     * BaseAsset's insert and delete operations target this table URI.
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociations.CONTENT_URI;
    }

    /**
     * Adds every column to the base id, null strings included, so an insert always writes the
     * whole row rather than leaving columns out.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("asset_a_id", asset_a_id);
        values.put("asset_a_type", asset_a_type);
        values.put("asset_a_context", asset_a_context);
        values.put("asset_b_id", asset_b_id);
        values.put("asset_b_type", asset_b_type);
        values.put("asset_b_context", asset_b_context);
        values.put("display_type", display_type);
        values.put("button_text", button_text);
        values.put("sort_order", sort_order);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads, after the base fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(asset_a_id);
        dest.writeString(asset_a_type);
        dest.writeString(asset_a_context);
        dest.writeInt(asset_b_id);
        dest.writeString(asset_b_type);
        dest.writeString(asset_b_context);
        dest.writeString(display_type);
        dest.writeString(button_text);
        dest.writeInt(sort_order);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    /**
     * getClass rules out subclasses, and super.equals adds the base fields. Two associations are
     * therefore equal only when they match column for column, timestamps included.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AssetAssociation that = (AssetAssociation) o;
        return asset_a_id == that.asset_a_id && asset_b_id == that.asset_b_id &&
                sort_order == that.sort_order && created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(asset_a_type, that.asset_a_type) &&
                Objects.equals(asset_a_context, that.asset_a_context) &&
                Objects.equals(asset_b_type, that.asset_b_type) &&
                Objects.equals(asset_b_context, that.asset_b_context) &&
                Objects.equals(display_type, that.display_type) &&
                Objects.equals(button_text, that.button_text);
    }

    /**
     * Hashes the same fields as equals, so equal associations always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), asset_a_id, asset_a_type, asset_a_context, asset_b_id,
                asset_b_type, asset_b_context, display_type, button_text, sort_order, created_at,
                updated_at);
    }
}
