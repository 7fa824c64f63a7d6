/*
 * Holds one classification row and converts it between a Cursor, ContentValues for the
 * Classifications content URI, and a Parcel, each time after the base class handles its own
 * columns. Only the preferred purchase order id has a getter. name and display_name still travel
 * through every conversion and take part in equality.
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
 * Row of the classifications table: a user classification, found by the name the user carries,
 * with the purchase order offered first to users of it.
 */
@Api(path = "classifications")
public class ClassificationAsset extends BaseAsset {

    @Expose
    private String name;
    @Expose
    private String display_name;
    @Expose
    private int preferred_purchase_order_id;

    public static final Parcelable.Creator<ClassificationAsset> CREATOR = new Parcelable.Creator<ClassificationAsset>() {
        @Override
        public ClassificationAsset createFromParcel(Parcel in) {
            return new ClassificationAsset(in);
        }

        @Override
        public ClassificationAsset[] newArray(int size) {
            return new ClassificationAsset[size];
        }
    };

    public ClassificationAsset() {
    }

    /**
     * Each column is read only when the cursor has it. A missing preferred_purchase_order_id
     * column leaves 0, which reads the same as having no preferred order.
     */
    public ClassificationAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) name = cursor.getString(index);

        index = cursor.getColumnIndex("display_name");
        if (index != -1) display_name = cursor.getString(index);

        index = cursor.getColumnIndex("preferred_purchase_order_id");
        if (index != -1) preferred_purchase_order_id = cursor.getInt(index);
    }

    /**
     * Reads in the same order writeToParcel writes, after the base part; the two must change
     * together.
     */
    private ClassificationAsset(Parcel in) {
        super(in);
        name = in.readString();
        display_name = in.readString();
        preferred_purchase_order_id = in.readInt();
    }

    /**
     * Id of the purchase order offered first to users of this classification; 0 when none.
     */
    public int getPreferredPurchaseOrderId() {
        return preferred_purchase_order_id;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Classifications.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base values so the row keeps the base columns.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("display_name", display_name);
        values.put("preferred_purchase_order_id", preferred_purchase_order_id);
        return values;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(display_name);
        dest.writeInt(preferred_purchase_order_id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ClassificationAsset that = (ClassificationAsset) o;
        // Equal only for the same class with equal base fields and all three fields equal.
        // hashCode below uses the same fields, keeping the two consistent.
        return preferred_purchase_order_id == that.preferred_purchase_order_id &&
                Objects.equals(name, that.name) &&
                Objects.equals(display_name, that.display_name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name, display_name, preferred_purchase_order_id);
    }
}
