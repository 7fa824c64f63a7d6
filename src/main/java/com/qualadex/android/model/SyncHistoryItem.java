/*
 * Carries the sync state of one content type between the sync_history table and the sync code. It
 * is either built fresh for a type that has no row, or read from a Cursor row. numOfInserts is
 * never read from the cursor; it is filled in after a content sync.
 */
package com.qualadex.android.model;

import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * One row of sync_history: the content type named by asset_uri (the simple class name of a model
 * in this package), the sync watermark in seconds and whether the type syncs first.
 */
public class SyncHistoryItem {

    public String asset_uri;

    /**
     * The last updated at time the server sent for this type, in seconds; 0 before the first sync.
     */
    public long updated_at;

    public boolean priority;

    /**
     * How many rows the last content sync of this type inserted. Not stored.
     */
    public int numOfInserts;

    /**
     * A type that has no history row yet.
     */
    public SyncHistoryItem(@NonNull String assetUri) {
        // Only the name is set, so priority stays false and updated_at stays 0.
        asset_uri = assetUri;
    }

    /**
     * Reads a sync_history row; a missing column leaves the field at its default.
     */
    public SyncHistoryItem(@NonNull Cursor cursor) {
        // One index variable is reused for every column; -1 from getColumnIndex means the
        // projection lacks that column.
        int index;

        index = cursor.getColumnIndex("asset_uri");
        if (index != -1) {
            asset_uri = cursor.getString(index);
        }

        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }

        index = cursor.getColumnIndex("priority");
        if (index != -1) {
            // Priority is stored as an integer, and only the value 1 reads as true; 0, 2 and NULL
            // all give false.
            priority = cursor.getInt(index) == 1;
        }
    }
}
