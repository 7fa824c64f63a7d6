package com.qualadex.android.assistant

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters

/**
 * Stored in the "messages" table; a row whose id is left at 0 gets a fresh key from Room on
 * insert, so copies meant as updates must keep their id.
 */
@Entity(tableName = "messages")
@TypeConverters(UserConverter::class)
data class MessageData(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0, // Auto-generated primary key (unique identifier)
    val user: User, // Use the enum type for 'user'
    val config_id: Int? = null, // ID for config (can be null)
    val content: String? = null,
    val hint: String? = null,
    val title: String? = null,
    val show_notifiction: Boolean = false, // Default to false if not provided
    val show_in_app_message: Boolean = false, // Default to false if not provided
    val event_name: String? = null,
    var viewed: Boolean = false, // Default to false
    var force_open: Boolean = false
) {
    enum class User(val value: String) {
        USER("User"),
        ASSISTANT("Assistant");

        /**
         * Returns the display label rather than the constant name, so string output reads "User"
         * or "Assistant".
         */
        override fun toString(): String {
            return value
        }
    }
}
