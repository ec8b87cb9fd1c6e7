/*
 * Keeps a small pool of WebView bridges built ahead of time so a screen can take one ready-made.
 * schedulePreload registers an idle handler on the calling thread's message queue, and on each
 * idle pass ensurePreloaded creates and pushes a view loading the given url while the pool is
 * under its cap. obtain pops the newest pooled view, or creates an unloaded one when the pool is
 * empty, and points its context at the caller. Error callbacks from every created view write one
 * shared flag read by hasLoadError.
 */
package com.lib.common.util;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.lib.common.BaseApplication;

import java.util.Stack;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class WebViewPreloader {

    private static final int MAX_POOL_SIZE = 2;

    private boolean loadFailed = false;

    private Stack<WVJBWebView> pool;

    /**
     * The holder class is loaded on the first getInstance call, so the JVM builds the instance
     * lazily and only once.
     */
    private static class SingletonHolder {
        private static final WebViewPreloader INSTANCE = new WebViewPreloader();
    }

    public static WebViewPreloader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private WebViewPreloader() {
        pool = new Stack<>();
    }


    // returning true keeps the idle handler registered
    private boolean ensurePreloaded(String url) {
        // Each idle pass adds at most one view. The first two passes fill the pool, and later
        // passes do nothing while the handler stays registered.
        if (pool.size() < MAX_POOL_SIZE) {
            WVJBWebView webView = createWebView(url);
            pool.push(webView);
        }
        return true;
    }

    private WVJBWebView createWebView(String url) {
        long begin = System.currentTimeMillis();
        // Built over the application context inside a MutableContextWrapper, so obtain can later
        // swap in the caller's context.
        WVJBWebView webView = new WVJBWebView(new MutableContextWrapper(BaseApplication.Companion.getApp()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures count; failed subresources such as images leave the
                // flag unchanged.
                if (request.isForMainFrame())
                    loadFailed = true;
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                AppLogger.logger.tag("preloadwebview").log("shouldInterceptRequest url = " + request.getUrl());
                return super.shouldInterceptRequest(webView, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the request-based overload above reports errors, so this older one
                // sets the flag only on earlier versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    return;
                loadFailed = true;
            }
        });
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
        // loadUrl returns before the page loads, so the cost covers creation and the start of
        // loading only.
        long cost = System.currentTimeMillis() - begin;
        AppLogger.logger.tag("PreloadWebView").log("createWebView = " + cost);
        return webView;
    }

    public WVJBWebView obtain(Context context) {
        WVJBWebView webView;
        if (pool == null || pool.isEmpty()) {
            // An empty url means this fallback view starts with no page loaded.
            webView = createWebView("");
            ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
        } else {
            webView = pool.pop();
            ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
        }
        return webView;
    }


    public void schedulePreload(String url) {
        // Must run on a thread with a Looper, because Looper.myQueue() uses the caller's looper;
        // the idle-time WebView creation then happens on that same thread.
        AppLogger.logger.tag("PreloadWebView").log("webview preload");
        //检测空闲时加载
        Looper.myQueue().addIdleHandler(() -> ensurePreloaded(url));
    }

    public boolean hasLoadError() {
        return loadFailed;
    }

}
