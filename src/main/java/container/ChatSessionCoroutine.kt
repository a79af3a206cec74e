/*
 * Checks that the account and the current room session still match the payload. It then copies the
 * session with the payload's IM credentials, starts a new room-intent ticket and stores both on
 * the coordinator.
 */
package container

import app.bridge.SdkRuntime
import org.json.JSONObject

private class ChatSessionCoroutine(
    private val accountVersion: Long,
    private val payload: JSONObject,
    private val coordinator: LiveRoomCoordinator
) {
    operator fun invoke(): Triple<LiveEnterSession, Int, SdkRuntime.ImRoomIntentTicket> {
        val auth = SdkRuntime.auth
        // Fails with "account changed" if the account version has moved or the payload accountId
        // differs from the bridge's accountSessionId.
        require(accountVersion == auth.accountVersion && payload.optString("accountId") == auth.toBridgeJson().optString("accountSessionId")) {
            "account changed"
        }
        val current = checkNotNull(coordinator.room) { "room session missing" }
        require(coordinator.phase == RoomKind.ROOM) { "chat session changed" }
        require(coordinator.isCurrentGeneration(coordinator.generation.get(), current.roomId)) { "chat session changed" }
        val roomToken = coordinator.joinToken
        // A missing join ticket, or one that is no longer current, also counts as a changed
        // session.
        require(roomToken != null && SdkRuntime.isCurrentTicket(roomToken)) { "chat session changed" }
        require(
            current.roomId == payload.optString("roomId") &&
                current.sessionId.toString() == payload.optString("sessionId") &&
                current.playbackSessionId.toString() == payload.optString("playbackSessionId")
        ) { "chat session changed" }
        val im = payload.getJSONObject("im")
        // A blank user_id, token or chatroom_id rejects the payload, and getLong throws if
        // expire_at is absent.
        require(!im.optString("user_id").isBlank() && !im.optString("token").isBlank() && !im.optString("chatroom_id").isBlank()) {
            "incomplete viewer IM credentials"
        }
        // Mask keeps every field but chat, imUserId, imToken, imChannel and imExpireAt.
        val updated = LiveEnterSession.copy(
            current, 0L, im.getString("chatroom_id"), "", im.getString("user_id"), im.getString("token"),
            im.getLong("expire_at"), RoomChatState("live", "ready", true, "", "", "", 2000L), 0L, 127167
        )
        // The new ticket replaces joinToken before the updated session is stored. The Triple
        // returns that session, the generation read now, and the ticket.
        val ticket = SdkRuntime.beginRoomIntent(current.roomId)
        coordinator.joinToken = ticket
        coordinator.room = updated
        return Triple(updated, coordinator.generation.get(), ticket)
    }
}
