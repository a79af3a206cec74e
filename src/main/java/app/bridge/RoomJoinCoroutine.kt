/*
 * Connects chat for a room join, either through the coordinator or, when there is none, by
 * restarting IM on a fresh room ticket. The account version captured at construction must still
 * match. The fallback path also requires that the stored join params, the current ticket and the
 * joined RTC room all agree with the request. RoomSessionMatcher repeats that agreement check
 * later, so the IM start can tell whether it is still wanted. Any failed check ends in code 1003
 * with its message.
 */
package app.bridge

import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class RoomJoinCoroutine(
    private val dispatcher: BridgeDispatcher,
    private val accountId: Long,
    private val params: JSONObject,
    private val callback: BridgeCallback,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        runCatching {
            require(accountId == SdkRuntime.auth.accountVersion) { "account changed" }
            val coordinator = SdkRuntime.coordinator
            if (coordinator != null) {
                coordinator.connectActivatedChat(params)
                return@runCatching
            }

            val expectedSession = dispatcher.lastJoinParams ?: error("room session missing")
            val ticket = dispatcher.roomSession
            val sameKeys = ticket
                ?.takeIf { SdkRuntime.isCurrentTicket(it) }
                ?.let {
                    // Each of the three keys must be non-blank and equal in both objects; for
                    // example, a sessionId that is blank on both sides still fails.
                    listOf("roomId", "sessionId", "playbackSessionId").all { key ->
                        expectedSession.optString(key) == params.optString(key) &&
                            params.optString(key).isNotBlank()
                    } &&
                        SdkRuntime.rtc.joinedRoomId == params.optString("roomId")
                } == true
            require(sameKeys) { "chat session changed" }

            val im = params.getJSONObject("im")
            // Fails with require's default message when any of the three IM fields is blank.
            require(listOf("user_id", "token", "chatroom_id").all { im.optString(it).isNotBlank() })
            val replacement = SdkRuntime.beginRoomIntent(params.getString("roomId"))
            // The new ticket replaces the old one before IM starts, so the earlier ticket is no
            // longer the dispatcher's.
            dispatcher.roomSession = replacement
            SdkRuntime.startImAfterRoomEnter(
                ticket = replacement,
                // The same aliases live_joinRoom accepts.
                appKey = listOf("imAppKey", "im_app_key", "appkey", "app_key")
                    .map { expectedSession.optString(it) }.firstOrNull { it.isNotBlank() }.orEmpty(),
                userId = im.getString("user_id"),
                token = im.getString("token"),
                expireAt = im.getInt("expire_at"),
                desiredRoomId = im.getString("chatroom_id"),
                isStillCurrent = RoomSessionMatcher(
                    dispatcher = dispatcher,
                    expectedSession = expectedSession,
                    requestedParams = params,
                    accountId = accountId,
                ),
            )
        }.onSuccess {
            callback(0, "success", null)
        }.onFailure { throwable ->
            callback(1003, throwable.message ?: "chat connection unavailable", null)
        }
    }

    class RoomSessionMatcher(
        private val dispatcher: BridgeDispatcher,
        private val expectedSession: JSONObject,
        private val requestedParams: JSONObject,
        private val accountId: Long,
    ) : () -> Boolean {
        override fun invoke(): Boolean =
            dispatcher.lastJoinParams === expectedSession &&
                SdkRuntime.rtc.joinedRoomId == requestedParams.optString("roomId") &&
                accountId == SdkRuntime.auth.accountVersion
    }

}
