/*
 * Waits for the feed's layout and preview of one room entry, and does nothing else.
 */
package container

import feed.LiveFeedRoom

class EnterSessionOnlyJob internal constructor(
    private val coordinator: LiveRoomCoordinator,
    private val entry: LiveFeedRoom,
) {
    internal suspend fun run() = invoke()

    private suspend operator fun invoke() {
        coordinator.feed.awaitLayoutAndPreview(entry)
    }
}
