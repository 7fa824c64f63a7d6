/*
 * Gives UI code one entry point to the messages table through the DAO of the shared AppDatabase.
 * Live reads return the DAO's LiveData, suspend reads must be called from a coroutine, and writes
 * launch in viewModelScope without waiting.
 */
package com.qualadex.android.assistant

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MessageViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getDatabase(application)
    private val messageDao = db.messageDao()
    /**
     * Fetched once at construction, so every observer of this view model shares the same LiveData.
     */
    val allMessagesLive: LiveData<List<MessageData>> = messageDao.getAllMessagesLive()

    /**
     * The callback runs on viewModelScope's main dispatcher after the insert; if the view model is
     * cleared first, the scope is cancelled and it may never run.
     */
    fun insert(message: MessageData, onInserted: ((Long) -> Unit)? = null) = viewModelScope.launch {
        val newId = messageDao.insert(message) // This runs on a background thread
        onInserted?.invoke(newId) // Call the callback with the new ID
    }

    // Returns a LiveData so observers are notified of changes.
    fun getMessageByIdAndEventLive(configId: Int, event: String): LiveData<MessageData?> =
        messageDao.getMessageByConfigIdAndEventLive(configId, event)

    // Suspend function for non-LiveData retrieval.
    suspend fun getMessageByConfigIdAndEvent(configId: Int, event: String): MessageData? =
        messageDao.getMessageByConfigIdAndEvent(configId, event)

    suspend fun getMessageById(id: Long): MessageData? = messageDao.getMessageById(id)

    /**
     * Each write returns its Job, so callers can join it before reading the result.
     */
    fun delete(message: MessageData) = viewModelScope.launch {
        messageDao.delete(message)
    }

    fun deleteById(id: Long) = viewModelScope.launch {
        messageDao.deleteById(id)
    }

    fun clearAllMessages() = viewModelScope.launch {
        messageDao.clearAll()
    }

    fun markMessageAsViewed(id: Long) = viewModelScope.launch {
        messageDao.updateViewedStatus(id, true) // Update the 'viewed' status
    }
}
