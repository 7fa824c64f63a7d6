/*
 * Holds one product variable key and moves it between JSON, a database cursor, ContentValues for
 * the product_var_types URI and a Parcel. In each of these paths BaseAsset handles the base fields
 * first.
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
 * Row of the product_var_types table: the key that names a product variable.
 */
@Api(path = "product_var_types")
public class ProductVarTypeAsset extends BaseAsset {

    @Expose
    private String key;

    public static final Parcelable.Creator<ProductVarTypeAsset> CREATOR = new Parcelable.Creator<ProductVarTypeAsset>() {
        @Override
        public ProductVarTypeAsset createFromParcel(Parcel in) {
            return new ProductVarTypeAsset(in);
        }

        @Override
        public ProductVarTypeAsset[] newArray(int size) {
            return new ProductVarTypeAsset[size];
        }
    };

    public ProductVarTypeAsset() {
    }

    public ProductVarTypeAsset(Cursor cursor) {
        super(cursor);

        int index;

        // A cursor without a key column leaves key null rather than failing.
        index = cursor.getColumnIndex("key");
        if (index != -1) key = cursor.getString(index);
    }

    /**
     * Must read after super(in), mirroring writeToParcel, which writes the key after the base
     * fields.
     */
    private ProductVarTypeAsset(Parcel in) {
        super(in);
        key = in.readString();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ProductVarTypes.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // Same column name the Cursor constructor reads, so a stored row comes back with its key.
        values.put("key", key);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
    }

    /**
     * Equal only with a matching class, base fields and key; two null keys count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ProductVarTypeAsset that = (ProductVarTypeAsset) o;
        return Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, keeping equal objects' hashes equal.
        return Objects.hash(super.hashCode(), key);
    }
}
