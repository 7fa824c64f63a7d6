/*
 * Holds one navigation icon row and moves it between three forms: a database Cursor read by column
 * name, ContentValues written to DatabaseContract.NavigationIcons.CONTENT_URI, and a Parcel. Every
 * path handles the parent's fields first, through the matching super call, then filename, url and
 * the two timestamps in the same order. equals and hashCode cover those four fields plus whatever
 * the parent compares.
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
 * Row of the navigation_icons table: an icon that navigation items name by id, with its file name
 * and download URL.
 */
@Api(path = "navigation_icons")
public class NavigationIconAsset extends BaseAsset {

    @Expose
    private String filename;
    @Expose
    private String url;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;

    /**
     * Rebuilds instances from a Parcel through the private constructor; the Parcelable contract
     * requires it under the name CREATOR.
     */
    public static final Parcelable.Creator<NavigationIconAsset> CREATOR = new Parcelable.Creator<NavigationIconAsset>() {
        @Override
        public NavigationIconAsset createFromParcel(Parcel in) {
            return new NavigationIconAsset(in);
        }

        @Override
        public NavigationIconAsset[] newArray(int size) {
            return new NavigationIconAsset[size];
        }
    };

    public NavigationIconAsset() {
    }

    /**
     * Fills only the columns the cursor has. getColumnIndex returns -1 for an absent one, which
     * leaves that field at null or 0, so a narrow projection yields a partly filled object rather
     * than an error.
     */
    public NavigationIconAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("filename");
        if (index != -1) filename = cursor.getString(index);

        index = cursor.getColumnIndex("url");
        if (index != -1) url = cursor.getString(index);

        index = cursor.getColumnIndex("created_at");
        if (index != -1) created_at = cursor.getLong(index);

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) updated_at = cursor.getLong(index);
    }

    /**
     * Reads in exactly the order writeToParcel writes: parent fields, filename, url, created_at,
     * updated_at. Reordering one side without the other shifts every later value.
     */
    private NavigationIconAsset(Parcel in) {
        super(in);
        filename = in.readString();
        url = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.NavigationIcons.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the parent's values so the row keeps the parent's columns. The keys added
        // here are the same names the cursor constructor looks up, so a written row reads back
        // into the same fields.
        ContentValues values = super.getContentValues();
        values.put("filename", filename);
        values.put("url", url);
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
        dest.writeString(filename);
        dest.writeString(url);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    /**
     * Uses getClass rather than instanceof, so an instance of a subclass never equals a
     * NavigationIconAsset.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        NavigationIconAsset that = (NavigationIconAsset) o;
        return created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(filename, that.filename) &&
                Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), filename, url, created_at, updated_at);
    }
}
