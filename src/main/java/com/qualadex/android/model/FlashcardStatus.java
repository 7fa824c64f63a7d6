/*
 * Reads the flashcard status ids once and keeps them in a single shared instance, so other code
 * can compare a state's status id with, for example, FlashcardStatus.getInstance(context).green.
 * getInstance builds the instance under the class lock on first use, and destroy drops it so that
 * the next call reads the table again.
 */
package com.qualadex.android.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Map;

/**
 * Process-wide ids of the flashcard statuses, read once from flashcard_statuses by name:
 * "unanswered", "red" (do not know), "yellow" (somewhat know) and "green" (know). Names are
 * compared without case, with spaces read as underscores. A status the table does not hold keeps
 * the id 0.
 */
public class FlashcardStatus {

    private static FlashcardStatus sInstance;

    public int unanswered;
    public int red;
    public int yellow;
    public int green;

    private FlashcardStatus() {
    }

    /**
     * Clears the cache so that the next getInstance reads the table again, for example after a
     * sync.
     */
    public static void destroy() {
        Debug.v();
        sInstance = null;
    }

    public static synchronized FlashcardStatus getInstance(@NonNull Context context) {
        // Only the first call after start, or after destroy, queries the provider; later calls
        // return the cached object without using the context.
        if (sInstance == null) {
            FlashcardStatus flashcardStatus = new FlashcardStatus();

            Map<String, Integer> ids = BaseStatusAsset.readIdsByName(context,
                    DatabaseContract.FlashcardStatuses.CONTENT_URI, FlashcardStatusAsset::new);
            flashcardStatus.unanswered = ids.getOrDefault("unanswered", 0);
            flashcardStatus.red = ids.getOrDefault("red", 0);
            flashcardStatus.yellow = ids.getOrDefault("yellow", 0);
            flashcardStatus.green = ids.getOrDefault("green", 0);

            Debug.v("unanswered: %d, red: %d, yellow: %d, green: %d", flashcardStatus.unanswered,
                    flashcardStatus.red, flashcardStatus.yellow, flashcardStatus.green);
            // The instance is published only after all four ids are set, so a caller never sees it
            // half filled.
            sInstance = flashcardStatus;
        }
        return sInstance;
    }
}
