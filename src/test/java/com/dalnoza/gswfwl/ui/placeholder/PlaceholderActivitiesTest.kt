/*
 * Launches the app and has its activity start each of the four placeholder activities. Each one is
 * then built from the intent Robolectric recorded, and its content view must hold one visible
 * FrameLayout that fills the height.
 */
package com.dalnoza.gswfwl.ui.placeholder

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testing.AppTest

/** Each placeholder activity, started from the running app, shows its layout. */
class PlaceholderActivitiesTest : AppTest() {

    @Test
    fun eachPlaceholderActivityShowsItsLayout() {
        launch()
        listOf(BlankActivity::class.java, EmptyActivity::class.java, PlainActivity::class.java, StubActivity::class.java).forEach { type ->
            onMain { activity.startActivity(Intent(activity, type)) }
            // Robolectric records a started intent instead of launching it; nextStartedActivity
            // takes that intent so buildActivity can create the activity with it.
            val started = shadowOf(activity).nextStartedActivity
            val placeholder: Activity = onMain { Robolectric.buildActivity(type, started).setup().get() }
            val content = placeholder.findViewById<ViewGroup>(android.R.id.content)
            // The content frame holds only the layout's root.
            assertEquals(1, content.childCount)
            val layout = content.getChildAt(0)
            assertTrue(layout is FrameLayout && layout.isShown)
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, layout.layoutParams.height)
        }
    }
}
