/*
 * Collects response handlers in registration order, with the list created lazily on first access.
 */
package com.lib.common.repository.http.okhttp

class ResponseInterceptor {
    internal val handlers: ArrayList<ResponseHandler> by lazy { ArrayList<ResponseHandler>() }

    /**
     * Appends the new handler to the list and returns it to the caller.
     */
    fun use(fulfilled: (HttpResponse)->Unit, rejected: ()->Unit = {}): ResponseHandler {
        val handler = ResponseHandler(fulfilled, rejected)
        handlers.add(handler)
        return handler
    }

    /**
     * rejected defaults to an empty lambda, so a caller may register only a success callback.
     */
    data class ResponseHandler(val fulfilled: (HttpResponse)->Unit, val rejected: ()->Unit = {})
}
