/*
 * Asks the coordinator to resume chat for the snapshot's room and always reports "already_in_room"
 * with code 0. A resume failure is only logged, so the reply carries the room id and RTC-upgrade
 * flag regardless.
 */
package app.bridge

import logging.AppLog
import container.LiveContainerSnapshot
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class RoomResumeCoroutine(
    private val dispatcher: BridgeDispatcher,
    private val callback: BridgeCallback,
    private val request: LiveContainerSnapshot,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        runCatching { SdkRuntime.coordinator?.resumeCurrentRoomChat(request.roomId) }
            .onFailure { AppLog.warn("BridgeDispatcher", "IM room resume pending", it) }
        callback(
            0,
            "already_in_room",
            JSONObject().put("roomId", request.roomId).put("rtcUpgradedInPlace", request.rtcUpgradedInPlace),
        )
    }
}
