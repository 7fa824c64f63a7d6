/*
 * Maps the app theme between service JSON, the themes table, a Cursor and a Parcel. Gson fills
 * name and content_css, which getContentValues writes under DatabaseContract.Themes.CONTENT_URI.
 * Each conversion first calls the matching BaseAsset step and then handles its own two fields,
 * always name before content_css. equals and hashCode use the base fields plus these two.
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
 * Row of the themes table: the app's theme, a name and the CSS of its content pages.
 *
 * SyncUtils downloads it from "themes/" followed by the app's theme id.
 */
@Api(path = "themes")
public class ThemeAsset extends BaseAsset {

    @Expose
    private String name;
    @Expose
    private String content_css;

    public static final Parcelable.Creator<ThemeAsset> CREATOR = new Parcelable.Creator<ThemeAsset>() {
        @Override
        public ThemeAsset createFromParcel(Parcel in) {
            return new ThemeAsset(in);
        }

        @Override
        public ThemeAsset[] newArray(int size) {
            return new ThemeAsset[size];
        }
    };

    public ThemeAsset() {
    }

    public ThemeAsset(Cursor cursor) {
        super(cursor);

        int index;

        // A column missing from the query leaves the field null, so a projection that selects only
        // some columns still builds a theme.
        index = cursor.getColumnIndex("name");
        if (index != -1) name = cursor.getString(index);

        index = cursor.getColumnIndex("content_css");
        if (index != -1) content_css = cursor.getString(index);
    }

    /**
     * The read order (base fields, name, content_css) must match writeToParcel exactly.
     */
    private ThemeAsset(Parcel in) {
        super(in);
        name = in.readString();
        content_css = in.readString();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Themes.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("content_css", content_css);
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
        dest.writeString(content_css);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // BaseAsset's equality is checked first, so two themes with the same name and CSS but
        // different base fields are unequal.
        if (!super.equals(o)) return false;
        ThemeAsset that = (ThemeAsset) o;
        // Objects.equals counts two null values as equal, so themes whose CSS was never loaded can
        // still match.
        return Objects.equals(name, that.name) &&
                Objects.equals(content_css, that.content_css);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name, content_css);
    }
}
