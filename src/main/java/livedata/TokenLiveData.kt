/*
 * Sends a POST to the configured token URL and reports whether it succeeded. It stores the result
 * in a shared flag and also posts it to observers.
 */
package livedata

import androidx.lifecycle.MutableLiveData

import com.lib.common.Kue

import configs.Constants
import configs.ServerConfig
import configs.kueHttp
import configs.responseCode

object TokenLiveData : MutableLiveData<Boolean>() {
    fun refreshToken() {
        kueHttp(Kue.kue).post {
            url = ServerConfig.instance.tokenUrl
            setOnSuccess { result ->
                val resultCode = responseCode(result)
                Constants.junkSizeHolder.setFlag(resultCode == 0)
                // postValue can be called from any thread. The posted value is true only when the
                // response code is 0.
                postValue(responseCode(result) == 0)
            }
            setOnError { _ ->
                Constants.junkSizeHolder.setFlag(false)
                postValue(false)
            }
        }
    }
}
