package utils

import configs.Constants
import livedata.TokenLiveData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import testing.AppTest

/** J29: RefreshUserUtils checks a token the server accepted and reports success for one marked expired. */
class RefreshUserUtilsTest : AppTest() {

    @Test
    fun anAcceptedTokenIsCheckedAgainAndAnExpiredOneReportsSuccess() {
        val app = RuntimeEnvironment.getApplication()
        onMain { TokenLiveData.value = null }
        TokenLiveData.refreshToken()
        await { TokenLiveData.value }
        onMain { TokenLiveData.value = null }
        var successes = 0
        RefreshUserUtils.getUserTokenInfo(app, successCallBack = { successes++ })
        assertEquals(true, await { TokenLiveData.value })
        assertEquals(0, successes)
        Constants.junkSizeHolder.setFlag(false)
        RefreshUserUtils.getUserTokenInfo(app, successCallBack = { successes++ })
        assertEquals(1, successes)
    }
}
