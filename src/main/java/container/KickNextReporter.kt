/*
 * Logs a room-closed trace with the given code, using "kick_skip_next" when the feed has a room at
 * offset 1 and "kick_stay_last" otherwise.
 */
package container

import feed.LiveFeedRoom
import feed.RtcPerfTrace

internal class KickNextReporter(
    private val coordinator: LiveRoomCoordinator,
    private val room: LiveFeedRoom,
    private val code: Int
) {
    operator fun invoke() {
        val next = coordinator.feed.getRoomAtOffset(1)
        val decision = if (next != null) "kick_skip_next" else "kick_stay_last"
        RtcPerfTrace.logRoomClosed(code, decision, room.roomId, "next=${next?.roomId.orEmpty()}")
    }
}
