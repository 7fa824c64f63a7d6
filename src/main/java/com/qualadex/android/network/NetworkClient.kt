/*
 * Builds one HTTP request from a Builder's settings, runs it with OkHttp, and turns the outcome
 * into a Response whose successful, status, content and time fields the caller reads. Builder
 * collects method, url, body, headers and user data, then either runs the request on the calling
 * thread or launches it in a coroutine that reports to a PostExecuteTask and then to a Callback on
 * the main thread. When any Interceptors are registered, no network call is made and a matching
 * interceptor's mocked reply fills the Response instead. Failures never throw to the caller; they
 * become Response values with fixed status codes.
 */
package com.qualadex.android.network

import android.content.Context
import android.graphics.BitmapFactory
import android.icu.util.TimeZone
import android.text.format.DateUtils
import com.qualadex.android.Debug
import com.qualadex.android.R
import com.qualadex.android.Utils
import com.qualadex.android.analytics.Analytics
import com.qualadex.android.model.UserAsset
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.GzipSource
import okio.buffer

/**
 * The constructor is private, so every instance comes from Builder, and each instance serves
 * exactly one getResponse call.
 */
class NetworkClient private constructor(builder: Builder) {

    companion object {
        /**
         * Milliseconds, used for the connect, read and write timeouts alike, so each phase may
         * take up to 30 seconds.
         */
        private const val NETWORK_TIMEOUT = 30 * 1000

        /**
         * The hosts written in the code are placeholders under the reserved .example domain, plus
         * the assistant's api.openai.com, which calls this too. When the system property
         * api_base_override holds a base such as http://127.0.0.1:8080, requests to those hosts go
         * to its scheme, host and port, keeping path and query. Unset, the url is used as written.
         */
        fun overrideUrl(url: String): String {
            val base = System.getProperty("api_base_override")?.toHttpUrlOrNull() ?: return url
            val httpUrl = url.toHttpUrlOrNull()
            if (httpUrl == null || !(httpUrl.host.endsWith(".example") || httpUrl.host == "api.openai.com")) {
                return url
            }
            return httpUrl.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build().toString()
        }
    }

    /**
     * OkHttp's get, post, put and delete setters are chosen from this in getResponse.
     */
    enum class Method {
        GET, POST, PUT, DELETE
    }

    /**
     * Chooses how a successful body is consumed: read as text into content, or decoded as an image
     * and saved to storage.
     */
    enum class Type {
        String, Bitmap
    }

    /**
     * Invoked on the main thread by buildAndExecute, after any PostExecuteTask has run.
     */
    interface Callback {
        fun success(response: Response)
        fun failed(response: Response)
    }

    /**
     * Same shape as Callback, but buildAndExecute invokes it on the background coroutine before
     * switching to the main thread.
     */
    interface PostExecuteTask {
        fun success(response: Response)
        fun failed(response: Response)
    }

    private val callback: Callback?
    private val contentType: String?
    private val context: Context
    /**
     * Sent as the last-updated-at header when not null.
     */
    private val lastUpdatedAt: Long?
    private val method: Method
    /**
     * The only-active header is added only for true; both null and false leave it out.
     */
    private val onlyActive: Boolean?
    private val postExecuteTask: PostExecuteTask?
    private val requestBody: RequestBody?
    private val userAsset: UserAsset?
    private val url: String
    /**
     * Read only when the HTTP status is successful and a body is present.
     */
    private val type: Type
    /**
     * Extra headers added after the fixed ones. Because addHeader appends, a key that repeats a
     * fixed header name sends both values.
     */
    private val header: Map<String, String>


