/*
 * Plays gift animations one at a time on an overlay container, picking a VAP player for .mp4
 * sources and an SVGA player otherwise, and preloads gift files into a cache with bounded
 * concurrency. Requests go through the main-looper handler into pendingQueue; playNext takes the
 * head, prepares the file, and completion or failure callbacks reset the views and call playNext
 * again. An epoch counter, bumped by stopPlayback, marks queued items and callbacks from earlier
 * generations so they are ignored. Preloads drain three queues in priority order through
 * pumpPreload, and each finished download hops back to the main thread to free its slot and pump
 * again.
 */
package gift

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.bridge.PlayedCallback
import app.bridge.TaskRunnable
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.qgame.animplayer.AnimView
import com.tencent.qgame.animplayer.util.ScaleType
import java.lang.ref.WeakReference
import java.util.ArrayDeque
import java.util.LinkedHashSet
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tasks.DelayedInstallTask

/**
 * Queues SVGA and VAP gift animations for playback on an overlay container
 * and preloads gift resources by priority.
 */
class GiftManager(context: Context) {

    /**
     * Kept as the application context, so the manager holds no reference to the caller's own
     * context.
     */
    val appContext = context.applicationContext
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    @JvmField
    var containerRef: WeakReference<ViewGroup>? = null
    /**
     * SupervisorJob keeps one failed preload or preparation from cancelling its siblings;
     * stopPlayback cancels only mainScope children.
     */
    val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    val svgaParser = SVGAParser(appContext)
    @JvmField
    val resourceCache = VapFileCache(appContext)
    /**
     * Coroutine that resolves the current item's file; it is cancelled before a new one is
     * launched.
     */
    var playJob: Job? = null

    @JvmField
    val pendingQueue = ArrayDeque<PlayItem>()
    @JvmField
    var playing = false
    @JvmField
    var currentItem: PlayItem? = null
    @JvmField
    var epoch = 0

    // ── Per-instance preload / memory state ────────────────────────────
    @JvmField
    val backgroundQueue = ArrayDeque<String>()
    @JvmField
    val visibleQueue = ArrayDeque<String>()
    @JvmField
    val eventQueue = ArrayDeque<String>()
    /**
     * Number of running preload coroutines, capped at MAX_PRELOAD.
     */
    var preloadCount = 0
    @JvmField
    val inFlightUrls = LinkedHashSet<String>()
    @JvmField
    var inForeground = false
    @JvmField
    var vapView: AnimView? = null
    @JvmField
    var svgaView: SVGAImageView? = null

    /** The overlay gifts play on (the container fragment's gift layer); null detaches it. */
    fun setContainer(container: ViewGroup?) {
        // A null container clears the reference, so playNext skips items until a new one is set.
        containerRef = container?.let { WeakReference(it) }
    }

    /** Foreground state of the container: visible and background preloads run only in the foreground. */
    fun setForeground(visible: Boolean) {
        handler.post(PreloadToggleTask(this, visible, 0))
    }

    /** Stops playback and detaches the gift views (the live room closed). */
    fun reset() {
        // The handler runs posts in FIFO order, so the teardown with argument 1 always runs before
        // the one with argument 0.
        handler.post(ViewTeardownTask(this, 1))
        handler.post(ViewTeardownTask(this, 0))
    }

    /**
     * A blank URL fails at once, on the caller's thread; otherwise loops are clamped, e.g. 0
     * becomes 1 and 1000 becomes 520, and the epoch is captured now, so a stopPlayback before the
     * posted task runs leaves this request stale.
     */
    fun play(
        url: String,
        loops: Int,
        fullScreen: Boolean,
        onComplete: PlayedCallback,
    ) {
        val trimmedUrl = url.trim()
        if (trimmedUrl.isBlank()) {
            onComplete(false)
            return
        }

        val clampedLoops = loops.coerceIn(1, MAX_ANIMATION_LOOPS)
        val forEpoch = epoch
        handler.post(PlayScheduleTask(forEpoch, this, trimmedUrl, onComplete, clampedLoops, fullScreen))
    }

    // ── Scheduled queue entry points ──────────────────────────────
    fun preload(urls: ArrayList<String>, priority: PreloadPriority) {
        if (urls.isEmpty()) return
        handler.post(TaskRunnable(urls, this, priority, 1))
    }

    fun postMainTask() {
        handler.post(DelayedInstallTask(8, this))
    }

