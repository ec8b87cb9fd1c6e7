package com.brivotra.module.mine

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lib.common.router.FragmentRouter
import com.zennora.king.R
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import testing.AppTest
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * What the tests of the H5 and mine pages do as a user or the page would: taps on the main thread,
 * tabs, pushes, and the H5 page's side of the JavaScript bridge.
 */
abstract class PageTest : AppTest() {

    /** Selects bottom tab [index] (0 to 3), as a tap on it does. */
    fun tab(index: Int) {
        // The menu item's index picks the tab; setting selectedItemId fires the listener as a tap
        // does.
        onMain {
            val bar = activity.findViewById<BottomNavigationView>(R.id.hw_bottom_navigation)
            bar.selectedItemId = bar.menu.getItem(index).itemId
        }
        idle()
    }

    /** A tap; it comes more than the 500 ms after the last push that FragmentRouter waits for. */
    fun click(view: View) {
        // Zeroing lastNavigateTime puts the 500 ms window in the past, so a push caused by the tap
        // is not dropped.
        FragmentRouter.lastNavigateTime = 0
        onMain { view.performClick() }
        idle()
    }

    /** Taps the shown text, or the row holding it when the text itself takes no taps. */
    fun tapText(text: String) {
        // Only shown views count, so text on hidden pages is skipped.
        var view = find(activity.window.decorView) { it is TextView && it.isShown && it.text.toString() == text }
            ?: throw AssertionError("no \"$text\" on the screen: ${texts()}")
        // Climbs parents until one takes taps; if none up to the decor view does, the cast throws
        // ClassCastException.
        while (!view.isClickable) view = view.parent as View
        click(view)
    }

    /** A push as the app's callers make it; FragmentRouter drops one within 500 ms of the last. */
    fun push(path: String, params: Map<String, Any?> = emptyMap()) {
        // Zeroed for the same 500 ms window, so back-to-back pushes in a test all go through.
        FragmentRouter.lastNavigateTime = 0
        onMain { FragmentRouter.push(path, params) }
        idle()
    }

    fun pop() {
        onMain { FragmentRouter.popSafely() }
        idle()
    }

    fun top(): Fragment? = onMain { FragmentRouter.currentBaseFragment() }

    fun webView() = shown(R.id.webview) as WVJBWebView

    /** Waits up to 5 s for work the app does off the main thread. */
    fun waitFor(what: String, done: () -> Boolean) {
        // Polling every 50 ms gives about 100 checks in 5 s.
        val end = System.currentTimeMillis() + 5000
        // done runs on the main thread, where the app's views may be read.
        while (!onMain(done)) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
            idle()
        }
    }

    private var lastCallbackId = 0

    /**
     * Sends a message to the app as the page's WebViewJavascriptBridge does (through the WebView's
     * JavaScript interface) and returns the app's reply, null when it sends none.
     */
    fun fromPage(handler: String, data: Any? = null, web: WVJBWebView = webView()): Any? {
        // Ids are unique within a test instance, so a reply can be matched to its call.
        val callbackId = "js_${++lastCallbackId}"
        sendFromPage(web, JSONObject().put("handlerName", handler).put("data", data).put("callbackId", callbackId))
        val message = lastToPage(web)
        // Only a reply whose responseId matches counts; any other last message gives null.
        return if (message?.optString("responseId") == callbackId) message.get("responseData") else null
    }

    /** The page's reply to the app's call that carried callbackId. */
    fun replyFromPage(web: WVJBWebView, callbackId: String, data: Any) =
        sendFromPage(web, JSONObject().put("responseId", callbackId).put("responseData", data))

    private fun sendFromPage(web: WVJBWebView, message: JSONObject) {
        // WVJBInterface is the name the bridge is looked up by; send takes the whole message as a
        // JSON string.
        val bridge = shadowOf(web).getJavascriptInterface("WVJBInterface")
        // Called by reflection, by name, as the page's JavaScript calls it.
        bridge.javaClass.getMethod("send", String::class.java).invoke(bridge, message.toString())
        idle()
    }

    /** The last message the app handed to the page's WebViewJavascriptBridge. */
    fun lastToPage(web: WVJBWebView): JSONObject? = shadowOf(web).lastEvaluatedJavascript
        ?.takeIf { it.startsWith("WebViewJavascriptBridge._handleMessageFromNative(") }
        ?.let { JSONObject(it.substringAfter("(").substringBeforeLast(")")) }
}
