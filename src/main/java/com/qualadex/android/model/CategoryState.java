/*
 * Maps one row of category_states between a cursor, a parcel, ContentValues and Gson, on top of
 * the fields BaseState carries. Each constructor and writer hands the shared part to BaseState
 * first and then handles the four own columns in a fixed order: category_id, category_status_id,
 * number, longest_streak. The @Expose fields are named exactly like the columns, so Gson names,
 * ContentValues keys and cursor columns share one spelling.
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
 * The user's progress in one category: its status (see {@link CategoryStatus}), the number of
 * questions done and the longest streak of correct answers.
 */
@Api(path = "category_states")
public class CategoryState extends BaseState {

    /**
     * Every column of category_states.
     */
    public static final String[] PROJECTION = {
            "category_states._id",
            "category_states.user_id",
            "category_states.synced",
            "category_states.mobile_created_at",
            "category_states.category_id",
            "category_states.category_status_id",
            "category_states.number",
            "category_states.longest_streak",
    };

    @Expose
    private int category_id;

    @Expose
    private int category_status_id;

    @Expose
    private int number;

    @Expose
    private int longest_streak;

    /**
     * Unparcels through the private parcel constructor.
     */
    public static final Parcelable.Creator<CategoryState> CREATOR = new Parcelable.Creator<CategoryState>() {
        @Override
        public CategoryState createFromParcel(Parcel in) {
            return new CategoryState(in);
        }

        @Override
        public CategoryState[] newArray(int size) {
            return new CategoryState[size];
        }
    };

    /**
     * All four own fields start at 0 until set.
     */
    public CategoryState() {
    }

    public CategoryState(Cursor cursor) {
        super(cursor);

        int index;

        // Columns are found by bare name; a cursor whose projection lacks one leaves that field at
        // 0, so a partial projection gives a partial object rather than an error.
        index = cursor.getColumnIndex("category_id");
        if (index != -1) {
            category_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("category_status_id");
        if (index != -1) {
            category_status_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("number");
        if (index != -1) {
            number = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("longest_streak");
        if (index != -1) {
            longest_streak = cursor.getInt(index);
        }
    }

    /**
     * Reads after the BaseState part, in the order writeToParcel writes; a change to one method
     * needs the same change in the other.
     */
    private CategoryState(Parcel in) {
        super(in);
        category_id = in.readInt();
        category_status_id = in.readInt();
        number = in.readInt();
        longest_streak = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(category_id);
        dest.writeInt(category_status_id);
        dest.writeInt(number);
        dest.writeInt(longest_streak);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.CategoryStates.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // The base columns come first; the four own values go under the names the cursor
        // constructor reads, so these fields read back unchanged from a row written with them.
        ContentValues values = super.getContentValues();
        values.put("category_id", category_id);
        values.put("category_status_id", category_status_id);
        values.put("number", number);
        values.put("longest_streak", longest_streak);
        return values;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int categoryId) {
        this.category_id = categoryId;
    }

    public int getCategoryStatusId() {
        return category_status_id;
    }

    public void setCategoryStatusId(int categoryStatusId) {
        this.category_status_id = categoryStatusId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public void setLongestStreak(int longestStreak) {
        this.longest_streak = longestStreak;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base fields are compared first, so states that differ only in BaseState fields are
        // unequal too.
        if (!super.equals(o)) return false;
        CategoryState that = (CategoryState) o;
        return category_id == that.category_id &&
                category_status_id == that.category_status_id &&
                number == that.number &&
                longest_streak == that.longest_streak;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, plus the base hash, so equal states give equal
        // hashes.
        return Objects.hash(super.hashCode(), category_id, category_status_id, number, longest_streak);
    }
}
