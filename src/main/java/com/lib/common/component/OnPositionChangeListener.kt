package com.lib.common.component

/**
 * Listener notified with a new position.
 */
interface OnPositionChangeListener {

    /**
     * Called with the newly selected position.
     */
    fun onPositionChanged(position: Int)
}
