/*
 * Holds one note row and converts it between a Cursor, ContentValues for
 * DatabaseContract.Notes.CONTENT_URI, and a Parcel. Notes can also be built directly with the
 * field constructor, which sets the inherited deleted flag alongside the note's own values.
 * getContentValues differs from the other forms: it drops the parent's mobile_created_at entry and
 * puts deleted itself, so the written row lines up with the columns listed in PROJECTION.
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
 * A note of the user on an asset (the notable), optionally in the context of another asset, each
 * by id and asset type. created_at and updated_at are in milliseconds. A removed note keeps its
 * row with deleted set, so the removal can be uploaded. The notes table has no
 * mobile_created_at.
 */
@Api(path = "notes")
public class NoteState extends BaseState {

    /**
     * Every column of notes.
     */
    public static final String[] PROJECTION = {
            "notes._id",
            "notes.user_id",
            "notes.synced",
            "notes.deleted",
            "notes.notable_id",
            "notes.notable_type",
            "notes.context_id",
            "notes.context_type",
            "notes.content",
            "notes.created_at",
            "notes.updated_at",
    };

    @Expose
    private int notable_id;

    @Expose
    private String notable_type;

    @Expose
    private int context_id;

    @Expose
    private String context_type;

    @Expose
    private String content;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    public static final Parcelable.Creator<NoteState> CREATOR = new Parcelable.Creator<NoteState>() {
        @Override
        public NoteState createFromParcel(Parcel in) {
            return new NoteState(in);
        }

        @Override
        public NoteState[] newArray(int size) {
            return new NoteState[size];
        }
    };

    public NoteState() {
    }

    /**
     * Among the parent's fields only deleted is set; the rest keep their defaults. Passing true
     * builds a note that is already marked as removed.
     */
    public NoteState(int notableId, String notableType, int contextId, String contextType, String content,
                     long createdAt, long updatedAt, boolean deleted) {
        this.notable_id = notableId;
        this.notable_type = notableType;
        this.context_id = contextId;
        this.context_type = contextType;
        this.content = content;
        this.created_at = createdAt;
        this.updated_at = updatedAt;
        this.deleted = deleted;
    }

    /**
     * Every column is optional: getColumnIndex returns -1 when the projection lacks it, and the
     * field then stays null or 0.
     */
    public NoteState(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("notable_id");
        if (index != -1) {
            notable_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("notable_type");
        if (index != -1) {
            notable_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("context_id");
        if (index != -1) {
            context_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("context_type");
        if (index != -1) {
            context_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("content");
        if (index != -1) {
            content = cursor.getString(index);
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
     * Must read in writeToParcel's order: parent fields, notable_id, notable_type, context_id,
     * context_type, content, created_at, updated_at. The two ints and the three strings sit next
     * to values of the same type, so a swapped read would mix them up without failing.
     */
    private NoteState(Parcel in) {
        super(in);
        notable_id = in.readInt();
        notable_type = in.readString();
        context_id = in.readInt();
        context_type = in.readString();
        content = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(notable_id);
        dest.writeString(notable_type);
        dest.writeInt(context_id);
        dest.writeString(context_type);
        dest.writeString(content);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Notes.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // The remove must come after this super call, since it strips an entry out of the values
        // the parent has just filled.
        ContentValues values = super.getContentValues();
        // notes has no mobile_created_at column.
        values.remove("mobile_created_at");
        values.put("notable_id", notable_id);
        values.put("notable_type", notable_type);
        values.put("context_id", context_id);
        values.put("context_type", context_type);
        values.put("content", content);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        // Put here from isDeleted(), replacing any entry the parent values already hold under the
        // same key.
        values.put("deleted", isDeleted());
        return values;
    }

    public int getNotableId() {
        return notable_id;
    }

    public String getNotableType() {
        return notable_type;
    }

    public int getContextId() {
        return context_id;
    }

    public String getContextType() {
        return context_type;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        NoteState that = (NoteState) o;
        // The three strings are compared with Objects.equals, so two notes that both have null
        // content agree on that field.
        return notable_id == that.notable_id &&
                context_id == that.context_id &&
                created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(notable_type, that.notable_type) &&
                Objects.equals(context_type, that.context_type) &&
                Objects.equals(content, that.content);
    }

    @Override
    public int hashCode() {
        // Uses the same fields equals compares, so equal notes always get equal hashes.
        return Objects.hash(super.hashCode(), notable_id, notable_type, context_id, context_type, content,
                created_at, updated_at);
    }
}
