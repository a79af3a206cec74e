/*
 * Requests an enter-room session after an access-token check, and turns a null result into
 * IllegalStateException("enter room failed").
 */
package container

import app.bridge.SdkRuntime
import feed.LiveFeedRoom

/**
 * 请求进房会话。
 */
private class EnterRoomCoroutine(
    private val coordinator: LiveRoomCoordinator,
    private val room: LiveFeedRoom
) {
    suspend operator fun invoke(): LiveEnterSession {
        // 访问令牌校验失败时忽略，继续请求进房
        runCatching { SdkRuntime.auth.ensureValidAccessToken(null) }
        return coordinator.requestEnterRoom(room) ?: throw IllegalStateException("enter room failed")
    }
}
