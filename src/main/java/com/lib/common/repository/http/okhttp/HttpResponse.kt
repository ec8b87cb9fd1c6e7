/*
 * Holds the result of one request together with the options it was sent with; sendRedirect resends
 * the same url and data through the stored client.
 */
package com.lib.common.repository.http.okhttp

import okhttp3.Response

data class HttpResponse(
    // 当前的http对象
    var http: KueOkHttp = KueOkHttp.instance,
    // 当前返回的data数据
    var data: String = "",
    // 返回的状态码
    var state: Int = 200,
    // 返回的状态说明文字
    var stateText: String = "",
    // headers
    var headers: Unit?,
    // 请求配置
    var config: RequestOptions,
    // OkHttp的原始响应对象
    var okHttpResponse: Response?,
    // 扩展数据
    var extensions: MutableMap<String, Any?> = mutableMapOf()
) {
    fun sendRedirect() {
        // Only an exact "POST" is resent as a post; any other method goes out as a get.
        if (config.method == "POST") {
            http.post({
                this.url = config.url
                // This throws ClassCastException unless config is a KueOkHttp.RequestWrapper.
                this.data = (config as KueOkHttp.RequestWrapper).data
            })
        } else {
            http.get({
                this.url = config.url
                this.data = (config as KueOkHttp.RequestWrapper).data
            })
        }
    }
}
