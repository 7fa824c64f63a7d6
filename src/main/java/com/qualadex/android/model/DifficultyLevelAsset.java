/*
 * Maps one difficulty level, a number and its label, between a database row, service JSON and a
 * Parcel. The Cursor constructor and getContentValues use the same two columns on top of the base
 * class's, and the Parcel constructor mirrors writeToParcel field by field.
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
 * Row of the difficulty_levels table: the label of one difficulty level, which the difficulty
 * bounds of decks, topics and attachments refer to.
 */
@Api(path = "difficulty_levels")
public class DifficultyLevelAsset extends BaseAsset {

    @Expose
    private int difficulty_level;
    @Expose
    private String label;

    public static final Parcelable.Creator<DifficultyLevelAsset> CREATOR = new Parcelable.Creator<DifficultyLevelAsset>() {
        @Override
        public DifficultyLevelAsset createFromParcel(Parcel in) {
            return new DifficultyLevelAsset(in);
        }

        @Override
        public DifficultyLevelAsset[] newArray(int size) {
            return new DifficultyLevelAsset[size];
        }
    };

    public DifficultyLevelAsset() {
    }

    public DifficultyLevelAsset(Cursor cursor) {
        super(cursor);

        int index;

        // A column absent from the cursor gives index -1 and leaves the field at its default, 0
        // for the level and null for the label.
        index = cursor.getColumnIndex("difficulty_level");
        if (index != -1) difficulty_level = cursor.getInt(index);

        index = cursor.getColumnIndex("label");
        if (index != -1) label = cursor.getString(index);
    }

    /**
     * The base fields come first, then the int and the string, in the same order writeToParcel
     * writes them.
     */
    private DifficultyLevelAsset(Parcel in) {
        super(in);
        difficulty_level = in.readInt();
        label = in.readString();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DifficultyLevels.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("difficulty_level", difficulty_level);
        values.put("label", label);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(difficulty_level);
        dest.writeString(label);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        DifficultyLevelAsset that = (DifficultyLevelAsset) o;
        // The label is compared with Objects.equals, so two levels whose labels are both null
        // still count as equal when everything else matches.
        return difficulty_level == that.difficulty_level && Objects.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), difficulty_level, label);
    }
}
