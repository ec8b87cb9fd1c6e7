/*
 * Uses the in-memory access token and the stored one to decide whether to report success, report
 * failure or start a token refresh. With no token anywhere, it asks the mine service on a
 * background thread whether the user is logged in. Whenever a refresh is started instead, neither
 * callback is called here.
 */
package utils

import android.content.Context
import android.os.AsyncTask
import com.lib.common.BaseApplication
import com.lib.common.router.FragmentRouter
import com.lib.common.util.ToastUtils
import configs.Constants
import configs.UserStore
import livedata.TokenLiveData
import service.IMineService

object RefreshUserUtils {


    /**
     * Always returns false, whatever the context.
     */
    fun isTokenError(context: Context): Boolean = false

    fun getUserTokenInfo(context: Context, failCallback:()->Unit = {}, successCallBack: () -> Unit = {}) {
        when (Constants.junkSizeHolder.accessToken.length ){
            0 ->{
                if (Constants.junkSizeHolder.accessToken.isEmpty()) {
                    if (UserStore.Prefs.accessToken(BaseApplication.app).isEmpty()) {
                        // Only this path is asynchronous, so both callbacks and the toast run on a
                        // pool thread rather than the caller's thread.
                        AsyncTask.THREAD_POOL_EXECUTOR.execute {
                            val isLoggedIn = (FragmentRouter.createService("/mine/service") as IMineService)
                                    .isLoggedIn()
                            if (isLoggedIn){
                                successCallBack()
                            }else{
                                failCallback()
                                ToastUtils.toast("亲，网络连接好像有异常，请检查！")
                            }
                        }
                    } else {
                        // Example: the in-memory token is "" but a token is stored, so a refresh
                        // starts and neither callback runs.
                        TokenLiveData.refreshToken()
                    }
                }
            }
            else -> {
                when {
                    // A present, expired token is refreshed; in every other case success is
                    // reported.
                    Constants.junkSizeHolder.accessToken.isNotEmpty() && Constants.junkSizeHolder.isTokenExpired() ->{
                        TokenLiveData.refreshToken()
                    }
                    else -> successCallBack()
                }
            }
        }
    }
}
