/*
 * Settles the dual channel for a room only when it is neither primary-playing nor promoted, RTC is
 * joined to a different room, and the room is in use or preloaded.
 */
package container

import live.player.LivePlayer
import app.bridge.SdkRuntime
import feed.LiveFeedRoom

private class ClaimedRoomUpdater(
    private val coordinator: LiveRoomCoordinator,
    private val room: LiveFeedRoom
) {
    operator fun invoke() {
        val player = coordinator.roomTracker
        if (!LivePlayer.isPrimaryPlaying(room) && !coordinator.feed.isPromoted(room)) {
            if (SdkRuntime.rtc.joinedRoomId != room.roomId && (LivePlayer.isRoomInUse(room) || LivePlayer.isRoomPreloaded(room.roomId))) {
                player.settleDualChannel(room)
            }
        }
    }
}
