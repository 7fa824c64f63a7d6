/*
 * A serializable assistant setup whose events list findEvent searches. A match needs an enabled
 * event with an equal name and, when filters are given, an equal value in the map for every filter
 * the event lists. Example: an event with the filter platform=android matches the map
 * {platform=android, level=2}. Against the map {level=2} it fails, because the missing key gives
 * null, which does not equal "android". A null filters list on the event makes the check pass
 * through the comparison with false.
 */
package com.qualadex.android.assistant

import kotlinx.serialization.Serializable

/**
 * Every field defaults, so partial or empty JSON still decodes.
 */
@Serializable
data class AssistantConfig(
    val id: String? = null,
    val service: String? = AssistantService.OPENAI,
    val name: String? = null,
    val description: String? = null,
    val model: AssistantModel? = null,
    val cohort: String? = null,
    val voice: AssistantVoice? = null,
    val instructions: String? = null,
    val tools: List<AssistantTool>? = null,
    val events: List<Event>? = null
) {
    /**
     * Helper Functions
     */
    fun findEvent(name: String, filters: Map<String, String>? = null): Event? {
        // The first enabled match in list order wins, so earlier events shadow later ones with the
        // same name; a null events list yields null.
        return events?.firstOrNull { event ->
            // Skip disabled (and invalid) events.
            if (event.isEnabled().not()) {
                // Returning false from the lambda only skips this event, and firstOrNull goes on
                // to the next one.
                return@firstOrNull false
            }

            // Name must match.
            if (event.event.equals(name).not()) {
                // A null name never matches here, although isEnabled already rejects it.
                return@firstOrNull false
            }

            // If no custom filters are provided, then early return match.
            if (filters.isNullOrEmpty()) {
                // Beyond this point, extra caller filters the event does not list are ignored, and
                // an event with no filters matches any filter set.
                return@firstOrNull true
            }

            // Event must match all filters.
            return@firstOrNull (event.filters?.all { eventFilter ->
                return@all filters[eventFilter.name].equals(eventFilter.value)
            } != false)
        }
    }

    /**
     * Types
     */
    @Serializable
    data class Event(
        val id: Int? = null,
        val enabled: Boolean? = null,
        val paid_user: Boolean? = null,
        val free_user: Boolean? = null,
        val repeat_count: Int? = null,
        val event: String? = null,
        val prompt: String? = null,
        val instructions: String? = null,
        val filters: List<EventFilter>? = null,
    ) {
        // Enabled only when flagged, with a non-zero id and a non-empty event and prompt.
        fun isEnabled(): Boolean {
            // An id of 0 counts as unset, the same as null.
            return (enabled == true && id != null && id != 0 && listOf(event, prompt).all {
                // Both event and prompt must be non-null and non-empty; for example, an event that
                // is enabled, has id 5 and the name "open" but an empty prompt gives false.
                !it.isNullOrEmpty()
            })
        }

        /**
         * Types
         */
        @Serializable
        data class EventFilter(
            val name: String? = null,
            val value: String? = null,
        )
    }
}
