/*
 * Turns a request body into JSON through Gson, keeping only @Expose fields, including those of
 * subclasses and of nested objects.
 */
package com.qualadex.android.model.user;

import com.google.gson.GsonBuilder;

/**
 * Base of the request bodies sent to the user endpoints. toString() gives the JSON of the
 * object's @Expose fields, which callers pass as the request body.
 */
public abstract class BaseSerializer {

    /**
     * The JSON of the @Expose fields; null fields are left out.
     */
    @Override
    public String toString() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .toJson(this);
    }

}
