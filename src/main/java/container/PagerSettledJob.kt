/*
 * Debounces a room enter: after 150 ms it enters the entry only if the pager still shows that
 * room, otherwise it logs the drop.
 */
package container

import logging.AppLog
import feed.LiveFeedRoom
import feed.RtcPerfTrace
import kotlinx.coroutines.delay

class PagerSettledJob internal constructor(
    private val coordinator: LiveRoomCoordinator,
    private val entry: LiveFeedRoom,
) {
    internal suspend fun run() = invoke()

    private suspend operator fun invoke() {
        // A swipe during this wait changes the current room, so the check below drops this entry.
        delay(150)
        if (coordinator.feed.getCurrentRoom()?.roomId != entry.roomId) {
            RtcPerfTrace.logCoordEnterDropped(entry.roomId, "pager_moved")
            AppLog.log("LiveRoomCoord", "drop debounced settle room=${entry.roomId} pager moved")
            return
        }
        RtcPerfTrace.logRoomClosed(-1, "debounced_enter", entry.roomId, "hasCred=${entry.hasRtcCredentials()} debounceMs=150")
        coordinator.enterRoom(entry, true, false)
    }
}
