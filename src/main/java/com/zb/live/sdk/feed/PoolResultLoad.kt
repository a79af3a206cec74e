/*
 * Fetches the next page for a lookup request from the loader matching its feed context.
 */
package com.zb.live.sdk.feed

import app.live.core.AppUtils
import feed.FeedContext
import feed.RecommendPage
import java.util.concurrent.CancellationException

internal class PoolResultLoad(
    private val request: LiveFeedController.PurchasedRoomLookupRequest,
) {
    suspend fun run(): RecommendPage? {
        val result = runCatching {
            when (request.context) {
                // Only the recommend feed sends the pool token; the others page by number alone.
                FeedContext.RECOMMEND -> AppUtils.loadRecommend(request.page, request.poolToken)
                FeedContext.DISCOVER_FEED -> AppUtils.loadDiscoverFeed(request.page)
                FeedContext.FOLLOW_RECOMMEND -> AppUtils.loadFollowRecommend(request.page)
                FeedContext.FOLLOWING -> AppUtils.loadFollowing(request.page)
                else -> null
            }
        }
        // Cancellation propagates; any other failure counts as no result.
        result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
        // Null covers both an unsupported context and a failed load, so callers cannot tell them
        // apart.
        return result.getOrNull()
    }
}
