/*
 * Runs as a suspend lambda that passes IM credentials to SdkRuntime so that chat starts after the
 * RTC room is entered. The payload's chat block, if present, decides whether this happens, and a
 * refused schedule is only logged.
 */
package app.bridge

import logging.AppLog
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class RoomJoinJob(
    private val host: BridgeDispatcher,
    private val payload: JSONObject,
    private val roomId: String,
    private val imAppKey: String,
    private val imUserId: String,
    private val imToken: String,
    private val imChannel: String,
    private val imCallback: SdkRuntime.ImRoomIntentTicket,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = join()

    suspend fun join() {
        val chat = payload.optJSONObject("chat")
        // A chat block whose mode is not live, or one with a blank token or user id, ends the join
        // without scheduling IM. A payload with no chat block skips all three checks.
        if (chat != null && chat.optString("mode") != "live") {
            return
        }
        if (chat != null && imToken.isBlank()) return
        if (chat != null && imUserId.isBlank()) return
        // imExpireAt is used first, then token_expire_at, and 0 when neither key is present.
        val expireAt = payload.optInt("imExpireAt", payload.optInt("token_expire_at", 0))
        val scheduled = SdkRuntime.startImAfterRoomEnter(
            ticket = imCallback,
            appKey = imAppKey,
            userId = imUserId,
            token = imToken,
            expireAt = expireAt,
            desiredRoomId = imChannel,
            // Current while RTC is still in this room.
            isStillCurrent = { SdkRuntime.rtc.joinedRoomId == roomId },
        )
        if (!scheduled) {
            AppLog.warn("BridgeDispatcher", "live_joinRoom IM pending credentials room=$roomId")
        }
    }
}
