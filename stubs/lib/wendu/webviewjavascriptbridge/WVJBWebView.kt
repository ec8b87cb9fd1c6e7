// Stand-in (stubs/lib): a small working replacement of the WebViewJavascriptBridge library, which no registry here serves.

package wendu.webviewjavascriptbridge

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

/**
 * Replacement for the WebViewJavascriptBridge library's WVJBWebView, which no registry here
 * serves; it has only the members the app calls. A WebView that keeps named native handlers,
 * runs the one the page calls with the page's data and sends the handler's reply back, and calls
 * the page's own handlers.
 *
 * The page side is window.WebViewJavascriptBridge (registerHandler, callHandler), added to each
 * page when it has loaded. Messages are JSON: the page sends them through the "WVJBInterface"
 * JavascriptInterface ({handlerName, data, callbackId} or {responseId, responseData}), this view
 * hands them to WebViewJavascriptBridge._handleMessageFromNative with evaluateJavascript.
 */
open class WVJBWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    interface WVJBResponseCallback<T> {
        fun onResult(data: T?)
    }

    interface WVJBHandler<T, R> {
        fun handler(data: T?, callback: WVJBResponseCallback<R>)
    }

    private val handlers = HashMap<String, WVJBHandler<Any, Any>>()
    private val callbacks = HashMap<String, WVJBResponseCallback<Any>>()
    private var lastCallbackId = 0
    private val mainHandler = Handler(Looper.getMainLooper())
    private var client = WebViewClient()

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(BridgeInterface(), "WVJBInterface")
        // The app's client gets every call below; the bridge is added to the page once it has loaded.
        super.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = client.shouldOverrideUrlLoading(view, request)
            override fun shouldOverrideUrlLoading(view: WebView, url: String) = client.shouldOverrideUrlLoading(view, url)
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest) = client.shouldInterceptRequest(view, request)
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) = client.onPageStarted(view, url, favicon)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) = client.onReceivedError(view, request, error)
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) = client.onReceivedError(view, errorCode, description, failingUrl)
            override fun onPageFinished(view: WebView, url: String) {
                evaluateJavascript(BRIDGE_JS, null)
                client.onPageFinished(view, url)
            }
        })
    }

    /** What the page calls as WVJBInterface. */
    inner class BridgeInterface {
        // Called on the WebView's JavaBridge thread; the handlers run on the main thread.
        @JavascriptInterface
        fun send(message: String) {
            mainHandler.post { receive(JSONObject(message)) }
        }
    }

    override fun setWebViewClient(client: WebViewClient) {
        this.client = client
    }

    fun registerHandler(handlerName: String, handler: WVJBHandler<Any, Any>) {
        handlers[handlerName] = handler
    }

    fun callHandler(handlerName: String, data: Any?, callback: WVJBResponseCallback<Any>?) {
        val message = JSONObject().put("handlerName", handlerName).put("data", JSONObject.wrap(data))
        if (callback != null) {
            val callbackId = "native_${++lastCallbackId}"
            callbacks[callbackId] = callback
            message.put("callbackId", callbackId)
        }
        send(message)
    }

    private fun receive(message: JSONObject) {
        if (message.has("responseId")) {
            callbacks.remove(message.getString("responseId"))?.onResult(valueOf(message, "responseData"))
            return
        }
        val callbackId = message.optString("callbackId")
        handlers[message.optString("handlerName")]?.handler(valueOf(message, "data"), object : WVJBResponseCallback<Any> {
            override fun onResult(data: Any?) {
                // The page gets a reply only when it asked for one.
                if (callbackId.isNotEmpty()) {
                    send(JSONObject().put("responseId", callbackId).put("responseData", JSONObject.wrap(data)))
                }
            }
        })
    }

    private fun valueOf(message: JSONObject, key: String): Any? = message.opt(key).takeUnless { it == JSONObject.NULL }

    private fun send(message: JSONObject) {
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative($message);", null)
    }

    companion object {
        private const val BRIDGE_JS = """(function() {
    if (window.WebViewJavascriptBridge) return;
    var handlers = {}, callbacks = {}, lastId = 0;
    function send(message) { WVJBInterface.send(JSON.stringify(message)); }
    window.WebViewJavascriptBridge = {
        registerHandler: function(name, handler) { handlers[name] = handler; },
        callHandler: function(name, data, callback) {
            var message = {handlerName: name, data: data};
            if (callback) { message.callbackId = 'js_' + (++lastId); callbacks[message.callbackId] = callback; }
            send(message);
        },
        _handleMessageFromNative: function(message) {
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) callback(message.responseData);
                return;
            }
            var handler = handlers[message.handlerName];
            if (handler) handler(message.data, function(data) {
                if (message.callbackId) send({responseId: message.callbackId, responseData: data});
            });
        }
    };
    document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();"""
    }
}
