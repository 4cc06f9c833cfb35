/*
 * Shows an ad landing page in a full-screen WebView, started through the companion's
 * startActivity, which packs the URL, a header string and a JavaScript switch into the intent.
 * onCreate reads these back, parses the header string into request headers and loads the page.
 * http and https links stay in the view, while other schemes are handed to whatever app can open
 * them. The page title becomes the activity title once loading finishes, back walks the page
 * history before leaving, and onDestroy destroys the WebView.
 */
package com.oblatix.adsdk.webview

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.oblatix.adsdk.app.OblatixAdDataInstance
import com.oblatix.adsdk.ext.adLog

/**
 * 广告落地页
 *
 * Opens an http(s) page in a WebView; links to other schemes go to the app that handles them.
 * Back goes back in the page history first.
 */
class AdWebActivity : Activity() {

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL)
        // Without a URL there is nothing to show, so the activity closes before any view is built.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        val web = WebView(this)
        web.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        web.settings.javaScriptEnabled = intent.getBooleanExtra(EXTRA_JAVASCRIPT, false)
        web.settings.domStorageEnabled = true
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val target = request.url
                if (target.scheme == "http" || target.scheme == "https") {
                    return false
                }
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, target))
                } catch (e: Exception) {
                    adLog("AdWebActivity, no app for $target")
                }
                // Returning true keeps the WebView from loading the non-web link itself, whether
                // or not an app took it.
                return true
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                adLog("AdWebActivity, load $url")
            }

            override fun onPageFinished(view: WebView, url: String?) {
                title = view.title
            }
        }
        setContentView(web)
        // Kept in the field so onBackPressed and onDestroy can reach the view.
        webView = web
        web.loadUrl(url, parseHeader(intent.getStringExtra(EXTRA_HEADER)))
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val web = webView
        if (web != null && web.canGoBack()) {
            web.goBack()
        } else {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_HEADER = "header"
        private const val EXTRA_JAVASCRIPT = "javascript"

        /**
         * @param url 落地页地址
         * @param header 请求头，"名=值"，多个以 ";" 分隔（如 "X-Requested-With= " 清空应用包名）
         * @param javaScriptEnabled 页面可运行 JavaScript
         */
        @JvmStatic
        fun startActivity(url: String, header: String, javaScriptEnabled: Boolean) {
            // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK; this
            // throws if the SDK has not yet set that context.
            val context = OblatixAdDataInstance.application ?: throw IllegalStateException("sdk not initialized")
            val intent = Intent(context, AdWebActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_HEADER, header)
                .putExtra(EXTRA_JAVASCRIPT, javaScriptEnabled)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        internal fun parseHeader(header: String?): Map<String, String> {
            val result = LinkedHashMap<String, String>()
            // Pieces with no '=' or starting with it are dropped, names and values are trimmed,
            // and a later duplicate name overwrites the earlier one. For example, "A=1; B =
            // 2;=x;C" gives {A=1, B=2}, and "X-Requested-With= " gives that name an empty value.
            header?.split(';')?.forEach { pair ->
                val index = pair.indexOf('=')
                if (index > 0) {
                    result[pair.substring(0, index).trim()] = pair.substring(index + 1).trim()
                }
            }
            return result
        }
    }
}
