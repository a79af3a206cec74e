/*
 * Drives a live container between a scrollable feed of rooms and an entered room, and keeps the
 * pager, RTC media, IM join and H5 state in step while enters overlap. Each enter or exit bumps
 * the shared generation counter. Every suspended stage re-checks its captured generation and the
 * pager's current room through isCurrentGeneration, so work from a superseded enter is dropped and
 * logged instead of applied. An enter fetches the room's enter session off the main thread, then
 * joins RTC and IM, applies the paid-access media gate, and commits phase, view mode and session
 * through applyRoomState. Callback properties report every state change to the native host and H5,
 * and snapshotJson gives H5 a JSON view of the same fields.
 */
package container

import com.zb.live.sdk.feed.LiveFeedController
import com.zb.live.sdk.feed.LiveFeedPager
import app.bridge.SdkRuntime
import logging.AppLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import feed.FeedContext
import feed.LiveFeedRoom
import feed.RtcPerfTrace
import feed.RoomFlagSetter
import live.player.LivePlayer
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope

/** Keeps media and IM gates ordered; native transition may happen before room/list APIs resolve. */
class LiveRoomCoordinator(
    @JvmField
    val feed: LiveFeedController,
    @JvmField val roomTracker: LivePlayer,
) {
    /**
     * Owns the coroutines started by the web, profile, exit and H5 bridge entry points. destroy
     * cancels its children but leaves the scope usable, so later calls can still launch.
     */
    private val mainScope = MainScope()
    /**
     * Set only by onEnterFailed and cleared by exitToFeedInternal. It is shown through
     * currentState and the room-state and error callbacks.
     */
    private var errorMessage: String? = null

    /** Native transition cleanup and main-thread bridge callbacks. */
    var onReset: (() -> Unit)? = null
    /**
     * Receives the snapshotJson object after resume, exitToFeedInternal and onEnterFailed change
     * what H5 should show.
     */
    var onSnapshot: ((JSONObject) -> Unit)? = null
    /**
     * Invoked last by exitToFeedInternal, after the pager is unlocked and the snapshot has been
     * sent.
     */
    var onExit: (() -> Unit)? = null

    /** State for H5 (live_getContainerState). */
    fun snapshot(): LiveContainerSnapshot = currentState()

    /**
     * Builds the JSON that H5 reads. "entering" is true only while a pending room id exists and no
     * enter session has been stored yet. Blank strings stand in for a missing session room or
     * pending id.
     */
    fun snapshotJson(): JSONObject {
        val fs: LiveFeedController? = feed
        return JSONObject().apply {
            put("mode", if (phase == RoomKind.ROOM) "room" else "feed")
            put("viewState", viewMode.label)
            put("feedIndex", feed.currentIndex)
            put("feedCount", feed.rooms.size)
            put("hasMore", fs?.hasMore ?: false)
            put("room", room?.roomId ?: "")
            put("pendingRoomId", pendingRoomId ?: "")
            put("entering", room == null && pendingRoomId != null)
            put("streaming", streaming)
            // The IM state comes from the state machine's manager for the current runtime
            // generation. When that manager is missing, SdkRuntime.replacementState() is used
            // instead.
            put("imLogin", JSONObject(SdkRuntime.stateMap(SdkRuntime.stateMachine.getManager(SdkRuntime.runtimeGeneration.get())?.currentState() ?: SdkRuntime.replacementState())))
            put("audioTestPlaying", AudioTestPlayer.isPlaying)
        }
    }

    /** Gate for JS web clicks: only accept clicks from feed*film or explicit entry. */
    fun shouldAcceptWebEntry(token: Int): Boolean {
        // Maps phase and view mode onto ranks. A click is accepted only when its token is above
        // both ranks.
        val phaseOrder = when (phase) {
            RoomKind.FEED -> 1
            RoomKind.ROOM -> 2
        }
        val wvOrder = when (viewMode) {
            ViewMode.FEED_PREVIEW -> 1
            ViewMode.SWITCHING -> 3
            ViewMode.LIVE_ROOM -> 4
            ViewMode.ERROR,
            ViewMode.ROOM_NONE -> 2
        }
        // Example: in phase ROOM (rank 2) with view mode LIVE_ROOM (rank 4), a token of 4 is
        // rejected and 5 is accepted. In phase FEED with FEED_PREVIEW, both ranks are 1, so a
        // token of 2 already passes.
        val accept = token > wvOrder && token > phaseOrder
        if (!accept) {
            AppLog.i(TAG, "web enter ignored token=$token phase=$phase wvState=$viewMode phaseOrder=$phaseOrder wvOrder=$wvOrder")
        }
        return accept
    }

    /**
     * Enters a room the H5 feed tapped. The room must already be in the feed's cached list,
     * because only its index is aligned and the cached LiveFeedRoom is entered. Blank ids, the
     * room already entered or pending in ROOM phase, and uncached ids all return without bumping
     * the generation.
     */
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
        AppLog.i(TAG, "web enter f room=$roomId phase=$phase redirect=$pendingRoomId")
        // A repeated tap on the room being shown, or on the room still being entered, would
        // otherwise restart the enter and drop the one in flight.
        if (phase == RoomKind.ROOM && (roomId == enteredRoom?.roomId || roomId == pendingRoomId)) {
            AppLog.i(TAG, "web enter ignored same IM room redirect=$pendingRoomId")
            return
        }
        // The uncached branch returns from enterFromWeb itself, not only from the run block.
        val index = feedCtl.rooms.indexOfFirst { it.roomId == roomId }.takeIf { it >= 0 }
            ?: run {
                AppLog.w(TAG, "web enter ignored room not in cache id=$roomId")
                return
            }
        val target = feedCtl.rooms[index]
        // This counts as a switch only while something is already playing or pending, and the
        // target is not the entered room. A first enter from the plain feed takes the non-switch
        // path.
        val isWebTriggeredEntry = (streaming || pendingRoomId != null) && enteredRoom?.roomId != roomId
        // Bumped before any work, so every stage of an earlier enter fails isCurrentGeneration
        // from here on.
        val generation = this.generation.incrementAndGet()
        if (isWebTriggeredEntry) {
            // The bridge is told the switch was entered whatever promoteRoom returns. A false
            // result additionally fires onBridgeEnterError after onBridgeEntered.
            SdkRuntime.rtc.promoteRoom(target.roomId).let { ok ->
                reportSwitchEntered()
                onBridgeEntered?.invoke()
                if (!ok) onBridgeEnterError?.invoke()
            }
        }
        // The pager is aligned before the enter coroutine starts, so its current room already
        // matches the target when the enter's first generation check runs.
        feedCtl.alignPagerTo(index)
        enterRoomClaimed(target, switchRoom = isWebTriggeredEntry, allowInPlace = false, generation = generation)
    }

    /** Opens a same-profile live room from search; the backend owns room existence. */
    @Suppress("unused")
    fun enterProfileRoom(anchor: PlayerUiModel) {
        val index = feed.rooms.indexOfFirst { it.roomId == anchor.roomId }
        val target = if (index >= 0) feed.rooms[index] else anchor.toFeedRoom()
        if (phase == RoomKind.ROOM && target.roomId == enteredRoom?.roomId) {
            resume()
            return
        }
        val generation = this.generation.incrementAndGet()
        if (index >= 0) feed.alignPagerTo(index)
        enterRoomClaimed(
            room = target,
            switchRoom = streaming || pendingRoomId != null,
            allowInPlace = false,
            generation = generation,
        )
    }

    /**
     * Returns true and clears the RTC cover only when the tracker's active room is non-null and
     * equals the entered room. With nothing entered, it returns false.
     */
    fun clearRoomTexture(): Boolean = (roomTracker.activeRoomId != null && roomTracker.activeRoomId == enteredRoom?.roomId).also { if (it) SdkRuntime.rtc.clearCover() }

    /**
     * Acts only in ROOM phase while streaming. The elvis return leaves without unmuting or sending
     * callbacks when no room is entered. Playback goes to the texture of pager page 1.
     */
    fun resume() {
        if (phase == RoomKind.ROOM && streaming) {
            roomTracker.playPreview(enteredRoom ?: return, feed.pager.textureViewAt(1), false)
            SdkRuntime.rtc.setH5Muted(false)
            AppLog.i(TAG, "resume room mini-window room=${enteredRoom?.roomId ?: ""}")
            onFeedModeChanged?.invoke(true)
            onSnapshot?.invoke(snapshotJson())
        }
    }

    /**
     * Hands out pager page 1 only for the entered or pending room in ROOM phase while streaming.
     * Any other room gets null, so callers do not place a second view in that slot.
     */
    fun roomSlot(room: LiveFeedRoom): android.view.View? {
        if (phase != RoomKind.ROOM || !streaming) return null
        if (room.roomId != enteredRoom?.roomId && room.roomId != pendingRoomId) return null
        // Page 1 is the same slot that resume and exitToFeedInternal attach the kept room's
        // texture to.
        return feed.pager.pageViews[1]
    }

    /**
     * Tears the coordinator down to an empty feed state. It stops the audio test player, stops the
     * tracker's playback, and leaves RTC when a channel is joined.
     */
    fun destroy() {
        AppLog.i(TAG, "destroy")
        // Bumped before cancelling, so a stage that is not cancelled in time still sees itself as
        // stale.
        generation.incrementAndGet()
        // This cancels only mainScope children. Jobs started in SdkRuntime.runtimeScope, such as
        // enterJob, are not cancelled here.
        mainScope.coroutineContext.cancelChildren()
        pendingRoomId = null
        if (AudioTestPlayer.isPlaying) AudioTestPlayer.stop()
        roomTracker.stopPlayback()
        // Leaves the channel only when RTC reports a joined room id.
        SdkRuntime.rtc.joinedRoomId?.let { SdkRuntime.rtc.leaveChannel() }
        room = null
        enteredRoom = null
        replacePagerForMode(false)
        onReset?.invoke()
    }

    /** Drops the IM join still pending for the previous room. */
    private fun cancelPendingJoin() {
        chatJob?.cancel()
        chatJob = null
    }

    private fun reportSwitchEntered() {
        AppLog.i(TAG, "web switch entered gen=${generation.get()}")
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
        // Runs the full enter for one room. The steps are: lock the pager, take the session-only
        // path when the target's primary video already plays, otherwise stop cold playback, fetch
        // the session, start RTC and IM, gate media, select the room in the pager and commit
        // state. Each await is followed by a generation check.
        mainScope.launch {
            AppLog.i(TAG, "enterRoom room=${room.roomId} switch=$switchRoom allowInPlace=$allowInPlace mode=$phase gen=$generation")
            // (phase, idx, targetRoomId, sessionRoomId, rtcRoomId, gen, selectedList, extra)
            RtcPerfTrace.logRoomSwitch(
                "coord_enter_start", feed.currentIndex, room.roomId,
                this@LiveRoomCoordinator.room?.roomId.orEmpty(),
                SdkRuntime.rtc.joinedRoomId.orEmpty(),
                generation,
                RtcPerfTrace.formatSelectedList(feed.currentIndex, ArrayList(feed.roomIds())),
                "switch=$switchRoom allowInPlace=$allowInPlace",
            )
            // Scrolling stays disabled until applyRoomState or exitToFeedInternal enables it
            // again. A stale return between those points leaves it locked until the next enter or
            // exit.
            withContext(Dispatchers.Main) {
                feed.navigable = false
                feed.pager.setScrollEnabled(false)
            }
            // Read once before any await. It picks the path for the whole enter even if playback
            // changes later.
            val primaryVideoReady = LivePlayer.isPrimaryPlaying(room)
            feed.trackPoolEvent(
                "coord_enter_pre",
                targetRoomId = room.roomId,
                sessionRoomId = this@LiveRoomCoordinator.room?.roomId.orEmpty(),
                extra = "switch=$switchRoom primaryReadyOnTarget=$primaryVideoReady allowInPlace=$allowInPlace gen=$generation",
            )
            // For a non-switch enter, the host is told to enter feed mode right after the reset.
            onReset?.invoke()
            if (!switchRoom) {
                onFeedModeChanged?.invoke(true)
            }

            try {
                // Sampled before stopPlayback, so a room whose RTC channel is already joined keeps
                // its playback.
                val joinedBeforeEnter = SdkRuntime.rtc.joinedRoomId == room.roomId && SdkRuntime.rtc.joined
                if (primaryVideoReady) {
                    feed.trackPoolEvent(
                        "coord_session_only",
                        targetRoomId = room.roomId,
                        sessionRoomId = this@LiveRoomCoordinator.room?.roomId.orEmpty(),
                        extra = "switch=$switchRoom primaryVideo=${LivePlayer.isRoomPlaying(room.roomId)}",
                    )
                    RtcPerfTrace.logCoordSessionOnly(room.roomId, switchRoom)
                    enterSessionOnlyWithGate(room, generation, switchRoom, ticket)
                    return@launch
                }
                // Leaving a room, or switching from one, drops the previous room's pending IM join
                // before the new one is started.
                if (switchRoom || phase == RoomKind.ROOM) {
                    cancelPendingJoin()
                    if (!isCurrentGeneration(generation, room.roomId)) {
                        logStaleEnter(generation, room.roomId, "before_stop")
                        return@launch
                    }
                    // coord_session_only 已覆盖真正接力；此处冷启动只停整页容器。
                    if (!joinedBeforeEnter && !LivePlayer.isRoomReady(room)) {
                        roomTracker.stopPlayback()
                    }
                }
                RtcPerfTrace.logEnterPostStart(room.roomId)
                // The session lookup runs on the IO dispatcher. Its result is checked again
                // afterwards, because the user may have moved on while it ran.
                val prepared = withContext(Dispatchers.IO) { EnteredSessionLookupJob(this@LiveRoomCoordinator, room).run() }
                if (!isCurrentGeneration(generation, room.roomId)) {
                    logStaleEnter(generation, room.roomId, "after_fetch")
                    return@launch
                }

                // Without a ticket from the caller, this enter takes its own IM room intent.
                val joinTicket = ticket ?: SdkRuntime.beginRoomIntent(room.roomId).also { joinToken = it }
                // A caller-supplied ticket is used as is. Otherwise a new room intent is started
                // and stored in joinToken, so resumeCurrentRoomChat and connectActivatedChat can
                // reuse it. A null result from runRtcAndImParallel ends this enter with no state
                // applied.
                val upgradedInPlace = runRtcAndImParallel(prepared, generation, room.roomId, joinTicket) {
                    UpgradeRoomCoordinator(prepared, this@LiveRoomCoordinator, room, allowInPlace)()
                } ?: return@launch
                if (!isCurrentGeneration(generation, room.roomId)) {
                    logStaleEnter(generation, room.roomId, "before_apply")
                    return@launch
                }
                // The media gate is applied before the pager selects the room and before the room
                // state is committed.
                applyMediaGate(room.roomId, prepared.liveAccess, prepared.liveAccessResolved)
                // Selecting the room can move the pager, so the generation and pager check is
                // repeated before committing.
                withContext(Dispatchers.Main) {
                    feed.selectRoom(room.roomId)
                }
                if (!isCurrentGeneration(generation, room.roomId)) {
                    logStaleEnter(generation, room.roomId, "before_apply_resync")
                    return@launch
                }
                // The playing flag decides in applyRoomState whether covers are hidden or a blank
                // cover is shown.
                val primaryVideo = LivePlayer.isRoomPlaying(room.roomId)
                applyRoomState(room, prepared, switchRoom, upgradedInPlace, primaryVideo)
                feed.trackPoolEvent(
                    "coord_enter_ok",
                    targetRoomId = room.roomId,
                    sessionRoomId = prepared.roomId,
                    extra = "switch=$switchRoom upgradedInPlace=$upgradedInPlace",
                )
                RtcPerfTrace.logCoordEnter(prepared.roomId, switchRoom, upgradedInPlace)
                RtcPerfTrace.logRoomSwitch(
                    "coord_enter_ok",
                    feed.currentIndex,
                    room.roomId,
                    prepared.roomId,
                    SdkRuntime.rtc.joinedRoomId.orEmpty(),
                    generation,
                    RtcPerfTrace.formatSelectedList(feed.currentIndex, ArrayList(feed.roomIds())),
                    "switch=$switchRoom upgradedInPlace=$upgradedInPlace im=${prepared.imUserId}",
                )
                AppLog.i(TAG, "ROOM ready room=${prepared.roomId} switch=$switchRoom upgradedInPlace=$upgradedInPlace gen=$generation")
            } catch (e: Throwable) {
                // Cancellation is rethrown so that a superseded enter never goes through
                // onEnterFailed or reaches the error UI.
                if (e is CancellationException) throw e
                onEnterFailed(room, switchRoom, generation, e)
            }
        }
    }

    /**
     * Moves back to feed mode inside mainScope. It optionally re-focuses the pager on the entered
     * or current room, resets the perf-trace marks, clears room state, and then decides what
     * happens to playback.
     */
    private fun exitToFeedInternal(focusCurrentRoom: Boolean, keepPlayback: Boolean) {
        mainScope.launch {
            if (focusCurrentRoom) {
                val roomId = enteredRoom?.roomId ?: feed.getCurrentRoom()?.roomId ?: ""
                if (roomId.isNotBlank()) {
                    feed.selectRoom(roomId)
                }
            }
            // Any feed context other than RECOMMEND is restored to the recommend list, and
            // playback cannot be kept in that case.
            val restoreRecommend = feed.context != FeedContext.RECOMMEND
            // Example: with keepPlayback true in the RECOMMEND context, effectiveKeep is true and
            // the kept room's view moves to page 1. The same call from any other context gives
            // false, so playback is stopped.
            val effectiveKeep = keepPlayback && !restoreRecommend
            RtcPerfTrace.log("EXIT_TO_FEED room=${enteredRoom?.roomId ?: feed.getCurrentRoom()?.roomId ?: ""} keepPlayback=$effectiveKeep")
            // Reset the room-switch timing marks.
            RtcPerfTrace.currentRoom = ""
            RtcPerfTrace.index = -1
            RtcPerfTrace.enterTimeMs = 0L
            RtcPerfTrace.joinTimeMs = 0L
            RtcPerfTrace.preloadTimeMs = 0L
            RtcPerfTrace.firstFrameTimeMs = 0L
            cancelPendingJoin()
            // Phase and pager keys are reset before the playback branch, so views attached below
            // are laid out as feed pages.
            phase = RoomKind.FEED
            val pager: LiveFeedPager = feed.pager
            pager.centerKey = ""
            pager.pendingKey = ""
            pager.applyPageStates()
            viewMode = ViewMode.FEED_PREVIEW
            room = null
            errorMessage = null
            streaming = false
            SdkRuntime.rtc.setH5Muted(true)
            // All three branches keep H5 audio muted. Only the keep branch leaves the player
            // running.
            if (restoreRecommend) {
                roomTracker.stopPlayback()
                feed.restoreRecommendNav(false)
                SdkRuntime.rtc.setH5Muted(true)
            } else if (!effectiveKeep) {
                roomTracker.stopPlayback()
                SdkRuntime.rtc.setH5Muted(true)
            } else {
                val keptRoom = enteredRoom ?: feed.getCurrentRoom()
                if (keptRoom != null) {
                    LivePlayer.attachView(keptRoom, feed.pager.textureViewAt(1))
                    SdkRuntime.rtc.setH5Muted(true)
                }
            }
            feed.trackPoolEvent(
                "exit_to_feed",
                targetRoomId = feed.getCurrentRoom()?.roomId ?: "",
                sessionRoomId = "",
                extra = "keepPlayback=$keepPlayback effectiveKeep=$effectiveKeep restoreRecommend=$restoreRecommend",
            )
            // Unlocks the pager after the view has switched, undoing the lock that
            // enterRoomClaimed set.
            onFeedModeChanged?.invoke(false)
            feed.navigable = true
            feed.pager.setScrollEnabled(true)
            onSnapshot?.invoke(snapshotJson())
            onExit?.invoke()
            AppLog.i(TAG, "exitToFeed keepPlayback=$keepPlayback")
        }
    }

    /** Reports a failed enter; 6002/6018 also take the room off the feed. */
    private suspend fun onEnterFailed(room: LiveFeedRoom, switchRoom: Boolean, generation: Int, e: Throwable) {
        AppLog.e(TAG, "enterRoom failed switch=$switchRoom", e)
        // A failure from a superseded enter is logged and otherwise ignored, so it cannot
        // overwrite a newer room's state.
        if (!isCurrentGeneration(generation, room.roomId)) {
            logStaleEnter(generation, room.roomId, "failure")
            return
        }
        // The failed room is still recorded as entered, in ROOM phase with ERROR view mode and no
        // session. isCurrentRoom is therefore false and the same room can be entered again.
        SdkRuntime.rtc.leaveChannel()
        pendingRoomId = null
        enteredRoom = room
        phase = RoomKind.ROOM
        viewMode = ViewMode.ERROR
        errorMessage = e.message ?: "enter failed"
        this@LiveRoomCoordinator.room = null
        onFeedModeChanged?.invoke(true)
        // Non-RoomStateException failures get code -1 and skip both special cases below.
        val code = (e as? RoomStateException)?.code ?: -1
        if (code == 6002 || code == 6018) {
            RtcPerfTrace.logRoomClosed(code, "enter_post_fail", room.roomId, "msg=${errorMessage ?: ""} switch=$switchRoom")
            withContext(Dispatchers.Main) {
                // Leaves RTC, stops playback, marks a 6002 room closed and reselects it.
                RtcStopReporter(room, code, this@LiveRoomCoordinator)()
            }
        }
        // H5 gets the error snapshot before the room-state and error callbacks fire.
        onSnapshot?.invoke(snapshotJson())
        RtcPerfTrace.logRoomClosed(code, "native_notify_h5", room.roomId, "host=${room.hostUid} switch=$switchRoom")
        onRoomStateChanged?.invoke(room, errorMessage ?: "enter failed", code, switchRoom)
        onError?.invoke(errorMessage ?: "enter failed")
        // Only code 6018 during a switch moves on. A 6018 from a plain enter stays on the error
        // page.
        if (code == 6018 && switchRoom) {
            withContext(Dispatchers.Main) {
                // Moves on to the next room when there is one.
                KickNextReporter(this@LiveRoomCoordinator, room, code)()
            }
        }
    }

    private suspend fun enterSessionOnlyWithGate(
        room: LiveFeedRoom,
        generation: Int,
        switchRoom: Boolean,
        ticket: SdkRuntime.ImRoomIntentTicket?,
    ) {
        // The session-only path still fetches the enter session but performs no RTC or IM start of
        // its own here.
        val prepared = withContext(Dispatchers.IO) { EnteredSessionLookupJob(this@LiveRoomCoordinator, room).run() }
        if (!isCurrentGeneration(generation, room.roomId)) {
            logStaleEnter(generation, room.roomId, "session_only")
            return
        }
        // The room is committed as not streaming but playing, so covers are hidden instead of
        // blanked.
        applyRoomState(room, prepared, switchRoom, false, true)
        val tracker = roomTracker
        // With no ticket, or once the primary video plays, the media gate is never applied on this
        // path.
        if (ticket == null || LivePlayer.isPrimaryPlaying(room)) return
        mainScope.launch {
            // The deferred for this ticket's join version is awaited. When it is missing or of
            // another type, the gate is skipped.
            val enterTask = RoomIntentTasks.get(ticket.joinVersion) as? CompletableDeferred<Boolean> ?: return@launch
            // Example: if the join has not completed after 1900 ms, ok is false. The gate is then
            // called unresolved and changes nothing.
            val ok = withTimeoutOrNull(1900) { enterTask.await() } ?: false
            if (!isCurrentGeneration(generation, room.roomId)) return@launch
            applyMediaGate(room.roomId, prepared.liveAccess, ok && prepared.liveAccessResolved)
        }
    }

    /**
     * Returns false when the room is no longer current and true otherwise, including when an
     * unresolved state makes no change.
     */
    private suspend fun applyMediaGate(
        roomId: String,
        gateLiveAccess: LiveAccessState,
        gateAccessResolved: Boolean,
    ): Boolean {
        // The placeholder room built from roomId alone is only used for its id below.
        val targetRoom = feed.getCurrentRoom()?.takeIf { it.roomId == roomId }
            ?: LiveFeedRoom(roomId, "", "", "", "", 0, "", "", 0, 0L, 0L, false, 0, "", 0)
        // The generation passed is the current one, so this check mostly turns on the pager: a
        // pager centred on another room drops the gate.
        if (!isCurrentGeneration(generation.get(), roomId)) {
            AppLog.i(TAG, "media late drop room=$roomId streaming=$streaming")
            return false
        }
        // An unresolved access state leaves the gates as they are.
        if (gateAccessResolved) {
            // The gate runs on Main because it changes pager and view state.
            withContext(Dispatchers.Main) { ApplyMediaGateCoroutine(gateLiveAccess, this@LiveRoomCoordinator, targetRoom.roomId)() }
        }
        return true
    }

    /**
     * These fields are volatile because they are read from IO and runtime-scope coroutines and
     * written on Main.
     */
    @JvmField @Volatile var phase: RoomKind = RoomKind.FEED
    @JvmField @Volatile var viewMode: ViewMode = ViewMode.FEED_PREVIEW
    @JvmField @Volatile var enteredRoom: LiveFeedRoom? = null
    /**
     * Holds the enter session from the server. It is null in feed mode and after a failed enter,
     * while enteredRoom may still hold the room.
     */
    @JvmField @Volatile var room: LiveEnterSession? = null
    /**
     * The IM room-intent ticket of the current enter. It is cleared on exit, and
     * connectActivatedChat requires it to be set.
     */
    @JvmField @Volatile var joinToken: SdkRuntime.ImRoomIntentTicket? = null
    /**
     * True when the room was entered with streaming active. Several entry points only act while it
     * is set.
     */
    @Volatile var streaming: Boolean = false
    @JvmField
    var enterJob: Job? = null
    /**
     * Cancelled by cancelPendingJoin, resetToFeed and exitToFeed.
     */
    var chatJob: Job? = null
    @JvmField
    var resumeJob: Job? = null
    /**
     * Every new enter, exit, reset and destroy increments this counter. In-flight stages compare
     * the value they captured with it.
     */
    @JvmField
    val generation = AtomicInteger(0)

    /**
     * Cleared at the start of launchEnter, by a failed enter, by applyRoomState and on reset. A
     * non-null value with no session makes snapshotJson report "entering".
     */
    @Volatile
    var pendingRoomId: String? = null

    /**
     * Receives currentState after applyRoomState and after exitToFeed's reset.
     */
    var onStateChanged: ((LiveContainerSnapshot) -> Unit)? = null
    var onFeedEnter: ((LiveFeedRoom, LiveEnterSession) -> Unit)? = null
    var onLiveEnter: ((LiveFeedRoom, LiveEnterSession) -> Unit)? = null
    var onRoomStateChanged: ((LiveFeedRoom, String, Int, Boolean) -> Unit)? = null
    var onBackToFeed: (() -> Unit)? = null
    @JvmField
    var onError: ((String) -> Unit)? = null
    var onFeedModeChanged: ((Boolean) -> Unit)? = null
    var onSessionEnded: (() -> Unit)? = null

    /**
     * Runs the enter used by enterRoom and launchEnter. It fetches the enter session itself, then
     * stages it on Main while RTC and IM start in parallel, applies the access gate, re-centres
     * the pager, and commits with streaming set to true. A throw reaches launchEnter's handler.
     */
    suspend fun enterSessionOnly(room: LiveFeedRoom, gen: Int, switch: Boolean, joinToken: SdkRuntime.ImRoomIntentTicket) {
        AppLog.info("LiveRoomCoord", "enterRoom sessionOnly room=${room.roomId} switch=$switch gen=$gen")
        // Captured before the view is detached, so it reflects playback at the moment of entry.
        val streamingAtEnter = LivePlayer.isPrimaryPlaying(room)
        // The texture is released only by a post to the main handler, so it may still be attached
        // when the fetch below starts.
        detachViewSafe()
        if (!isCurrentGeneration(gen, room.roomId)) {
            logStaleEnter(gen, room.roomId, "session_only_before_fetch")
            return
        }

        // A response without a data object becomes an IllegalStateException here, which
        // onEnterFailed reports with code -1.
        val session = withContext(Dispatchers.IO) { checkNotNull(requestEnterRoom(room)) }
        if (!isCurrentGeneration(gen, room.roomId)) {
            logStaleEnter(gen, room.roomId, "session_only_after_fetch")
            return
        }
        // Stages the fetched session while IM joins in parallel.
        val stageSession: suspend CoroutineScope.() -> Unit = {
            enteredRoom = room
            this@LiveRoomCoordinator.room = session
            streaming = streamingAtEnter
        }
        // coroutineScope returns only after the staging, RTC and IM work have all finished. A
        // stale generation returns null and ends the enter once the already started staging
        // completes.
        coroutineScope {
            val staging = launch(Dispatchers.Main, block = stageSession)
            // The staging coroutine has already been launched when this check runs, so a stale
            // return still writes the fetched session.
            if (!isCurrentGeneration(gen, room.roomId)) return@coroutineScope null
            // RTC alongside IM: the enter response's token renews the stream already joined for
            // this room, or else joins it.
            launch(Dispatchers.Main) {
                // When renewing the token does not return true, the room is joined through
                // UpgradeRoomCoordinator with in-place upgrade allowed.
                if (RenewEnterTokenBlock(session, this@LiveRoomCoordinator, room, null, true).invokeSuspend(Unit) != true) {
                    UpgradeRoomCoordinator(session, this@LiveRoomCoordinator, room, true)()
                }
            }
            // The IM join runs on the caller's dispatcher, concurrently with the two Main
            // children.
            joinIm(session, gen, room.roomId, joinToken)
            // Waiting here makes sure the session is stored before joinIm's result is acted on.
            staging.join()
            true
        } ?: return
        if (!isCurrentGeneration(gen, room.roomId)) {
            logStaleEnter(gen, room.roomId, "session_only_before_apply")
            return
        }
        // Here the gate is committed only when the response carried live_access.
        applyLiveAccessMediaGate(room.roomId, session.liveAccess, session.liveAccessResolved)

        withContext(Dispatchers.Main) {
            if (feed.getCurrentRoom()?.roomId != room.roomId) feed.selectRoom(room.roomId)
        }

        if (!isCurrentGeneration(gen, room.roomId)) {
            logStaleEnter(gen, room.roomId, "session_only_resync")
            return
        }

        // The room is committed as streaming, and the playing flag is read fresh after RTC has
        // started.
        applyRoomState(room, session, switch, true, LivePlayer.isPrimaryPlaying(room))
        feed.trackPoolEvent("coord_session_only_ok", room.roomId, session.roomId, "switch=$switch streamingAtEnter=$streamingAtEnter")
        RtcPerfTrace.logCoordEnter(session.roomId, switch, true)
        AppLog.info("LiveRoomCoord", "ROOM sessionOnly ready room=${session.roomId} switch=$switch gen=$gen")
    }

    /**
     * Calls the enter endpoint through the auth proxy and builds a LiveEnterSession from the
     * response. Throws on any failure, and returns null when data is absent. Every field reads
     * snake_case first and falls back to camelCase or the feed room's values.
     */
    internal fun requestEnterRoom(room: LiveFeedRoom): LiveEnterSession? {
        val response = SdkRuntime.auth.proxyHttp(
            "POST",
            "/room/api/v1/rooms/${room.roomId}/enter",
            null,
            JSONObject(),
        )
        // A missing code reads as -1 and is a failure. A missing _httpStatus is taken as 200.
        val code = response.optInt("code", -1)
        val httpStatus = response.optInt("_httpStatus", 200)
        val roomId = room.roomId
        // Example: code 0 with _httpStatus 503 throws RoomStateException(503). Code 6002 throws
        // with 6002 after its closed-room trace.
        if (code != 0 || httpStatus !in 200..299) {
            val msg = response.optString("message").ifBlank { "enter failed code=$code" }
            if (code == 6002) {
                RtcPerfTrace.logRoomClosed(code, "enter_api_reject", roomId, "msg=$msg")
            }
            throw RoomStateException(if (code == 0) httpStatus else code, msg)
        }
        // A successful response without a data object yields null.
        val data = response.optJSONObject("data") ?: return null
        // Non-positive or missing room_id values fall back to the feed room's id.
        val rid = data.optLong("room_id", 0L).takeIf { it > 0 }?.toString() ?: roomId
        val im = data.optJSONObject("im")
        val accessJson = data.optJSONObject("live_access")
        // Without a live_access object, the defaults of LiveAccessState are used.
        val liveAccess = if (accessJson == null) {
            LiveAccessState()
        } else {
            // Only "paid" is kept; any other mode counts as free.
            val mode = accessJson.optString("access_mode", accessJson.optString("accessMode", "free"))
                .takeIf { it == "paid" } ?: "free"
            // When "allowed" is absent, a free room counts as allowed and a paid room does not.
            // final_allowed, then finalAllowed, override it, and otherwise it repeats allowed.
            val allowed = if (accessJson.has("allowed")) accessJson.optBoolean("allowed") else mode == "free"
            val offer = accessJson.optJSONObject("offer")
            LiveAccessState(
                mode,
                allowed,
                if (accessJson.has("final_allowed")) {
                    accessJson.optBoolean("final_allowed")
                } else if (accessJson.has("finalAllowed")) {
                    accessJson.optBoolean("finalAllowed")
                } else {
                    allowed
                },
                accessJson.optBoolean("entitled", false),
                accessJson.optBoolean("permanent", false),
                accessJson.optLong("entitlement_expire_at", accessJson.optLong("entitlementExpireAt", 0L)),
                accessJson.optBoolean("ticket_exempt", accessJson.optBoolean("ticketExempt", false)),
                accessJson.optInt("daily_free_sec", accessJson.optInt("dailyFreeSec", 0)),
                accessJson.optInt("used_sec", accessJson.optInt("usedSec", 0)),
                accessJson.optInt("remaining_sec", accessJson.optInt("remainingSec", 0)),
                accessJson.optString("reason", ""),
                accessJson.optString("next_action", accessJson.optString("nextAction", "none")),
                LiveAccessOffer(
                    if (offer != null) offer.optLong("price_minor", offer.optLong("priceMinor", 0L)) else 0L,
                    (if (offer != null) offer.optString("currency", "CNY") else null) ?: "CNY",
                    if (offer != null) offer.optInt("duration_days", offer.optInt("durationDays", 0)) else 0,
                    (if (offer != null) offer.optString("duration_text", offer.optString("durationText", "")) else null) ?: "",
                ),
            )
        }
        // Blank channel and token fall back to the feed room's values. The host uid takes the
        // first positive of rtc_host_uid and host_rtc_uid, and is otherwise 0.
        return LiveEnterSession(
            rid,
            data.optLong("session_id", 0L),
            data.optString("rtc_channel").ifBlank { room.rtcChannel },
            data.optString("rtc_token").ifBlank { room.rtcToken },
            data.optInt("rtc_token_uid", room.rtcUid),
            JsonIntParser.optIntLenient(data, "rtc_host_uid").takeIf { it > 0 }
                ?: JsonIntParser.optIntLenient(data, "host_rtc_uid").takeIf { it > 0 } ?: 0,
            data.optString("im_group_id").ifBlank {
                // The IM channel is the first non-blank of im_group_id, im_channel and
                // im.chatroom_id. Only when no chat object exists does it fall back to the room
                // id, and otherwise it is left empty.
                data.optString("im_channel").ifBlank {
                    im?.optString("chatroom_id").orEmpty().ifBlank {
                        if (data.optJSONObject("chat") == null) rid else ""
                    }
                }
            },
            data.optString("im_app_key").ifBlank { data.optString("appkey") }
                .ifBlank { data.optString("app_key") }
                .ifBlank { im?.optString("appkey").orEmpty() }
                .ifBlank { im?.optString("app_key").orEmpty() },
            // A literal "null" value counts as missing.
            data.opt("im_user_id")?.toString()?.takeIf { it != "null" }.orEmpty()
                .ifBlank { data.opt("userId")?.toString()?.takeIf { it != "null" }.orEmpty() }
                .ifBlank { data.opt("user_id")?.toString()?.takeIf { it != "null" }.orEmpty() }
                .ifBlank { im?.opt("userId")?.toString()?.takeIf { it != "null" }.orEmpty() }
                .ifBlank { im?.opt("user_id")?.toString()?.takeIf { it != "null" }.orEmpty() },
            data.optString("im_token").ifBlank { im?.optString("token").orEmpty() },
            im?.optLong("expire_at", 0L) ?: 0L,
            RoomChatState.RoomChatStateFactory.parse(data.optJSONObject("chat")),
            data.optLong("token_expire_at", 0L),
            data.optInt("online_count", 0),
            data.optLong("playback_session_id", 0L),
            liveAccess,
            data.has("live_access") && !data.isNull("live_access"),
        )
    }

    /**
     * Replaces the feed list on Main and enters the requested room. When the id is not in
     * prefetched, the list is still replaced but nothing is entered.
     */
    internal fun startEnterFlow(roomId: String, fromPage: FeedContext, prefetched: ArrayList<LiveFeedRoom>, index: Int, forceChat: Boolean) {
        SdkRuntime.runtimeScope.launch(Dispatchers.Main) {
            feed.context = fromPage
            feed.replaceRooms(index, prefetched)
            val room = prefetched.firstOrNull { it.roomId == roomId } ?: return@launch
            // forceChat is passed as fromFeed, so a forced start skips the already-in-room check
            // in canStartEnter.
            enterRoom(room, forceChat, false)
        }
    }

    /**
     * commitMedia is false when live_access was missing from the response, and then only a warning
     * is logged.
     */
    suspend fun applyLiveAccessMediaGate(roomId: String, access: LiveAccessState, commitMedia: Boolean) {
        if (!commitMedia) {
            AppLog.warn("LiveRoomCoord", "ROOM access media gate unresolved room=$roomId", null)
            return
        }
        withContext(Dispatchers.Main) {
            // The room flag is set before the gate runs, and it blocks the room exactly when
            // finalAllowed is false.
            RoomFlagSetter(feed).invoke(roomId, !access.finalAllowed)
            ApplyMediaGateCoroutine(access, this@LiveRoomCoordinator, roomId)()
        }
        AppLog.info("LiveRoomCoord", "ROOM access media gate room=$roomId blocked=${!access.finalAllowed} action=${access.nextAction}")
    }

    /**
     * Throws IllegalStateException when the SDK config is missing. The seamlessEnter-disabled
     * error is delivered asynchronously, after this returns false.
     */
    fun canStartEnter(roomId: String, forceChat: Boolean): Boolean {
        val config = checkNotNull(SdkRuntime.liveConfig) { "LiveSDK is not initialized" }
        if (!config.seamlessEnter) {
            SdkRuntime.runtimeScope.launch { onError?.invoke("seamlessEnter disabled") }
            return false
        }
        // Matches only the fully entered live room (see isCurrentRoom), so retrying after an error
        // or while an enter is in progress is allowed.
        if (!forceChat && isCurrentRoom(roomId)) {
            AppLog.info("LiveRoomCoord", "enterRoom ignored — already in room=$roomId")
            RtcPerfTrace.logCoordEnterDropped(roomId, "already_in_room")
            return false
        }
        return true
    }

    /**
     * Commits an entered room and unlocks the pager. Callbacks fire in this order: onStateChanged,
     * then onLiveEnter for a switch or onFeedEnter otherwise, then onFeedModeChanged with the
     * inverse of playing.
     */
    fun applyRoomState(room: LiveFeedRoom, session: LiveEnterSession, switch: Boolean, streaming: Boolean, playing: Boolean) {
        this.streaming = streaming
        enteredRoom = room
        this.room = session
        phase = RoomKind.ROOM
        viewMode = ViewMode.LIVE_ROOM
        pendingRoomId = null
        // The pager is re-centred only when it shows another room, so an already centred room is
        // not reselected.
        if (feed.getCurrentRoom()?.roomId != room.roomId) feed.selectRoom(room.roomId)
        feed.navigable = true
        feed.pager.setScrollEnabled(true)
        onStateChanged?.invoke(currentState())
        if (switch) onLiveEnter?.invoke(room, session) else onFeedEnter?.invoke(room, session)
        onFeedModeChanged?.invoke(!playing)
        // Covers are hidden only if the pager is still on this room. A room that is not playing
        // gets a blank cover instead.
        if (playing) {
            if (feed.getCurrentRoom()?.roomId == room.roomId) feed.setKeepCoversVisible(false)
        } else {
            feed.showBlankCover(room.roomId)
        }
    }

    /**
     * Swaps the stored session for one carrying the activated chat state, then starts IM with it.
     * Throws when no session or join ticket is stored. The join proceeds only while the account
     * version and generation captured here are still current.
     */
    suspend fun connectActivatedChat(session: JSONObject): Boolean {
        val authVersion = SdkRuntime.auth.accountVersion
        // Session, generation and ticket are read and replaced together on Main, so no other
        // Main-thread change can land between them.
        val (entered, gen, token) = withContext(Dispatchers.Main) {
            // Refresh the current session with the activated chat state.
            val current = checkNotNull(room)
            // Mask copies every field but chat.
            val activated = LiveEnterSession.copy(current, 0L, "", "", "", "", 0L, RoomChatState.RoomChatStateFactory.parse(session), 0L, 129023)
            room = activated
            Triple(activated, generation.get(), checkNotNull(joinToken))
        }
        return SdkRuntime.startImAfterRoomEnter(
            token,
            entered.imAppKey,
            entered.imUserId,
            entered.imToken,
            entered.imExpireAt.toInt(),
            entered.imChannel,
        ) {
            // Re-checked by startImAfterRoomEnter, so a logout or a newer enter while IM connects
            // cancels this join.
            SdkRuntime.auth.accountVersion == authVersion && isCurrentGeneration(gen, entered.roomId)
        }
    }

    companion object {
        private const val TAG = "LiveRoomCoord"

        /**
         * Posts a null primary texture to the RTC main handler. runCatching covers only getting
         * the host and posting, not the posted work, which runs later.
         */
        @JvmStatic
        fun detachViewSafe() {
            runCatching {
                val host = SdkRuntime.rtc
                host.mainHandler.post { host.setPrimaryTexture(null) }
            }
        }

        private object JsonIntParser {
            /**
             * Reads a non-negative Int from a JSON value that may be a number or a numeric string.
             * Missing, null, negative, fractional strings and values above Int.MAX_VALUE give 0.
             */
            fun optIntLenient(obj: JSONObject, key: String): Int {
                if (!obj.has(key) || obj.isNull(key)) return 0
                // Examples: "42" gives 42, "-1" gives 0, 3000000000 gives 0, and 12.9 truncates to
                // 12.
                return when (val raw = obj.opt(key)) {
                    is Int -> raw
                    is Long -> raw.takeIf { it in 0..Int.MAX_VALUE }?.toInt() ?: 0
                    is Number -> raw.toLong().takeIf { it in 0..Int.MAX_VALUE }?.toInt() ?: 0
                    is String -> raw.toLongOrNull()?.takeIf { it in 0..Int.MAX_VALUE }?.toInt() ?: 0
                    else -> 0
                }
            }
        }
    }

    /**
     * Returns the coordinator to feed mode synchronously. It drops the room intent and ticket,
     * bumps the generation and cancels all three jobs. enteredRoom, streaming and errorMessage are
     * left as they are.
     */
    fun resetToFeed() {
        // The intent is cleared for the entered room, or else for the pager's room, or else for a
        // blank id.
        SdkRuntime.clearRoomIntent(enteredRoom?.roomId ?: feed.getCurrentRoom()?.roomId.orEmpty())
        joinToken = null
        generation.incrementAndGet()
        chatJob?.cancel()
        chatJob = null
        enterJob?.cancel()
        enterJob = null
        resumeJob?.cancel()
        resumeJob = null
        // The texture is detached only through the posted main-handler call, so it may outlive
        // this method briefly.
        detachViewSafe()
        phase = RoomKind.FEED
        val pager = feed.pager
        pager.centerKey = ""
        pager.pendingKey = ""
        pager.applyPageStates()
        viewMode = ViewMode.FEED_PREVIEW
        room = null
        pendingRoomId = null
    }

    /**
     * Reports a dropped enter stage to the feed pool tracker, the log and both perf traces. The
     * captured and current generations are included for comparison.
     */
    fun logStaleEnter(gen: Int, roomId: String, stage: String) {
        feed.trackPoolEvent(
            "coord_enter_stale",
            targetRoomId = roomId,
            sessionRoomId = feed.getCurrentRoom()?.roomId.orEmpty(),
            extra = "phase=$stage gen=$gen current=${this.generation.get()}",
        )
        AppLog.info("LiveRoomCoord", "drop stale enter gen=$gen room=$roomId stage=$stage pager=${feed.getCurrentRoom()?.roomId}")
        RtcPerfTrace.logCoordEnterDropped(roomId, stage)
        RtcPerfTrace.logRoomSwitch(
            "coord_enter_stale",
            feed.currentIndex,
            roomId,
            room?.roomId.orEmpty(),
            SdkRuntime.rtc.joinedRoomId.orEmpty(),
            gen,
            RtcPerfTrace.formatSelectedList(feed.currentIndex, ArrayList(feed.roomIds())),
            "stage=$stage pager=${feed.getCurrentRoom()?.roomId.orEmpty()}",
        )
    }

    /**
     * Starts a new room intent only after canStartEnter allows the enter.
     */
    fun enterRoom(room: LiveFeedRoom, fromFeed: Boolean, preserveFeedPosition: Boolean) {
        val roomId = room.roomId
        if (!canStartEnter(roomId, fromFeed)) return
        launchEnter(room, fromFeed, preserveFeedPosition, SdkRuntime.beginRoomIntent(roomId))
    }

    /**
     * Starts the enter in the runtime scope. It stores the ticket, bumps the generation and
     * cancels the previous enterJob, so only the newest enter can commit.
     */
    fun launchEnter(
        room: LiveFeedRoom,
        fromFeed: Boolean,
        preserveFeedPosition: Boolean,
        joinToken: SdkRuntime.ImRoomIntentTicket,
    ) {
        this.joinToken = joinToken
        val gen = generation.incrementAndGet()
        // Cancelling makes the old job's stages throw CancellationException, which is rethrown and
        // never reported as a failure.
        enterJob?.cancel()
        pendingRoomId = null
        enterJob = SdkRuntime.runtimeScope.launch {
            try {
                enterSessionOnly(room, gen, fromFeed, joinToken)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                // Failures are reported on Main with the generation captured here, so the report
                // is dropped if another enter has started.
                withContext(Dispatchers.Main) { onEnterFailed(room, fromFeed, gen, e) }
            }
        }
    }

    /**
     * Leaves the room unless already in FEED, which force overrides. Intent, ticket, generation
     * and jobs are cleared immediately, and the reset and callbacks run later on Main.
     */
    fun exitToFeed(bindFeedPager: Boolean, clearFeedJoinPending: Boolean, force: Boolean) {
        if (phase == RoomKind.FEED && !force) {
            AppLog.info("LiveRoomCoord", "exitToFeed ignored — already FEED")
            return
        }
        // resetToFeed repeats this clearing and bumps the generation a second time, which makes
        // anything started in between stale as well.
        SdkRuntime.clearRoomIntent(enteredRoom?.roomId ?: feed.getCurrentRoom()?.roomId.orEmpty())
        joinToken = null
        generation.incrementAndGet()
        chatJob?.cancel()
        chatJob = null
        enterJob?.cancel()
        resumeJob?.cancel()
        SdkRuntime.runtimeScope.launch(Dispatchers.Main) {
            resetToFeed()
            if (bindFeedPager) feed.restoreRecommendNav(clearFeedJoinPending)
            onBackToFeed?.invoke()
            onStateChanged?.invoke(currentState())
        }
    }

    /**
     * All four conditions must hold. An ERROR view, or an entered room without a session, does not
     * count as current.
     */
    fun isCurrentRoom(roomId: String): Boolean =
        phase == RoomKind.ROOM && enteredRoom?.roomId == roomId && room != null && viewMode == ViewMode.LIVE_ROOM

    /**
     * True when gen is the latest and the pager is on roomId or has no current room. Example: gen
     * 5 with counter 5 but the pager on room B is stale for room A.
     */
    fun isCurrentGeneration(gen: Int, roomId: String): Boolean =
        gen == generation.get() && (feed.getCurrentRoom()?.roomId ?: roomId) == roomId

    /**
     * Joins the session's IM channel through the ticket. Without a chat block, the session token
     * expiry and, for a blank channel, the room id are used. A false result only logs.
     */
    suspend fun joinIm(session: LiveEnterSession, gen: Int, roomId: String, joinToken: SdkRuntime.ImRoomIntentTicket) {
        val imGroupId = session.imChannel
        val chat = session.chat
        // A chat block that is not live or lacks credentials means IM is not joinable yet.
        if (chat != null && (chat.mode != "live" || session.imToken.isBlank() || session.imUserId.isBlank() || imGroupId.isBlank())) {
            return
        }
        val joined = SdkRuntime.startImAfterRoomEnter(
            joinToken,
            session.imAppKey,
            session.imUserId,
            session.imToken,
            (if (chat == null) session.tokenExpireAt else session.imExpireAt).toInt(),
            imGroupId.ifBlank { session.roomId },
        ) {
            // Evaluated by startImAfterRoomEnter, so a newer enter or a pager move stops the join.
            isCurrentGeneration(gen, roomId)
        }
        if (!joined) {
            AppLog.warn("LiveRoomCoord", "IM join pending — waiting for credentials room=${session.roomId}", null)
        }
    }

    fun restoreRecommendFeed() {
        SdkRuntime.runtimeScope.launch(Dispatchers.Main) {
            feed.restoreRecommendNav(true)
        }
    }

    /**
     * Restarts the IM join for the stored session only when it belongs to roomId, the phase is
     * ROOM and the stored ticket is still current. Otherwise it returns without joining.
     */
    suspend fun resumeCurrentRoomChat(roomId: String) {
        val prepared = withContext(Dispatchers.Main) {
            val session = room ?: return@withContext null
            val token = joinToken ?: return@withContext null
            if (session.roomId == roomId && phase == RoomKind.ROOM && SdkRuntime.isCurrentTicket(token)) {
                Triple(session, generation.get(), token)
            } else {
                null
            }
        } ?: return
        val (session, gen, token) = prepared
        joinIm(session, gen, roomId, token)
    }

    /**
     * Only the entered room is reported, with code -1. Notices for any other room id are dropped.
     */
    fun notifyRoomState(roomId: String, reason: String, active: Boolean) {
        SdkRuntime.runtimeScope.launch(Dispatchers.Main) {
            val current = enteredRoom?.takeIf { it.roomId == roomId } ?: return@launch
            onRoomStateChanged?.invoke(current, reason, -1, active)
        }
    }

    /**
     * selected=false is a no-op here.
     */
    internal fun setFeedSelected(roomId: String, selected: Boolean) {
        if (selected) feed.selectRoom(roomId)
    }

    internal fun scrollToFeedRoom(roomId: String, syncIndex: Boolean) {
        // A blank id falls back to currentState's room id, which prefers the session room, then
        // the entered room, then the pager's room.
        val targetRoomId = if (roomId.isBlank()) currentState().roomId else roomId
        feed.setJoinPending(targetRoomId, syncIndex)
    }

    /**
     * Capabilities are ALL only in ROOM phase outside ERROR. The streaming flag is passed in two
     * positions.
     */
    fun currentState(): LiveContainerSnapshot =
        LiveContainerSnapshot(
            phase,
            viewMode,
            room?.roomId ?: enteredRoom?.roomId ?: feed.getCurrentRoom()?.roomId.orEmpty(),
            streaming,
            if (phase == RoomKind.ROOM && viewMode != ViewMode.ERROR) LiveRoomCapabilities.ALL else LiveRoomCapabilities.NONE,
            room,
            streaming,
            errorMessage,
            generation.get(),
            feed.context.sessionKey(),
        )

    /** live_setEntitlementLoading: marks the centre page of this room as loading for requestId. */
    fun setEntitlementLoading(roomId: String, requestId: String, loading: Boolean) {
        // Runs on mainScope, so destroy cancels it if it has not finished.
        mainScope.launch { SetEntitlementLoadingJob(loading, this@LiveRoomCoordinator, roomId, requestId).run() }
    }

    /** live_applyFeedPool: puts the H5 pool into the feed, starting at startRoomId. */
    fun applyFeedPool(startRoomId: String, context: FeedContext, pool: List<LiveFeedRoom>, page: Int, hasMore: Boolean) {
        // Launched on mainScope, so pool updates are applied in the order the main dispatcher runs
        // them.
        mainScope.launch { ApplyFeedPoolJob(this@LiveRoomCoordinator, pool, startRoomId, context, page, hasMore).run() }
    }

    /** Paid-access media gate for one room. */
    fun setRoomAccess(roomId: String, allowed: Boolean) {
        // The room is flagged as blocked when access is not allowed.
        mainScope.launch { RoomFlagSetter(feed).invoke(roomId, !allowed) }
    }

    fun setGlobalAccess(accessMode: String, entitled: Boolean) {
        mainScope.launch { feed.setAccessMode(accessMode, entitled) }
    }

    /**
     * The current pager room is entered through EnterCurrentFeedRoomCoroutine on mainScope.
     */
    fun enterCurrentFeedRoom() {
        mainScope.launch { EnterCurrentFeedRoomCoroutine(this@LiveRoomCoordinator, null).invokeSuspend(Unit) }
    }

    /** Applies a chat session refreshed by H5 to the entered room. */
    suspend fun syncRefreshedChatSession(payload: JSONObject) {
        // Suspends until the chat session update has run on Main.
        withContext(Dispatchers.Main) { SyncChatSessionCoroutine(this@LiveRoomCoordinator, payload, null).invokeSuspend(Unit) }
    }

    fun switchBy(index: Int) {
        // Offsets are ignored in feed mode, where the pager is scrolled directly.
        if (phase != RoomKind.ROOM) return
        // The pager moves on Main; its settle then enters the room (RoomSettleHandler).
        mainScope.launch { feed.getRoomAtOffset(index) }
    }
}
