package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Row of the todo_list_items table: a task of a todo list (e.g. answer num questions of a
 * category, open an attachment), with the screen and asset it opens, how likely it is drawn, how
 * often it may occur and be completed, and how many days it stays active.
 *
 * attachment_ids, a JSON list of ids in the service's data, is stored as the same JSON text in
 * its column. The duration of the item's audio or video is set by AssetHelper; it is not stored.
 */
@Api(path = "todo_list_items")
public class TodoListItemAsset extends BaseAsset {

    /**
     * The item's columns, for the todo_list_items URIs of a todo list.
     */
    public static final String[] PROJECTION = new String[]{
            "todo_list_items.id",
            "todo_list_items.todo_list_id",
            "todo_list_items.category_id",
            "todo_list_items.display_name",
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
    };

    @Expose
    private int todo_list_id;
    @Expose
    private int category_id;
    @Expose
    private String display_name;
    @Expose
    private int num;
    @Expose
    private int sort_order;
    @Expose
    private int probability;
    @Expose
    private int max_occurrences;
    @Expose
    private int max_completions;
    @Expose
    private boolean initial_experience;
    @Expose
    private String navigation_destination;
    @Expose
    private int asset_id;
    @Expose
    private String todo_item_type;
    @Expose
    private boolean enabled;
    @Expose
    private int expires_in_days;
    @Expose
    private ArrayList<Integer> attachment_ids;

    /**
     * This stays 0 for items read from the cursor or built by Gson until setDuration is called.
     */
    private long duration;

    public static final Parcelable.Creator<TodoListItemAsset> CREATOR = new Parcelable.Creator<TodoListItemAsset>() {
        @Override
        public TodoListItemAsset createFromParcel(Parcel in) {
            return new TodoListItemAsset(in);
        }

        @Override
        public TodoListItemAsset[] newArray(int size) {
            return new TodoListItemAsset[size];
        }
    };

    public TodoListItemAsset() {
    }

    public TodoListItemAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("todo_list_id");
        if (index != -1) todo_list_id = cursor.getInt(index);

        index = cursor.getColumnIndex("category_id");
        if (index != -1) category_id = cursor.getInt(index);

        index = cursor.getColumnIndex("display_name");
        if (index != -1) display_name = cursor.getString(index);

        index = cursor.getColumnIndex("num");
        if (index != -1) num = cursor.getInt(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);

        index = cursor.getColumnIndex("probability");
        if (index != -1) probability = cursor.getInt(index);

        index = cursor.getColumnIndex("max_occurrences");
        if (index != -1) max_occurrences = cursor.getInt(index);

        index = cursor.getColumnIndex("max_completions");
        if (index != -1) max_completions = cursor.getInt(index);

        index = cursor.getColumnIndex("initial_experience");
        // Only the stored value 1 reads as true.
        if (index != -1) initial_experience = cursor.getInt(index) == 1;

        index = cursor.getColumnIndex("navigation_destination");
        if (index != -1) navigation_destination = cursor.getString(index);

        index = cursor.getColumnIndex("asset_id");
        if (index != -1) asset_id = cursor.getInt(index);

        index = cursor.getColumnIndex("todo_item_type");
        if (index != -1) todo_item_type = cursor.getString(index);

        index = cursor.getColumnIndex("enabled");
        // As with initial_experience, only 1 reads as enabled.
        if (index != -1) enabled = cursor.getInt(index) == 1;

        index = cursor.getColumnIndex("expires_in_days");
        if (index != -1) expires_in_days = cursor.getInt(index);

