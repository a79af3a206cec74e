/*
 * Handles an RTC stop for a room by logging it, leaving the current room and stopping playback,
 * then re-enabling feed navigation and pager scrolling.
 */
package container

import live.player.LivePlayer
import feed.LiveFeedRoom
import feed.RtcPerfTrace

internal class RtcStopReporter(
    private val room: LiveFeedRoom,
    private val code: Int,
    private val coordinator: LiveRoomCoordinator
) {
    operator fun invoke() {
        RtcPerfTrace.log("rtc_stop room=${room.roomId} code=$code")
        val player = coordinator.roomTracker
        LivePlayer.leaveCurrentRoom()
        player.stopPlayback()
        val feed = coordinator.feed
        val roomId = room.roomId
        // Only code 6002 marks the room closed, and the feed selects the room again only when it
        // is not already current.
        if (code == 6002) feed.markRoomClosed(roomId)
        if (feed.getCurrentRoom()?.roomId != roomId) feed.selectRoom(roomId)
        feed.navigable = true
        feed.pager.setScrollEnabled(true)
    }
}
