package container

import com.zb.live.sdk.feed.LiveFeedController
import com.zb.live.sdk.feed.LiveFeedPager
import app.bridge.SdkRuntime
import logging.AppLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import feed.FeedContext
import feed.LiveFeedRoom
import feed.RtcPerfTrace
import live.player.LivePlayer

/** Keeps media and IM gates ordered; native transition may happen before room/list APIs resolve. */
class LiveRoomCoordinator(
    private val feed: LiveFeedController,
    private val roomTracker: LivePlayer,
) {
    private companion object {
        const val TAG = "LiveRoomCoord"
    }

    private val mainScope = MainScope()
    private var phase = RoomKind.FEED
    private var viewMode = CallbackSnapshot.FEED_PREVIEW
    private var room: LiveEnterSession? = null
    private var enteredRoom: LiveFeedRoom? = null
    private var errorMessage: String? = null
    private var redirectRoomId: String? = null
    private var generation = 0
    private var streaming = false

    /** Native transition cleanup and main-thread bridge callbacks. */
    var onReset: (() -> Unit)? = null
    var onFeedModeChanged: ((feedMode: Boolean) -> Unit)? = null
    var onSnapshot: ((JSObject) -> Unit)? = null
    var onRoomStateChanged: ((room: LiveFeedRoom, msg: String, code: Int, isRedirect: Boolean) -> Unit)? = null
    var onExit: (() -> Unit)? = null
    var onError: ((msg: String) -> Unit)? = null

    fun snapshot(): JSObject {
        // If the feed runtime is unavailable, hasMore reports false instead of failing the
        // snapshot.
        val fs = runCatching { SdkRuntime.requireFeed().snapshot() }.getOrNull()
        return JSObject().apply {
            put("mode", if (phase == RoomKind.ROOM) "room" else "feed")
            put("viewState", viewMode.label)
            put("feedIndex", feed.index)
            put("feedCount", feed.roomCount)
            put("hasMore", fs?.hasMore ?: false)
            put("room", room?.roomId ?: "")
            put("pendingRoomId", redirectRoomId ?: "")
            // "entering" is true only while a redirect is pending and no room session has been
            // applied yet.
            put("entering", room == null && redirectRoomId != null)
            put("streaming", streaming)
            put("imLogin", SdkRuntime.requireIm().snapshot().toJson())
            put("audioTestPlaying", AudioTestPlayer.isPlaying)
        }
    }

    /** Gate for JS web clicks: only accept clicks from feed*film or explicit entry. */
    fun shouldAcceptWebEntry(token: Int): Boolean {
        // The phase and view states map onto one scale so that a single token can be compared
        // against both.
        val phaseOrder = when (phase) {
            RoomKind.FEED -> 1
            RoomKind.ROOM -> 2
        }
        val wvOrder = when (viewMode) {
            CallbackSnapshot.FEED_PREVIEW -> 1
            CallbackSnapshot.SWITCHING -> 3
            CallbackSnapshot.ROOM_OK -> 4
            CallbackSnapshot.ERROR,
            CallbackSnapshot.ROOM_NONE -> 2
        }
        // A click is accepted only when its token is above both orders. With token 3, FEED plus
        // FEED_PREVIEW (1, 1) accepts, while ROOM_OK (4) rejects. Token 1 is never accepted.
        val accept = token > wvOrder && token > phaseOrder
        if (!accept) {
            AppLog.i(TAG, "web enter ignored token=$token phase=$phase wvState=$viewMode phaseOrder=$phaseOrder wvOrder=$wvOrder")
        }
        return accept
    }

    fun enterFromWeb(
        roomId: String,
        onBridgeEntered: (() -> Unit)? = null,
        onBridgeEnterError: (() -> Unit)? = null,
    ) {
        // 翻页 HTTP 未达 applyMediaGate 时 webFirstFrameTaken=false；缩略图不触发暖加入，仅 pending 占位。
        if (roomId.isBlank()) {
            AppLog.w(TAG, "web enter f blank roomId")
            return
        }
        val feedCtl = feed
        AppLog.i(TAG, "web enter f room=$roomId phase=$phase redirect=$redirectRoomId")
        // Re-clicking the entered room or the pending redirect while in ROOM is a no-op, so it
        // cannot restart the session.
        if (phase == RoomKind.ROOM && (roomId == enteredRoom?.roomId || roomId == redirectRoomId)) {
            AppLog.i(TAG, "web enter ignored same IM room redirect=$redirectRoomId")
            return
        }
        // A negative index means the room is not in the feed cache, and the whole web entry is
        // dropped.
        val index = feedCtl.indexOfRoom(roomId).takeIf { it >= 0 }
            ?: run {
                AppLog.w(TAG, "web enter ignored room not in cache id=$roomId")
                return
            }
        val target = feedCtl.getRoom(index)
        // A web switch happens only while something is streaming or a redirect is pending, and the
        // target is not the room already entered. Otherwise this is a cold enter with no RTC
        // pre-join.
        val isWebTriggeredEntry = (streaming || redirectRoomId != null) && enteredRoom?.roomId != roomId
        // The generation is bumped before the RTC call and the launched enter, so any older enter
        // still running bails at its next generation check.
        val generation = ++this.generation
        if (isWebTriggeredEntry) {
            SdkRuntime.requireRtc().enterRoom(
                roomNo = target.roomNo,
                role = 2,
                context = LiveFeedController.CTX_FEED_SWIPE,
            ) { ok ->
                reportSwitchEntered()
                // onBridgeEntered fires even when ok is false; onBridgeEnterError is then invoked
                // as well.
                onBridgeEntered?.invoke()
                if (!ok) onBridgeEnterError?.invoke()
            }
        }
        feedCtl.setPendingIndex(index)
        enterRoomClaimed(target, switchRoom = isWebTriggeredEntry, allowInPlace = false, generation = generation)
    }

    /** Opens a same-profile live room from search; the backend owns room existence. */
    @Suppress("unused")
    fun enterProfileRoom(anchor: PlayerUiModel) {
        val index = feed.indexOfRoom(anchor.roomId)
        // Unlike web entry, a room missing from the feed cache is still entered, built from the
        // anchor.
        val target = if (index >= 0) feed.getRoom(index) else anchor.toFeedRoom()
        // Opening the room that is already entered only resumes it.
        if (phase == RoomKind.ROOM && target.roomId == enteredRoom?.roomId) {
            resume()
            return
        }
        val generation = ++this.generation
        if (index >= 0) feed.setPendingIndex(index)
        enterRoomClaimed(
            room = target,
            switchRoom = streaming || redirectRoomId != null,
            allowInPlace = false,
            generation = generation,
        )
    }

    /**
     * Only an exact true result counts as cleared.
     */
    fun clearRoomTexture(): Boolean = roomTracker.clearRoomTextureIfCurrent() == true

    fun resume() {
        if (phase == RoomKind.ROOM && streaming) {
            // Without an entered room, resume returns before unmuting or notifying.
            roomTracker.playRoom(enteredRoom ?: return, false)
            SdkRuntime.requireRtc().setMuted(false)
            AppLog.i(TAG, "resume room mini-window room=${enteredRoom?.roomId ?: ""}")
            onFeedModeChanged?.invoke(true)
            onSnapshot?.invoke(snapshot())
        }
    }

    fun roomSlot(room: LiveFeedRoom): android.view.View? {
        if (phase != RoomKind.ROOM || !streaming) return null
        // The page is handed out only for the entered room or the pending redirect, and only while
        // streaming in ROOM.
        if (room.roomId != enteredRoom?.roomId && room.roomId != redirectRoomId) return null
        return feed.pager.rootPage()
    }

    fun destroy() {
        AppLog.i(TAG, "destroy")
        // Bumping the generation invalidates every in-flight enter at its next check before
        // teardown starts.
        generation++
        redirectRoomId = null
        if (AudioTestPlayer.isPlaying) AudioTestPlayer.stop()
        roomTracker.stopPlayback()
        // Leaves whichever room the runtime reports active, which may differ from enteredRoom.
        SdkRuntime.snapshot().activeRoomId?.let { SdkRuntime.leaveRoom(it) }
        room = null
        enteredRoom = null
        replacePagerForMode(false)
        onReset?.invoke()
    }

    private fun replacePagerForMode(feedMode: Boolean) {
        onFeedModeChanged?.invoke(feedMode)
    }

    private fun enterRoomClaimed(
        room: LiveFeedRoom,
        switchRoom: Boolean,
        allowInPlace: Boolean,
        generation: Int,
        ticket: SdkRuntime.ImRoomIntentTicket? = null,
    ) {
        mainScope.launch {
            AppLog.i(TAG, "enterRoom room=${room.roomId} switch=$switchRoom allowInPlace=$allowInPlace mode=$phase gen=$generation")
            RtcPerfTrace.logRoomSwitch(
                "coord_enter_start", feed.index, room.roomId,
                selectedRoomId = this@LiveRoomCoordinator.room?.roomId.orEmpty(),
                current = SdkRuntime.requireRtc().currentRoomId.orEmpty(),
                gen = generation,
                selectedList = RtcPerfTrace.formatSelectedList(feed.index, feed.roomIds),
                detail = "switch=$switchRoom allowInPlace=$allowInPlace",
            )
            // Scrolling stays disabled after a successful enter. In this class, only
            // exitToFeedInternal turns it back on.
            withContext(Dispatchers.Main) {
                feed.scrollEnabled = false
                feed.pager.setScrollEnabled(false)
            }
            val primaryVideoReady = roomTracker.isPrimaryPlaying(room)
            feed.trackPoolEvent(
                "coord_enter_pre",
                targetRoomId = room.roomId,
                currentRoomId = this@LiveRoomCoordinator.room?.roomId.orEmpty(),
                detail = "switch=$switchRoom primaryReadyOnTarget=$primaryVideoReady allowInPlace=$allowInPlace gen=$generation",
            )
            // onReset runs before every enter. The feed-mode flip is skipped for switches because
            // the view is already in room mode.
            onReset?.invoke()
            if (!switchRoom) {
                onFeedModeChanged?.invoke(true)
            }

            try {
                // Read before any stop, so it describes the session as it was when this enter
                // started.
                val joinedBeforeEnter = SdkRuntime.requireRtc().currentRoomId == room.roomId && SdkRuntime.requireRtc().sessionLive
                // When the target's primary video is already playing, only the room state is
                // fetched. Stopping, the media gate and refocus are all skipped.
                if (primaryVideoReady) {
                    feed.trackPoolEvent(
                        "coord_session_only",
                        targetRoomId = room.roomId,
                        currentRoomId = this@LiveRoomCoordinator.room?.roomId.orEmpty(),
                        detail = "switch=$switchRoom primaryVideo=${roomTracker.isRoomPlaying(room.roomId)}",
                    )
                    RtcPerfTrace.logCoordSessionOnly(room.roomId, switchRoom)
                    enterSessionOnly(room, generation, switchRoom, ticket)
                    return@launch
                }
                if (switchRoom || phase == RoomKind.ROOM) {
                    cancelPendingJoin()
                    // Each suspension point is followed by a generation check. A newer enter, or
                    // destroy, makes this one return without touching state.
                    if (!isCurrentGeneration(generation, room.roomId)) {
                        logStaleEnter(generation, room.roomId, "before_stop")
                        return@launch
                    }
                    // coord_session_only 已覆盖真正接力；此处冷启动只停整页容器。
                    if (!joinedBeforeEnter && !roomTracker.isRoomReady(room)) {
                        roomTracker.stopPlayback()
                    }
                }
                RtcPerfTrace.markRoomClosed(room.roomId)
                val prepared = withContext(Dispatchers.IO) { fetchRoomState(room) }
                if (!isCurrentGeneration(generation, room.roomId)) {
                    logStaleEnter(generation, room.roomId, "after_fetch")
                    return@launch
                }

                val upgradedInPlace = joinInParallel(generation, ticket, prepared, room.roomId) {
                    roomTracker.tryUpgradeInPlace(room, prepared, allowInPlace)
                } ?: return@launch
                if (!isCurrentGeneration(generation, room.roomId)) {
                    logStaleEnter(generation, room.roomId, "before_apply")
                    return@launch
                }
                applyMediaGate(room.roomId, prepared.liveAccess, prepared.liveAccessResolved)
                withContext(Dispatchers.Main) {
                    feed.focusRoom(room.roomId)
                }
                if (!isCurrentGeneration(generation, room.roomId)) {
                    logStaleEnter(generation, room.roomId, "before_apply_resync")
                    return@launch
                }
                val primaryVideo = roomTracker.isRoomPlaying(room.roomId)
                applyRoomState(room, prepared, switchRoom, upgradedInPlace, primaryVideo)
                feed.trackPoolEvent(
                    "coord_enter_ok",
                    targetRoomId = room.roomId,
                    currentRoomId = prepared.roomId,
                    detail = "switch=$switchRoom upgradedInPlace=$upgradedInPlace",
                )
                RtcPerfTrace.logEnterOk(prepared.roomId, switchRoom, upgradedInPlace)
                RtcPerfTrace.logRoomSwitch(
                    "coord_enter_ok",
                    feed.index,
                    room.roomId,
                    selectedRoomId = prepared.roomId,
                    current = SdkRuntime.requireRtc().currentRoomId.orEmpty(),
                    gen = generation,
                    selectedList = RtcPerfTrace.formatSelectedList(feed.index, feed.roomIds),
                    detail = "switch=$switchRoom upgradedInPlace=$upgradedInPlace im=${prepared.imUserId}",
                )
                AppLog.i(TAG, "ROOM ready room=${prepared.roomId} switch=$switchRoom upgradedInPlace=$upgradedInPlace gen=$generation")
            } catch (e: Throwable) {
                // Cancellation is rethrown so a cancelled enter is not reported as a room error.
                if (e is CancellationException) throw e
                AppLog.e(TAG, "enterRoom failed switch=$switchRoom", e)
                // A stale failure changes nothing. The newer enter owns the state.
                if (!isCurrentGeneration(generation, room.roomId)) {
                    logStaleEnter(generation, room.roomId, "failure")
                    return@launch
                }
                SdkRuntime.leaveRoom(room.roomId)
                redirectRoomId = null
                // The failed room is kept as enteredRoom with phase ROOM and view ERROR, but room
                // is null. The snapshot then reports mode "room" with an empty room id.
                enteredRoom = room
                phase = RoomKind.ROOM
                viewMode = CallbackSnapshot.ERROR
                errorMessage = e.message ?: "enter failed"
                this@LiveRoomCoordinator.room = null
                onFeedModeChanged?.invoke(true)
                // Failures that carry no RoomStateException code report -1.
                val code = (e as? RoomStateException)?.code ?: -1
                // Only these two codes remove the room from the feed. 6018 during a switch also
                // skips past it after listeners are notified.
                if (code == 6002 || code == 6018) {
                    RtcPerfTrace.logRoomError(code, "enter_post_fail", room.roomId, "msg=${errorMessage ?: ""} switch=$switchRoom")
                    withContext(Dispatchers.Main) {
                        feed.dropRoom(room.roomId, code)
                    }
                }
                onSnapshot?.invoke(snapshot())
                RtcPerfTrace.logRoomError(code, "native_notify_h5", room.roomId, "host=${room.hostId} switch=$switchRoom")
                onRoomStateChanged?.invoke(room, errorMessage ?: "enter failed", code, switchRoom)
                onError?.invoke(errorMessage ?: "enter failed")
                if (code == 6018 && switchRoom) {
                    withContext(Dispatchers.Main) {
                        feed.skipRoom(room.roomId, code)
                    }
                }
            }
        }
    }

    private fun exitToFeedInternal(focusCurrentRoom: Boolean, keepPlayback: Boolean) {
        mainScope.launch {
            if (focusCurrentRoom) {
                val roomId = enteredRoom?.roomId ?: feed.room?.roomId ?: ""
                if (roomId.isNotBlank()) {
                    feed.focusRoom(roomId)
                }
            }
            // Any context other than RECOMMEND restores the recommend feed. Playback is then never
            // kept: keepPlayback=true in such a context still stops it.
            val restoreRecommend = feed.feedContext != FeedContext.RECOMMEND
            val effectiveKeep = keepPlayback && !restoreRecommend
            RtcPerfTrace.logEvent("EXIT_TO_FEED room=${enteredRoom?.roomId ?: feed.room?.roomId ?: ""} keepPlayback=$effectiveKeep")
            // Reset the room-switch timing marks.
            RtcPerfTrace.switchStartMs = 0L
            RtcPerfTrace.switchRoomId = ""
            RtcPerfTrace.switchIndex = -1
            RtcPerfTrace.enterAtMs = 0L
            RtcPerfTrace.imJoinAtMs = 0L
            RtcPerfTrace.rtcJoinAtMs = 0L
            RtcPerfTrace.pullStartAtMs = 0L
            RtcPerfTrace.firstFrameAtMs = 0L
            RtcPerfTrace.renderAtMs = 0L
            cancelPendingJoin()
            phase = RoomKind.FEED
            val pager: LiveFeedPager = feed.pager
            pager.selectedRoomId = ""
            pager.selectedHostId = ""
            pager.refresh()
            viewMode = CallbackSnapshot.FEED_PREVIEW
            room = null
            errorMessage = null
            streaming = false
            SdkRuntime.requireRtc().setMuted(true)
            if (restoreRecommend) {
                roomTracker.stopPlayback()
                feed.restoreRecommendFeed(false)
                SdkRuntime.requireRtc().setMuted(true)
            } else if (!effectiveKeep) {
                roomTracker.stopPlayback()
                SdkRuntime.requireRtc().setMuted(true)
            } else {
                // enteredRoom is not cleared on exit, so the kept playback prefers the last
                // entered room over the feed's current one.
                val keptRoom = enteredRoom ?: feed.room
                if (keptRoom != null) {
                    // Playback is reattached to page 1 of the pager and stays muted.
                    roomTracker.attachPlayback(keptRoom, feed.pager.pageView(1), false)
                    SdkRuntime.requireRtc().setMuted(true)
                }
            }
            feed.trackPoolEvent(
                "exit_to_feed",
                targetRoomId = feed.room?.roomId ?: "",
                currentRoomId = "",
                detail = "keepPlayback=$keepPlayback effectiveKeep=$effectiveKeep restoreRecommend=$restoreRecommend",
            )
            onFeedModeChanged?.invoke(false)
            feed.scrollEnabled = true
            feed.pager.setScrollEnabled(true)
            onSnapshot?.invoke(snapshot())
            onExit?.invoke()
            AppLog.i(TAG, "exitToFeed keepPlayback=$keepPlayback")
        }
    }

    private suspend fun enterSessionOnly(
        room: LiveFeedRoom,
        generation: Int,
        switchRoom: Boolean,
        ticket: SdkRuntime.ImRoomIntentTicket?,
    ) {
        val prepared = withContext(Dispatchers.IO) { fetchRoomState(room) }
        if (!isCurrentGeneration(generation, room.roomId)) {
            logStaleEnter(generation, room.roomId, "session_only")
            return
        }
        applyRoomState(room, prepared, switchRoom, false, true)
        val tracker = roomTracker
        // No ticket means there is no enter task to wait on. If primary video is already playing,
        // the gate is not re-applied.
        if (ticket == null || tracker.isPrimaryPlaying(room)) return
        mainScope.launch {
            // A missing task, or one that is not a Boolean deferred, silently skips the gate.
            val enterTask = RoomIntentTasks.get(ticket.enterTaskId) as? CompletableDeferred<Boolean> ?: return@launch
            // Waits at most 1900 ms; a timeout counts the same as a failed enter.
            val ok = withTimeoutOrNull(1900) { enterTask.await() } ?: false
            if (!isCurrentGeneration(generation, room.roomId)) return@launch
            tracker.applyMediaGate(room, listOf(ok), timeoutMs = 250)
        }
    }

    private suspend fun applyMediaGate(
        roomId: String,
        gateLiveAccess: LiveAccessState,
        gateAccessResolved: Boolean,
    ): Boolean {
        // When the feed's current room is not this one, a placeholder with empty strings and zeros
        // carries only the room id into the gate.
        val targetRoom = feed.takeIf { it.room?.roomId == roomId }?.room
            ?: LiveFeedRoom(roomId, "", "", "", 0, "", 0, 0, 0, 0, "", "", "", "", "")
        if (!isCurrentGeneration(generation, roomId)) {
            AppLog.i(TAG, "media late drop room=$roomId streaming=$streaming")
            return false
        }
        roomTracker.applyMediaGate(
            room = targetRoom,
            roomStateLiveAccess = gateLiveAccess,
            roomStateAccessResolved = gateAccessResolved,
        )
        return true
    }

    private fun logStaleEnter(generation: Int, roomId: String, phase: String) {
        RtcPerfTrace.logCoordBail(phase, roomId, generation)
        feed.trackPoolEvent(
            "coord_enter_stale",
            targetRoomId = roomId,
            currentRoomId = feed.room?.roomId.orEmpty(),
            detail = "phase=$phase gen=$generation current=${this.generation}",
        )
    }
}
