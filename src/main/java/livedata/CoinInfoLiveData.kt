package livedata

import android.os.AsyncTask
import androidx.lifecycle.MutableLiveData
import data.CoinInfo
import repository.CoinRepository

/**
 * The user's coin info from the server: loaded when it gets its first active observer and on each
 * refresh().
 */
object CoinInfoLiveData : MutableLiveData<CoinInfo?>() {

    /**
     * Runs each time active observers go from none to one, so each return to an observing page
     * reloads.
     */
    override fun onActive() {
        refresh()
    }

    /** Loads off the main thread; the reply (null when none came) is posted. */
    fun refresh() {
        // This runs on a pool thread, so it must use postValue, not setValue.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            postValue(CoinRepository.getCoinInfo())
        }
    }
}
