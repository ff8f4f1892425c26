/*
 * Shows the page from the url extra in a full-screen WebView. JavaScript is enabled, and a
 * JsBridge object is exposed to the page under the name JsBridge.
 */
package com.zaldenia.sdk.model.notice

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import app.ui.bridge.JsBridge

/**
 * 公告页: 打开extra "url"，网页通过JsBridge调用closeWindow关闭
 */
class NoticeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(JsBridge(this, this, Handler(Looper.getMainLooper())), "JsBridge")
        setContentView(webView)
        // The url extra is required: without it, !! throws during creation.
        webView.loadUrl(intent.getStringExtra("url")!!)
    }
}
