/*
 * Tries, in order, to get a room's video onto the given TextureView, stopping at the first step
 * after which the player reports the room playing or available. The steps are a plain rebind, then
 * RTC preview setup with local frame synthesis, then activation of a preloaded stream. If none of
 * these works, it either waits for a frame when the RTC room is joined or forces a primary
 * preview. Every exit path calls showBlankCover for the room.
 */
package com.zb.live.sdk.feed

import android.view.TextureView
import app.bridge.SdkRuntime
import live.player.LivePlayer
import logging.AppLog
import feed.LiveFeedRoom
import feed.RtcPerfTrace

internal fun LiveFeedController.dualPromoteFallbackWorker(room: LiveFeedRoom, view: TextureView) {
    // Gives up if the user has moved to another room since this was scheduled, so a view is never
    // bound to a room that is no longer current.
    if (getCurrentRoom()?.roomId != room.roomId) return
    val roomId = room.roomId
    if (LivePlayer.isRoomPlaying(roomId) || LivePlayer.isRoomAvailable(roomId)) {
        LivePlayer.attachView(room, view)
        showBlankCover(roomId)
        return
    }
    // Rebinding even when not yet playing can be enough for the player to report the room ready,
    // before the heavier RTC steps are tried.
    LivePlayer.attachView(room, view)
    if (LivePlayer.isRoomPlaying(roomId) || LivePlayer.isRoomAvailable(roomId)) {
        AppLog.info("LivePlayer", "dual_fallback soft_rebind_ok room=$roomId")
        showBlankCover(roomId)
        return
    }
    val uid = SdkRuntime.rtc.feedManager.getSlotUid(roomId)
    val roomActive = SdkRuntime.rtc.isRoomActive(roomId)
    // The RTC steps run only when the room is active and its slot uid is nonzero.
    if (roomActive && uid != 0) {
        val rtc = SdkRuntime.rtc
        var synthesized = false
        rtc.runOnMain { synthesized = rtc.setupPreviewView(roomId) }
        LivePlayer.attachView(room, view)
        val rtcFrame = SdkRuntime.rtc
        var synthesizedAlt = false
        rtcFrame.runOnMain { synthesizedAlt = rtcFrame.synthesizeLocalVideoFrame(roomId) }
        // Only the frame-synthesis result decides an early exit here; otherwise control falls
        // through to the preloaded-stream step.
        if (synthesizedAlt) {
            LivePlayer.attachView(room, view)
            AppLog.info(
                "LivePlayer",
                "dual_fallback synthesize_frame room=$roomId uid=$uid",
            )
            if (!LivePlayer.isRoomPlaying(roomId)) {
                LivePlayer.isRoomAvailable(roomId)
            }
            showBlankCover(roomId)
            return
        }
    }
    if (streamPool.activatePreloaded(room)) {
        RtcPerfTrace.logPlayerActivatePreload(roomId)
        LivePlayer.attachView(room, view)
        if (LivePlayer.isRoomPlaying(roomId) || LivePlayer.isRoomAvailable(roomId)) {
            AppLog.info("LivePlayer", "dual_fallback soft_rebind_after_promote room=$roomId")
            showBlankCover(roomId)
            return
        }
    }
    // Reached only when no earlier step reported playback: a joined RTC room waits for a physical
    // frame rather than forcing the primary preview.
    val roomJoined = SdkRuntime.rtc.isRoomJoined(roomId)
    if (roomJoined) {
        AppLog.info("LivePlayer", "dual_fallback keep_ex_wait_frame room=$roomId")
        RtcPerfTrace.logPlayerPlayPreview(roomId, "dual_fallback_wait_physical_frame")
    } else {
        AppLog.info(
            "LivePlayer",
            "dual_fallback → forcePrimary room=$roomId reason=no_ex_slot"
        )
        RtcPerfTrace.logPlayerPlayPreview(roomId, "dual_fallback")
        streamPool.playPreview(room, view, true)
        LivePlayer.isRoomPlaying(roomId)
    }
    showBlankCover(roomId)
}
