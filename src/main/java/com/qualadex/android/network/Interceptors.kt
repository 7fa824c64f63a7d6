/*
 * Holds a process-wide list of canned replies that NetworkClient consults. The list lives in the
 * companion object, so every caller shares it; entries are added through the list that
 * getInterceptors returns and are taken out with removeInterceptor.
 */
package com.qualadex.android.network

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Canned responses for NetworkClient. While the list holds any interceptor, NetworkClient makes no
 * network request and answers from the first interceptor whose requestUrl is null or equal to the
 * request url; an interceptor without a url is used once and then removed.
 */
class Interceptors {

    /**
     * A plain class, not a data class, so removal goes by identity: two interceptors with equal
     * values are still separate entries.
     */
    class Interceptor(val requestUrl: String?, val mockedResponse: String?, val responseCode: Int)

    companion object {
        // Requests run on several threads at once, so the list must tolerate concurrent removal.
        private val registered = CopyOnWriteArrayList<Interceptor>()

        /**
         * Returns the shared list itself, so adding to the result registers an interceptor.
         */
        fun getInterceptors(): MutableList<Interceptor> {
            return registered
        }

        fun removeInterceptor(interceptor: Interceptor) {
            registered.remove(interceptor)
        }
    }
}
