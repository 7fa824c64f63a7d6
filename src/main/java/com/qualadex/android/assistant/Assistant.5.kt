package com.qualadex.android.assistant

import android.content.Context
import androidx.preference.PreferenceManager
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.qualadex.android.ApptimizeHelper
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.NotificationHelper
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.analytics.Analytics
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeParseException
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive

class Assistant {
    companion object {
        private var config: Config? = null

        /**
         * Every filter in the list must pass, so the list is an implicit AND. An empty or null
         * list matches everything, and an unknown operator fails the whole match. Each operator
         * except exists, not_exists, is_null and is_not_null fails when the property is absent or
         * null, so a negated operator such as not_equals also returns false for a missing
         * property.
         */
        fun propertiesMatchFilters(properties: Map<String, Any?>, filters: List<EventFilter>?): Boolean {
            if (filters.isNullOrEmpty()) {
                return true
            }

            for (filter in filters) {
                // Operator names are compared case-insensitively, so "Equals" and "EQUALS" behave
                // like "equals". Each branch dereferences filter.property with !!, so any operator
                // other than and, or and not throws if the property name is null.
                when (filter.operator.lowercase(Locale.getDefault())) {
                    "equals" -> {
                        val actualValue = properties[filter.property!!] ?: return false
                        val filterValue = parseJsonElement(filter.value)
                        // The comparison uses Kotlin equality on the parsed value, so the types
                        // must line up. A property stored as the String "5" does not equal a
                        // filter value that parsed to a number 5.
                        if (actualValue != filterValue) {
                            return false
                        }
                    }
                    "not_equals" -> {
                        val actualValue = properties[filter.property!!] ?: return false
                        val filterValue = parseJsonElement(filter.value)
                        if (actualValue == filterValue) {
                            return false
                        }
                    }
                    "in" -> {
                        val actualValue = properties[filter.property!!] ?: return false
                        val values = filter.value
                        if (values is JsonArray) {
                            // JSON elements that parse to null are dropped, so a null inside the
                            // array can never match.
                            val filterValues = values.mapNotNull { parseJsonElement(it) }
                            if (!filterValues.contains(actualValue)) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "not_in" -> {
                        val actualValue = properties[filter.property!!] ?: return false
                        val values = filter.value
                        if (values is JsonArray) {
                            val filterValues = values.mapNotNull { parseJsonElement(it) }
                            if (filterValues.contains(actualValue)) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "one_of" -> {
                        val actualValue = properties[filter.property!!] ?: return false
                        val values = filter.value
                        if (values is JsonArray) {
                            val filterValues = values.mapNotNull { parseJsonElement(it) }
                            if (!filterValues.contains(actualValue)) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "contains" -> {
                        val actualValue = properties[filter.property!!] ?: return false
                        val value = parseJsonElement(filter.value)
                        // For strings this is a substring test. For lists it is a membership test.
                        // Any other property type fails.
                        if (actualValue is String) {
                            if (value !is String || !actualValue.contains(value)) {
                                return false
                            }
                        } else if (actualValue is List<*>) {
                            if (!actualValue.contains(value)) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "not_contains" -> {
                        val actualValue = properties[filter.property!!] ?: return false
                        val value = parseJsonElement(filter.value)
                        if (actualValue is String) {
                            // A filter value that is not a String cannot exclude a String
                            // property, so that case passes.
                            if (value is String && actualValue.contains(value)) {
                                return false
                            }
                        } else if (actualValue is List<*>) {
                            // A null filter value never excludes anything from a list property.
                            if (value != null && actualValue.contains(value)) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "starts_with" -> {
                        val actualValue = properties[filter.property!!] ?: return false
                        val value = parseJsonElement(filter.value)
                        if (actualValue is String && value is String) {
                            if (!actualValue.startsWith(value)) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "ends_with" -> {
                        val actualValue = properties[filter.property!!] ?: return false
                        val value = parseJsonElement(filter.value)
                        if (actualValue is String && value is String) {
                            if (!actualValue.endsWith(value)) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "regex_match" -> {
                        val actualValue = properties[filter.property!!] ?: return false
                        val pattern = parseJsonElement(filter.value)
                        if (actualValue is String && pattern is String) {
                            // An invalid pattern makes the filter fail instead of throwing.
                            val regex = try {
                                Regex(pattern)
                            } catch (e: Exception) {
                                return false
                            }
                            // regex_match needs the whole string to match, while not_matches fails
                            // on any partial match. For example, with the pattern "ab", the value
                            // "xaby" fails regex_match and also fails not_matches.
                            if (!regex.matches(actualValue)) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "not_matches" -> {
                        val actualValue = properties[filter.property!!] ?: return false
                        val pattern = parseJsonElement(filter.value)
                        if (actualValue is String && pattern is String) {
                            val regex = try {
                                Regex(pattern)
                            } catch (e: Exception) {
                                return false
                            }
                            if (regex.containsMatchIn(actualValue)) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "greater_than" -> {
                        val actualValue = properties[filter.property!!] ?: return false
                        val value = parseJsonElement(filter.value)
                        if (actualValue is Number && value is Number) {
                            // Both sides are widened to Double, so an Int property compares
                            // correctly with a decimal filter value. The comparison is strict, so
                            // equal values fail.
                            if (actualValue.toDouble() <= value.toDouble()) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "less_than" -> {
                        val actualValue = properties[filter.property!!] ?: return false
                        val value = parseJsonElement(filter.value)
                        if (actualValue is Number && value is Number) {
                            if (actualValue.toDouble() >= value.toDouble()) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "between" -> {
                        val actualValue = properties[filter.property!!] ?: return false
                        val range = filter.value
                        if (actualValue is Number && range is JsonObject) {
                            val min = range["min"]?.jsonPrimitive?.doubleOrNull
                            val max = range["max"]?.jsonPrimitive?.doubleOrNull
                            // Both bounds are required. A missing or non-numeric min or max fails
                            // the filter.
                            if (min == null || max == null) {
                                return false
                            }
                            val value = actualValue.toDouble()
                            // Both bounds are inclusive, so with min 1 and max 5, the values 1 and
                            // 5 pass and 5.5 fails.
                            if (value < min || value > max) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "exists" -> {
                        // Only the key has to be present. A key mapped to null still counts as
                        // existing.
                        if (!properties.containsKey(filter.property!!)) {
                            return false
                        }
                    }
                    "not_exists" -> {
                        if (properties.containsKey(filter.property!!)) {
                            return false
                        }
                    }
                    "is_null" -> {
                        // A missing key counts as null here, so is_null passes for both absent and
                        // null-valued properties.
                        if (properties.containsKey(filter.property!!) && properties[filter.property!!] != null) {
                            return false
                        }
                    }
                    "is_not_null" -> {
                        if (!properties.containsKey(filter.property!!) || properties[filter.property!!] == null) {
                            return false
                        }
                    }
                    "date_before" -> {
                        val dateValue = properties[filter.property!!] ?: return false
                        // Both sides must be ISO-8601 instants such as "2020-01-02T03:04:05Z". A
                        // date with no time or zone fails to parse, and that makes the filter
                        // return false.
                        val compareValue = parseJsonElement(filter.value)?.toString()
                        if (dateValue is String && compareValue != null) {
                            try {
                                val date = Instant.parse(dateValue)
                                val compareDate = Instant.parse(compareValue)
                                if (!date.isBefore(compareDate)) {
                                    return false
                                }
                            } catch (e: DateTimeParseException) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "date_after" -> {
                        val dateValue = properties[filter.property!!] ?: return false
                        val compareValue = parseJsonElement(filter.value)?.toString()
                        if (dateValue is String && compareValue != null) {
                            try {
                                val date = Instant.parse(dateValue)
                                val compareDate = Instant.parse(compareValue)
                                if (!date.isAfter(compareDate)) {
                                    return false
                                }
                            } catch (e: DateTimeParseException) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "date_on" -> {
                        val dateValue = properties[filter.property!!] ?: return false
                        val compareValue = parseJsonElement(filter.value)?.toString()
                        if (dateValue is String && compareValue != null) {
                            try {
                                // Both instants are reduced to their UTC calendar date, not the
                                // device's local date. For example, 23:30Z and 00:10Z on the next
                                // day count as different days.
                                val date = Instant.parse(dateValue).atZone(ZoneOffset.UTC).toLocalDate()
                                val compareDate = Instant.parse(compareValue).atZone(ZoneOffset.UTC).toLocalDate()
                                if (date != compareDate) {
                                    return false
                                }
                            } catch (e: DateTimeParseException) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "and" -> {
                        // A group operator with no child filters always fails, which is different
                        // from the top-level empty-list case that returns true.
                        if (filter.filters.isNullOrEmpty() || !propertiesMatchFilters(properties, filter.filters)) {
                            return false
                        }
                    }
                    "or" -> {
                        // Each child is tested on its own, so "or" passes when at least one child
                        // matches.
                        if (filter.filters.isNullOrEmpty() || filter.filters.all { !propertiesMatchFilters(properties, listOf(it)) }) {
                            return false
                        }
                    }
                    "not" -> {
                        // "not" fails if any child matches, so it passes only when none of them
                        // do.
                        if (filter.filters.isNullOrEmpty() || filter.filters.any { propertiesMatchFilters(properties, listOf(it)) }) {
                            return false
                        }
                    }
                    else -> return false
                }
            }

            return true
        }

        fun saveInstructionHash(context: Context, hash: String) {
            val prefs = context.getSharedPreferences(
                "Assistant",
                Context.MODE_PRIVATE
            )
            // The write is asynchronous through apply(), so a reader in the same process sees the
            // new value, but the disk write can still be pending.
            prefs.edit().putString("instruction_hash", hash).apply()
        }

        fun saveLastResponseId(context: Context, responseId: String) {
            val prefs = context.getSharedPreferences(
                "Assistant",
                Context.MODE_PRIVATE
            )
            prefs.edit().putString("last_response_id", responseId).apply()
        }

        fun trackEvent(
            context: Context,
            event: String?,
            props: Map<String, String>?
        ) {
            Debug.v("event: %s, props: %s", event, props)

            try {
                if (!ApptimizeHelper.isAssistantEnabled(context)) {
                    Debug.v("Assistant is not enabled in AB test")
                    return
                }

                // Events are processed off the caller's thread. An exception inside the coroutine
                // is not caught by the surrounding try, which only covers the enablement check and
                // the launch itself.
                GlobalScope.launch {
                    trackEventCoroutine(event, props, context)
                }
            } catch (exception: Exception) {
                Debug.v("ERROR: %s", exception)
                val eventName = context.getString(R.string.event_ai_assistant_error)
                val propsMap = HashMap<String, String>()
                propsMap[context.getString(R.string.property_value)] = exception.toString()
                Analytics.trackEvent(context, eventName, propsMap)
            }
        }

        @JvmStatic
        fun scheduleAssistantWorker(applicationContext: Context) {
            Debug.v()

            if (!ApptimizeHelper.isAssistantEnabled(applicationContext)) {
                Debug.v("Assistant is not enabled in AB test")
                return
            }

            if (!NotificationHelper.isAssistantChannelEnabled(applicationContext)) {
                Debug.v("Assistant notifications are not enabled")
                return
            }

            if (!hasNotifications()) {
                Debug.v("Assistant notification config is not setup")
                return
            }

            // Setup stops silently when there is no config or its notification list is null.
            val config = getConfig() ?: return
            for (notification in config.notifications ?: return) {
                val workManager = WorkManager.getInstance(applicationContext)
                // Existing work for this notification is always cancelled first. A notification
                // that is now disabled, over its repeat count or aimed at the wrong user type
                // therefore loses any work it had already scheduled.
                workManager.cancelUniqueWork("AssistantWorker_${notification.id}")

                val enabled = notification.isEnabled()
                Debug.v("enabled: %b", enabled)

                if (!notification.isEnabled()) {
                    continue
                } else if (notification.id == null || notification.id == 0) {
                    Debug.v("Notification id is not valid")
                    continue
                }

                val repeatCount = notification.repeat_count
                if (repeatCount != null) {
                    val count = getMessageIdCount(applicationContext, notification.id, "type_notification")
                    Debug.v("Notification id: %d, count: %d", notification.id, count)
                    // A repeat_count of zero or less disables the notification. Without a
                    // repeat_count there is no limit on how often it shows.
                    if (repeatCount <= 0 || count >= repeatCount) {
                        Debug.v("Skipping notification as it has been shown %d times", count)
                        continue
                    }
                }

                val activeUser = UserHelper.getActiveUser(applicationContext)
                val paidUser = AssetHelper.loadUser(applicationContext, activeUser)?.isPaid() ?: false
                Debug.v("paidUser: %b", paidUser)
                Debug.v("notification.free_user: %b", notification.free_user)
                // A notification with neither free_user nor paid_user set to true is never
                // scheduled for anyone.
                if (!((notification.free_user == true && !paidUser) ||
                        (notification.paid_user == true && paidUser))
                ) {
                    Debug.v("Skipping notification as it does not match the user's type")
                    continue
                }

                val data = Data.Builder()
                    .putInt("notification_id", notification.id)
                    .build()

                val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

                // Values outside 0..23 fall through to the one-time delay path.
                if (notification.hour_of_day != null && notification.hour_of_day in 0..23) {
                    // Hours until the next occurrence of the configured hour of day
                    val targetHour = notification.hour_of_day
                    // When the target hour equals the current hour, the run is pushed a full 24
                    // hours ahead. For example, at 14:xx with a target of 9, the delay is 9 - 14 +
                    // 24 = 19 hours. The delay counts whole hours from the current hour, so the
                    // minutes already gone in this hour shift the first run later by that much.
                    val duration = if (targetHour > currentHour) {
                        targetHour - currentHour
                    } else {
                        targetHour - currentHour + 24
                    }

                    val durationMillis = TimeUnit.HOURS.toMillis(duration.toLong())
                    // After the first run, the work repeats every 24 hours.
                    val request = PeriodicWorkRequest.Builder(AssistantWorker::class.java, 24, TimeUnit.HOURS)
                        .setInitialDelay(durationMillis, TimeUnit.MILLISECONDS)
                        .setInputData(data)
                        .build()
                    workManager.enqueueUniquePeriodicWork("AssistantWorker_${notification.id}",
                        ExistingPeriodicWorkPolicy.REPLACE, request)
                } else {
                    // Notifications without a valid hour_of_day must have delay_hours set,
                    // otherwise this throws.
                    val delayHours = notification.delay_hours!!
                    val delayMillis = TimeUnit.HOURS.toMillis(delayHours.toLong())
                    val request = OneTimeWorkRequest.Builder(AssistantWorker::class.java)
                        .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                        .setInputData(data)
                        .build()
                    workManager.enqueueUniqueWork(
                        "AssistantWorker_${notification.id}",
                        ExistingWorkPolicy.REPLACE,
                        request
                    )
                }

                Debug.v("AssistantWorker scheduled for notification id: %d", notification.id)

            }
        }

        /**
         * This only writes the setting. It does not schedule or cancel any worker.
         */
        fun setAssistantSettingsEnabled(context: Context, isEnabled: Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("shared_prefs_assistant_settings", isEnabled)
                .apply()
        }

        fun setConfig(config: Config?) {
            this.config = config
        }

    }
}
