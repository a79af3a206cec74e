package com.zb.live.sdk

import com.zb.live.sdk.feed.LiveFeedController

/**
 * Passes the flag to setKeepCoversVisible on the given feed controller.
 */
internal class SetFeedFlagAction(
    private val feed: LiveFeedController,
) : Function1<Boolean, Unit> {
    override fun invoke(keep: Boolean) {
        feed.setKeepCoversVisible(keep)
    }
}
