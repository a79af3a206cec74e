/*
 * Callback that moves the feed to one room: aligns the pager, starts its preview, reports the
 * settled room, then shows RTC views on the main thread.
 */
package com.zb.live.sdk.feed

import app.bridge.SdkRuntime
import feed.LiveFeedRoom
import app.rtc.ShowViewsAction

internal class SelectRoomAt(
    private val controller: LiveFeedController,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        // Out-of-range indexes do nothing.
        if (index >= 0) {
            val rooms = controller.rooms
            if (index < rooms.size) {
                val room: LiveFeedRoom = rooms[index]
                controller.alignPagerTo(index)
                controller.ensurePreview(room)
                controller.onFeedSettled?.invoke(room, index)
                val rtc = SdkRuntime.rtc
                rtc.runOnMain(ShowViewsAction(rtc) as () -> Unit)
            }
        }
    }
}
