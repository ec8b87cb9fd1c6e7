/*
 * Callback for a long press on a row; by default it reports the press as handled.
 */
package com.lib.common.adapter

import android.view.View

interface OnItemLongClickListener<T> {
    fun onItemLongClick(item: T?, view: View, position: Int): Boolean {
        return true
    }
}
