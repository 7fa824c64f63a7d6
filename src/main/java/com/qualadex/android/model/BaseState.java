/*
 * Holds the five bookkeeping fields of a user state row and carries them through cursor reads,
 * copies, Parcels, ContentValues and equality. Subclasses add their own columns after these
 * fields. The Parcel order is fixed (_id, user_id, synced, mobile_created_at, deleted), and every
 * subclass writes and reads its own fields after them. Booleans are held as integers in both the
 * database and the parcel, and only a 1 reads back as true. getDatabaseUri tells callers which
 * table the values from getContentValues belong to.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * Base of the per-user state models: rows of the user's own tables, keyed by a local "_id", that
 * are uploaded to and downloaded from the service.
 *
 * The columns are those of DatabaseContract.BaseStateColumns: _id, user_id, synced,
 * mobile_created_at and deleted. Not every state table has all of them, so the Cursor constructor
 * reads each one only when present, and getContentValues writes only synced, mobile_created_at and
 * a known user_id. A subclass whose table has a deleted column puts it itself; a subclass whose
 * table lacks synced or mobile_created_at removes that key.
 */
public abstract class BaseState extends Asset {

    /**
     * Local row id; 0 until the state has been read back from its table.
     */
    protected int _id;

    /**
     * 0 means the user is not known; getContentValues then leaves the key out.
     */
    @Expose
    protected int user_id;

    /**
     * True once the service has the state, so the upload skips it.
     */
    protected boolean synced;

    /**
     * When the state was created or last changed on the device, in milliseconds.
     */
    @Expose
    protected long mobile_created_at;

    @Expose
    protected boolean deleted;

    public BaseState() {
    }

    /**
     * Reads the base columns the cursor has; a missing column leaves the field at its default.
     */
    public BaseState(Cursor cursor) {
        int index;

        index = cursor.getColumnIndex("_id");
        if (index != -1) {
            _id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("user_id");
        if (index != -1) {
            user_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("synced");
        if (index != -1) {
            // Only exactly 1 counts as true; any other stored integer, 2 included, reads as false.
            synced = cursor.getInt(index) == 1;
        }

        index = cursor.getColumnIndex("mobile_created_at");
        if (index != -1) {
            mobile_created_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("deleted");
        if (index != -1) {
            deleted = cursor.getInt(index) == 1;
        }
    }

    /**
     * Copies the base fields of another state, local row id included.
     */
    protected BaseState(@NonNull BaseState other) {
        // _id is copied too, so the copy maps to the same local row and matches the original on
        // every base field.
        _id = other._id;
        user_id = other.user_id;
        synced = other.synced;
        mobile_created_at = other.mobile_created_at;
        deleted = other.deleted;
    }

    /**
     * Reads the base fields in the order writeToParcel writes them.
     */
    protected BaseState(Parcel in) {
        _id = in.readInt();
        user_id = in.readInt();
        // Booleans travel as ints, 1 for true, matching writeToParcel.
        synced = in.readInt() == 1;
        mobile_created_at = in.readLong();
        deleted = in.readInt() == 1;
    }

    /**
     * The local row id (_id).
     */
    public int getId() {
        return _id;
    }

    public int getUserId() {
        return user_id;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public long getMobileCreatedAt() {
        return mobile_created_at;
    }

    public void setMobileCreatedAt(long mobileCreatedAt) {
        this.mobile_created_at = mobileCreatedAt;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * The content URI of the state's table.
     */
    public abstract Uri getDatabaseUri();

    /**
     * The base values of the state's row: synced as 0 or 1, mobile_created_at, and user_id when it
     * is known. Without user_id the provider stores the row for the override or active user.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // A user_id of 0 or less is treated as unknown and omitted rather than stored.
        if (user_id > 0) {
            values.put("user_id", user_id);
        }
        // The Boolean is put as is; on reading, the Cursor constructor treats only a stored 1 as
        // true.
        values.put("synced", synced);
        values.put("mobile_created_at", mobile_created_at);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields; subclasses call this first and then write their own fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract for BaseState(Parcel) and for every subclass, which reads its
        // own fields after these five.
        dest.writeInt(_id);
        dest.writeInt(user_id);
        dest.writeInt(synced ? 1 : 0);
        dest.writeLong(mobile_created_at);
        dest.writeInt(deleted ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The local _id is part of the comparison, so a state before it is stored (id 0) and the
        // same state read back with its row id compare unequal.
        if (o == null || getClass() != o.getClass()) return false;
        BaseState that = (BaseState) o;
        return _id == that._id &&
                user_id == that.user_id &&
                synced == that.synced &&
                mobile_created_at == that.mobile_created_at &&
                deleted == that.deleted;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares.
        return Objects.hash(_id, user_id, synced, mobile_created_at, deleted);
    }
}