        // The column holds the JSON text written by getContentValues; NULL reads as no list.
        index = cursor.getColumnIndex("attachment_ids");
        // The TypeToken makes Gson build Integer elements; with a raw list, Gson would produce
        // Double values. For example, the text [3,7] becomes a list holding 3 and 7. Text that is
        // not valid JSON makes Gson throw from this constructor.
        if (index != -1) attachment_ids = new Gson().fromJson(cursor.getString(index), new TypeToken<ArrayList<Integer>>() {
        }.getType());
    }

    private TodoListItemAsset(Parcel in) {
        // Every read mirrors writeToParcel: the base fields, then the fields in declaration order,
        // then the list flag, then duration.
        super(in);
        todo_list_id = in.readInt();
        category_id = in.readInt();
        display_name = in.readString();
        num = in.readInt();
        sort_order = in.readInt();
        probability = in.readInt();
        max_occurrences = in.readInt();
        max_completions = in.readInt();
        initial_experience = in.readInt() == 1;
        navigation_destination = in.readString();
        asset_id = in.readInt();
        todo_item_type = in.readString();
        enabled = in.readInt() == 1;
        expires_in_days = in.readInt();
        // The flag keeps null and empty lists apart in a copy: 1 means a list follows, even an
        // empty one, and 0 leaves the field null.
        if (in.readInt() == 1) {
            attachment_ids = new ArrayList<>();
            // readList adds the stored elements to the fresh empty list.
            in.readList(attachment_ids, Integer.class.getClassLoader());
        }
        // duration is read last because writeToParcel writes it after the list.
        duration = in.readLong();
    }

    public int getTodoListId() {
        return todo_list_id;
    }

    public String getDisplayName() {
        return display_name;
    }

    /**
     * How many times the action must be done to complete the item.
     */
    public int getNum() {
        return num;
    }

    /**
     * The item's weight when items are drawn at random.
     */
    public int getProbability() {
        return probability;
    }

    /**
     * How often the item may be given to the user; 0 for no limit.
     */
    public int getMaxOccurrences() {
        return max_occurrences;
    }

    /**
     * How often the user may complete the item; 0 for no limit.
     */
    public int getMaxCompletions() {
        return max_completions;
    }

    public String getNavigationDestination() {
        return navigation_destination;
    }

    public int getAssetId() {
        return asset_id;
    }

    public int getExpiresInDays() {
        return expires_in_days;
    }

    /**
     * The ids of the attachments that may illustrate the item; empty, never null, without any.
     */
    @NonNull
    public ArrayList<Integer> getAttachmentIds() {
        // When the field is null, each call returns a new list, so adding ids to the returned list
        // never changes the item.
        return attachment_ids != null ? attachment_ids : new ArrayList<>();
    }

    /**
     * Sets the duration of the audio or video attachment the item opens, as the attachment gives
     * it.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.TodoListItems.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("todo_list_id", todo_list_id);
        values.put("category_id", category_id);
        values.put("display_name", display_name);
        values.put("num", num);
        values.put("sort_order", sort_order);
        values.put("probability", probability);
        values.put("max_occurrences", max_occurrences);
        values.put("max_completions", max_completions);
        values.put("initial_experience", initial_experience);
        values.put("navigation_destination", navigation_destination);
        values.put("asset_id", asset_id);
        values.put("todo_item_type", todo_item_type);
        values.put("enabled", enabled);
        values.put("expires_in_days", expires_in_days);
        // A null list is stored as SQL NULL, while an empty list is stored as "[]" and reads back
        // as an empty list. For example, [3,7] is stored as the text "[3,7]".
        values.put("attachment_ids", attachment_ids != null ? new Gson().toJson(attachment_ids) : null);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(todo_list_id);
        dest.writeInt(category_id);
        dest.writeString(display_name);
        dest.writeInt(num);
        dest.writeInt(sort_order);
        dest.writeInt(probability);
        dest.writeInt(max_occurrences);
        dest.writeInt(max_completions);
        dest.writeInt(initial_experience ? 1 : 0);
        dest.writeString(navigation_destination);
        dest.writeInt(asset_id);
        dest.writeString(todo_item_type);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(expires_in_days);
        // The flag is written before the list so that the parcel constructor knows whether a list
        // follows.
        dest.writeInt(attachment_ids != null ? 1 : 0);
        if (attachment_ids != null) {
            // The elements are Integers, which writeList can write and readList can restore.
            dest.writeList(attachment_ids);
        }
        // duration is parcelled even though the database never stores it, so a copy keeps the
        // value that setDuration gave.
        dest.writeLong(duration);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TodoListItemAsset that = (TodoListItemAsset) o;
        // Equality includes duration, so the same row read twice is unequal after only one copy
        // gets setDuration.
        return todo_list_id == that.todo_list_id &&
                category_id == that.category_id &&
                num == that.num &&
                sort_order == that.sort_order &&
                probability == that.probability &&
                max_occurrences == that.max_occurrences &&
                max_completions == that.max_completions &&
                initial_experience == that.initial_experience &&
                asset_id == that.asset_id &&
                enabled == that.enabled &&
                expires_in_days == that.expires_in_days &&
                duration == that.duration &&
                Objects.equals(display_name, that.display_name) &&
                Objects.equals(navigation_destination, that.navigation_destination) &&
                Objects.equals(todo_item_type, that.todo_item_type) &&
                Objects.equals(attachment_ids, that.attachment_ids);
    }

    @Override
    public int hashCode() {
        // hashCode uses the same fields as equals, duration included, so equal items always hash
        // the same.
        return Objects.hash(super.hashCode(), todo_list_id, category_id, display_name, num, sort_order, probability,
                max_occurrences, max_completions, initial_experience, navigation_destination, asset_id, todo_item_type,
                enabled, expires_in_days, attachment_ids, duration);
    }
}
