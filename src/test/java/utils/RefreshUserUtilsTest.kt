/*
 * Runs RefreshUserUtils.getUserTokenInfo against AppTest's server, setting TokenLiveData on the
 * main thread with onMain and using await until a non-null result appears.
 */
package utils

import configs.Constants
import livedata.TokenLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import testing.AppTest

/** RefreshUserUtils reports success for a token the server accepted and refreshes one marked expired. */
class RefreshUserUtilsTest : AppTest() {

    @Test
    fun anAcceptedTokenReportsSuccessAndAnExpiredOneIsRefreshed() {
        val app = RuntimeEnvironment.getApplication()
        // Clearing the value first makes the await below wait for the token refreshToken fetches,
        // not an earlier one.
        onMain { TokenLiveData.value = null }
        TokenLiveData.refreshToken()
        await { TokenLiveData.value }
        onMain { TokenLiveData.value = null }
        var successes = 0
        RefreshUserUtils.getUserTokenInfo(app, successCallBack = { successes++ })
        // Checked with no await, so the success callback has run by the time getUserTokenInfo
        // returns.
        assertEquals(1, successes)
        val expired = Constants.junkSizeHolder.accessToken
        server.expire(expired)
        Constants.junkSizeHolder.setFlag(false)
        RefreshUserUtils.getUserTokenInfo(app, successCallBack = { successes++ })
        assertEquals(true, await { TokenLiveData.value })
        assertNotEquals(expired, Constants.junkSizeHolder.accessToken)
        // The refresh path sets TokenLiveData but does not call successCallBack again.
        assertEquals(1, successes)
    }

    @Test
    fun withoutATokenTheLoginCheckAnswers() {
        var failed = false
        RefreshUserUtils.getUserTokenInfo(RuntimeEnvironment.getApplication(), failCallback = { failed = true })
        await { failed.takeIf { it } }
    }
}
