package com.qualadex.android.assistant

import androidx.room.TypeConverter

/**
 * Stores MessageData.User in the messages table as its label ("User" or "Assistant") and reads
 * it back by that label.
 */
class UserConverter {

    @TypeConverter
    fun fromUser(user: MessageData.User): String {
        return user.value
    }

    @TypeConverter
    fun toUser(value: String): MessageData.User {
        return MessageData.User.values().first { it.value == value }
    }
}
