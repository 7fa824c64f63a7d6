/*
 * Mutable holder for the result of one request, filled field by field after the no-argument
 * constructor; the secondary constructor builds a failure that carries only a message.
 */
package com.qualadex.android.network

/**
 * Outcome of one NetworkClient request. successful is true for an HTTP 2xx reply, status holds
 * the HTTP code (999 when the host is unknown, 400 for any other failure), content the body text
 * and time the moment the reply arrived, in whole seconds. message is a text for the user that
 * callers set when a request fails.
 */
class Response() {
    var successful: Boolean = false
    var status: Int = 0
    var content: String? = null
    var time: Long = 0
    var message: String? = null

    /**
     * A response that carries only a message for the user; it is not successful.
     */
    constructor(message: String?) : this() {
        this.message = message
    }

    /**
     * Lists every field with content last, and prints a null field as null; the body is printed in
     * full.
     */
    override fun toString(): String {
        return "Response(successful=$successful, status=$status, time=$time, message=$message, content=$content)"
    }
}
