/*
 * Holds the user's state for one to-do list item as a database row, a Gson payload and a Parcel.
 * It is built empty and filled by setters, or read from a Cursor, or rebuilt from a Parcel, and
 * getContentValues turns it back into a row for the URI from getDatabaseUri. The joined to-do list
 * item and the attachment are neither exposed to Gson nor written to the row. They travel only
 * through the Parcel and take part in equals and hashCode. The Parcel constructor and
 * writeToParcel must keep the same field order, each after the superclass's part.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * The user's progress on one to-do list item given to them: the steps done, when it expires and
 * when it was completed. expires_at and completed_at are UTC ISO 8601 text, completed_at empty
 * until the item is completed; created_at and updated_at are in seconds. The table has no
 * mobile_created_at.
 */
@Api(path = "todo_list_item_states")
public class TodoListItemState extends BaseState {

    /**
     * Every column of todo_list_item_states.
     */
    public static final String[] PROJECTION = {
            "todo_list_item_states._id",
            "todo_list_item_states.user_id",
            "todo_list_item_states.synced",
            "todo_list_item_states.todo_list_item_id",
            "todo_list_item_states.display_name",
            "todo_list_item_states.progress",
            "todo_list_item_states.expires_at",
            "todo_list_item_states.completed_at",
            "todo_list_item_states.created_at",
            "todo_list_item_states.updated_at",
    };

    /**
     * {@link #PROJECTION} and the columns of the joined todo_list_items row, from which
     * {@link #getTodoListItemAsset()} is built. The item's display_name is left out: the state's
     * copy of it stands in.
     */
    public static final String[] PROJECTION_JOIN_TODO_LIST_ITEMS = BaseAsset.concat(PROJECTION, new String[]{
            "todo_list_items.id",
            "todo_list_items.todo_list_id",
            "todo_list_items.category_id",
            "todo_list_items.num",
            "todo_list_items.sort_order",
            "todo_list_items.probability",
            "todo_list_items.max_occurrences",
            "todo_list_items.max_completions",
            "todo_list_items.initial_experience",
            "todo_list_items.navigation_destination",
            "todo_list_items.asset_id",
            "todo_list_items.todo_item_type",
            "todo_list_items.enabled",
            "todo_list_items.expires_in_days",
            "todo_list_items.attachment_ids",
    });

    @Expose
    private int todo_list_item_id;

    @Expose
    private String display_name;

    @Expose
    private int progress;

    @Expose
    private String expires_at;

    @Expose
    private String completed_at;

    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    /**
     * The to-do list item, when the cursor carried its columns.
     */
    private TodoListItemAsset todoListItemAsset;

    /**
     * An attachment chosen for the item to show; set by the loader.
     */
    private AttachmentAsset attachmentAsset;

    /**
     * Android needs this static CREATOR to rebuild the object from a Parcel; it hands the Parcel
     * to the private constructor.
     */
    public static final Parcelable.Creator<TodoListItemState> CREATOR = new Parcelable.Creator<TodoListItemState>() {
        @Override
        public TodoListItemState createFromParcel(Parcel in) {
            return new TodoListItemState(in);
        }

        @Override
        public TodoListItemState[] newArray(int size) {
            return new TodoListItemState[size];
        }
    };

    public TodoListItemState() {
    }

