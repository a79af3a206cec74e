/*
 * Resolves the entry URL and tries to read the manifest.json next to it to build version info. It
 * then calls loadEntryUrlCoroutine on the main thread.
 */
package com.zb.live.sdk

import android.content.Context
import android.net.Uri
import app.bridge.SdkRuntime
import app.live.core.AppUtils
import app.packages.LocalPackageManifest
import app.packages.RuntimeVersionInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun resolveEntryCoroutine(
    appContext: Context,
    f: LiveContainerFragment,
    generation: Int
) {
    val url = SdkRuntime.packages.resolveEntryUrl()
    // Any failure gives null and loading goes on without version data. Failures include a non-file
    // scheme, a missing path, an unreadable file or a parse error.
    val manifest = runCatching {
        val uri = Uri.parse(url)
        if (uri.scheme != "file") return@runCatching null
        val path = uri.path?.trim() ?: return@runCatching null
        val manifestPath = "${path.substringBeforeLast('/')}/manifest.json"
        val manifestJson = if (manifestPath.startsWith("/android_asset/")) {
            appContext.assets.open(manifestPath.substringAfter("/android_asset/"))
                .bufferedReader().use { it.readText() }
        } else {
            AppUtils.readFileText(File(manifestPath))
        }
        LocalPackageManifest.ManifestParser.parse(manifestJson)
    }.getOrNull()
    // With no manifest the version is empty and versionCode is 0.
    val info = RuntimeVersionInfo(manifest?.version.orEmpty(), manifest?.versionCode ?: 0L, 1)
    withContext(Dispatchers.Main) { loadEntryUrlCoroutine(f, generation, info, url) }
}
