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
 * Row of the todo_lists table: a list of todo items of one type, of which at most
 * max_active_todo_list_items are active for the user at a time.
 */
@Api(path = "todo_lists")
public class TodoListAsset extends BaseAsset {

    /**
     * The list's columns, for the todo_lists URI.
     */
    public static final String[] PROJECTION = new String[]{
            "todo_lists.id",
            "todo_lists.display_name",
            "todo_lists.type",
            "todo_lists.max_active_todo_list_items",
            "todo_lists.enabled",
    };

    @Expose
    private String display_name;
    @Expose
    private String type;
    @Expose
    private int max_active_todo_list_items;
    @Expose
    private boolean enabled;

    public static final Parcelable.Creator<TodoListAsset> CREATOR = new Parcelable.Creator<TodoListAsset>() {
        @Override
        public TodoListAsset createFromParcel(Parcel in) {
            return new TodoListAsset(in);
        }

        @Override
        public TodoListAsset[] newArray(int size) {
            return new TodoListAsset[size];
        }
    };

    public TodoListAsset() {
    }

    /**
     * A column the projection lacks leaves its field at the Java default: null, 0 or false.
     */
    public TodoListAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("display_name");
        if (index != -1) display_name = cursor.getString(index);

        index = cursor.getColumnIndex("type");
        if (index != -1) type = cursor.getString(index);

        index = cursor.getColumnIndex("max_active_todo_list_items");
        if (index != -1) max_active_todo_list_items = cursor.getInt(index);

        index = cursor.getColumnIndex("enabled");
        // Only the stored value 1 reads as enabled; 0 or NULL gives false.
        if (index != -1) enabled = cursor.getInt(index) == 1;
    }

    /**
     * The reads follow writeToParcel's order; the flag comes back from the int written as 1 or 0.
     */
    private TodoListAsset(Parcel in) {
        super(in);
        display_name = in.readString();
        type = in.readString();
        max_active_todo_list_items = in.readInt();
        enabled = in.readInt() == 1;
    }

    public int getMaxActiveTodoListItems() {
        return max_active_todo_list_items;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.TodoLists.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("display_name", display_name);
        values.put("type", type);
        values.put("max_active_todo_list_items", max_active_todo_list_items);
        // The cursor constructor expects this flag to read back as the integer 1 when true.
        values.put("enabled", enabled);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(display_name);
        dest.writeString(type);
        dest.writeInt(max_active_todo_list_items);
        // A Boolean is carried as an int so that the parcel constructor can test it with == 1.
        dest.writeInt(enabled ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TodoListAsset that = (TodoListAsset) o;
        // Equality covers the base fields and all four own fields, so lists that differ only in
        // their limit are unequal.
        return max_active_todo_list_items == that.max_active_todo_list_items &&
                enabled == that.enabled &&
                Objects.equals(display_name, that.display_name) &&
                Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        // hashCode uses the same fields as equals, which keeps equal lists in the same hash
        // bucket.
        return Objects.hash(super.hashCode(), display_name, type, max_active_todo_list_items, enabled);
    }
}
