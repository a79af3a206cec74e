/*
 * Checks in the background whether a previewed recommend room is still live and, if the server
 * says it is not, marks it closed on the main thread. Only a definite false from the status call
 * acts on the room; a thrown error is logged and ignored. The main-thread step re-checks
 * generation, view mode, context and the on-screen room, since any of them can change while the
 * status call runs.
 */
package com.zb.live.sdk.feed

import app.bridge.SdkRuntime
import container.RoomKind
import app.live.core.AppUtils
import feed.FeedContext
import feed.FeedEvents
import feed.LiveFeedRoom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLog

internal class RecommendPreviewCheckJob(
    private val generation: Int,
    private val index: Int,
    private val controller: LiveFeedController,
    private val room: LiveFeedRoom,
) {
    suspend fun run() {
        // A failed token refresh is swallowed; the status call still runs.
        runCatching { SdkRuntime.auth.ensureValidAccessToken(null) }
        val status = runCatching { AppUtils.roomLiveStatus(room.roomId) }
        status.exceptionOrNull()?.let { AppLog.warn("LiveFeed", "access-status failed room=${room.roomId}: ${it.message}", null) }
        if (status.getOrNull() == false) {
            withContext(Dispatchers.Main) {
                // Only act while this check is still current and the same room is on screen.
                if (generation != controller.previewGeneration) {
                    return@withContext
                }
                if (controller.viewModeProvider?.invoke() != RoomKind.FEED) {
                    return@withContext
                }
                if (controller.context != FeedContext.RECOMMEND) {
                    return@withContext
                }
                val current = controller.rooms.getOrNull(index) ?: return@withContext
                // All three must hold: the user is still on this index, it holds the same room,
                // and that entry is still flagged live.
                if (controller.currentIndex == index && current.roomId == room.roomId && current.isLive) {
                    FeedEvents.report("recommend_access_status", room.roomId, detail = "index=$index")
                    if (controller.markRoomClosed(room.roomId)) {
                        // Reads the entry from the list again instead of passing the captured
                        // room, and fires only when markRoomClosed returns true.
                        controller.onRoomOffline?.invoke(controller.rooms[index], index)
                    }
                }
            }
        }
    }
}
