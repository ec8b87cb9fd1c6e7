/*
 * Exercises the H5 tab's bridge handlers the way its page calls them. openH5Tab launches the app
 * and selects tab 2 before every test. fromPage then sends a named call with an optional JSON
 * argument and returns the handler's reply. Each reply is checked alongside the handler's side
 * effects: the clipboard, the router's top page, shared prefs, the media player or the WebView's
 * history. Tests that push pages reset FragmentRouter.lastNavigateTime first, because the router
 * drops a push that follows the last one too closely.
 */
package com.brivotra.module.mine.helper

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebViewFactory
import android.webkit.WebViewFactoryProvider
import com.brivotra.module.mine.PageTest
import com.brivotra.module.mine.component.LoginFragment
import com.lib.common.BaseApplication
import com.lib.common.Kue
import com.lib.common.router.FragmentRouter
import com.zennora.king.fragment.ElectricityCostFragment
import com.zennora.king.fragment.KingMainFragment
import com.zennora.king.fragment.WebOneFragment
import configs.AppConfig
import configs.TokenStore
import configs.UserStore
import configs.getSharedPrefs
import data.UserInfoEntity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import utils.RingUtils
import java.lang.reflect.Proxy
import java.net.URLEncoder

/** The H5 tab's bridge handlers, called as the page calls them, with their replies. */
class BridgeRegisterHelperTest : PageTest() {

    /**
     * Read on each use, so it returns the application of the current test run.
     */
    private val app get() = BaseApplication.app

    @Before
    fun openH5Tab() {
        launch()
        tab(2)
    }

    /**
     * Builds the {"key": ...} argument that valueGet takes.
     */
    private fun key(key: String) = JSONObject().put("key", key)

    @Test
    fun valueGetAnswersTheTokenAndTypedPrefs() {
        tab(3) // the mine tab's coin request gets the user a token
        // The token arrives only after the mine tab's request completes, so it is polled for
        // before valueGet is asked.
        waitFor("a token") { TokenStore.getToken(app).isNotEmpty() }
        tab(2)
        assertEquals(TokenStore.getToken(app), fromPage("valueGet", key("SAVE_TOKEN")))
        // Values go into the prefs file named by Kue.kue; apply updates the in-memory copy at
        // once, so the reads below see them.
        getSharedPrefs(Kue.kue).edit().putInt("count", 7).putLong("time", 9L).putBoolean("flag", true)
            .putFloat("rate", 1.5f).putString("name", "abc").apply()
        // A suffix picks the typed read of the name before it: count_int reads the Int "count" and
        // answers "7". A key with no suffix reads a String, and a missing key answers "-1". Every
        // answer is a string.
        val answers = mapOf("count_int" to "7", "time_long" to "9", "flag_boolean" to "true",
            "rate_float" to "1.5", "name" to "abc", "unknown" to "-1")
        answers.forEach { (key, value) -> assertEquals(key, value, fromPage("valueGet", key(key))) }
    }

    @Test
    fun copyTextCopiesTheTextOrAnswers0() {
        // copyText answers "1" after copying the text and "0" when the argument has no text.
        assertEquals("1", fromPage("copyText", JSONObject().put("text", "邀请码 8848")))
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("邀请码 8848", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("0", fromPage("copyText", JSONObject()))
    }

    @Test
    fun checkLoginAnswersForAMemberAndSendsOthersToLogin() {
        // A saved user with member = 1 counts as logged in, so checkLoginForLogin answers true and
        // leaves the main page on top.
        UserStore.Prefs.saveUser(app, UserInfoEntity(member = 1))
        assertEquals(true, fromPage("checkLogin"))
        assertEquals(true, fromPage("checkLoginForLogin", JSONObject().put("from", "task")))
        assertTrue(top() is KingMainFragment)

        UserStore.Prefs.saveUser(app, null)
        assertEquals(false, fromPage("checkLogin"))
        // Reset so the login push is not dropped for following too closely on an earlier
        // navigation.
        FragmentRouter.lastNavigateTime = 0
        // With no saved user, both calls answer false, and checkLoginForLogin also pushes
        // LoginFragment.
        assertEquals(false, fromPage("checkLoginForLogin", JSONObject().put("from", "task")))
        assertTrue(top() is LoginFragment)
    }

    @Test
    fun pushUriOpensTheRouteWithItsParams() {
        FragmentRouter.lastNavigateTime = 0
        val agreement = AppConfig.userAgreementUrl()
        // The str_ prefix makes url a string param holding the decoded agreement link, which the
        // pushed WebOneFragment loads.
        val uri = "/module_mine/index/secrets?str_url=" + URLEncoder.encode(agreement, "UTF-8")
        // pushUri answers null when it navigates and "0" when the argument has no url.
        assertNull(fromPage("pushUri", JSONObject().put("url", uri)))
        assertTrue(top() is WebOneFragment)
        assertEquals(agreement, shadowOf(webView()).lastLoadedUrl)

        val web = webView()
        assertEquals("0", fromPage("pushUri", JSONObject()))
        FragmentRouter.lastNavigateTime = 0
        // Sent with the WebView held from before, after the throttle is reset; /king/dfyg is
        // expected to open ElectricityCostFragment.
        fromPage("pushUri", JSONObject().put("url", "/king/dfyg"), web)
        assertTrue(top() is ElectricityCostFragment)
    }

    /** A page opened with jumpyket6=2 loads without it and keeps its main frame: a link is handed over. */
    @Test
    fun jumpPageHandsItsLinksOver() {
        FragmentRouter.lastNavigateTime = 0
        val coin = AppConfig.Urls.coinUrl()
        // Per FragmentRouter.parseParams, a jumpyket6=2 placed after the url param stays on the
        // url value, yet the WebView is expected to load the bare coin URL.
        fromPage("pushUri", JSONObject().put("url", "/module_task/page?url=" + URLEncoder.encode(coin, "UTF-8") + "&jumpyket6=2"))
        val web = webView()
        assertEquals(coin, shadowOf(web).lastLoadedUrl)
        // A hand-built request for the money URL in the main frame, made with a gesture, as a tap
        // on a link would produce.
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(AppConfig.Urls.moneyUrl())
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A true result from shouldOverrideUrlLoading means the WebView does not load the link
        // itself. The call runs on the main thread, like a real callback.
        assertTrue(onMain { shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link) })
    }

