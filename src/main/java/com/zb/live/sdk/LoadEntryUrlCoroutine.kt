package com.zb.live.sdk

import app.live.container.ContainerPage
import app.packages.RuntimeVersionInfo

internal fun loadEntryUrlCoroutine(
    f: LiveContainerFragment,
    generation: Int,
    info: RuntimeVersionInfo,
    url: String
) {
    // Drops stale loads: fragment detached, views not ready, or a newer generation started.
    if (!f.isAdded || !f.viewsReady || generation != f.entryLoadGeneration) return
    f.bridge.setVersionInfo(info)
    f.h5BaseUrl = url.trim().let { if (it.isNotEmpty() && it.last() == '/') it else "$it/" }
    // Asset URLs always get a "/" appended, even when one is there.
    if (url.contains("android_asset")) f.h5BaseUrl = "${url.trim()}/"
    val page = when (f.containerPage) {
        ContainerPage.LIVE -> null
        ContainerPage.RECHARGE -> "/recharge?host=1"
    }
    // Replaces any fragment, e.g. "x#a" becomes "x#/recharge?host=1".
    f.webView.loadUrl(page?.let { "${url.substringBefore('#', url)}#$it" } ?: url)
    f.enterLiveModuleIfNeeded(info)
}
