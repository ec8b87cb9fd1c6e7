package com.lib.common.util

interface Checkable {
    /**
     * Reports whether the implementer is ready; no timing or threading rule is set here.
     */
    fun isReady(): Boolean
}
