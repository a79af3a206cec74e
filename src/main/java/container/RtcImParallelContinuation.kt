package container

import android.os.SystemClock
import app.bridge.SdkRuntime
import feed.RtcPerfTrace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import logging.AppLog

/**
 * IM 登录在后台与 RTC 升级并行进行，这里只等待 RTC 升级结果；
 * 升级完成时已不是当前进房会话则返回 null
 */
internal suspend fun LiveRoomCoordinator.runRtcAndImParallel(
    request: LiveEnterSession,
    roomEnterMode: Int,
    enterSessionKey: String,
    resumeRtcHandle: SdkRuntime.ImRoomIntentTicket,
    upgradeRoom: suspend () -> Boolean,
): Boolean? = coroutineScope {
    RtcPerfTrace.log(
        "COORD_PARALLEL_ENTER start room=${request.roomId} t=${SystemClock.elapsedRealtime()}",
    )
    // Launched in SdkRuntime.runtimeScope rather than this scope, so IM login is not awaited, keeps
    // running after this returns, and its failure is only logged instead of cancelling the RTC
    // wait.
    SdkRuntime.runtimeScope.launch(Dispatchers.IO) {
        runCatching { joinIm(request, roomEnterMode, enterSessionKey, resumeRtcHandle) }
            .onFailure { AppLog.error("LiveRoomCoord", "joinIm failed room=${request.roomId}", it) }
    }
    val rtcUpgraded = async(Dispatchers.Main) { upgradeRoom() }.await()
    RtcPerfTrace.log(
        "COORD_PARALLEL_ENTER rtc_done room=${request.roomId} upgradedInPlace=$rtcUpgraded " +
            "t=${SystemClock.elapsedRealtime()}",
    )
    // The session can change while the upgrade suspends. A null result marks a stale enter, which
    // is distinct from an upgrade that returned false.
    if (!isCurrentGeneration(roomEnterMode, enterSessionKey)) {
        logStaleEnter(roomEnterMode, enterSessionKey, "after_upgrade")
        return@coroutineScope null
    }
    rtcUpgraded
}
