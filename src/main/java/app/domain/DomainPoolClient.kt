/*
 * Chooses a working domain from a pool by probing each candidate's health endpoint. It uses a copy
 * of the given OkHttp client with short timeouts and no redirects or retries. select orders the
 * pool, and isHealthy screens each base URL through resolveHost and the healthyHosts exclusion
 * set. isHealthy then calls attempt, which wraps fetch in a 2 s limit. fetch bridges OkHttp's
 * asynchronous callback into a cancellable coroutine and caps response bodies. It checks the
 * shared closed flag before every request.
 */
package app.domain

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class DomainPoolClient(
    config: DomainPoolConfig,
    client: OkHttpClient,
    @JvmField val nowMs: () -> Long,
    private val strictMode: Boolean,
) {
    class DomainPoolException(message: String) : IOException(message)

    /**
     * toList and toMap copy the collections, so later changes to the caller's lists or map do not
     * reach this client.
     */
    @JvmField val config = DomainPoolConfig(config.productCode, config.apiKey, config.provinceCode, config.apiOrigins.toList(), config.seedKeys.toMap(), config.cacheTtl, config.domainSnapshotUrls.toList())
    /**
     * Redirects are not followed, so a 3xx reply has a code other than 200 and fetch returns null
     * for it.
     */
    private val httpClient = client.newBuilder()
        .connectTimeout(2L, TimeUnit.SECONDS)
        .readTimeout(3L, TimeUnit.SECONDS)
        .writeTimeout(3L, TimeUnit.SECONDS)
        .followRedirects(false)
        .followSslRedirects(false)
        .retryOnConnectionFailure(false)
        .build()
    internal val probe = ProbeHttpClient(client, strictMode)
    // Normalized API origins; a pool domain equal to one of them is never reported as healthy
    internal val healthyHosts = this.config.apiOrigins.mapNotNull { resolveHost(it)?.toString()?.trim('/') }.toMutableSet()
    // Report base URL → time reported (ms), guarded by itself
    @JvmField val cache = linkedMapOf<String, Long>()
    internal var lastRefreshMs = 0L
    internal var activeDomains: List<String> = emptyList()
    @JvmField
    @Volatile
    var closed = false

    // Runs the block with a 2 s limit; any failure other than cancellation or a rejected configuration yields null
    internal suspend fun <T> attempt(block: suspend () -> T): T? =
        try {
            // withTimeoutOrNull turns its own timeout into null; caller cancellation still
            // surfaces as CancellationException and is rethrown so the coroutine stops.
            withTimeoutOrNull(2_000L) { block() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: DomainPoolException) {
            // Rethrown so a rejected configuration reaches the caller instead of looking like an
            // unhealthy domain.
            throw e
        } catch (e: Exception) {
            null
        }

    internal suspend fun fetch(request: Request, failOnRejection: Boolean): String? =
        suspendCancellableCoroutine { cont ->
            if (closed) {
                cont.resumeWithException(IOException("Domain pool client closed"))
            } else {
                val call = httpClient.newCall(request)
                cont.invokeOnCancellation { call.cancel() }
                call.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // The isCancelled checks skip resuming a continuation that was already
                        // cancelled, for example after invokeOnCancellation cancelled the call.
                        if (!cont.isCancelled) cont.resumeWithException(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        try {
                            val code = response.code
                            val body = response.use {
                                // Throwing inside use still closes the response, and the catch
                                // below hands the exception to the caller.
                                if (failOnRejection && setOf(400, 401, 403).contains(code)) {
                                    throw DomainPoolException("Domain pool rejected configuration (HTTP $code)")
                                }
                                if (code == 200) {
                                    response.body?.let { responseBody ->
                                        // Bodies larger than 256 KiB are discarded
                                        val source = responseBody.source()
                                        // Buffers at most one byte past the limit: a 262144-byte
                                        // body fits and is read, while a 262145-byte body
                                        // overflows the check and yields null.
                                        source.request(262145L)
                                        if (source.buffer.size <= 262144L) source.readUtf8() else null
                                    }
                                } else {
                                    null
                                }
                            }
                            if (!cont.isCancelled) cont.resume(body)
                        } catch (e: Exception) {
                            if (!cont.isCancelled) cont.resumeWithException(e)
                        }
                    }
                })
            }
        }

    /**
     * A timeout, a transport error or an unparseable body makes attempt return null, which the ==
     * true comparison turns into false.
     */
    internal suspend fun isHealthy(domain: ClientDomainItem): Boolean {
        val base = resolveHost(domain.baseUrl) ?: return false
        if (healthyHosts.contains(base.toString().trim('/'))) return false
        val healthUrl = base.newBuilder().encodedPath("/user/healthz").build()
        return attempt {
            fetch(Request.Builder().url(healthUrl).build(), false)?.let { body ->
                val json = JSONObject(body)
                json.optString("service") == "user" && json.optString("status") == "ok"
            }
        } == true
    }

    /**
     * Rejects URLs with a user name, password or fragment, and in strict mode any non-HTTPS
     * scheme.
     */
    private fun parseUrl(raw: String): HttpUrl? = raw.toHttpUrlOrNull()?.takeIf { (!strictMode || it.isHttps) && it.username.isEmpty() && it.password.isEmpty() && it.fragment == null }

    /**
     * Accepts only bare origins: a path such as /api or any query string gives null.
     */
    fun resolveHost(raw: String): HttpUrl? = parseUrl(raw)?.takeIf { it.encodedPath == "/" && it.encodedQuery == null }

    /**
     * The new instance reuses the tuned OkHttp client but starts open, with an empty cache and
     * healthyHosts recomputed from config.
     */
    fun recreate(): DomainPoolClient = DomainPoolClient(config, httpClient, nowMs, strictMode)

    // Tries the preferred origin first, then the rest of the pool in its own order
    suspend fun select(pool: ClientDomainsResponse, preferredOrigin: String?): ClientDomainItem? {
        // sortedBy is stable, so keys 0 and 1 move only the preferred origin to the front; a null
        // preferredOrigin gives every entry key 1.
        for (domain in pool.domains.sortedBy { if (it.baseUrl.trim('/') != preferredOrigin?.trim('/')) 1 else 0 }) {
            coroutineContext.ensureActive()
            if (isHealthy(domain)) return domain
        }
        return null
    }

    // Seed list: pool origins as PoolEndpointState JSON
    internal suspend fun fetchPoolEndpoints(url: String): List<String>? {
        val seedUrl = parseUrl(url) ?: return null
        // This is not wrapped in attempt, so transport errors and malformed JSON propagate as
        // exceptions instead of null.
        val body = fetch(Request.Builder().url(seedUrl).build(), false) ?: return null
        return PoolEndpointState.Parser.fromJson(JSONObject(body)).origins
    }

}
