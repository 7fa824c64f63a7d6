/*
 * Wraps one Gson instance that reads and writes models under the Expose and exclusion rules. The
 * static methods parse single records, list responses and model JSON, and need no instance. The
 * single instance from getInstance exists only to queue state saves on one background thread,
 * using the application context. createAssetsFromResponse folds the three accepted JSON shapes
 * into one ResponseData holding a page of assets and a total count.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.SerializationExclusionStrategy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds models from the JSON the service and the product vars hold, writes models back to JSON,
 * and saves states in the background.
 *
 * Only fields marked with Expose are read and written; fields marked with ExcludeSerialization are
 * read but not written.
 *
 * A list response is a JSON object whose "assets" array holds the records of one page and whose
 * "totalRecords" number is the count of records over all pages:
 * <pre>
 * {
 *     "totalRecords": 250,
 *     "assets": [ {...}, {...} ]
 * }
 * </pre>
 * A bare JSON array is read as a single page holding all records, and any other JSON object as a
 * single record.
 */
public class AssetFactory {

    /**
     * Shared by every call; Gson instances can be used from several threads at once.
     */
    private static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .addSerializationExclusionStrategy(new SerializationExclusionStrategy())
            .create();

    /**
     * Created lazily on the first getInstance call; the synchronized method keeps two threads from
     * creating two instances.
     */
    private static AssetFactory sInstance;

    private final Context mContext;

    /**
     * One thread, so states are saved in the order their tasks were started.
     */
    private final ExecutorService mStateExecutor = Executors.newSingleThreadExecutor();

    private AssetFactory(@NonNull Context context) {
        // The application context is kept, so a passed Activity is not held for the life of the
        // process.
        mContext = context.getApplicationContext();
    }

    @NonNull
    public static synchronized AssetFactory getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new AssetFactory(context);
        }
        return sInstance;
    }

    /**
     * Saves the state for the active user on a background thread. A failed save is logged.
     */
    public void startStateTask(@NonNull final BaseState state) {
        // Catching here logs the failure instead of handing it to the thread's uncaught handler,
        // and later saves keep running in order.
        mStateExecutor.execute(() -> {
            try {
                AssetHelper.saveState(mContext, state);
            } catch (Exception e) {
                Debug.e(e);
            }
        });
    }

    /**
     * Parses one model from a JSON object. Returns null for null JSON.
     */
    @Nullable
    public static <T> T createAssetFromResponse(@NonNull Class<T> tClass, @Nullable String json) {
        // Malformed JSON throws from Gson; it is not caught here.
        return GSON.fromJson(json, tClass);
    }

    /**
     * Parses a list response, see the class description. Null or empty JSON gives no assets and a
     * total of 0.
     */
    @NonNull
    public static <T> ResponseData<T> createAssetsFromResponse(@NonNull Class<T> tClass, @Nullable String json) {
        ResponseData<T> responseData = new ResponseData<>();
        // An empty string parses to JsonNull, which matches neither branch below, so it also gives
        // an empty result.
        if (json == null) {
            return responseData;
        }

        JsonElement root = JsonParser.parseString(json);
        if (root.isJsonArray()) {
            addAssets(responseData, tClass, root.getAsJsonArray());
            // A bare array of three records gives three assets and a total of 3.
            responseData.totalRecords = responseData.assets.size();
        } else if (root.isJsonObject()) {
            JsonObject object = root.getAsJsonObject();
            JsonElement assets = object.get("assets");
            if (assets != null && assets.isJsonArray()) {
                addAssets(responseData, tClass, assets.getAsJsonArray());
                JsonElement totalRecords = object.get("totalRecords");
                // A missing or null totalRecords falls back to the page size: {"assets":[a,b]}
                // gives a total of 2; a non-numeric value makes getAsInt throw.
                responseData.totalRecords = (totalRecords != null && !totalRecords.isJsonNull())
                        ? totalRecords.getAsInt()
                        : responseData.assets.size();
            } else {
                // An object whose "assets" is missing or is not an array, a string for instance,
                // is read as one record with a total of 1.
                responseData.assets.add(GSON.fromJson(object, tClass));
                responseData.totalRecords = 1;
            }
        }
        return responseData;
    }

    /**
     * Writes a model as JSON.
     */
    @NonNull
    public static String createJsonFromAsset(@Nullable Object asset) {
        return GSON.toJson(asset);
    }

    private static <T> void addAssets(@NonNull ResponseData<T> responseData, @NonNull Class<T> tClass, @NonNull JsonArray array) {
        // Each element is parsed on its own; a JSON null element adds a null entry.
        for (JsonElement element : array) {
            responseData.assets.add(GSON.fromJson(element, tClass));
        }
    }
}
