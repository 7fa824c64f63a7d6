/*
 * Represents one key and value of the user's profile as a user_profile_states row, with the
 * display name of its configuration from a join. It is read from a Cursor or a Parcel and saved by
 * getContentValues, which writes only the key and the value. Two helpers read the text value as a
 * date or a whole number. Both fall back to null or 0 for empty or unreadable text.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.Utils;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * One key and value of the user's profile (a user_profile_states row), e.g. the study goal or an
 * exam date. The key is a user_profile_configuration column name; the configuration gives the
 * entry's display name. The table has no mobile_created_at.
 */
public class UserProfileStateEntry extends BaseState {

    /**
     * The entry's columns and its configuration's display name, for the
     * UserProfileStateEntries URIs, whose query joins user_profile_configuration.
     */
    public static final String[] PROJECTION = {
            "user_profile_states._id",
            "user_profile_states.user_id",
            "user_profile_states.synced",
            "user_profile_states.key",
            "user_profile_states.value",
            "user_profile_configuration.display_name",
    };

    @Expose
    private String key;

    @Expose
    private String value;

    /**
     * From the entry's configuration; not stored in user_profile_states.
     */
    private String display_name;

    public static final Parcelable.Creator<UserProfileStateEntry> CREATOR = new Parcelable.Creator<UserProfileStateEntry>() {
        @Override
        public UserProfileStateEntry createFromParcel(Parcel in) {
            return new UserProfileStateEntry(in);
        }

        @Override
        public UserProfileStateEntry[] newArray(int size) {
            return new UserProfileStateEntry[size];
        }
    };

    public UserProfileStateEntry() {
    }

    /**
     * With PROJECTION the cursor holds the configuration's display_name next to the entry's own
     * columns, and each is read by plain name.
     */
    public UserProfileStateEntry(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("key");
        if (index != -1) {
            key = cursor.getString(index);
        }

        index = cursor.getColumnIndex("value");
        if (index != -1) {
            value = cursor.getString(index);
        }

        // A cursor without the join has no such column, and display_name stays null.
        index = cursor.getColumnIndex("display_name");
        if (index != -1) {
            display_name = cursor.getString(index);
        }
    }

    /**
     * Reads in the order writeToParcel writes, after the superclass's part.
     */
    private UserProfileStateEntry(Parcel in) {
        super(in);
        key = in.readString();
        value = in.readString();
        display_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(display_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserProfileStateEntries.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // user_profile_states has no mobile_created_at column.
        values.remove("mobile_created_at");
        // display_name is not put, as it belongs to user_profile_configuration.
        values.put("key", key);
        values.put("value", value);
        return values;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayName() {
        return display_name;
    }

    /**
     * The value read as an ISO 8601 date ("yyyy-MM-dd" or "yyyy-MM-dd'T'HH:mm:ss") in the device's
     * time zone; null when it is empty or not such a date.
     */
    @Nullable
    public Date getValueAsDate() {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the parser.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // A null Calendar from the parser, for text it cannot read, is passed on as null.
        Calendar calendar = Utils.parseISO8601StringAsCalendar(value, false);
        return calendar != null ? calendar.getTime() : null;
    }

    /**
     * The value read as a whole number; 0 when it is empty or not a number.
     */
    public int getValueAsInt() {
        // Null and "" give 0, the same result as a stored "0".
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // trim lets " 12 " give 12. Text such as "12.5", "abc" or "3000000000" (beyond int
            // range) throws NumberFormatException and yields 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        UserProfileStateEntry that = (UserProfileStateEntry) o;
        // display_name counts too, so an entry read with the join differs from the same row read
        // without it.
        return Objects.equals(key, that.key) &&
                Objects.equals(value, that.value) &&
                Objects.equals(display_name, that.display_name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), key, value, display_name);
    }
}
