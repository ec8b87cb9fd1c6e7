/*
 * NestedScrollView that passes each scroll change, as the new and old horizontal and vertical
 * offsets, to a callback that can be replaced and does nothing by default.
 */
package com.lib.common.component

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

class ObservableScrollView : NestedScrollView {

    constructor(context: Context) : super(context) {
        setupView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupView(context)
    }

    fun setupView(context: Context) {

    }

    /**
     * Arguments come in onScrollChanged's order: left, top, old left, old top.
     */
    var callback: (Int, Int, Int, Int) -> Unit = { _, _, _, _ ->
        // nothing
    }

    // reports every scroll change to the callback
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        callback(l, t, oldl, oldt)
    }
}
