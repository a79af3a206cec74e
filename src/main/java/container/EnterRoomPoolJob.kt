package container

import feed.FeedContext
import feed.LiveFeedRoom

class EnterRoomPoolJob internal constructor(
    private val coordinator: LiveRoomCoordinator,
    private val rooms: List<LiveFeedRoom>,
    private val roomId: String,
    private val feedContext: FeedContext?,
    private val enterOption: Int,
    private val isSwitch: Boolean,
) {
    internal suspend fun run() = invoke()

    private suspend operator fun invoke() {
        // The pager is shown before the pool is applied, and preview is false, so RTC is left
        // alone here.
        coordinator.feed.showPager()
        coordinator.feed.applyRoomPool(
            rooms,
            roomId,
            feedContext ?: FeedContext.RECOMMEND,
            false,
            enterOption,
            isSwitch,
        )
    }
}
