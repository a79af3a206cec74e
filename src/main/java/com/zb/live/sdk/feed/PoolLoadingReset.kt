/*
 * Clears the prefetching flag only when the request's generation and context are still current.
 */
package com.zb.live.sdk.feed

internal class PoolLoadingReset(
    private val controller: LiveFeedController,
    private val request: LiveFeedController.PurchasedRoomLookupRequest,
) {
    fun run() {
        if (controller.isCurrentGeneration(request.generation, request.context)) {
            controller.prefetching = false
        }
    }
}
