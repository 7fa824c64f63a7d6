/*
 * Caches, for the whole process, the ids of the three category statuses, looking them up by name
 * in category_statuses the first time getInstance is called. Later calls return the same object
 * without touching the database, so changes made to the table after that first call are not seen.
 */
package com.qualadex.android.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Map;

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

    /**
     * Synchronized so that two threads calling at once do not both read the table; the instance is
     * stored only after all three ids are set, so no caller sees it half filled.
     */
    public static synchronized CategoryStatus getInstance(@NonNull Context context) {
        if (sInstance == null) {
            CategoryStatus categoryStatus = new CategoryStatus();

            Map<String, Integer> ids = BaseStatusAsset.readIdsByName(context,
                    DatabaseContract.CategoryStatuses.CONTENT_URI, CategoryStatusAsset::new);
            // getOrDefault leaves 0 for a name the table does not hold.
            categoryStatus.notStarted = ids.getOrDefault("not_started", 0);
            categoryStatus.inProgress = ids.getOrDefault("in_progress", 0);
            categoryStatus.completed = ids.getOrDefault("completed", 0);

            Debug.v("notStarted: %d, inProgress: %d, completed: %d", categoryStatus.notStarted,
                    categoryStatus.inProgress, categoryStatus.completed);
            sInstance = categoryStatus;
        }
        return sInstance;
    }
}
