/*
 * Static helpers that each read one Apptimize dynamic variable by the name stored in a string
 * resource. Most of them pass null as the default, so an unset variable comes back as null and the
 * caller keeps its own setting. getAllApptimizeValues calls the other getters again and gathers
 * their non-null results as strings, for reporting. Nothing is cached; each call reads the current
 * value.
 */
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.apptimize.ApptimizeVar;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the Apptimize dynamic variables the app is tested with. Each variable is named by a
 * dynamic_var_* string; where no test sets it, the default given here is returned.
 */
public class ApptimizeHelper {

    /**
     * Preferred purchase order ids keyed by classification id. The default maps the given
     * classification id to the initial value, so without a test the classification's own
     * preferred purchase order is kept.
     */
    @NonNull
    public static Map<String, Integer> getPreferredPOIds(@NonNull Context context,
                                                         @NonNull String classificationId,
                                                         @Nullable Integer initialValue) {
        // A single-entry map; initialValue may be null, and HashMap accepts the null value.
        Map<String, Integer> defaultValue = new HashMap<>();
        defaultValue.put(classificationId, initialValue);
        Map<String, Integer> value = ApptimizeVar.createMapOfIntegers(
                context.getString(R.string.dynamic_var_preferred_purchase_orders), defaultValue).value();
        Debug.v("value: %s", value);
        // value() may return null, in which case the caller gets the default map.
        return value != null ? value : defaultValue;
    }

    /**
     * JSON of the item delivery config ({limit, variant}), or null when no test sets it; null
     * leaves item delivery disabled.
     */
    @Nullable
    public static String getItemDeliveryConfig(@NonNull Context context) {
        return ApptimizeVar.createString(context.getString(R.string.dynamic_var_item_delivery_config), null).value();
    }

    /**
     * Null when no test sets it, so the app's own rate limit setting stays in force.
     */
    @Nullable
    public static Boolean isRateLimitEnabled(@NonNull Context context) {
        return ApptimizeVar.createBoolean(context.getString(R.string.dynamic_var_rate_limit), null).value();
    }

    /**
     * Null when no test sets it, so the app's own cycle length stays in force.
     */
    @Nullable
    public static Integer getRateLimitCycleDay(@NonNull Context context) {
        return ApptimizeVar.createInteger(context.getString(R.string.dynamic_var_rate_limit_cycle_day), null).value();
    }

    /**
     * Null when no test sets it, so the app's own credits per cycle stay in force.
     */
    @Nullable
    public static Integer getRateLimitCycleCredits(@NonNull Context context) {
        return ApptimizeVar.createInteger(context.getString(R.string.dynamic_var_rate_limit_cycle_credits), null).value();
    }

    /**
     * The assistant is off unless a test turns it on.
     */
    public static boolean isAssistantEnabled(@NonNull Context context) {
        Boolean value = ApptimizeVar.createBoolean(context.getString(R.string.dynamic_var_assistant_enabled), false).value();
        // Guards the unboxing, so a null value counts as false.
        return value != null && value;
    }

    /**
     * The values of the variables above, as strings keyed by variable name; variables that have no
     * value are left out. The preferred purchase orders map is given as JSON.
     */
    @NonNull
    public static Map<String, String> getAllApptimizeValues(@NonNull Context context) {
        Map<String, String> values = new HashMap<>();
        // Here the default is an empty map, so no test gives an empty result, and the entry is
        // left out below instead of being reported as the default.
        Map<String, Integer> preferredPOIds = ApptimizeVar.createMapOfIntegers(
                context.getString(R.string.dynamic_var_preferred_purchase_orders), new HashMap<>()).value();
        if (preferredPOIds != null && !preferredPOIds.isEmpty()) {
            // Written as JSON, for example a map of "12" to 3 becomes {"12":3}.
            values.put(context.getString(R.string.dynamic_var_preferred_purchase_orders), new Gson().toJson(preferredPOIds));
        }
        // The getters return null when no test sets their variable, so putIfSet leaves those out;
        // isAssistantEnabled never returns null, so its entry is always present as "true" or
        // "false".
        putIfSet(values, context.getString(R.string.dynamic_var_item_delivery_config), getItemDeliveryConfig(context));
        putIfSet(values, context.getString(R.string.dynamic_var_rate_limit), isRateLimitEnabled(context));
        putIfSet(values, context.getString(R.string.dynamic_var_rate_limit_cycle_day), getRateLimitCycleDay(context));
        putIfSet(values, context.getString(R.string.dynamic_var_rate_limit_cycle_credits), getRateLimitCycleCredits(context));
        putIfSet(values, context.getString(R.string.dynamic_var_assistant_enabled), isAssistantEnabled(context));
        return values;
    }

    private static void putIfSet(@NonNull Map<String, String> values, @NonNull String name, @Nullable Object value) {
        if (value != null) {
            // String.valueOf turns Integer 7 into "7" and Boolean.TRUE into "true".
            values.put(name, String.valueOf(value));
        }
    }
}
