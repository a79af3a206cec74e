package com.zb.live.sdk

import container.LiveRoomCoordinator
import container.RoomKind

internal class RoomStateSupplier(
    private val coordinator: LiveRoomCoordinator,
) : Function0<RoomKind> {
    /**
     * Reads the phase at each call, not once at construction.
     */
    override fun invoke(): RoomKind = coordinator.phase
}
