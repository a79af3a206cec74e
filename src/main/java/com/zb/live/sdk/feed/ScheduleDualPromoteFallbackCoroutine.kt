/*
 * Waits 1.5 seconds, then runs the dual-promote fallback on Main, where the worker checks that the
 * room is still current.
 */
package com.zb.live.sdk.feed

import android.view.TextureView
import feed.LiveFeedRoom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun LiveFeedController.scheduleDualPromoteFallbackCoroutine(room: LiveFeedRoom, view: TextureView) {
    delay(1500L)
    withContext(Dispatchers.Main) {
        dualPromoteFallbackWorker(room, view)
    }
}
