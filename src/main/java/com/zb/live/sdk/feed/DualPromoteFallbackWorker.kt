package com.zb.live.sdk.feed

import android.view.TextureView
import app.bridge.SdkRuntime
import logging.AppLog
import feed.LiveFeedRoom
import feed.RtcPerfTrace

internal fun LiveFeedController.dualPromoteFallbackWorker(room: LiveFeedRoom, view: TextureView) {
    // The worker runs only if the user is still on this room.
    if (getCurrentRoom()?.roomId != room.roomId) return
    val roomId = room.roomId
    // If the stream is already playing or available, only the view is rebound.
    if (streamPool.isRoomPlaying(roomId) || streamPool.isRoomAvailable(roomId)) {
        streamPool.attachView(room, view)
        showBlankCover(roomId)
        return
    }
    streamPool.attachView(room, view)
    if (streamPool.isRoomPlaying(roomId) || streamPool.isRoomAvailable(roomId)) {
        AppLog.info("LivePlayer", "dual_fallback soft_rebind_ok room=$roomId")
        showBlankCover(roomId)
        return
    }
    val uid = SdkRuntime.requireRtc().feed.getUid(roomId)
    val roomActive = SdkRuntime.requireRtc().isRoomActive(roomId)
    // Frame synthesis is tried only for an active room with a nonzero uid.
    if (roomActive && uid != 0) {
        val rtc = SdkRuntime.requireRtc()
        var synthesized = false
        rtc.runOnMain { synthesized = rtc.setupPreviewView(roomId) }
        streamPool.attachView(room, view)
        val rtcFrame = SdkRuntime.requireRtc()
        var synthesizedAlt = false
        rtcFrame.runOnMain { synthesizedAlt = rtcFrame.synthesizeLocalVideoFrame(roomId) }
        // Only the synthesized frame result decides this early return.
        if (synthesizedAlt) {
            streamPool.attachView(room, view)
            AppLog.info(
                "LivePlayer",
                "dual_fallback synthesize_frame room=$roomId uid=$uid",
            )
            if (!streamPool.isRoomPlaying(roomId)) {
                streamPool.isRoomAvailable(roomId)
            }
            showBlankCover(roomId)
            return
        }
    }
    // Next, a preloaded stream for this room is promoted and rebound.
    if (streamPool.activatePreloaded(room)) {
        RtcPerfTrace.logPlayerActivatePreload(roomId)
        streamPool.attachView(room, view)
        if (streamPool.isRoomPlaying(roomId) || streamPool.isRoomAvailable(roomId)) {
            AppLog.info("LivePlayer", "dual_fallback soft_rebind_after_promote room=$roomId")
            showBlankCover(roomId)
            return
        }
    }
    val roomJoined = SdkRuntime.requireRtc().isRoomJoined(roomId)
    // A joined room keeps waiting for a real frame instead of forcing a new primary preview.
    if (roomJoined) {
        AppLog.info("LivePlayer", "dual_fallback keep_ex_wait_frame room=$roomId")
        RtcPerfTrace.logPlayerPlayPreview(roomId, "dual_fallback_wait_physical_frame")
    } else {
        AppLog.info(
            "LivePlayer",
            "dual_fallback → forcePrimary room=$roomId reason=no_ex_slot"
        )
        RtcPerfTrace.logPlayerPlayPreview(roomId, "dual_fallback")
        streamPool.playPreview(room, view, preferDual = true)
        streamPool.isRoomPlaying(roomId)
    }
    // Every path that reaches here or returns early shows the blank cover.
    showBlankCover(roomId)
}
