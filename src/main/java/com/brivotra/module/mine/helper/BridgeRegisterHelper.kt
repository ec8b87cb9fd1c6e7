/*
 * Configures a bridge-enabled WebView for in-app H5 pages: it applies rendering and Safe Browsing
 * settings, installs a redirecting WebViewClient, and registers named JS handlers that the page
 * calls for sound, navigation, clipboard, login checks, stored values and reloads. Handlers parse
 * their data argument as JSON text and answer through the callback, mostly with "1"/"0" strings or
 * a looked-up value. setupChromeClient and handleFileChooserResult work as a pair. The first
 * stores WebView's file callback and launches a chooser from the hosting Fragment. The second must
 * receive that Fragment's activity result to answer the callback and clear it. loadH5Url sets the
 * shared jump flag, loads the cleaned URL and records it as the last H5 address.
 */
package com.brivotra.module.mine.helper

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.lib.common.BaseApplication
import com.lib.common.Kue
import com.lib.common.router.FragmentRouter
import com.lib.common.util.AppConstants
import configs.Constants
import configs.TokenStore
import configs.getSharedPrefs
import org.json.JSONObject
import utils.RingUtils
import utils.webview.JumpRedirectWebViewClient
import utils.webview.buildH5Url
import utils.webview.saveLastH5Url
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Registers all JS bridge handlers, sets up WebView settings, and configures the WebViewClient.
 */
object BridgeRegisterHelper {

    /**
     * Set by loadH5Url when the URL contains AppConstants.JUMP_FLAG. It is one field on this
     * singleton, shared by every WebView set up here.
     */
    private var jumpFlag = false
    /**
     * Pending WebView file-chooser callback, held from onShowFileChooser until
     * handleFileChooserResult. There is a single slot for the whole process, so a new chooser
     * request replaces one that has not been answered.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * The host must forward activity results carrying this code to handleFileChooserResult, which
     * ignores every other code.
     */
    private const val REQUEST_CODE_FILE_CHOOSER = 10000

