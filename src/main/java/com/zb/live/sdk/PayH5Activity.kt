/*
 * Opens the trimmed pay URL in a full-screen WebView, and finishes at once when the extra is
 * missing or blank.
 */
package com.zb.live.sdk

import android.app.Activity
import android.os.Bundle

/** Pay H5 page (extra_pay_url). */
class PayH5Activity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showH5Page(intent.getStringExtra("extra_pay_url")?.trim()?.takeIf { it.isNotEmpty() })
    }

    companion object {
        @JvmField val companionMarker = 0
    }
}