    /**
     * Builds the request headers in a fixed order, executes synchronously on the calling thread,
     * and fills a fresh Response. Any exception is caught and mapped to a failed Response, so
     * callers always get a value back.
     */
    private fun getResponse(): Response {
        Debug.v()

        val response = Response()

        try {
            // With any interceptor registered, the whole network branch is skipped, even for urls
            // no interceptor matches.
            if (Interceptors.Companion.getInterceptors().isEmpty()) {

                // build networking client with the network timeouts set on it

                val client = OkHttpClient.Builder()
                        .connectTimeout(NETWORK_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                        .readTimeout(NETWORK_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                        .writeTimeout(NETWORK_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                        .build()

                val okHttpRequestBuilder = Request.Builder()
                // The url passes through overrideUrl here, but the Bitmap branch below names the
                // saved file after the url as given to the builder.
                okHttpRequestBuilder.url(overrideUrl(url))

                when (method) {
                    Method.GET -> okHttpRequestBuilder.get()
                    // A null body becomes an empty one, so POST, PUT and DELETE always send a
                    // body.
                    Method.POST -> okHttpRequestBuilder.post(requestBody ?: "".toRequestBody())
                    Method.PUT -> okHttpRequestBuilder.put(requestBody ?: "".toRequestBody())
                    Method.DELETE -> okHttpRequestBuilder.delete(requestBody ?: "".toRequestBody())
                }

                // Add Content-Type Header, if present
                if (contentType != null) {
                    // contentType is set by the requestBody builder methods, so this header
                    // appears only after one of them was called.
                    okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_content_type), contentType)
                }

                // add headers to RequestBuilder
                okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_connection), context.getString(R.string.api_header_connection_keep_alive))
                okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_connection), context.getString(R.string.api_header_connection_close))
                okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_accept), context.getString(R.string.api_header_accept_application_json))
                // Because the request sets Accept-Encoding itself, OkHttp does not decompress the
                // reply, so the gzip branch below unpacks it.
                okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_accept_encoding), context.getString(R.string.api_header_accept_encoding_gzip))
                okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_hlt_app_id), "25")
                okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_platform), context.getString(R.string.api_header_platform_android))
                okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_build_type), "production")
                okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_app_version), "10.01.6948")
                okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_hlt_paging), context.getString(R.string.api_header_hlt_paging_true))
                okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_hlt_build), context.getString(R.string.api_header_hlt_build_true))

                // add headers to RequestBuilder passed by elsewhere
                if (!header.isEmpty()) {
                    // LinkedHashMap keeps these headers in the order they were first added through
                    // Builder.header.
                    for ((key, value) in header) {
                        okHttpRequestBuilder.addHeader(key, value)
                    }
                }

                // add advertising identifier to the headers
                val adInfo = Analytics.getAdInfo()
                // No ad info means the device identifier header is simply left out.
                if (adInfo != null) {
                    okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_device_identifier),
                            adInfo.id)
                }

                // Email and token are checked separately, so a user asset may contribute one
                // header, both, or none.
                if (userAsset != null) {
                    // When making api calls as user, include x-user-email and x-user-token headers
                    val email = userAsset.getEmail()
                    if (email != null) {
                        okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_x_user_email), email)
                    }
                    val authenticationToken = userAsset.getAuthenticationToken()
                    if (authenticationToken != null) {
                        okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_x_user_token), authenticationToken)
                    }
                }

                if (lastUpdatedAt != null) {
                    // When we are requesting an update an asset, include this header.
                    okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_hlt_last_updated_at),
                            lastUpdatedAt.toString())
                }

                // onlyActive is a nullable Boolean, so the null check comes before the value is
                // tested.
                if (onlyActive != null && onlyActive) {
                    // When we want to only return active entities
                    okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_hlt_only_active),
                            context.getString(R.string.api_header_hlt_only_active_true))
                }

                // Add user time zone to the header
                okHttpRequestBuilder.addHeader(context.getString(R.string.api_header_hlt_user_time_zone),
                        TimeZone.getDefault().id)

                val request: okhttp3.Request = okHttpRequestBuilder.build()

                // get the server response from the request made
                val okHttpResponse = client.newCall(request).execute()
                // execute blocks until the reply arrives or a timeout throws, and any throw lands
                // in the catch blocks below.
                Debug.v("okHttpResponse: %s", okHttpResponse)

                response.status = okHttpResponse.code
                response.successful = okHttpResponse.isSuccessful
                if (response.successful) {
                    // Integer division turns milliseconds into whole seconds, for example 123456
                    // ms into 123. time is set only on success.
                    response.time = okHttpResponse.receivedResponseAtMillis / DateUtils.SECOND_IN_MILLIS
                    val body = okHttpResponse.body

                    if (body != null) {
                        when (type) {
                            Type.String -> {
                                val contentEncoding = okHttpResponse.header(context.getString(R.string.api_header_content_encoding))
                                Debug.v("http header: %s", contentEncoding)

                                // A missing Content-Encoding header is null, which fails this
                                // comparison, so the body is read as plain text.
                                if (context.getString(R.string.api_header_accept_encoding_gzip).equals(contentEncoding, ignoreCase = true)) {
                                    val gzipSource = GzipSource(body.source())
                                    response.content = gzipSource.buffer().readUtf8()
                                    // Closing the gzip source also closes the body source it
                                    // wraps.
                                    gzipSource.close()
                                } else {
                                    response.content = body.string()
                                }
                            }
                            Type.Bitmap -> {
                                // get InputStream from the server response
                                val inputStream = body.byteStream()

                                // convert stream to bitmap
                                val bitmap = BitmapFactory.decodeStream(inputStream)
                                // Closing the stream releases the response body once decoding is
                                // done.
                                inputStream.close()
                                Debug.v("Image downloaded: w: %s, h: %s", bitmap?.width, bitmap?.height)

                                // get the Android Device external image storage directory
                                bitmap?.let { bmp ->
                                    Utils.getExternalStorageImageDirectory(context)?.let {
                                        // successful is overwritten with the save result. If
                                        // decoding gives no bitmap or there is no storage
                                        // directory, it stays true from the HTTP status.
                                        response.successful = Utils.saveImage(bmp, it.absolutePath + "/" + Utils.SHA1(url))
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // The body of a failed reply is never read, so it is closed here to free the
                    // connection, and content is left unset.
                    okHttpResponse.close()
                }
                Debug.v("response: %s", response)
            } else {
                // At most one interceptor is used per call; the first whose requestUrl is null or
                // equal to the un-overridden url wins.
                for (interceptor in Interceptors.Companion.getInterceptors()) {

                    // Make sure url matches
                    if (interceptor.requestUrl != null && interceptor.requestUrl != url) {
                        continue
                    }

                    response.content = interceptor.mockedResponse
                    // Only exactly 200 counts as success, so a mocked 201 or 204 is reported
                    // through failed.
                    response.successful = 200 == interceptor.responseCode
                    response.status = interceptor.responseCode

                    // If Interceptor does not have a url specified, then only use that interceptor once.
                    if (interceptor.requestUrl == null) {
                        // After a single use, remove from interceptor array.
                        Interceptors.Companion.removeInterceptor(interceptor)
                    }
                    break
                }
            }
        } catch (e: UnknownHostException) {
            // Caught before the general Exception handler, since it is an Exception too and would
            // otherwise never reach this branch.
            val checkYourInternetConnection = context.getString(R.string.check_your_internet_connection)

            response.successful = false
            // 999 is not an HTTP code, which lets callers tell a lookup failure apart from a
            // server reply.
            response.status = 999
            response.content = checkYourInternetConnection
            response.time = 0

            Debug.v("No internet connection. %s", e)
        } catch (e: Exception) {
            Debug.e(e)
            response.successful = false
            // Every other exception, including timeouts and image save errors, is reported as 400
            // with a generic message and also sent to analytics.
            response.status = 400
            response.content = context.getString(R.string.api_bad_request)
            response.time = 0
            Analytics.trackEvent(context,
                    context.getString(R.string.event_http_client_error),
                    hashMapOf(context.getString(R.string.property_error) to e.toString()))
        }

        return response
    }

    /**
     * Values are taken from the builder once, at construction; header still refers to the
     * builder's own map.
     */
    init {
        context = builder.context
        method = builder.method
        url = builder.url
        requestBody = builder.requestBody
        contentType = builder.contentType
        type = builder.type
        userAsset = builder.userAsset
        lastUpdatedAt = builder.lastUpdatedAt
        onlyActive = builder.onlyActive
        postExecuteTask = builder.postExecuteTask
        callback = builder.callback
        header = builder.header
    }

    /**
     * Mutable settings with fluent setters that return the same builder. As a data class, its
     * equality and hash depend only on context, the sole constructor property.
     */
    data class Builder(val context: Context) {
        var method = Method.GET
        var url = ""
        var type = Type.String
        var header: MutableMap<String, String> = LinkedHashMap()

        var requestBody: RequestBody? = null
        var contentType: String? = null
        var userAsset: UserAsset? = null
        var postExecuteTask: PostExecuteTask? = null
        var callback: Callback? = null
        var lastUpdatedAt: Long? = null
        var onlyActive: Boolean? = null

        fun header(key: String, value: String): Builder {
            // A repeated key replaces the earlier value instead of adding a second header.
            header[key] = value
            return this
        }

        fun lastUpdatedAt(lastUpdatedAt: Long?): Builder {
            this.lastUpdatedAt = lastUpdatedAt
            return this
        }

        fun method(method: Method): Builder {
            this.method = method
            return this
        }

        fun onlyActive(onlyActive: Boolean?): Builder {
            this.onlyActive = onlyActive
            return this
        }

        fun postExecuteTask(postExecuteTask: PostExecuteTask?): Builder {
            this.postExecuteTask = postExecuteTask
            return this
        }

        /**
         * Uses the JSON content type string resource for the explicit Content-Type header.
         */
        fun requestBody(requestBody: String?): Builder {
            return requestBody(requestBody,
                    context.getString(R.string.api_header_content_type_json))
        }

        fun requestBody(requestBody: String?, contentType: String?): Builder {
            this.requestBody = requestBody?.let {
                // The body's own media type is always JSON in UTF-8; the contentType argument only
                // feeds the separate Content-Type header. A null string clears the body.
                it.toRequestBody("application/json; charset=utf-8".toMediaType())
            }

            this.contentType = contentType
            return this
        }

        fun requestBody(bitmapData: ByteArray, contentType: String, name: String, fileName: String, mimeType: String): Builder {
            // Wraps the bytes as a single form-data part with the given field name, file name and
            // MIME type.
            this.requestBody = okhttp3.MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(name, fileName,
                            bitmapData.toRequestBody(mimeType.toMediaType())).build()
            this.contentType = contentType
            return this
        }

        fun type(type: Type): Builder {
            this.type = type
            return this
        }

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        fun userAsset(userAsset: UserAsset?): Builder {
            this.userAsset = userAsset
            return this
        }

        fun callback(callback: Callback?): Builder {
            this.callback = callback
            return this
        }

        /**
         * The builder is read when the coroutine starts, not when this returns, so changes made to
         * it right after the call may reach the request. PostExecuteTask runs on the background
         * dispatcher, then Callback on the main thread.
         */
        fun buildAndExecute() {
            Debug.v()
            GlobalScope.launch {
                Debug.v()
                val response = NetworkClient(this@Builder).getResponse()

                postExecuteTask?.let {
                    if (response.successful) {
                        it.success(response)
                    } else {
                        it.failed(response)
                    }
                }

                withContext(Dispatchers.Main) {
                    callback?.let {
                        if (response.successful) {
                            it.success(response)
                        } else {
                            it.failed(response)
                        }
                    }
                }
            }
        }

        /**
         * Blocks the calling thread for the whole request, so it must not be called on the main
         * thread; neither PostExecuteTask nor Callback is invoked.
         */
        fun buildAndRunSynchronously(): Response {
            Debug.v()
            return NetworkClient(this).getResponse()
        }
    }
}
