/*
 * Shows a BaseBottomSheetDialog over the launched activity and checks that its window is as tall
 * as the screen minus the status bar.
 */
package com.lib.common.component

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest

class BaseBottomSheetDialogTest : AppTest() {

    @Test
    fun sheetTakesTheScreenBelowTheStatusBar() {
        launch()
        val dialog = onMain {
            BaseBottomSheetDialog(activity).apply {
                setContentView(TextView(context).apply { text = "内容" })
                show()
            }
        }
        idle()
        assertTrue(dialog.isShowing)
        assertEquals(listOf("内容"), texts(dialog.window!!.decorView))
        val resources = activity.resources
        // Reads the platform's status_bar_height dimen by name, since it has no public resource
        // id.
        val statusBar = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
        // For a 2000-pixel-high display with a 60-pixel status bar, the window must be 1940 pixels
        // high.
        assertEquals(resources.displayMetrics.heightPixels - statusBar, dialog.window!!.attributes.height)
    }
}
