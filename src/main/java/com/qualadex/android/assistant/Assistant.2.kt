package com.qualadex.android.assistant

import android.content.Context
import com.qualadex.android.Debug
import com.qualadex.android.model.Asset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class Assistant {

    companion object {
        // Sends a question about an asset to the assistant on the IO dispatcher and
        // reports the response through the callback, or null when unavailable.
        fun askQuestion(context: Context, asset: Asset?, question: String, requestId: String?, callback: ((StructuredResponse?) -> Unit)) {
            Debug.v("Assistant (asset: %s, question: %s)", asset, question)
            // When unavailable, the callback runs synchronously on the caller's thread with null
            // and nothing is launched.
            if (!isAvailable()) {
                Debug.v("Assistant is not available")
                callback(null)
                return
            }
            // The request runs on the IO dispatcher, so the callback from askQuestionBlock may
            // arrive off the main thread; GlobalScope ties the work to no lifecycle.
            GlobalScope.launch(Dispatchers.IO) {
                askQuestionBlock(context, asset, question, requestId, callback)
            }
        }
    }
}
