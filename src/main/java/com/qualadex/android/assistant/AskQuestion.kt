/*
 * Runs an assistant question, passes its structured reply to a callback on the main thread, then
 * audits the result in the background.
 */
package com.qualadex.android.assistant

import android.content.Context
import com.qualadex.android.model.Asset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.askQuestion(
    context: Context,
    asset: Asset?,
    question: String,
    additionalInstructions: String?,
    callback: (Assistant.StructuredResponse?) -> Unit
) {
    val data = Assistant.askQuestionTask(context, asset, question, additionalInstructions, null)
    withContext(Dispatchers.Main) {
        callback(
            data?.structured_response
        )
    }
    // Not awaited: the function returns while the audit runs, even when the result is null.
    this.launch(Dispatchers.IO) {
        Assistant.auditData(context, data)
    }
}
