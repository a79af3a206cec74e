/*
 * Chooses where API and resource requests go and republishes that choice as the network changes.
 * With a pool config, install waits for network readiness and runs EnsureResolvedTask under the
 * mutex. ensureRoute takes a domain list from resolvePool, drops origins still in the expiry map,
 * probes the rest through SelectedPoolProbe and resource domains through PreparedResourceProbe,
 * and applyRoute publishes the result into current, resourceBaseUrl and the store. The generation
 * counter fences this work: recoverPool drops routes found in an older epoch, and applyRoute
 * rebuilds the endpoint when the epoch moved. lock guards the probe and job handles, and monitor
 * guards the expiry map.
 */
package app.domain

import android.content.Context
import app.api.ApiEndpoint
import app.bridge.NetworkErrorHandler
import java.io.IOException
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient

/**
 * Picks the API and resource origins: the fixed API base when no pool is configured, otherwise a
 * healthy domain from the pool. [generation] is the network epoch; a network change bumps it.
 */
class DomainRouter(
    appContext: Context,
    apiBaseUrl: String,
    private val awaitHttpNetworkReady: () -> Unit,
    private val resourceDomainUpdate: (String) -> Unit,
    networkStateReservation: () -> Boolean,
    @JvmField val scope: CoroutineScope?,
    poolConfig: DomainPoolConfig?,
) {
    class ActiveProbe(@JvmField val client: OkHttpClient) {
        @JvmField @Volatile var cancelled = false
    }

    @JvmField val lock = Any()
    @JvmField val monitor = Any()
    val mutex = Mutex()
    @JvmField val generation = AtomicLong(0L)
    private val routeGeneration = AtomicLong(0L)
    @JvmField val reportingEnabled: () -> Boolean = networkStateReservation
    @JvmField @Volatile var closed = false
    @JvmField val baseUrl: String = apiBaseUrl
    /**
     * Set only without a pool, and only for a bare origin: a base URL with a path other than /, a
     * query or a fragment gives null.
     */
    @JvmField val fixedApi: HttpUrl? = if (poolConfig == null) lookupFixed(apiBaseUrl) else null
    @JvmField val domainStore: ConfigStore? = poolConfig?.let { SharedPreferencesConfigStore(appContext, it.productCode) }
    private val httpClient = OkHttpClient()
    /**
     * Null when no pool is configured: isEnabled is then false, ensureRoute throws and resolvePool
     * returns null.
     */
    @JvmField val poolClient: DomainPoolClient? = poolConfig?.let { DomainPoolClient(it, httpClient, System::currentTimeMillis, true) }
    @JvmField val resolver = ProbeHttpClient(httpClient, true)
    /**
     * Pool endpoint state, seeded from storage and replaced whenever a fetched answer carries an
     * update.
     */
    @JvmField val cache = AtomicReference<PoolEndpointState?>(domainStore?.poolEndpoints)

    @JvmField @Volatile var current = ApiEndpoint("")
    @JvmField @Volatile var resourceBaseUrl: String = domainStore?.activeResourceBaseUrl ?: ""
    @Volatile var currentGen = 0L
    @Volatile var lastGen = 0L
    @Volatile var lastRecovered: Long? = null
    /**
     * Maps an origin to the router-clock time until which it is skipped; a plain map, so every
     * access holds monitor.
     */
    val expiry = LinkedHashMap<String, Long>()
    @Volatile var selected: ClientDomainsResponse? = null
    @Volatile var currentJob: Job? = null
    @JvmField @Volatile var activeProbe: ActiveProbe? = null
    val cancelPending: (() -> Unit)? = { synchronized(lock) { currentJob?.cancel() } }

    /** Router clock in nanoseconds. */
    fun nowMs(): Long = System.nanoTime()

    fun isEnabled(): Boolean = poolClient != null && !closed

    fun lookupFixed(url: String): HttpUrl? =
        url.trim().toHttpUrlOrNull()?.takeIf { it.encodedPath == "/" && it.encodedQuery == null && it.fragment == null }

    /** Stops the probe of an earlier round before a new one starts. */
    fun prepare(now: Long) {
        // Flags the probe and cancels every call on its client's dispatcher; resetConnections and
        // reset call this while holding lock.
        activeProbe?.let {
            it.cancelled = true
            it.client.dispatcher.cancelAll()
        }
        activeProbe = null
    }

    fun applyRoute(route: RouteResult, now: Long) {
        if (closed) return
        // A new endpoint is built when the origin changes or the epoch moved. Example: the same
        // origin after a network change still gets a new ApiEndpoint with the new epoch and the
        // next route number.
        if (route.api != current.baseUrl || currentGen != generation.get()) {
            current = ApiEndpoint(routeGeneration.incrementAndGet(), generation.get(), route.api)
            currentGen = generation.get()
            domainStore?.setActiveBaseUrl(route.api)
        }
        val resolved = route.resolved
        // The resource-domain callback fires only on a real change.
        if (resolved != null && resolved != resourceBaseUrl) {
            resourceBaseUrl = resolved
            domainStore?.setActiveResourceBaseUrl(resolved)
            resourceDomainUpdate(resolved)
        }
    }

    suspend fun ensureRoute(now: Long): RouteResult {
        val client = poolClient ?: throw IOException("Domain pool disabled")
        val pool = resolvePool(this, now) ?: throw IOException("No domain pool answer")
        val nowNs = nowMs()
        // Origins that failed within the last minute are skipped.
        val live = pool.domains.filter { item ->
            val origin = client.resolveHost(item.baseUrl)?.toString()?.trimEnd('/')
            // No entry, or an expiry already reached, keeps the origin.
            synchronized(monitor) { expiry[origin]?.let { it <= nowNs } ?: true }
        }
        // Same pool fields, with only the still-live domains as candidates.
        val candidates = ClientDomainsResponse(pool.revision, pool.serverTime, live, pool.expiresAt, pool.poolApiOrigin, pool.verifiedAt, null)
        val probe = ActiveProbe(client.probe.probeClient)
        // Registered under lock so a network change can cancel it through prepare.
        synchronized(lock) { activeProbe = probe }
        val api = SelectedPoolProbe(client, candidates, this).invoke() ?: throw IOException("No healthy API domain")
        selected = pool
        val route = RouteResult(api.baseUrl.trimEnd('/'), fixed = pool.poolApiOrigin)
        // Resource domains are probed with their own 6 s budget, starting at this point.
        return PreparedResourceProbe(Deadline(6_000L), route, client, this, pool.resourceDomains.map { it.baseUrl }).run()
    }

    suspend fun install() {
        awaitHttpNetworkReady()
        // The mutex lets only one resolution run at a time; callers arriving meanwhile wait for
        // it.
        mutex.withLock { EnsureResolvedTask(this, System.currentTimeMillis()).run() }
    }

    /** Resolves once; later calls return at once while a route is in place. */
    suspend fun refresh() {
        // A blank origin or a moved epoch means there is no valid route.
        if (current.baseUrl.isBlank() || currentGen != generation.get()) install()
    }

    suspend fun initialize() = refresh()

    suspend fun retryProbe(gen: Long, deadline: Deadline): Boolean =
        withTimeoutOrNull(deadline.remainingMs()) { recoverPool(this@DomainRouter, gen, null) } == true

    /**
     * Reports a failed API domain to the pool: only for the current epoch, at most once a minute per
     * domain and three at a time.
     */
    fun reportFailure(endpoint: ApiEndpoint, error: IOException, latencyMs: Long) {
        NetworkErrorHandler(3, this, DomainRouter::class.java, "reportFailure", "reportFailure(Lapp/api/ApiEndpoint;Ljava/io/IOException;J)V", 0)
            .invoke(endpoint, error, latencyMs)
    }

    /** Relative or absolute resource paths on the active resource origin. */
    fun resolveUrl(url: String): String {
        val base = resourceBaseUrl.trimEnd('/')
        if (url.isBlank() || base.isBlank()) return url
        // If toPathQueryFragment gives null, an absolute URL is returned as is and a relative one
        // is rooted on the base: img/a.png becomes base plus /img/a.png.
        val tail = DefaultDomains.toPathQueryFragment(url)
            ?: if (url.contains("://")) return url else "/" + url.trimStart('/')
        return base + tail
    }

    /** Network change: requests made before it carry the old epoch. */
    fun resetConnections() {
        synchronized(lock) {
            // The epoch moves and the running probe stops under lock, then pooled connections are
            // evicted so new requests open fresh ones.
            generation.incrementAndGet()
            prepare(0L)
        }
        httpClient.connectionPool.evictAll()
    }

    fun reset() {
        synchronized(lock) {
            generation.incrementAndGet()
            prepare(0L)
            currentJob?.cancel()
            currentJob = null
            // A blank endpoint makes the next refresh resolve again, and failure expiries are
            // forgotten.
            current = ApiEndpoint("")
            selected = null
            lastRecovered = null
            synchronized(monitor) { expiry.clear() }
        }
    }

    companion object {
        /** Stored domain list while fresh, else a new pool answer with its API domains checked. */
        @JvmStatic
        suspend fun resolvePool(router: DomainRouter, now: Long): ClientDomainsResponse? {
            val client = router.poolClient ?: return null
            val stored = router.domainStore?.domains
            // expiresAt is compared in seconds, and a stored list without API domains is not used.
            if (stored != null && stored.expiresAt > System.currentTimeMillis() / 1_000L && stored.apiDomains.isNotEmpty()) {
                return stored
            }
            val fetched = FetchDomainsContinuation(client, router.cache.get() ?: PoolEndpointState(), stored?.revision ?: 0L, "api")
                .invoke() ?: return stored
            fetched.poolEndpointUpdate?.let {
                router.cache.set(it)
                router.domainStore?.savePoolEndpoints(it)
            }
            // Only a verified answer is saved and returned; a failed verification gives null.
            val verified = coroutineScope { DomainPoolVerifier(fetched, client).verify(this) } ?: return null
            router.domainStore?.saveDomains(verified)
            return verified
        }

        /** Re-routes within network epoch [gen]; true when the API origin changed. */
        @JvmStatic
        suspend fun recoverPool(router: DomainRouter, gen: Long, failed: Any?): Boolean {
            // The epoch is checked here and again under lock after the slow route search, since
            // the network may change while that search runs.
            if (gen != router.generation.get()) return false
            val before = router.current.baseUrl
            val route = try {
                router.ensureRoute(System.currentTimeMillis())
            } catch (e: IOException) {
                return false
            }
            synchronized(router.lock) {
                if (gen != router.generation.get() || router.closed) return false
                router.applyRoute(route, System.currentTimeMillis())
            }
            return router.current.baseUrl != before
        }
    }
}
