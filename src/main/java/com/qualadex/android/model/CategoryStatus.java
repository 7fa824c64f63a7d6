package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Locale;

/**
 * Process-wide ids of the category statuses, read once from category_statuses by name:
 * "not_started", "in_progress" and "completed". Names are compared without case, with spaces read
 * as underscores, so "Not Started" matches too. A status the table does not hold keeps the id 0.
 */
public class CategoryStatus {

    private static CategoryStatus sInstance;

    public int notStarted;
    public int inProgress;
    public int completed;

    private CategoryStatus() {
    }

    public static synchronized CategoryStatus getInstance(@NonNull Context context) {
        if (sInstance == null) {
            CategoryStatus categoryStatus = new CategoryStatus();

            Cursor cursor = context.getContentResolver().query(DatabaseContract.CategoryStatuses.CONTENT_URI,
                    null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CategoryStatusAsset asset = new CategoryStatusAsset(cursor);
                    String name = asset.getName() != null ?
                            asset.getName().trim().toLowerCase(Locale.US).replace(' ', '_') : "";
                    switch (name) {
                        case "not_started":
                            categoryStatus.notStarted = asset.getId();
                            break;
                        case "in_progress":
                            categoryStatus.inProgress = asset.getId();
                            break;
                        case "completed":
                            categoryStatus.completed = asset.getId();
                            break;
                    }
                }
                cursor.close();
            }

            Debug.v("notStarted: %d, inProgress: %d, completed: %d", categoryStatus.notStarted,
                    categoryStatus.inProgress, categoryStatus.completed);
            sInstance = categoryStatus;
        }
        return sInstance;
    }
}
