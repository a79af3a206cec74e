/*
 * Pages through one feed source until a page yields rooms not seen before, then publishes the
 * paging state and those rooms to the controller on the main thread. Generation checks before each
 * fetch and inside each main-thread update drop results from a superseded load. knownRoomIds is
 * shared dedup state that grows as pages are filtered.
 */
package feed

import app.bridge.SdkRuntime
import app.live.core.AppUtils.loadDiscoverFeed
import app.live.core.AppUtils.loadFollowRecommend
import app.live.core.AppUtils.loadFollowing
import app.live.core.AppUtils.loadRecommend
import com.zb.live.sdk.feed.LiveFeedController
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog

internal suspend fun loadMore(
    startPage: Int,
    startPoolToken: String,
    controller: LiveFeedController,
    generation: Int,
    context: FeedContext,
    knownRoomIds: MutableSet<String>,
) {
    // A missing auth object or a failed token refresh is swallowed, so loading still goes ahead.
    val auth = runCatching { SdkRuntime.auth }.getOrNull()
    auth?.runCatching { ensureValidAccessToken(null) }

    var page = startPage
    var token = startPoolToken
    var attempt = 0
    while (true) {
        if (!controller.isCurrentGeneration(generation, context)) return
        val result = when (context) {
            FeedContext.RECOMMEND -> runCatching { loadRecommend(page, token) }
            FeedContext.FOLLOWING -> runCatching { loadFollowing(page) }
            FeedContext.FOLLOW_RECOMMEND -> runCatching { loadFollowRecommend(page) }
            FeedContext.DISCOVER_FEED -> runCatching { loadDiscoverFeed(page) }
            else -> return
        }.onFailure {
            // Cancellation is rethrown so that it is not handled as a load failure.
            if (it is CancellationException) throw it
            withContext(Dispatchers.Main) {
                // Only the current generation clears prefetching, so a stale run cannot reset a
                // newer load's flag.
                if (controller.isCurrentGeneration(generation, context)) {
                    controller.prefetching = false
                }
            }
            AppLog.error("LiveFeed", "loadMore failed context=$context page=$page", null)
            return
        }.getOrThrow()

        // 只保留房间号非空且首次出现的房间；整页都是重复时继续翻页，最多取 3 页
        val newRooms = result.rooms.filter { it.roomId.isNotBlank() && knownRoomIds.add(it.roomId) }
        // Counts fetched pages; if pages 1 and 2 hold only duplicates, page 3 is attempt 3 and
        // ends the loop even when empty.
        attempt++
        if (newRooms.isNotEmpty() || !result.hasMore || attempt >= 3) {
            withContext(Dispatchers.Main) {
                if (!controller.isCurrentGeneration(generation, context)) return@withContext
                controller.prefetching = false
                if (context == FeedContext.RECOMMEND) controller.poolToken = result.poolToken
                controller.page = result.page
                controller.hasMore = result.hasMore
                if (newRooms.isNotEmpty()) {
                    controller.appendLoadedRooms(newRooms)
                }
            }
            return
        }
        // The next request follows the page number the server returned, not the local counter.
        page = result.page + 1
        token = result.poolToken
    }
}
