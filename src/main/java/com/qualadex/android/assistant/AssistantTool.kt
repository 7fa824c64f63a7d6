package com.qualadex.android.assistant

import kotlinx.serialization.Serializable

/**
 * The entry of tools of an AssistantConfig. Nothing reads its fields yet, so it declares none; a Json
 * with ignoreUnknownKeys skips the keys it carries.
 */
@Serializable
class AssistantTool
