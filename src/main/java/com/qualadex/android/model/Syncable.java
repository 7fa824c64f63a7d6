/*
 * Declares the two getters that identify a model to the service: a numeric id and a type name.
 */
package com.qualadex.android.model;

/**
 * A model that the service knows by id and type name, so that bookmarks, notes and highlights can
 * point at it.
 */
public interface Syncable {

    int getId();

    /**
     * The type name from the class's {@link com.qualadex.android.annotation.AssetType}, or null
     * when the class has none.
     */
    String getType();
}
