/*
 * Checks NavigationViewPager and ObservableScrollView, building them in code on the main thread
 * and sizing them with layoutAt instead of waiting for a layout pass. The pager is attached to the
 * launched activity so its FragmentPagerAdapter can add fragments; the scroll view needs no
 * activity.
 */
package com.lib.common.component

import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import testing.AppTest

/** NavigationViewPager with the FragmentPagerAdapter, and ObservableScrollView. */
class ComponentsTest : AppTest() {

    /**
     * Measures the view at exactly width by height and lays it out at the origin, so page widths
     * and scroll offsets are known.
     */
    private fun View.layoutAt(width: Int, height: Int) {
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        layout(0, 0, width, height)
    }

    @Test
    fun navigationViewPagerJumpsToAPageAndIgnoresSwipesWhenSlidingIsOff() {
        launch()
        val pages = List(3) { Fragment() }
        val pager = onMain {
            NavigationViewPager(activity).apply {
                // A view id is needed because the adapter's fragments are placed into the pager by
                // its id.
                id = View.generateViewId()
                activity.findViewById<ViewGroup>(android.R.id.content).addView(this)
                adapter = FragmentPagerAdapter(activity.supportFragmentManager, pages)
                // Laid out before currentItem is set, so the jump has a page width to scroll by.
                layoutAt(300, 100)
                currentItem = 2
            }
        }
        assertEquals(3, pager.adapter!!.count)
        val (width, scrollX) = onMain { pager.width to pager.scrollX }
        // Page 2 of 300-pixel pages sits at scrollX 2 × 300 = 600.
        assertEquals(2 * width, scrollX)
        assertTrue(pages[2].isAdded)
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 50f, 0)
        onMain { pager.setSlidingEnable(false) }
        // With sliding off, neither intercept nor touch handling claims a down event.
        assertFalse(onMain { pager.onInterceptTouchEvent(down) || pager.onTouchEvent(down) })
    }

    @Test
    fun observableScrollViewReportsEachScroll() {
        val seen = ArrayList<List<Int>>()
        onMain {
            val view = ObservableScrollView(RuntimeEnvironment.getApplication())
            // A 300-pixel child in a 100-pixel view leaves 200 pixels to scroll, enough for both
            // scrolls below.
            view.addView(View(view.context).apply { minimumHeight = 300 })
            view.callback = { l, t, oldl, oldt -> seen.add(listOf(l, t, oldl, oldt)) }
            view.layoutAt(100, 100)
            view.scrollTo(0, 30)
            view.scrollTo(0, 50)
        }
        // Each report carries the new and the old position: 0 to 30, then 30 to 50.
        assertEquals(listOf(listOf(0, 30, 0, 0), listOf(0, 50, 0, 30)), seen)
    }
}
