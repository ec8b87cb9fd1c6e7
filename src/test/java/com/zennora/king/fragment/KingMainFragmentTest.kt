/*
 * Tests the main screen on its own activity: the four tab fragments and their bottom-navigation
 * titles, switching tabs, and the double-back exit. A tab counts as shown only when it is added,
 * not hidden and its view is on screen. The back tests read toasts and the next started activity,
 * and they set KingMainFragment.lastClickTime and BaseFragment.softInputClosed directly.
 */
package com.zennora.king.fragment

import android.content.Intent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lib.common.BaseFragment
import com.zennora.king.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.AppTest

/** The app starts on the main screen; its bottom navigation switches the four tabs; back twice leaves. */
class KingMainFragmentTest : AppTest() {

    /**
     * Exactly one KingMainFragment must be in the activity's fragment manager.
     */
    private fun main() = activity.supportFragmentManager.fragments.filterIsInstance<KingMainFragment>().single()

    private fun shownTabs() = onMain { main().fragments.map { it.isAdded && !it.isHidden && it.view?.isShown == true } }

    @Test
    fun startShowsTheMainScreenAndTheBottomNavigationSwitchesTabs() {
        launch()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.hw_bottom_navigation)
        val main = main()
        assertEquals(listOf(ZyRunFragment::class, LifeFragment::class, WebOneFragment::class, com.brivotra.module.mine.component.MineFragment::class),
            main.fragments.map { it::class })
        assertEquals(listOf("WiFi", "生活", "网页", "我的"), (0 until navigation.menu.size()).map { navigation.menu.getItem(it).title.toString() })
        assertEquals(listOf(true, false, false, false), shownTabs())
        // Tapping items two, three, four, then one moves the current tab to 1, 2, 3, 0, which is
        // (i + 1) % 4. Exactly that tab is shown after each tap.
        val items = listOf(R.id.hw_navigation_two, R.id.hw_navigation_three, R.id.hw_navigation_four, R.id.hw_navigation_one)
        items.forEachIndexed { i, item ->
            tap(item)
            val tab = (i + 1) % 4
            assertEquals(tab, main.currentTab)
            assertEquals(List(4) { it == tab }, shownTabs())
        }
    }

    @Test
    fun backShowsAHintThenASecondBackWithinFiveSecondsGoesHome() {
        launch()
        // The first back only shows a hint. A second back within the window starts the home
        // intent, and the main fragment stays visible.
        back()
        assertEquals("再按一次退出程序", toast())
        assertNull(shadowOf(activity).nextStartedActivity)
        back()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(main().isVisible)
    }

    @Test
    fun backAfterFiveSecondsHintsAgainAndABackThatClosedTheKeyboardIsSwallowed() {
        launch()
        back()
        // Moving lastClickTime back 5001 ms puts the second back just past the 5 s window, so it
        // shows the hint again.
        main().lastClickTime -= 5001
        back()
        assertEquals(2, ShadowToast.shownToastCount())
        // A back that closed the keyboard shows no hint and starts nothing, and it clears the flag
        // for the next back.
        BaseFragment.softInputClosed = true
        back()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(BaseFragment.softInputClosed)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
