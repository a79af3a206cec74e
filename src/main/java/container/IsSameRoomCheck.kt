/*
 * Returns true only while the account version, the coordinator's room (compared by identity) and
 * the generation for the session's room all still match the captured values.
 */
package container

import app.bridge.SdkRuntime

private class IsSameRoomCheck(
    private val accountVersion: Long,
    private val coordinator: LiveRoomCoordinator,
    private val session: LiveEnterSession,
    private val generation: Int
) : () -> Boolean {
    override fun invoke(): Boolean {
        return accountVersion == SdkRuntime.auth.accountVersion &&
            coordinator.room === session &&
            coordinator.isCurrentGeneration(generation, session.roomId)
    }
}
