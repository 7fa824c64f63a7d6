package com.qualadex.android.assistant

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

object Assistant {

    const val TAG = "Assistant"

    /**
     * A filter either tests one property with operator and value, or groups child filters under
     * operator; both may be null, so readers must handle either shape.
     */
    @Serializable
    data class EventFilter(
        val property: String? = null,
        val operator: String,
        val value: JsonElement? = null,
        val filters: List<EventFilter>? = null
    )

    @Serializable
    data class Notification(
        val id: Int? = null,
        val enabled: Boolean? = null,
        val paid_user: Boolean? = null,
        val free_user: Boolean? = null,
        val prompt: String? = null,
        val hour_of_day: Int? = null,
        val delay_hours: Int? = null,
        val repeat_count: Int? = null,
        val instructions: String? = null,
        val show_notification: Boolean? = null,
        val show_in_app_message: Boolean? = null
    ) {
        fun isEnabled(): Boolean {
            val enabled = enabled
            // A null enabled counts as disabled, so a notification must opt in explicitly.
            if (enabled != true) {
                return false
            }

            // Enabled only when the prompt is non-null and non-empty; adding fields to this list
            // makes each of them required too.
            return listOf(prompt).all { !it.isNullOrEmpty() }
        }

    }

    /**
     * Every field is optional so slides missing any key still deserialize.
     */
    @Serializable
    data class Slide(
        val id: String? = null,
        val _rank: Int? = null,
        val _name: String? = null,
        val type: String? = null,
        val body: String? = null,
        val title: String? = null,
        val subtitle: String? = null,
        val picture: String? = null,
        val prompt: String? = null,
        val buttons: List<Button>? = null,
        val options: List<Option>? = null,
        val buttonText: String? = null,
        val exclusiveId: String? = null,
        val defaultAnswer: String? = null
    )

}
