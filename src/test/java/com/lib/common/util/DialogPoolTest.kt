/*
 * Checks DialogPool's ordering on the launched activity. Entries are put into the pool, start runs
 * a worker that shows one dialog at a time by priority, and each show is seen through the entry's
 * dialogShowCallback. The worker posts to the main thread from its own thread, so awaitShown polls
 * while idling the main looper. close advances the looper after a dismiss so the pool can move on.
 * pool.destroy runs in finally even when an assertion fails.
 */
package com.lib.common.util

import android.os.Looper
import component.TextTipsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.AppTest
import java.time.Duration

class DialogPoolTest : AppTest() {

    /**
     * Tags in the order their dialogs were shown.
     */
    private val shown = ArrayList<String>()

    /**
     * Wraps a TextTipsDialog titled with the tag for the activity's fragment manager at the given
     * priority, and records the tag when it shows.
     */
    private fun entry(tag: String, priority: Int) = DialogPool.PriorityDialog(
        TextTipsDialog.newInstance().apply { title = tag }, tag, activity.supportFragmentManager, priority
    ).apply { dialogShowCallback = { shown += tag } }

    /** The pool's worker posts from its own thread: wait for the post, then run it and the commit it makes. */
    private fun awaitShown(count: Int) {
        // Gives up after 5 s; each 20 ms pass runs whatever the worker has posted.
        val deadline = System.currentTimeMillis() + 5000
        while (shown.size < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        idle() // the show's commit, posted before its callback, has run
    }

    private fun close(entry: DialogPool.PriorityDialog) {
        onMain { entry.dialog.dismiss() }
        // Advances the main looper's clock by 1 s, so work delayed after the dismiss also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun showsByPriorityOneAtATime() {
        launch()
        var cleared = false
        // clearCallback is set on DialogPool itself, not on this pool, and is expected to fire
        // only after the last dialog closes.
        DialogPool.clearCallback = { cleared = true }
        val pool = DialogPool()
        val second = entry("second", 2)
        // second is put in before first, but priority 1 is shown before priority 2.
        val first = entry("first", 1)
        try {
            pool.put(second)
            pool.put(first)
            onMain { pool.start() }
            awaitShown(1)
            assertEquals(listOf("first"), shown)
            assertTrue(first.isShowing())

            close(first)
            awaitShown(2)
            assertEquals(listOf("first", "second"), shown)
            assertFalse(cleared)

            close(second)
            assertTrue(cleared)
        } finally {
            pool.destroy()
        }
    }

    @Test
    fun aSecondStartLeavesThePoolWorking() {
        launch()
        val pool = DialogPool()
        try {
            onMain { pool.start() }
            // A second start must not stop the pool from showing an entry put in after it.
            onMain { pool.start() }
            pool.put(entry("again", 1))
            awaitShown(1)
            assertEquals(listOf("again"), shown)
        } finally {
            pool.destroy()
        }
    }
}
