/*
 * Builds the request for the next page when the feed supports paging, more pages exist and no load
 * is in flight.
 */
package com.zb.live.sdk.feed

import feed.FeedContext

internal class RequestPoolLoad(
    private val controller: LiveFeedController,
) {
    fun run(): LiveFeedController.PurchasedRoomLookupRequest? {
        val current = controller.context
        if (current == FeedContext.RECOMMEND || current == FeedContext.DISCOVER_FEED || current == FeedContext.FOLLOW_RECOMMEND || current == FeedContext.FOLLOWING) {
            if (controller.hasMore && !controller.prefetching) {
                // Set before returning, so a second call gets null until the flag is cleared; for
                // example, page 3 yields a request for page 4.
                controller.prefetching = true
                return LiveFeedController.PurchasedRoomLookupRequest(
                    context = current,
                    generation = controller.generation.get(),
                    page = controller.page + 1,
                    poolToken = controller.poolToken
                )
            }
        }
        return null
    }
}
