package app.bridge

import app.chat.connection.ImManager

internal class SingleFlightCandidate(
    private val candidate: SdkRuntime.ImRuntimeSession,
    private val connectionInfo: ImManager,
    private val timeout: Long,
) {
    /**
     * Returns whatever connectExistingAccount yields; the timeout is passed through unchecked.
     */
    suspend fun invoke(): Any? {
        return SdkRuntime.connectExistingAccount(candidate, connectionInfo, timeout)
    }
}
