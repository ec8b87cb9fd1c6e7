/*
 * Declares a readiness check that a queued dialog waits on before showing.
 */
package com.lib.common.util

interface Checkable {
    fun isReady(): Boolean
}
