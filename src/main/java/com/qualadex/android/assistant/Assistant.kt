/*
 * Holds the assistant's remote configuration in shared companion-object state and uses it to gate
 * features, send model requests and schedule notifications. initialize(context) decodes the config
 * from a product variable, and isAvailable checks it. askQuestion then runs askQuestionTask under
 * a mutex. That task gathers the active user's answer history from the content provider, posts a
 * JSON input list, and saves the returned response id and instruction hash in the "Assistant"
 * preferences so the next request can chain from it. propertiesMatchFilters evaluates an event's
 * filter tree against tracked properties. scheduleAssistantWorker turns enabled notifications that
 * pass the plan and repeat checks into unique WorkManager work keyed by notification id.
 */
package com.qualadex.android.assistant

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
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
import com.qualadex.android.model.Asset
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.FlashcardState
import com.qualadex.android.model.UserAsset
import com.qualadex.android.network.NetworkClient
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.provider.DatabaseContractHelper
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeParseException
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Declares only nested types and a companion object, so all runtime state sits in the companion
 * and every caller in the process shares one config.
 */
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

    /**
     * Decoded in initialize with the lenient json instance. The defaults mean a config with no
     * vector stores, notifications, events or suggestions decodes to empty collections instead of
     * failing.
     */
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
         * Needs api_key, model and instructions to be non-empty and response_format to be present.
         * reasoning_effort is optional, and an empty vector_store_ids list is accepted and sent as
         * [].
         */
        fun isValid(): Boolean {
            return listOf(api_key, model, instructions).all { !it.isNullOrEmpty() } && response_format != null
        }
    }

    /**
     * An entry of Config.events. Its filters use EventFilter below, the shape that
     * propertiesMatchFilters reads.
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
            return (enabled == true && id != null && id != 0 && listOf(event, prompt).all {
                !it.isNullOrEmpty()
            })
        }
    }

    /**
     * operator has no default, so a filter entry without one makes the whole Config decode throw,
     * and initialize then keeps the previous config. Every operator except and, or, not and
     * unknown ones reads property with !!, so such filters need property set or they throw.
     */
    @Serializable
    data class EventFilter(
        val property: String? = null,
        val operator: String,
        val value: JsonElement? = null,
        val filters: List<EventFilter>? = null
    )

    /**
     * When hour_of_day is in 0..23 the notification is scheduled daily at that hour. Otherwise
     * delay_hours gives a one-time delay. repeat_count caps scheduling against the stored per-id
     * count.
     */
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
        /**
         * Unlike Event.isEnabled this checks no id; scheduleAssistantWorker rejects a null or zero
         * id separately.
         */
        fun isEnabled(): Boolean {
            val enabled = enabled
            if (enabled != true) {
                return false
            }

            return listOf(prompt).all { !it.isNullOrEmpty() }
        }

    }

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

    /**
     * A button of a Slide. Nothing reads its fields yet, so it declares none.
     */
    @Serializable
    class Button

    /**
     * An option of a Slide. Nothing reads its fields yet, so it declares none.
     */
    @Serializable
    class Option

    /**
     * A single process-wide ViewModel instance, so every observer of shouldRecreate sees the same
     * LiveData. The LiveData starts with no value until something sets it.
     */
    object SettingsViewModel : ViewModel() {
        /**
         * Lets Java callers reach the getter statically on the object.
         */
        @JvmStatic
        val shouldRecreate: MutableLiveData<Boolean> = MutableLiveData()
    }

    /**
     * Decoded from the model's output_text, whose shape is set by the config's response_format.
     * Fields default to null, so a reply missing a key still decodes and only isValid rejects it.
     */
    @Serializable
    data class StructuredResponse(
        var hint: String? = null,
        var title: String? = null,
        var content: String? = null,
    ) {
        /**
         * Decoding alone accepts partial replies, so callers use this to reject one where, for
         * example, hint is an empty string.
         */
        fun isValid(): Boolean {
            // If any field is null or empty return false
            listOf(hint, title, content).forEach { value ->
                if (value.isNullOrEmpty()) {
                    return false
                }
            }
            return true
        }
    }

    companion object {
        /**
         * Used as the tag string for this component.
         */
        const val TAG = "Assistant"
        /**
         * Same value scheduleAssistantWorker spells out inline when reading notification counts,
         * so the two must stay equal.
         */
        const val TYPE_NOTIFICATION = "type_notification"
        /**
         * Type segment for event entries in message-count keys; the value is "type_message"
         * despite the constant's name.
         */
        const val TYPE_EVENT = "type_message"

        /**
         * These three names hold the same strings the preference helpers below write inline.
         * Changing one without the other would split the data into separate files or keys.
         */
        private const val PREFS_NAME = "Assistant"
        private const val HASH_KEY = "instruction_hash"
        private const val KEY_LAST_RESPONSE_ID = "last_response_id"

        /**
         * The same key is spelled inline in isAssistantSettingsEnabled and
         * setAssistantSettingsEnabled.
         */
        const val sharedPrefsAssistantSettings = "shared_prefs_assistant_settings"

        /**
         * Null until initialize or setConfig assigns it. askQuestionTask dereferences it with !!,
         * so it relies on askQuestion having checked isAvailable first.
         */
        private var config: Config? = null

        /**
         * ignoreUnknownKeys lets decoding succeed when the JSON carries fields this class does not
         * declare.
         * Lenient parsing with unknown keys ignored, so extra fields in the API reply or the
         * structured text do not fail decoding.
         */
        private val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            // prettyPrint makes the encoded input list multi-line. It is embedded verbatim in the
            // request body, which is still valid JSON.
            prettyPrint = true
        }

        /**
         * Serialises askQuestionTask so each request finishes and saves its response id before the
         * next one reads it. Without this, two concurrent questions could chain from the same
         * previous id.
         */
        private val mutex = Mutex()

        fun getConfig(): Config? {
            return config
        }

        /**
         * Passing null makes isAvailable false and turns off every feature gated on it.
         */
        fun setConfig(config: Config?) {
            this.config = config
        }

        /**
         * Same effect as setConfig with a non-null value; it overloads the context-based
         * initialize below, which loads the config itself.
         */
        fun initialize(config: Config) {
            Assistant.config = config
        }

        // Sends a question about an asset to the assistant on the IO dispatcher and
        // reports the response through the callback, or null when unavailable.
        fun askQuestion(context: Context, asset: Asset?, question: String, requestId: String? = null, callback: ((StructuredResponse?) -> Unit)) {
            Debug.v("Assistant (asset: %s, question: %s)", asset, question)
            // When unavailable, the callback runs at once on the caller's thread, not on the main
            // thread.
            if (!isAvailable()) {
                Debug.v("Assistant is not available")
                callback(null)
                return
            }
            // The request runs on the IO dispatcher and askQuestionBlock hands the callback to the
            // main thread; GlobalScope ties the work to no lifecycle.
            GlobalScope.launch(Dispatchers.IO) {
                askQuestionBlock(context, asset, question, requestId, callback)
            }
        }

        /**
         * The body is CoroutineScope.askQuestion in AskQuestion.kt: it runs askQuestionTask, hands
         * the structured response to the callback on the main thread, then audits the data. No
         * caller passes a requestId, so it is only logged and no additional instructions are sent.
         */
        private suspend fun CoroutineScope.askQuestionBlock(
            context: Context,
            asset: Asset?,
            question: String,
            requestId: String?,
            callback: (StructuredResponse?) -> Unit
        ) {
            Debug.v("requestId: %s", requestId)
            this.askQuestion(context, asset, question, null, callback)
        }

        /**
         * Returns an AiData even when something fails. Any Exception is caught, so fields set
         * before the failure remain: timestamp and event are set first, and response or
         * structured_response may stay null.
         */
        suspend fun askQuestionTask(
            context: Context,
            asset: Asset?,
            prompt: String,
            additionalInstructions: String?,
            event: String?
        ): AiData {
            Debug.v("Assistant (asset: %s, question: %s)", asset, prompt)

            mutex.withLock {
                // Encodes as objects with role and content keys. @SerialName changes only the
                // descriptor name, not the field names in the JSON array.
                @SerialName("input_list")
                @Serializable
                class InputItem(
                    val role: String,
                    val content: String
                )

                val aiData = AiData()

                try {
                    aiData.timestamp = System.currentTimeMillis()
                    aiData.event = event

                    val start = System.currentTimeMillis()
                    var userName: String? = null
                    var paidUser: String? = null
                    var userDataString: String? = null

                    /**
                     * If no user loads, userName, paidUser and userDataString all stay null. The
                     * string template further down then renders each of them as the word null.
                     */
                    AssetHelper.loadUser(context, UserHelper.getActiveUser(context))?.let { user ->
                        aiData.user = user

                        // takeIf turns an empty first name into null, so no name sentence is
                        // added.
                        userName = user.firstName?.takeIf { it.isNotEmpty() }?.let { "User's name is $it." }
                        paidUser = if (user.isPaid) "User is a paid user." else "User is not a paid user."

                        val flashcardStates = ArrayList<FlashcardState>()

                        // Only these five columns are read. The sort column has no direction, so
                        // SQL's ascending default lists answers oldest first.
                        val projection = arrayOf(
                            "flashcard_states.flashcard_id",
                            "flashcard_states.category_id",
                            "flashcard_states.correct",
                            "flashcard_states.time_in_seconds",
                            "flashcard_states.mobile_created_at"
                        )

                        // The query can return null; the list then stays empty and the "not
                        // answered any practice questions" text is used. use closes the cursor
                        // after the loop.
                        context.contentResolver.query(
                            DatabaseContractHelper.addOverrideUserId(
                                DatabaseContract.FlashcardStates.CONTENT_URI,
                                user.id.toString()
                            ),
                            projection,
                            null,
                            null,
                            "flashcard_states.mobile_created_at"
                        )?.use { cursor ->
                            while (cursor.moveToNext()) {
                                // FlashcardState reads the cursor's current row, so it must be
                                // built inside the moveToNext loop.
                                flashcardStates.add(FlashcardState(cursor))
                            }
                        }

                        Debug.v("flashcardStates size: %d", flashcardStates.size)

                        // Example entry: flashcardId 12, categoryId 3, correct true, timeInSeconds
                        // 8, mobileCreatedAt 0 gives "f_id: 12, c_id: 3, c: true, ts: 8, date: 0
                        // (UK: 1970-01-01T00:00:00.000Z)". Entries are joined with "; ".
                        userDataString = if (flashcardStates.isNotEmpty()) {
                            val answerHistory = flashcardStates.joinToString("; ") { state ->
                                "f_id: ${state.flashcardId}, c_id: ${state.categoryId}, c: ${state.correct}, ts: ${state.timeInSeconds}, date: ${state.mobileCreatedAt}" +
                                        if (state.mobileCreatedAt != null) " (UK: ${convertTimestampToIso(state.mobileCreatedAt)})" else ""
                            }

                            "User's current / local time is ${convertTimestampToIso(System.currentTimeMillis())} User has completed / answered the following practice questions below where 'f_id' is the question id, 'c_id' is the category id, 'c' is whether the question was answered correctly, 'ts' is the time in seconds it took the use to answer the question and 'date' is when the user answered / completed the practice question. Here is the data: $answerHistory "
                        } else {
                            "User has not completed / answered any practice questions yet."
                        }
                    }

                    /**
                     * The logged time covers only the user load and history query, measured from
                     * start.
                     */
                    Debug.v("time: %s, userDataString: %s", System.currentTimeMillis() - start, userDataString)

                    aiData.prompt = prompt

                    var screenContext: String? = null

                    /**
                     * Screen context is built only for flashcards. A state with a null correct
                     * counts as unanswered, and anything else as viewing the rationale.
                     */
                    if (asset is FlashcardAsset) {
                        val state = asset.flashcardState
                        screenContext = if (state?.correct == null) {
                            "User is currently answering practice question f_id: ${asset.id}."
                        } else {
                            "User is currently viewing rationale for answered practice question f_id: ${asset.id}"
                        }
                    }

                    Debug.v("Screen context: %s", screenContext)

                    aiData.context = screenContext

                    /**
                     * Builds a JSON array literal by quoting each id, so ids a and b give ["a",
                     * "b"] and an empty list gives [].
                     */
                    val vectorStoreIds: String = config!!.vector_store_ids.joinToString(", ", "[", "]") { vsId -> "\"$vsId\"" }

                    val jsonInputList: MutableList<InputItem> = mutableListOf<InputItem>()

                    /**
                     * A non-empty id makes the request continue the previous server-side response
                     * instead of starting fresh.
                     */
                    val lastResponseId = getLastResponseId(context)

                    Debug.v("lastResponseId: %s", lastResponseId)

                    val instructions = config!!.instructions!!
                    val lastSavedHash = getInstructionSavedHash(context)
                    val newInstructionHash = createInstructionHash(instructions)
                    val instructionsChanged = lastSavedHash != newInstructionHash

                    /**
                     * Developer instructions go out only when their SHA-256 differs from the saved
                     * hash or there is no previous response to chain from. Otherwise they are left
                     * out and the request relies on previous_response_id.
                     */
                    if (instructionsChanged || lastResponseId.isNullOrEmpty()) {
                        jsonInputList.add(InputItem("developer", instructions))

                        Debug.v("Adding developer instructions")
                    }

                    /**
                     * Extra instructions go in as an assistant-role item and are also kept on
                     * aiData for the audit.
                     */
                    if (additionalInstructions != null) {
                        jsonInputList.add(InputItem("assistant", additionalInstructions))

                        aiData.additional_instructions = additionalInstructions
                    }

                    /**
                     * Three sentences joined by spaces, for example "User's name is Sam. User is a
                     * paid user. User has not completed ...". A null part is rendered as the text
                     * null.
                     */
                    val finalUserData = "$userName $paidUser $userDataString"

                    aiData.user_data = finalUserData

                    jsonInputList.add(InputItem("assistant", finalUserData))

                    if (screenContext != null) {
                        jsonInputList.add(InputItem("assistant", screenContext))
                    }

                    /**
                     * The user's prompt is added last, after instructions, user data and screen
                     * context.
                     */
                    jsonInputList.add(InputItem("user", prompt))

                    val jsonInput: String = json.encodeToString(jsonInputList)

                    Debug.v("jsonInputList: %s", jsonInput)

                    /**
                     * The fragment starts with a comma so it can sit directly after the tools
                     * array. When there is no previous id it is empty and the JSON stays valid.
                     */
                    val previousResponseId: String = if (!lastResponseId.isNullOrEmpty()) """, 
                        "previous_response_id": "$lastResponseId" 
                        """ else ""

                    val reasoningEffort = config!!.reasoning_effort

                    /**
                     * Also comma-led, so an effort of "low" yields "model": "m", "reasoning": {
                     * "effort": "low" }, and no effort yields just the model line.
                     */
                    val reasoning: String = if (!reasoningEffort.isNullOrEmpty()) """,
                        "reasoning": { "effort": "$reasoningEffort" }""" else ""

                    /**
                     * Assembled with string templates, not a serializer. response_format is
                     * inserted through JsonObject's toString, which gives its JSON text, and the
                     * file_search tool asks for at most 20 results.
                     */
                    val jsonBody: String = """
                        {
                            "model": "${config!!.model}"$reasoning,
                            "tools": [{
                                "type": "file_search",
                                "vector_store_ids": $vectorStoreIds,
                                "max_num_results": 20
                            }]$previousResponseId,
                            "text":
                                {
                                    "format": ${config!!.response_format}
                                },
                            "input": $jsonInput
                        }
                    """.trimIndent()

                    /**
                     * A new client with 300-second connect, read and write timeouts is built for
                     * every request.
                     */
                    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
                        .connectTimeout(300, TimeUnit.SECONDS)
                        .readTimeout(300, TimeUnit.SECONDS)
                        .writeTimeout(300, TimeUnit.SECONDS)
                        .build()

                    val requestBody = jsonBody.toRequestBody("application/json".toMediaType())

                    /**
                     * The endpoint goes through NetworkClient.overrideUrl before use, and the
                     * config's api_key is sent as a Bearer token.
                     */
                    val request: Request = Request.Builder()
                        .url(NetworkClient.overrideUrl("https://api.openai.com/v1/responses"))
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Bearer ${config!!.api_key}")
                        .post(requestBody)
                        .build()

                    /**
                     * execute blocks the current thread, which is why askQuestion launches this on
                     * the IO dispatcher.
                     */
                    val response: Response = okHttpClient.newCall(request).execute()

                    response.let {
                        if (it.isSuccessful) {
                            // string() consumes the body, so it is read once and then reused
                            // through bodyString.
                            val bodyString: String? = it.body?.string()

                            bodyString?.let { v ->
                                Debug.v("body: %s", v)

                                // The reply is read by walking the JSON tree: the first output
                                // item of type message, then its first content part of type
                                // output_text.
                                val jsonObject = json.parseToJsonElement(v).jsonObject

                                val msgItem = jsonObject["output"]?.jsonArray
                                    ?.firstOrNull { el -> el.jsonObject["type"]?.jsonPrimitive?.content == "message" }?.jsonObject

                                val responseId = jsonObject["id"]?.jsonPrimitive?.content

                                Debug.v("id: %s", responseId)

                                if (responseId != null) {
                                    // Only the id from a successful, parseable body is saved, and
                                    // with it the hash of the instructions it carried. A failed
                                    // request leaves both in place, so the next question still
                                    // chains from the last good response and resends changed
                                    // instructions.
                                    saveLastResponseId(context, responseId)
                                    if (instructionsChanged) {
                                        saveInstructionHash(context, newInstructionHash)
                                    }
                                }

                                val text = msgItem?.get("content")?.jsonArray
                                    ?.firstOrNull { el -> el.jsonObject["type"]?.jsonPrimitive?.content == "output_text" }?.jsonObject?.get("text")?.jsonPrimitive?.content

                                Debug.v("text: %s", text)

                                aiData.response = text

                                if (text != null) {
                                    // Text that is not valid StructuredResponse JSON throws here.
                                    // The outer catch then returns aiData with response set but
                                    // structured_response null and time unset.
                                    val structuredResponse: StructuredResponse = json.decodeFromString<StructuredResponse>(text)

                                    Debug.v("structuredResponse: %s", structuredResponse)

                                    aiData.structured_response = structuredResponse
                                }
                            }
                        } else {
                            // On a non-2xx status only the code and body are logged; response and
                            // structured_response stay null.
                            Debug.e("HTTP ${it.code} - ${it.body?.string()}")
                        }
                    }

                    /**
                     * Reached only when nothing threw, so a failed parse leaves time null.
                     */
                    aiData.time = System.currentTimeMillis() - start
                } catch (e: Exception) {
                    Debug.v("Error: %s", e)
                }

                // Returning from inside withLock releases the mutex.
                return aiData
            }
        }

        fun auditData(context: Context, data: AiData?) {
            if (data == null || data.user == null) {
                return
            }
            try {
                val dataJson = Json.encodeToString(data)
                Debug.v("Audit data json: %s", dataJson)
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

        /**
         * A new SimpleDateFormat is built per call because instances are not safe to share across
         * threads. The output is UTC with a literal Z, so 0 gives 1970-01-01T00:00:00.000Z.
         */
        fun convertTimestampToIso(timestamp: Long): String {
            val date = Date(timestamp)
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            return format.format(date)
        }

        @Throws(NoSuchAlgorithmException::class)
        fun createInstructionHash(input: String): String {
            val digest = MessageDigest.getInstance("SHA-256")
                .digest(input.toByteArray(Charsets.UTF_8))
            return digest.joinToString("") { "%02x".format(it) }
        }

        /**
         * Returns null before the first successful response with changed instructions has been
         * saved.
         */
        fun getInstructionSavedHash(context: Context): String? {
            return context.getSharedPreferences("Assistant", Context.MODE_PRIVATE).getString("instruction_hash", null)
        }

        /**
         * Null until a successful, parseable response has been stored, which makes the next
         * request send developer instructions.
         */
        fun getLastResponseId(context: Context): String? {
            return context.getSharedPreferences("Assistant", Context.MODE_PRIVATE).getString("last_response_id", null)
        }

        /**
         * A count of 0 is returned when the key was never written. incrementMessageIdCount builds
         * the key the same way, and the two must match.
         */
        fun getMessageIdCount(context: Context, id: Int, type: String): Int {
            val key = "assistant_message_count_${type}_$id}"
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0)
        }

        /**
         * False both when config is null and when it has no notifications.
         */
        fun hasNotifications(): Boolean {
            return !config?.notifications.isNullOrEmpty()
        }

        /**
         * Read, add one, then write asynchronously with apply. Two calls close together on
         * different threads can both read the same old value.
         */
        fun incrementMessageIdCount(context: Context, id: Int, type: String) {
            val key = "assistant_message_count_${type}_$id}"
            val count = getMessageIdCount(context, id, type) + 1
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, count).apply()
        }

        /**
         * Leaves config unchanged when the A/B gate is off, the product variable is missing, or
         * decoding throws. A config loaded earlier therefore stays in effect.
         */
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
            if (configJson != null) {
                try {
                    config = json.decodeFromString<Config>(configJson)
                } catch (e: Exception) {
                    Debug.v("Json Error: %s", e)
                }
            }
            Debug.v("config: %s", config)
        }

        @JvmStatic
        fun isAssistantEnabledForUser(context: Context): Boolean {
            // All three must hold. The settings switch defaults to on, so a new install depends on
            // the A/B gate and a valid config.
            return ApptimizeHelper.isAssistantEnabled(context) && isAvailable() && isAssistantSettingsEnabled(context)
        }

        /**
         * True when the user has never changed the setting.
         */
        fun isAssistantSettingsEnabled(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("shared_prefs_assistant_settings", true)
        }

        fun isAvailable(): Boolean {
            // A null config and an invalid config both give false.
            return config?.isValid() == true
        }

        fun isNotificationValidById(id: Int): Boolean {
            // Uses the first notification with that id. An unknown id or a null config gives
            // false.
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
            // isString is checked first, so the string "true" stays a String. Unquoted true
            // becomes a Boolean, 5 a Long and 5.0 a Double, and JSON null falls through to its
            // content, the string "null". A numeric filter value is therefore never equal to a
            // String property.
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

        /**
         * The top-level list acts as AND: each filter must pass, and the first failure returns
         * false. A null or empty list matches everything, and an unrecognised operator fails.
         * Operators are lowercased, so EQUALS works like equals.
         */
        fun propertiesMatchFilters(properties: Map<String, Any?>, filters: List<EventFilter>?): Boolean {
            if (filters.isNullOrEmpty()) {
                return true
            }

            for (filter in filters) {
                when (filter.operator.lowercase(Locale.getDefault())) {
                    "equals" -> {
                        // A missing key and a key holding null both fail here, before any
                        // comparison.
                        val actualValue = properties[filter.property!!] ?: return false
                        val filterValue = parseJsonElement(filter.value)
                        if (actualValue != filterValue) {
                            return false
                        }
                    }
                    "not_equals" -> {
                        // A missing property also fails not_equals instead of counting as
                        // different.
                        val actualValue = properties[filter.property!!] ?: return false
                        val filterValue = parseJsonElement(filter.value)
                        if (actualValue == filterValue) {
                            return false
                        }
                    }
                    "in" -> {
                        // The filter value must be a JSON array; a single value fails. For
                        // example, ["a","b"] matches a property holding "a".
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
                    "not_in" -> {
                        // Fails for a missing property or a non-array value, so only present
                        // values outside the list pass.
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
                        // Same test as in: the property must be one of the array's values.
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
                        // Strings test substring containment and lists test membership. Any other
                        // property type fails.
                        val actualValue = properties[filter.property!!] ?: return false
                        val value = parseJsonElement(filter.value)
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
                        // For a String property with a non-string filter value, and for a List
                        // with a null value, nothing can be excluded, so the filter passes.
                        val actualValue = properties[filter.property!!] ?: return false
                        val value = parseJsonElement(filter.value)
                        if (actualValue is String) {
                            if (value is String && actualValue.contains(value)) {
                                return false
                            }
                        } else if (actualValue is List<*>) {
                            if (value != null && actualValue.contains(value)) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "starts_with" -> {
                        // Both sides must be Strings; a numeric filter value fails.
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
                        // matches needs the whole string to fit the pattern. An invalid pattern
                        // makes the filter fail instead of throwing.
                        val actualValue = properties[filter.property!!] ?: return false
                        val pattern = parseJsonElement(filter.value)
                        if (actualValue is String && pattern is String) {
                            val regex = try {
                                Regex(pattern)
                            } catch (e: Exception) {
                                return false
                            }
                            if (!regex.matches(actualValue)) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "not_matches" -> {
                        // Unlike regex_match this fails on any substring match. Pattern ab against
                        // xaby fails regex_match and also fails not_matches.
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
                        // Both sides are compared as Double and must be Numbers, so String
                        // property values fail. The comparison is strict: 5 is not greater than 5.
                        val actualValue = properties[filter.property!!] ?: return false
                        val value = parseJsonElement(filter.value)
                        if (actualValue is Number && value is Number) {
                            if (actualValue.toDouble() <= value.toDouble()) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "less_than" -> {
                        // Strict as well: 5 is not less than 5.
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
                        // Bounds are inclusive and read from min and max keys. With
                        // {"min":1,"max":5}, a value of 5 passes and 6 fails. A missing or
                        // non-numeric bound fails.
                        val actualValue = properties[filter.property!!] ?: return false
                        val range = filter.value
                        if (actualValue is Number && range is JsonObject) {
                            val min = range["min"]?.jsonPrimitive?.doubleOrNull
                            val max = range["max"]?.jsonPrimitive?.doubleOrNull
                            if (min == null || max == null) {
                                return false
                            }
                            val value = actualValue.toDouble()
                            if (value < min || value > max) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
                    "exists" -> {
                        // Passes even when the key maps to null; only absence fails.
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
                        // Passes when the key is absent or holds null.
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
                        // Both sides must parse as ISO-8601 instants ending in Z, as
                        // convertTimestampToIso produces. Equal instants fail, since the check is
                        // strict.
                        val dateValue = properties[filter.property!!] ?: return false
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
                        // Compares calendar days in UTC, so two instants on the same UTC day match
                        // whatever their time of day.
                        val dateValue = properties[filter.property!!] ?: return false
                        val compareValue = parseJsonElement(filter.value)?.toString()
                        if (dateValue is String && compareValue != null) {
                            try {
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
                        // The nested list must be non-empty, unlike the top level, where an empty
                        // list matches. Every child must pass.
                        if (filter.filters.isNullOrEmpty() || !propertiesMatchFilters(properties, filter.filters)) {
                            return false
                        }
                    }
                    "or" -> {
                        // Each child is checked on its own, and at least one must pass. An empty
                        // list fails.
                        if (filter.filters.isNullOrEmpty() || filter.filters.all { !propertiesMatchFilters(properties, listOf(it)) }) {
                            return false
                        }
                    }
                    "not" -> {
                        // Passes only when no child matches; an empty list fails.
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
            // apply writes asynchronously, so a read right after may still see the old value in
            // memory.
            prefs.edit().putString("instruction_hash", hash).apply()
        }

        fun saveLastResponseId(context: Context, responseId: String) {
            val prefs = context.getSharedPreferences(
                "Assistant",
                Context.MODE_PRIVATE
            )
            prefs.edit().putString("last_response_id", responseId).apply()
        }

        /**
         * Gated by the A/B check, then handed to a GlobalScope coroutine on the default
         * dispatcher. The catch covers only the gate and the launch, not failures inside the
         * coroutine.
         */
        fun trackEvent(
            context: Context,
            event: String?,
            props: Map<String, String?>?
        ) {
            Debug.v("event: %s, props: %s", event, props)

            try {
                if (!ApptimizeHelper.isAssistantEnabled(context)) {
                    Debug.v("Assistant is not enabled in AB test")
                    return
                }

                GlobalScope.launch {
                    trackEventCoroutine(event, props, context)
                }
            } catch (exception: Exception) {
                Debug.v("ERROR: %s", exception)
                // The error is reported to Analytics with the exception text under the
                // property_value key.
                val eventName = context.getString(R.string.event_ai_assistant_error)
                val propsMap = HashMap<String, String>()
                propsMap[context.getString(R.string.property_value)] = exception.toString()
                Analytics.trackEvent(context, eventName, propsMap)
            }
        }

        /**
         * The body is CoroutineScope.trackEventMatches in TrackEventMatches.kt. An event without a
         * name matches no configured event, so it stops here.
         */
        private suspend fun CoroutineScope.trackEventCoroutine(
            event: String?,
            props: Map<String, String?>?,
            context: Context
        ) {
            trackEventMatches(event ?: return, props, context)
        }

        /**
         * Each gate must pass in order: the A/B check, the assistant notification channel, then a
         * non-empty notification list.
         */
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

            val config = getConfig() ?: return
            for (notification in config.notifications ?: return) {
                // Every listed notification's unique work is cancelled before its checks, so one
                // that is now disabled, used up or for the other plan ends with nothing scheduled.
                val workManager = WorkManager.getInstance(applicationContext)
                workManager.cancelUniqueWork("AssistantWorker_${notification.id}")

                val enabled = notification.isEnabled()
                Debug.v("enabled: %b", enabled)

                if (!notification.isEnabled()) {
                    continue
                } else if (notification.id == null || notification.id == 0) {
                    Debug.v("Notification id is not valid")
                    continue
                }

                // A null repeat_count means no limit. A limit of 0 or less skips the notification,
                // and with a limit of 3 it is skipped once the stored count reaches 3.
                val repeatCount = notification.repeat_count
                if (repeatCount != null) {
                    val count = getMessageIdCount(applicationContext, notification.id, "type_notification")
                    Debug.v("Notification id: %d, count: %d", notification.id, count)
                    if (repeatCount <= 0 || count >= repeatCount) {
                        Debug.v("Skipping notification as it has been shown %d times", count)
                        continue
                    }
                }

                val activeUser = UserHelper.getActiveUser(applicationContext)
                // A user that does not load counts as not paid.
                val paidUser = AssetHelper.loadUser(applicationContext, activeUser)?.isPaid() ?: false
                Debug.v("paidUser: %b", paidUser)
                Debug.v("notification.free_user: %b", notification.free_user)
                // free_user covers unpaid users and paid_user covers paid ones. A notification
                // with neither flag true is never scheduled.
                if (!((notification.free_user == true && !paidUser) ||
                        (notification.paid_user == true && paidUser))
                ) {
                    Debug.v("Skipping notification as it does not match the user's type")
                    continue
                }

                // The worker receives the notification id as input under notification_id.
                val data = Data.Builder()
                    .putInt("notification_id", notification.id)
                    .build()

                // Uses the device's local hour, ignoring minutes.
                val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

                if (notification.hour_of_day != null && notification.hour_of_day in 0..23) {
                    // Hours until the next occurrence of the configured hour of day
                    val targetHour = notification.hour_of_day
                    // Example: target 9 at hour 14 gives 9 - 14 + 24 = 19 hours. An equal hour
                    // takes the else branch and waits 24.
                    val duration = if (targetHour > currentHour) {
                        targetHour - currentHour
                    } else {
                        targetHour - currentHour + 24
                    }

                    val durationMillis = TimeUnit.HOURS.toMillis(duration.toLong())
                    // Repeats every 24 hours after the initial delay. REPLACE swaps out any
                    // existing work under the same name.
                    val request = PeriodicWorkRequest.Builder(AssistantWorker::class.java, 24, TimeUnit.HOURS)
                        .setInitialDelay(durationMillis, TimeUnit.MILLISECONDS)
                        .setInputData(data)
                        .build()
                    workManager.enqueueUniquePeriodicWork("AssistantWorker_${notification.id}",
                        ExistingPeriodicWorkPolicy.REPLACE, request)
                } else {
                    // Reached when hour_of_day is null or outside 0..23. delay_hours must then be
                    // set, or !! throws and stops the loop for the remaining notifications.
                    val delayHours = notification.delay_hours!!
                    val delayMillis = TimeUnit.HOURS.toMillis(delayHours.toLong())
                    val request = OneTimeWorkRequest.Builder(AssistantWorker::class.java)
                        .setInitialDelay(delayMillis, TimeUnit.MILLISECONDS)
                        .setInputData(data)
                        .build()
                    // One-time work under the same unique name, so the daily and one-time
                    // schedules of an id replace each other.
                    workManager.enqueueUniqueWork(
                        "AssistantWorker_${notification.id}",
                        ExistingWorkPolicy.REPLACE,
                        request
                    )
                }

                Debug.v("AssistantWorker scheduled for notification id: %d", notification.id)

            }
        }

        fun setAssistantSettingsEnabled(context: Context, isEnabled: Boolean) {
            // apply writes asynchronously; isAssistantSettingsEnabled reads the same key.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("shared_prefs_assistant_settings", isEnabled)
                .apply()
        }

        // Compact one-line summary of a flashcard answer for the assistant prompt.
        private fun flashcardSummary(it: FlashcardState): CharSequence {
            // Uses the same field layout as the history entries built in askQuestionTask, minus
            // the bracketed second timestamp.
            return "f_id: ${it.flashcardId}, c_id: ${it.categoryId}, c: ${it.correct}, ts: ${it.timeInSeconds}, date: ${convertTimestampToIso(it.mobileCreatedAt)}"
        }

        private fun quote(it: String): CharSequence {
            // Wraps the text in double quotes without escaping quotes inside it.
            return "\"${it}\""
        }

        private fun formatByteHex(b: Byte): CharSequence {
            // Formats one byte as two lowercase hex digits, the same format createInstructionHash
            // uses per byte.
            return "%02x".format(b)
        }
    }

}
