/*
 * Applies a refreshed recommend page, replacing the whole room list and settling playback on a
 * chosen index. A stale generation drops the page. An empty page clears the list, resets the index
 * and stops playback. Otherwise it keeps the user on the same room if that id is in the new page,
 * or else on the old index clamped into range.
 */
package com.zb.live.sdk.feed

import feed.FeedContext
import feed.LiveFeedRoom
import feed.RecommendPage
import logging.AppLog

internal class RefreshRecommendApply(
    private val controller: LiveFeedController,
    private val generation: Int,
    private val keepPending: Boolean,
    private val page: RecommendPage,
) {
    suspend fun run() {
        if (!controller.isCurrentGeneration(generation, FeedContext.RECOMMEND)) {
            return
        }
        // With keepPending set, the refreshing flag and pending callback are left for the caller
        // to clear.
        if (!keepPending) {
            controller.refreshing = false
            controller.onRecommendPending?.invoke(false)
        }
        controller.poolToken = page.poolToken
        controller.page = page.page
        controller.hasMore = page.hasMore
        if (page.rooms.isEmpty()) {
            val list: List<LiveFeedRoom> = page.rooms
            controller.replaceRooms(0, list)
            controller.onRoomsRefreshed?.invoke(list, page.hasMore, controller.page)
            controller.currentIndex = -1
            controller.streamPool.stopPlayback()
            AppLog.warn("LiveFeed", "recommend empty", null)
            return
        }
        val rooms = page.rooms
        var i = 0
        if (rooms.isNotEmpty()) {
            val current = controller.getCurrentRoom()
            val currentId: String? = current?.roomId
            val found = if (currentId != null) rooms.indexOfFirst { it.roomId == currentId } else -1
            if (found >= 0) {
                i = found
            } else {
                val savedIndex = controller.currentIndex
                if (savedIndex >= 0) {
                    // Example: old index 7 with a 5-room page gives 4; an old index of -1 leaves
                    // 0.
                    i = savedIndex.coerceIn(0, rooms.lastIndex)
                }
            }
        }
        controller.replaceRooms(i, page.rooms)
        controller.onRoomsRefreshed?.invoke(page.rooms, page.hasMore, controller.page)
        controller.currentIndex = -1
        controller.settleAt(i, page.rooms[i], true)
    }
}
