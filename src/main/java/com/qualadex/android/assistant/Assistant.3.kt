package com.qualadex.android.assistant

import android.content.Context
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.UserHelper
import com.qualadex.android.model.Asset
import com.qualadex.android.model.FlashcardAsset
import com.qualadex.android.model.FlashcardState
import com.qualadex.android.provider.DatabaseContract
import com.qualadex.android.provider.DatabaseContractHelper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class Assistant {

    @Serializable
    class Config(
        val api_key: String,
        val model: String,
        val reasoning_effort: String?,
        val instructions: String?,
        val response_format: JsonElement? = buildJsonObject {},
        val vector_store_ids: List<String>
    ) {}

    @Serializable
    data class AiData(
        var user: Asset? = null,
        var timestamp: Long? = null,
        var prompt: String? = null,
        var context: String? = null,
        var additional_instructions: String? = null,
        var user_data: String? = null,
        var response: String? = null,
        var structured_response: StructuredResponse? = null,
        var time: Long? = null,
        var event: String? = null
    )

    @Serializable
    data class StructuredResponse(
        var page: Int? = null,
        var can_answer: Boolean? = null,
        var text: String? = null
    ) {
        override fun toString(): String {
            return "{ " +
                    "page: ${page}, " +
                    "can_answer: ${can_answer}, " +
                    "text: \"${text}\" }"
        }
    }

    companion object {

        var config: Config? = null

        /**
         * Lenient parsing with unknown keys ignored, so extra fields in the API reply or the
         * structured text do not fail decoding.
         */
        val json: Json = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }

        private val mutex: Mutex = Mutex()

        fun initialize(config: Config) {
            Assistant.config = config
        }

        suspend fun askQuestionTask(
            context: Context,
            asset: Asset?,
            prompt: String,
            additionalInstructions: String?,
            event: String?
        ): AiData {
            Debug.v("Assistant (asset: %s, question: %s)", asset, prompt)

            // The lock serializes whole requests, so each call reads the response id saved by the
            // one before it and the previous_response_id chain stays linear; a second caller waits
            // for the full network round trip.
            mutex.withLock {
                // Serialized as an array of {role, content} objects. Order matters: developer
                // instructions, then extra instructions, user data, screen context, and finally
                // the user prompt.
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

                    AssetHelper.loadUser(context, UserHelper.getActiveUser(context))?.let { user ->
                        aiData.user = user

                        userName = user.firstName?.takeIf { it.isNotEmpty() }?.let { "User's name is $it." }
                        paidUser = if (user.isPaid) "User is a paid user." else "User is not a paid user."

                        val flashcardStates = ArrayList<FlashcardState>()

                        val projection = arrayOf(
                            "flashcard_states.flashcard_id",
                            "flashcard_states.category_id",
                            "flashcard_states.correct",
                            "flashcard_states.time_in_seconds",
                            "flashcard_states.mobile_created_at"
                        )

                        // States are sorted by mobile_created_at, so the history string lists
                        // answers oldest first. Only rows for this user id are returned, because
                        // of the override on the URI.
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
                                flashcardStates.add(FlashcardState(cursor))
                            }
                        }

                        Debug.v("flashcardStates size: %d", flashcardStates.size)

                        userDataString = if (flashcardStates.isNotEmpty()) {
                            val map = flashcardStates.joinToString("; ") { state ->
                                "f_id: ${state.flashcardId}, c_id: ${state.categoryId}, c: ${state.correct}, ts: ${state.timeInSeconds}, date: ${state.mobileCreatedAt}" +
                                        if (state.mobileCreatedAt != null) " (UK: ${convertTimestampToIso(state.mobileCreatedAt)})" else ""
                            }

                            "User's current / local time is ${convertTimestampToIso(System.currentTimeMillis())} User has completed / answered the following practice questions below where 'f_id' is the question id, 'c_id' is the category id, 'c' is whether the question was answered correctly, 'ts' is the time in seconds it took the use to answer the question and 'date' is when the user answered / completed the practice question. Here is the data: $map "
                        } else {
                            "User has not completed / answered any practice questions yet."
                        }
                    }

                    Debug.v("time: %s, userDataString: %s", System.currentTimeMillis() - start, userDataString)

                    aiData.prompt = prompt

                    var screenContext: String? = null

                    if (asset is FlashcardAsset) {
                        val state = asset.flashcardState
                        // A flashcard with no state, or a state with a null correct value, counts
                        // as not yet answered. Any recorded result, right or wrong, means the
                        // rationale is showing.
                        screenContext = if (state?.correct == null) {
                            "User is currently answering practice question f_id: ${asset.id}."
                        } else {
                            "User is currently viewing rationale for answered practice question f_id: ${asset.id}"
                        }
                    }

                    Debug.v("Screen context: %s", screenContext)

                    aiData.context = screenContext

                    /**
                     * This builds a JSON array literal by hand, e.g. ids a and b become ["a",
                     * "b"]. The ids are not escaped, so they must not contain quotes.
                     */
                    val vectorStoreIds: String = config!!.vector_store_ids.joinToString(", ", "[", "]") { vsId -> "\"$vsId\"" }

                    val jsonInputList: MutableList<InputItem> = mutableListOf<InputItem>()

                    val lastResponseId = getLastResponseId(context)

                    Debug.v("lastResponseId: %s", lastResponseId)

                    /**
                     * Both config and its instructions must be set before the first call. A null
                     * throws here and ends up in the catch, so no request is sent.
                     */
                    val instructions = config!!.instructions!!
                    val lastSavedHash = getInstructionSavedHash(context)
                    val newInstructionHash = createInstructionHash(instructions)
                    val instructionsChanged = lastSavedHash != newInstructionHash

                    /**
                     * The hash is saved before the request is sent, so if the call fails the next
                     * attempt sees no change. It then resends instructions only if no response id
                     * is stored.
                     */
                    if (instructionsChanged) {
                        saveInstructionHash(context, newInstructionHash)
                    }

                    /**
                     * Instructions are resent when a chain starts fresh or when their hash differs
                     * from the stored one. Otherwise a chained request relies on the earlier turn,
                     * which already carried them.
                     */
                    if (instructionsChanged || lastResponseId.isNullOrEmpty()) {
                        jsonInputList.add(InputItem("developer", instructions))

                        Debug.v("Adding developer instructions")
                    }

                    if (additionalInstructions != null) {
                        jsonInputList.add(InputItem("assistant", additionalInstructions))

                        aiData.additional_instructions = additionalInstructions
                    }

                    /**
                     * A null part is interpolated as the literal text "null". With no active user
                     * the string is "null null null".
                     */
                    val finalUserData = "$userName $paidUser $userDataString"

                    aiData.user_data = finalUserData

                    jsonInputList.add(InputItem("assistant", finalUserData))

                    if (screenContext != null) {
                        jsonInputList.add(InputItem("assistant", screenContext))
                    }

                    jsonInputList.add(InputItem("user", prompt))

                    val jsonInput: String = json.encodeToString(jsonInputList)

                    Debug.v("jsonInputList: %s", jsonInput)

                    /**
                     * Leading comma and no trailing one: this fragment is spliced between the
                     * "tools" array and "text", so it must be an empty string when there is no id
                     * or the body stops being valid JSON.
                     */
                    val previousResponseId: String = if (!lastResponseId.isNullOrEmpty()) """, 
                        "previous_response_id": "$lastResponseId" 
                        """ else ""

                    val reasoningEffort = config!!.reasoning_effort

                    /**
                     * Same splicing rule as previousResponseId: it sits right after "model", so
                     * the comma belongs inside the fragment and is omitted entirely when no effort
                     * is configured.
                     */
                    val reasoning: String = if (!reasoningEffort.isNullOrEmpty()) """,
                        "reasoning": { "effort": "$reasoningEffort" }""" else ""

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
                     * Long timeouts allow for slow file_search and reasoning responses. A new
                     * client is built on every call, so no connection pool is shared between
                     * calls.
                     */
                    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
                        .connectTimeout(300, TimeUnit.SECONDS)
                        .readTimeout(300, TimeUnit.SECONDS)
                        .writeTimeout(300, TimeUnit.SECONDS)
                        .build()

                    val requestBody = jsonBody.toRequestBody("application/json".toMediaType())

                    val request: Request = Request.Builder()
                        .url("https://api.openai.com/v1/responses")
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", "Bearer ${config!!.api_key}")
                        .post(requestBody)
                        .build()

                    val response: Response = okHttpClient.newCall(request).execute()

                    response.let {
                        if (it.isSuccessful) {
                            val bodyString: String? = it.body?.string()

                            bodyString?.let { v ->
                                Debug.v("body: %s", v)

                                val jsonObject = json.parseToJsonElement(v).jsonObject

                                val msgItem = jsonObject["output"]?.jsonArray
                                    ?.firstOrNull { el -> el.jsonObject["type"]?.jsonPrimitive?.content == "message" }?.jsonObject

                                val responseId = jsonObject["id"]?.jsonPrimitive?.content

                                Debug.v("id: %s", responseId)

                                if (responseId != null) {
                                    // Only the id from a successful, parseable body is saved. A
                                    // failed request leaves the previous id in place, so the next
                                    // question still chains from the last good response.
                                    saveLastResponseId(context, responseId)
                                }

                                val text = msgItem?.get("content")?.jsonArray
                                    ?.firstOrNull { el -> el.jsonObject["type"]?.jsonPrimitive?.content == "output_text" }?.jsonObject?.get("text")?.jsonPrimitive?.content

                                Debug.v("text: %s", text)

                                aiData.response = text

                                if (text != null) {
                                    // The message text is expected to be JSON matching
                                    // StructuredResponse. Malformed text throws, and the catch
                                    // below returns aiData with response set but
                                    // structured_response and time left null.
                                    val structuredResponse: StructuredResponse = json.decodeFromString<StructuredResponse>(text)

                                    Debug.v("structuredResponse: %s", structuredResponse)

                                    aiData.structured_response = structuredResponse
                                }
                            }
                        } else {
                            // The body is read only for logging. Nothing about a non-2xx status is
                            // recorded in aiData apart from response staying null.
                            Debug.e("HTTP ${it.code} - ${it.body?.string()}")
                        }
                    }

                    /**
                     * The elapsed time covers the local database query as well as the HTTP round
                     * trip, because start is taken before the user data is loaded. It stays null
                     * if anything above throws.
                     */
                    aiData.time = System.currentTimeMillis() - start
                } catch (e: Exception) {
                    Debug.v("Error: %s", e)
                }

                return aiData
            }
        }
    }

}
