/*
 * Loads the resolved entry URL into the fragment's web view after dropping stale requests, and
 * stores the version info and base URL first.
 */
package com.zb.live.sdk

import app.live.container.EntryPage
import app.packages.RuntimeVersionInfo

internal fun loadEntryUrlCoroutine(
    f: LiveContainerFragment,
    generation: Int,
    info: RuntimeVersionInfo,
    url: String
) {
    // A newer entryLoadGeneration means a later resolve replaced this one, so this result is
    // dropped.
    if (!f.isAdded || !f.viewsReady || generation != f.entryLoadGeneration) return
    f.bridge.versionInfo = info
    // The base is the entry file's folder.
    f.h5BaseUrl = url.trim().substringBefore('#').substringBefore('?').substringBeforeLast('/') + "/"
    val page = when (f.containerPage) {
        EntryPage.HOME -> null
        EntryPage.RECHARGE -> "/recharge?host=1"
    }
    f.webView.loadUrl(page?.let { "${url.substringBefore('#', url)}#$it" } ?: url)
    f.enterLiveModuleIfNeeded(info)
}
