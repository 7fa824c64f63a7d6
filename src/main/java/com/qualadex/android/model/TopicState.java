/*
 * Represents the user's state of one topic as a topic_states row. It is read from a Cursor by
 * column name or rebuilt from a Parcel, and turned back into a row by getContentValues. Unlike the
 * other states here, it writes the deleted flag, so a removal is saved as an update of the same
 * row.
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
 * The user's state of one topic, e.g. the status "viewed". topic_states holds one row per topic
 * and user; a removed state keeps its row with deleted set.
 */
@Api(path = "topic_states")
public class TopicState extends BaseState {

    @Expose
    private int topic_id;

    @Expose
    private String status;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    public static final Parcelable.Creator<TopicState> CREATOR = new Parcelable.Creator<TopicState>() {
        @Override
        public TopicState createFromParcel(Parcel in) {
            return new TopicState(in);
        }

        @Override
        public TopicState[] newArray(int size) {
            return new TopicState[size];
        }
    };

    public TopicState() {
    }

    /**
     * After the superclass's columns, each column is read only when the cursor has it; missing
     * ones stay 0 or null.
     */
    public TopicState(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("topic_id");
        if (index != -1) {
            topic_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("status");
        if (index != -1) {
            status = cursor.getString(index);
        }

        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            created_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }
    }

    /**
     * Reads in the order writeToParcel writes, after the superclass's part.
     */
    private TopicState(Parcel in) {
        super(in);
        topic_id = in.readInt();
        status = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(topic_id);
        dest.writeString(status);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.TopicStates.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("topic_id", topic_id);
        values.put("status", status);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        // The flag is written on every save, so an update can set it back to false as well as to
        // true.
        values.put("deleted", isDeleted());
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        // The superclass's fields are compared first, then the topic's own.
        TopicState that = (TopicState) o;
        return topic_id == that.topic_id &&
                created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(status, that.status);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), topic_id, status, created_at, updated_at);
    }
}
