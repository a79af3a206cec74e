/*
 * Moves the player onto a room's full RTC session: it first settles a ready dual channel, then
 * either upgrades an existing join in place or joins fresh, and logs the outcome. It returns true
 * only when the in-place path runs and joinOrUpgrade reports success; the fresh-join path always
 * yields false.
 */
package container

import live.player.LivePlayer
import app.bridge.SdkRuntime
import feed.LiveFeedRoom
import feed.RtcPerfTrace
import logging.AppLog

internal class UpgradeRoomCoordinator(
    private val session: LiveEnterSession,
    private val coordinator: LiveRoomCoordinator,
    private val room: LiveFeedRoom,
    private val preferInPlace: Boolean
) {
    operator fun invoke(): Boolean {
        // Settling runs only when RTC is not already on this room and LivePlayer reports the room
        // ready.
        if (SdkRuntime.rtc.joinedRoomId != room.roomId) {
            val player = coordinator.roomTracker
            if (LivePlayer.isRoomReady(room)) {
                player.settleDualChannel(room)
            }
        }
        val forceInPlace = preferInPlace
        val isSameRoom = SdkRuntime.rtc.joinedRoomId == room.roomId
        val wasJoined = SdkRuntime.rtc.joined
        val player = coordinator.roomTracker
        val isPrewarmed = LivePlayer.isRoomReady(room)
        val preJoinedSameRoom = SdkRuntime.rtc.joinedRoomId == room.roomId
        // Because preJoinedSameRoom repeats isSameRoom, this reduces to being on the same room and
        // having preferInPlace, wasJoined or isPrewarmed. For example, same room, not joined, not
        // prewarmed, with preferInPlace true gives true, and with it false gives false.
        val inPlace = if (isSameRoom && (wasJoined || isPrewarmed || preJoinedSameRoom) && (forceInPlace || wasJoined || isPrewarmed)) true else false
        val appId = SdkRuntime.tokenStore.agoraAppId
        // A missing app id, channel or token logs a warning and returns false before activeRoomId
        // is changed.
        if (appId.isNullOrBlank()) {
            AppLog.warn("LivePlayer", "agora appId missing on upgrade", null)
            return false
        }
        if (session.rtcChannel.isNullOrBlank() || session.rtcToken.isNullOrBlank()) {
            AppLog.warn("LivePlayer", "upgrade missing channel/token room=${session.roomId}", null)
            return false
        }
        player.activeRoomId = session.roomId
        val joinedSameRoom = SdkRuntime.rtc.joinedRoomId == session.roomId
        // warmHit re-reads the joined state, so an inPlace that came only from preferInPlace still
        // falls back to joinRoom when RTC is not joined.
        val warmHit = inPlace && joinedSameRoom && SdkRuntime.rtc.joined
        val rtc = SdkRuntime.rtc
        val success = if (warmHit) {
            rtc.joinOrUpgrade(session.roomId, session.rtcChannel, session.rtcToken, appId, session.rtcUid, session.hostUid)
        } else {
            rtc.joinRoom(session.roomId, session.rtcChannel, session.rtcToken, appId, session.rtcUid, session.hostUid)
            false
        }
        AppLog.info(
            "LivePlayer",
            "upgradeToRoom room=${session.roomId} inPlace=$success sameRoomJoined=$warmHit sameRoom=$joinedSameRoom " +
                "renderable=${rtc.isRenderReady()} warms=${rtc.feedManager.getInactiveRoomIds().size} hostUid=${session.hostUid}"
        )
        // (phase, navCtx, idx, targetRoom, primaryRtc, secondaryRtc, sessionRoom, primaryVideo, targetVideo, extra)
        RtcPerfTrace.logVideoAudit(
            "upgrade_to_room", "", -1, session.roomId, rtc.joinedRoomId.orEmpty(), "", session.roomId,
            rtc.isRenderReady(), rtc.isRoomRendering(session.roomId),
            "code=0 inPlace=$success sameRoomJoined=$warmHit warms=${rtc.feedManager.getInactiveRoomIds().size}"
        )
        return success
    }
}
