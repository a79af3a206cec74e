/*
 * Sets or clears a loading mark on the pager's page for one room, keyed by room and request id,
 * reapplying page states after each change.
 */
package container

class SetEntitlementLoadingJob internal constructor(
    private val loading: Boolean,
    private val coordinator: LiveRoomCoordinator,
    private val roomId: String,
    private val requestId: String,
) {
    internal suspend fun run() = invoke()

    private suspend operator fun invoke() {
        // Setting needs ROOM phase on this session's room; clearing skips this check.
        if (loading && (coordinator.phase != RoomKind.ROOM || coordinator.currentState().session?.roomId != roomId)) return
        val feed = coordinator.feed
        val pager = feed.pager
        if (roomId.isBlank() || requestId.isBlank()) return
        val current = pager.roomForPage(1)
        if (current == null || current.roomId != roomId) return
        if (loading) {
            pager.centerKey = roomId
            pager.pendingKey = requestId
            pager.applyPageStates()
        } else if (pager.centerKey == roomId && pager.pendingKey == requestId) {
            pager.centerKey = ""
            pager.pendingKey = ""
            pager.applyPageStates()
        }
    }
}
