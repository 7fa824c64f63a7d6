/*
 * Gives the catalogs table a model with no fields of its own; this class adds only the table's
 * content URI and the Parcelable plumbing on top of BaseAsset.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * Row of the catalogs table: the catalog of add-ons, which holds the catalog sections. It has
 * only its id, so the base class reads, stores and parcels all of it.
 */
@Api(path = "catalogs")
public class CatalogAsset extends BaseAsset {

    /**
     * Creates catalogs from a parcel through the private constructor, which reads only the base
     * class's fields, matching what BaseAsset writes.
     */
    public static final Parcelable.Creator<CatalogAsset> CREATOR = new Parcelable.Creator<CatalogAsset>() {
        @Override
        public CatalogAsset createFromParcel(Parcel in) {
            return new CatalogAsset(in);
        }

        @Override
        public CatalogAsset[] newArray(int size) {
            return new CatalogAsset[size];
        }
    };

    public CatalogAsset() {
    }

    public CatalogAsset(Cursor cursor) {
        super(cursor);
    }

    private CatalogAsset(Parcel in) {
        super(in);
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Catalogs.CONTENT_URI;
    }
}
