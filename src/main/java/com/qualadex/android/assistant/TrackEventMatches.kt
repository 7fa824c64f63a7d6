/*
 * Turns an incoming analytics event into assistant questions, driven by the event rules in the
 * assistant config. Each enabled rule whose event name matches, ignoring case, must pass a per-id
 * show limit, a filter check on the event properties plus the session and question counts, and a
 * paid or free user check. For a rule that passes, property values are stripped of markup and
 * substituted into the rule's prompt and instructions before the assistant is asked. A valid
 * structured reply is stored in the message database, and an audit then runs on the IO dispatcher
 * without being awaited.
 */
package com.qualadex.android.assistant

import android.content.Context
import android.text.Html
import com.qualadex.android.AssetHelper
import com.qualadex.android.Debug
import com.qualadex.android.UserHelper
import com.qualadex.android.analytics.Analytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun CoroutineScope.trackEventMatches(
    eventName: String,
    eventProperties: Map<String, String?>?,
    context: Context
) {
    // When there is no config or it has no events, nothing is tracked.
    Assistant.getConfig()?.events?.let { events ->
        // Only match those events with matching names
        events.filter { event ->
            event.event.equals(eventName, ignoreCase = true)
        }.forEach { eventMatch ->
            Debug.v("Matched: event: %s, props: %s", eventName, eventProperties)

            // See if the event is enabled or not
            if (eventMatch.isEnabled()) {
                // Do the check of the # of times to show this particular event
                var shouldShowType = true
                // A rule that lacks either repeat_count or id has no show limit and stays
                // eligible.
                if (eventMatch.repeat_count != null && eventMatch.id != null) {
                    val id = eventMatch.id
                    val repeatCount = eventMatch.repeat_count
                    val idCount = Assistant.getMessageIdCount(context, id, "type_message")
                    Debug.v("Event id: %d, count: %d", id, idCount)
                    // For example, repeat_count 3 with a stored count of 2 shows the rule and the
                    // count becomes 3, while a stored count of 3 skips it; a repeat_count of zero
                    // or less never shows.
                    shouldShowType = repeatCount > 0 && idCount < repeatCount

                    // Increment count for this id
                    if (!shouldShowType) {
                        Debug.v("Skipping event as it has been shown %d times", idCount)
                    } else {
                        // The count goes up before the filter and paid-user checks, so a later
                        // rejection still uses up one show for this id.
                        Assistant.incrementMessageIdCount(context, id, "type_message")
                    }
                }

                if (shouldShowType) {
                    // The two dimension entries go in first, so caller properties with the same
                    // keys replace them through putAll.
                    val enhancedProperties = mutableMapOf<String, String?>(
                        "session_count" to Analytics.getLocalyticsDimension(Analytics.LocalyticsCustomDimensions.SESSION_COUNT),
                        "question_count" to Analytics.getLocalyticsDimension(Analytics.LocalyticsCustomDimensions.ANSWERED_PRACTICE_QUESTIONS)
                    ).apply {
                        putAll(eventProperties ?: emptyMap())
                    }
                    Debug.v("enhancedProperties: %s", enhancedProperties)

                    // Returning from forEach skips only this rule, and the next matched rule is
                    // still checked.
                    if (!Assistant.propertiesMatchFilters(
                            enhancedProperties,
                            eventMatch.filters
                        )
                    ) {
                        Debug.v("Properties do not match filters")
                        return@forEach
                    }

                    // Check the subscription type of the user (paid or free)
                    val user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context))
                    val paidUser = user?.isPaid ?: false
                    Debug.v("paidUser: %b", paidUser)
                    // If both flags are null or false, no user matches, and a user that fails to
                    // load counts as free.
                    val userMatchesPaidFlags =
                        (eventMatch.free_user == true && !paidUser) || (eventMatch.paid_user == true && paidUser)
                    Debug.v("userMatchesPaidFlags: %b", userMatchesPaidFlags)
                    if (!userMatchesPaidFlags) {
                        return@forEach
                    }

                    // Make sure to remove html tags and any html-like tags from all properties passed in
                    enhancedProperties.forEach { (key, value) ->
                        // Escape html first
                        val eventPropertyText = value?.let {
                            // Escaping and then parsing gives back the plain text, and the regex
                            // then drops every character outside letters, digits, space and . , =
                            // : _ -; for example "<b>Hi!</b>" becomes "bHib".
                            Html.escapeHtml(it)
                                .let { escaped -> Html.fromHtml(escaped, Html.FROM_HTML_MODE_COMPACT).toString() }
                                .replace("[^A-Za-z0-9 .,=:_-]".toRegex(), "")
                        }
                        // Each key already exists in the LinkedHashMap, so replacing values during
                        // iteration does not change its structure.
                        enhancedProperties[key] = eventPropertyText
                    }

                    // A missing prompt or instructions becomes an empty string, so the
                    // substitution folds below still have a start value.
                    val prompt = eventMatch.prompt ?: ""
                    val additionalContext = (eventMatch.instructions ?: "")

                    // Substitute template arguments with properties
                    val replacedPrompt = enhancedProperties.entries.fold(prompt) { acc, (key, value) ->
                        acc.replace(
                            "{{${key}}}",
                            value ?: "",
                            ignoreCase = true
                        )
                    }
                    // Placeholders match {{key}} ignoring case, so "Score {{Question_Count}}" with
                    // question_count "12" becomes "Score 12"; a null value inserts nothing, and a
                    // placeholder with no matching key stays as written.
                    val replacedInstructions = enhancedProperties.entries.fold(additionalContext) { acc, (key, value) ->
                        acc.replace(
                            "{{${key}}}",
                            value ?: "",
                            ignoreCase = true
                        )
                    }
                    val instructions = replacedInstructions + " " +
                            "Event Properties: " + enhancedProperties.map { (key, value) -> "$key=$value" }.joinToString(", ")
                    Debug.v("instructions: %s", instructions)

                    // A null result, an invalid structured reply or a rule without an id means
                    // nothing is stored in the database.
                    val aiData = Assistant.askQuestionTask(context, null, replacedPrompt, replacedInstructions, eventMatch.event)
                    Debug.v("aiData: %s", aiData)

                    // Also persist this data into the database right away
                    aiData?.structured_response?.takeIf { it.isValid() && eventMatch.id != null }?.let { structuredResponse ->
                        AppDatabase.getDatabase(context).messageDao().insert(
                            MessageData(
                                user = MessageData.User.ASSISTANT,
                                config_id = eventMatch.id!!,
                                content = structuredResponse.content,
                                hint = structuredResponse.hint,
                                title = structuredResponse.title,
                                event_name = eventMatch.event!!
                            )
                        )
                    }

                    // Launch on the IO dispatcher without waiting for it
                    launch(Dispatchers.IO) {
                        // The audit runs in the caller's scope even when aiData is null.
                        Assistant.auditData(context, aiData)
                    }
                }
            }
        }
    }
}
