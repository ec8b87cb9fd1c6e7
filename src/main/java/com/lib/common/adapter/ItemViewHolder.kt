/*
 * Keeps a RecyclerView row's bound item behind a soft reference and forwards click and long-click
 * events to listeners along with that item, the row view and the current layout position. Call
 * setItem while binding so the listeners can receive the item; if the reference is empty or has
 * been cleared, they get null instead.
 */
package com.lib.common.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.SoftReference

abstract class ItemViewHolder<T>(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    protected var itemReference: SoftReference<T>? = null

    var longClickListener: OnItemLongClickListener<T>? = null
        private set
    private var clickListener: OnItemClickListener<T>? = null

    open val itemClickListener: OnItemClickListener<T>?
        get() = clickListener

    open fun setItem(item: T) {
        itemReference = SoftReference<T>(item)
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener<T>?) {
        itemView.setOnLongClickListener {
            // With no listener set, the long press is still reported as handled by returning true.
            listener?.onItemLongClick(itemReference?.get(), itemView, layoutPosition)
                ?: true
        }
        this.longClickListener = listener
    }

    open fun setOnItemClickListener(listener: OnItemClickListener<T>?) {
        itemView.setOnClickListener {
            if (listener != null) listener.onItemClick(itemReference?.get(), itemView, layoutPosition)
        }
        this.clickListener = listener
    }
}
