/*
 * Copies a picked image into the cache, then reports the path or an error on the main thread.
 */
package com.zb.live.sdk

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LiveContainerFragment.copyPickedImage(
    uri: Uri,
    callback: (String?, String?) -> Unit,
) {
    val path = runCatching { copyUriToCache(uri) }.getOrNull()
    withContext(Dispatchers.Main) {
        // A null path, from a thrown exception, or a blank one both report failure.
        if (path.isNullOrBlank()) {
            callback(null, "copy failed")
        } else {
            callback(path, null)
        }
    }
}
