/*
 * Clears the recommend loading state, but only while the generation is still current; refreshing
 * is reset only for non-initial refreshes.
 */
package com.zb.live.sdk.feed

import feed.FeedContext

internal fun LiveFeedController.refreshRecommendPageNotifier(generation: Int, initial: Boolean) {
    if (!isCurrentGeneration(generation, FeedContext.RECOMMEND)) return
    if (!initial) {
        refreshing = false
        onRecommendPending?.invoke(false)
    }
    onLoadingMoreChanged?.invoke(false)
}