    @Test
    fun goBackClosesThePushedPage() {
        // push is PageTest's helper; its params are passed as a map, not through a query string.
        push("/module_mine/index/secrets", mapOf("url" to AppConfig.misUrl()))
        assertTrue(top() is WebOneFragment)
        fromPage("goBack")
        assertTrue(top() is KingMainFragment)
    }

    @Test
    fun soundEffectPlaysTheClickSound() {
        // Robolectric's MediaPlayer needs media info for a source before it can be prepared; a
        // provider giving default info for every source lets the click sound start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        fromPage("soundEffect")
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(RingUtils.mediaPlayer as MediaPlayer).state)
    }

    @Test
    fun refreshAndClearReloadsAndClearsTheHistory() {
        val web = webView()
        // Two history entries make canGoBack true, so the clearing below can be observed.
        shadowOf(web).pushEntryToHistory(AppConfig.Urls.HOME_URL)
        shadowOf(web).pushEntryToHistory(AppConfig.Urls.coinUrl())
        assertTrue(web.canGoBack())
        val reloads = shadowOf(web).reloadInvocations
        // refreshAndClear answers "1", reloads exactly once and empties the back history.
        assertEquals("1", fromPage("refreshAndClear"))
        assertEquals(reloads + 1, shadowOf(web).reloadInvocations)
        assertFalse(web.canGoBack())
    }

    @Test
    fun fileChooserHandsThePickedImageToThePage() {
        val web = webView()
        // Collects each value the page's callback receives, converted to a list; a cancelled pick
        // adds null.
        val picked = ArrayList<List<Uri>?>()
        val choose = { onMain { shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { picked.add(it?.toList()) }, null) } }
        choose()
        var request = shadowOf(activity).nextStartedActivityForResult
        // The chooser is a wrapper intent whose EXTRA_INTENT asks for images.
        assertEquals("image/*", request.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
        // A cancelled result must reach the callback as null without any WebView engine being
        // present.
        onMain { shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null) }
        idle()

        // The WebView engine reads the picked file from the result; Robolectric has no engine.
        val loader = javaClass.classLoader
        // Every Statics call answers with a one-element array holding the data Uri of the Intent
        // given as its second argument.
        val statics = Proxy.newProxyInstance(loader, arrayOf(WebViewFactoryProvider.Statics::class.java)) { _, _, args ->
            arrayOf((args[1] as Intent).data)
        }
        // getStatics returns the proxy above; every other provider method returns null.
        val engine = Proxy.newProxyInstance(loader, arrayOf(WebViewFactoryProvider::class.java)) { _, method, _ ->
            if (method.name == "getStatics") statics else null
        }
        // Installed through the static field in which WebViewFactory caches its provider. It is
        // cleared in finally, so later tests do not see it even when the pick fails.
        ReflectionHelpers.setStaticField(WebViewFactory::class.java, "sProviderInstance", engine)
        val image = Uri.parse("content://media/external/images/media/7")
        try {
            choose()
            request = shadowOf(activity).nextStartedActivityForResult
            onMain { shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(image)) }
            idle()
        } finally {
            ReflectionHelpers.setStaticField(WebViewFactory::class.java, "sProviderInstance", null)
        }
        // The cancel delivered null, and the OK result delivered the one picked image.
        assertEquals(listOf(null, listOf(image)), picked)
    }
}
