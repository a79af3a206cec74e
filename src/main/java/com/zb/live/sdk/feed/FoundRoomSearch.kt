/*
 * Applies a loaded page to the controller, then finds one room by id in the updated list and
 * settles on it; null means a stale request, no page, or no match.
 */
package com.zb.live.sdk.feed

import feed.FeedContext
import feed.LiveFeedRoom
import feed.RecommendPage

internal class FoundRoomSearch(
    private val controller: LiveFeedController,
    private val request: LiveFeedController.PurchasedRoomLookupRequest,
    private val page: RecommendPage?,
    private val context: FeedContext,
    private val roomId: String,
) {
    suspend fun run(): LiveFeedRoom? {
        if (!controller.isCurrentGeneration(request.generation, request.context)) {
            return null
        }
        // Cleared before the null-page check, so a failed load still lets the next prefetch start.
        controller.prefetching = false
        val loaded = page ?: return null
        if (request.context == FeedContext.RECOMMEND) {
            controller.poolToken = loaded.poolToken
        }
        controller.page = loaded.page
        controller.hasMore = loaded.hasMore
        if (loaded.rooms.isNotEmpty()) {
            controller.appendLoadedRooms(loaded.rooms)
        }
        // Searched after appending, so a room from this page or any earlier one can match.
        val i = controller.rooms.indexOfFirst { it.roomId == roomId }
        if (i < 0) {
            return null
        }
        controller.onPageSettled(i, context)
        return controller.rooms[i]
    }
}
