package com.qualadex.android.assistant

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

class Assistant {
  @Serializable
  data class Config(
    val api_key: String? = null,
    val model: String? = null,
    val reasoning_effort: String? = null,
    val instructions: String? = null,
    val vector_store_ids: List<String> = emptyList(),
    val response_format: JsonObject? = null,
    val notifications: List<Assistant.Notification> = emptyList(),
    val events: List<Assistant.Event> = emptyList(),
    val suggestions: Map<String, List<String>> = emptyMap()
  ) {
    /**
     * Requires api_key, model and instructions to be non-null and non-empty, plus a present
     * response_format; reasoning_effort, vector stores, notifications, events and suggestions may
     * stay at their defaults.
     */
    fun isValid(): Boolean {
      return listOf(api_key, model, instructions).all { !it.isNullOrEmpty() } && response_format != null
    }
  }

  /**
   * Private constructor means an Event is only built by the serializer during decoding.
   */
  @Serializable
  class Event private constructor(
    val content: JsonObject,
    val type: EventType
  )
}
