package utils.webview

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The H5 WebView's client. With jumpFlag set (the page was opened with jumpyket6=2), a page the
 * WebView is about to open in its main frame, by link or redirect, is not loaded there but handed
 * to onJump. Everything else goes to delegate, as if it were the client.
 */
class JumpRedirectWebViewClient(
    private val delegate: WebViewClient?,
    private val jumpFlag: Boolean,
    private val onJump: (String) -> Unit
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Subframe loads are never handed off, so iframes load in place even with jumpFlag set.
        if (jumpFlag && request.isForMainFrame) {
            onJump(request.url.toString())
            // Returning true cancels the load in this WebView.
            return true
        }
        // With no delegate, false lets the WebView load the url itself.
        return delegate?.shouldOverrideUrlLoading(view, request) ?: false
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        delegate?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        delegate?.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        delegate?.onReceivedError(view, request, error)
    }

    /**
     * The older error callback, still used on old API levels, is forwarded as well.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        delegate?.onReceivedError(view, errorCode, description, failingUrl)
    }
}
