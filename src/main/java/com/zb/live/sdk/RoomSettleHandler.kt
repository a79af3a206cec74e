/*
 * Handles the feed pager settling on a room during ROOM phase. It logs the settle for tracing,
 * then either treats it as a re-settle on the entered room or enters the target. The room is
 * entered at once if its stream is promoted or its primary player is playing. Otherwise a
 * PagerSettledJob is launched in the runtime scope and kept as resumeJob. Any earlier resumeJob is
 * cancelled first, so only the latest settle can resume.
 */
package com.zb.live.sdk

import app.bridge.SdkRuntime
import container.LiveRoomCoordinator
import container.RoomKind
import container.PagerSettledJob
import container.ViewMode
import feed.LiveFeedRoom
import feed.RtcPerfTrace
import kotlinx.coroutines.launch
import live.player.LivePlayer
import logging.AppLog

internal class RoomSettleHandler(
    private val coordinator: LiveRoomCoordinator,
) : Function2<LiveFeedRoom, Int, Unit> {
    override fun invoke(room: LiveFeedRoom, index: Int) {
        // Settles outside ROOM phase are ignored.
        if (coordinator.phase != RoomKind.ROOM) return
        val fromIndex = coordinator.feed.currentIndex
        RtcPerfTrace.logRoomSwitch(
            "coord_pager_settled",
            fromIndex,
            room.roomId,
            coordinator.room?.roomId.orEmpty(),
            SdkRuntime.rtc.joinedChannel.orEmpty(),
            0,
            RtcPerfTrace.formatSelectedList(fromIndex, coordinator.feed.roomIds()),
            "last=${coordinator.enteredRoom?.roomId.orEmpty()} streamSettled=${coordinator.feed.isPromoted(room)} primaryReady=${LivePlayer.isPrimaryPlaying(room)}",
        )
        coordinator.feed.trackPoolEvent(
            "coord_pager_settled",
            room.roomId,
            coordinator.room?.roomId.orEmpty(),
            "streamSettled=${coordinator.feed.isPromoted(room)} primaryReadyOnTarget=${LivePlayer.isPrimaryPlaying(room)} last=${coordinator.enteredRoom?.roomId.orEmpty()}",
        )
        // In ERROR view mode, a settle on the entered room never counts as the same room, so the
        // room is entered again.
        val cancelledRetained = coordinator.viewMode == ViewMode.ERROR
        // Same room is settled again, but the IM join still points elsewhere.
        val sameRoomNeedsRestore = coordinator.enteredRoom?.roomId == room.roomId &&
            !cancelledRetained &&
            coordinator.joinToken?.businessRoomId != room.roomId
        // Example: the entered room is r1, joinToken points to r2, and the pager settles on r1.
        // Then sameRoomNeedsRestore is true, isSameRoom is false, and the room is entered again.
        val isSameRoom = coordinator.enteredRoom?.roomId == room.roomId &&
            !cancelledRetained &&
            !sameRoomNeedsRestore
        // A true same-room settle only turns feed mode off and does not enter the room again.
        if (isSameRoom) {
            coordinator.onFeedModeChanged?.invoke(false)
            return
        }
        if (sameRoomNeedsRestore) AppLog.info(
            "LiveRoomCoord",
            "same-room settle restoring IM room=${room.roomId}"
        )
        coordinator.resumeJob?.cancel()
        when {
            coordinator.feed.isPromoted(room) -> coordinator.enterRoom(room, true, true)
            LivePlayer.isPrimaryPlaying(room) -> coordinator.enterRoom(room, true, true)
            else -> {
                RtcPerfTrace.logRoomClosed(
                    -1,
                    "pager_settled_no_stream",
                    room.roomId,
                    "hasCred=${room.hasRtcCredentials()} last=${coordinator.enteredRoom?.roomId.orEmpty()}",
                )
                coordinator.resumeJob = SdkRuntime.runtimeScope.launch {
                    PagerSettledJob(coordinator, room).run()
                }
            }
        }
    }
}
