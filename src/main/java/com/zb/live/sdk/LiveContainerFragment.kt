/*
 * Runs the live container: an H5 page in a WebView, laid over a native feed pager whose rooms are
 * driven by a LiveFeedController and a LiveRoomCoordinator. onCreateView builds and wires these
 * views. onViewCreated then publishes this fragment's hooks on the shared SdkRuntime singleton and
 * starts the entry load. onDestroyView withdraws those hooks before the WebView is destroyed. Most
 * page callbacks are posted onto the root view, so they run on the UI thread, and they check
 * viewsReady because they may arrive after the views are gone. Back presses go to the page's
 * script first, and the native fallbacks in the companion run only when the page does not take the
 * press.
 */
package com.zb.live.sdk

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.bridge.SdkRuntime
import app.bridge.TaskRunnable
import app.live.container.DeferredCall
import gift.PreloadToggleTask
import tasks.CallbackTask
import app.live.container.ContainerListener
import app.live.container.EmbedMode
import app.live.container.EntryPage
import app.live.container.FragmentActionTask
import app.live.container.FragmentValueCallback
import app.live.container.SecondaryDialog
import app.live.container.SecondaryPageFilter
import app.live.container.SecondaryPresentation
import app.live.container.WebViewSnapshotter
import app.packages.RuntimeVersionInfo
import com.tallario.yese.R
import com.zb.live.sdk.feed.LiveFeedController
import com.zb.live.sdk.feed.LiveFeedPager
import com.zb.live.sdk.feed.PagerEventRelay
import app.rtc.PrimaryUidCallback
import feed.ActiveRoomPredicate
import feed.DualFirstFrameHandler
import feed.FirstAudioHandler as FeedFirstAudioHandler
import feed.PoolSnapshotProvider
import feed.RoomFlagLookup
import feed.RoomStateLookup
import feed.RoomViewVisibleCheck
import com.zb.live.web.LiveBridge
import com.zb.live.web.LiveGestureFrameLayout
import com.zb.live.web.LiveWebView
import container.LiveRoomCoordinator
import container.RoomKind
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import live.player.LivePlayer
import logging.AppLog

/** The live container: H5 page over the native feed pager and live room. */
class LiveContainerFragment : Fragment() {
    /**
     * True from onViewCreated until onDestroyView. Code that runs later through posts or
     * coroutines checks it before it touches webView or the views.
     */
    @JvmField var viewsReady = false
    @JvmField var gestureRoot: LiveGestureFrameLayout? = null
    @JvmField val roomEntryPresentation = PendingEntryHolder()
    /**
     * Set only through SdkRuntime.feedVisibilityListener from the page.
     */
    @JvmField var feedSurfaceVisible = true
    lateinit var webView: LiveWebView
    lateinit var bridge: LiveBridge
    /**
     * loadEntry increments this and passes the new value to the coroutine it starts. onDestroyView
     * increments it again, so a value captured before the view was destroyed no longer equals the
     * current one.
     */
    var entryLoadGeneration = 0
    var h5BaseUrl = ""
    var containerPage = EntryPage.HOME
    var secondaryWindowTransition: WebViewSnapshotter? = null
    private var secondaryDialog: SecondaryDialog? = null
    private var coordinator: LiveRoomCoordinator? = null
    private var binding: SdkRuntime.BridgeBinding? = null
    private var spinner: ProgressBar? = null
    private var liveModuleEntered = false
    private var pickCallback: ((String?, String?) -> Unit)? = null
    private lateinit var pickLauncher: ActivityResultLauncher<String>

