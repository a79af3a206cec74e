/*
 * Loads recommendation page one off the main thread and applies it on Main through
 * RefreshRecommendApply. On failure the current feed is kept, and refreshRecommendPageNotifier
 * only resets the loading state.
 */
package com.zb.live.sdk.feed

import app.bridge.SdkRuntime
import app.live.core.AppUtils
import logging.AppLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LiveFeedController.refreshRecommendCoroutine(generation: Int, initial: Boolean) {
    // A failed token refresh does not stop the feed request
    runCatching { SdkRuntime.auth.ensureValidAccessToken(null) }
    val page = try {
        AppUtils.loadRecommend(1, "")
    } catch (t: Throwable) {
        // Cancellation is rethrown so it is not treated as a load failure.
        if (t is CancellationException) throw t
        AppLog.error("LiveFeed", "recommend refresh failed initial=$initial; keep current feed", t)
        withContext(Dispatchers.Main) {
            refreshRecommendPageNotifier(generation, initial)
        }
        return
    }
    withContext(Dispatchers.Main) {
        RefreshRecommendApply(this@refreshRecommendCoroutine, generation, initial, page).run()
    }
}