    /**
     * Reads the state's columns; with the columns of {@link #PROJECTION_JOIN_TODO_LIST_ITEMS} and a
     * matching item row it also builds the to-do list item.
     */
    public TodoListItemState(Cursor cursor) {
        // The superclass reads its own columns first; the cursor must already be moved to a row.
        super(cursor);

        int index;

        index = cursor.getColumnIndex("todo_list_item_id");
        if (index != -1) {
            todo_list_item_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("display_name");
        if (index != -1) {
            display_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("progress");
        if (index != -1) {
            progress = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("expires_at");
        if (index != -1) {
            expires_at = cursor.getString(index);
        }

        index = cursor.getColumnIndex("completed_at");
        if (index != -1) {
            completed_at = cursor.getString(index);
        }

        index = cursor.getColumnIndex("created_at");
        if (index != -1) {
            created_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }

        // The item's "id" column is present only in the joined projection, and NULL when the
        // state's item is missing.
        index = cursor.getColumnIndex("id");
        if (index != -1 && !cursor.isNull(index)) {
            // The item is read from the same cursor row, so its fields come from the joined
            // columns of this one row.
            todoListItemAsset = new TodoListItemAsset(cursor);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one method
     * must be added at the same place in the other, or every later value is read from the wrong
     * bytes.
     */
    private TodoListItemState(Parcel in) {
        super(in);
        todo_list_item_id = in.readInt();
        display_name = in.readString();
        progress = in.readInt();
        expires_at = in.readString();
        completed_at = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
        // The class loader lets readParcelable find the nested CREATOR; a null written by
        // writeParcelable comes back as null.
        todoListItemAsset = in.readParcelable(TodoListItemAsset.class.getClassLoader());
        attachmentAsset = in.readParcelable(AttachmentAsset.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(todo_list_item_id);
        dest.writeString(display_name);
        dest.writeInt(progress);
        dest.writeString(expires_at);
        dest.writeString(completed_at);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        // writeParcelable accepts null, so a state without a joined item or attachment still
        // round-trips.
        dest.writeParcelable(todoListItemAsset, flags);
        dest.writeParcelable(attachmentAsset, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.TodoListItemStates.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // todo_list_item_states has no mobile_created_at column.
        values.remove("mobile_created_at");
        // Only the state's own columns are put; the joined item and the attachment stay out of the
        // row.
        values.put("todo_list_item_id", todo_list_item_id);
        values.put("display_name", display_name);
        values.put("progress", progress);
        values.put("expires_at", expires_at);
        // Without a value the column keeps its default, the empty text of an uncompleted item.
        if (completed_at != null) {
            values.put("completed_at", completed_at);
        }
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    public int getTodoListItemId() {
        return todo_list_item_id;
    }

    public void setTodoListItemId(int todoListItemId) {
        this.todo_list_item_id = todoListItemId;
    }

    public String getDisplayName() {
        return display_name;
    }

    public void setDisplayName(String displayName) {
        this.display_name = displayName;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setExpiresAt(String expiresAt) {
        this.expires_at = expiresAt;
    }

    public String getCompletedAt() {
        return completed_at;
    }

    /**
     * While completed_at is null, getContentValues leaves the column out, so null can never be
     * written to it through this object.
     */
    public void setCompletedAt(String completedAt) {
        this.completed_at = completedAt;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    /**
     * Null unless the state was read from a joined cursor whose item id was not NULL, or
     * unparcelled with an item.
     */
    @Nullable
    public TodoListItemAsset getTodoListItemAsset() {
        return todoListItemAsset;
    }

    /**
     * Kept only in memory and in the Parcel; it is not written by getContentValues.
     */
    public void setAttachmentAsset(@Nullable AttachmentAsset attachmentAsset) {
        this.attachmentAsset = attachmentAsset;
    }

    /**
     * Besides the row's fields, equals compares the joined item and the attachment. The same row
     * loaded with and without the join is therefore unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TodoListItemState that = (TodoListItemState) o;
        return todo_list_item_id == that.todo_list_item_id &&
                progress == that.progress &&
                created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(display_name, that.display_name) &&
                Objects.equals(expires_at, that.expires_at) &&
                Objects.equals(completed_at, that.completed_at) &&
                Objects.equals(todoListItemAsset, that.todoListItemAsset) &&
                Objects.equals(attachmentAsset, that.attachmentAsset);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal states hash alike.
        return Objects.hash(super.hashCode(), todo_list_item_id, display_name, progress, expires_at,
                completed_at, created_at, updated_at, todoListItemAsset, attachmentAsset);
    }
}
