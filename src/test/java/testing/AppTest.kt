package testing

import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lib.common.BaseActivity
import com.lib.common.Kue
import configs.getSharedPrefs
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast
import androidx.test.platform.app.InstrumentationRegistry
import stubs.calendar.CalendarProvider
import stubs.server.AppServer

/**
 * Starts the app as a tap on its launcher icon does, with what it needs from stubs/: the server
 * stand-in (its url passed as -Dserver.url before the app starts) and the calendar provider.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
abstract class AppTest {

    lateinit var activity: BaseActivity
    /**
     * Nullable so that close() does nothing in a test that never launched.
     */
    private var controller: ActivityController<BaseActivity>? = null

    /** agreed: the privacy policy's answer as a returning user left it; null leaves what the app stored. */
    fun launch(agreed: Boolean? = true): BaseActivity {
        val app = RuntimeEnvironment.getApplication()
        // commit() writes before the activity starts, so the activity reads this answer at start.
        agreed?.let { getSharedPrefs(Kue.kue).edit().putBoolean(BaseActivity.POLICY_AGREED, it).commit() }
        // The calendar provider is registered under CalendarContract.AUTHORITY before the app can
        // query it.
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        // The package's launcher intent starts the activity as a tap on the icon does.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        controller = onMain { Robolectric.buildActivity(BaseActivity::class.java, intent).setup() }
        activity = controller!!.get()
        // Runs what the start posted to the main looper before the test looks at the screen.
        idle()
        return activity
    }

    /** Leaves the app after each test (its pages end, as on a device), so that the next test starts it afresh. */
    @After
    fun close() {
        // The activity is paused, stopped and destroyed on the main thread, and then the looper
        // runs what that posted.
        controller?.let { onMain { it.pause().stop().destroy() } }
        controller = null
        idle()
    }

    /** The app keeps the main looper running itself (BaseApplication), so it runs on its own thread. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T> onMain(block: () -> T): T {
        var result: Result<T>? = null
        // runCatching on the main thread carries an exception back, so it is rethrown here on the
        // test thread. runOnMainSync waits, so result is set before it is read.
        InstrumentationRegistry.getInstrumentation().runOnMainSync { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    /** The texts of the visible views under root, in layout order. */
    fun texts(root: View = activity.window.decorView): List<String> {
        // A root that is not shown drops its whole subtree.
        if (!root.isShown) return emptyList()
        // TextViews with empty text are left out.
        val own = if (root is TextView && root.text.isNotEmpty()) listOf(root.text.toString()) else emptyList()
        return own + if (root is ViewGroup) (0 until root.childCount).flatMap { texts(root.getChildAt(it)) } else emptyList()
    }

    /** Taps the visible view that shows this text. */
    fun tap(text: String) {
        val view = find(activity.window.decorView) { it is TextView && it.isShown && it.text.toString() == text }
            ?: throw AssertionError("no \"$text\" on the screen: ${texts()}")
        onMain { view.performClick() }
        idle()
    }

    fun tap(id: Int) {
        onMain { shown(id).performClick() }
        idle()
    }

    fun shown(id: Int): View = find(activity.window.decorView) { it.id == id && it.isShown }
        ?: throw AssertionError("no shown view ${activity.resources.getResourceEntryName(id)}")

    fun text(id: Int) = (shown(id) as TextView).text.toString()

    fun find(root: View, match: (View) -> Boolean): View? {
        if (match(root)) return root
        // Depth first, so the first match in layout order wins.
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Waits up to 10 s for value to give non-null: a result that another thread posts. */
    fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            value()?.let { return it }
            // Polls every 20 ms until the value arrives or the 10 s run out.
            Thread.sleep(20)
        }
        throw AssertionError("nothing came within 10 s")
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun back() {
        onMain { activity.onBackPressed() }
        idle()
    }

    companion object {
        lateinit var server: AppServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = AppServer()
            System.setProperty("server.url", server.url)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }
}