    /**
     * False while no coordinator exists, that is, before onCreateView.
     */
    val isInRoomMode: Boolean get() = coordinator?.phase == RoomKind.ROOM
    /**
     * Missing arguments count as embedded (false). Only create() sets this flag.
     */
    private val standalone: Boolean get() = arguments?.getBoolean(ARG_STANDALONE) ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        containerPage = arguments?.getString(ARG_PAGE)?.let { EntryPage.valueOf(it) } ?: EntryPage.HOME
        // Image-picker results reach pickImageCallback through ContainerListener. The launcher is
        // registered in onCreate because activity-result registration has to happen before the
        // fragment is started.
        pickLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), ContainerListener(this) as ActivityResultCallback<Uri?>)
        // The callback is enabled only for a standalone container, so an embedded one leaves back
        // presses to its host.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(standalone) {
            override fun handleOnBackPressed() {
                // The script's result string arrives in a FragmentValueCallback of kind 1.
                // handleBack uses kind 0 for the same script.
                webView.evaluateJavascript(BACK_SCRIPT, FragmentValueCallback(this@LiveContainerFragment, 1) as ValueCallback<String>)
            }
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.live_container_fragment, container, false)
        // The layout's root must be a LiveGestureFrameLayout, or this cast throws
        // ClassCastException.
        gestureRoot = root as LiveGestureFrameLayout
        spinner = root.findViewById(R.id.live_spinner)
        webView = root.findViewById<LiveWebView>(R.id.live_web_view)!!
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        // A transparent page background lets the views beneath the WebView show through wherever
        // the page draws nothing.
        webView.setBackgroundColor(0)
        webView.webViewClient = object : WebViewClient() {
            // This runs after every finished page load, including in-page navigations, so the
            // session is injected again each time.
            override fun onPageFinished(view: WebView, url: String) {
                spinner?.visibility = View.GONE
                injectSession()
            }
        }
        bridge = LiveBridge(webView)
        // This exposes bridge to the page's JavaScript as a global object under
        // LiveBridge.JS_INTERFACE_NAME.
        webView.addJavascriptInterface(bridge, LiveBridge.JS_INTERFACE_NAME)
        val pager = root.findViewById<LiveFeedPager>(R.id.live_feed_pager)!!
        val feed = LiveFeedController(pager, LivePlayer())
        // The coordinator shares the feed's stream pool, so rooms in the feed and an entered room
        // use the same streams.
        val coord = LiveRoomCoordinator(feed, feed.streamPool)
        pager.listener = PagerEventRelay(feed)
        // The pager asks these lookups, keyed by room id, whether a stream, a video, a mask or
        // access is ready for that room.
        pager.setCenterStreamReady(ActiveRoomPredicate(feed) as (String) -> Boolean)
        pager.setNeighborVideoReady(RoomViewVisibleCheck(feed) as (String) -> Boolean)
        pager.setTicketVideoMaskState(RoomFlagLookup(feed) as (String) -> Boolean)
        pager.setRoomLiveAccessState(RoomStateLookup(feed) as (String) -> Boolean)
        pager.setAppLiveAccessGuardRequired(PoolSnapshotProvider(feed) as () -> Boolean)
        feed.viewModeProvider = RoomStateSupplier(coord)
        feed.onFeedSettled = RoomSettleHandler(coord)
        // A room chosen in the feed is entered immediately through the coordinator.
        feed.onRoomSelected = { room -> coord.enterRoom(room, true, false) }
        // While the feed loads more rooms, the same spinner that covers the page load is shown.
        feed.onLoadingMoreChanged = { loading -> spinner?.visibility = if (loading) View.VISIBLE else View.GONE }
        // The offline room's pager index goes into the detail field, for example "index=3".
        feed.onRoomOffline = { room, index -> feed.trackPoolEvent("room_offline", room.roomId, "", "index=$index") }
        val rtc = SdkRuntime.rtc
        // The shared RTC feed manager now reports first frames and first audio to this fragment's
        // feed. A container created later replaces these listeners.
        rtc.feedManager.firstFrameListener = PrimaryUidCallback(rtc, DualFirstFrameHandler(feed) as (String, Int) -> Unit) as (String, Int) -> Unit
        rtc.feedManager.fallbackListener = app.rtc.FirstAudioHandler(rtc, FeedFirstAudioHandler(feed) as (String, Int) -> Unit) as (String, Int) -> Unit
        SdkRuntime.gift.setContainer(root.findViewById(R.id.live_gift_layer))
        coordinator = coord
        // The snapshotter works on the root and on the activity window.
        // prepareSecondaryPresentation uses it to swap content before a secondary page is shown.
        secondaryWindowTransition = WebViewSnapshotter(root as LiveGestureFrameLayout, requireActivity().window)
        // Keyboard insets reach setupKeyboardInsetsCallback through ContainerListener.
        ViewCompat.setOnApplyWindowInsetsListener(root, ContainerListener(this))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewsReady = true
        // The post runs after this method returns, once the view is attached, and passes the
        // activity to CallbackTask kind 1.
        view.post(CallbackTask(this, 1, requireActivity()))
        SdkRuntime.coordinator = coordinator
        SdkRuntime.backHandler = { handleBack() }
        // Only one pick callback is held at a time, so a second request before a result replaces
        // the first. GetContent is limited to image MIME types.
        SdkRuntime.system.imagePicker = { cb: (String?, String?) -> Unit -> pickCallback = cb; pickLauncher.launch("image/*") }
        // The page's hooks (see BridgeDispatcher); each runs on this fragment's UI thread.
        SdkRuntime.pageRenderedListener = PageChangeNotifierAlt(view, this)
        // Both listeners receive the view and this fragment. Their calls reach
        // onSecondaryPageRendered and updateScreenCaptureState.
        SdkRuntime.screenCaptureHandler = PageChangeNotifier(view, this)
        // Each of these hooks posts onto the view, because the page may call it from a non-UI
        // thread.
        SdkRuntime.secondaryPreparer = { page, ready -> view.post(TaskRunnable(this, page, ready)) }
        SdkRuntime.roomEntryGate = { op, entryId, ready -> view.post(DeferredCall(this, ready, op as Any, entryId, 0)) }
        SdkRuntime.gestureLockListener = { locked -> view.post(PreloadToggleTask(this, locked, 1)) }
        SdkRuntime.feedVisibilityListener = { visible -> feedSurfaceVisible = visible }
        // No refresh hook is published when there is no coordinator.
        coordinator?.feed?.let { feed -> SdkRuntime.feedRefresh = { view.post(CallbackTask(this, 2, feed)) } }
        // The binding captures the runtime generation current at this moment and forwards each
        // event to the page through bridge.emitEvent.
        val binding = SdkRuntime.BridgeBinding(SdkRuntime.runtimeGeneration.get()) { event, data -> bridge.emitEvent(event, data) }
        SdkRuntime.bridgeBinding = binding
        this.binding = binding
        // If the state machine already has a manager for this generation, the binding is attached
        // now rather than waiting for one to appear.
        SdkRuntime.stateMachine.getManager(binding.generation)?.let { SdkRuntime.bindBridge(binding.generation, binding, it) }
        SdkRuntime.rtc.attachContainer(view.findViewById(R.id.live_rtc_container))
        // The entry load starts only after every hook above is in place.
        loadEntry()
    }

    override fun onResume() {
        super.onResume()
        SdkRuntime.rtc.setInBackground(false)
        SdkRuntime.gift.setForeground(true)
        // FragmentActionTask kind 1 is posted on each resume, after RTC and gifts have been told
        // they are in the foreground.
        view?.post(FragmentActionTask(this, 1))
    }

    override fun onPause() {
        // Background state is set before super.onPause, so RTC and gifts learn about it before the
        // rest of the pause runs.
        SdkRuntime.rtc.setInBackground(true)
        SdkRuntime.gift.setForeground(false)
        super.onPause()
    }

    override fun onDestroyView() {
        // viewsReady is cleared first, so any posted task or coroutine that runs during or after
        // teardown skips the views.
        viewsReady = false
        entryLoadGeneration++
        if (SdkRuntime.coordinator === coordinator) SdkRuntime.coordinator = null
        // The coordinator and binding are cleared only when they are still this fragment's, so a
        // newer container's registrations survive. Every other hook below is cleared
        // unconditionally.
        if (SdkRuntime.bridgeBinding === binding) SdkRuntime.bridgeBinding = null
        SdkRuntime.backHandler = null
        SdkRuntime.pageRenderedListener = null
        SdkRuntime.screenCaptureHandler = null
        SdkRuntime.secondaryPreparer = null
        SdkRuntime.roomEntryGate = null
        SdkRuntime.gestureLockListener = null
        SdkRuntime.feedVisibilityListener = null
        SdkRuntime.feedRefresh = null
        SdkRuntime.system.imagePicker = null
        // Dismissing here runs the dialog's dismiss listener, which leaves the root where it is
        // because viewsReady is already false.
        secondaryDialog?.dismiss()
        secondaryDialog = null
        secondaryWindowTransition?.release()
        gestureRoot = null
        SdkRuntime.rtc.releaseViews()
        SdkRuntime.gift.setContainer(null)
        // The WebView is destroyed last, after every hook that could call into it has been
        // removed.
        webView.destroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The owner reference is cleared only when it points at this fragment or at its activity.
        if (SdkRuntime.ownerRef?.get() === this || SdkRuntime.ownerRef?.get() === activity) SdkRuntime.ownerRef = null
        super.onDestroy()
    }

    private fun loadEntry() {
        val generation = ++entryLoadGeneration
        val appContext = requireContext().applicationContext
        // The application context is taken on the main thread and handed to the IO coroutine, so
        // the coroutine holds no reference to the activity.
        lifecycleScope.launch(Dispatchers.IO) { resolveEntryCoroutine(appContext, this@LiveContainerFragment, generation) }
    }

    private fun injectSession() {
        lifecycleScope.launch(Dispatchers.IO) {
            // A failed token refresh is swallowed, and whatever session auth holds is serialised
            // anyway.
            runCatching { SdkRuntime.auth.ensureValidAccessToken() }
            val session = SdkRuntime.auth.toBridgeJson()
            // The script is injected on the main thread, and only if the views still exist when
            // the session is ready.
            launch(Dispatchers.Main) { if (viewsReady) injectSessionScriptCoroutine(session, this@LiveContainerFragment) }
        }
    }

    /**
     * Only the first call has any effect, because the flag is set before the launch, so repeated
     * version updates enter the module once.
     */
    fun enterLiveModuleIfNeeded(info: RuntimeVersionInfo) {
        if (liveModuleEntered) return
        liveModuleEntered = true
        // This runs in SdkRuntime.runtimeScope rather than the fragment's lifecycleScope, so the
        // fragment's destruction does not cancel it.
        SdkRuntime.runtimeScope.launch(Dispatchers.IO) { enterLiveModuleCoroutine(info) }
    }

    private fun handleBack(): Boolean {
        // It returns false, meaning the press is not handled, once the views are gone. Otherwise
        // it reports true at once, and the page's answer arrives later in a FragmentValueCallback
        // of kind 0.
        if (!viewsReady) return false
        webView.evaluateJavascript(BACK_SCRIPT, FragmentValueCallback(this, 0) as ValueCallback<String>)
        return true
    }

    fun copyUriToCache(uri: Uri): String? {
        // Each pick gets its own file, named with the current time in milliseconds, for example
        // picked_<millis>.jpg in the cache directory.
        val out = File(requireContext().cacheDir, "picked_${System.currentTimeMillis()}.jpg")
        // A null stream from the resolver returns null before any file is created. An I/O error
        // while copying is thrown to the caller.
        requireContext().contentResolver.openInputStream(uri)?.use { input -> out.outputStream().use { input.copyTo(it) } } ?: return null
        return out.absolutePath
    }

    /**
     * ready receives false only when an embedded container refuses the page. Every other path ends
     * with ready(true), after the snapshot swap when a snapshotter exists.
     */
    fun prepareSecondaryPresentation(page: String, ready: (Boolean) -> Unit) {
        if (!standalone) {
            // Embedded: host-owned pages (profile, wallet, ...) are refused; others open over the host in a dialog.
            if (!SecondaryPageFilter.isPageAllowed(page, false)) return ready(false)
            showSecondaryDialog()
        }
        // The host is told that a secondary page is coming before the content swap starts.
        SdkRuntime.containerCallback?.let(WillEnterSecondaryCallback)
        val transition = secondaryWindowTransition
        if (transition == null) ready(true) else transition.replaceContent(false) { ready(true) }
    }

    private fun showSecondaryDialog() {
        // The root is moved out of its parent into the dialog. If there is no root or no parent,
        // or a dialog is already showing, nothing is moved, so the root is never detached twice.
        val root = gestureRoot ?: return
        val parent = root.parent as? ViewGroup ?: return
        if (secondaryDialog != null) return
        parent.removeView(root)
        // Back presses inside the dialog go to the page's script, just as a host back press does.
        secondaryDialog = SecondaryDialog(requireContext()) { handleBack(); Unit }.apply {
            setContentView(root)
            // On dismiss the root goes back into its original parent, but only while the views
            // still exist.
            setOnDismissListener { if (viewsReady) { (root.parent as? ViewGroup)?.removeView(root); parent.addView(root) } }
            show()
        }
    }

    /**
     * This drops the pending entry only when its id matches. A different id leaves the entry
     * waiting.
     */
    fun cancelPendingRoomEntry(entryId: String) {
        roomEntryPresentation.take(entryId)
    }

    fun notifyHostPageLevel() {
        // In room mode the gesture root keeps its parents from intercepting horizontal drags,
        // which begin with ACTION_DOWN.
        gestureRoot?.sdkOwnsHorizontalGesture = isInRoomMode
    }

    fun onSecondaryPageRendered(page: String, visible: Boolean) {
        // Only a secondary page becoming hidden is acted on. Dismissing the dialog restores the
        // root into the host before the host is told that the page has gone.
        if (visible) return
        secondaryDialog?.dismiss()
        secondaryDialog = null
        SdkRuntime.containerCallback?.let(DidExitSecondaryAction)
    }

    fun updateScreenCaptureState(page: String, roomVisible: Boolean) {
        val window = activity?.window ?: return
        // FLAG_SECURE blocks screenshots and screen recording of the window while a room is
        // visible, and clearing it allows them again.
        if (roomVisible) window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
        else window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE)
    }

    companion object {
        private const val ARG_STANDALONE = "standalone"
        private const val ARG_PAGE = "extra_page"
        /**
         * This evaluates to onBack()'s value when the page defines LiveBridge.onBack, and to false
         * otherwise, so the callback receives the string "true" only when the page consumes the
         * press.
         */
        private const val BACK_SCRIPT = "window.LiveBridge && window.LiveBridge.onBack ? window.LiveBridge.onBack() : false"

        fun create(
            theme: LiveTheme,
            standalone: Boolean,
            page: EntryPage,
            embedMode: EmbedMode,
            secondaryPresentation: SecondaryPresentation,
        ): LiveContainerFragment = LiveContainerFragment().apply {
            // Only standalone and the page name are stored in the arguments, and onCreate reads
            // the page back through EntryPage.valueOf.
            arguments = Bundle().apply {
                putBoolean(ARG_STANDALONE, standalone)
                putString(ARG_PAGE, page.name)
            }
        }

        @JvmStatic
        fun pickImageCallback(f: LiveContainerFragment, uri: Uri?) {
            // The callback is taken and cleared before it is used, so each pick answers its
            // requester exactly once. A cancelled pick (null uri) answers with two nulls.
            val cb = f.pickCallback ?: return
            f.pickCallback = null
            if (uri == null) {
                cb(null, null)
                return
            }
            f.lifecycleScope.launch(Dispatchers.IO) { f.copyPickedImage(uri, cb) }
        }

        @JvmStatic
        fun setupKeyboardInsetsCallback(f: LiveContainerFragment, view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            // The bottom padding follows the keyboard height, for example 800 px while it is open
            // and 0 once it closes. The insets are returned unconsumed.
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, ime)
            return insets
        }

        /** JS back result: "true" means the page took the press. */
        @JvmStatic
        fun dispatchBackCallback(f: LiveContainerFragment, result: String?) {
            // Any answer other than "true", including null, counts as the page not taking the
            // press.
            if (result != "true") f.view?.post(FragmentActionTask(f, 2))
        }

        @JvmStatic
        fun dispatchStandaloneBackCallback(f: LiveContainerFragment, result: String?) {
            if (result != "true") f.view?.post(FragmentActionTask(f, 0))
        }

        @JvmStatic
        fun dispatchStandaloneBackCloseCallback(f: LiveContainerFragment) {
            // The WebView goes back a page when its history allows that. Otherwise, or once the
            // views are gone, the activity finishes.
            if (f.isAdded && f.viewsReady && f.webView.canGoBack()) f.webView.goBack() else f.activity?.finish()
        }

        @JvmStatic
        fun dispatchBackFromWebCallback(f: LiveContainerFragment) {
            // Unlike the standalone close, this does nothing when there is no web history.
            if (f.isAdded && f.viewsReady && f.webView.canGoBack()) f.webView.goBack()
        }

        @JvmStatic
        fun recoverSurfaceCallback(f: LiveContainerFragment) {
            if (f.isAdded && f.viewsReady) f.gestureRoot?.requestLayout()
        }

        @JvmStatic
        fun onHostReady(f: LiveContainerFragment, host: Any?) {
            // The activity is held weakly, so the runtime does not keep it alive after it is
            // destroyed.
            if (host is android.app.Activity) SdkRuntime.activityRef = java.lang.ref.WeakReference(host)
        }

        @JvmStatic
        fun onResult(id: Int, f: LiveContainerFragment, message: String) {
            AppLog.info("LiveContainerFragment", "result $id: $message")
        }
    }
}
