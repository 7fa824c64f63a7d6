/*
 * Holds one checklist item and moves it between three forms: a database row read through a Cursor,
 * ContentValues written through the ChecklistItems content URI, and a Parcel passed between
 * components. The Cursor constructor, the Parcel constructor with writeToParcel, and
 * getContentValues each handle the same eight fields after the base class has handled its own. A
 * new field therefore has to be added to all of them, and to equals and hashCode, to survive every
 * round trip.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * One item of a checklist: what the user has to do (the action, as often as the value says) and
 * the navigation item that opens the screen where it is done. Items arrive nested in their
 * {@link ChecklistAsset}, which stores them.
 */
public class ChecklistItemAsset extends BaseAsset {

    /**
     * The checklist this item belongs to, stored as the checklist_id column.
     */
    @Expose
    private int checklist_id;

    @Expose
    private String display_name;

    @Expose
    private String action;

    /**
     * How many times the action has to be done.
     */
    @Expose
    private int value;

    @Expose
    private int navigation_item_id;

    @Expose
    private int sort_order;

    /**
     * created_at and updated_at are raw longs, copied unchanged between cursor, parcel and content
     * values; no unit conversion happens here.
     */
    @Expose
    private long created_at;

    @Expose
    private long updated_at;

    /**
     * Rebuilds items from a Parcel through the private Parcel constructor; Android looks the
     * creator up by the CREATOR name.
     */
    public static final Parcelable.Creator<ChecklistItemAsset> CREATOR = new Parcelable.Creator<ChecklistItemAsset>() {
        @Override
        public ChecklistItemAsset createFromParcel(Parcel in) {
            return new ChecklistItemAsset(in);
        }

        @Override
        public ChecklistItemAsset[] newArray(int size) {
            return new ChecklistItemAsset[size];
        }
    };

    /**
     * The item columns for {@code ChecklistItems.CONTENT_URI}, whose query joins the items'
     * navigation items. The columns depend on nothing of the context.
     */
    public static String[] getProjection(@NonNull Context context) {
        // Every column is qualified with checklist_items so the names stay unambiguous in the
        // joined query. A new array is built on each call, so a caller may change it without
        // affecting others.
        return new String[] {
                "checklist_items.id",
                "checklist_items.checklist_id",
                "checklist_items.display_name",
                "checklist_items.action",
                "checklist_items.value",
                "checklist_items.navigation_item_id",
                "checklist_items.sort_order",
                "checklist_items.created_at",
                "checklist_items.updated_at",
        };
    }

    public ChecklistItemAsset() {
    }

    /**
     * The base constructor runs first. Each column is then looked up by its bare name and read
     * only when present (index other than -1), so a projection that omits a column leaves that
     * field at 0 or null instead of failing.
     */
    public ChecklistItemAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("checklist_id");
        if (index != -1) {
            checklist_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("display_name");
        if (index != -1) {
            display_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("action");
        if (index != -1) {
            action = cursor.getString(index);
        }

        index = cursor.getColumnIndex("value");
        if (index != -1) {
            value = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("navigation_item_id");
        if (index != -1) {
            navigation_item_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) {
            sort_order = cursor.getInt(index);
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
     * Reads the fields in exactly the order writeToParcel writes them, after the base class reads
     * its part. Changing either order without the other shifts every later value.
     */
    private ChecklistItemAsset(Parcel in) {
        super(in);
        checklist_id = in.readInt();
        display_name = in.readString();
        action = in.readString();
        value = in.readInt();
        navigation_item_id = in.readInt();
        sort_order = in.readInt();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(checklist_id);
        dest.writeString(display_name);
        dest.writeString(action);
        dest.writeInt(value);
        dest.writeInt(navigation_item_id);
        dest.writeInt(sort_order);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ChecklistItems.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base values so the row carries the base columns as well as the item's
        // own.
        ContentValues values = super.getContentValues();
        values.put("checklist_id", checklist_id);
        values.put("display_name", display_name);
        values.put("action", action);
        values.put("value", value);
        values.put("navigation_item_id", navigation_item_id);
        values.put("sort_order", sort_order);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        return values;
    }

    public String getDisplayName() {
        return display_name;
    }

    public String getAction() {
        return action;
    }

    public int getNavigationItemId() {
        return navigation_item_id;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only for the same class with equal base fields and every item field matching,
        // timestamps included. An item whose updated_at changed is therefore no longer equal to
        // its earlier copy.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ChecklistItemAsset that = (ChecklistItemAsset) o;
        return checklist_id == that.checklist_id &&
                value == that.value &&
                navigation_item_id == that.navigation_item_id &&
                sort_order == that.sort_order &&
                created_at == that.created_at &&
                updated_at == that.updated_at &&
                Objects.equals(display_name, that.display_name) &&
                Objects.equals(action, that.action);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal items always have equal hashes.
        return Objects.hash(super.hashCode(), checklist_id, display_name, action, value, navigation_item_id,
                sort_order, created_at, updated_at);
    }
}
