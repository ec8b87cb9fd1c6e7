/*
 * Holds a companion noop function whose body does nothing.
 */
package com.lib.common.repository.http.okhttp

class ResponseCompanions {
    companion object {
        fun noop() { }
    }
}
