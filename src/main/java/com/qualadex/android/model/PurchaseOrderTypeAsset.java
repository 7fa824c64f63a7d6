/*
 * Maps one purchase order type row between a database cursor, ContentValues for writes and a
 * Parcel, adding only name to what BaseAsset carries. On every path name comes after the BaseAsset
 * part, so the parcel constructor and writeToParcel stay in step.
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
 * Row of the purchase_order_types table: the type of a purchase order, named e.g.
 * "Subscription", "Tiered Pricing", "Add On" or "Extension".
 */
@Api(path = "purchase_order_types")
public class PurchaseOrderTypeAsset extends BaseAsset {

    @Expose
    private String name;

    /**
     * Required by Parcelable; Android calls it to rebuild the object from a parcel that
     * writeToParcel wrote.
     */
    public static final Parcelable.Creator<PurchaseOrderTypeAsset> CREATOR = new Parcelable.Creator<PurchaseOrderTypeAsset>() {
        @Override
        public PurchaseOrderTypeAsset createFromParcel(Parcel in) {
            return new PurchaseOrderTypeAsset(in);
        }

        @Override
        public PurchaseOrderTypeAsset[] newArray(int size) {
            return new PurchaseOrderTypeAsset[size];
        }
    };

    public PurchaseOrderTypeAsset() {
    }

    /**
     * A cursor without a name column leaves name null instead of failing, so narrower projections
     * can still build the object.
     */
    public PurchaseOrderTypeAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) name = cursor.getString(index);
    }

    private PurchaseOrderTypeAsset(Parcel in) {
        super(in);
        name = in.readString();
    }

    /**
     * The type names this app handles: the app-wide types "Subscription" and "Tiered Pricing"
     * and the catalog types "Add On" and "Extension". Queries that take no type name keep to
     * these; they bind one argument per name, in this order.
     */
    public static String[] getSupportedPurchaseOrderTypes() {
        // A new array is built on each call, so a caller that changes its copy does not change
        // what later callers get.
        return new String[]{"Subscription", "Tiered Pricing", "Add On", "Extension"};
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.PurchaseOrderTypes.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // A null name is still put, so the column is written as NULL rather than left out of the
        // insert or update.
        values.put("name", name);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain one, even with the same id and name.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        PurchaseOrderTypeAsset that = (PurchaseOrderTypeAsset) o;
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name);
    }
}
