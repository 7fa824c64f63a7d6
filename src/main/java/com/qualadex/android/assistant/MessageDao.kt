package com.qualadex.android.assistant

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

/**
 * Room access to the assistant chat history in the "messages" table. Messages come back in
 * insertion order, so the last row is the newest message.
 */
@Dao
interface MessageDao {

    @Query("SELECT * FROM messages ORDER BY id ASC")
    fun getAllMessagesLive(): LiveData<List<MessageData>>

    // Returns the id Room assigned to the new row.
    @Insert
    suspend fun insert(message: MessageData): Long

    @Query("SELECT * FROM messages WHERE config_id = :configId AND event_name = :event LIMIT 1")
    fun getMessageByConfigIdAndEventLive(configId: Int, event: String): LiveData<MessageData?>

    @Query("SELECT * FROM messages WHERE config_id = :configId AND event_name = :event LIMIT 1")
    suspend fun getMessageByConfigIdAndEvent(configId: Int, event: String): MessageData?

    @Query("SELECT * FROM messages WHERE id = :id")
    suspend fun getMessageById(id: Long): MessageData?

    @Delete
    suspend fun delete(message: MessageData)

    @Query("DELETE FROM messages WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query("DELETE FROM messages")
    suspend fun clearAll()

    @Query("UPDATE messages SET viewed = :viewed WHERE id = :id")
    suspend fun updateViewedStatus(id: Long, viewed: Boolean)
}
