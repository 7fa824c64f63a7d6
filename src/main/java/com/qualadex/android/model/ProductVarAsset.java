/*
 * Holds one product variable value received as JSON and stored in the local database, and moves it
 * between JSON, a database cursor, ContentValues and a Parcel. Gson fills the two exposed fields.
 * The Cursor constructor reads them back from a query built on PROJECTION. getContentValues writes
 * them for the product_vars URI, and the Parcel constructor and writeToParcel copy them between
 * components. In every path BaseAsset handles the base fields first, so each step here runs after
 * the super call.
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
 * Row of the product_vars table: the value of one product variable, a text that the app reads
 * as a string, flag, number or JSON config. Its product_var_type_id names the variable's key.
 */
@Api(path = "product_vars")
public class ProductVarAsset extends BaseAsset {

    /**
     * The variable's columns, for the product_vars URI and for the product vars of a type key,
     * which joins product_var_types.
     */
    public static final String[] PROJECTION = new String[]{
            "product_vars.id",
            "product_vars.product_var_type_id",
            "product_vars.value",
    };

    /**
     * Id of the product_var_types row whose key this value belongs to; it stays 0 when never set,
     * for example when read from a cursor without the column.
     */
    @Expose
    private int product_var_type_id;
    @Expose
    private String value;

    public static final Parcelable.Creator<ProductVarAsset> CREATOR = new Parcelable.Creator<ProductVarAsset>() {
        @Override
        public ProductVarAsset createFromParcel(Parcel in) {
            return new ProductVarAsset(in);
        }

        @Override
        public ProductVarAsset[] newArray(int size) {
            return new ProductVarAsset[size];
        }
    };

    public ProductVarAsset() {
    }

    /**
     * Each column is read only when the cursor has it, so a query with a narrower projection
     * leaves the missing fields at 0 or null instead of failing.
     */
    public ProductVarAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("product_var_type_id");
        if (index != -1) product_var_type_id = cursor.getInt(index);

        index = cursor.getColumnIndex("value");
        if (index != -1) value = cursor.getString(index);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the base fields;
     * swapping the two reads would hand each field the other's bytes.
     */
    private ProductVarAsset(Parcel in) {
        super(in);
        product_var_type_id = in.readInt();
        value = in.readString();
    }

    public String getValue() {
        return value;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVars.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // Column names match those the Cursor constructor looks up, so a stored row reads back
        // into the same fields.
        values.put("product_var_type_id", product_var_type_id);
        values.put("value", value);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(product_var_type_id);
        dest.writeString(value);
    }

    /**
     * Equal only when class, base fields, type id and text all match; a null value equals only
     * another null value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ProductVarAsset that = (ProductVarAsset) o;
        return product_var_type_id == that.product_var_type_id &&
                Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects always get equal hashes.
        return Objects.hash(super.hashCode(), product_var_type_id, value);
    }
}
