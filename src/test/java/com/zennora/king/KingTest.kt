package com.zennora.king

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lib.common.router.FragmentRouter
import org.robolectric.Shadows.shadowOf
import testing.AppTest
import java.time.Duration

/**
 * Taps as a finger does (a touch where the view shows on the screen). Each frame moves the clock
 * (Robolectric), so idle() runs a page until its animations end; pass() moves it further.
 */
abstract class KingTest : AppTest() {

    /**
     * Moves the main looper's clock by ms, running whatever falls due.
     */
    fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the clock run until done (at most 10 s). */
    fun until(done: () -> Boolean) {
        // done is checked before each 100 ms step: 100 steps, 10 s at most.
        repeat(100) { if (done()) return else pass(100) }
        throw AssertionError("still not done: ${texts()}")
    }

    fun shows(text: String) = texts().contains(text)

    /** The texts of each row the list shows. */
    fun rows(id: Int) = (shown(id) as RecyclerView).let { list -> (0 until list.childCount).map { texts(list.getChildAt(it)) } }

    /**
     * Only a shown TextView whose text matches exactly; the first found wins.
     */
    fun press(text: String) = press(find(activity.window.decorView) { it is TextView && it.isShown && it.text.toString() == text }
        ?: throw AssertionError("no \"$text\" on the screen: ${texts()}"))

    fun press(id: Int) = press(shown(id))

    fun press(view: View) {
        // A tap may open a page: the router drops a push within 500 ms of the last one.
        FragmentRouter.lastNavigateTime = 0
        onMain {
            // The view's window position, so the touch lands at its centre.
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val time = SystemClock.uptimeMillis()
            // Down and up at the same time make a tap, not a long press.
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                val event = MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
                activity.window.decorView.dispatchTouchEvent(event)
                event.recycle()
            }
        }
        // Time for the click and any page change it starts to finish.
        pass(500)
    }

    fun type(id: Int, text: String) {
        onMain { (shown(id) as EditText).setText(text) }
        // Lets listeners on the text change run before the next step.
        idle()
    }

    /** What the H5 page's pushUri does. */
    fun navigate(uri: String) {
        onMain {
            // Cleared on the main thread right before the push, so nothing falls in between.
            FragmentRouter.lastNavigateTime = 0
            FragmentRouter.navigate(uri)
        }
        pass(500)
    }
}
