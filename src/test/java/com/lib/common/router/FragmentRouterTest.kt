/*
 * Drives FragmentRouter on the launched app and checks the activity's back stack, whose entry
 * names are the pushed paths, and the page on top. The push helper clears lastNavigateTime first,
 * because the router drops a navigation that comes within 500 ms of the last one; direct router
 * calls show that drop. Pops asked for while the activity is stopped are held and run once it
 * resumes. parseParams and createService are checked without navigating.
 */
package com.lib.common.router

import androidx.test.platform.app.InstrumentationRegistry
import com.zennora.king.fragment.AppDesFragment
import com.zennora.king.fragment.BloodTypeFragment
import com.zennora.king.fragment.ElectricityCostFragment
import com.zennora.king.fragment.KingMainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import service.IMineService
import service.MineServiceImpl
import testing.AppTest

/** FragmentRouter's calls on the running app, and the rules they rest on. */
class FragmentRouterTest : AppTest() {

    /**
     * Resets the throttle, pushes on the main thread and runs the main looper, so the transaction
     * is committed before the caller looks.
     */
    private fun push(path: String) {
        FragmentRouter.lastNavigateTime = 0
        onMain { FragmentRouter.push(path) }
        idle()
    }

    /**
     * Back stack entry names from bottom to top, read on the main thread.
     */
    private fun stack() = onMain { activity.supportFragmentManager.run { (0 until backStackEntryCount).map { getBackStackEntryAt(it).name } } }

    private fun top() = onMain { FragmentRouter.currentBaseFragment() }

    @Test
    fun pushShowsThePageOverTheMainScreenAndPopOrBackReturns() {
        launch()
        val main = top() as KingMainFragment
        push("/king/app_des")
        assertTrue(top() is AppDesFragment)
        // The main page is hidden under the pushed one, not removed, and comes back as the same
        // instance.
        assertTrue(main.isHidden)
        assertEquals(listOf("/king/app_des"), stack())
        assertEquals("/king/app_des", FragmentRouter.currentLocation)
        onMain { FragmentRouter.popSafely() }
        idle()
        assertEquals(main, top())
        assertFalse(main.isHidden)
        push("/king/dfyg")
        // back is AppTest's back press, which pops the pushed page just as popSafely did.
        back()
        assertEquals(emptyList<String>(), stack())
        assertTrue(main.isVisible)
    }

    @Test
    fun aPushWithin500msOfTheLastIsDroppedEvenWhenThatPathWasUnknown() {
        launch()
        push("/king/app_des")
        // Pushed right after the last push without resetting the throttle, so it is dropped.
        onMain { FragmentRouter.push("/king/dfyg") }
        idle()
        assertEquals(listOf("/king/app_des"), stack())
        // An unknown path adds no entry but still starts the 500 ms window, so the next direct
        // push is dropped too.
        push("/king/no_such_page")
        onMain { FragmentRouter.push("/king/dfyg") }
        idle()
        assertEquals(listOf("/king/app_des"), stack())
    }

    @Test
    fun popToKeepsTheNamedPageAndPopsAllWhenThePathIsMissing() {
        launch()
        listOf("/king/app_des", "/king/dfyg", "/king/blood_type").forEach { push(it) }
        // popTo pops down to the named page and keeps it on top: [app_des, dfyg, blood_type]
        // becomes [app_des].
        onMain { FragmentRouter.popTo("/king/app_des") }
        idle()
        assertEquals(listOf("/king/app_des"), stack())
        assertTrue(top() is AppDesFragment)
        push("/king/dfyg")
        // A path not on the stack pops everything, back to KingMainFragment.
        onMain { FragmentRouter.popTo("/king/missing") }
        idle()
        assertEquals(emptyList<String>(), stack())
        assertTrue(top() is KingMainFragment)
    }