    /**
     * Uses the chooser intent built from the page's file input, or, when there is none, a
     * GET_CONTENT request for openable images. It wraps that in a system chooser started from the
     * Fragment, so the result arrives in that Fragment's onActivityResult.
     */
    private fun startImageChooser(fragment: Fragment, intent: Intent?) {
        val pickIntent = intent ?: Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }
        fragment.startActivityForResult(
            Intent.createChooser(pickIntent, "Image Chooser"),
            REQUEST_CODE_FILE_CHOOSER
        )
    }

    /**
     * Registers all JS bridge handlers on the given WebView.
     *
     * @param webview The WVJBWebView instance to configure
     * @param webViewClient Optional custom WebViewClient to chain
     */
    fun setupWebView(
        webview: WVJBWebView,
        webViewClient: WebViewClient? = null
    ) {
        webview.settings.setMediaPlaybackRequiresUserGesture(false)
        webview.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Kotlin passes jumpFlag by value, so this client keeps the flag as it stood when
        // setupWebView runs; a later loadH5Url changes the field but not this copy. The caller's
        // client, when given, is handed to it.
        webview.setWebViewClient(
            JumpRedirectWebViewClient(webViewClient, jumpFlag) { _ -> }
        )

        webview.registerHandler("payByWX", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {}
        })

        webview.registerHandler("soundEffect", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
                // Plays the ring sound and sends no reply to the page.
                RingUtils.startRing()
            }
        })

        webview.registerHandler("goBack", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
                // Pops the current route through the router; the page gets no reply.
                FragmentRouter.popSafely()
            }
        })

        // The Safe Browsing setting needs API 26, and the allowlist call below needs API 27. The
        // allowlist applies to every WebView in the process, and its result is ignored by
        // SafeBrowsingWhitelistCallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webview.settings.setSafeBrowsingEnabled(false)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WebView.setSafeBrowsingWhitelist(
                listOf("h5.app.example"), SafeBrowsingWhitelistCallback
            )
        }
        webview.registerHandler("pushUri", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
                try {
                    // Expects {"url": ...}; the value is parsed as a Uri and handed to the router
                    // as text. A missing url, invalid JSON or a router exception answers "0",
                    // while a successful navigation sends no reply.
                    val json = JSONObject(data.toString())
                    if (json.has("url")) {
                        val uri = Uri.parse(json.getString("url"))
                        FragmentRouter.navigate(uri.toString())
                    } else {
                        callback.onResult("0")
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    callback.onResult("0")
                }
            }
        })

        webview.registerHandler("copyText", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
                try {
                    val json = JSONObject(data.toString())
                    if (json.has("text")) {
                        val text = json.getString("text")
                        val activity = FragmentRouter.context
                        // When the router has no context, casting null to ClipboardManager throws,
                        // and the catch below turns that into "0".
                        val clipboard = activity?.getSystemService(Activity.CLIPBOARD_SERVICE) as ClipboardManager
                        // The app name labels the clip. Success answers "1", and a missing text
                        // field answers "0".
                        val clip = ClipData.newPlainText(Constants.getAppName(), text)
                        clipboard.setPrimaryClip(clip)
                        callback.onResult("1")
                    } else {
                        callback.onResult("0")
                    }
                } catch (e: Exception) {
                    callback.onResult("0")
                }
            }
        })

        webview.registerHandler("checkLogin", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
                try {
                    // Answers a Boolean, true when logged in, unlike the "0" string sent if the
                    // check throws.
                    callback.onResult(!Constants.isNotLoggedIn())
                } catch (e: Exception) {
                    callback.onResult("0")
                }
            }
        })

        webview.registerHandler("checkLoginForLogin", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
                try {
                    // Logged-in users get true at once. Otherwise the login route is pushed with
                    // the page's optional from value, empty when absent, and false is returned;
                    // invalid JSON answers "0".
                    if (!Constants.isNotLoggedIn()) {
                        callback.onResult(true)
                    } else {
                        var from = ""
                        val json = JSONObject(data.toString())
                        if (json.has("from")) {
                            from = json.getString("from")
                        }
                        val params = mapOf("from" to from)
                        FragmentRouter.push("/module_mine/index/login", params)
                        callback.onResult(false)
                    }
                } catch (e: Exception) {
                    callback.onResult("0")
                }
            }
        })

        webview.registerHandler("valueGet", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
                // Reads one stored value by key and always answers a string. SAVE_TOKEN is checked
                // first and comes from TokenStore. A type suffix selects a typed
                // shared-preferences read under the key with the suffix removed. Any other key is
                // read as a string defaulting to "-1". A missing key or bad JSON answers "0".
                try {
                    val json = JSONObject(data.toString())
                    val key = json.getString("key")
                    var value: String

                    if (key == "SAVE_TOKEN") {
                        value = TokenStore.getToken(BaseApplication.app)
                    } else if (key.endsWith("_int")) {
                        val sp = getSharedPrefs(Kue.kue)
                        // Drops the four characters of "_int": "coins_int" (9 characters) becomes
                        // "coins", read with default 0, so an unset value answers "0".
                        val prefKey = key.substring(0, key.length - 4)
                        value = sp.getInt(prefKey, 0).toString()
                    } else if (key.endsWith("_long")) {
                        val sp = getSharedPrefs(Kue.kue)
                        // Removes "_long" (5 characters), so "level_long" reads "level". The later
                        // branches strip "_boolean" (8) and "_float" (6) the same way, defaulting
                        // to false and 0.0.
                        val prefKey = key.substring(0, key.length - 5)
                        value = sp.getLong(prefKey, 0L).toString()
                    } else if (key.endsWith("_boolean")) {
                        val sp = getSharedPrefs(Kue.kue)
                        val prefKey = key.substring(0, key.length - 8)
                        value = sp.getBoolean(prefKey, false).toString()
                    } else if (key.endsWith("_float")) {
                        val sp = getSharedPrefs(Kue.kue)
                        val prefKey = key.substring(0, key.length - 6)
                        value = sp.getFloat(prefKey, 0f).toString()
                    } else {
                        val sp = getSharedPrefs(Kue.kue)
                        // Untyped keys keep their full name; concatenating with "" turns the
                        // String? result into a non-null String.
                        value = "" + sp.getString(key, "-1")
                    }
                    callback.onResult(value)
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                    callback.onResult("0")
                }
            }
        })

        webview.registerHandler("refreshAndClear", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
                try {
                    // Reloads and then clears history, answering "1" after both calls, or "0" if
                    // either throws.
                    webview.reload()
                    webview.clearHistory()
                    callback.onResult("1")
                } catch (e: Exception) {
                    callback.onResult("0")
                }
            }
        })
    }

    /**
     * Sets up WebChromeClient with file chooser support.
     *
     * @param fragment The hosting Fragment, used for startActivityForResult
     * @param webview The WVJBWebView to configure
     * @param webChromeClient Delegate that receives onProgressChanged
     */
    fun setupChromeClient(
        fragment: Fragment,
        webview: WVJBWebView,
        webChromeClient: WebChromeClient
    ) {
        // Replaces any existing chrome client. Only progress reaches the given delegate, and every
        // other callback keeps WebChromeClient's default behaviour.
        webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                webChromeClient.onProgressChanged(view, newProgress)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Stored for handleFileChooserResult. Returning true tells WebView that the app
                // will answer this callback.
                BridgeRegisterHelper.filePathCallback = filePathCallback
                // createIntent reflects the input's accepted types. With null params the
                // image-only fallback in startImageChooser is used.
                val intent = fileChooserParams?.createIntent()
                startImageChooser(fragment, intent)
                return true
            }
        }
    }

    /**
     * Handles the file chooser result.
     *
     * @return true if the request code belongs to the file chooser
     */
    fun handleFileChooserResult(requestCode: Int?, resultCode: Int?, intent: Intent?): Boolean {
        // Returning false leaves the request to other handlers. Past this check the code is
        // treated as consumed, even when no callback is pending.
        if (requestCode == null || requestCode != REQUEST_CODE_FILE_CHOOSER) return false
        val callback = filePathCallback ?: return true
        // A cancelled or missing result code answers null. Otherwise the callback gets
        // parseResult's URIs, or an empty array when it finds none.
        if (resultCode == null || resultCode != Activity.RESULT_OK) {
            callback.onReceiveValue(null)
        } else {
            callback.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(resultCode, intent) ?: arrayOf()
            )
        }
        // Cleared so that a late or repeated result cannot answer the same callback twice.
        filePathCallback = null
        return true
    }

    /**
     * Re-registers the "payByWX" bridge handler with a handler that does nothing.
     */
    fun registerPayHandler(webview: WVJBWebView) {
        webview.registerHandler("payByWX", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
                if (data is String) {}
            }
        })
    }

    /**
     * Loads an H5 URL into the WebView with jump-flag handling and remembers it.
     *
     * @param webView The WVJBWebView instance
     * @param h5Url The URL to load; when empty, the "url" entry of the bundle is used
     * @param bundle Optional Bundle containing "url" key as fallback
     * @param reload Whether to load the URL into the WebView (default true)
     */
    fun loadH5Url(webView: WVJBWebView, h5Url: String, bundle: Bundle?, reload: Boolean = true) {
        // An empty or null h5Url falls back to the bundle's url. If both are empty, nothing is
        // loaded, saved or flagged.
        var targetUrl: String? = h5Url
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = bundle?.getString("url")
        }
        if (targetUrl != null && targetUrl.isNotEmpty()) {
            // When the URL contains the flag, jumpFlag is set and the regex strips the parameter
            // after ? or &, so "page?a=1&jumpyket6=2" becomes "page?a=1". Without the flag,
            // jumpFlag is reset and the URL stays unchanged.
            if (targetUrl.contains(AppConstants.JUMP_FLAG)) {
                jumpFlag = true
                targetUrl = targetUrl.replace(Regex("&jumpyket6=2|\\?jumpyket6=2"), "")
            } else {
                jumpFlag = false
            }
            if (reload) {
                // buildH5Url is applied only to the URL being loaded; the cleaned URL without it
                // is what gets saved.
                webView.loadUrl(buildH5Url(targetUrl))
            }
            // Saved even when reload is false, so the address is remembered without loading it.
            saveLastH5Url(targetUrl)
        }
    }

    /**
     * Clears WebView history and reloads.
     */
    fun clearAndReload(webview: WVJBWebView?) {
        // Clears history before reloading, the reverse of the refreshAndClear handler's order; a
        // null WebView does nothing.
        webview?.clearHistory()
        webview?.reload()
    }
}
