/*
 * Preloads each queued neighbour room onto the TextureView of its pager slot. It runs only while
 * the feed is unpaused, the preload generation is unchanged and the scheduled index is still
 * current.
 */
package com.zb.live.sdk.feed

import logging.AppLog
import feed.LiveFeedRoom
import feed.RtcPerfTrace
import live.player.LivePlayer

internal fun LiveFeedController.idlePreloadWorker(
    index: Int,
    gen: Int,
    entries: List<Triple<LiveFeedRoom, Int, String>>
) {
    if (paused || gen != preloadGeneration || index != currentIndex) return
    val currentRoomId = rooms.getOrNull(index)?.roomId
    // Preloading is skipped entirely while the current room is still joining.
    if (currentRoomId != null && LivePlayer.isRoomJoining(currentRoomId)) {
        RtcPerfTrace.logDualPreloadSkip(currentRoomId, "idle_protect_wait_dual")
        return
    }
    for ((preload, preSlot, preSource) in entries) {
        // Rechecked before each entry, so a pause or a new generation during the loop stops the
        // remaining preloads.
        if (paused || gen != preloadGeneration) return
        val preView = pager.textureViewAt(preSlot)
        // A slot without a texture skips only that entry.
        if (preView == null) {
            RtcPerfTrace.logDualPreloadSkip(preload.roomId, "idle_no_texture")
            continue
        }
        LivePlayer.preloadNext(preload, preView, preSource)
        AppLog.info(
            "LiveFeed",
            "idle preload room=${preload.roomId} slot=$preSlot source=$preSource",
        )
    }
}
