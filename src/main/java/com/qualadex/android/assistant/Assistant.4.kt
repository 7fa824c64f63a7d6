package com.qualadex.android.assistant

import android.content.Context
import androidx.preference.PreferenceManager
import com.qualadex.android.ApptimizeHelper
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.NotificationHelper
import com.qualadex.android.R
import com.qualadex.android.UserHelper
import com.qualadex.android.model.UserAsset
import com.qualadex.android.network.NetworkClient
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.JvmStatic
import kotlin.text.Charsets
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

class Assistant {

    @Serializable
    class AiData(
        var user: UserAsset? = null,
        var threadId: String? = null,
        var messageId: String? = null,
        var isUser: Boolean? = null,
        var content: List<String>? = null
    )

    @Serializable
    class Config(
        val instructions: String,
        val notifications: List<Notification>? = null
    ) {
        fun isValid(): Boolean {
            // The assistant counts as available only with non-empty instructions and at least one
            // notification.
            return instructions.isNotEmpty() && !notifications.isNullOrEmpty()
        }

        @Serializable
        class Notification(
            val id: Int?,
            val message: String,
            val trigger: String
        ) {
            fun isEnabled(): Boolean {
                // A notification without text or a trigger is treated as disabled even when it is
                // configured.
                return message.isNotEmpty() && trigger.isNotEmpty()
            }
        }
    }

    companion object {
        var config: Config? = null

        val json: Json = Json { ignoreUnknownKeys = true }

        /**
         * Nothing is sent without a user, because the request is authenticated with that user
         * asset.
         */
        fun auditData(context: Context, data: AiData?) {
            if (data == null || data.user == null) {
                return
            }
            try {
                val dataJson = Json.encodeToString(data)
                Debug.v("Audit data json: %s", dataJson)
                // This call blocks until the response arrives. Every failure is only logged, so an
                // audit never propagates an error to the caller.
                val response = NetworkClient.Builder(context)
                    .userAsset(data.user!!)
                    .url("https://audit-service.example/api/v3/audits")
                    .method(NetworkClient.Method.POST)
                    .requestBody(dataJson)
                    .buildAndRunSynchronously()
                Debug.v("Audit response: %s", response)
            } catch (e: Exception) {
                Debug.v("Audit Error: %s", e)
            }
        }

        fun convertTimestampToIso(timestamp: Long): String {
            val date = Date(timestamp)
            // A new formatter is built on every call because SimpleDateFormat is not thread-safe.
            // For example, 0 gives "1970-01-01T00:00:00.000Z".
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            // Without UTC, the literal 'Z' suffix would be attached to local time.
            format.timeZone = TimeZone.getTimeZone("UTC")
            return format.format(date)
        }

        @Throws(NoSuchAlgorithmException::class)
        fun createInstructionHash(input: String): String {
            // SHA-256 is required on every Java platform, so the declared exception is not
            // expected in practice.
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(input.toByteArray(Charsets.UTF_8))
            // Each byte becomes two lowercase hex digits, so the 32-byte SHA-256 digest always
            // yields a 64-character string.
            return digest.joinToString("") { "%02x".format(it) }
        }

        fun getInstructionSavedHash(context: Context): String? {
            return context.getSharedPreferences("Assistant", Context.MODE_PRIVATE).getString("instruction_hash", null)
        }

        fun getLastResponseId(context: Context): String? {
            return context.getSharedPreferences("Assistant", Context.MODE_PRIVATE).getString("last_response_id", null)
        }

        fun getMessageIdCount(context: Context, id: Int, type: String): Int {
            val key = "assistant_message_count_${type}_$id}"
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0)
        }

        fun hasNotifications(): Boolean {
            // This checks only that notifications exist, unlike isAvailable, which also requires
            // instructions.
            return !config?.notifications.isNullOrEmpty()
        }

        fun incrementMessageIdCount(context: Context, id: Int, type: String) {
            val key = "assistant_message_count_${type}_$id}"
            // Read and write are separate steps, so concurrent increments of the same key can
            // overwrite each other. The count starts from 0 when absent.
            val count = getMessageIdCount(context, id, type) + 1
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, count).apply()
        }

        fun initialize(context: Context) {
            Debug.v()
            if (!ApptimizeHelper.isAssistantEnabled(context)) {
                Debug.v("Assistant is not enabled in AB test")
                return
            }
            val userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))
            // Testers and previewers get the staging configuration
            val configKey = if (userAsset?.isTester() == true || userAsset?.isPreviewer() == true) {
                R.string.assistant_config_staging
            } else {
                R.string.assistant_config
            }
            val configJson = AssetHelper.loadProductVar(context, context.getString(configKey), null)
            Debug.v("Assistant config: %s", configJson)
            // A missing or malformed config leaves any previously loaded config in place rather
            // than clearing it.
            if (configJson != null) {
                try {
                    // Unknown keys in the product variable are ignored, so extra fields do not
                    // break parsing.
                    config = json.decodeFromString<Config>(configJson)
                } catch (e: Exception) {
                    Debug.v("Json Error: %s", e)
                }
            }
            Debug.v("config: %s", config)
        }

        @JvmStatic
        fun isAssistantEnabledForUser(context: Context): Boolean {
            // All three checks must hold. The A/B flag, the loaded config and the user setting are
            // independent of each other.
            return ApptimizeHelper.isAssistantEnabled(context) && isAvailable() && isAssistantSettingsEnabled(context)
        }

        fun isAssistantSettingsEnabled(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("shared_prefs_assistant_settings", true)
        }

        fun isAvailable(): Boolean {
            return config?.isValid() == true
        }

        fun isNotificationValidById(id: Int): Boolean {
            // Entries with a null id never match, and an unknown id reports false.
            val notification = config?.notifications?.firstOrNull { it.id == id } ?: return false
            return notification.isEnabled()
        }

        fun isNotificationsEnabled(context: Context): Boolean {
            return NotificationHelper.isAssistantChannelEnabled(context)
        }

        // Converts a JSON element into plain values; arrays become lists, objects are returned as is
        fun parseJsonElement(element: JsonElement?): Any? {
            if (element == null) {
                return null
            }
            // Longs are tried before doubles so whole numbers stay Long: 3 becomes 3L, while 3.5
            // fails longOrNull and becomes 3.5. A JSON null matches no branch and falls through to
            // its content.
            return when (element) {
                is JsonPrimitive -> when {
                    element.isString -> element.content
                    element.booleanOrNull != null -> element.boolean
                    element.longOrNull != null -> element.long
                    element.doubleOrNull != null -> element.double
                    else -> element.content
                }
                is JsonArray -> element.mapNotNull { parseJsonElement(it) }
                is JsonObject -> element
            }
        }
    }
}
