/*
 * Applies state.finalAllowed to the feed access mode, the video mask, the RTC room gate and the
 * join-pending flag, in that order.
 */
package container

import app.bridge.SdkRuntime
import app.rtc.TicketState
import app.rtc.VideoMaskAction

/**
 * 应用权限/入场门控与 RTC 房间门控。
 */
internal class ApplyMediaGateCoroutine(
    private val state: LiveAccessState,
    private val coordinator: LiveRoomCoordinator,
    private val roomId: String
) {
    operator fun invoke() {
        coordinator.feed.setAccessMode(state.accessMode, state.entitled)
        val rtc = SdkRuntime.rtc
        // The mask and the gate both take !finalAllowed, so a denied viewer is masked and gated,
        // and the mask itself runs through runOnMain.
        val mask = VideoMaskAction(rtc, TicketState.Source.APP_ACCESS, !state.finalAllowed, roomId)
        rtc.runOnMain { mask.invoke() }
        SdkRuntime.rtc.requestFeedManagerRoomGate(roomId, !state.finalAllowed)
        coordinator.feed.setJoinPending(roomId, state.finalAllowed)
    }
}
