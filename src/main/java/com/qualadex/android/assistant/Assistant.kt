package com.qualadex.android.assistant

import com.qualadex.android.model.FlashcardState
import com.qualadex.android.model.UserAsset
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json

class Assistant {

    @Serializable
    data class AiData(
        @Transient
        var user: UserAsset? = null,
        @Transient
        var structured_response: StructuredResponse? = null,
        var event: String? = null,
        var user_data: String? = null,
        var context: String? = null,
        var prompt: String? = null,
        var response: String? = null,
        var additional_instructions: String? = null,
        var time: Long? = null,
        var timestamp: Long? = null
    )

    companion object {
        const val TYPE_NOTIFICATION = "type_notification"
        const val TYPE_EVENT = "type_message"

        private const val PREFS_NAME = "Assistant"
        private const val HASH_KEY = "instruction_hash"
        private const val KEY_LAST_RESPONSE_ID = "last_response_id"

        const val sharedPrefsAssistantSettings = "shared_prefs_assistant_settings"

        private var config: Config? = null

        /**
         * ignoreUnknownKeys lets decoding succeed when the JSON carries fields this class does not
         * declare.
         */
        private val json = Json {
            ignoreUnknownKeys = true
            prettyPrint = true
        }

        private val mutex = Mutex()

        // Compact one-line summary of a flashcard answer for the assistant prompt.
        private fun flashcardSummary(it: FlashcardState): CharSequence {
            return "f_id: ${it.flashcardId}, c_id: ${it.categoryId}, c: ${it.correct}, ts: ${it.timeInSeconds}, date: ${convertTimestampToIso(it.mobileCreatedAt)}"
        }

        /**
         * Wraps the text in double quotes without escaping, so a quote inside it is left as is.
         */
        private fun quote(it: String): CharSequence {
            return "\"${it}\""
        }

        /**
         * Formats the byte as two lowercase hex digits; "%02x" on a Byte uses its unsigned bit
         * pattern, so -1 becomes "ff" and 10 becomes "0a".
         */
        private fun formatByteHex(b: Byte): CharSequence {
            return "%02x".format(b)
        }
    }

}
