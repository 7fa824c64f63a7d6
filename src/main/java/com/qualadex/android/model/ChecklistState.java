/*
 * Keeps the user's progress on one checklist and converts it between a Cursor row, ContentValues
 * for the ChecklistStates content URI, and a Parcel. The completed item ids are the one field that
 * needs translation. When a row is read, parseItemIds turns the stored JSON text into a list;
 * getContentValues writes the list back to text with Gson; and the Parcel carries the list as a
 * Serializable. Callers record progress by adding to the list from getCompletedChecklistItemIds
 * and setting completed and updated_at before the values are written.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The user's progress on one checklist: the ids of the items done and whether the whole
 * checklist is completed. The item ids are stored as a JSON array in the
 * completed_checklist_item_ids column. The table has no mobile_created_at.
 */
@Api(path = "checklist_states")
public class ChecklistState extends BaseState {

    @Expose
    private int checklist_id;

    /**
     * Starts as an empty list but can become null after unparceling or Gson input.
     * getCompletedChecklistItemIds replaces a null with a new list.
     */
    @Expose
    private ArrayList<Integer> completed_checklist_item_ids = new ArrayList<>();

    @Expose
    private boolean completed;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    public static final Parcelable.Creator<ChecklistState> CREATOR = new Parcelable.Creator<ChecklistState>() {
        @Override
        public ChecklistState createFromParcel(Parcel in) {
            return new ChecklistState(in);
        }

        @Override
        public ChecklistState[] newArray(int size) {
            return new ChecklistState[size];
        }
    };

    public ChecklistState() {
    }

    public ChecklistState(Cursor cursor) {
        // Uses bare column names, as in a query on the checklist_states table alone.
        this(cursor, false);
    }

    /**
     * With fullyQualifiedColumnNames every column, the base ones included, is read with the
     * "checklist_states_" prefix, e.g. "checklist_states__id", as the checklist projections alias
     * them. A missing column leaves the field at its default.
     */
    public ChecklistState(Cursor cursor, boolean fullyQualifiedColumnNames) {
        super(cursor);
        // An empty prefix turns every lookup below into the bare column name.
        final String tablePrefix = fullyQualifiedColumnNames ? "checklist_states_" : "";
        int index;

        // _id, user_id and synced are read here only in prefixed mode. With bare names this
        // constructor leaves them as super(cursor) set them.
        if (fullyQualifiedColumnNames) {
            if ((index = cursor.getColumnIndex(tablePrefix + "_id")) != -1) {
                _id = cursor.getInt(index);
            }
            if ((index = cursor.getColumnIndex(tablePrefix + "user_id")) != -1) {
                user_id = cursor.getInt(index);
            }
            if ((index = cursor.getColumnIndex(tablePrefix + "synced")) != -1) {
                // True only for the stored integer 1. A 0, a NULL (read as 0) or any other value
                // gives false.
                synced = cursor.getInt(index) == 1;
            }
        }

        if ((index = cursor.getColumnIndex(tablePrefix + "checklist_id")) != -1) {
            checklist_id = cursor.getInt(index);
        }
        if ((index = cursor.getColumnIndex(tablePrefix + "completed_checklist_item_ids")) != -1) {
            // A NULL or unparsable value gives an empty list, never null.
            completed_checklist_item_ids = parseItemIds(cursor.getString(index));
        }
        if ((index = cursor.getColumnIndex(tablePrefix + "completed")) != -1) {
            // Same rule as synced: only 1 means true.
            completed = cursor.getInt(index) == 1;
        }
        if ((index = cursor.getColumnIndex(tablePrefix + "created_at")) != -1) {
            created_at = cursor.getLong(index);
        }
        if ((index = cursor.getColumnIndex(tablePrefix + "updated_at")) != -1) {
            updated_at = cursor.getLong(index);
        }
    }

    @SuppressWarnings("unchecked")
    private ChecklistState(Parcel in) {
        super(in);
        checklist_id = in.readInt();
        // The cast is unchecked, and whatever list was written comes back as-is. A null written by
        // writeToParcel comes back as null.
        completed_checklist_item_ids = (ArrayList<Integer>) in.readSerializable();
        completed = in.readInt() == 1;
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    /**
     * The ids of a JSON array such as "[3,5]"; empty for NULL or text that is not such an array.
     */
    @NonNull
    private static ArrayList<Integer> parseItemIds(String json) {
        ArrayList<Integer> ids = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Gson returns null for the text null; the fallback below turns that into an empty
                // list too.
                ids = new Gson().fromJson(json, new TypeToken<ArrayList<Integer>>() {}.getType());
            } catch (JsonParseException e) {
                ids = null;
            }
        }
        return ids != null ? ids : new ArrayList<>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(checklist_id);
        // ArrayList and Integer are both Serializable. The position of this write must match the
        // read in the Parcel constructor.
        dest.writeSerializable(completed_checklist_item_ids);
        dest.writeInt(completed ? 1 : 0);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ChecklistStates.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // The base values come first so that the removal and the puts below act on them.
        ContentValues values = super.getContentValues();
        // checklist_states has no mobile_created_at column.
        values.remove("mobile_created_at");
        values.put("checklist_id", checklist_id);
        // Goes through the getter so a null list is stored as [] rather than null. For example,
        // ids 3 and 5 become the text [3,5].
        values.put("completed_checklist_item_ids", new Gson().toJson(getCompletedChecklistItemIds()));
        // Stored as a boolean, which SQLite keeps as 1 or 0; the Cursor constructor reads it back
        // with its == 1 test.
        values.put("completed", completed);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    public void setChecklistId(int checklistId) {
        this.checklist_id = checklistId;
    }

    /**
     * The ids of the items done; never null, and callers add to it.
     */
    @NonNull
    public ArrayList<Integer> getCompletedChecklistItemIds() {
        if (completed_checklist_item_ids == null) {
            completed_checklist_item_ids = new ArrayList<>();
        }
        return completed_checklist_item_ids;
    }

    public void setCompletedChecklistItemIds(@NonNull ArrayList<Integer> completedChecklistItemIds) {
        // Keeps the caller's list object itself, so later changes the caller makes to that list
        // show here too.
        this.completed_checklist_item_ids = completedChecklistItemIds;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ChecklistState that = (ChecklistState) o;
        // List equality compares elements in order, so [3,5] and [5,3] are not equal.
        return checklist_id == that.checklist_id &&
                completed == that.completed &&
                created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(completed_checklist_item_ids, that.completed_checklist_item_ids);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares.
        return Objects.hash(super.hashCode(), checklist_id, completed_checklist_item_ids, completed,
                created_at, updated_at);
    }
}
