/*
 * Checks token renewal against two HTTP servers: AppServer from AppTest, whose expire()
 * invalidates a token, and a local com.sun HttpServer that answers error_code 10000 on every path
 * except the refresh path, where it issues a token. Which server counts as the app's comes from
 * the server.url system property, read through ServerConfig.baseUrl and handed to KueOkHttp with
 * configureHost. The second test changes both and restores both in finally.
 */
package configs

import com.lib.common.repository.http.okhttp.KueOkHttp
import com.sun.net.httpserver.HttpServer
import data.CoinInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import repository.CoinRepository
import testing.AppTest
import java.net.InetAddress
import java.net.InetSocketAddress

/** An error_code 10000 from the app's server renews the token and replays the request once. */
class AcTokenInterceptorTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun anExpiredTokenIsRenewedForTheSameUserAndTheRequestReplayed() {
        // Called first so that TokenStore holds the token that coins are then added to.
        CoinRepository.getCoinInfo()
        val token = TokenStore.getToken(app)
        server.addCoins(token, 30000)
        server.expire(token)
        // 30000 coins come back as 3f, the same ratio as 25000 to 2.5f in CoinRepositoryTest.
        assertEquals(CoinInfo(30000, 3f), CoinRepository.getCoinInfo())
        assertNotEquals(token, TokenStore.getToken(app))
    }

    @Test
    fun onlyTheAppServersRepliesAreCheckedAndAReplayIsNotRenewedAgain() {
        val seen = ArrayList<String>()
        val refusing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                seen.add("${exchange.requestURI.path} ${exchange.requestHeaders.getFirst("Authorization")}")
                // The token number is the count of requests seen so far; below, the refresh is the
                // third request (two /api/x posts come before it), so it issues t3.
                val reply = if (exchange.requestURI.path == "/api/token/refresh") """{"error_code":0,"data":{"token":"t${seen.size}"}}"""
                else """{"error_code":10000}"""
                exchange.responseHeaders.set("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, reply.length.toLong())
                exchange.responseBody.use { it.write(reply.toByteArray()) }
            }
            start()
        }
        val other = "http://127.0.0.1:${refusing.address.port}"
        val url = System.getProperty("server.url")
        try {
            // A full url to a host that is not the app's server gets its 10000 back untouched: one
            // request, no refresh, no Authorization header.
            assertEquals(10000, responseCode(KueOkHttp.instance.post { this.url = "$other/api/x"; isSynch = true }!!))
            assertEquals(listOf("/api/x null"), seen)
            System.setProperty("server.url", other)
            KueOkHttp.instance.configureHost { baseUrl = ServerConfig.baseUrl }
            // Now the same server is the app's: /x is sent as /api/x, refused, the token
            // refreshed, and the replay with Bearer t3 is refused again without a second refresh.
            assertEquals(10000, responseCode(KueOkHttp.instance.post { this.url = "/x"; isSynch = true }!!))
            assertEquals(listOf("/api/x null", "/api/x null", "/api/token/refresh null", "/api/x Bearer t3"), seen)
        } finally {
            // Restored even when an assertion fails, so later requests reach AppServer again.
            System.setProperty("server.url", url)
            KueOkHttp.instance.configureHost { baseUrl = ServerConfig.baseUrl }
            refusing.stop(0)
        }
    }
}
