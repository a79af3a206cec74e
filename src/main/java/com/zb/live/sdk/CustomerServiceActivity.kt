package com.zb.live.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/** Customer-service H5 page (extra_customer_url). */
class CustomerServiceActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showH5Page(UrlValidator.validate(intent.getStringExtra("extra_customer_url")))
    }

    object UrlValidator {
        /** The trimmed url when it is http(s), else null. */
        @JvmStatic
        fun validate(raw: String?): String? {
            val url = raw?.trim().orEmpty()
            return url.takeIf { it.startsWith("https://") || it.startsWith("http://") }
        }
    }
}

/** Shows url in a full-screen WebView, or finishes when there is none (customer-service and pay pages). */
@SuppressLint("SetJavaScriptEnabled")
internal fun Activity.showH5Page(url: String?) {
    if (url == null) {
        finish()
        return
    }
    val web = WebView(this)
    web.settings.javaScriptEnabled = true
    web.settings.domStorageEnabled = true
    web.webViewClient = WebViewClient()
    setContentView(web)
    web.loadUrl(url)
}
