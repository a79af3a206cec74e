/*
 * Finds the requested room in up to three steps and then enters it through the coordinator. The
 * current pool is searched when asked. Next, the supplied pool is applied on the main thread and
 * the room is read back. Last, the feed's stored room is used, or a placeholder built from the id
 * alone. The generation check comes after all of this, and only a request that passes it takes a
 * ticket, is tracked and logged, and launches the enter.
 */
package container

import live.player.LivePlayer
import app.bridge.SdkRuntime
import app.bridge.SdkRuntime.ImRoomIntentTicket
import logging.AppLog
import feed.FeedContext
import feed.FindOrLoadRoomCoroutine
import feed.LiveFeedRoom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Resolves a room by id (current pool first, then the supplied pool) and enters it unless a newer request superseded this one. */
class EnterRoomByIdJob internal constructor(
    private val feedContext: FeedContext?,
    private val rooms: List<LiveFeedRoom>?,
    private val useCurrentPool: Boolean,
    private val coordinator: LiveRoomCoordinator,
    private val roomId: String,
    private val lookupPages: Int,
    private val expectedSeq: Int,
    private val callback: ImRoomIntentTicket?,
    private val enterOption: Int,
    private val isSwitch: Boolean,
) {
    suspend fun run() = invoke()

    private suspend operator fun invoke() {
        // An empty list counts as no pool, so the pool step is skipped for it.
        val poolRooms = rooms?.takeIf { it.isNotEmpty() }
        var room: LiveFeedRoom? = null
        if (useCurrentPool) {
            room = coordinator.feed.findOrLoadRoomInCurrentPool(roomId, lookupPages, feedContext ?: FeedContext.RECOMMEND)
            // The pager settles on the room found, so the enter below is not dropped as stale.
            if (room != null) room = withContext(Dispatchers.Main) { FindOrLoadRoomCoroutine(coordinator.feed, feedContext ?: FeedContext.RECOMMEND, roomId, null).invokeSuspend(Unit) as LiveFeedRoom? }
        }
        val usedCurrentPool = room != null
        // The raw feedContext must be non-null here, not the RECOMMEND default, so a null context
        // never applies the supplied pool.
        if (room == null && feedContext != null && poolRooms != null) {
            withContext(Dispatchers.Main) {
                EnterRoomPoolJob(coordinator, poolRooms, roomId, feedContext, enterOption, isSwitch).run()
            }
            room = coordinator.feed.getRoomById(roomId)
        }
        // Reached when both lookups miss; the placeholder carries only the id, with blank or zero
        // values elsewhere.
        if (room == null) {
            room = coordinator.feed.getRoomById(roomId)
                ?: LiveFeedRoom(roomId, "", "", "", "", 0, "", "", 0, 0L, 0L, true, 0, "", 0)
        }
        // Checked after every suspending lookup, so a request overtaken meanwhile exits before any
        // ticket, tracking or enter happens.
        if (expectedSeq != coordinator.generation.get()) return
        // A supplied IM ticket is reused; otherwise a new room intent is begun for the requested
        // id.
        val ticket = callback ?: SdkRuntime.beginRoomIntent(roomId)
        coordinator.feed.trackPoolEvent(
            "pool_enter_by_id",
            roomId,
            "",
            extra = "ctx=${feedContext?.key.orEmpty()} pool=${rooms?.size ?: 0} " +
                "usedCurrentPool=$usedCurrentPool lookupPages=$lookupPages mode=${coordinator.phase} " +
                "isSwitch=${coordinator.phase == RoomKind.ROOM} settled=${coordinator.feed.isPromoted(room)}",
        )
        AppLog.log(
            "LiveRoomCoord",
            "enterRoomById roomId=$roomId mode=${coordinator.phase} pool=${rooms?.size} " +
                "usedCurrentPool=$usedCurrentPool settled=${coordinator.feed.isPromoted(room)}",
        )
        val rtcOnRequestedRoom =
            SdkRuntime.rtc.joinedRoomId == roomId && SdkRuntime.rtc.joined
        val roomPlaying = LivePlayer.isRoomPlaying(room.roomId)
        // The last term ignores the joined flag, so joinedRoomId equal to room.roomId with joined
        // false still counts as already playing.
        val rtcAlreadyPlaying =
            rtcOnRequestedRoom ||
                roomPlaying ||
                SdkRuntime.rtc.joinedRoomId == room.roomId
        // Switch flag, then force (preserveFeedPosition), then the IM ticket.
        coordinator.launchEnter(room, coordinator.phase == RoomKind.ROOM, rtcAlreadyPlaying, ticket)
    }
}
