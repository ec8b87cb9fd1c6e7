/*
 * Implements RequestOptions with a default for every property: a JSON Content-Type header, String
 * as the cast type, false flags, and empty or zero values elsewhere.
 */
package com.lib.common.repository.http.okhttp

import java.lang.reflect.Type

class RequestConfig(
        override var baseUrl: String = "",
        override var timeout: Long = 0,
        override var cast: Type = String::class.java,
        override var headers: Map<String, String> = mapOf("Content-Type" to "application/json; charset=utf-8"),
        override var url: String = "",
        override var method: String = "",
        override var isSynch: Boolean = false,
        override var isStream: Boolean = false,
        override var data: Map<String, *> = mapOf<String, Any?>(),
        override var body: String = "",
        override var hostKey: String = "") : RequestOptions
