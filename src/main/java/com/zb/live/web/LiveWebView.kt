package com.zb.live.web

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The container's H5 view. */
class LiveWebView(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs)
