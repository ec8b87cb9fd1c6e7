/*
 * Reads coin balances from AppServer both directly through CoinRepository.getCoinInfo and through
 * CoinInfoLiveData.refresh, which posts its result for await to pick up. A new user has
 * CoinInfo(0, 0f); 25000 coins added to the current token come back as 2.5f.
 */
package repository

import configs.TokenStore
import data.CoinInfo
import livedata.CoinInfoLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import testing.AppTest
import java.net.ServerSocket

/** The user's coins from the server, through CoinRepository and CoinInfoLiveData. */
class CoinRepositoryTest : AppTest() {

    @Test
    fun theUsersCoinsComeFromTheServer() {
        assertEquals(CoinInfo(0, 0f), CoinRepository.getCoinInfo())
        server.addCoins(TokenStore.getToken(RuntimeEnvironment.getApplication()), 25000)
        // Cleared so await waits for the value that refresh posts, not an earlier one.
        onMain { CoinInfoLiveData.value = null }
        CoinInfoLiveData.refresh()
        assertEquals(CoinInfo(25000, 2.5f), await { CoinInfoLiveData.value })
    }

    @Test
    fun anUnreachableServerGivesNoCoinInfo() {
        val url = System.getProperty("server.url")
        System.setProperty("server.url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}")
        try {
            // A refused connection yields null rather than an exception.
            assertNull(CoinRepository.getCoinInfo())
        } finally {
            System.setProperty("server.url", url)
        }
    }
}
