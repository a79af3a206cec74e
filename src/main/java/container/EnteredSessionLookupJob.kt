package container

import app.bridge.SdkRuntime
import feed.LiveFeedRoom

class EnteredSessionLookupJob internal constructor(
    private val coordinator: LiveRoomCoordinator,
    private val entry: LiveFeedRoom,
) {
    internal suspend fun run() = invoke()

    private suspend operator fun invoke(): LiveEnterSession {
        // Refresh the access token first; a failure here does not stop the enter request.
        runCatching { SdkRuntime.auth.ensureValidAccessToken(null) }
        // A null result is turned into an IllegalStateException, so callers see a failed enter as
        // a throw.
        return coordinator.requestEnterRoom(entry) ?: error("enter room failed")
    }
}
