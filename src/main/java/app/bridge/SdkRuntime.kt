/*
 * Process-wide runtime that owns the chat (IM) manager for the current runtime generation, the
 * room intent naming the room it should join, and the background jobs that fetch credentials and
 * reconnect. Work is stamped with a generation and, for rooms, a ticket from beginRoomIntent, and
 * the steps re-check that stamp against runtimeGeneration and the stateMachine slot, so results
 * from an older session or room are dropped. The slot changes only under
 * synchronized(stateMachine): a reservation token is taken under the lock, the job or manager is
 * built outside it, then attached, and losing that race cancels or disposes it. Credential
 * fetching and saving are serialized by credentialMutex, and updates reach the host through
 * bridgeBinding's emitter as im_state events.
 */
package app.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.chat.connection.ImConnection
import app.chat.connection.ImManager
import app.domain.DomainRouter
import auth.AuthManager
import auth.TokenStore
import logging.AppLog
import live.metrics.MetricsTracker
import app.network.NetworkValidationGate
import app.packages.PackageRuntime
import app.rtc.LiveRtcManager
import system.SystemBridge
import com.zb.live.sdk.CustomerServiceActivity
import com.zb.live.sdk.LiveConfig
import com.zb.live.sdk.LiveContainerCallback
import com.zb.live.sdk.LiveTheme
import gift.GiftManager
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadLocalRandom
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object SdkRuntime {
    /**
     * Session whose generation, scope, auth and token store back home recovery, reconnects and
     * room credential requests; while it is null those paths return early.
     */
    @JvmField @Volatile var activeSession: ImRuntimeSession? = null
    var networkCallback: NetworkMonitorCallback? = null
    /**
     * Manager being logged out before a fresh one is installed; scheduleReplacementAttempt only
     * proceeds while this is still the same instance it captured.
     */
    @Volatile var replacementIm: ImManager? = null
    /**
     * While true, installIm refuses every manager, so nothing can become owner until the
     * replacement logout succeeds.
     */
    @JvmField @Volatile var replacementPending = false
    /**
     * Claimed under lock so only one replacement logout runs at a time; cleared in the logout
     * callback.
     */
    @Volatile var logoutInProgress = false
    /**
     * Backoff step for delayed replacement attempts; reset to 0 once a logout succeeds.
     */
    var replacementAttempt = 0
    var replacementJob: Job? = null
    /**
     * Code from the last failed replacement logout, reported as errorCode in replacementState.
     */
    var lastLogoutCode: Int? = null
    lateinit var tokenStore: TokenStore
    lateinit var domainRouter: DomainRouter
    /**
     * Lets callers test the lateinit router before reading it, since reading it uninitialized
     * throws.
     */
    fun hasDomainRouter(): Boolean = ::domainRouter.isInitialized
    lateinit var auth: AuthManager
    lateinit var packages: PackageRuntime
    lateinit var rtc: LiveRtcManager
    lateinit var gift: GiftManager
    lateinit var system: SystemBridge
    lateinit var metrics: MetricsTracker
    /** The live container's room coordinator, set while a container is open. */
    @JvmField @Volatile var coordinator: container.LiveRoomCoordinator? = null
    @Volatile var appContext: Context? = null
    @Volatile var liveConfig: LiveConfig? = null
    @Volatile var liveTheme: LiveTheme? = null
    @JvmField
    var activityRef: WeakReference<Activity>? = null
    /**
     * Held weakly; claimOwner treats a collected owner as a free slot.
     */
    var ownerRef: WeakReference<Any>? = null
    @Volatile var bridgeBinding: BridgeBinding? = null
    @Volatile var feedVisibilityListener: ((Boolean) -> Unit)? = null
    @Volatile var gestureLockListener: ((Boolean) -> Unit)? = null
    @Volatile var panelListener: ((Boolean) -> Unit)? = null
    @Volatile var hostTabSwitcher: ((String) -> Unit)? = null
    @Volatile var feedRefresh: (() -> Unit)? = null
    @Volatile var pageRenderedListener: ((String, Boolean) -> Unit)? = null
    @Volatile var secondaryPreparer: ((String, (Boolean) -> Unit) -> Unit)? = null
    @Volatile var roomEntryGate: ((String, String, (Boolean) -> Unit) -> Unit)? = null
    @Volatile var screenCaptureHandler: ((String, Boolean) -> Unit)? = null
    @Volatile var onLogin: ((String) -> Boolean)? = null
    @Volatile var containerCallback: LiveContainerCallback? = null
    @Volatile var backHandler: (() -> Boolean)? = null
    @Volatile var onFinish: (() -> Unit)? = null
    @Volatile var isForegroundProvider: (() -> Boolean)? = null
    val generationCounter = AtomicLong(0L)
    val sdkScope: CoroutineScope = CoroutineScope(SupervisorJob())
    /**
     * Unlike sdkScope, runtimeJob and runtimeScope are vars and can be replaced; warmDomains and
     * replacement attempts run in runtimeScope.
     */
    var runtimeJob: CompletableJob = SupervisorJob()
    var runtimeScope: CoroutineScope = CoroutineScope(runtimeJob)
    /**
     * Serializes connectExistingAccount and resolveRoomCredentials so two fetch-and-save sequences
     * never interleave on the token store.
     */
    val credentialMutex = Mutex()
    /**
     * Its counter hands out room intent versions: beginRoomIntent takes two values,
     * clearRoomIntent one.
     */
    val versionClock = GenerationCounter()
    @JvmField
    val credentialVersion = AtomicLong(0L)
    @JvmField
    val runtimeGeneration = AtomicLong(0L)
    @JvmField val stateMachine: SessionSlot<ImManager, ImRoomIntentState, Job, Deferred<ImConnectExistingResult>> =
        SessionSlot<ImManager, ImRoomIntentState, Job, Deferred<ImConnectExistingResult>>().also {
            it.generation = 0L
            // Starting at Long.MIN_VALUE means the first begin or clear of a room intent always
            // passes the version > lastToken check.
            it.lastToken = Long.MIN_VALUE
        }
    /**
     * Recovery loops stop and isRequestCurrent fails while this is false.
     */
    @Volatile var foregroundState = true
    /**
     * Holds the current validation state; onDefaultNetworkChanged swaps in an unvalidated state
     * and awaitNetworkValidation waits on its latch.
     */
    var networkGate = NetworkValidationGate(true)
    /** The current default network; also the lock for its changes. */
    @JvmField var currentNetwork = kotlin.jvm.internal.Ref.ObjectRef<android.net.Network?>()
    /**
     * Guards the logoutInProgress claim in scheduleReplacementAttempt and its reset in the logout
     * callback.
     */
    val lock = Any()

    /**
     * exists null means unknown or stale, false means no account, and true with started false
     * means the account exists but no connect was issued; the state is the manager's at this
     * moment.
     */
    fun existingResult(exists: Boolean?, started: Boolean, im: ImManager): ImConnectExistingResult {
        return ImConnectExistingResult(exists, started, im.currentState())
    }

    /**
     * True only when the ticket belongs to the current generation and equals, by data-class
     * equality on all five fields, the ticket of the slot's recorded room intent.
     */
    fun isCurrentTicket(ticket: ImRoomIntentTicket): Boolean {
        val generation = runtimeGeneration.get()
        val ticketGeneration = ticket.runtimeGeneration
        if (ticketGeneration == generation) {
            val intent = stateMachine.getRoomRequest(ticketGeneration)
            if (intent?.ticket == ticket) {
                return true
            }
        }
        return false
    }

    fun isRequestCurrent(request: RoomCredentialRequest): Boolean {
        // All five must hold: ticket and session belong to the current generation, the slot still
        // holds this exact request object, the app is in the foreground, and the caller's own
        // check agrees.
        return request.ticket.runtimeGeneration == runtimeGeneration.get() &&
            request.session.generation == request.ticket.runtimeGeneration &&
            currentIntentFor(request) != null &&
            foregroundState &&
            request.isStillCurrent()
    }

    fun openCustomerService(url: String) {
        val activity = activityRef?.get()
        // A finishing or destroyed activity is skipped in favor of the application context; with
        // neither present the call throws.
        val context: Context = activity?.takeUnless { it.isFinishing || it.isDestroyed }
            ?: appContext
            ?: throw IllegalStateException("SDK is not installed")
        val intent = Intent(context, CustomerServiceActivity::class.java)
        intent.putExtra("extra_customer_url", url)
        if (context !is Activity) {
            // Android requires a new task when an activity is started from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * Makes im the owner of the generation if it is current, no replacement is pending and no
     * owner exists yet, then replays a pending home recovery and room request onto it; when
     * refused, im is disposed only if disposeOnReject is set.
     */
    fun installIm(generation: Long, im: ImManager, disposeOnReject: Boolean) {
        if (generation == runtimeGeneration.get() && !replacementPending) {
            val store = stateMachine
            if (store.getManager(generation) == null) {
                val ticket = synchronized(store) {
                    if (generation == store.generation && store.manager2 == null) {
                        // The owner epoch is taken under the store lock. publishManager can then
                        // refuse the ticket if another owner was installed in between.
                        SessionSlot.PublicationReservation(store.generation, ++store.reservationToken)
                    } else {
                        null
                    }
                }
                if (ticket == null) {
                    if (disposeOnReject) {
                        im.dispose()
                    }
                    return
                }
                // Token expiry triggers a reconnect only while this manager still owns its
                // generation, so a replaced manager's late callback does nothing.
                im.tokenExpiryListener = {
                    if (generation == runtimeGeneration.get() && stateMachine.getManager(generation) === im) {
                        scheduleReconnect()
                    }
                }
                // Handlers, listeners and foreground state are wired before publishManager, so the
                // manager is fully set up once it becomes visible as owner.
                bindBridge(generation, bridgeBinding, im)
                im.connection.setForeground(foregroundState)
                val install = store.publishManager(ticket, im)
                // publishManager can still refuse if the reservation was superseded after the lock
                // above was released.
                if (!install.accepted) {
                    if (disposeOnReject) {
                        im.dispose()
                    }
                    return
                }
                publish("im_state", stateMap(im.currentState()))
                // A home connect was requested before this manager existed; it is run now,
                // immediately, against the session of the same generation.
                if (install.homePending) {
                    val session = activeSession?.takeIf { it.generation == generation }
                    if (session != null) {
                        scheduleHomeExistingRecovery(generation, session, im, true)
                    }
                }
                // A room request recorded while no manager existed is rebound to carry im; the
                // swap only succeeds if the slot still holds that exact intent, after which the
                // room is joined and credentials are resolved at once.
                val intent = install.roomRequest?.takeIf { it.ticket.runtimeGeneration == generation }
                val request = intent?.request
                if (intent != null && request != null) {
                    val bound = request.copy(im = im)
                    if (store.replaceRoomRequest(generation, intent, ImRoomIntentState(intent.ticket, bound))) {
                        val roomId = bound.desiredRoomId
                        val joinVersion = intent.ticket.joinVersion
                        if (roomId.isNotBlank()) {
                            im.connection.joinRoom(roomId, joinVersion)
                        }
                        scheduleRoomCredentialRecovery(bound, true)
                    }
                }
                return
            }
        }
        // Reaching this point means the generation was stale, a replacement was pending or an
        // owner already existed.
        if (disposeOnReject) {
            im.dispose()
        }
    }

    /**
     * Placeholder state shown while no owner manager exists: roomState reads waiting_for_account
     * when a room intent is recorded, and recoverable is true.
     */
    fun replacementState(): ImManager.ImState {
        val generation = runtimeGeneration.get()
        val roomState = if (stateMachine.getRoomRequest(generation) == null) "none" else "waiting_for_account"
        val desiredRoomId = stateMachine.getRoomRequest(runtimeGeneration.get())?.request?.desiredRoomId
        return ImManager.ImState(
            "replacement_pending",
            roomState,
            null,
            desiredRoomId,
            null,
            lastLogoutCode,
            "replacement_pending",
            true
        )
    }

    fun publishImState() {
        val im = stateMachine.getManager(runtimeGeneration.get())
        // Falls back to the placeholder state when the current generation has no owner.
        publish("im_state", stateMap(im?.currentState() ?: replacementState()))
    }

    /**
     * Runs a loop that connects the existing account until it is started or known not to exist,
     * replacing any previous home job; nothing is scheduled unless the slot is ready with im as
     * owner.
     */
    fun scheduleHomeExistingRecovery(generation: Long, session: ImRuntimeSession, im: ImManager, immediate: Boolean) {
        if (foregroundState && generation == runtimeGeneration.get()) {
            val store = stateMachine
            val ticket = synchronized(store) {
                if (generation == store.generation && store.manager2 === im && store.ready) {
                    SessionSlot.Reservation<Job>(store.generation, ++store.ownerToken, store.homeJob2)
                } else {
                    null
                }
            } ?: return
            // Started lazily so the job is attached to the slot before it runs; if the attach
            // fails it is cancelled without ever starting.
            val job = session.scope.launch(Dispatchers.IO, CoroutineStart.LAZY) {
                var attempt = 0
                // A non-immediate start waits one base delay first, so the loop's backoff
                // continues from attempt 1.
                if (!immediate) {
                    delay(retryDelay(0))
                    attempt = 1
                }
                while (true) {
                    // Re-checked each pass, so clearing ready, going to background or a generation
                    // change ends the loop before the next connect.
                    if (!stateMachine.isReady(generation) || !foregroundState ||
                        generation != runtimeGeneration.get()
                    ) {
                        return@launch
                    }
                    val result = awaitExistingConnect(credentialVersion.incrementAndGet(), session, im)
                    if (generation != runtimeGeneration.get()) {
                        return@launch
                    }
                    // null retries with backoff; false clears ready and stops; true with started
                    // clears ready and stops; true without started keeps ready and retries.
                    // Example: an immediate run that gets null twice waits about 1s, then about
                    // 2s.
                    when (result.exists) {
                        null -> delay(retryDelay(attempt++))
                        false -> {
                            stateMachine.setReady(generation, false)
                            return@launch
                        }
                        true -> {
                            stateMachine.setReady(generation, !result.started)
                            if (result.started) {
                                return@launch
                            }
                            delay(retryDelay(attempt++))
                        }
                    }
                }
            }
            if (!store.attachHomeJob(ticket, job)) {
                job.cancel()
                return
            }
            // The previous job is cancelled only after the attach succeeds, so a refused attach
            // leaves it running.
            ticket.previous?.cancel()
            job.start()
        }
    }

    /**
     * Logs out replacementIm and, on success, installs a fresh manager for the current generation;
     * a failure records the code, publishes the placeholder state and retries with backoff.
     */
    fun scheduleReplacementAttempt(generation: Long, immediate: Boolean) {
        val im = replacementIm ?: return
        if (replacementPending && generation == runtimeGeneration.get() && !logoutInProgress) {
            // Only one attempt is kept; a newer call cancels the older one's job.
            replacementJob?.cancel()
            replacementJob = runtimeScope.launch(Dispatchers.IO) {
                if (!immediate) {
                    // replacementAttempt grows only on delayed tries: the first retry waits about
                    // 1s, the next about 2s, then 4s, then the 8s step.
                    delay(retryDelay(replacementAttempt++))
                }
                // The conditions are checked again after the delay and the claim is made under
                // lock, so a concurrent attempt, a finished replacement or a generation change
                // makes this run bail out.
                val claimed = synchronized(lock) {
                    if (replacementPending && generation == runtimeGeneration.get() && !logoutInProgress &&
                        replacementIm === im
                    ) {
                        logoutInProgress = true
                        true
                    } else {
                        false
                    }
                }
                if (!claimed) {
                    return@launch
                }
                AppLog.i("SdkRuntime", "IM replacement logout start generation=$generation attempt=$replacementAttempt")
                im.logout { result: ImManager.ReplacementShutdownResult ->
                    synchronized(lock) {
                        // Cleared before the outcome is handled so the retry scheduled below is
                        // not blocked by this run's own claim.
                        logoutInProgress = false
                    }
                    // The outcome is ignored if replacementIm changed while the logout was
                    // running.
                    if (replacementIm === im) {
                        val current = runtimeGeneration.get()
                        if (result.success && !result.stillLoggedIn) {
                            AppLog.i("SdkRuntime", "IM replacement logout complete generation=$current")
                            // replacementPending must be false before installIm, which refuses any
                            // manager while it is set.
                            replacementPending = false
                            replacementIm = null
                            lastLogoutCode = null
                            replacementAttempt = 0
                            // Throws if no application context was ever stored.
                            val context = appContext ?: throw IllegalStateException("LiveSDK is not initialized")
                            installIm(current, ImManager(context.applicationContext), true)
                        } else {
                            AppLog.w(
                                "SdkRuntime",
                                "IM replacement logout failed code=${result.logoutCode} stillLoggedIn=${result.stillLoggedIn}",
                                null
                            )
                            lastLogoutCode = result.logoutCode
                            publishReplacementState()
                            // Uses the generation read now, not the captured one, so the retry
                            // follows a generation change.
                            scheduleReplacementAttempt(current, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Retries resolveRoomCredentials with backoff until it succeeds or the request stops being
     * current, replacing any earlier room job; nothing is scheduled if the slot no longer holds
     * this request's intent.
     */
    fun scheduleRoomCredentialRecovery(request: RoomCredentialRequest, immediate: Boolean) {
        if (!isRequestCurrent(request)) {
            return
        }
        val intent = currentIntentFor(request) ?: return
        val store = stateMachine
        val generation = request.ticket.runtimeGeneration
        val ticket = synchronized(store) {
            if (generation == store.generation && store.roomRequest === intent) {
                SessionSlot.Reservation<Job>(store.generation, ++store.workToken, store.roomJob2)
            } else {
                null
            }
        } ?: return
        // Lazy for the same attach-then-start order as the home recovery job.
        val job = request.session.scope.launch(Dispatchers.IO, CoroutineStart.LAZY) {
            var attempt = 0
            if (!immediate) {
                delay(retryDelay(0))
                attempt = 1
            }
            while (true) {
                if (!isRequestCurrent(request)) {
                    return@launch
                }
                if (resolveRoomCredentials(request)) {
                    return@launch
                }
                // Example: a non-immediate run waits about 1s, tries, then waits about 2s, 4s, and
                // 8s between all later tries.
                delay(retryDelay(attempt++))
            }
        }
        if (!store.attachRoomJob(ticket, job)) {
            job.cancel()
            return
        }
        ticket.previous?.cancel()
        job.start()
    }

    /**
     * Each value is published under two keys, such as desiredRoomId and desiredChannel, so either
     * name reads the same data; runtimeGeneration is read at call time, not taken from the state.
     */
    fun stateMap(state: ImManager.ImState): Map<String, Any?> {
        return mapOf(
            "account" to state.account,
            "accountState" to state.account,
            "room" to state.room,
            "roomState" to state.room,
            "userId" to state.userId,
            "desiredRoomId" to state.desiredRoomId,
            "desiredChannel" to state.desiredRoomId,
            "joinedRoomId" to state.joinedRoomId,
            "joinedChannel" to state.joinedRoomId,
            "errorCode" to state.errorCode,
            "errorKind" to state.errorKind,
            "recoverable" to state.recoverable,
            "runtimeGeneration" to runtimeGeneration.get(),
            "version" to 1
        )
    }

    /**
     * Returns the launched Job. CancellationException is rethrown so cancelling runtimeScope still
     * ends this coroutine; any other failure is only logged.
     */
    fun warmDomains(router: DomainRouter) =
        runtimeScope.launch(Dispatchers.IO) {
            try {
                router.initialize()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLog.e("SdkRuntime", "domain initialization failed; request may retry: ${e.message}", e)
            }
        }

    /**
     * Blocks the calling thread up to 5s while the network is not validated, then proceeds either
     * way.
     */
    fun awaitNetworkValidation() {
        val state = networkGate.state
        // Waits on the latch of the state read above; if a new state is swapped in meanwhile, this
        // wait still ends at its own latch or timeout.
        if (!state.validated && !state.latch.await(5000L, TimeUnit.MILLISECONDS)) {
            AppLog.w("SdkRuntime", "network validation wait timed out; proceeding best-effort", null)
        }
    }

    // Refreshes the token on a live connection for the same user, otherwise connects with the stored credentials.
    fun syncConnection(generation: Long, tokenStore: TokenStore, im: ImManager) {
        if (generation == runtimeGeneration.get()) {
            val snapshot = im.connection.snapshot
            // Any status but CONNECTED counts as no user; since chatUserId is a non-null string,
            // the comparison then fails and the connect path runs.
            val connectedUserId = if (snapshot.status == ImConnection.Status.CONNECTED) snapshot.userId else null
            if (connectedUserId == tokenStore.chatUserId) {
                val token = tokenStore.chatToken
                if (token.isNotBlank()) {
                    // A blank stored token leaves the live connection's token unchanged.
                    im.connection.updateToken(token)
                }
            } else {
                val appKey = tokenStore.chatAppKey
                val userId = tokenStore.chatUserId
                val token = tokenStore.chatToken
                if (appKey.isNotBlank() && userId.isNotBlank() && token.isNotBlank()) {
                    im.connection.connect(ImConnection.Credentials(appKey, userId, token))
                } else {
                    ImManager.logI("connect skipped — missing credentials")
                }
            }
        }
    }

    /**
     * Drops the event unless the binding is still installed, the generation is current and im is
     * still owner, so a replaced manager cannot reach the host.
     */
    fun emitIfCurrent(binding: BridgeBinding, generation: Long, im: ImManager, event: String, payload: Map<String, Any?>) {
        if (bridgeBinding === binding && generation == runtimeGeneration.get() && stateMachine.getManager(generation) === im) {
            binding.emitter(event, payload)
        }
    }

    // Exponential backoff capped at 8s with +/-20% jitter.
    fun retryDelay(attempt: Int): Long {
        // Example: attempt 0 gives base 1000, attempt 2 gives 4000, and attempt 3 or more clamps
        // the shift to 3 for 8000; the result is drawn from 4*base/5 to 6*base/5 inclusive, so
        // attempt 0 yields 800..1200 ms and the top step 6400..9600 ms.
        val base = (1000L shl (if (attempt > 3) 3 else attempt)).coerceAtMost(8000L)
        return ThreadLocalRandom.current().nextLong(4 * base / 5, base * 6 / 5 + 1L)
    }

    /**
     * Marks the network unvalidated and drops pooled and in-flight HTTP work in the router, auth
     * and package updater clients so new requests use the new network; throws if those lateinit
     * fields are not set.
     */
    fun onDefaultNetworkChanged(reason: String) {
        val gate = networkGate
        synchronized(gate) {
            // Only a validated state is replaced; an unvalidated one keeps its latch, so threads
            // already waiting stay on the same latch.
            if (gate.state.validated) {
                gate.state = NetworkValidationGate.State(false, CountDownLatch(1))
            }
        }
        domainRouter.resetConnections()
        val authManager = auth
        authManager.evictConnections()
        val client = packages.updater.httpClient
        // cancelAll fails every queued and running call on this client, and evictAll closes its
        // idle pooled connections.
        client.dispatcher.cancelAll()
        client.connectionPool.evictAll()
        AppLog.i("SdkRuntime", "default network changed ($reason); stale HTTP connections cleared")
    }

    /**
     * Fetches the IM account and, if it exists and its credentials are saved, issues a connect
     * stamped with requestId. The generation is checked before the fetch, after it and after
     * saving, so a session replaced meanwhile gets exists null and nothing connects.
     */
    suspend fun connectExistingAccount(session: ImRuntimeSession, im: ImManager, requestId: Long): ImConnectExistingResult {
        // withLock is inline, so the returns inside leave the function and release the mutex.
        credentialMutex.withLock {
            val generation = session.generation
            if (generation != runtimeGeneration.get()) {
                return existingResult(null, false, im)
            }
            val account = session.auth.fetchImToken()
            return if (account == null) {
                existingResult(null, false, im)
            } else if (generation != runtimeGeneration.get()) {
                existingResult(null, false, im)
            } else if (account.exists) {
                if (session.tokenStore.saveChatCredentials(account.expireAt, account.appKey, account.userId, account.token) &&
                    generation == runtimeGeneration.get()
                ) {
                    connectWithVersion(generation, session.tokenStore, im, requestId)
                    existingResult(true, true, im)
                } else {
                    existingResult(true, false, im)
                }
            } else {
                AppLog.i("SdkRuntime", "IM connect skipped — account does not exist")
                existingResult(false, false, im)
            }
        }
    }

    /**
     * Starts a token-refresh connect for the active session's owner, replacing any earlier token
     * job; a manager whose account state is terminal is left alone.
     */
    fun scheduleReconnect() {
        val session = activeSession ?: return
        val generation = session.generation
        val store = stateMachine
        val im = store.getManager(generation) ?: return
        if (im.currentState().account == "terminal") {
            return
        }
        // active is set before reserving because the reservation below requires it.
        store.setActive(generation, true)
        val ticket = synchronized(store) {
            if (generation == store.generation && store.manager2 === im && store.active) {
                SessionSlot.Reservation<Job>(store.generation, ++store.registerToken, store.tokenJob2)
            } else {
                null
            }
        } ?: return
        val job = session.scope.launch(Dispatchers.IO, CoroutineStart.LAZY) {
            // Shares an in-flight existing-account connect instead of starting a second one.
            awaitExistingConnect(credentialVersion.incrementAndGet(), session, im)
        }
        if (!store.attachTokenJob(ticket, job)) {
            job.cancel()
        } else {
            ticket.previous?.cancel()
            job.start()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun bindBridge(generation: Long, binding: BridgeBinding?, im: ImManager) {
        im.stateListener = binding?.let { ImStateListener(generation, it, im) as (ImManager.ImState) -> Unit }
        im.historyCompleteListener = binding?.let { ImMessageListener(generation, it, im) as (Map<String, Any>) -> Unit }
        im.chatRoomMessageListener = binding?.let { ImCustomListener(generation, it, im) as (Map<String, Any>) -> Unit }
        im.messageListener = binding?.let { ImPrivateListener(generation, it, im) as (Map<String, Any>) -> Unit }
    }

    /**
     * The first caller becomes owner; later calls succeed only for the same instance by identity,
     * until the held owner is garbage-collected and the slot is free again.
     */
    fun claimOwner(owner: Any): Boolean {
        val current = ownerRef?.get()
        if (current == null) {
            ownerRef = WeakReference(owner)
            return true
        }
        return current === owner
    }

    /**
     * Records a new room intent for the current generation and returns its ticket, even when the
     * slot refuses it; versions come in pairs so each intent outranks every earlier begin or
     * clear.
     */
    fun beginRoomIntent(businessRoomId: String): ImRoomIntentTicket {
        val generation = runtimeGeneration.get()
        // Example: counter at 10 gives base 10, fence 11 and join 12, leaving the counter at 12; a
        // later clear draws 13.
        val base = versionClock.counter.getAndAdd(2L)
        val fence = base + 1L
        val join = base + 2L
        val ticket = ImRoomIntentTicket(generation, fence, join, credentialVersion.incrementAndGet(), businessRoomId)
        val intent = ImRoomIntentState(ticket, null)
        val store = stateMachine
        val snapshot = synchronized(store) {
            // Accepted only if join exceeds the last recorded begin or clear, so a slower caller
            // holding older versions cannot overwrite a newer intent; bumping workToken and
            // commitToken makes them differ from values captured by earlier room reservations and
            // leases.
            if (generation == store.generation && join > store.lastToken) {
                store.lastToken = join
                store.roomRequest = intent
                store.workToken += 1L
                store.commitToken += 1L
                SessionSlot.Registration<ImManager>(store.manager2, true)
            } else {
                SessionSlot.Registration<ImManager>(null, false)
            }
        }
        if (snapshot.accepted) {
            // The owner gets the fence only after the slot is updated, and only when the intent
            // was accepted.
            snapshot.manager?.connection?.applyFence(fence)
        }
        return ticket
    }

    /**
     * Drops the room intent, cancels its recovery job and sends the owner a fence with the new
     * version; businessRoomId is not consulted.
     */
    fun clearRoomIntent(businessRoomId: String) {
        val generation = runtimeGeneration.get()
        val version = versionClock.counter.incrementAndGet()
        credentialVersion.incrementAndGet()
        val store = stateMachine
        val result = synchronized(store) {
            if (generation == store.generation && version > store.lastToken) {
                store.lastToken = version
                store.roomRequest = null
                store.workToken += 1L
                store.commitToken += 1L
                val previous = store.roomJob2
                store.roomJob2 = null
                SessionSlot.LeaveRegistration(true, store.manager2, previous)
            } else {
                SessionSlot.LeaveRegistration<ImManager, Job>(false, null, null)
            }
        }
        // Cancelled outside the lock; roomJob is null when the clear was refused.
        result.roomJob?.cancel()
        if (result.accepted) {
            result.manager?.connection?.applyFence(version)
        }
    }

    /**
     * Clears the room intent even when no RTC room is joined, by passing an empty id; a host
     * onFinish, if set, replaces finishing the stored activity.
     */
    fun closeLive() {
        val roomId = rtc.joinedRoomId
        clearRoomIntent(roomId ?: "")
        rtc.leaveChannel()
        gift.reset()
        val finish = onFinish
        if (finish != null) {
            finish()
            return
        }
        activityRef?.get()?.finish()
    }

    /**
     * Connects with stored credentials stamped with version, and does nothing if the generation is
     * stale or any credential is blank.
     */
    fun connectWithVersion(generation: Long, tokenStore: TokenStore, im: ImManager, version: Long) {
        if (generation != runtimeGeneration.get()) {
            return
        }
        val appKey = tokenStore.chatAppKey
        val userId = tokenStore.chatUserId
        val token = tokenStore.chatToken
        if (appKey.isNotBlank() && userId.isNotBlank() && token.isNotBlank()) {
            im.connection.connect(ImConnection.Credentials(appKey, userId, token), version)
        }
    }

    /**
     * Matches by ticket equality and by identity of the request object, so a copied request no
     * longer counts as current unless that copy was stored back into the slot.
     */
    fun currentIntentFor(request: RoomCredentialRequest): ImRoomIntentState? {
        val intent = stateMachine.getRoomRequest(request.ticket.runtimeGeneration)
        return if (intent == null || intent.ticket != request.ticket || intent.request !== request) null else intent
    }

    fun publishReplacementState() {
        // The placeholder state is published only while a replacement is pending or no owner
        // exists.
        if (replacementPending || stateMachine.getManager(runtimeGeneration.get()) == null) {
            publish("im_state", stateMap(replacementState()))
        }
    }

    fun publish(event: String, payload: Map<String, Any?>) {
        // Without a binding the event is dropped.
        bridgeBinding?.let { it.emitter(event, payload) }
    }

    // Joins a running existing-account connect for this generation or starts a new one.
    suspend fun awaitExistingConnect(requestId: Long, session: ImRuntimeSession, im: ImManager): ImConnectExistingResult {
        val generation = session.generation
        val store = stateMachine
        var deferred: Deferred<ImConnectExistingResult>
        while (true) {
            // Under the lock an existing query is shared with its current token; otherwise a new
            // token is reserved for the query about to be created.
            val ticket = synchronized(store) {
                if (generation != store.generation) {
                    null
                } else {
                    val existing = store.homeQuery2
                    if (existing != null) {
                        SessionSlot.QueryReservation<Deferred<ImConnectExistingResult>>(store.generation, store.queryToken, existing)
                    } else {
                        SessionSlot.QueryReservation<Deferred<ImConnectExistingResult>>(store.generation, ++store.queryToken, existing)
                    }
                }
            } ?: return ImConnectExistingResult(null, false, im.currentState())
            val existing = ticket.existing
            if (existing != null) {
                deferred = existing
                break
            }
            // Created lazily so it is attached before running; if another caller attached one
            // first, this one is cancelled and the next pass picks up theirs.
            val created = session.scope.async(Dispatchers.IO, CoroutineStart.LAZY) {
                connectExistingAccount(session, im, requestId)
            }
            deferred = created
            if (store.attachHomeQuery(ticket, created)) {
                created.start()
                break
            }
            created.cancel()
        }
        try {
            return deferred.await()
        } finally {
            // Released only once finished; a caller cancelled while waiting leaves the running
            // query attached for others to join.
            if (deferred.isCompleted) {
                stateMachine.releaseHomeQuery(generation, deferred)
            }
        }
    }

    /**
     * Under credentialMutex, makes sure usable chat credentials are stored for the request, then
     * connects its manager with the ticket's credential version. Returns true only after that
     * connect is issued and the room request is released; false leaves retrying to the recovery
     * loop.
     */
    suspend fun resolveRoomCredentials(request: RoomCredentialRequest): Boolean {
        credentialMutex.withLock {
            val intent = currentIntentFor(request) ?: return false
            val store = stateMachine
            val generation = request.ticket.runtimeGeneration
            val ticket = synchronized(store) {
                if (generation == store.generation && store.roomRequest === intent) {
                    // The lease captures commitToken and workToken as they are now; runWithLease
                    // returns a nullable result, and the == true checks count null as failure.
                    SessionSlot.RoomCommitLease<ImRoomIntentState>(store.generation, store.commitToken, store.workToken, intent)
                } else {
                    null
                }
            }
            if (ticket == null || !isRequestCurrent(request)) {
                return false
            }
            // A token in the request is saved; with none, non-empty stored credentials count as
            // stored.
            var stored = if (request.token.isNotBlank()) {
                store.runWithLease(ticket) {
                    request.session.tokenStore.saveChatCredentials(request.expireAt, request.appKey, request.userId, request.token)
                } == true
            } else {
                store.runWithLease(ticket) {
                    val tokens = request.session.tokenStore
                    tokens.chatAppKey.isNotEmpty() && tokens.chatUserId.isNotEmpty() && tokens.chatToken.isNotEmpty()
                } == true
            }
            if (!stored) {
                // Falls back to fetching the account from auth; a missing or non-existent account
                // leaves stored false.
                val account = request.session.auth.fetchImToken()
                if (!isRequestCurrent(request)) {
                    return false
                }
                stored = account != null && account.exists && store.runWithLease(ticket) {
                    request.session.tokenStore.saveChatCredentials(account.expireAt, account.appKey, account.userId, account.token)
                } == true
            }
            // Checked again after any save, so a failed save or empty stored values prevent
            // connecting.
            val usable = stateMachine.runWithLease(ticket) {
                val tokens = request.session.tokenStore
                tokens.chatAppKey.isNotEmpty() && tokens.chatUserId.isNotEmpty() && tokens.chatToken.isNotEmpty()
            } == true
            if (stored && usable) {
                if (!isRequestCurrent(request)) {
                    AppLog.i("SdkRuntime", "IM room connect skipped — stale desiredRoom=${request.desiredRoomId}")
                } else {
                    val im = request.im
                    // With no manager bound the function returns false and recovery keeps
                    // retrying.
                    if (im != null && currentIntentFor(request) === intent) {
                        val requestTicket = request.ticket
                        connectWithVersion(requestTicket.runtimeGeneration, request.session.tokenStore, im, requestTicket.credentialVersion)
                        stateMachine.releaseRoomRequest(request.ticket.runtimeGeneration, intent)
                        return true
                    }
                }
            } else {
                AppLog.w("SdkRuntime", "IM room credentials unavailable; recovery remains active", null)
            }
            return false
        }
    }

    /**
     * Called after room entry: records the credentials on the current room intent, binds the owner
     * manager, joins the room and resolves credentials, scheduling delayed recovery if that fails.
     * Returns false when the intent, ticket, session or generation is stale or no manager exists.
     */
    suspend fun startImAfterRoomEnter(
        ticket: ImRoomIntentTicket,
        appKey: String,
        userId: String,
        token: String,
        expireAt: Int,
        desiredRoomId: String,
        isStillCurrent: () -> Boolean
    ): Boolean {
        if (!isStillCurrent()) {
            AppLog.i("SdkRuntime", "IM room intent skipped — stale desiredRoom=$desiredRoomId")
            return false
        }
        val session = activeSession ?: return false
        val generation = ticket.runtimeGeneration
        if (generation != runtimeGeneration.get() || session.generation != generation) {
            return false
        }
        var request = RoomCredentialRequest(ticket, appKey, userId, token, expireAt, desiredRoomId, isStillCurrent, session, null)
        val store = stateMachine
        // The ticket must still be the recorded intent's ticket; a newer beginRoomIntent or
        // clearRoomIntent ends this call.
        val current = store.getRoomRequest(generation) ?: return false
        if (current.ticket != ticket) {
            return false
        }
        // Stored first without a manager so the request is kept even when none exists; with a
        // manager it is swapped a second time for the bound copy.
        val pending = ImRoomIntentState(ticket, request)
        if (!store.replaceRoomRequest(generation, current, pending)) {
            return false
        }
        val im = store.getManager(generation)
        if (im != null) {
            request = request.copy(im = im)
        }
        val bound = ImRoomIntentState(ticket, request)
        if (im != null && !store.replaceRoomRequest(generation, pending, bound)) {
            return false
        }
        // If the generation moved during the swaps, the just-stored request is released rather
        // than left behind.
        if (generation != runtimeGeneration.get()) {
            store.releaseRoomRequest(generation, bound)
            return false
        }
        // With no manager the request stays recorded without an im; installIm rebinds a room
        // request it receives from publishManager.
        if (im == null) {
            publishReplacementState()
            return false
        }
        val joinVersion = ticket.joinVersion
        if (desiredRoomId.isNotBlank()) {
            im.connection.joinRoom(desiredRoomId, joinVersion)
        }
        val resolved = resolveRoomCredentials(request)
        if (!resolved) {
            scheduleRoomCredentialRecovery(request, false)
        }
        return resolved
    }

    /**
     * Host entry point for connecting an existing account: shares or starts the connect, sets the
     * slot's ready flag from the outcome, and starts delayed home recovery when the outcome is
     * unknown.
     */
    suspend fun ensureImConnectedIfExisting(): ImConnectExistingResult {
        val session = activeSession ?: return ImConnectExistingResult(null, false, replacementState())
        val generation = session.generation
        val requestId = credentialVersion.incrementAndGet()
        val store = stateMachine
        val snapshot = synchronized(store) {
            if (generation != store.generation) {
                SessionSlot.Registration<ImManager>(null, false)
            } else {
                val owner = store.manager2
                if (owner == null) {
                    // With no owner yet, ready is set so home recovery is not blocked later;
                    // scheduleHomeExistingRecovery requires it.
                    store.ready = true
                }
                SessionSlot.Registration<ImManager>(owner, true)
            }
        }
        if (!snapshot.accepted) {
            return ImConnectExistingResult(null, false, replacementState())
        }
        val im = snapshot.manager
        if (im == null) {
            publishReplacementState()
            return ImConnectExistingResult(null, false, replacementState())
        }
        val result = awaitExistingConnect(requestId, session, im)
        if (generation != runtimeGeneration.get()) {
            return result
        }
        // Same mapping as the recovery loop: unknown keeps ready and retries later, no account
        // clears it, and a started connect clears it.
        when (result.exists) {
            null -> {
                stateMachine.setReady(generation, true)
                scheduleHomeExistingRecovery(generation, session, im, false)
            }
            false -> stateMachine.setReady(generation, false)
            true -> stateMachine.setReady(generation, !result.started)
        }
        return result
    }

    /**
     * emitIfCurrent compares bindings by identity, not by this generation value.
     */
    data class BridgeBinding(val generation: Long, val emitter: (String, Map<String, Any?>) -> Unit)

    data class ImConnectExistingResult(val exists: Boolean?, val started: Boolean, val state: ImManager.ImState)

    /**
     * request is null from beginRoomIntent until startImAfterRoomEnter records credentials.
     */
    data class ImRoomIntentState(val ticket: ImRoomIntentTicket, val request: RoomCredentialRequest?)

    /**
     * fenceVersion and joinVersion come from one pair drawn in beginRoomIntent, with join one
     * above fence.
     */
    data class ImRoomIntentTicket(
        val runtimeGeneration: Long,
        val fenceVersion: Long,
        val joinVersion: Long,
        val credentialVersion: Long,
        val businessRoomId: String
    )

    data class ImRuntimeSession(
        val generation: Long,
        val scope: CoroutineScope,
        val auth: AuthManager,
        val tokenStore: TokenStore
    )

    /**
     * im is null until a manager owns the generation; copies bound to a manager are stored in the
     * slot in place of the unbound request.
     */
    data class RoomCredentialRequest(
        val ticket: ImRoomIntentTicket,
        val appKey: String,
        val userId: String,
        val token: String,
        val expireAt: Int,
        val desiredRoomId: String,
        val isStillCurrent: () -> Boolean,
        val session: ImRuntimeSession,
        val im: ImManager?
    )
}
