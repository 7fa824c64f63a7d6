/*
 * Gson calls serialize for each value of a field that uses this adapter. The checks run from null
 * through empty string to zero number, and only a value that passes none of them reaches the
 * context's normal serialization.
 */
package com.qualadex.android.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Field adapter (used with JsonAdapter) that writes an empty string or a zero number as JSON null,
 * so the service receives "no value" rather than "" or 0. Any other value is written as usual.
 * Reading is left to Gson's default handling.
 */
public class EmptyOrZeroValueAsJsonNullSerializer implements JsonSerializer<Object> {

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        if (src == null) {
            return JsonNull.INSTANCE;
        }
        if (src instanceof String && ((String) src).isEmpty()) {
            return JsonNull.INSTANCE;
        }
        // doubleValue lets one test cover every Number type, so 0, 0L, 0.0f and also -0.0 all
        // become null.
        if (src instanceof Number && ((Number) src).doubleValue() == 0) {
            return JsonNull.INSTANCE;
        }
        return context.serialize(src);
    }
}
