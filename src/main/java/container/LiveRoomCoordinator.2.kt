package container

import auth.AuthManager
import app.bridge.SdkRuntime
import com.zb.live.sdk.feed.LiveFeedController
import feed.FeedContext
import feed.LiveFeedRoom
import feed.RtcPerfTrace
import logging.AppLog
import org.json.JSONObject
import playback.LiveSdk
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LiveRoomCoordinator(
    val feed: LiveFeedController,
    val sdk: LiveSdk,
) {
    @Volatile var phase: RoomKind = RoomKind.FEED
    @Volatile var viewMode: ViewMode = ViewMode.FEED_PREVIEW
    @Volatile var enteredRoom: LiveFeedRoom? = null
    @Volatile var room: LiveEnterSession? = null
    @Volatile var joinToken: SdkRuntime.RoomJoinToken? = null
    @Volatile var streaming: Boolean = false
    var enterJob: Job? = null
    var chatJob: Job? = null
    var resumeJob: Job? = null
    val generation = AtomicInteger(0)

    @Volatile
    var pendingRoomId: String? = null

    var onStateChanged: ((LiveContainerState) -> Unit)? = null
    var onFeedEnter: ((LiveFeedRoom, LiveEnterSession) -> Unit)? = null
    var onLiveEnter: ((LiveFeedRoom, LiveEnterSession) -> Unit)? = null
    var onRoomStateChanged: ((LiveFeedRoom, String, Int, Boolean) -> Unit)? = null
    var onBackToFeed: (() -> Unit)? = null
    var onError: ((String) -> Unit)? = null
    var onFeedModeChanged: ((Boolean) -> Unit)? = null
    var onSessionEnded: (() -> Unit)? = null

    /**
     * Every suspension point below is followed by a generation check, because a newer enter or an
     * exit can bump the generation at any time. A stale pass stops before it touches shared state
     * or the UI.
     */
    private suspend fun enterSessionOnly(room: LiveFeedRoom, gen: Int, switch: Boolean, joinToken: SdkRuntime.RoomJoinToken) {
        AppLog.info("LiveRoomCoord", "enterRoom sessionOnly room=${room.roomId} switch=$switch gen=$gen")
        // This is captured before the view is detached, so it reflects whether the room was
        // already playing when the enter began.
        val streamingAtEnter = sdk.isPrimaryPlaying(room)
        detachViewSafe()
        if (!isCurrentGeneration(gen, room.roomId)) {
            logStaleEnter(gen, room.roomId, "session_only_before_fetch")
            return
        }

        // checkNotNull turns a response without a "data" object into an IllegalStateException.
        // Rejected requests throw RoomStateException from inside requestEnterRoom.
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
        // Returning null skips the rest of the enter. coroutineScope still waits for the staging
        // launch to finish before it returns.
        coroutineScope {
            val staging = launch(Dispatchers.Main, block = stageSession)
            if (!isCurrentGeneration(gen, room.roomId)) return@coroutineScope null
            joinIm(session, gen, room.roomId, joinToken)
            staging.join()
            true
        } ?: return
        if (!isCurrentGeneration(gen, room.roomId)) {
            logStaleEnter(gen, room.roomId, "session_only_before_apply")
            return
        }
        // When live_access was absent from the response, this only logs and leaves the current
        // media block unchanged.
        applyLiveAccessMediaGate(room.roomId, session.liveAccess, session.liveAccessResolved)

        withContext(Dispatchers.Main) {
            if (feed.currentRoom?.roomId != room.roomId) feed.selectRoom(room.roomId)
        }

        if (!isCurrentGeneration(gen, room.roomId)) {
            logStaleEnter(gen, room.roomId, "session_only_resync")
            return
        }

        // The streaming flag is always true here. Playback state is read again instead of reusing
        // streamingAtEnter.
        applyRoomState(room, session, switch, true, sdk.isPrimaryPlaying(room))
        feed.track("coord_session_only_ok", room.roomId, session.roomId, "switch=$switch streamingAtEnter=$streamingAtEnter")
        RtcPerfTrace.logCoordEnter(session.roomId, switch, true)
        AppLog.info("LiveRoomCoord", "ROOM sessionOnly ready room=${session.roomId} switch=$switch gen=$gen")
    }

    private fun requestEnterRoom(room: LiveFeedRoom): LiveEnterSession? {
        val response = AuthManager.request(
            SdkRuntime.authClient(),
            "POST",
            "/room/api/v1/rooms/${room.roomId}/enter",
            null,
            JSONObject(),
        )
        val code = response.optInt("code", -1)
        val httpStatus = response.optInt("_httpStatus", 200)
        val roomId = room.roomId
        // A missing "code" defaults to -1 and fails. A missing "_httpStatus" counts as 200.
        if (code != 0 || httpStatus !in 200..299) {
            val msg = response.optString("message").ifBlank { "enter failed code=$code" }
            if (code == 6002) {
                RtcPerfTrace.logRoomClosed(code, "enter_api_reject", roomId, "msg=$msg")
            }
            // The error carries the HTTP status only when the API code was 0. For example, code 0
            // with HTTP 503 gives 503, and code 6002 gives 6002.
            throw RoomStateException(if (code == 0) httpStatus else code, msg)
        }
        val data = response.optJSONObject("data") ?: return null
        // A missing or non-positive room_id falls back to the requested room id.
        val rid = data.optLong("room_id", 0L).takeIf { it > 0 }?.toString() ?: roomId
        val im = data.optJSONObject("im")
        val accessJson = data.optJSONObject("live_access")
        val liveAccess = if (accessJson == null) {
            LiveAccessState()
        } else {
            // Only "paid" is kept; any other mode counts as free.
            val mode = accessJson.optString("access_mode", accessJson.optString("accessMode", "free"))
                .takeIf { it == "paid" } ?: "free"
            // Without an explicit "allowed", free rooms are allowed and paid rooms are not.
            val allowed = if (accessJson.has("allowed")) accessJson.optBoolean("allowed") else mode == "free"
            val offer = accessJson.optJSONObject("offer")
            LiveAccessState(
                accessMode = mode,
                allowed = allowed,
                finalAllowed = if (accessJson.has("final_allowed")) {
                    accessJson.optBoolean("final_allowed")
                } else if (accessJson.has("finalAllowed")) {
                    accessJson.optBoolean("finalAllowed")
                } else {
                    // finalAllowed falls back to allowed when neither key spelling is present.
                    allowed
                },
                entitled = accessJson.optBoolean("entitled", false),
                permanent = accessJson.optBoolean("permanent", false),
                entitlementExpireAt = accessJson.optLong("entitlement_expire_at", accessJson.optLong("entitlementExpireAt", 0L)),
                ticketExempt = accessJson.optBoolean("ticket_exempt", accessJson.optBoolean("ticketExempt", false)),
                dailyFreeSec = accessJson.optInt("daily_free_sec", accessJson.optInt("dailyFreeSec", 0)),
                usedSec = accessJson.optInt("used_sec", accessJson.optInt("usedSec", 0)),
                remainingSec = accessJson.optInt("remaining_sec", accessJson.optInt("remainingSec", 0)),
                reason = accessJson.optString("reason", ""),
                nextAction = accessJson.optString("next_action", accessJson.optString("nextAction", "none")),
                offer = LiveAccessOffer(
                    priceMinor = if (offer != null) offer.optLong("price_minor", offer.optLong("priceMinor", 0L)) else 0L,
                    currency = (if (offer != null) offer.optString("currency", "CNY") else null) ?: "CNY",
                    durationDays = if (offer != null) offer.optInt("duration_days", offer.optInt("durationDays", 0)) else 0,
                    durationText = (if (offer != null) offer.optString("duration_text", offer.optString("durationText", "")) else null) ?: "",
                ),
            )
        }
        return LiveEnterSession(
            roomId = rid,
            sessionId = data.optLong("session_id", 0L),
            rtcChannel = data.optString("rtc_channel").ifBlank { room.rtcChannel },
            rtcToken = data.optString("rtc_token").ifBlank { room.rtcToken },
            rtcUid = data.optInt("rtc_token_uid", room.rtcUid),
            hostRtcUid = JsonIntParser.optIntLenient(data, "rtc_host_uid").takeIf { it > 0 }
                ?: JsonIntParser.optIntLenient(data, "host_rtc_uid").takeIf { it > 0 } ?: 0,
            imGroupId = data.optString("im_group_id").ifBlank {
                data.optString("im_channel").ifBlank {
                    im?.optString("chatroom_id").orEmpty().ifBlank {
                        // The room id is the last-resort group only when there is no chat block.
                        // With a chat block and no id, the group stays empty.
                        if (data.optJSONObject("chat") == null) rid else ""
                    }
                }
            },
            imAppKey = data.optString("im_app_key").ifBlank { data.optString("appkey") }
                .ifBlank { data.optString("app_key") }
                .ifBlank { im?.optString("appkey").orEmpty() }
                .ifBlank { im?.optString("app_key").orEmpty() },
            // A literal "null" value counts as missing.
            imUserId = data.opt("im_user_id")?.toString()?.takeIf { it != "null" }.orEmpty()
                .ifBlank { data.opt("userId")?.toString()?.takeIf { it != "null" }.orEmpty() }
                .ifBlank { data.opt("user_id")?.toString()?.takeIf { it != "null" }.orEmpty() }
                .ifBlank { im?.opt("userId")?.toString()?.takeIf { it != "null" }.orEmpty() }
                .ifBlank { im?.opt("user_id")?.toString()?.takeIf { it != "null" }.orEmpty() },
            imToken = data.optString("im_token").ifBlank { im?.optString("token").orEmpty() },
            imTokenExpireAt = im?.optLong("expire_at", 0L) ?: 0L,
            chat = RoomChatState.parse(data.optJSONObject("chat")),
            chatTokenExpireAt = data.optLong("token_expire_at", 0L),
            onlineCount = data.optInt("online_count", 0),
            playbackSessionId = data.optLong("playback_session_id", 0L),
            liveAccess = liveAccess,
            liveAccessResolved = data.has("live_access") && !data.isNull("live_access"),
        )
    }

    internal fun startEnterFlow(roomId: String, fromPage: FeedContext, prefetched: ArrayList<LiveFeedRoom>, index: Int, forceChat: Boolean) {
        SdkRuntime.scope.launch(Dispatchers.Main) {
            feed.seedFromPrefetch(fromPage, prefetched, index)
            val room = prefetched.firstOrNull { it.roomId == roomId } ?: return@launch
            enterRoom(room, forceChat, false)
        }
    }

    /**
     * commitMedia is liveAccessResolved. Media blocking follows finalAllowed, not allowed.
     */
    suspend fun applyLiveAccessMediaGate(roomId: String, access: LiveAccessState, commitMedia: Boolean) {
        if (!commitMedia) {
            AppLog.warn("LiveRoomCoord", "ROOM access media gate unresolved room=$roomId", null)
            return
        }
        withContext(Dispatchers.Main) {
            feed.setMediaBlocked(roomId, !access.finalAllowed)
        }
        AppLog.info("LiveRoomCoord", "ROOM access media gate room=$roomId blocked=${!access.finalAllowed} action=${access.nextAction}")
    }

    fun canStartEnter(roomId: String, forceChat: Boolean): Boolean {
        // Throws if the SDK was never initialised.
        val config = checkNotNull(SdkRuntime.config) { "LiveSDK is not initialized" }
        if (!config.seamlessEnter) {
            SdkRuntime.scope.launch { onError?.invoke("seamlessEnter disabled") }
            return false
        }
        // forceChat lets an enter proceed even when this room is already fully entered.
        if (!forceChat && isCurrentRoom(roomId)) {
            AppLog.info("LiveRoomCoord", "enterRoom ignored — already in room=$roomId")
            RtcPerfTrace.logCoordEnterDropped(roomId, "already_in_room")
            return false
        }
        return true
    }

    /**
     * Fields and phase are set before the callbacks run, so currentState() inside them already
     * reports ROOM.
     */
    fun applyRoomState(room: LiveFeedRoom, session: LiveEnterSession, switch: Boolean, streaming: Boolean, playing: Boolean) {
        this.streaming = streaming
        enteredRoom = room
        this.room = session
        phase = RoomKind.ROOM
        viewMode = ViewMode.LIVE_ROOM
        pendingRoomId = null
        if (feed.currentRoom?.roomId != room.roomId) feed.selectRoom(room.roomId)
        feed.navigable = true
        feed.pager.setScrollEnabled(true)
        onStateChanged?.invoke(currentState())
        if (switch) onLiveEnter?.invoke(room, session) else onFeedEnter?.invoke(room, session)
        // The flag is true when nothing is playing. In that case a blank cover is shown instead of
        // hiding the covers.
        onFeedModeChanged?.invoke(!playing)
        if (playing) {
            if (feed.currentRoom?.roomId == room.roomId) feed.setKeepCoversVisible(false)
        } else {
            feed.showBlankCover(room.roomId)
        }
    }

    suspend fun connectActivatedChat(session: JSONObject): Boolean {
        val authVersion = SdkRuntime.authClient().version
        // The chat state swap and the capture of generation and ticket happen together on Main.
        // This keeps them consistent with each other. Either checkNotNull throws if no room was
        // entered.
        val (entered, gen, token) = withContext(Dispatchers.Main) {
            // Refresh the current session with the activated chat state.
            val current = checkNotNull(room)
            val activated = current.copy(chat = RoomChatState.parse(session))
            room = activated
            Triple(activated, generation.get(), checkNotNull(joinToken))
        }
        return SdkRuntime.joinChat(
            token,
            entered.imAppKey,
            entered.imUserId,
            entered.imToken,
            entered.imTokenExpireAt.toInt(),
            entered.imGroupId,
        ) {
            // The join is abandoned if auth changed (for example a re-login) or a newer enter or
            // exit moved the generation.
            SdkRuntime.authClient().version == authVersion && isCurrentGeneration(gen, entered.roomId)
        }
    }

    companion object {
        @JvmStatic
        fun detachViewSafe() {
            // Failures to reach the view host are swallowed. The detach itself runs later on the
            // main handler, not inline.
            runCatching {
                val host = SdkRuntime.viewHost()
                host.mainHandler.post { host.detachView() }
            }
        }

        private object JsonIntParser {
            /**
             * Accepts numeric strings and any Number. For example, "42" gives 42, 12.7 gives 12,
             * and -5L or 3000000000L give 0. An Int value is returned unchanged, even when it is
             * negative.
             */
            fun optIntLenient(obj: JSONObject, key: String): Int {
                if (!obj.has(key) || obj.isNull(key)) return 0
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

    fun resetToFeed() {
        SdkRuntime.cancelRoomTicket(enteredRoom?.roomId ?: feed.currentRoom?.roomId.orEmpty())
        joinToken = null
        // The generation is bumped before jobs are cancelled. Any in-flight enter then fails its
        // next check, even if it is not at a cancellation point.
        generation.incrementAndGet()
        chatJob?.cancel()
        chatJob = null
        enterJob?.cancel()
        enterJob = null
        resumeJob?.cancel()
        resumeJob = null
        detachViewSafe()
        phase = RoomKind.FEED
        val pager = feed.pager
        // Clearing both keys before applyPageStates leaves no page marked as centred or pending.
        pager.centerKey = ""
        pager.pendingKey = ""
        pager.applyPageStates()
        viewMode = ViewMode.FEED_PREVIEW
        room = null
        pendingRoomId = null
    }

    fun logStaleEnter(gen: Int, roomId: String, stage: String) {
        AppLog.info("LiveRoomCoord", "drop stale enter gen=$gen room=$roomId stage=$stage pager=${feed.currentRoom?.roomId}")
        RtcPerfTrace.logCoordEnterDropped(roomId, stage)
        RtcPerfTrace.logRoomSwitch(
            stage = "coord_enter_stale",
            slot = feed.currentIndex,
            toRoomId = roomId,
            fenceRoomTag = room?.roomId.orEmpty(),
            chatroomId = SdkRuntime.chatState().chatroomId.orEmpty(),
            enterGen = gen,
            selectedList = RtcPerfTrace.formatSelectedList(feed.currentIndex, feed.roomIds),
            extra = "stage=$stage pager=${feed.currentRoom?.roomId.orEmpty()}",
        )
    }

    fun enterRoom(room: LiveFeedRoom, fromFeed: Boolean, preserveFeedPosition: Boolean) {
        val roomId = room.roomId
        // fromFeed is passed as forceChat here, and as the switch flag further on.
        if (!canStartEnter(roomId, fromFeed)) return
        launchEnter(room, fromFeed, preserveFeedPosition, SdkRuntime.createRoomTicket(roomId))
    }

    fun launchEnter(
        room: LiveFeedRoom,
        fromFeed: Boolean,
        preserveFeedPosition: Boolean,
        joinToken: SdkRuntime.RoomJoinToken,
    ) {
        // The ticket is stored and the generation bumped before the old job is cancelled. The old
        // job's next check then sees it is stale.
        this.joinToken = joinToken
        val gen = generation.incrementAndGet()
        enterJob?.cancel()
        pendingRoomId = null
        enterJob = SdkRuntime.scope.launch {
            enterSessionOnly(room, gen, fromFeed, joinToken)
        }
    }

    fun exitToFeed(bindFeedPager: Boolean, clearFeedJoinPending: Boolean, force: Boolean) {
        // force exits even when already in FEED, for example to re-run the reset and callbacks.
        if (phase == RoomKind.FEED && !force) {
            AppLog.info("LiveRoomCoord", "exitToFeed ignored — already FEED")
            return
        }
        SdkRuntime.cancelRoomTicket(enteredRoom?.roomId ?: feed.currentRoom?.roomId.orEmpty())
        joinToken = null
        // This bump happens on the caller's thread right away, so pending enters drop before the
        // main-thread reset runs. resetToFeed bumps it again.
        generation.incrementAndGet()
        chatJob?.cancel()
        chatJob = null
        enterJob?.cancel()
        resumeJob?.cancel()
        SdkRuntime.scope.launch(Dispatchers.Main) {
            resetToFeed()
            if (bindFeedPager) feed.restoreRecommendNav(clearFeedJoinPending)
            onBackToFeed?.invoke()
            onStateChanged?.invoke(currentState())
        }
    }

    /**
     * All four must hold. Staging alone sets enteredRoom and room but not phase or viewMode.
     */
    fun isCurrentRoom(roomId: String): Boolean =
        phase == RoomKind.ROOM && enteredRoom?.roomId == roomId && room != null && viewMode == ViewMode.LIVE_ROOM

    fun isCurrentGeneration(gen: Int, roomId: String): Boolean =
        gen == generation.get() && (feed.currentRoom?.roomId ?: roomId) == roomId

    suspend fun joinIm(session: LiveEnterSession, gen: Int, roomId: String, joinToken: SdkRuntime.RoomJoinToken) {
        val imGroupId = session.imGroupId
        val chat = session.chat
        // A chat block that is not live or lacks credentials means IM is not joinable yet.
        if (chat != null && (chat.mode != "live" || session.imToken.isBlank() || session.imUserId.isBlank() || imGroupId.isBlank())) {
            return
        }
        val joined = SdkRuntime.joinChat(
            joinToken,
            session.imAppKey,
            session.imUserId,
            session.imToken,
            (if (chat == null) session.chatTokenExpireAt else session.imTokenExpireAt).toInt(),
            imGroupId.ifBlank { session.roomId },
        ) {
            isCurrentGeneration(gen, roomId)
        }
        // A failed join is only logged. The enter still completes without IM.
        if (!joined) {
            AppLog.warn("LiveRoomCoord", "IM join pending — waiting for credentials room=${session.roomId}", null)
        }
    }

    fun restoreRecommendFeed() {
        SdkRuntime.scope.launch(Dispatchers.Main) {
            feed.restoreRecommendNav(true)
        }
    }

    suspend fun resumeCurrentRoomChat(roomId: String) {
        val prepared = withContext(Dispatchers.Main) {
            val session = room ?: return@withContext null
            val token = joinToken ?: return@withContext null
            // The ticket must still be current, so a resume after exit or after a newer enter does
            // nothing.
            if (session.roomId == roomId && phase == RoomKind.ROOM && SdkRuntime.isTicketCurrent(token)) {
                Triple(session, generation.get(), token)
            } else {
                null
            }
        } ?: return
        val (session, gen, token) = prepared
        joinIm(session, gen, roomId, token)
    }

    fun notifyRoomState(roomId: String, reason: String, active: Boolean) {
        SdkRuntime.scope.launch(Dispatchers.Main) {
            // Events for a room other than the entered one are dropped.
            val current = enteredRoom?.takeIf { it.roomId == roomId } ?: return@launch
            onRoomStateChanged?.invoke(current, reason, generation.get(), active)
        }
    }

    internal fun setFeedSelected(roomId: String, selected: Boolean) {
        feed.setAccessMode(roomId, selected)
    }

    internal fun scrollToFeedRoom(roomId: String, syncIndex: Boolean) {
        // A blank id means the room from currentState(), which prefers session, then entered room,
        // then pager.
        val targetRoomId = if (roomId.isBlank()) currentState().feedRoomId else roomId
        feed.setJoinPending(targetRoomId, syncIndex)
    }

    fun currentState(): LiveContainerState =
        LiveContainerState(
            phase = phase,
            viewMode = viewMode,
            feedRoomId = room?.roomId ?: enteredRoom?.roomId ?: feed.currentRoom?.roomId.orEmpty(),
            chatConnected = SdkRuntime.chatState().connected,
            capabilities = if (phase == RoomKind.ROOM && viewMode != ViewMode.ERROR) LiveRoomCapabilities.ALL else LiveRoomCapabilities.DISABLED,
            liveSession = room,
            streaming = streaming,
            pendingRoomId = pendingRoomId,
            generation = generation.get(),
            feedSessionKey = feed.feedContext.sessionKey(),
        )

    fun setFeedIndex(index: Int) {
        // Ignored outside ROOM phase.
        if (phase != RoomKind.ROOM) return
        feed.getRoomAtOffset(index)
    }
}
