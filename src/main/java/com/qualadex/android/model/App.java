package com.qualadex.android.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;

/**
 * Holds one process-wide AppAsset that is loaded lazily from the database cache.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class App {

    // Class Variables
    private static AppAsset sInstance;

    // Clears the cache so that the next getInstance reads the database again. It is not
    // synchronized with getInstance.
    public static void destroy() {
        Debug.v();
        sInstance = null;
    }

    // Synchronized so that concurrent first calls trigger only one database load. The method never
    // returns null: it falls back to an empty AppAsset.
    public static synchronized AppAsset getInstance(@NonNull Context context) {
        Debug.v();

        // If sInstance is null reload
        if (sInstance == null) {
            // Synchronously load the data from the database cache
            sInstance = AssetHelper.loadAppAsset(context.getContentResolver(), 25);

            // If null then create new instance
            if (sInstance == null) {
                // The empty fallback is cached as well, so later calls do not retry the database
                // until destroy is called.
                sInstance = new AppAsset();
            }
        }

        return sInstance;
    }

}