    /**
     * One queued request. cacheRetryCount counts re-queues after a cache invalidation and is
     * bounded by MAX_CACHE_RECOVERY_ATTEMPTS.
     */
    data class PlayItem(
        @JvmField
        val source: String,
        @JvmField
        val loops: Int,
        val fullScreen: Boolean,
        @JvmField
        val epoch: Int,
        val cacheRetryCount: Int,
    )

    /**
     * Items from an earlier epoch are discarded by recursing once per stale item; when no
     * container is attached the item is dropped, and the rest of the queue waits for the next
     * call.
     */
    fun playNext() {
        if (playing) return
        val item = pendingQueue.pollFirst() ?: return
        if (item.epoch != epoch) {
            playNext()
            return
        }

        val container = containerRef?.get()
        if (container == null) {
            Log.w("GiftManager", "play skipped — no container source=${item.source}")
            currentItem = null
            return
        }
        currentItem = item

        val source = item.source
        val loops = item.loops
        val fullScreen = item.fullScreen

        // A path ending in .mp4 (query and fragment ignored) is a VAP video, anything else is SVGA
        val sample = source.substringBefore('?').substringBefore('#').lowercase(Locale.ROOT)
        val format = if (sample.endsWith(".mp4")) VideoFormat.VAP else VideoFormat.SVGA

        when (format) {
            VideoFormat.VAP -> {
                val forEpoch = item.epoch
                // The SVGA view is stopped and hidden, so only one player shows at a time.
                svgaView?.stopAnimation(true)
                svgaView?.clear()
                svgaView?.visibility = View.GONE
                val player = ensureVapView(container)
                // VAP calls back on its own thread; the adapter posts completion and failure to main.
                player.setAnimListener(AnimListenerAdapter(player, item, this))
                applyLayout(player, container, fullScreen)
                player.setScaleType(if (fullScreen) ScaleType.CENTER_CROP else ScaleType.FIT_CENTER)
                // Set before the file is ready, so a playNext call during asynchronous preparation
                // does not start a second gift.
                playing = true
                player.setLoop(loops)
                player.visibility = View.VISIBLE
                // A bundled asset plays right away from the APK; any other source is first
                // resolved to a local file by the cache.
                val assetPath = SourceResolver.resolveAssetPath(source)
                if (assetPath != null) {
                    // On a stale epoch the player is hidden and playing is released without
                    // advancing the queue.
                    if (forEpoch != epoch) {
                        playing = false
                        player.visibility = View.GONE
                        return
                    }
                    try {
                        player.startPlay(appContext.assets, assetPath)
                        Log.i("GiftManager", "playing vap asset=$assetPath loops=$loops")
                    } catch (e: Throwable) {
                        Log.e("GiftManager", "vap asset play failed source=$source", e)
                        clearCurrentItem(item)
                    }
                } else {
                    // Only one preparation may be in flight; the previous one is cancelled before
                    // the new one starts.
                    playJob?.cancel(null)
                    playJob = mainScope.launch {
                        try {
                            val file = resourceCache.resolveLocalFile(source)
                            // Checked again after the suspending file lookup, because stopPlayback
                            // may run while the download is in progress.
                            if (forEpoch != epoch) return@launch
                            player.startPlay(file)
                            Log.i("GiftManager", "playing vap source=$source loops=$loops")
                        } catch (e: CancellationException) {
                            // Rethrown so cancellation ends the coroutine instead of being treated
                            // as a failure, which would call clearCurrentItem and start the next
                            // gift.
                            throw e
                        } catch (e: Throwable) {
                            Log.w("GiftManager", "prepare vap failed source=$source", e)
                            clearCurrentItem(item)
                        }
                    }
                }
            }
            VideoFormat.SVGA -> {
                val forEpoch = item.epoch
                vapView?.stopPlay()
                vapView?.visibility = View.GONE
                val svgaPlayer = ensureSvgaView(container)
                // Finishing the animation advances the queue through clearCurrentItem.
                svgaPlayer.callback = object : SVGACallback {
                    override fun onPause() {}
                    override fun onRepeat() {}
                    override fun onStep(frame: Int, percentage: Double) {}
                    override fun onFinished() = clearCurrentItem(item)
                }
                applyLayout(svgaPlayer, container, fullScreen)
                svgaPlayer.scaleType = if (fullScreen) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
                playing = true
                svgaPlayer.loops = loops
                svgaPlayer.visibility = View.VISIBLE
                // The listener captures the epoch, so a parse result that arrives after
                // stopPlayback is dropped.
                val parseListener = SvgaParseListener(svgaPlayer, forEpoch, item, source)
                val assetPath = SourceResolver.resolveAssetPath(source)
                if (assetPath != null) {
                    try {
                        svgaParser.decodeFromAssets(assetPath, parseListener)
                    } catch (e: Throwable) {
                        Log.e("GiftManager", "svga asset play failed source=$source", e)
                        clearCurrentItem(item)
                    }
                } else {
                    playJob?.cancel(null)
                    playJob = mainScope.launch {
                        try {
                            val file = resourceCache.resolveLocalFile(source)
                            if (forEpoch != epoch) return@launch
                            svgaParser.decodeFromInputStream(file.inputStream(), source, parseListener, true)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Throwable) {
                            Log.w("GiftManager", "prepare svga failed source=$source", e)
                            clearCurrentItem(item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reuses the existing view only if it is still attached to this container; otherwise the old
     * view is stopped and detached, and a hidden full-size player is added and remembered.
     */
    fun ensureVapView(container: ViewGroup): AnimView {
        val current = vapView
        if (current != null && current.parent === container) return current
        if (current != null) {
            current.stopPlay()
            (current.parent as? ViewGroup)?.removeView(current)
        }
        return AnimView(container.context).apply {
            visibility = View.GONE
            setScaleType(ScaleType.FIT_CENTER)
            setLoop(1)
            setMute(false)
            enableVersion1(true)
            setVideoMode(1)
            container.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }.also { vapView = it }
    }

    /**
     * Same reuse-or-replace rule as ensureVapView, but for the SVGA view.
     */
    fun ensureSvgaView(container: ViewGroup): SVGAImageView {
        val current = svgaView
        if (current != null && current.parent === container) return current
        if (current != null) {
            (current.parent as? ViewGroup)?.removeView(current)
        }
        return SVGAImageView(container.context).apply {
            loops = 1
            clearsAfterStop = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            visibility = View.GONE
            container.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }.also { svgaView = it }
    }

    /**
     * Falls back to display metrics while the container is not yet laid out. A non-full-screen
     * gift is centred at 90% by 65%: a 1080x1920 container gives 972x1248, with each side at least
     * 1.
     */
    fun applyLayout(view: View, container: ViewGroup, fullScreen: Boolean) {
        val screenWidth = container.width.takeIf { it > 0 } ?: appContext.resources.displayMetrics.widthPixels
        val screenHeight = container.height.takeIf { it > 0 } ?: appContext.resources.displayMetrics.heightPixels
        view.layoutParams = if (fullScreen) {
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        } else {
            FrameLayout.LayoutParams(
                (screenWidth * 0.9f).toInt().coerceAtLeast(1),
                (screenHeight * 0.65f).toInt().coerceAtLeast(1),
                Gravity.CENTER,
            )
        }
    }

    fun clearCurrentItem(item: PlayItem) {
        // Ignores callbacks from an earlier epoch or for an item that is no longer current;
        // otherwise resets both views and starts the next queued gift.
        if (item.epoch != epoch || currentItem !== item) return
        currentItem = null
        playing = false
        playJob = null
        svgaView?.stopAnimation(true)
        svgaView?.clear()
        svgaView?.visibility = View.GONE
        vapView?.stopPlay()
        vapView?.visibility = View.GONE
        playNext()
    }

    fun pumpPreload() {
        // Picks from the event queue first, then, in the foreground only, from the visible queue,
        // then from the background queue. Already cached or in-flight URLs are skipped without
        // using a slot. With MAX_PRELOAD = 2, a third event URL waits until a running download
        // finishes.
        while (preloadCount < MAX_PRELOAD) {
            val task = eventQueue.pollFirst()?.let { it to PreloadPriority.EVENT }
                ?: if (inForeground) {
                    visibleQueue.pollFirst()?.let { it to PreloadPriority.VISIBLE }
                        ?: if (preloadCount < 1) backgroundQueue.pollFirst()?.let { it to PreloadPriority.BACKGROUND } else null
                } else {
                    null
                }
            if (task == null) break
            val (url, priority) = task
            if (resourceCache.contains(url)) continue
            if (!inFlightUrls.add(url)) continue
            preloadCount++
            ioScope.launch {
                try {
                    resourceCache.resolveLocalFile(url)
                    Log.i("GiftManager", "gift preloaded priority=$priority url=$url")
                } catch (e: Throwable) {
                    Log.w("GiftManager", "gift preload failed url=$url: ${e.message}")
                } finally {
                    // Back on the main thread, the slot is freed and the queues are pumped again,
                    // so waiting URLs start as earlier ones finish; the floor at zero keeps the
                    // count from going negative.
                    withContext(Dispatchers.Main.immediate) {
                        inFlightUrls.remove(url)
                        preloadCount = (preloadCount - 1).coerceAtLeast(0)
                        pumpPreload()
                    }
                }
            }
        }
    }

    /** Bumps the epoch, cancels pending playback work and clears the play queue. */
    fun stopPlayback() {
        // The new epoch makes playNext, clearCurrentItem, handlePlaybackFailure and the parse
        // listener ignore anything captured under the old value.
        epoch++
        playJob?.cancel(null)
        playJob = null
        // Cancels every coroutine in mainScope, including preparations; preloads in ioScope keep
        // running.
        mainScope.coroutineContext.cancelChildren()
        pendingQueue.clear()
        playing = false
        currentItem = null
        svgaView?.stopAnimation(true)
        svgaView?.clear()
        svgaView?.visibility = View.GONE
        vapView?.stopPlay()
        vapView?.visibility = View.GONE
        Log.i("GiftManager", "playback stopped — queue cleared epoch=$epoch")
    }

    object SourceResolver {
        fun resolveAssetPath(source: String): String? {
            val trimmed = source.trim()
            return when {
                trimmed.startsWith("asset://") -> trimmed.removePrefix("asset://").trimStart('/')
                trimmed.startsWith("assets://") -> trimmed.removePrefix("assets://").trimStart('/')
                trimmed.contains("://") -> null
                trimmed.startsWith("/") -> null
                trimmed.endsWith(".svga", ignoreCase = true) ||
                    trimmed.endsWith(".mp4", ignoreCase = true) -> trimmed
                else -> null
            }
        }
    }

    /**
     * Inner, so it can compare its captured epoch with the manager's current one.
     */
    inner class SvgaParseListener(
        private val svgaPlayer: SVGAImageView,
        private val forEpoch: Int,
        private val item: PlayItem,
        private val source: String,
    ) : SVGAParser.ParseCompletion {

        override fun onComplete(videoItem: SVGAVideoEntity) {
            if (forEpoch != epoch) return
            svgaPlayer.setVideoItem(videoItem)
            try {
                svgaPlayer.startAnimation()
                Log.i("GiftManager", "playing svga source=$source loops=${item.loops}")
            } catch (e: Throwable) {
                Log.e("GiftManager", "start svga failed source=$source", e)
                clearCurrentItem(item)
            }
        }

        /**
         * A parse error goes through the failure path, which may delete the cached file and retry
         * once.
         */
        override fun onError() = handlePlaybackFailure(item, "svga_parse")
    }

    /**
     * Uses the same stale and identity guards as clearCurrentItem. If the cached file was deleted
     * and retries remain, a copy with a higher count goes to the front so it plays next; for
     * example count 0 is re-queued as 1, and a second failure at 1 is abandoned.
     */
    fun handlePlaybackFailure(item: PlayItem, reason: String) {
        if (item.epoch != epoch || currentItem !== item) return
        currentItem = null
        playing = false
        playJob = null
        svgaView?.stopAnimation(true)
        svgaView?.clear()
        svgaView?.visibility = View.GONE
        vapView?.stopPlay()
        vapView?.visibility = View.GONE
        val invalidated = resourceCache.deleteCached(item.source)
        if (invalidated && item.cacheRetryCount < MAX_CACHE_RECOVERY_ATTEMPTS) {
            pendingQueue.addFirst(
                PlayItem(
                    source = item.source,
                    loops = item.loops,
                    fullScreen = item.fullScreen,
                    epoch = item.epoch,
                    cacheRetryCount = item.cacheRetryCount + 1,
                )
            )
            Log.w(
                "GiftManager",
                "gift cache invalidated — retrying reason=$reason attempt=${item.cacheRetryCount + 1} source=${item.source}",
            )
        } else {
            Log.e(
                "GiftManager",
                "gift playback abandoned reason=$reason invalidated=$invalidated " +
                    "attempt=${item.cacheRetryCount} source=${item.source}",
            )
        }
        playNext()
    }

    companion object {
        private const val MAX_ANIMATION_LOOPS = 520
        private const val MAX_PRELOAD = 2
        /**
         * With the value 1, a failing item is retried at most once after its cached copy is
         * deleted.
         */
        private const val MAX_CACHE_RECOVERY_ATTEMPTS = 1
    }
}
