/*
 * Holds the state fields for one attachment: its id, elapsed seconds, an optional current
 * timestamp in seconds and a total time. It moves them between a database Cursor, ContentValues
 * written through the DatabaseContract.AttachmentStates URI, JSON via the @Expose fields, and
 * Android Parcels. In the cursor, parcel and ContentValues paths, BaseState handles its shared
 * fields first and this class then adds its own four. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
@Api(path = "attachment_states")
public class AttachmentState extends BaseState {

    @Expose
    private int attachment_id;

    @Expose
    private int elapsed_seconds;

    /** in seconds */
    @Expose
    private Integer current_timestamp;

    /**
     * Serialized to JSON by the named adapter class instead of Gson's default int handling; the
     * field stays a primitive, so it is 0 when never set.
     */
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    @Expose
    private int total_time;

    public AttachmentState() {
    }

    public AttachmentState(Cursor cursor) {
        this(cursor, false);
    }

    /**
     * Pass true when the cursor comes from a joined query whose columns carry the table name, e.g.
     * "attachment_states_total_time" instead of "total_time". A column absent from the cursor is
     * skipped, leaving 0 for the ints and null for current_timestamp.
     */
    public AttachmentState(Cursor cursor, boolean fullyQualifiedColumnNames) {
        super(cursor);
        final String tablePrefix = fullyQualifiedColumnNames ?
                "attachment_states_" : "";
        int index;
        if ((index = cursor.getColumnIndex(tablePrefix + "attachment_id")) != -1) {
            attachment_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex(tablePrefix + "elapsed_seconds")) != -1) {
            elapsed_seconds = cursor.getInt(index);
        }
        // Only this column is checked for SQL NULL, because only current_timestamp is an Integer
        // that can keep null; the other fields take whatever getInt returns.
        if ((index = cursor.getColumnIndex(tablePrefix + "current_timestamp")) != -1 &&
                !cursor.isNull(index)) {
            current_timestamp = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex(tablePrefix + "total_time")) != -1) {
            total_time = cursor.getInt(index);
        }
    }

    /**
     * BaseState reads its part first, then the four fields in writeToParcel's order; changing
     * either side alone shifts every later value.
     */
    private AttachmentState(Parcel in) {
        super(in);
        attachment_id = in.readInt();
        elapsed_seconds = in.readInt();
        // Read as Serializable because writeToParcel writes the nullable Integer that way, so a
        // null timestamp comes back as null rather than 0.
        current_timestamp = (Integer) in.readSerializable();
        total_time = in.readInt();
    }

    public int getAttachmentId() {
        return attachment_id;
    }

    public void setAttachmentId(int attachmentId) {
        this.attachment_id = attachmentId;
    }

    public int getElapsedSeconds() {
        return elapsed_seconds;
    }

    public void setElapsedSeconds(int elapsedSeconds) {
        this.elapsed_seconds = elapsedSeconds;
    }

    /**
     * The current timestamp, in seconds.
     */
    public @Nullable Integer getCurrentTimestamp() {
        return current_timestamp;
    }

    /**
     * Set the current timestamp in seconds.
     */
    public void setCurrentTimestamp(@Nullable Integer timestamp) {
        this.current_timestamp = timestamp;
    }

    /**
     * Get the current timestamp represented by {@link #getCurrentTimestamp()} in milliseconds.
     *
     * @return The current timestamp in milliseconds or null if no current timestamp
     */
    public @Nullable Long getCurrentTimestampAsMillis() {
        // Converts in long arithmetic, so an int seconds value cannot overflow; e.g. 90 becomes
        // 90000, and null stays null.
        return current_timestamp != null ? TimeUnit.SECONDS.toMillis(current_timestamp) : null;
    }

    public int getTotalTime() {
        return total_time;
    }

    public void setTotalTime(int totalTime) {
        this.total_time = totalTime;
    }

    /**
     * Keys match the unprefixed column names the Cursor constructor reads, so a row written here
     * can be read back with fullyQualifiedColumnNames false. A null current_timestamp is stored as
     * SQL NULL.
     */
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("attachment_id", attachment_id);
        values.put("elapsed_seconds", elapsed_seconds);
        values.put("current_timestamp", current_timestamp);
        values.put("total_time", total_time);
        return values;
    }

    public Uri getDatabaseUri() {
        return DatabaseContract.AttachmentStates.CONTENT_URI;
    }

    /* Parcelable */

    public static final Parcelable.Creator<AttachmentState> CREATOR = new Parcelable.Creator<AttachmentState>() {

        @Override
        public AttachmentState createFromParcel(Parcel in) {
            return new AttachmentState(in);
        }

        @Override
        public AttachmentState[] newArray(int size) {
            return new AttachmentState[size];
        }
    };

    @Override
    public int describeContents() {
        // No special content such as file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first to mirror the order in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(attachment_id);
        dest.writeInt(elapsed_seconds);
        dest.writeSerializable(current_timestamp);
        dest.writeInt(total_time);
    }

    @Override
    public int hashCode() {
        // Built from the same four fields that equals compares, so equal states give equal hashes.
        return Objects.hash(attachment_id, elapsed_seconds, current_timestamp, total_time);
    }

    /**
     * Compares only this class's fields. The superclass state counts neither here nor in hashCode.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AttachmentState state = (AttachmentState) o;
        return attachment_id == state.attachment_id && elapsed_seconds == state.elapsed_seconds &&
                total_time == state.total_time &&
                Objects.equals(current_timestamp, state.current_timestamp);
    }
}
