/*
 * Calls PageRouter's navigation methods on the launched app and reads the back stack and the top
 * fragment after each, running the main looper between calls. PageRouter has its own
 * lastNavigateTime throttle, reset before any call that must go through. Its params take a type
 * suffix, as in count_int, rather than a prefix.
 */
package com.lib.common.router

import com.zennora.king.fragment.AppDesFragment
import com.zennora.king.fragment.ElectricityCostFragment
import com.zennora.king.fragment.KingMainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import service.IMineService
import service.MineServiceImpl
import testing.AppTest

/** PageRouter's public calls, made on the running app's activity. */
class PageRouterTest : AppTest() {

    private fun stack() = onMain { activity.supportFragmentManager.run { (0 until backStackEntryCount).map { getBackStackEntryAt(it).name } } }

    @Test
    fun handleUriPopToAndPopBackStack() {
        launch()
        PageRouter.lastNavigateTime = 0
        // count_int arrives as the Int 3, while name_str keeps its value undecoded as "a%20b".
        onMain { PageRouter.handleUri("/king/app_des?count_int=3&name_str=a%20b") }
        idle()
        val page = onMain { PageRouter.getTopFragment() } as AppDesFragment
        assertEquals(3, page.requireArguments().get("count"))
        assertEquals("a%20b", page.requireArguments().get("name"))
        // Called inside the throttle window of the handleUri above, so it is dropped and the stack
        // is unchanged.
        onMain { PageRouter.navigate("/king/dfyg") }
        idle()
        assertEquals(listOf("/king/app_des"), stack())
        PageRouter.lastNavigateTime = 0
        onMain { PageRouter.navigate("/king/dfyg") }
        idle()
        // popTo keeps app_des and removes the dfyg above it.
        onMain { PageRouter.popTo("/king/app_des") }
        idle()
        assertEquals(listOf("/king/app_des"), stack())
        // popBackStack removes app_des, leaving the main page on top.
        onMain { PageRouter.popBackStack() }
        idle()
        assertTrue(onMain { PageRouter.getTopFragment() } is KingMainFragment)
        // With an empty stack, replace swaps the root fragment.
        onMain { PageRouter.replace("/king/dfyg") }
        idle()
        assertEquals(listOf(ElectricityCostFragment::class), activity.supportFragmentManager.fragments.map { it::class })
        assertTrue(PageRouter.getService<IMineService>("/mine/service") is MineServiceImpl)
    }

    @Test
    fun paramsWithAnUnderscoredValueOrAReadOnlyListStillOpenThePage() {
        launch()
        PageRouter.lastNavigateTime = 0
        // An underscore in a plain param's value does not stop the page from opening.
        onMain { PageRouter.handleUri("/king/app_des?count_int=3&from=a_b") }
        idle()
        assertEquals(3, (onMain { PageRouter.getTopFragment() } as AppDesFragment).requireArguments().get("count"))
        PageRouter.lastNavigateTime = 0
        // A read-only List<String> param reaches the page as a string ArrayList.
        onMain { PageRouter.navigate("/king/dfyg", mapOf("names" to listOf("a", "b"))) }
        idle()
        assertEquals(listOf("a", "b"), (onMain { PageRouter.getTopFragment() } as ElectricityCostFragment).requireArguments().getStringArrayList("names"))
    }

    @Test
    fun popToTheTopPageKeepsTheStackAndAQuickReplaceStillPushes() {
        launch()
        PageRouter.lastNavigateTime = 0
        onMain { PageRouter.navigate("/king/app_des") }
        idle()
        // popTo naming the page already on top leaves the stack as it is.
        onMain { PageRouter.popTo("/king/app_des") }
        idle()
        assertEquals(listOf("/king/app_des"), stack())
        // There is no throttle reset here, yet replace still swaps app_des for dfyg.
        onMain { PageRouter.replace("/king/dfyg", replacePath = "/king/app_des") }
        idle()
        assertEquals(listOf("/king/dfyg"), stack())
    }
}
