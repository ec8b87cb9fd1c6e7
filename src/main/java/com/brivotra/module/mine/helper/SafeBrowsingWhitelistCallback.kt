package com.brivotra.module.mine.helper

import android.webkit.ValueCallback

/**
 * No-op ValueCallback for WebView Safe Browsing whitelist result.
 * Used as the callback parameter in [android.webkit.WebView.setSafeBrowsingWhitelist].
 */
object SafeBrowsingWhitelistCallback : ValueCallback<Boolean> {
    /**
     * The whitelist result is ignored.
     */
    override fun onReceiveValue(value: Boolean?) {}
}
