/*
 * Gson asks shouldSkipField for each field it writes, and only the ExcludeSerialization annotation
 * decides the answer. shouldSkipClass always returns false, so no whole type is ever skipped.
 */
package com.qualadex.android.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.qualadex.android.annotation.ExcludeSerialization;

/**
 * Leaves out of the written JSON every field marked with {@link ExcludeSerialization}. Register it
 * with GsonBuilder.addSerializationExclusionStrategy, so the fields are still read from JSON.
 */
public class SerializationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(ExcludeSerialization.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
