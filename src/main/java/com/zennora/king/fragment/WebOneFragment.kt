/*
 * Shows an H5 page in a bridge WebView, loading the injected url and showing a progress bar while
 * it loads. Load errors swap the WebView for a network-error view, and tapping that view reloads
 * the page when the network is up. All setup waits for onLazyLoad. Every view is looked up afresh
 * through requireView, so touching these properties while the fragment has no view throws. Back
 * presses are consumed on pages whose url contains BACK_URL_PREFIX, and the page itself then
 * decides, through its "clickBack" handler, whether the fragment pops.
 */
package com.zennora.king.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.lifecycle.Lifecycle

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.lib.common.BaseFragment
import com.lib.common.util.UrlTracker
import com.brivotra.module.mine.helper.BridgeRegisterHelper
import com.zennora.king.R

import configs.AppConfig

import livedata.ForceRefreshLiveData
import livedata.WxBindStateLiveData

import utils.DeviceInfo

import wendu.webviewjavascriptbridge.WVJBWebView

class WebOneFragment : BaseFragment() {

    /**
     * Replaced by the "url" argument on injection when one is given; otherwise HOME_URL stays.
     */
    @Autowired
    @JvmField
    var url: String = AppConfig.Urls.HOME_URL

    /**
     * Each access runs findViewById again on requireView(), so nothing here is cached between
     * calls.
     */
    private val webview get() = requireView().findViewById<WVJBWebView>(R.id.webview)
    private val clNetError get() = requireView().findViewById<View>(R.id.clNetError)
    private val progressView get() = requireView().findViewById<ProgressBar>(R.id.progressView)
    private val app_bar get() = requireView().findViewById<View>(R.id.app_bar)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView is destroyed after the super call, while the view it is looked up in is
        // still there.
        webview.destroy()
    }

    override fun onPause() {
        super.onPause()
        webview.onPause()
    }

    override fun onResume() {
        super.onResume()
        webview.onResume()
    }

    private fun bindNetErrorClick() {
        clNetError.setOnClickListener {
            if (DeviceInfo.isNetworkAvailable()) {
                reloadPage()
            } else {
                showToastRes(R.string.tip_net_error)
            }
        }
    }

    private inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                // Once hidden at 100, the bar is shown again only by reloadPage.
                progressView?.visibility = View.GONE
            } else {
                progressView?.progress = newProgress
            }

            // 加载完成且未显示错误页时，重新显示 webview
            if (webview != null && webview.visibility == View.GONE && clNetError.visibility == View.GONE && newProgress == 100
            ) {
                webview.visibility = View.VISIBLE
            }

            super.onProgressChanged(view, newProgress)
        }
    }

    private fun setupWebView() {
        // With no context the fragment is detached, and the WebView is left unconfigured.
        if (context == null) {
            return
        }
        BridgeRegisterHelper.setupChromeClient(
            this,
            webview,
            ProgressChromeClient()
        )

        val webSettings = webview.getSettings()
        //允许访问文件
        webSettings.setAllowFileAccess(true)
        // LOAD_DEFAULT serves cached responses as the HTTP cache headers allow.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
    }

    private fun showNetError() {
        // The WebView comes back only when progress reaches 100 while this error view is hidden,
        // which reloadPage arranges.
        clNetError.visibility = View.VISIBLE
        webview.visibility = View.GONE
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // Any forced-refresh signal runs the same reload as the retry click.
        ForceRefreshLiveData.observe(this) {
            reloadPage()
        }
        WxBindStateLiveData.observe(this) {
            // The snackbar shows only while resumed and when errorCode is null or non-zero;
            // errorCode 0 shows nothing.
            if (lifecycle.currentState == Lifecycle.State.RESUMED && if (it.errorCode != null) it.errorCode != 0 else true) {
                showSnackbar(contentView, it.errorMessage)
            }
        }

        setupWebView()
        // Loaded first: the client that setupWebView sets takes the jump flag this url gives.
        BridgeRegisterHelper.loadH5Url(webview, url, arguments)
        BridgeRegisterHelper.setupWebView(
            webview,
            object : WebViewClient() {
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    showNetError()
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    showNetError()
                }
            }
        )

        UrlTracker.tracker("h5-urlTrack").track(url)

        // Missing arguments or a false "no_bar" keep the app bar.
        if (arguments?.getBoolean("no_bar") == true) {
            app_bar.visibility = View.GONE
        }

        bindNetErrorClick()
    }

    fun reloadPage() {
        // The error view is hidden first, so the WebView is shown again once the reload reaches
        // 100.
        clNetError.visibility = View.GONE
        progressView?.visibility = View.VISIBLE
        BridgeRegisterHelper.clearAndReload(
            webview
        )
    }

    override fun isBackIntercepted(): Boolean {
        webview.let {
            val url = it.url
            // True is returned at once, before the page answers, so the back press is always
            // consumed here; only a reply of "0" then pops the fragment.
            if (url != null && url.contains((AppConfig.Urls.BACK_URL_PREFIX))) {
                webview
                    .callHandler("clickBack", null, object :
                        WVJBWebView.WVJBResponseCallback<Any> {
                        override fun onResult(data: Any?) {
                            if (data == "0") {
                                router.pop()
                            }
                        }
                    })
                return true
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so that a file chooser opened by the page gets its picked result.
        BridgeRegisterHelper.handleFileChooserResult(requestCode, resultCode, data)
    }
}
