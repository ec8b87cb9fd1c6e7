/*
 * Gives each instance one request interceptor and one response interceptor, each built on first
 * access and reused after that.
 */
package com.lib.common.repository.http.okhttp

class KueHttpInterceptors {
    // 请求拦截实例对象
    val request: RequestInterceptor get() = requestInterceptorLazy.value
    private val requestInterceptorLazy = lazy { RequestInterceptor() }
    // 响应拦截实例对象
    val response: ResponseInterceptor get() = responseInterceptorLazy.value
    private val responseInterceptorLazy = lazy { ResponseInterceptor() }
}
