package com.qualadex.android.assistant

/**
 * Names of the services an AssistantConfig can run on; OPENAI is the default.
 */
object AssistantService {
    const val OPENAI = "openai"
}
