/*
 * Provides the SDK's public entry object, which builds a shared runtime in SdkRuntime and opens
 * the live container either as an activity or as an embedded fragment. A full initialize tears
 * down what the previous call left behind: it closes the old domain router and its probe, cancels
 * the old jobs, unregisters the old network callback and detaches the IM manager. It then restores
 * a stored account into a fresh TokenStore, records whether the network is validated, and wires
 * the domain router into auth, the session, packages, RTC, gifts, metrics and the system bridge.
 * After that it registers a network callback and warms the domains. The initialized flag and
 * installedConfig are set last, and getWalletBalance, open, openBottomTabs, openRecharge and
 * createFragment all require initialize to have completed first. The opening paths read the owner
 * in SdkRuntime.ownerRef, so that only one container is active at a time.
 */
package com.zb.live.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Ref

import app.api.ApiEndpoint
import app.network.NetworkValidationGate

import app.bridge.DomainPoolConfig as DomainEnvironments
import app.bridge.NavigationMode
import app.bridge.ReadyFlagProvider
import app.bridge.SdkInstallSuspend
import app.bridge.SdkRuntime
import app.bridge.SessionResetAction
import app.bridge.SessionStateGetter
import app.bridge.SessionStateProvider
import app.bridge.SessionIdProvider
import app.bridge.FailureCheckFunction
import app.bridge.WarmUpAction
import app.bridge.NetworkActiveCheck
import app.bridge.NetworkMonitorCallback
import app.bridge.PayLauncher
import app.bridge.ResourceDomainHandler
import app.bridge.StartupAction
import app.bridge.IdentifyTask
import app.bridge.RtcLogListener

import app.chat.connection.ImManager

import app.domain.DomainPoolConfig
import app.domain.DomainRouter

import app.live.container.EmbedMode
import app.live.container.EntryPage
import app.live.container.SecondaryPresentation

import app.live.core.AppUtils

import app.rtc.LiveRtcManager

import auth.AuthManager
import auth.TokenStore

import feed.RtcPerfTrace

import gift.GiftManager

import live.metrics.MetricsTracker

import org.json.JSONObject

import app.packages.PackageRuntime

import system.SystemBridge

import config.AppConfig

import logging.AppLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * SDK 入口。
 *
 * 使用流程：
 * 1. [initialize]
 * 2. [open] 或以 Fragment 形式 [createFragment] 嵌入自己的容器
 */
object LiveSDK {
    /**
     * Log tag for this object; some runtime messages below are logged under "SdkRuntime" instead.
     */
    private const val TAG = "LiveSDK"

    /**
     * Set to true only at the very end of a full initialize, and Volatile so that callers on other
     * threads see it. The check calls in getWalletBalance, createFragment and launch throw
     * IllegalStateException while it is false.
     */
    @Volatile
    private var initialized = false

    /**
     * Config from the last full initialize. When a new config compares equal with ==, initialize
     * takes the cheap reuse path; otherwise its appId and hostUid decide whether the logged-in IM
     * manager must be replaced.
     */
    @Volatile
    private var installedConfig: LiveConfig? = null

    // -------------------------------------------------------------------------
    // Transaction bridge
    // -------------------------------------------------------------------------

    /** Fetches the wallet balance in the background; failures report an empty balance. */
    @JvmStatic
    fun getWalletBalance(callback: WalletBalanceCallback) {
        // Throws before any coroutine is launched, so the callback is never invoked when the SDK
        // is not initialized.
        check(initialized) { "Call LiveSDK.initialize() before getWalletBalance()" }
        // The fetch runs on the IO dispatcher of SdkRuntime.sdkScope, and the callback is switched
        // back to Main below.
        SdkRuntime.sdkScope.launch(Dispatchers.IO) {
            // Any exception from the fetch is logged and replaced by WalletBalance(0L, 0L).
            val balance = runCatching { SdkRuntime.auth.fetchWalletBalance() }
                .onFailure { AppLog.error(TAG, "getWalletBalance failed", it) }
                .getOrElse { WalletBalance(0L, 0L) }
            // The callback receives code 0 and the message "ok" on both the success path and the
            // fallback path.
            withContext(Dispatchers.Main) { callback.onResult(0, "ok", balance) }
        }
    }

