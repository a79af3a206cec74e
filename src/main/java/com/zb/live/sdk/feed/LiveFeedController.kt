/*
 * Drives a vertically paged feed of live rooms. It keeps the room list, the current index, and
 * whose stream is bound to the pager's slot-1 TextureView. When a page settles, settleAt promotes
 * or attaches a stream through LivePlayer and the PreloadRoomHolder, decides whether covers hide
 * the video, warms the stream and neighbour covers, then starts neighbour preloads and paging.
 * applyRoomPool, enterRecommend and restoreRecommendNav swap between pools, and an atomic
 * generation plus the context let late page loads be thrown away. State is meant to change on the
 * main thread, so several entry points re-post themselves to the pager when called from another
 * thread.
 */
package com.zb.live.sdk.feed

import android.os.Looper
import android.view.TextureView
import android.view.View
import logging.AppLog
import com.zb.live.sdk.LiveConfig
import feed.CoverStyle
import feed.FeedContext
import feed.LiveFeedRoom
import feed.RtcPerfTrace
import feed.PagerLayoutHelper
import feed.ResumeAction
import feed.RecommendPage
import feed.prefetchCovers
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import live.player.LivePlayer
import app.rtc.ReattachFeedAction
import app.rtc.ShowViewsAction
import app.bridge.SdkRuntime
import container.RoomKind

/**
 * Binds one pager to one LivePlayer. The pager supplies the views: slot 0 gets the previous room,
 * slot 1 the current one, slot 2 the next. streamPool is handed to the settler and is stopped
 * whenever the current room must lose its video.
 */
