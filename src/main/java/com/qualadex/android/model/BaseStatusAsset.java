/*
 * Adds a name to the BaseAsset id of a status row and carries it through the Cursor, Parcel and
 * ContentValues paths after the BaseAsset fields. readIdsByName queries a whole status table
 * through the ContentResolver, builds each row with the caller's reader function, and maps a
 * normalized name to that row's id, so that states can find a status id from its name.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/**
 * Base of the rows of the status tables (category_statuses, flashcard_statuses): a status a state
 * can have, by id and name. The ids are the service's; the states find them by name.
 */
public abstract class BaseStatusAsset extends BaseAsset {

    @Expose
    private String name;

    public BaseStatusAsset() {
    }

    protected BaseStatusAsset(Cursor cursor) {
        super(cursor);

        // A cursor without a name column leaves name null, which readIdsByName then files under
        // the empty key.
        int index = cursor.getColumnIndex("name");
        if (index != -1) {
            name = cursor.getString(index);
        }
    }

    protected BaseStatusAsset(Parcel in) {
        super(in);
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        return values;
    }

    public String getName() {
        return name;
    }

    /**
     * The ids of the rows of a status table by name, the name trimmed, in lower case and with
     * spaces read as underscores; a row without a name is listed under "". Of rows with the same
     * name the last one read counts. Empty when the query gives no cursor.
     */
    @NonNull
    static Map<String, Integer> readIdsByName(@NonNull Context context, @NonNull Uri contentUri,
                                              @NonNull Function<Cursor, ? extends BaseStatusAsset> reader) {
        Map<String, Integer> ids = new HashMap<>();
        // Asks for all columns and rows, with no selection or sort order; query can return null,
        // and then the empty map is returned.
        Cursor cursor = context.getContentResolver().query(contentUri,
                null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BaseStatusAsset asset = reader.apply(cursor);
                // For example, "  In Progress " becomes "in_progress". Only the space character is
                // replaced, not tabs. Locale.US keeps the lower-casing independent of the device
                // language.
                String name = asset.getName() != null ?
                        asset.getName().trim().toLowerCase(Locale.US).replace(' ', '_') : "";
                ids.put(name, asset.getId());
            }
            cursor.close();
        }
        return ids;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        BaseStatusAsset that = (BaseStatusAsset) o;
        // The name is compared null-safely after the BaseAsset fields.
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name);
    }
}
