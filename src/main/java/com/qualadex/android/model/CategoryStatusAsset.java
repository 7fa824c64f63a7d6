/*
 * Represents one category status row, adding nothing to BaseStatusAsset but the CategoryStatuses
 * URI and the Parcelable creator. CategoryStatus hands its Cursor constructor to readIdsByName to
 * build one asset per row.
 */
package com.qualadex.android.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * One row of category_statuses: a status a category state can have, by id and name. The ids are the
 * service's; {@link CategoryStatus} finds them by name.
 */
@Api(path = "category_statuses")
public class CategoryStatusAsset extends BaseStatusAsset {

    public static final Parcelable.Creator<CategoryStatusAsset> CREATOR = new Parcelable.Creator<CategoryStatusAsset>() {
        @Override
        public CategoryStatusAsset createFromParcel(Parcel in) {
            return new CategoryStatusAsset(in);
        }

        @Override
        public CategoryStatusAsset[] newArray(int size) {
            return new CategoryStatusAsset[size];
        }
    };

    public CategoryStatusAsset() {
    }

    public CategoryStatusAsset(Cursor cursor) {
        super(cursor);
    }

    private CategoryStatusAsset(Parcel in) {
        super(in);
    }

    /**
     * The URI this asset's rows are stored under.
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryStatuses.CONTENT_URI;
    }
}
