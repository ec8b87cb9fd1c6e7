/*
 * Collects request handlers in the order they are registered; use wraps a fulfilled callback that
 * takes the RequestOptions and an optional rejected callback, stores the pair and returns it.
 */
package com.lib.common.repository.http.okhttp

/**
 * 拦截器
 */
class RequestInterceptor {
    internal val handlers by lazy {
        ArrayList<RequestHandler>()
    }

    fun use(
        fulfilled: (config: RequestOptions) -> Unit,
        rejected: () -> Unit = {}
    ): RequestHandler {
        val handler = RequestHandler(fulfilled, rejected)
        handlers.add(handler)
        return handler
    }

    data class RequestHandler(
        val fulfilled: (config: RequestOptions) -> Unit,
        val rejected: () -> Unit = {}
    )
}
