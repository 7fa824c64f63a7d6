/*
 * Holds one role and content string pair, serialized under the fixed name given below.
 */
package com.qualadex.android.assistant

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.qualadex.android.assistant.Assistant.Companion.askQuestionTask.<anonymous>.InputItem")
data class InputItem(
        val role: String,
        val content: String
)