    // -------------------------------------------------------------------------
    // 生命周期
    // -------------------------------------------------------------------------

    /** 初始化 SDK（整个进程生命周期只需调用一次） */
    @JvmStatic
    fun initialize(context: Context, config: LiveConfig) = initialize(context, config, LiveTheme.LIGHT, null)

    /** The optional [onReady] callback observes startup completion. */
    @JvmOverloads
    @JvmStatic
    fun initialize(
        context: Context,
        config: LiveConfig,
        theme: LiveTheme,
        onReady: ((Boolean, String?) -> Unit)? = null,
    ) {
        // Both require checks run before any teardown, so a blank appId or hostUid throws
        // IllegalArgumentException and leaves the current runtime untouched.
        require(config.appId.isNotBlank()) { "LiveConfig.appId is required" }
        require(config.hostUid.isNotBlank()) { "LiveConfig.hostUid is required" }
        // When the same config is already installed, only the theme is updated and the existing
        // router is reset and warmed again. No new generation, scope or component is created in
        // this case.
        if (initialized && installedConfig == config) {
            SdkRuntime.liveTheme = theme
            val warm = SdkRuntime.domainRouter.let {
                it.reset()
                SdkRuntime.warmDomains(it)
            }
            // onReady still fires on this path, after the rewarm job finishes.
            notifyRuntimeReady(warm, onReady)
            AppLog.info(TAG, "initialize reused existing runtime")
            return
        }
        // The application context is kept so that the runtime holds no Activity reference.
        val runtimeContext = context.applicationContext
        // Incrementing the generation before anything is built gives every object created below a
        // number that differs from the one held by the previous runtime's callbacks and tasks.
        val generation = SdkRuntime.runtimeGeneration.incrementAndGet()
        SdkRuntime.activeSession = null
        // On the first initialize no router exists yet, so there is nothing to close.
        if (SdkRuntime.hasDomainRouter()) {
            val previousRouter = SdkRuntime.domainRouter
            // Under the router's lock the router is marked closed and reset, and an in-flight
            // probe is flagged as cancelled. Every call on that probe client's dispatcher is also
            // cancelled, so an old probe cannot keep updating shared state.
            synchronized(previousRouter.lock) {
                previousRouter.closed = true
                previousRouter.reset()
                val probe = previousRouter.activeProbe
                if (probe != null) {
                    probe.cancelled = true
                    probe.client.dispatcher.cancelAll()
                }
            }
        }
        // Cancels coroutines tied to the previous runtime job before a new job and scope replace
        // it further down.
        SdkRuntime.runtimeJob.cancel()
        // A pending IM replacement attempt from the previous runtime is cancelled and forgotten.
        SdkRuntime.replacementJob?.cancel()
        SdkRuntime.replacementJob = null
        // Detach the network callback registered by the previous runtime.
        val previousContext = SdkRuntime.appContext
        // networkCallback holds the network callback registered by the previous initialize. It is cleared
        // before unregistering, and unregisterNetworkCallback throws for a callback that is not
        // registered, hence runCatching.
        val previousCallback = SdkRuntime.networkCallback
        SdkRuntime.networkCallback = null
        if (previousContext != null && previousCallback != null) {
            val previousManager =
                previousContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (previousManager != null) {
                runCatching { previousManager.unregisterNetworkCallback(previousCallback) }
            }
        }
        // detach takes the new generation and hands back the previous runtime's home, room and
        // token jobs, the home query and the IM manager, so that each one can be cancelled or
        // detached here.
        val detachment = SdkRuntime.stateMachine.detach(generation)
        detachment.homeJob?.cancel()
        detachment.roomJob?.cancel()
        detachment.tokenJob?.cancel()
        detachment.homeQuery?.cancel()
        val detachedIm = detachment.manager
        // The old manager's listeners are cleared, but the manager itself is kept, because it may
        // be reinstalled or logged out as the replacement further down.
        if (detachedIm != null) {
            detachedIm.historyCompleteListener = null
            detachedIm.messageListener = null
            detachedIm.chatRoomMessageListener = null
            detachedIm.stateListener = null
            detachedIm.uiDispatcher.advance()
            detachedIm.tokenExpiryListener = null
            detachedIm.stateDispatcher.advance()
        }
        // The new job and scope must exist before the router, session and package update capture
        // runtimeScope.
        SdkRuntime.runtimeJob = AppConfig.newScope()
        SdkRuntime.runtimeScope = AppUtils.createScope(SdkRuntime.runtimeJob)
        // The new components below share this generation, so that they can be told apart from the
        // previous runtime's.
        val thisGeneration = SdkRuntime.runtimeGeneration.get()
        SdkRuntime.appContext = runtimeContext.applicationContext
        SdkRuntime.liveConfig = config
        SdkRuntime.liveTheme = theme
        AppLog.debuggable = config.debuggable
        ImManager.debugEnabled = config.debuggable
        SdkRuntime.tokenStore = TokenStore(runtimeContext.applicationContext)
        val tokenStore = SdkRuntime.tokenStore
        val appId = config.appId
        val hostUid = config.hostUid
        // The store is cleared first, and its fields are then set only when every recovery
        // condition below holds.
        tokenStore.clear()
        // Restore a recovered account only when it was stored for the same app and host user.
        val prefs = tokenStore.prefs
        // All three prefs must match: the recovered flag must be true, and the stored app id and
        // host uid must equal this config's values.
        if (prefs.getBoolean("auth.recovered_account", false) &&
            prefs.getString("auth.recovered_app_id", null) == appId &&
            prefs.getString("auth.recovered_host_uid", null) == hostUid
        ) {
            val accessToken = prefs.getString("auth.access_token", null) ?: ""
            val refreshToken = prefs.getString("auth.refresh_token", null) ?: ""
            val agoraAppId = prefs.getString("agora.app_id", null) ?: ""
            val chatAppKey = prefs.getString("agora.chat_app_key", null) ?: ""
            val chatUserId = prefs.getString("agora.chat_user_id", null) ?: ""
            val chatToken = prefs.getString("agora.chat_token", null) ?: ""
            val recoveredUserId = prefs.getString("auth.recovered_user_id", null) ?: ""
            val recoveredUserJson = prefs.getString("auth.recovered_user_json", null) ?: ""
            // The stored user JSON counts only if it parses as a JSON object with at least one
            // key; an empty or malformed string throws inside runCatching and gives false.
            val hasRecoveredUser = runCatching { JSONObject(recoveredUserJson).length() > 0 }.getOrDefault(false)
            // The access token, refresh token and Agora app id must all be present. Chat data is
            // optional as a group: a blank chat token passes, but a non-blank token also needs a
            // chat user id and an app key. For example, chatToken "t" with an empty chatAppKey
            // fails, and then nothing at all is restored.
            if (accessToken.isNotBlank() && refreshToken.isNotBlank() && agoraAppId.isNotBlank() &&
                (chatToken.isBlank() || chatUserId.isNotBlank() && chatAppKey.isNotBlank()) &&
                recoveredUserId.isNotBlank() && hasRecoveredUser
            ) {
                tokenStore.accessToken = accessToken
                tokenStore.refreshToken = refreshToken
                // A missing expiry reads as 0L, and a missing chat token expiry reads as 0.
                tokenStore.expiresAtMs = prefs.getLong("auth.expires_at_ms", 0L)
                tokenStore.agoraAppId = agoraAppId
                tokenStore.chatAppKey = chatAppKey
                tokenStore.chatUserId = chatUserId
                tokenStore.chatToken = chatToken
                tokenStore.chatTokenExpireAt = prefs.getInt("agora.chat_token_expire_at", 0)
                tokenStore.loginNickname = prefs.getString("auth.login_nickname", null) ?: ""
                tokenStore.recoveredUserId = recoveredUserId
                tokenStore.recoveredUserJson = recoveredUserJson
                tokenStore.recovered = true
            }
        }
        val connectivityManager = runtimeContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val currentNetwork: Network? = connectivityManager?.activeNetwork
        // Without a connectivity service the network is assumed usable.
        val networkValidated = if (connectivityManager != null) {
            if (currentNetwork != null) {
                val capabilities = connectivityManager.getNetworkCapabilities(currentNetwork)
                capabilities != null &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } else {
                false
            }
        } else {
            true
        }
        // The gate starts with the state measured here; the network callback registered below can
        // later react to changes.
        SdkRuntime.networkGate = NetworkValidationGate(networkValidated)
        // A mutable holder for the current network, so that the value can be replaced later
        // without rebuilding any consumer.
        SdkRuntime.currentNetwork = Ref.ObjectRef<Network?>().also { it.element = currentNetwork }
        // Debuggable builds use the disabled environment, while release builds use the domain pool
        // environment.
        val domainConfig =
            if (config.debuggable) DomainEnvironments.disabledEnvironment else DomainEnvironments.domainPoolEnvironment
        SdkRuntime.domainRouter = DomainRouter(
            appContext = runtimeContext.applicationContext,
            apiBaseUrl = config.apiBaseUrl,
            awaitHttpNetworkReady = SdkRuntime::awaitNetworkValidation,
            resourceDomainUpdate = ResourceDomainHandler.INSTANCE as (String) -> Unit,
            networkStateReservation = NetworkActiveCheck(thisGeneration, connectivityManager) as () -> Boolean,
            scope = SdkRuntime.runtimeScope,
            poolConfig = if (config.debuggable) {
                // In debug builds a disabled environment gives a null poolConfig, and the router
                // runs without a pool.
                when (domainConfig.enabled) {
                    true -> DomainPoolConfig(
                        domainConfig.scope,
                        domainConfig.credentials,
                        domainConfig.prefix,
                        domainConfig.apiOrigins,
                        domainConfig.seedKeys,
                        domainConfig.cacheTtl,
                        domainConfig.domainSnapshotUrls,
                    )
                    false -> null
                }
            } else {
                // In release builds a disabled pool throws IllegalArgumentException here. Teardown
                // has already run at that point, while initialized and installedConfig keep their
                // previous values.
                requireNotNull(
                    when (domainConfig.enabled) {
                        true -> DomainPoolConfig(
                            domainConfig.scope,
                            domainConfig.credentials,
                            domainConfig.prefix,
                            domainConfig.apiOrigins,
                            domainConfig.seedKeys,
                            domainConfig.cacheTtl,
                            domainConfig.domainSnapshotUrls,
                        )
                        false -> null
                    }
                ) { "Production domain pool must be enabled" }
            },
        )
        val router = SdkRuntime.domainRouter
        // Auth reaches the router only through these adapters, which supply the API endpoint and
        // resource base URL, run the hooks before login and before each request, and report
        // failures. The login-success and session-cleanup hooks carry this generation and the
        // token store.
        SdkRuntime.auth = AuthManager(
            config = config,
            tokenStore = SdkRuntime.tokenStore,
            apiEndpointProvider = SessionStateGetter(router) as () -> ApiEndpoint,
            resourceBaseUrlProvider = ReadyFlagProvider(router) as () -> String,
            beforeLoginHook = SdkInstallSuspend(router)::invoke,
            beforeRequestHook = StartupAction(router) as () -> Unit,
            onLoginSuccessHook = IdentifyTask(thisGeneration, config, SdkRuntime.tokenStore) as () -> Unit,
            onSessionCleanupHook = SessionResetAction(thisGeneration, SdkRuntime.tokenStore) as () -> Unit,
            retryFailureResourceUpdate = FailureCheckFunction(router) as (ApiEndpoint, Long) -> Boolean,
            requestFailureHook = router::reportFailure,
        )
        // The active session is bound to the same generation, scope, auth and store as the rest of
        // this runtime.
        SdkRuntime.activeSession = SdkRuntime.ImRuntimeSession(
            generation = thisGeneration,
            scope = SdkRuntime.runtimeScope,
            auth = SdkRuntime.auth,
            tokenStore = SdkRuntime.tokenStore,
        )
        SdkRuntime.packages = PackageRuntime(
            runtimeContext.applicationContext,
            SessionIdProvider(router),
            WarmUpAction(router),
        )
        // The RTC manager's started flag comes from config.feedPagerEngineReuse, and a log sink
        // forwarding to RtcPerfTrace is attached only in debuggable builds.
        SdkRuntime.rtc = LiveRtcManager(runtimeContext.applicationContext).apply {
            started = config.feedPagerEngineReuse
            if (config.debuggable) logSink = RtcLogListener(1, RtcPerfTrace.INSTANCE, RtcPerfTrace::class.java, "logRtc", "logRtc(Ljava/lang/String;)V", 0) as (String) -> Unit
        }
        AppConfig.debug = config.debuggable
        SdkRuntime.gift = GiftManager(runtimeContext.applicationContext)
        SdkRuntime.metrics = MetricsTracker(runtimeContext.applicationContext, config)
        SdkRuntime.system = SystemBridge(runtimeContext.applicationContext, PayLauncher(runtimeContext))
        (runtimeContext.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.let { connectivity ->
            val callback = NetworkMonitorCallback(SdkRuntime.runtimeGeneration.get())
            // On API 24 and above the system's default network is tracked. Older releases instead
            // register a request that requires INTERNET.
            val failure = runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    connectivity.registerDefaultNetworkCallback(callback)
                } else {
                    connectivity.registerNetworkCallback(
                        NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                        callback,
                    )
                }
                // networkCallback is set only after registration succeeds, so the next initialize never
                // unregisters a callback that was never registered.
                SdkRuntime.networkCallback = callback
            }.exceptionOrNull()
            // If no network listener could be registered, networkGate is closed.
            if (failure != null) {
                // A failed registration does not stop initialize; it only closes the gate and logs
                // a warning.
                SdkRuntime.networkGate.close()
                AppLog.warn("SdkRuntime", "network recovery listener unavailable: ${failure.message}", null)
            }
        }
        // warmDomains returns a Job that notifyRuntimeReady waits on before it reports readiness.
        val warm = SdkRuntime.warmDomains(router)
        // A manager still logged in while the account (app or host user) changes becomes the
        // replacement: it is logged out before a fresh manager is installed.
        val activeClient = SdkRuntime.replacementIm ?: detachedIm?.takeIf {
            // An existing replacementIm takes priority. Otherwise the detached manager becomes the
            // replacement only if it has a userId and the appId or hostUid changed. For example,
            // an unchanged appId with hostUid moving from "a" to "b" and a logged-in user gives a
            // replacement.
            it.currentState().userId != null && (installedConfig?.appId != config.appId || installedConfig?.hostUid != config.hostUid)
        }
        // There are three outcomes: the detached manager is reinstalled for this generation, a new
        // manager is created when there was none, or the replacement flow starts.
        if (detachedIm != null && activeClient == null) {
            SdkRuntime.installIm(thisGeneration, detachedIm, false)
            AppLog.info("SdkRuntime", "IM manager retained for runtime generation=$thisGeneration")
        } else if (activeClient == null) {
            SdkRuntime.installIm(thisGeneration, ImManager(runtimeContext.applicationContext), true)
        } else {
            // In the replacement flow no manager is installed here. The attempt counter and last
            // logout code are reset, the state is published, and an attempt is scheduled for this
            // generation.
            SdkRuntime.replacementIm = activeClient
            SdkRuntime.replacementPending = true
            SdkRuntime.replacementAttempt = 0
            SdkRuntime.lastLogoutCode = null
            SdkRuntime.publishReplacementState()
            SdkRuntime.scheduleReplacementAttempt(thisGeneration, true)
        }
        val packages = SdkRuntime.packages
        // The silent package update runs on IO inside runtimeScope, and its job belongs to this
        // runtime's scope.
        SdkRuntime.runtimeScope.launch(Dispatchers.IO) {
            packages.silentUpdate()
        }
        // Both fields are written only after every earlier step has succeeded, so an exception
        // anywhere above leaves the SDK reported as in its previous state.
        installedConfig = config
        initialized = true
        notifyRuntimeReady(warm, onReady)
    }

    /**
     * onReady fires on the main thread once the domains are warmed: false when no API domain was
     * reached.
     */
    private fun notifyRuntimeReady(warm: Job, onReady: ((Boolean, String?) -> Unit)?) {
        // The coroutine waits on the Main dispatcher for the warm job, so onReady runs on the main
        // thread after warming ends.
        SdkRuntime.runtimeScope.launch(Dispatchers.Main) {
            warm.join()
            // Readiness is true only when the router's current base URL is non-blank after
            // warming. The message argument is always null.
            onReady?.invoke(SdkRuntime.domainRouter.current.baseUrl.isNotBlank(), null)
        }
    }

    /** 打开直播间容器页面（由容器宿主直接启动） */
    @JvmStatic
    fun open(activity: Activity) = open(activity, null)

    /** @param theme 浅色/暗色皮肤，null 沿用 [initialize] 时的皮肤 */
    @JvmStatic
    fun open(activity: Activity, theme: LiveTheme?) = launch(
        activity,
        EntryPage.HOME,
        theme,
        NavigationMode.HEADER_ENTRIES,
    )

    /** Open the container with bottom-tab navigation. */
    @JvmStatic
    fun openBottomTabs(activity: Activity) = openBottomTabs(activity, null)

    /** Open the bottom-tab container with an optional theme override. */
    @JvmStatic
    fun openBottomTabs(activity: Activity, theme: LiveTheme?) = launch(
        activity,
        EntryPage.HOME,
        theme,
        NavigationMode.BOTTOM_TABS,
    )

    /** 直接打开容器的充值界面 */
    @JvmStatic
    fun openRecharge(activity: Activity, theme: LiveTheme) {
        // When an onLogin hook exists and returns true for "recharge", the active embedded runtime
        // handles the request. A null hook or a false result falls through to launching the
        // activity.
        if (SdkRuntime.onLogin?.invoke("recharge") == true) {
            AppLog.info(TAG, "openRecharge reused active embedded runtime")
            return
        }
        launch(activity, EntryPage.RECHARGE, theme, NavigationMode.HEADER_ENTRIES)
    }

    /** 设置容器回调 */
    @JvmStatic
    fun setContainerCallback(callback: LiveContainerCallback?) {
        // Passing null clears the callback.
        SdkRuntime.containerCallback = callback
    }

    /** 获取以 Fragment 形式嵌入的直播间（用于自定义宿主容器） */
    @JvmOverloads
    @JvmStatic
    fun createFragment(theme: LiveTheme? = null): Fragment =
        createFragment(theme, EntryPage.HOME, EmbedMode.BOTTOM_TABS)

    /** Create an embeddable container with an explicit navigation shell. */
    @JvmStatic
    fun createFragment(embedMode: EmbedMode): Fragment =
        createFragment(null, EntryPage.HOME, embedMode)

    /** Create an embeddable container with an optional theme override. */
    @JvmStatic
    fun createFragment(theme: LiveTheme?, embedMode: EmbedMode): Fragment =
        createFragment(theme, EntryPage.HOME, embedMode)

    /** Create an embeddable container opened directly at a selected root page. */
    @JvmStatic
    fun createFragment(page: EntryPage): Fragment =
        createFragment(null, page, EmbedMode.BOTTOM_TABS)

    /** Create an embeddable bottom-tab container opened at a selected root page with an optional theme override. */
    @JvmStatic
    fun createFragment(theme: LiveTheme?, page: EntryPage): Fragment =
        createFragment(theme, page, EmbedMode.BOTTOM_TABS)

    /** Create an embeddable container opened directly at a selected root page. */
    @JvmStatic
    fun createFragment(page: EntryPage, embedMode: EmbedMode): Fragment =
        createFragment(null, page, embedMode)

    /** Create an embeddable container with explicit root page and navigation shell. */
    @JvmOverloads
    @JvmStatic
    fun createFragment(
        theme: LiveTheme?,
        page: EntryPage,
        embedMode: EmbedMode,
        secondaryPresentation: SecondaryPresentation = SecondaryPresentation.AUTOMATIC,
    ): Fragment {
        // Unlike launch, createFragment throws when the SDK is not initialized or a container is
        // already active, instead of logging and returning.
        check(initialized) { "Call LiveSDK.initialize() before createFragment()" }
        val activeOwner = SdkRuntime.ownerRef
        check(activeOwner?.get() == null) {
            "Live container already active; call LiveSDK.close() or destroy the embed first"
        }
        // An explicit theme wins; otherwise the theme stored by initialize is used, and a missing
        // stored theme raises IllegalStateException.
        val requestedTheme = theme ?: SdkRuntime.liveTheme ?: error("LiveSDK is not initialized")
        // Ownership is checked once before the fragment is created and claimed again afterwards.
        // If claimOwner fails because another owner took the slot in between, the new fragment is
        // discarded by the thrown exception.
        return LiveContainerFragment.create(
            requestedTheme,
            false,
            page,
            embedMode = embedMode,
            secondaryPresentation = secondaryPresentation,
        ).also { fragment ->
            check(SdkRuntime.claimOwner(fragment)) {
                "Live container already active; call LiveSDK.close() or destroy the embed first"
            }
        }
    }

    /** Lets an initialized runtime consume a back press; returns false when nothing handled it. */
    @JvmStatic
    fun handleBack(): Boolean {
        // Before initialize nothing can consume the back press; a null backHandler also yields
        // false.
        if (!initialized) {
            return false
        }
        return SdkRuntime.backHandler?.invoke() ?: false
    }

    /** 立即关闭直播间 */
    @JvmStatic
    fun close() = SdkRuntime.closeLive()

    /** Always reports ready. */
    @JvmStatic
    fun isAuthReady(): Boolean = true

    /**
     * Reports the flag set at the end of a full initialize.
     */
    @JvmStatic
    fun isInitialized(): Boolean = initialized

    /**
     * File upload availability depends only on the initialized flag.
     */
    @JvmStatic
    fun isFileUploadAvailable(): Boolean = initialized

    // Compatibility aliases for [isFileUploadAvailable].

    @JvmStatic
    fun isR2Configured(): Boolean = isFileUploadAvailable()

    /**
     * Gives the same answer as isFileUploadAvailable.
     */
    @JvmStatic
    fun isS3Configured(): Boolean = isFileUploadAvailable()

    /**
     * Shared by every open variant: it checks initialization, skips when a container owner is
     * still alive, and then starts the activity matching the theme.
     */
    private fun launch(activity: Activity, page: EntryPage, theme: LiveTheme?, navigationMode: NavigationMode) {
        check(initialized) { "Call LiveSDK.initialize() before open()" }
        val activeOwner = SdkRuntime.ownerRef
        // A live owner only logs a warning here, and the call returns without starting anything.
        if (activeOwner?.get() != null) {
            AppLog.warn(TAG, "open ignored: container already active", null)
            return
        }
        val requestedTheme = theme ?: SdkRuntime.liveTheme ?: error("LiveSDK is not initialized")
        // LIGHT selects the light activity class; every other theme goes to LiveContainerActivity.
        val activityClass =
            if (requestedTheme == LiveTheme.LIGHT) LiveContainerLightActivity::class.java else LiveContainerActivity::class.java
        // The theme extra is always set. The page and navigation mode extras are added only when
        // they differ from HOME and HEADER_ENTRIES, so the intent built by open(activity) carries
        // only extra_theme.
        val intent = Intent(activity, activityClass).apply {
            putExtra("extra_theme", requestedTheme.name)
            if (page != EntryPage.HOME) {
                putExtra("extra_page", page.name)
            }
            if (navigationMode != NavigationMode.HEADER_ENTRIES) {
                putExtra("extra_navigation_mode", navigationMode.name)
            }
        }
        // The intent is started from the caller's Activity, so the container joins that activity's
        // task.
        activity.startActivity(intent)
    }
}
