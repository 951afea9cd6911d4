/*
 * Shows a URL from the caller in a WebView with JavaScript on, keeping navigation inside the view.
 * Back walks the page history before it leaves the screen.
 */
package com.evteno.yanpp.ui.activity.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evteno.yanpp.R
import com.evteno.yanpp.core.base.AppActivity

/**
 *    desc   : 浏览器界面
 */
class BrowserActivity : AppActivity() {

    companion object {

        private const val INTENT_KEY_IN_URL = "url"

        fun start(context: Context, url: String) {
            // Empty URLs are dropped here, so the screen never starts through this helper without
            // a URL to load.
            if (TextUtils.isEmpty(url)) {
                return
            }
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_URL, url)
            // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity
            // throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val mWebView: WebView by lazy { findViewById(R.id.wv_browser_view) }

    override fun getLayoutId(): Int = R.layout.activity_browser

    override fun initView() {
        mWebView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing links
        // to another app.
        mWebView.webViewClient = WebViewClient()
    }

    override fun initData() {
        // The URL extra is asserted non-null, which holds when the screen is started through
        // start.
        mWebView.loadUrl(intent.getStringExtra(INTENT_KEY_IN_URL)!!)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy runs.
        mWebView.destroy()
        super.onDestroy()
    }
}
