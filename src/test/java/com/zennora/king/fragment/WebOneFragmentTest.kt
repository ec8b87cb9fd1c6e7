/*
 * Tests the H5 tab and pages pushed by url, using PageTest's local server, webView(), tab() and
 * the lastToPage and replyFromPage messaging. Errors, progress and history are fed through the
 * WebView shadow's clients. On a task page, back is sent to the page as clickBack, and the page's
 * reply decides whether it closes.
 */
package com.zennora.king.fragment

import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebViewClient
import com.brivotra.module.mine.PageTest
import com.zennora.king.R
import configs.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The H5 tab and the H5 pages pushed with a url. */
class WebOneFragmentTest : PageTest() {

    @Test
    fun tabLoadsTheHomePageFromTheServer() {
        launch()
        tab(2)
        val url = shadowOf(webView()).lastLoadedUrl
        // The tab loads the home page from the test server, and that page's content is reachable.
        assertEquals(server.url + "/h5/index.html", url)
        assertTrue(URL(url).readText().contains("首页"))
    }

    @Test
    fun offlineTheErrorPanelShowsAndRetryWaitsForTheNetwork() {
        launch()
        tab(2)
        val web = webView()
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        val network = activity.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // The original network info is kept so it can be restored. Clearing it and reporting a
        // host-lookup error hides the WebView behind the error panel.
        connectivity.setActiveNetworkInfo(null)
        onMain {
            shadowOf(web).webViewClient.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", web.url)
        }
        idle()
        val panel = shown(R.id.clNetError)
        assertEquals(View.GONE, web.visibility)
        val reloads = shadowOf(web).reloadInvocations

        // While offline, a tap on the panel only toasts and does not reload.
        click(panel)
        assertEquals(activity.getString(R.string.tip_net_error), toast())
        assertTrue(panel.isShown)
        assertEquals(reloads, shadowOf(web).reloadInvocations)

        // Once online, a tap hides the panel and reloads exactly once. The WebView reappears when
        // progress reaches 100.
        connectivity.setActiveNetworkInfo(network)
        click(panel)
        assertEquals(View.GONE, panel.visibility)
        assertEquals(reloads + 1, shadowOf(web).reloadInvocations)
        onMain { shadowOf(web).webChromeClient.onProgressChanged(web, 100) }
        assertTrue(web.isShown)
    }

    @Test
    fun backOnTheTabAsksThePageOnlyOnTaskPages() {
        launch()
        tab(2)
        val web = webView()
        // On the home page, back goes to the app's exit hint and sends nothing to the page. With a
        // coin page in history, back asks the page with clickBack.
        back()
        assertEquals("再按一次退出程序", toast())
        assertNull(lastToPage(web))

        shadowOf(web).pushEntryToHistory(AppConfig.Urls.coinUrl())
        back()
        assertEquals("clickBack", lastToPage(web)!!.getString("handlerName"))
    }

    @Test
    fun coinPageOpensFromTheMineTabAndClosesOnlyWhenThePageSays0() {
        launch()
        tab(3)
        click(shown(R.id.txt_current_coin))
        val web = webView()
        assertEquals(server.url + "/h5/task/coin.html", shadowOf(web).lastLoadedUrl)

        back()
        val ask = lastToPage(web)!!
        assertEquals("clickBack", ask.getString("handlerName"))
        // A reply of 1 keeps the page open. A reply of 0 closes it, leaving the main fragment on
        // top.
        replyFromPage(web, ask.getString("callbackId"), "1")
        assertTrue(top() is WebOneFragment)

        back()
        replyFromPage(web, lastToPage(web)!!.getString("callbackId"), "0")
        assertTrue(top() is KingMainFragment)
    }
}
