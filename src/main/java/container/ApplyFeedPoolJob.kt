/*
 * Applies a room pool to the feed in one call, substituting RECOMMEND when no feed context is
 * given, passing true where EnterRoomPoolJob passes false, and forwarding lookupPages and force
 * unchanged.
 */
package container

import feed.FeedContext
import feed.LiveFeedRoom

class ApplyFeedPoolJob internal constructor(
    private val coordinator: LiveRoomCoordinator,
    private val rooms: List<LiveFeedRoom>,
    private val roomId: String,
    private val feedContext: FeedContext?,
    private val lookupPages: Int,
    private val force: Boolean,
) {
    internal suspend fun run() = invoke()

    private suspend operator fun invoke() {
        coordinator.feed.applyRoomPool(
            rooms,
            roomId,
            feedContext ?: FeedContext.RECOMMEND,
            true,
            lookupPages,
            force,
        )
    }
}
