/*
 * Callback that re-runs the controller's preview setup for one captured room.
 */
package com.zb.live.sdk.feed

import feed.LiveFeedRoom

internal class ReloadRoomAction(
    private val controller: LiveFeedController,
    private val room: LiveFeedRoom,
) : () -> Unit {
    override fun invoke() {
        controller.ensurePreview(room)
    }
}
