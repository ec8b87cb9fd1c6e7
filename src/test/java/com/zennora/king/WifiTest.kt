/*
 * Tests the tab-0 Wi-Fi banner and the Wi-Fi safety scan. The app's registered ConnectivityManager
 * callbacks are fed directly with capabilities or loss for a single shadow network. A main-looper
 * runnable feeds received bytes to the TrafficStats shadow so that the scan measures a known
 * speed. The scan is followed through its progress, its six rows and the result page it pushes.
 */
package com.zennora.king

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.lib.common.Kue
import com.lib.common.router.FragmentRouter
import configs.getPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowTrafficStats

/** The Wi-Fi banner and the Wi-Fi scan, on tab 0. */
class WifiTest : KingTest() {

    /**
     * The same network object goes to every callback, so onLost refers to the network that was
     * reported earlier.
     */
    private val network = ShadowNetwork.newInstance(1)

    /**
     * The callbacks the app registered with the connectivity shadow, read fresh on each call.
     */
    private fun callbacks() =
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).networkCallbacks

    /** The system reports a validated default network over this transport. */
    private fun report(transport: Int) {
        // Each report builds new capabilities carrying the one transport and the validated
        // capability, then idles so the banner updates.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        callbacks().forEach { it.onCapabilitiesChanged(network, caps) }
        idle()
    }

    private fun lose() {
        callbacks().forEach { it.onLost(network) }
        idle()
    }

    /**
     * An EXACTLY measure spec, so the list can be laid out again at its current size.
     */
    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    @Test
    fun bannerFollowsTheNetworkCallback() {
        launch()
        // With no stored result, the banner reads 暂无.
        assertEquals("暂无", text(R.id.tv_wifi_result))
        lose()
        assertEquals("无线网络未连接", text(R.id.tv_wifi_state))
        report(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals("无线网络已连接", text(R.id.tv_wifi_state))
        // a validated network that is not Wi-Fi
        report(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals("无线网络未连接", text(R.id.tv_wifi_state))
    }

    @Test
    fun bannerShowsTheStoredResult() {
        // A WIFI_RESULT stored before launch is what the banner shows.
        Kue.kue.getPrefs().edit().putString("WIFI_RESULT", "安全").commit()
        launch()
        assertEquals("安全", text(R.id.tv_wifi_result))
    }

    @Test
    fun scanRunsToItsResultPage() {
        launch()
        report(NetworkCapabilities.TRANSPORT_WIFI)
        // Wi-Fi traffic: 1000 KB each second, from half a second after the scan starts
        ShadowTrafficStats.setTotalRxBytes(0)
        // The runnable reposts itself every second on the main looper. Its clock moves only with
        // pass(), so the measured speed comes out near 1000 (900 to 1100 accepted).
        val main = Handler(Looper.getMainLooper())
        main.postDelayed(object : Runnable {
            var bytes = 0
            override fun run() {
                bytes += 1000 * 1024
                ShadowTrafficStats.setTotalRxBytes(bytes)
                main.postDelayed(this, 1000)
            }
        }, 500)
        press("WiFi安全检测")
        val progress = shown(R.id.progress_view) as ProgressBar
        // the six rows are done at 4 s, the page goes at 9 s
        until { progress.progress >= 50 }
        assertTrue(text(R.id.tv_speed_number), text(R.id.tv_speed_number).toInt() in 900..1100)
        val list = shown(R.id.rv_wifi_safety) as RecyclerView
        // The six rows do not fit on screen at once. Scrolling to each end, then measuring and
        // laying out by hand, binds them, and distinct() drops the rows seen twice.
        val rows = listOf(0, 5).flatMap { end ->
            onMain {
                list.scrollToPosition(end)
                list.measure(exactly(list.width), exactly(list.height))
                list.layout(list.left, list.top, list.right, list.bottom)
            }
            rows(R.id.rv_wifi_safety)
        }.distinct()
        assertEquals(6, rows.size)
        assertTrue(rows.toString(), rows.all { it[1] == "安全" })
        // Resets the router's 500 ms guard so the scan's own push to the result page is not
        // dropped.
        FragmentRouter.lastNavigateTime = 0
        // Brings the clock past the 9 s at which the scan moves on.
        pass(6000)
        assertEquals(100, progress.progress)
        // the result page, over tab 0
        assertEquals(listOf("安全"), texts(shown(R.id.iv_back).parent as View))
        // a tap on the page does not reach tab 0 under it
        press("WiFi安全检测")
        assertFalse(shows("正在检测网络安全性能"))
        press(R.id.iv_back)
        assertEquals(listOf("无线网络已连接", "安全", "WiFi安全检测"), texts().take(3))
    }

    @Test
    fun scanWithoutWifiToasts() {
        launch()
        // With the network lost, the scan is refused with a toast and the stored result stays 暂无.
        lose()
        press("WiFi安全检测")
        assertEquals("请先连接WiFi", toast())
        assertEquals("暂无", text(R.id.tv_wifi_result))
    }
}