class LiveFeedController(
    @JvmField
    val pager: LiveFeedPager,
    @JvmField
    val streamPool: LivePlayer,
) {
    companion object {
        /** RTC enter context of a room entered from a feed swipe. */
        const val CTX_FEED_SWIPE = "feed_swipe"
    }

    /**
     * Snapshot of the paging cursor, taken on the main thread before a page fetch. Its generation
     * and context are compared again after the fetch, so a result for a pool that has since been
     * reset or switched is dropped.
     */
    data class PurchasedRoomLookupRequest(
        val context: FeedContext,
        val generation: Int,
        val page: Int,
        val poolToken: String,
    )

    /**
     * Fixed at false. Pull-to-refresh, enterRecommend and RECOMMEND paging in maybeLoadMore all
     * require it to be true.
     */
    val enabled = false
    @JvmField
    val rooms = mutableListOf<LiveFeedRoom>()
    private val settler = PreloadRoomHolder(streamPool)
    /**
     * Holds the one pending main-thread attachView. It is cancelled before another room settles
     * and when the current room closes, so a stale room is never attached to slot 1.
     */
    private var attachJob: Job? = null

    private var preloadJob: Job? = null
    /**
     * cancelPreload bumps this value. preloadAround captures it and hands it to the idle-preload
     * coroutine, so a job launched before the bump can be told apart.
     */
    internal var preloadGeneration = 0
    private var idleJob: Job? = null
    /**
     * Same token scheme for scheduleWarm. The warm job runs only if this value and currentIndex
     * are unchanged when it starts.
     */
    private var idleGeneration = 0
    /**
     * -1 means no settled room. settleAt treats an equal index as a light re-settle, so callers
     * set -1 first to force the full path, as applyRoomPool, enterRecommend and
     * restoreRecommendNav do.
     */
    @JvmField var currentIndex = -1
    /**
     * While true, preloadAround still cancels pending preloads but schedules none.
     */
    @JvmField var paused = false

    /**
     * When false, settleAt ignores calls unless keepCovers is true.
     */
    var navigable = true
    @JvmField
    var viewModeProvider: (() -> RoomKind?)? = null

    /**
     * setAccessMode stores only "paid" or "free". Any value other than "paid" becomes "free".
     */
    var accessMode: String = "paid"

    var accessPreview = false

    private var poolJob: Job? = null

    /**
     * Paging cursor. The next load asks for page + 1 with this token, and hasMore comes from the
     * last page result.
     */
    internal var poolToken = ""
    internal var page = 0
    internal var hasMore = true
    internal var prefetchJob: Job? = null
    /**
     * Incremented by resetPool. Every page load captures it and applies its result only if the
     * value and the context are still the same.
     */
    internal val generation = AtomicInteger(0)
    @Volatile
    internal var prefetching = false

    @Volatile
    internal var context: FeedContext = FeedContext.RECOMMEND
    /**
     * Snapshot of the RECOMMEND list and index, saved when leaving a non-empty RECOMMEND pool and
     * consumed once by restoreRecommendNav. markRoomClosed also updates the snapshot, so a
     * restored list shows the room as ended.
     */
    private var recommendBackup: List<LiveFeedRoom>? = null
    private var restoreIndex = -1
    /** Ticket video-mask flags by room (read by the pager's ticketVideoMaskState). */
    @JvmField val closedRooms = LinkedHashMap<String, Boolean>()

    private var accessConfigured = false
    /**
     * Join flag per room. In paid mode a room is gated unless its entry is true. Entries are
     * cleared on switching into paid mode and removed when a different index is settled.
     */
    @JvmField val pendingJoins = LinkedHashMap<String, Boolean>()
    @Volatile
    private var settlement: PreloadRoomHolder.PreloadResult? = null
    @Volatile
    internal var refreshing = false
    var onFeedSettled: ((LiveFeedRoom, Int) -> Unit)? = null
    var onPageChanged: ((LiveFeedRoom, Int) -> Unit)? = null
    @JvmField
    var onRoomSelected: ((LiveFeedRoom) -> Unit)? = null
    var onNativeSettled: ((LiveFeedRoom, Int) -> Unit)? = null

    private var warmJob: Job? = null

    @JvmField
    var onStateChanged: ((Boolean) -> Unit)? = null
    var onKeepCoversVisible: ((Boolean) -> Unit)? = null
    @JvmField
    var onPageScroll: ((Int, Float, Int, String) -> Unit)? = null
    var onRoomsAppended: ((List<LiveFeedRoom>, Int, Boolean, Int) -> Unit)? = null
    var onRoomsRefreshed: ((List<LiveFeedRoom>, Boolean, Int) -> Unit)? = null
    var onLoadingMoreChanged: ((Boolean) -> Unit)? = null
    var onRoomOffline: ((LiveFeedRoom, Int) -> Unit)? = null
    /**
     * Incremented for each RecommendPreviewCheckJob, giving every access probe its own number.
     */
    internal var previewGeneration = 0
    var onRecommendPending: ((Boolean) -> Unit)? = null

    /**
     * Central settle path. A repeat of the current index refreshes warming, preview, covers and
     * neighbours without re-attaching. A new index cancels pending preload and attach, aligns the
     * pager, then promotes or attaches a stream and records a PreloadResult. After that it applies
     * the paid gate, shows covers until a stream is available, fires the callbacks, prefetches
     * neighbour covers, and starts preloading and paging.
     */
    fun settleAt(index: Int, room: LiveFeedRoom, keepCovers: Boolean = false, containerMode: RoomKind? = null) {
        // keepCovers = true callers (getRoomAtOffset, pool entry, preview settles) bypass
        // navigable and also force the full path on the same index.
        if (!navigable && !keepCovers) {
            return
        }
        if (index < 0 || index >= rooms.size) {
            return
        }
        updatePullRefreshEnabled()
        // videoMode prefers an explicit containerMode, while container always comes from the
        // provider. For example, applyRoomPool for a non-RECOMMEND pool passes ROOM, so videoMode
        // is ROOM even if the provider says FEED.
        val videoMode = containerMode ?: viewModeProvider?.invoke() ?: RoomKind.FEED
        val container = viewModeProvider?.invoke() ?: RoomKind.FEED
        if (index == currentIndex && !keepCovers) {
            scheduleWarm(index, room, container)
            // The preview is restarted only outside room mode and while feed preview isn't paused.
            if (container != RoomKind.ROOM && !SdkRuntime.rtc.feedPaused) {
                ensurePreview(room)
            }
            val streamReady = LivePlayer.isRoomAvailable(room.roomId)
            setKeepCoversVisible(!streamReady)
            if (streamReady) {
                RtcPerfTrace.logFirstFrame(room.roomId, "same_index_ready")
            }
            preloadAround(index)
            maybeLoadMore(index)
            pager.applyPageStates()
            return
        }
        // Leaving for a different room in paid mode drops any earlier join flag, so the room is
        // gated again below.
        if (index != currentIndex && isPaidMode()) {
            pendingJoins.remove(room.roomId)
        }
        cancelPreload()
        attachJob?.cancel()
        attachJob = null
        alignPagerTo(index)
        scheduleWarm(index, room, container)
        // With feed preview paused, the index is recorded and covers stay up, but no stream work
        // runs. onTabResumed later settles the same index and takes the light path, which calls
        // ensurePreview.
        if (videoMode == RoomKind.FEED && SdkRuntime.rtc.feedPaused) {
            currentIndex = index
            setKeepCoversVisible(true)
            AppLog.log("LiveFeed", "settle skipped preview_paused room=${room.roomId} index=$index")
            return
        }
        // May be null before layout. Calls below that start a fresh preload need a view;
        // attachView is also called with null.
        val view = pager.textureViewAt(1)
        val result: PreloadRoomHolder.PreloadResult
        // A room without RTC credentials gets a not-promoted, not-ready result and no stream work.
        if (!room.hasRtcCredentials()) {
            result = PreloadRoomHolder.PreloadResult(room.roomId, SdkRuntime.rtc.joinedRoomId ?: "", false, false)
        } else {
            // True when settleDualChannel promoted an already loaded stream for this room. The
            // view is attached at once only if one exists.
            val promoted = settler.pool.settleDualChannel(room)
            if (promoted && view != null) {
                LivePlayer.attachView(room, view)
            }
            // The stream is not yet available. If the player already uses this room, it is
            // re-attached. Otherwise, a preloaded, active or loading stream is attached, and
            // failing that a fresh "settle_miss" preload starts on the view.
            if (!LivePlayer.isRoomAvailable(room.roomId)) {
                val reason = if (promoted) "settle_promote_pending" else if (videoMode == RoomKind.ROOM) "room_settle" else "settle"
                if (room.hasRtcCredentials()) {
                    val roomId = room.roomId
                    if (LivePlayer.isRoomInUse(room)) {
                        LivePlayer.attachView(room, view)
                        if (!LivePlayer.isRoomPlaying(roomId)) {
                            LivePlayer.isRoomAvailable(roomId)
                        }
                    } else {
                        // A second stream already loading for this room is attached instead of missed.
                        val waitDual = LivePlayer.isRoomPreloaded(roomId) ||
                            SdkRuntime.rtc.isRoomActive(roomId) ||
                            SdkRuntime.rtc.isRoomLoading(roomId)
                        RtcPerfTrace.log("FEED_SETTLE_STATE room=$roomId reason=${if (waitDual) "settle_wait_dual" else reason} ${RtcPerfTrace.elapsed()}")
                        if (waitDual) {
                            LivePlayer.attachView(room, view)
                        } else if (view != null) {
                            LivePlayer.preloadNext(room, view, "settle_miss")
                        }
                    }
                }
            }
            // A stream already playing through a path other than promotion is re-attached to the
            // current view.
            if (LivePlayer.isRoomPlaying(room.roomId) && !promoted) {
                LivePlayer.attachView(room, view)
            }
            val primary = SdkRuntime.rtc.joinedRoomId ?: ""
            val ready = LivePlayer.isRoomPlaying(room.roomId) || LivePlayer.isRoomAvailable(room.roomId)
            // Logged only: the room is the joined one, has no frames yet, and a join or pool
            // activation is still under way.
            val joinPending = primary == room.roomId && !ready &&
                (SdkRuntime.rtc.joinPending || settler.pool.activeRoomId == room.roomId)
            RtcPerfTrace.logVideoAudit(
                "stream_settler", "", -1, room.roomId, primary, SdkRuntime.rtc.pickOtherRoom() ?: "", "", ready, ready,
                "promoted=$promoted mode=$videoMode joinPending=$joinPending soft=1",
            )
            result = PreloadRoomHolder.PreloadResult(room.roomId, primary, promoted, ready)
        }
        // Example: accessMode "paid", preview false, no pendingJoins entry gives gated = true.
        // After setJoinPending(roomId, true), the next settle gives false.
        val gated = isPaidMode() && pendingJoins[room.roomId] != true
        SdkRuntime.rtc.requestFeedManagerRoomGate(room.roomId, gated)
        // Stored before the callbacks below, so isPromoted already reflects this settle when they
        // run.
        settlement = result
        // A promoted stream that isn't ready is always attached on a later main-thread turn. A
        // non-promoted one is attached only if something is preloaded or active for the room.
        if (!result.primaryReady) {
            if (!result.promoted) {
                if (LivePlayer.isRoomPreloaded(room.roomId) || SdkRuntime.rtc.isRoomActive(room.roomId)) {
                    attachSurface(room, view)
                }
            } else {
                attachSurface(room, view)
            }
        }
        val streamReady = LivePlayer.isRoomAvailable(room.roomId)
        pager.setCoverWaitStyle(CoverStyle.BLANK_LOADING)
        // Covers stay until isRoomAvailable reports the stream. onFirstFrame later re-checks this
        // through showBlankCover.
        val keepCovers = !streamReady
        setKeepCoversVisible(keepCovers)
        if (streamReady) {
            RtcPerfTrace.logFirstFrame(room.roomId, if (result.promoted) "promote_frame_ready" else "settle_stream_ready")
        }
        val primaryRoomId = SdkRuntime.rtc.joinedRoomId
        val secondaryRoomId = SdkRuntime.rtc.pickOtherRoom()
        val warms = SdkRuntime.rtc.feedManager.getInactiveRoomIds()
        RtcPerfTrace.log(
            "FEED_SETTLE index=$index target=${room.roomId} primary=${primaryRoomId ?: ""} secondary=${secondaryRoomId ?: ""}" +
                " warms=$warms streamReady=$streamReady keepCovers=$keepCovers ${RtcPerfTrace.elapsedSinceEnter()}"
        )
        val reason = if (videoMode == RoomKind.ROOM) "room_settle" else "feed_settle"
        trackPoolEvent(
            reason,
            room.roomId,
            "",
            "promoted=${result.promoted} streamReady=$streamReady videoMode=$videoMode containerMode=$container",
        )
        // onFeedSettled fires on every full settle; onNativeSettled fires as well only when the
        // container is ROOM.
        onFeedSettled?.invoke(room, index)
        if (container == RoomKind.ROOM) {
            RtcPerfTrace.log(
                "NAV_EVENT phase=native_settle idx=$index target=${room.roomId} primary=${SdkRuntime.rtc.joinedRoomId ?: ""}" +
                    " list=[${RtcPerfTrace.formatSelectedList(index, roomIds())}] ${RtcPerfTrace.elapsed()}"
            )
            onNativeSettled?.invoke(room, index)
        }
        warmJob?.cancel()
        warmJob = null
        // Covers of up to two rooms on each side. For example, index 0 of 10 gives rooms 1 and 2,
        // and index 5 gives 3, 4, 6 and 7. The previous cover job was cancelled above, so only the
        // latest settle rebinds.
        val coverUrls = buildList {
            rooms.getOrNull(index - 2)?.coverUrl?.let { add(it) }
            rooms.getOrNull(index - 1)?.coverUrl?.let { add(it) }
            rooms.getOrNull(index + 1)?.coverUrl?.let { add(it) }
            rooms.getOrNull(index + 2)?.coverUrl?.let { add(it) }
        }
        if (coverUrls.isNotEmpty()) {
            warmJob = SdkRuntime.sdkScope.launch(Dispatchers.Main) {
                prefetchCovers(coverUrls)
                // Rebinding the same rooms keeps their video and shows the covers now cached.
                pager.bindPages()
            }
        }
        // Neighbour preload and paging run last, after currentIndex and covers reflect this
        // settle.
        preloadAround(index)
        maybeLoadMore(index)
        pager.applyPageStates()
        AppLog.log("LiveFeed", "settle index=$index room=${room.roomId} videoMode=$videoMode containerMode=$container ready=$streamReady")
    }

    /**
     * The latest call wins, because any earlier attach still queued is cancelled. Launching on
     * Main defers the attach until the current main-thread work finishes.
     */
    private fun attachSurface(room: LiveFeedRoom, view: TextureView?) {
        attachJob?.cancel()
        attachJob = SdkRuntime.sdkScope.launch(Dispatchers.Main) {
            LivePlayer.attachView(room, view)
        }
    }

    /**
     * Preloads the previous room into slot 0 and the next into slot 2, skipping rooms without RTC
     * credentials. Any pending preload is cancelled first, even when nothing new is scheduled. The
     * idle delay comes from LiveConfig, clamped to at least 0. checkNotNull throws
     * IllegalStateException if the SDK config is missing.
     */
    fun preloadAround(index: Int) {
        cancelPreload()
        if (paused) {
            return
        }
        val requests = buildList {
            rooms.getOrNull(index - 1)?.takeIf { it.hasRtcCredentials() }?.let {
                add(Triple(it, 0, "idle_prev"))
            }
            rooms.getOrNull(index + 1)?.takeIf { it.hasRtcCredentials() }?.let {
                add(Triple(it, 2, "idle_next"))
            }
        }
        if (requests.isEmpty()) {
            return
        }
        val token = preloadGeneration
        val config: LiveConfig = checkNotNull(SdkRuntime.liveConfig) { "LiveSDK is not initialized" }
        val delayMs = config.feedPagerIdlePreloadMs.coerceAtLeast(0L)
        preloadJob = SdkRuntime.sdkScope.launch(Dispatchers.Main) {
            scheduleIdlePreloadCoroutine(delayMs, index, token, requests)
        }
    }

    /**
     * Off the main thread the call re-posts itself. Switching from free to paid clears every join
     * flag, so no earlier join carries over. The current room's gate is then recomputed right
     * away.
     */
    fun setAccessMode(accessMode: String, preview: Boolean) {
        if (!isMainLooper()) {
            pager.post { setAccessMode(accessMode, preview) }
            return
        }
        val wasPaid = isPaidMode()
        accessConfigured = true
        this.accessMode = if (accessMode == "paid") "paid" else "free"
        accessPreview = preview
        val isPaid = isPaidMode()
        if (isPaid && !wasPaid) {
            pendingJoins.clear()
        }
        val currentRoom = getCurrentRoom()
        currentRoom?.roomId?.let {
            val joined = pendingJoins[it] == true
            SdkRuntime.rtc.requestFeedManagerRoomGate(it, isPaid && !joined)
        }
        pager.applyPageStates()
    }

    /**
     * The pager state and the onKeepCoversVisible listener always receive the same value.
     */
    fun setKeepCoversVisible(value: Boolean) {
        if (!isMainLooper()) {
            pager.post { setKeepCoversVisible(value) }
            return
        }
        pager.setKeepCoversVisible(value)
        onKeepCoversVisible?.invoke(value)
    }

    /**
     * Blank ids are dropped before the thread hop. The flag is read the next time a gate is
     * computed, and applyPageStates is refreshed now.
     */
    fun setJoinPending(roomId: String, pending: Boolean) {
        if (roomId.isBlank()) {
            return
        }
        if (!isMainLooper()) {
            pager.post { setJoinPending(roomId, pending) }
            return
        }
        pendingJoins[roomId] = pending
        pager.applyPageStates()
    }

    /**
     * An unknown id is a no-op. Covers are hidden without checking whether a stream is ready.
     */
    fun selectRoom(roomId: String) {
        val index = rooms.indexOfFirst { it.roomId == roomId }
        if (index < 0) {
            return
        }
        alignPagerTo(index)
        setKeepCoversVisible(false)
    }

    /**
     * Installs a new list and resets the pager's drag, settle and key state. pager.currentIndex is
     * set directly: selectedIndex 7 with 3 rooms gives 2, and an empty list gives 0. The
     * controller's currentIndex is untouched, so callers follow with alignPagerTo or settleAt, and
     * alignPagerTo then sees no drift.
     */
    fun replaceRooms(selectedIndex: Int, nextRooms: List<LiveFeedRoom>) {
        rooms.clear()
        rooms.addAll(nextRooms)
        val target = if (nextRooms.isEmpty()) 0 else selectedIndex.coerceIn(0, nextRooms.lastIndex)
        pager.cancelSettle()
        pager.items = nextRooms
        pager.pendingKey = ""
        pager.centerKey = ""
        pager.currentIndex = if (nextRooms.isEmpty()) 0 else target.coerceIn(0, nextRooms.lastIndex)
        pager.dragOffset = 0f
        pager.dragOverscroll = 0f
        pager.dragging = false
        pager.dragDirection = 0
        pager.neighborPreviewed = false
        pager.bindPages()
        pager.applyPageStates()
        pager.dispatchIdle()
        pager.requestLayout()
    }

    /**
     * Enabled only for an enabled RECOMMEND pool shown in FEED mode.
     */
    fun updatePullRefreshEnabled() {
        val container = viewModeProvider?.invoke() ?: RoomKind.FEED
        pager.pullRefreshEnabled = enabled && context == FeedContext.RECOMMEND && container == RoomKind.FEED
    }

    /**
     * Covers are hidden only once the room's stream is available.
     */
    fun showBlankCover(roomId: String) {
        pager.setCoverWaitStyle(CoverStyle.BLANK_LOADING)
        setKeepCoversVisible(!LivePlayer.isRoomAvailable(roomId))
    }

    /**
     * Switches to another pool. resetPool runs first so late loads for the old pool are dropped. A
     * non-empty RECOMMEND list is saved for restoreRecommendNav. Duplicates are removed, keeping
     * first occurrences. Without preview, the pager is only aligned. With preview, the call
     * suspends until the pager is laid out (non-RECOMMEND only), then forces a full settle with
     * covers kept.
     */
    suspend fun applyRoomPool(
        newRooms: List<LiveFeedRoom>,
        targetRoomId: String,
        nextContext: FeedContext,
        preview: Boolean,
        nextPage: Int,
        nextHasMore: Boolean,
    ) {
        resetPool()
        cancelIdleWarm()
        if (context == FeedContext.RECOMMEND && rooms.isNotEmpty()) {
            recommendBackup = rooms.toList()
            restoreIndex = if (currentIndex < 0) 0 else currentIndex
        }
        context = nextContext
        updatePullRefreshEnabled()
        page = nextPage
        // RECOMMEND always pages; the other paging pools page as the caller reports.
        hasMore = when (nextContext) {
            FeedContext.RECOMMEND -> true
            FeedContext.DISCOVER_FEED, FeedContext.FOLLOW_RECOMMEND, FeedContext.FOLLOWING -> nextHasMore
            else -> false
        }
        if (nextContext == FeedContext.RECOMMEND) {
            poolToken = ""
        }
        cancelPreload()
        // Clears streamPool's active room before the new list is installed.
        streamPool.activeRoomId = null
        val seen = HashSet<String>()
        val unique = mutableListOf<LiveFeedRoom>()
        newRooms.forEach { room ->
            if (seen.add(room.roomId)) {
                unique.add(room)
            }
        }
        // Example: newRooms [a, b, a, c] with target c gives unique [a, b, c] and index 2. An
        // unknown target gives 0.
        val targetIndex = unique.indexOfFirst { it.roomId == targetRoomId }.takeIf { it >= 0 } ?: 0
        replaceRooms(targetIndex, unique)
        if (!preview || unique.isEmpty()) {
            alignPagerTo(targetIndex)
        } else {
            enterPoolPager(nextContext, targetRoomId)
            // Forces settleAt past its same-index path, since alignPagerTo may already have set
            // this index.
            currentIndex = -1
            val containerMode = if (nextContext == FeedContext.RECOMMEND) viewModeProvider?.invoke() ?: RoomKind.FEED else RoomKind.ROOM
            settleAt(targetIndex, unique[targetIndex], keepCovers = true, containerMode = containerMode)
        }
        val payload = RtcPerfTrace.elapsedSinceEnter()
        RtcPerfTrace.log("FEED_NAV_CONTEXT ctx=${nextContext.key} size=${unique.size} start=$targetRoomId $payload")
        trackPoolEvent(
            "pool_apply",
            targetRoomId,
            "",
            "preview=$preview size=${unique.size} index=$targetIndex list=[${RtcPerfTrace.formatSelectedList(targetIndex, unique.map { it.roomId })}]",
        )
        AppLog.log("LiveFeed", "applyRoomPool context=$nextContext preview=$preview size=${unique.size} start=$targetRoomId index=$targetIndex")
    }

    /**
     * Logs a video audit line that pairs the event with the joined room, the other RTC room, the
     * current index and context, and whether the target's stream is available.
     */
    fun trackPoolEvent(
        eventName: String,
        targetRoomId: String,
        sessionRoomId: String,
        extra: String,
    ) {
        val currentRoomId = SdkRuntime.rtc.joinedRoomId ?: ""
        val ctxKey = context.key
        val index = currentIndex
        val holder = SdkRuntime.rtc.pickOtherRoom() ?: ""
        val isPlaying = !currentRoomId.isBlank() && LivePlayer.isRoomPlaying(currentRoomId)
        val isPreloaded = LivePlayer.isRoomAvailable(targetRoomId)
        RtcPerfTrace.logVideoAudit(eventName, ctxKey, index, targetRoomId, currentRoomId, holder, sessionRoomId, isPlaying, isPreloaded, extra)
    }

    /**
     * Ended rooms stop playback and keep covers. Outside room mode, paused feed preview only keeps
     * covers. The already joined room re-shows its views and shows covers until it plays. A room
     * with credentials starts a preview, keeps covers, and attaches asynchronously if a stream is
     * preloaded or active.
     */
    fun ensurePreview(room: LiveFeedRoom) {
        if (!room.isLive) {
            streamPool.stopPlayback()
            setKeepCoversVisible(true)
            pager.applyPageStates()
            return
        }
        val container = viewModeProvider?.invoke()
        if (container != RoomKind.ROOM && SdkRuntime.rtc.feedPaused) {
            setKeepCoversVisible(true)
            return
        }
        val view = pager.textureViewAt(1)
        val sameRoom = SdkRuntime.rtc.joinedRoomId == room.roomId
        if (sameRoom) {
            val rtcManager = SdkRuntime.rtc
            rtcManager.runOnMain(ShowViewsAction(rtcManager) as () -> Unit)
            setKeepCoversVisible(!LivePlayer.isRoomPlaying(room.roomId))
        } else if (room.hasRtcCredentials()) {
            if (room.hasRtcCredentials()) {
                if (SdkRuntime.rtc.joinedRoomId == room.roomId && SdkRuntime.rtc.joinPending) {
                    streamPool.activeRoomId = room.roomId
                    if (SdkRuntime.rtc.isTicketActive()) {
                        LivePlayer.attachView(room, view)
                    } else {
                        AppLog.log("LivePlayer", "ensurePreview rejoin room=${room.roomId} (surface missing)")
                        streamPool.playPreview(room, view, false)
                    }
                } else {
                    streamPool.playPreview(room, view, false)
                }
            }
            setKeepCoversVisible(true)
            if (LivePlayer.isRoomPreloaded(room.roomId) || SdkRuntime.rtc.isRoomActive(room.roomId)) {
                attachSurface(room, view)
            }
        } else {
            setKeepCoversVisible(true)
        }
        pager.applyPageStates()
    }

    /**
     * Bumps the token as well as cancelling, so a job that has already started can be recognised
     * as stale.
     */
    fun cancelPreload() {
        preloadGeneration++
        preloadJob?.cancel()
        preloadJob = null
    }

    private fun cancelIdleWarm() {
        idleGeneration++
        idleJob?.cancel()
        idleJob = null
    }

    /**
     * Warms the stream only for a live room in the RECOMMEND feed. The staleness check runs once,
     * when the main-thread job starts.
     */
    private fun scheduleWarm(index: Int, room: LiveFeedRoom, containerMode: RoomKind) {
        // Runs even when no warm follows, so a warm scheduled for the previous room never fires.
        cancelIdleWarm()
        if (containerMode == RoomKind.FEED && context == FeedContext.RECOMMEND && room.isLive) {
            val token = idleGeneration
            idleJob = SdkRuntime.sdkScope.launch(Dispatchers.Main) {
                if (token == idleGeneration && currentIndex == index) {
                    LivePlayer.preloadNext(room, pager.textureViewAt(1), "idle")
                }
            }
            // The access-status probe marks the room offline if it has closed meanwhile.
            val check = RecommendPreviewCheckJob(++previewGeneration, index, this, room)
            SdkRuntime.sdkScope.launch(Dispatchers.IO) { check.run() }
        }
    }

    /**
     * Returns 0 while no room is settled. getCurrentRoom returns null in that state instead.
     */
    fun getCurrentIndex(): Int {
        return if (currentIndex < 0) 0 else currentIndex
    }

    fun getCurrentRoom(): LiveFeedRoom? {
        return if (currentIndex >= 0) rooms.getOrNull(currentIndex) else null
    }

    /**
     * Out-of-range indexes are ignored. currentIndex is always updated, but the pager is moved,
     * and drift logged, only when its own index differs.
     */
    fun alignPagerTo(index: Int) {
        if (index < 0 || index >= rooms.size) {
            return
        }
        val offPage = pager.currentIndex != index
        currentIndex = index
        if (offPage) {
            pager.selectIndex(index)
            RtcPerfTrace.logVideoAudit("pager_align", context.key, index, rooms[index].roomId, "", "", "", false, false, "wasDrifted=true")
        }
    }

    /**
     * Off the main thread the call re-posts itself. The layout request lets a hidden pager get a
     * size before awaitLayoutAndPreview resumes.
     */
    fun showPager() {
        if (!isMainLooper()) {
            pager.post { showPager() }
            return
        }
        pager.visibility = View.VISIBLE
        pager.requestLayout()
        pager.invalidate()
    }

    /**
     * Makes the pager visible, suspends until PagerLayoutHelper reports it laid out, then starts
     * the preview and re-attaches the feed view on the RTC main thread. Cancelling the caller
     * while waiting throws CancellationException, and no preview starts.
     */
    suspend fun awaitLayoutAndPreview(room: LiveFeedRoom) {
        showPager()
        suspendCancellableCoroutine<Unit> { continuation ->
            PagerLayoutHelper.postWhenLaidOut(pager, ResumeAction(continuation))
        }
        ensurePreview(room)
        val rtcManager = SdkRuntime.rtc
        rtcManager.runOnMain(ReattachFeedAction(pager.textureViewAt(1), rtcManager) as () -> Unit)
    }

    /**
     * Returns the room if it is already in the pool, then after any running prefetch finishes,
     * then after loading at most two more pages. State is read and written on Main and the fetch
     * runs on IO. For example, maxPages 5 gives 2 pages and 0 gives none. The result is null on a
     * context change, a busy loader, no more pages, or a failed page.
     */
    suspend fun findOrLoadRoomInCurrentPool(targetRoomId: String, maxPages: Int, ctx: FeedContext): LiveFeedRoom? {
        withContext(Dispatchers.Main) {
            if (context == ctx) getRoomById(targetRoomId) else null
        }?.let { return it }
        val pendingLoad = withContext(Dispatchers.Main) { prefetchJob }
        pendingLoad?.join()
        withContext(Dispatchers.Main) {
            if (context == ctx) getRoomById(targetRoomId) else null
        }?.let { return it }
        val pageLimit = maxPages.coerceIn(0, 2)
        var attempt = 0
        while (attempt < pageLimit) {
            val request = withContext(Dispatchers.Main) {
                if (hasMore && !prefetching && context == ctx) {
                    prefetching = true
                    PurchasedRoomLookupRequest(context, generation.get(), page + 1, poolToken)
                } else {
                    null
                }
            } ?: return null
            val pageResult = try {
                withContext(Dispatchers.IO) {
                    fetchRoomPage(request.context, request.page, request.poolToken)
                }
            } catch (e: CancellationException) {
                // On cancellation the loading flag is released only if this request still owns the
                // current generation. NonCancellable lets the release run inside a cancelled
                // coroutine.
                withContext(NonCancellable + Dispatchers.Main) {
                    if (isCurrentGeneration(request.generation, request.context)) {
                        prefetching = false
                    }
                }
                throw e
            }
            val found = withContext(Dispatchers.Main) {
                // When a reset or context switch happened during the fetch, the page is discarded
                // and the flag is left to resetPool.
                if (!isCurrentGeneration(request.generation, ctx)) {
                    null
                } else {
                    prefetching = false
                    if (pageResult == null) {
                        null
                    } else {
                        page = request.page
                        hasMore = pageResult.hasMore
                        poolToken = pageResult.poolToken
                        appendLoadedRooms(pageResult.rooms)
                        getRoomById(targetRoomId)
                    }
                }
            }
            if (found != null) {
                return found
            }
            // A failed page ends the search; an applied page that lacked the room counts as one
            // attempt.
            if (pageResult == null) {
                return null
            }
            attempt++
        }
        return null
    }

    fun getRoomById(roomId: String): LiveFeedRoom? {
        return rooms.find { it.roomId == roomId }
    }

    fun roomIds(): List<String> {
        return rooms.map { it.roomId }
    }

    /**
     * The action runs later on the pager's thread, after work already queued there.
     */
    fun postOnPager(action: () -> Unit) {
        pager.post { action() }
    }

    /**
     * Returns false only for an unknown room, and true without changes if it has already ended.
     * The ended copy replaces the room in the list and in the backup. The pager is rebound only if
     * its item at that position is the same room. If the room is current, pending work and
     * playback stop, settlement is cleared, and covers return.
     */
    fun markRoomClosed(roomId: String): Boolean {
        val index = rooms.indexOfFirst { it.roomId == roomId }
        if (index < 0) {
            return false
        }
        val existing = rooms[index]
        if (!existing.isLive) {
            return true
        }
        val updated = LiveFeedRoom.withLiveEnded(existing)
        rooms[index] = updated
        recommendBackup = recommendBackup?.map { if (it.roomId == roomId) LiveFeedRoom.withLiveEnded(it) else it }
        closedRooms.remove(roomId)
        if (index >= 0 && index < pager.items.size && pager.items[index].roomId == updated.roomId) {
            val currentItems = pager.items.toMutableList()
            currentItems[index] = updated
            pager.items = currentItems
            pager.bindPages()
            pager.applyPageStates()
        }
        if (index == currentIndex) {
            cancelPreload()
            attachJob?.cancel()
            attachJob = null
            streamPool.stopPlayback()
            settlement = null
            setKeepCoversVisible(true)
        }
        AppLog.log("LiveFeed", "markRoomClosed room=$roomId index=$index")
        return true
    }

    /**
     * Loads the next page for paging pools once the index is within 5 of the end. For example,
     * with 20 rooms, indexes 15 and above trigger it. RECOMMEND also needs enabled. Ids known at
     * launch are filtered out of the page. A failed page leaves page and hasMore unchanged and
     * clears the flag, so the next settle retries.
     */
    fun maybeLoadMore(index: Int) {
        val ctx = context
        if (ctx != FeedContext.RECOMMEND && ctx != FeedContext.DISCOVER_FEED &&
            ctx != FeedContext.FOLLOW_RECOMMEND && ctx != FeedContext.FOLLOWING
        ) {
            return
        }
        if (!hasMore || prefetching) {
            return
        }
        if (index < rooms.size - 5) {
            return
        }
        if (hasMore && !prefetching && (enabled || context != FeedContext.RECOMMEND)) {
            prefetching = true
            val nextPage = page + 1
            val currentToken = poolToken
            val currentContext = context
            val currentGeneration = generation.get()
            val knownIds = rooms.asSequence().map { it.roomId }.toCollection(LinkedHashSet())
            // Cancelling here is safe for the flag because prefetching was false, so no other load
            // in this generation is still applying.
            prefetchJob?.cancel()
            prefetchJob = SdkRuntime.sdkScope.launch(Dispatchers.IO) {
                val pageResult = fetchRoomPage(currentContext, nextPage, currentToken)
                withContext(Dispatchers.Main) {
                    if (isCurrentGeneration(currentGeneration, currentContext)) {
                        if (pageResult != null) {
                            page = nextPage
                            hasMore = pageResult.hasMore
                            poolToken = pageResult.poolToken
                            appendLoadedRooms(pageResult.rooms.filter { it.roomId !in knownIds })
                        }
                        prefetching = false
                    }
                }
            }
        }
    }

    /**
     * Target = currentIndex + offset. For example, 3 with offset -1 gives 2, and out-of-range
     * gives null. The pager is moved there and its listener notified, then the room is settled
     * with keepCovers, so navigable is bypassed.
     */
    fun getRoomAtOffset(offset: Int): LiveFeedRoom? {
        val targetIndex = currentIndex + offset
        if (targetIndex < 0 || targetIndex >= rooms.size) {
            return null
        }
        if (pager.items.isNotEmpty()) {
            val committed = targetIndex.coerceIn(0, pager.items.lastIndex)
            if (committed != pager.currentIndex) {
                pager.cancelSettle()
                pager.selectIndex(committed)
                val room = pager.items.getOrNull(pager.currentIndex)
                if (room != null) {
                    pager.listener?.onPageRequested(pager.currentIndex, room)
                }
            }
        }
        return rooms[targetIndex].also { room ->
            settleAt(targetIndex, room, keepCovers = true)
        }
    }

    /**
     * Skipped in room mode or with no rooms. The index is clamped, -1 becomes 0. The settle is
     * posted so it runs after pending pager work, and for an unchanged index it takes settleAt's
     * light path.
     */
    fun onTabResumed() {
        if (!isMainLooper()) {
            pager.post { onTabResumed() }
            return
        }
        if (viewModeProvider?.invoke() == RoomKind.ROOM) {
            RtcPerfTrace.logFeedTabResumedSkip("room_mode")
            return
        }
        if (rooms.isEmpty()) {
            RtcPerfTrace.logFeedTabResumedSkip("empty_rooms")
            return
        }
        val index = currentIndex.coerceIn(0, rooms.lastIndex)
        val roomId = rooms[index].roomId
        val payload = RtcPerfTrace.elapsedSinceEnter()
        RtcPerfTrace.log("FEED_TAB_RESUMED index=$index room=$roomId $payload")
        postOnPager {
            settleAt(index, rooms[index], keepCovers = false)
        }
    }

    /**
     * Frames for another room are ignored while a room is current. With no current room, any frame
     * is accepted. A matching settlement that was not ready is upgraded once the room is playing.
     * In room mode, the current room is then reported through onRoomSelected.
     */
    fun onFirstFrame(roomId: String) {
        val expected = getCurrentRoom()?.roomId
        if (expected != null && expected != roomId) {
            RtcPerfTrace.log("RTC_FIRST_FRAME_SKIP got=$roomId expected=$expected ${RtcPerfTrace.elapsedSinceEnter()}")
            return
        }
        val current = settlement
        if (current != null && current.roomId == roomId && !current.primaryReady) {
            if (LivePlayer.isRoomPlaying(roomId)) {
                settlement = PreloadRoomHolder.PreloadResult(current.roomId, current.primaryRoomId, current.promoted, true)
            }
        }
        showBlankCover(roomId)
        if (viewModeProvider?.invoke() == RoomKind.ROOM && expected == roomId) {
            getRoomById(roomId)?.let { room ->
                postOnPager {
                    onRoomSelected?.invoke(room)
                }
            }
        }
    }

    /**
     * Appends only ids not already present. Only slot 2 (the next page) is rebound, since the
     * current and previous rooms don't change. Listeners receive the added rooms with the new
     * total, hasMore and page.
     */
    internal fun appendLoadedRooms(newRooms: List<LiveFeedRoom>) {
        val existing = rooms.asSequence().map { it.roomId }.toSet()
        val addedRooms = newRooms.filter { !existing.contains(it.roomId) }
        if (addedRooms.isEmpty()) {
            return
        }
        rooms.addAll(addedRooms)
        if (addedRooms.isNotEmpty()) {
            pager.items = pager.items + addedRooms
            pager.bindPage(2, pager.currentIndex + 1)
            pager.applyPageStates()
        }
        RtcPerfTrace.log(
            "POOL_LOAD_MORE ctx=${context.key} page=$page added=${addedRooms.size} total=${rooms.size} hasMore=$hasMore " +
                RtcPerfTrace.elapsedSinceEnter()
        )
        onRoomsAppended?.invoke(addedRooms, rooms.size, hasMore, page)
        AppLog.log("LiveFeed", "append ctx=$context count=${addedRooms.size} total=${rooms.size} hasMore=$hasMore")
    }

    /**
     * Both must match. A reset changes the generation, and a pool switch without a reset still
     * changes the context.
     */
    internal fun isCurrentGeneration(requestGeneration: Int, ctx: FeedContext): Boolean {
        return requestGeneration == generation.get() && ctx == context
    }

    /**
     * RECOMMEND returns at once. Other pools suspend until the pager has been shown and laid out,
     * so its size is known before settling.
     */
    suspend fun enterPoolPager(ctx: FeedContext, targetRoomId: String) {
        if (ctx == FeedContext.RECOMMEND) {
            return
        }
        showPager()
        suspendCancellableCoroutine<Unit> { continuation ->
            PagerLayoutHelper.postWhenLaidOut(pager, ResumeAction(continuation))
        }
        RtcPerfTrace.logVideoAudit("pool_enter_pager_ready", ctx.key, -1, targetRoomId, "", "", "", false, false, "h=${pager.height} w=${pager.width}")
    }

    /**
     * A non-preview refresh is refused while one is running, outside RECOMMEND, or outside FEED
     * mode. A preview call skips those checks. Either way the pool is reset and page 0 is fetched
     * with an empty token. A current result replaces the list, and with preview the first room is
     * force-settled.
     */
    fun enterRecommend(preview: Boolean) {
        if (!enabled) {
            return
        }
        if (!preview) {
            if (refreshing) {
                return
            }
            if (context != FeedContext.RECOMMEND) {
                return
            }
            if ((viewModeProvider?.invoke() ?: RoomKind.FEED) != RoomKind.FEED) {
                return
            }
        }
        resetPool()
        cancelIdleWarm()
        if (!preview) {
            refreshing = true
            onRecommendPending?.invoke(true)
        }
        context = FeedContext.RECOMMEND
        recommendBackup = null
        poolToken = ""
        page = 0
        hasMore = true
        val currentGeneration = generation.get()
        poolJob = SdkRuntime.sdkScope.launch(Dispatchers.IO) {
            val pageResult = fetchRoomPage(FeedContext.RECOMMEND, 0, "")
            withContext(Dispatchers.Main) {
                if (!isCurrentGeneration(currentGeneration, FeedContext.RECOMMEND)) {
                    return@withContext
                }
                if (refreshing) {
                    refreshing = false
                    onRecommendPending?.invoke(false)
                }
                if (pageResult != null) {
                    hasMore = pageResult.hasMore
                    poolToken = pageResult.poolToken
                    replaceRooms(0, pageResult.rooms)
                    onRoomsRefreshed?.invoke(pageResult.rooms, hasMore, page)
                    if (preview && rooms.isNotEmpty()) {
                        currentIndex = -1
                        settleAt(0, rooms[0], keepCovers = true)
                    }
                }
            }
        }
    }

    /**
     * A no-op when already in RECOMMEND. A saved list comes back at its saved index. With preview
     * that room is settled; otherwise playback stops, feed preview is unpaused, and covers stay
     * up. Without a saved list, preview reloads through enterRecommend, and non-preview only stops
     * playback.
     */
    fun restoreRecommendNav(preview: Boolean) {
        if (context == FeedContext.RECOMMEND) {
            return
        }
        resetPool()
        context = FeedContext.RECOMMEND
        updatePullRefreshEnabled()
        hasMore = true
        cancelPreload()
        streamPool.activeRoomId = null
        val backup = recommendBackup
        val backupIndex = restoreIndex
        recommendBackup = null
        restoreIndex = -1
        if (!backup.isNullOrEmpty()) {
            replaceRooms(0, backup)
            // Example: saved index 9 with 5 rooms gives 4. A saved -1 falls back to currentIndex,
            // clamped to the list.
            val targetIndex = ((if (backupIndex < 0) currentIndex else backupIndex).coerceIn(0, backup.lastIndex))
            alignPagerTo(targetIndex)
            if (preview) {
                currentIndex = -1
                settleAt(targetIndex, backup[targetIndex], keepCovers = true)
            } else {
                currentIndex = targetIndex
                streamPool.stopPlayback()
                SdkRuntime.rtc.setFeedPreviewPaused(false)
                setKeepCoversVisible(true)
            }
            AppLog.log("LiveFeed", "restoreRecommendNav from backup size=${backup.size} index=$targetIndex preview=$preview")
            return
        }
        if (preview) {
            if (enabled) {
                enterRecommend(preview = true)
            }
        } else {
            streamPool.stopPlayback()
            SdkRuntime.rtc.setFeedPreviewPaused(false)
        }
    }

    /**
     * In room mode on the PURCHASED_TICKET pool, a jump of more than one page drops pending
     * preload, attach, settlement and that room's join and mask flags, and stops playback. For
     * example, 2 to 5 resets but 2 to 3 does not. The distance is computed on Long values.
     */
    fun onPageSettled(index: Int, ctx: FeedContext) {
        val roomMode = viewModeProvider?.invoke() == RoomKind.ROOM
        val oldIndex = currentIndex
        if (ctx == FeedContext.PURCHASED_TICKET && roomMode && oldIndex >= 0 && index >= 0 && index < rooms.size &&
            abs(index.toLong() - oldIndex) > 1L
        ) {
            cancelPreload()
            attachJob?.cancel()
            attachJob = null
            settlement = null
            pendingJoins.remove(rooms[index].roomId)
            closedRooms.remove(rooms[index].roomId)
            AppLog.log("LiveFeed", "purchased_jump_fresh_playback from=$currentIndex to=$index room=${rooms[index].roomId}")
            streamPool.stopPlayback()
        }
        showPager()
        alignPagerTo(index)
        setKeepCoversVisible(true)
    }

    /**
     * Invalidates every in-flight page load by bumping the generation, then cancels the loads and
     * cover work. The loading flag is cleared here, since stale loads no longer clear it.
     */
    fun resetPool() {
        generation.incrementAndGet()
        poolJob?.cancel()
        poolJob = null
        prefetchJob?.cancel()
        prefetchJob = null
        prefetching = false
        if (refreshing) {
            refreshing = false
            onRecommendPending?.invoke(false)
        }
        warmJob?.cancel()
        warmJob = null
    }

    /**
     * Paid until setAccessMode has run. Because && binds tighter than ||, a configured "paid" mode
     * with preview true counts as not paid.
     */
    fun isPaidMode(): Boolean {
        return !accessConfigured || accessMode == "paid" && !accessPreview
    }

    /**
     * Stamps the request with the current generation. Callers treat a null page as a failed load.
     */
    internal suspend fun fetchRoomPage(ctx: FeedContext, page: Int, token: String): RecommendPage? =
        PoolResultLoad(PurchasedRoomLookupRequest(ctx, generation.get(), page, token)).run()

    /**
     * True only for the last settled room, and only once its primaryReady flag is set.
     */
    fun isPromoted(room: LiveFeedRoom): Boolean {
        return settlement?.let { it.roomId == room.roomId && it.primaryReady } == true
    }

    private fun isMainLooper(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }
}
