/*
 * Gets IMineService from FragmentRouter by its route path on each use and checks it against the
 * app's state. Login follows the stored user's member field and clearUser, and
 * Constants.isNotLoggedIn agrees with it. switchTab is checked on the launched KingMainFragment,
 * whose tab index, visible fragment and bottom navigation selection must move together.
 */
package service

import com.brivotra.module.mine.component.MineFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lib.common.router.FragmentRouter
import com.zennora.king.R
import com.zennora.king.fragment.KingMainFragment
import configs.Constants
import data.UserInfoEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest

/** The "/mine/service" IMineService as its callers use it. */
class MineServiceImplTest : AppTest() {

    private val service get() = FragmentRouter.createService<IMineService>("/mine/service")

    @Test
    fun aStoredMemberIsLoggedInUntilCleared() {
        assertFalse(service.isLoggedIn())
        // member 1 counts as logged in; the same id updated with member 0 is logged out again.
        service.updateUser(UserInfoEntity(user_name = "u", id = 7, member = 1))
        assertTrue(service.isLoggedIn())
        assertFalse(Constants.isNotLoggedIn())
        service.updateUser(UserInfoEntity(id = 7, member = 0))
        assertFalse(service.isLoggedIn())
        service.updateUser(UserInfoEntity(id = 7, member = 1))
        service.clearUser()
        assertFalse(service.isLoggedIn())
        assertTrue(Constants.isNotLoggedIn())
    }

    @Test
    fun switchTabSelectsTheTabWithThatTitle() {
        launch()
        val main = activity.supportFragmentManager.fragments.filterIsInstance<KingMainFragment>().single()
        // An unknown title leaves the first tab selected.
        onMain { service.switchTab("no_such_tab") }
        assertEquals(0, main.currentTab)
        onMain { service.switchTab("wd_page") }
        idle()
        // The title wd_page maps to index 3, the fourth tab, matching hw_navigation_four in the
        // bottom bar.
        assertEquals(3, main.currentTab)
        assertTrue(main.fragments[3] is MineFragment && main.fragments[3].isVisible)
        assertEquals(R.id.hw_navigation_four, activity.findViewById<BottomNavigationView>(R.id.hw_bottom_navigation).selectedItemId)
    }
}
