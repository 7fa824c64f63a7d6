/*
 * Maps one annotation between a database Cursor, ContentValues for the annotations provider uri,
 * and a Parcel, adding only body to what BaseAsset already handles. Each path calls its BaseAsset
 * counterpart first and then handles body, so the base fields always come first.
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
 * Row of the annotations table: an html body shown in the annotation overlay when an annotated
 * word of a content page is tapped.
 */
@Api(path = "annotations")
public class AnnotationAsset extends BaseAsset {

    @Expose
    private String body;

    public static final Parcelable.Creator<AnnotationAsset> CREATOR = new Parcelable.Creator<AnnotationAsset>() {
        @Override
        public AnnotationAsset createFromParcel(Parcel in) {
            return new AnnotationAsset(in);
        }

        @Override
        public AnnotationAsset[] newArray(int size) {
            return new AnnotationAsset[size];
        }
    };

    public AnnotationAsset() {
    }

    /**
     * A cursor without a body column leaves body null rather than failing.
     */
    public AnnotationAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("body");
        if (index != -1) {
            body = cursor.getString(index);
        }
    }

    /**
     * Reads in the order writeToParcel writes: base fields, then body. Changing one side alone
     * shifts every later read.
     */
    private AnnotationAsset(Parcel in) {
        super(in);
        body = in.readString();
    }

    /**
     * The annotation's html.
     */
    public String getBody() {
        return body;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Annotations.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base values so the row keeps BaseAsset's columns alongside body.
        ContentValues values = super.getContentValues();
        values.put("body", body);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(body);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals an
        // AnnotationAsset.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AnnotationAsset that = (AnnotationAsset) o;
        return Objects.equals(body, that.body);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal assets hash alike.
        return Objects.hash(super.hashCode(), body);
    }
}