    @Test
    fun replaceSwapsTheNamedPageOrTheRootWhenNothingIsPushed() {
        launch()
        push("/king/app_des")
        push("/king/dfyg")
        FragmentRouter.lastNavigateTime = 0
        // replacePath names the entry to swap: [app_des, dfyg] becomes [app_des, blood_type].
        onMain { FragmentRouter.replace("/king/blood_type", replacePath = "/king/dfyg") }
        idle()
        assertEquals(listOf("/king/app_des", "/king/blood_type"), stack())
        assertTrue(top() is BloodTypeFragment)
        onMain { FragmentRouter.popTo("/king/missing") }
        idle()
        // With nothing pushed, replace swaps the root itself, so ElectricityCostFragment is the
        // only fragment left and currentLocation follows it.
        onMain { FragmentRouter.replace("/king/dfyg") }
        idle()
        assertEquals(listOf(ElectricityCostFragment::class), activity.supportFragmentManager.fragments.map { it::class })
        assertEquals("/king/dfyg", FragmentRouter.currentLocation)
    }

    @Test
    fun navigatePassesTypedQueryParamsToThePage() {
        launch()
        FragmentRouter.lastNavigateTime = 0
        // Prefixes type the values: int_count gives 3 and str_name is decoded to "a b". x_kind
        // keeps its raw value under "kind", and plain, which has no underscore, is left out.
        onMain { FragmentRouter.navigate("/king/app_des?int_count=3&str_name=a%20b&x_kind=y%20z&plain=1") }
        idle()
        val args = (top() as AppDesFragment).requireArguments()
        assertEquals(3, args.get("count"))
        assertEquals("a b", args.get("name"))
        assertEquals("y%20z", args.get("kind"))
        assertFalse(args.containsKey("plain"))
        FragmentRouter.lastNavigateTime = 0
        // A value that does not parse as an int stops the navigation, so the stack still holds
        // only app_des.
        onMain { FragmentRouter.navigate("/king/dfyg?int_count=three") }
        idle()
        assertEquals(listOf("/king/app_des"), stack())
    }

    @Test
    fun parseParamsTypes() {
        // int_a becomes 1, str_b decodes + to a space, and raw_c stays "x+y". d has no prefix and
        // int_e no value, so both are dropped. A bare query string works without a path.
        assertEquals(mapOf("a" to 1, "b" to "x y", "c" to "x+y"), FragmentRouter.parseParams("int_a=1&str_b=x+y&raw_c=x+y&d=2&int_e"))
        // A jumpyket6=2 after url is kept on the decoded url value; placed before url, it is left
        // out.
        assertEquals(mapOf("url" to "http://h/p?a=1&jumpyket6=2"),
            FragmentRouter.parseParams("/module_task/page?url=http%3A%2F%2Fh%2Fp%3Fa%3D1&jumpyket6=2"))
        assertEquals(mapOf("url" to "http://h/p?a=1"), FragmentRouter.parseParams("/module_task/page?jumpyket6=2&url=http%3A%2F%2Fh%2Fp%3Fa%3D1"))
        // A path with no query gives an empty map.
        assertEquals(emptyMap<String, Any>(), FragmentRouter.parseParams("/king/app_des"))
    }

    @Test
    fun popsWhileTheActivityIsStoppedRunWhenItResumes() {
        launch()
        push("/king/app_des")
        push("/king/dfyg")
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Pause and stop put the activity in the stopped state before both pops are asked for; the
        // 1 makes popTo remove app_des as well.
        onMain {
            instrumentation.callActivityOnPause(activity)
            instrumentation.callActivityOnStop(activity)
            FragmentRouter.popSafely()
            FragmentRouter.popTo("/king/app_des", 1)
        }
        idle()
        // Neither pop has run while the activity is stopped.
        assertEquals(listOf("/king/app_des", "/king/dfyg"), stack())
        onMain {
            instrumentation.callActivityOnRestart(activity)
            instrumentation.callActivityOnStart(activity)
            instrumentation.callActivityOnResume(activity)
        }
        idle()
        // After resume both pops run: popSafely removes dfyg, and the inclusive popTo removes
        // app_des.
        assertEquals(emptyList<String>(), stack())
    }

    @Test
    fun createServiceFindsTheMineService() {
        // The path resolves to MineServiceImpl through the router's service lookup, with no
        // navigation.
        val service = FragmentRouter.createService<IMineService>("/mine/service")
        assertTrue(service is MineServiceImpl)
    }
}
