/*
 * Bottom sheet dialog that, once created, gives its window full width and a height equal to the
 * display height minus the status bar height. The status bar height comes from the platform's
 * "status_bar_height" dimension resource, or 0 if that resource isn't found. If the difference is
 * zero, the height falls back to MATCH_PARENT.
 */
package com.lib.common.component

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialog

open class BaseBottomSheetDialog : BottomSheetDialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, theme: Int) : super(context, theme)

    /**
     * The height of the display the dialog's window is on.
     */
    private val windowHeight: Int
        get() {
            val display = DisplayMetrics()
            // Read only from onCreate after super.onCreate, where the dialog has its window.
            window!!.windowManager.defaultDisplay.getMetrics(display)
            return display.heightPixels
        }

    private val statusBarHeight: Int
        get() {
            var result = 0
            val resourceId =
                context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0)
                result = context.resources.getDimensionPixelSize(resourceId)
            return result
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // For example, a 2340 px display with a 63 px status bar gives a 2277 px window.
        val windowHeight = windowHeight - statusBarHeight
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
            if (windowHeight == 0) LinearLayout.LayoutParams.MATCH_PARENT else windowHeight)
    }
}
