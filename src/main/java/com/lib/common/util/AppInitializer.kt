package com.lib.common.util

import android.app.Application
import com.kongzue.dialogx.DialogX
import com.lib.common.repository.http.okhttp.KueOkHttp
import configs.AcTokenInterceptor
import configs.Constants
import configs.ServerConfig
import timber.log.Timber

/**
 * What the app sets up before use: logging, dialogs, and the HTTP client pointed at the server.
 */
object AppInitializer {

    private var interceptorsAdded = false

    fun initialize(app: Application) {
        // Planted only once, so calling initialize again does not print every log line twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(Timber.DebugTree())
        }
        DialogX.init(app)
        KueOkHttp.instance.configureHost {
            baseUrl = ServerConfig.baseUrl
        }
        // The flag stops a second call from adding the interceptors again. DialogX and the host
        // are still set on every call.
        if (!interceptorsAdded) {
            KueOkHttp.instance.addInterceptors(listOf(AcTokenInterceptor()))
            // Requests carry the stored token; AcTokenInterceptor renews it when the server refuses it.
            KueOkHttp.instance.interceptors.request.use({ config ->
                val token = Constants.tokenHolder.getToken()
                // With no stored token, the request goes out without an Authorization header.
                if (token.isNotEmpty()) {
                    config.headers = config.headers + ("Authorization" to "Bearer $token")
                }
            })
            interceptorsAdded = true
        }
    }
}
