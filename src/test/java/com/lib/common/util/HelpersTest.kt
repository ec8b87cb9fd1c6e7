/*
 * Checks the shared helpers under Robolectric: density conversion, HTML and gradient text, the
 * immersive status bar, toasts raised off the main thread, the preference reader, a main-thread
 * executor, the web view preloader, widget pinning and a priority queue of dialogs. Each test
 * calls a helper directly and reads the result back from views, preferences or Robolectric
 * shadows. AppTest's onMain, idle and await move work onto and through the main looper. Tests that
 * need a window call launch() first.
 */
package com.lib.common.util

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.MutableContextWrapper
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Typeface
import android.os.Bundle
import android.os.Looper
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.lib.common.Kue
import configs.AppConfig
import configs.getSharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.AppTest
import java.time.Duration
import java.util.Collections

/** The lib/common helpers with behaviour their callers rely on. */
class HelpersTest : AppTest() {

    /**
     * A getter, not a stored value, so each read returns the application Robolectric made for the
     * running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    @Config(qualifiers = "xhdpi")
    fun screenUtilsConvertWithTheScreenDensity() {
        // xhdpi scales by 2, so 10.3 dp is 20.6 px and the Int form gives 21. Going the other way,
        // 25 px is 12.5 dp and its Int form gives 13. At the default font scale, sp scales like
        // dp.
        assertEquals(20.6f, ScreenUtils.dp2px(10.3f), 0.001f)
        assertEquals(21, ScreenUtils.dp2pxInt(10.3f))
        assertEquals(12.5f, ScreenUtils.px2dp(25f), 0.001f)
        assertEquals(13, ScreenUtils.px2dpInt(25f))
        assertEquals(20f, ScreenUtils.sp2px(10f), 0.001f)
        assertEquals(ScreenUtils.EScreenDensity.XHDPI, ScreenUtils.getScreenDensity(app))
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun dpRoundedIsOneDpInPixels() {
        // The activity is launched before DP_ROUNDED is read. At xhdpi, one dp is 2 px.
        launch()
        assertEquals(2f, ScreenUtils.DP_ROUNDED, 0.001f)
    }

    @Test
    fun htmlAndGradientText() {
        // The entity is decoded to a plain ampersand, and the bold tag becomes one StyleSpan over
        // the first character only.
        val text = HtmlHelper.parseHtml("<b>a</b> &amp; b")
        assertEquals("a & b", text.toString())
        assertEquals(Typeface.BOLD, text.getSpans(0, 1, StyleSpan::class.java).single().style)
        val view = TextView(app)
        // The text stays as given, and the two colour strings become a LinearGradient set on the
        // view's paint.
        view.setTextGradient("金币", "#FF0000", "#0000FF")
        assertEquals("金币", view.text.toString())
        assertTrue(view.paint.shader is LinearGradient)
    }

    @Test
    fun immersionBarOnAndOffThroughTheHost() {
        launch()
        val window = activity.window
        // Both calls touch the window, so they run on the main thread. True gives a transparent
        // bar with the layout-fullscreen and light-status flags. False gives a white bar and keeps
        // only the light-status flag.
        onMain { activity.initImmersionBar(true) }
        assertEquals(Color.TRANSPARENT, window.statusBarColor)
        val flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        assertEquals(flags, window.decorView.systemUiVisibility and flags)
        onMain { activity.initImmersionBar(false) }
        assertEquals(Color.WHITE, window.statusBarColor)
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, window.decorView.systemUiVisibility and flags)
    }

    @Test
    fun toastFromAnotherThreadShowsOnTheMainThread() {
        // Called from the test thread. The toast only appears once the main looper runs, so await
        // polls for it.
        ToastUtils.toast("已复制")
        assertEquals("已复制", await { toast() })
    }

    @Test
    fun getBooleanPreferenceReadsTheAppsPreferenceFile() {
        // A key that is absent reads as false. The helper reads the file that
        // getSharedPrefs(Kue.kue) writes, and commit() writes synchronously, so the next read sees
        // true.
        assertFalse(app.getBooleanPreference("ring_open"))
        getSharedPrefs(Kue.kue).edit().putBoolean("ring_open", true).commit()
        assertTrue(app.getBooleanPreference("ring_open"))
    }

    @Test
    fun mainThreadExecutorRunsOnTheMainThreadInOrderUntilCleared() {
        val executor = MainThreadExecutor()
        val ran = Collections.synchronizedList(ArrayList<String>())
        // A task queued and then cleared in the same main-thread block never runs. The two tasks
        // queued later from the test thread run only at idle(), on the main looper and in the
        // order queued.
        onMain {
            executor.execute { ran.add("cleared") }
            executor.clearCallbacks()
        }
        executor.execute { ran.add("1 on main: ${Looper.myLooper() == Looper.getMainLooper()}") }
        executor.execute { ran.add("2") }
        idle()
        assertEquals(listOf("1 on main: true", "2"), ran)
    }

    @Test
    fun webViewPreloaderHandsOutAPreloadedPageInTheCallersContext() {
        launch()
        // The preloader is a singleton. The preload is scheduled on main and only runs at idle().
        // obtain() then returns a WebView that has already loaded the url, with its
        // MutableContextWrapper rebased onto the caller's activity.
        val preloader = WebViewPreloader.getInstance()
        onMain { preloader.schedulePreload(AppConfig.Urls.HOME_URL) }
        idle()
        val webView = onMain { preloader.obtain(activity) }
        assertEquals(AppConfig.Urls.HOME_URL, shadowOf(webView).lastLoadedUrl)
        assertSame(activity, (webView.context as MutableContextWrapper).baseContext)
    }

    @Test
    fun theAppsWidgetIsPinnedAndFoundOncePlaced() {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        // While the manager does not support pin requests, both calls return false. Once support
        // is switched on, both return true.
        assertFalse(AppWidgetHelper.requestPinWidget(app))
        assertFalse(AppWidgetHelper.hasWidgetProvider(app))
        manager.setRequestPinAppWidgetSupported(true)
        assertTrue(AppWidgetHelper.requestPinWidget(app))
        assertTrue(AppWidgetHelper.hasWidgetProvider(app))
        // The launcher shows the widget that the manifest declares under the name the helper asks for.
        val receiver = app.packageManager.getReceiverInfo(ComponentName(app.packageName, app.packageName + ".component.WidgetProvider"), 0)
        @Suppress("UNCHECKED_CAST")
        val id = manager.createWidget(Class.forName(receiver.name) as Class<AppWidgetProvider>, com.dalnoza.gswfwl.R.layout.widget_provider)
        assertEquals("WiFi管家", (manager.getViewFor(id) as TextView).text)
    }

    /**
     * A bare TextView as its content lets the dialog be added with no layout resource.
     */
    class TextDialog : DialogFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = TextView(inflater.context)
    }

    @Test
    fun dialogPoolShowsTheLowestPriorityFirstAndTheNextOnceItCloses() {
        launch()
        val first = TextDialog()
        val second = TextDialog()
        val pool = DialogPool()
        // The dialogs are put in reverse priority order: the lower number shows first. The second
        // is added only after the first is dismissed and the clock has moved a second. destroy()
        // ends the pool when the test is done.
        pool.put(DialogPool.PriorityDialog(second, "second", activity.supportFragmentManager, priority = 2))
        pool.put(DialogPool.PriorityDialog(first, "first", activity.supportFragmentManager, priority = 1))
        onMain { pool.start() }
        await { first.isAdded.takeIf { it } }
        assertFalse(second.isAdded)
        onMain { first.dismiss() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        await { second.isAdded.takeIf { it } }
        pool.destroy()
    }
}
