/*
 * Tests ClickThrottle, RateUtil, JunkScanTextHelper, the button animations and ComponentHolder.
 * Animations are judged from the scaleX samples that scales returns, e.g. 1000 ms gives 100
 * samples, with frames driven only by the looper clock.
 */
package utils

import android.graphics.Color
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import com.lib.common.BaseApplication
import com.zm.libSettings.R
import configs.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import testing.AppTest
import java.time.Duration

class UiUtilsTest : AppTest() {

    private val app get() = BaseApplication.app

    /** Frames come as the clock moves (else a looping animation never lets the looper idle). */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    /** The view's scaleX every 10 ms over the given time. */
    private fun scales(view: View, millis: Int) = (0 until millis / 10).map {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        view.scaleX
    }

    @Test
    fun clickThrottleAndRates() {
        // The first call passes and an immediate second call is refused, since the interval starts
        // at the first.
        assertTrue(ClickThrottle.isIntervalElapsed())
        assertFalse(ClickThrottle.isIntervalElapsed())
        // Over 100 tries calculation(100) always passes and calculation(-1) never does; getRandom
        // stays in 0 to 29.
        assertTrue((1..100).all { RateUtil.calculation(100) })
        assertTrue((1..100).none { RateUtil.calculation(-1) })
        assertTrue((1..100).map { RateUtil.getRandom() }.all { it in 0 until 30 })
    }

    @Test
    fun junkScanTexts() {
        val icons = listOf(35, 40, 41, 49, 50, 51, 80).map(JunkScanTextHelper::getPercentIcon)
        // Percents fall into icon steps: 35 gives 33, 40 gives 37 but 41 gives 43, 49 gives 47, 51
        // gives 53 and 80 gives 77.
        assertEquals(listOf(R.drawable.ic_percent_33, R.drawable.ic_percent_37, R.drawable.ic_percent_43, R.drawable.ic_percent_47,
            R.drawable.ic_percent_50, R.drawable.ic_percent_53, R.drawable.ic_percent_77), icons)
        assertEquals(listOf(R.drawable.ic_percent_47_blue, R.drawable.ic_percent_50_white),
            listOf(49, 50).map(JunkScanTextHelper::getPercentIconBlue))

        val hint = JunkScanTextHelper.buildScanHint() as Spanned
        val red = hint.getSpans(0, hint.length, ForegroundColorSpan::class.java).single()
        assertEquals("垃圾文件", hint.substring(hint.getSpanStart(red), hint.getSpanEnd(red)))

        // With no stored size, buildJunkFoundText picks one of 200 to 399 MB, stores it in
        // junkSize and reuses it, so a second call gives the same text; one style span covers
        // exactly that size.
        Constants.sizeHolder.junkSize = null
        val found = JunkScanTextHelper.buildJunkFoundText() as Spanned
        assertTrue(Regex("发现[23]\\d\\dMB垃圾").matches(found))
        assertEquals(found.toString(), JunkScanTextHelper.buildJunkFoundText().toString())
        val size = found.getSpans(0, found.length, StyleSpan::class.java).single()
        assertEquals(Constants.sizeHolder.junkSize, found.substring(found.getSpanStart(size), found.getSpanEnd(size)))
        assertEquals(Color.RED, found.getSpans(0, found.length, ForegroundColorSpan::class.java).single().foregroundColor)
    }

    @Test
    fun reverseButtonPopsInThenPulses() {
        val view = onMain { View(app) }
        val entry = onMain { ReverseButtonAnimUtils.startAnim(view) }
        // The entry animator lasts 1000 ms and starts below 0.1 scale; afterwards the view pulses
        // between about 0.9 and 1.0 and the entry is no longer running.
        assertEquals(1000L, entry.duration)
        val popIn = scales(view, 1000)
        assertTrue(popIn.first() < 0.1f)
        val pulse = scales(view, 1600)
        assertFalse(entry.isRunning)
        assertTrue(pulse.all { it in 0.89f..1.0f })
        assertTrue(pulse.minOrNull()!! < 0.91f)
    }

    @Test
    fun reverseButtonStillAfterCancelOrStop() {
        val cancelled = onMain { View(app) }
        val entry = onMain { ReverseButtonAnimUtils.startAnim(cancelled) }
        scales(cancelled, 500)
        // Cancelling the returned entry animator at 500 ms leaves the scale fixed, so no pulse
        // starts after it.
        onMain { entry.cancel() }
        assertEquals(1, scales(cancelled, 1600).distinct().size)

        val stopped = onMain { View(app) }
        onMain { ReverseButtonAnimUtils.startAnim(stopped) }
        scales(stopped, 1200)
        // At 1200 ms the entry is over and the pulse runs; stopAnim freezes that too.
        onMain { ReverseButtonAnimUtils.stopAnim(stopped) }
        assertEquals(1, scales(stopped, 1600).distinct().size)
    }

    @Test
    fun scaleAnimationLoops() {
        val view = onMain { View(app) }
        onMain { ScaleAnimationBuilder.create(view).setDelay(0).setDuration(100).setFromScale(1f).setToScale(0.5f).startAnimation() }
        val values = scales(view, 600)
        assertTrue(values.all { it in 0.49f..1.0f })
        // down to 0.5 and back to 1, three times
        val dips = values.zipWithNext().count { (a, b) -> a < 0.55f && b >= 0.55f }
        // Counting rises past 0.55 gives one per cycle; three in 600 ms fits 100 ms each way.
        assertEquals(3, dips)
    }

    @Test
    fun componentHolderStartsAndStops() {
        // Starting with no component creates one on app.applicationContext; stop keeps it held but
        // not started, a second start reuses it, and only clearing it with null makes start build
        // a new one.
        ComponentHolder.setComponent(null)
        ComponentHolder.start(app)
        val component = ComponentHolder.getComponent()!!
        assertTrue(component.isStarted)
        assertSame(app.applicationContext, component.context)
        ComponentHolder.stop()
        assertFalse(component.isStarted)
        ComponentHolder.start(app)
        assertSame(component, ComponentHolder.getComponent())
        ComponentHolder.setComponent(null)
        ComponentHolder.start(app)
        assertNotSame(component, ComponentHolder.getComponent())
    }
}
