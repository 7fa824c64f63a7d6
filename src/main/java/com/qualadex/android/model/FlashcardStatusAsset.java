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
 * One row of flashcard_statuses: a status a flashcard state can have, by id and name. The ids are the
 * service's; {@link FlashcardStatus} finds them by name.
 */
@Api(path = "flashcard_statuses")
public class FlashcardStatusAsset extends BaseAsset {

    @Expose
    private String name;

    public static final Parcelable.Creator<FlashcardStatusAsset> CREATOR = new Parcelable.Creator<FlashcardStatusAsset>() {
        @Override
        public FlashcardStatusAsset createFromParcel(Parcel in) {
            return new FlashcardStatusAsset(in);
        }

        @Override
        public FlashcardStatusAsset[] newArray(int size) {
            return new FlashcardStatusAsset[size];
        }
    };

    public FlashcardStatusAsset() {
    }

    public FlashcardStatusAsset(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }
    }

    private FlashcardStatusAsset(Parcel in) {
        super(in);
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.FlashcardStatuses.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        return values;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FlashcardStatusAsset that = (FlashcardStatusAsset) o;
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name);
    }
}
