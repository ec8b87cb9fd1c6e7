/*
 * Runs TokenLiveData.refreshToken against AppServer and waits for the Boolean it posts. Within a
 * test, the first refresh issues a token that TokenStore keeps; later refreshes keep it until the
 * server expires it, and then a new one is stored. Pointing server.url at a closed port shows the
 * failure path, and the property is restored in finally.
 */
package livedata

import configs.Constants
import configs.TokenStore
import configs.UserStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import testing.AppTest
import java.net.ServerSocket

/** The token check against the server stand-in with an empty, a valid and an expired token. */
class TokenLiveDataTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun refreshToken(): Boolean {
        // Cleared first: await returns on any non-null value, so a stale result would pass without
        // waiting for this refresh.
        onMain { TokenLiveData.value = null }
        TokenLiveData.refreshToken()
        return await { TokenLiveData.value }
    }

    @Test
    fun anEmptyTokenIsIssuedWithANewLoggedOutUser() {
        assertEquals("", TokenStore.getToken(app))
        assertTrue(refreshToken())
        assertTrue(TokenStore.getToken(app).isNotEmpty())
        val user = UserStore.Prefs.user(app)!!
        // A new user starts with member 0 and online 1, which counts as not logged in.
        assertEquals(listOf(0, 1), listOf(user.member, user.online))
        assertTrue(user.user_name.startsWith("用户"))
        assertTrue(Constants.isNotLoggedIn())
        // A successful issue leaves the expired flag off; the unreachable-server test shows that a
        // failure sets it.
        assertFalse(Constants.junkSizeHolder.isTokenExpired())
    }

    @Test
    fun aValidTokenIsKeptAndAnExpiredOneRenewed() {
        refreshToken()
        val token = TokenStore.getToken(app)
        assertTrue(refreshToken())
        assertEquals(token, TokenStore.getToken(app))
        server.expire(token)
        assertTrue(refreshToken())
        assertNotEquals(token, TokenStore.getToken(app))
    }

    @Test
    fun anUnreachableServerGivesFalseAndMarksTheTokenExpired() {
        refreshToken()
        val url = System.getProperty("server.url")
        // Binding port 0 and closing the socket yields a free port with nothing listening, so
        // connections are refused.
        System.setProperty("server.url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        try {
            assertFalse(refreshToken())
            assertTrue(Constants.junkSizeHolder.isTokenExpired())
        } finally {
            System.setProperty("server.url", url)
        }
    }
}
