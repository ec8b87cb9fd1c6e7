/*
 * Opens two pages by route with navigate(), as an H5 page would, then taps through them. The
 * screen check's background is read from its ColorDrawable. The timer is read from its hh:mm:ss
 * text.
 */
package com.zennora.king

import android.graphics.drawable.ColorDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Screen check and focus timer, which H5 pages open by route. */
class RoutedToolsTest : KingTest() {

    @Test
    fun screenCheckCyclesItsColours() {
        launch()
        navigate("/king/screen_check")
        // Each colour is read before the tap that changes it. Four reads show three colours in
        // turn, with the fourth equal to the first.
        val colours = (0 until 4).map {
            val colour = (shown(R.id.layout_root).background as ColorDrawable).color
            press(R.id.layout_root)
            colour
        }
        assertEquals(listOf(0xFFFC0300, 0xFFF1FC00, 0xFF002EFC, 0xFFFC0300).map { it.toInt() }, colours)
    }

    /**
     * Folds hh:mm:ss into seconds: 00:01:05 gives (0×60+1)×60+5 = 65.
     */
    private fun seconds() = text(R.id.tv_time).split(":").map { it.toInt() }.reduce { a, b -> a * 60 + b }

    @Test
    fun focusTimerStartsPausesAndResets() {
        launch()
        navigate("/king/thinking_optimize")
        assertFalse(shows("结束计时"))
        press("开始计时")
        pass(3000)
        val counted = seconds()
        // The clock may tick once past the 3 s that passed, so 3 or 4 is accepted. While paused,
        // the count must not move at all.
        assertTrue(text(R.id.tv_time), counted in 3..4)
        press("暂停计时")
        pass(5000)
        assertEquals(counted, seconds())
        press("继续计时")
        pass(2000)
        assertTrue(text(R.id.tv_time), seconds() >= counted + 2)
        press("结束计时")
        assertEquals("00:00:00", text(R.id.tv_time))
        assertTrue(shows("开始计时"))
        assertFalse(shows("结束计时"))
    }
}
