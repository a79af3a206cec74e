/*
 * Suspends until the feed's awaitLayoutAndPreview returns for the given room.
 */
package container

import feed.LiveFeedRoom

internal class FeedAwaitCoroutine(
    private val coordinator: LiveRoomCoordinator,
    private val room: LiveFeedRoom
) {
    suspend operator fun invoke() {
        coordinator.feed.awaitLayoutAndPreview(room)
    }
}
