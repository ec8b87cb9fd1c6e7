/*
 * Adds a minimal BaseStateFragment to the launched activity and checks which of its two state
 * views is visible after each posted state.
 */
package com.lib.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import testing.AppTest

/** A BaseStateFragment shows its loading view or its content as the posted state says. */
class BaseStateFragmentTest : AppTest() {

    /**
     * Supplies a bare TextView as content, so only the base class decides what is visible.
     */
    class Page : BaseStateFragment() {
        override fun createContentView(inflater: LayoutInflater, container: ViewGroup?) = TextView(inflater.context)
    }

    @Test
    fun thePostedStateShowsLoadingOrContent() {
        launch()
        val page = Page()
        onMain { activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow() }
        // The root is a BaseStateView whose child 0 is the loading view and child 1 the content,
        // as the expected pairs read; the page starts out showing loading.
        val state = page.requireView() as BaseStateView
        fun shown() = listOf(state.getChildAt(0).visibility, state.getChildAt(1).visibility)
        assertEquals(listOf(View.VISIBLE, View.GONE), shown())
        listOf(
            BaseStateFragment.STATE_SUCCESS to listOf(View.GONE, View.VISIBLE),
            BaseStateFragment.STATE_ERROR to listOf(View.GONE, View.GONE),
            BaseStateFragment.STATE_LOADING to listOf(View.VISIBLE, View.GONE)
        ).forEach { (posted, expected) ->
            page.postState(posted)
            // postState only posts the change, so the main looper must run before it shows;
            // STATE_ERROR hides both views.
            idle()
            assertEquals(expected, shown())
        }
    }
}
