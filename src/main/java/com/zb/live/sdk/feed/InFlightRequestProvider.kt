/*
 * Returns the controller's prefetch job only while it is active, otherwise null.
 */
package com.zb.live.sdk.feed

import kotlinx.coroutines.Job

internal class InFlightRequestProvider(
    private val controller: LiveFeedController,
) {
    fun run(): Job? {
        val job = controller.prefetchJob
        return if (job != null && job.isActive) job else null
    }
}
