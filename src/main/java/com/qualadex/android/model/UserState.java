/*
 * Maps the user_states row between a cursor, ContentValues and a Parcel, adding only
 * longest_streak to what BaseState handles. The Cursor constructor reads it, getContentValues
 * writes it for UserStates.CONTENT_URI, and the parcel carries it after the base fields; Gson sets
 * it from the API.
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
 * The user's overall state: the longest streak of correct answers. user_states holds one row per
 * user.
 */
@Api(path = "user_states")
public class UserState extends BaseState {

    @Expose
    private int longest_streak;

    public static final Parcelable.Creator<UserState> CREATOR = new Parcelable.Creator<UserState>() {
        @Override
        public UserState createFromParcel(Parcel in) {
            return new UserState(in);
        }

        @Override
        public UserState[] newArray(int size) {
            return new UserState[size];
        }
    };

    public UserState() {
    }

    /**
     * The base constructor reads the shared columns first; a cursor without longest_streak leaves
     * it at 0.
     */
    public UserState(Cursor cursor) {
        super(cursor);

        int index = cursor.getColumnIndex("longest_streak");
        if (index != -1) {
            longest_streak = cursor.getInt(index);
        }
    }

    /**
     * Must read in the order writeToParcel writes: base fields first, then longest_streak.
     */
    private UserState(Parcel in) {
        super(in);
        longest_streak = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(longest_streak);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserStates.CONTENT_URI;
    }

    /**
     * Keeps every base column and adds longest_streak, so a write sets all of them from this
     * object.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("longest_streak", longest_streak);
        return values;
    }

    public int getLongestStreak() {
        return longest_streak;
    }

    public void setLongestStreak(int longestStreak) {
        this.longest_streak = longestStreak;
    }

    /**
     * Equal only to an object of exactly the same class with equal base fields and the same
     * streak; an instance of a subclass is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        UserState that = (UserState) o;
        return longest_streak == that.longest_streak;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), longest_streak);
    }
}
