/*
 * Declares the mutable settings of one HTTP request, which RequestConfig implements with default
 * values.
 */
package com.lib.common.repository.http.okhttp

import java.lang.reflect.Type

interface RequestOptions {
    var headers: Map<String, String>
    var method: String
    var url: String
    var baseUrl: String
    var data: Map<String, *>
    var body: String
    var timeout: Long
    var cast: Type
    var isSynch: Boolean
    var isStream: Boolean
    var hostKey: String
}
