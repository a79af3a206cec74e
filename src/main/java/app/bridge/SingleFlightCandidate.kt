package app.bridge

import app.chat.connection.ImManager

internal class SingleFlightCandidate(
    private val candidate: SdkRuntime.RoomCandidate,
    private val connectionInfo: ImManager,
    private val timeout: Long,
) {
    /**
     * Returns whatever connectImSession yields; the timeout is passed through unchecked.
     */
    suspend fun invoke(): Any? {
        return SdkRuntime.connectImSession(candidate, connectionInfo, timeout)
    }
}
