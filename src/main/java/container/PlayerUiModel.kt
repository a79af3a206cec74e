package container

import feed.LiveFeedRoom

/** A host shown on a profile or in search, entered through LiveRoomCoordinator.enterProfileRoom. */
class PlayerUiModel(val roomId: String, val hostUid: Int, val hostName: String) {
    fun toFeedRoom(): LiveFeedRoom = LiveFeedRoom(roomId, "", "", hostName, "", hostUid, "", "", 0, 0L, 0L, true, 0, "", 0)
}
