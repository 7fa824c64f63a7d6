/*
 * Maps one navigation group between a cursor, ContentValues for its table and a Parcel, after the
 * BaseAsset part. Only name carries content, and created_at and updated_at stay longs throughout.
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
 * Row of the navigation_groups table: a named group of navigation items (e.g. the drawer, the
 * shortcuts or a dashboard widget's items), which the items name by navigation_group_id.
 */
@Api(path = "navigation_groups")
public class NavigationGroupAsset extends BaseAsset {

    @Expose
    private String name;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    public static final Parcelable.Creator<NavigationGroupAsset> CREATOR = new Parcelable.Creator<NavigationGroupAsset>() {
        @Override
        public NavigationGroupAsset createFromParcel(Parcel in) {
            return new NavigationGroupAsset(in);
        }

        @Override
        public NavigationGroupAsset[] newArray(int size) {
            return new NavigationGroupAsset[size];
        }
    };

    public NavigationGroupAsset() {
    }

    /**
     * Each column is read only when the cursor has it, so a missing name stays null and a missing
     * time stays 0.
     */
    public NavigationGroupAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("name");
        if (index != -1) name = cursor.getString(index);

        index = cursor.getColumnIndex("created_at");
        if (index != -1) created_at = cursor.getLong(index);

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) updated_at = cursor.getLong(index);
    }

    /**
     * Reads name, created_at and updated_at in the order writeToParcel writes them, after the base
     * part; a change on one side must be made on the other.
     */
    private NavigationGroupAsset(Parcel in) {
        super(in);
        name = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    public String getName() {
        return name;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationGroups.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // The keys match the cursor constructor's column names, so a group saved here reads back
        // the same.
        ContentValues values = super.getContentValues();
        values.put("name", name);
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
        dest.writeString(name);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        // getClass keeps subclasses out; name is compared with Objects.equals, so two groups with
        // null names can still be equal.
        NavigationGroupAsset that = (NavigationGroupAsset) o;
        return created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares.
        return Objects.hash(super.hashCode(), name, created_at, updated_at);
    }
}
