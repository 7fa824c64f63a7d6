/*
 * Represents one user profile field's configuration: its database row, its JSON and its Parcel.
 * PROJECTION names the columns with their table because the URIs' query joins classifications. The
 * Cursor constructor then reads them by plain name after the superclass reads its own columns. The
 * JSON name "order" is stored as sort_order.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

/**
 * Row of the user_profile_configuration table: one field of the user profile, named by the key
 * (user_profile_column_name) under which the user's value is stored, with its display name, data
 * type, position and the classification it belongs to.
 */
@Api(path = "user_profile_configuration")
public class UserProfileConfigurationAsset extends BaseAsset {

    /**
     * The configuration's columns, for the user_profile_configuration URIs (by id and by column
     * name), which join classifications.
     */
    public static final String[] PROJECTION = new String[]{
            "user_profile_configuration.id",
            "user_profile_configuration.display_name",
            "user_profile_configuration.user_profile_column_name",
            "user_profile_configuration.classification_id",
            "user_profile_configuration.data_type",
            "user_profile_configuration.sort_order",
    };

    /**
     * The label of the field; UserProfileStateEntry's projection reads this column to name an
     * entry.
     */
    @Expose
    private String display_name;
    /**
     * The key under which the user's value is stored, which a UserProfileStateEntry carries as its
     * key.
     */
    @Expose
    private String user_profile_column_name;
    /**
     * 0 when the cursor lacks the column.
     */
    @Expose
    private int classification_id;
    @Expose
    private String data_type;
    /**
     * Sent as "order" and stored in the sort_order column, as ORDER is an SQL keyword.
     */
    @Expose
    @SerializedName("order")
    private int sort_order;

    public static final Parcelable.Creator<UserProfileConfigurationAsset> CREATOR = new Parcelable.Creator<UserProfileConfigurationAsset>() {
        @Override
        public UserProfileConfigurationAsset createFromParcel(Parcel in) {
            return new UserProfileConfigurationAsset(in);
        }

        @Override
        public UserProfileConfigurationAsset[] newArray(int size) {
            return new UserProfileConfigurationAsset[size];
        }
    };

    public UserProfileConfigurationAsset() {
    }

    public UserProfileConfigurationAsset(Cursor cursor) {
        // The superclass reads its own columns, such as the id, before these.
        super(cursor);

        int index;

        // A column missing from the cursor leaves its field null or 0.
        index = cursor.getColumnIndex("display_name");
        if (index != -1) display_name = cursor.getString(index);

        index = cursor.getColumnIndex("user_profile_column_name");
        if (index != -1) user_profile_column_name = cursor.getString(index);

        index = cursor.getColumnIndex("classification_id");
        if (index != -1) classification_id = cursor.getInt(index);

        index = cursor.getColumnIndex("data_type");
        if (index != -1) data_type = cursor.getString(index);

        index = cursor.getColumnIndex("sort_order");
        if (index != -1) sort_order = cursor.getInt(index);
    }

    private UserProfileConfigurationAsset(Parcel in) {
        // Reads in the order writeToParcel writes, after the superclass's part.
        super(in);
        display_name = in.readString();
        user_profile_column_name = in.readString();
        classification_id = in.readInt();
        data_type = in.readString();
        sort_order = in.readInt();
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserProfileConfigurations.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // Builds on the superclass's values and adds the five configuration columns; it removes
        // nothing, unlike the state classes.
        ContentValues values = super.getContentValues();
        values.put("display_name", display_name);
        values.put("user_profile_column_name", user_profile_column_name);
        values.put("classification_id", classification_id);
        values.put("data_type", data_type);
        values.put("sort_order", sort_order);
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
        dest.writeString(user_profile_column_name);
        dest.writeInt(classification_id);
        dest.writeString(data_type);
        dest.writeInt(sort_order);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        UserProfileConfigurationAsset that = (UserProfileConfigurationAsset) o;
        // Compares the five configuration fields after the superclass's fields.
        return classification_id == that.classification_id &&
                sort_order == that.sort_order &&
                Objects.equals(display_name, that.display_name) &&
                Objects.equals(user_profile_column_name, that.user_profile_column_name) &&
                Objects.equals(data_type, that.data_type);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares.
        return Objects.hash(super.hashCode(), display_name, user_profile_column_name, classification_id, data_type, sort_order);
    }
}
