package container

import app.bridge.SdkRuntime
import feed.LiveFeedRoom
import feed.RtcPerfTrace
import logging.AppLog

private class UpgradeRoomCoordinator(
    private val session: LiveEnterSession,
    private val coordinator: LiveRoomCoordinator,
    private val room: LiveFeedRoom,
    private val preferInPlace: Boolean
) {
    /**
     * Returns true only when joinOrUpgrade reports success. A fresh joinRoom always yields false,
     * and so does a missing appId, channel or token.
     */
    operator fun invoke(): Boolean {
        // A ready but unjoined room is settled first, so the joined state read below reflects it.
        if (SdkRuntime.requireRtc().joinedRoomId != room.roomId) {
            val player = coordinator.roomTracker
            if (player.isRoomReady(room)) {
                player.settleDualChannel(room)
            }
        }
        val forceInPlace = preferInPlace
        val isSameRoom = SdkRuntime.requireRtc().joinedRoomId == room.roomId
        val wasJoined = SdkRuntime.requireRtc().isJoined()
        val player = coordinator.roomTracker
        val isPrewarmed = player.isRoomReady(room)
        val preJoinedSameRoom = SdkRuntime.requireRtc().joinedRoomId == room.roomId
        // isSameRoom and preJoinedSameRoom both compare joinedRoomId with room.roomId. This
        // reduces to same room and at least one of joined, prewarmed or forceInPlace.
        val inPlace = if (isSameRoom && (wasJoined || isPrewarmed || preJoinedSameRoom) && (forceInPlace || wasJoined || isPrewarmed)) true else false
        // A missing appId, channel or token returns before activeRoomId is changed.
        val appId = SdkRuntime.requireTokenStore().activeAppId
        if (appId.isNullOrBlank()) {
            AppLog.warn("LivePlayer", "agora appId missing on upgrade", null)
            return false
        }
        if (session.rtcChannel.isNullOrBlank() || session.rtcToken.isNullOrBlank()) {
            AppLog.warn("LivePlayer", "upgrade missing channel/token room=${session.roomId}", null)
            return false
        }
        player.activeRoomId = session.roomId
        val joinedSameRoom = SdkRuntime.requireRtc().joinedRoomId == session.roomId
        // The warm path also needs the joined room to equal session.roomId, not just room.roomId,
        // and an active join.
        val warmHit = inPlace && joinedSameRoom && SdkRuntime.requireRtc().isJoined()
        val rtc = SdkRuntime.requireRtc()
        val success = if (warmHit) {
            rtc.joinOrUpgrade(session.roomId, session.rtcChannel, session.rtcToken, appId, session.rtcUid, session.hostUid)
        } else {
            rtc.joinRoom(session.roomId, session.rtcChannel, session.rtcToken, appId, session.rtcUid, session.hostUid)
            false
        }
        AppLog.info(
            "LivePlayer",
            "upgradeToRoom room=${session.roomId} inPlace=$success sameRoomJoined=$warmHit sameRoom=$joinedSameRoom " +
                "renderable=${rtc.isRenderReady()} warms=${rtc.feedManager.warmCount()} hostUid=${session.hostUid}"
        )
        RtcPerfTrace.instance.logVideoAudit(
            stage = "upgrade_to_room",
            resultCode = 0,
            targetRoomId = session.roomId,
            joinedRoomId = rtc.joinedRoomId.orEmpty(),
            surfaceBound = rtc.isRenderReady(),
            videoSubscribed = rtc.isRoomRendering(session.roomId),
            detail = "inPlace=$success sameRoomJoined=$warmHit warms=${rtc.feedManager.warmCount()}"
        )
        return success
    }
}
