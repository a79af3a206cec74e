/*
 * Delays the idle preload (no delay when delayMs is zero or negative) and checks pause, generation
 * and index before switching to Main. The worker repeats those checks after the switch.
 */
package com.zb.live.sdk.feed

import feed.LiveFeedRoom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun LiveFeedController.scheduleIdlePreloadCoroutine(
    delayMs: Long,
    index: Int,
    gen: Int,
    entries: List<Triple<LiveFeedRoom, Int, String>>
) {
    if (delayMs > 0) delay(delayMs)
    if (paused || gen != preloadGeneration || index != currentIndex) return
    withContext(Dispatchers.Main) {
        idlePreloadWorker(index, gen, entries)
    }
}
