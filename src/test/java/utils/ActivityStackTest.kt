/*
 * Checks ActivityStack's bookkeeping on two Robolectric activities, and that CrashHandler hands an
 * uncaught exception on to the default handler. The stack comes from getInstance and is cleared
 * first, so only the two activities pushed here are counted.
 */
package utils

import com.dalnoza.gswfwl.ui.placeholder.BlankActivity
import com.dalnoza.gswfwl.ui.placeholder.EmptyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import testing.AppTest

class ActivityStackTest : AppTest() {

    @Test
    fun pushRemoveAndFinishAll() {
        val stack = ActivityStack.getInstance()
        stack.stack.clear()
        val first = onMain { Robolectric.buildActivity(BlankActivity::class.java).setup().get() }
        val second = onMain { Robolectric.buildActivity(EmptyActivity::class.java).setup().get() }
        stack.push(first)
        stack.push(second)
        assertSame(second, stack.top)
        assertSame(first, stack.getActivity(0))
        // Index 2 is past the two entries and gives null rather than throwing.
        assertNull(stack.getActivity(2))

        // With false the activity leaves the stack but is not finished.
        stack.removeActivity(second, false)
        assertSame(first, stack.top)
        assertFalse(second.isFinishing)

        stack.push(second)
        // finishAll finishes every entry and empties the stack, so top becomes null.
        onMain { stack.finishAll() }
        assertTrue(first.isFinishing && second.isFinishing)
        assertNull(stack.top)
    }

    @Test
    fun crashHandlerPassesToThePreviousHandler() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val seen = ArrayList<Throwable>()
        // A recording default handler, restored in finally, shows what CrashHandler passes on.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
        try {
            val handler = CrashHandler()
            val error = IllegalStateException("crash")
            // CrashHandler is set on this thread only, yet the exception must reach the default
            // handler exactly once.
            Thread { throw error }.apply { uncaughtExceptionHandler = handler; start(); join() }
            assertEquals(listOf<Throwable>(error), seen)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }
}
