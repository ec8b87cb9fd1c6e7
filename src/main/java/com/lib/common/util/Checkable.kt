package com.lib.common.util

/**
 * Gate that a queued dialog must pass before it is shown.
 */
interface Checkable {

    fun isReady(): Boolean
}
