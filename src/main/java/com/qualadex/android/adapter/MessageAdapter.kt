/*
 * Shows a chat conversation in a RecyclerView: user messages as plain text bubbles, assistant
 * messages as HTML rendered in a WebView, and one extra loading row at the end while a reply is
 * awaited. ListAdapter diffs each submitted list by id and equality, and after every diff
 * onCurrentListChanged decides whether the loading row should exist. getItemCount, getItemViewType
 * and onBindViewHolder all treat position currentList.size as that row. Assistant text has its 【…】
 * citations stripped, gets a viewport, Chart.js and body styling through Jsoup, and link taps are
 * routed to in-app screens instead of loading in the WebView.
 */
package com.qualadex.android.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.qualadex.android.AssetHelper
import com.qualadex.android.FragmentFactory
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.assistant.MessageData

import org.jsoup.Jsoup

class MessageAdapter : ListAdapter<MessageData, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    // Extra trailing row shown while the last message is from the user
    private var showLoading = false

    /**
     * Notify calls fire only when the wanted state differs from the flag, so repeated list updates
     * never insert or remove the row twice. The loading row always sits directly after the last
     * message, so its position is currentList.size. For example, with 3 messages and the last from
     * USER, the row is inserted at position 3.
     */
    private fun updateLoadingState() {
        val lastMessage = currentList.lastOrNull()
        val shouldShowLoading = lastMessage?.user == MessageData.User.USER

        if (shouldShowLoading && !showLoading) {
            showLoading = true
            notifyItemInserted(currentList.size)
        } else if (!shouldShowLoading && showLoading) {
            showLoading = false
            notifyItemRemoved(currentList.size)
        }
    }

    /**
     * The extra position exists only while the loading flag is set.
     */
    override fun getItemCount(): Int = currentList.size + if (showLoading) 1 else 0

    override fun getItemViewType(position: Int): Int {
        // This check must come before getItem, because position currentList.size is one past the
        // end of the message list.
        if (showLoading && position == currentList.size) {
            return TYPE_LOADING
        }

        val message = getItem(position)
        // Any user value other than USER or ASSISTANT also gets the loading layout.
        return when (message.user) {
            MessageData.User.USER -> TYPE_USER
            MessageData.User.ASSISTANT -> TYPE_ASSISTANT
            else -> TYPE_LOADING
        }
    }

    /**
     * Loading holders have nothing to bind, so getItem is only reached for message holders and
     * never indexes the loading position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val isAssistant = holder is AssistantViewHolder
        if (isAssistant || holder is UserViewHolder) {
            val message = getItem(position)
            if (isAssistant) (holder as AssistantViewHolder).bind(message)
            else if (holder is UserViewHolder) holder.bind(message)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ASSISTANT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_bubble_assistant, parent, false)

                AssistantViewHolder(itemView = view)
            }

            TYPE_USER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_bubble_user, parent, false)
                UserViewHolder(itemView = view)
            }

            TYPE_LOADING -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_chat_bubble_loading, parent, false)
                LoadingViewHolder(itemView = view)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onCurrentListChanged(
        previousList: MutableList<MessageData>,
        currentList: MutableList<MessageData>
    ) {
        super.onCurrentListChanged(previousList, currentList)
        // This runs after super, so currentList already holds the new list when the loading row is
        // re-evaluated.
        updateLoadingState()
    }

    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView = itemView.findViewById<TextView>(R.id.chat_bubble_text)
        fun bind(message: MessageData) {
            textView.text = message.content
        }
    }

    inner class AssistantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val webView = itemView.findViewById<WebView>(R.id.chat_bubble_text)

        /**
         * Null or blank content yields an empty string, so the WebView loads an empty page.
         */
        private fun buildHtml(raw: String?): String {
            if (raw.isNullOrBlank()) {
                return ""
            }

            // The lazy match removes each bracketed segment on its own: "A【1】B【2】" becomes "AB".
            // Because "." does not match newlines, a segment that spans lines is left in place.
            val indexCitationRegex = "【.*?】".toRegex()
            val contentWithoutCitations = raw.replace(indexCitationRegex, "")

            return injectCustomizations(contentWithoutCitations)
        }

        private fun injectCustomizations(html: String): String {
            // Jsoup.parse wraps a fragment in html, head and body elements, so head() is always
            // available below.
            val doc = Jsoup.parse(html)

            val viewportId = "meta[name=viewport]"
            // The tag is added only when the content has none, so an existing viewport is kept.
            if (doc.select(viewportId).isEmpty()) {
                doc.head().appendElement("meta")
                    .attr("name", "viewport")
                    .attr("content", "width=device-width, initial-scale=1.0")
            }

            val chartJsScript =
                "script[src=https://cdn.jsdelivr.net/npm/chart.js]"
            if (doc.select(chartJsScript)
                    .isEmpty()
            ) {
                doc.head().appendElement("script")
                    .attr("src", "https://cdn.jsdelivr.net/npm/chart.js")
            }

            // Unlike the two tags above, the style is appended unconditionally. Its transparent
            // background matches the transparent WebView set in setupWebView.
            val bodyCss =
                doc.head().appendElement("style")
            bodyCss.appendText("body { background: transparent !important; color: #d9d9d9; }")

            return doc.outerHtml()
        }

        @SuppressLint("SetJavaScriptEnabled")
        private fun setupWebView(view: WebView) {
            view.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }

                // Every path returns true, so the WebView never navigates by itself. Each tap with
                // a URL is first tracked in analytics with the URI string.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    if (request?.url != null) {
                        val context = view!!.context
                        val activity = Utils.getActivity(context)

                        val uri = request.url
                        val navigationItemAsset = Utils.getNavigationItemAssetFromUri(context, uri)

                        val eventName = context.getString(R.string.event_ai_assistant_clicked_link)
                        val parameters = hashMapOf(
                            context.getString(R.string.property_value) to uri.toString()
                        )
                        Analytics.trackEvent(context, eventName, parameters)

                        // Both the host activity and a parsed navigation asset are required;
                        // otherwise a short error toast is shown.
                        if (activity != null && navigationItemAsset != null) {

                            if (navigationItemAsset.navigationDestination.equals("flashcard", ignoreCase = true)) {
                                val flashcardAsset = AssetHelper.loadFlashcard(context, navigationItemAsset.resourceId, 0, false, false, false, false)
                                if (flashcardAsset != null) {
                                    FragmentFactory.setFragment(activity, navigationItemAsset)
                                    return true
                                }
                            } else if (navigationItemAsset.navigationDestination.equals("category", ignoreCase = true)) {
                                val navigationDestination = navigationItemAsset.extraBundle.getString("key_extra_navigation_destination")
                                val categoryAsset = AssetHelper.loadCategory(context, navigationItemAsset.resourceId, false, false)
                                // A category returns early only when its extra navigation
                                // destination is "flashcards".
                                if (categoryAsset != null && "flashcards" == navigationDestination) {
                                    FragmentFactory.setFragment(activity, navigationItemAsset)
                                    return true
                                }
                            } else if (navigationItemAsset.navigationDestination.equals("topic", ignoreCase = true)) {
                                val topicAsset = AssetHelper.loadTopicAsset(context, navigationItemAsset.resourceId)
                                if (topicAsset != null) {
                                    FragmentFactory.setFragment(activity, navigationItemAsset)
                                    return true
                                }
                            }

                            FragmentFactory.setFragment(activity, navigationItemAsset)
                            return true
                        } else {
                            Toast.makeText(
                                context,
                                context.getString(R.string.something_went_wrong),
                                Toast.LENGTH_SHORT
                            ).show()
                            return true
                        }
                    }
                    return true
                }
            }

            view.webChromeClient = WebChromeClient()

            view.setBackgroundColor(Color.TRANSPARENT)

            val settings = view.settings
            // JavaScript is needed to run the Chart.js script injected into every assistant page.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
        }

        /**
         * setupWebView runs on every bind, so a recycled holder gets fresh clients and settings
         * before the new HTML loads with a null base URL.
         */
        fun bind(message: MessageData) {
            val html = buildHtml(message.content)
            setupWebView(webView)
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        }
    }

    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val TYPE_USER = 0
        private const val TYPE_ASSISTANT = 1
        private const val TYPE_LOADING = 2
        /**
         * Items are matched by id and compared by equals, so a message that keeps its id but
         * changes content is rebound in place rather than removed and re-inserted.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MessageData>() {
            override fun areItemsTheSame(
                oldItem: MessageData,
                newItem: MessageData
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: MessageData,
                newItem: MessageData
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
