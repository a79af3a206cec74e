/*
 * Fetches the currently available domains from a domain pool API, trying known pool origins first
 * and then origins discovered through bootstrap snapshot URLs. Before any query it merges the
 * saved pool state's origins into the client's active list and marks them all as healthy hosts.
 * Each pool origin is asked at most once per run. A reply is accepted only if it matches the
 * configured product and province, meets the revision floor and lists at most three domains that
 * are not pool hosts. The first accepted reply returns with a refreshed PoolEndpointState;
 * otherwise the last pool error is rethrown, or null is returned.
 */
package app.domain

import app.domain.DomainPoolClient.DomainPoolException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import okhttp3.Request
import org.json.JSONObject

internal class FetchDomainsContinuation(
    private val client: DomainPoolClient,
    private val poolState: PoolEndpointState,
    private val minRevision: Long,
    private val type: String,
) {

    suspend operator fun invoke(): ClientDomainsResponse? {
        // The refresh mark never moves backward.
        client.lastRefreshMs = maxOf(client.lastRefreshMs, poolState.snapshotVersion)
        client.activeDomains = (poolState.origins + client.activeDomains)
            .mapNotNull { client.resolveHost(it)?.toString()?.trimEnd('/') }
            .distinct()
            .take(8)
        // Hosts recorded here are later rejected as business domains inside queryPool.
        client.healthyHosts.addAll(client.activeDomains)

        // Last failure raised by a pool, rethrown if no pool answers.
        var poolError: DomainPoolException? = null
        // Pool origins already asked during this run.
        val poolHosts = LinkedHashSet<String>()
        // Pool origins that failed or returned nothing.
        val excludedPoolOrigins = LinkedHashSet<String>()

        suspend fun queryPool(origin: String): ClientDomainsResponse? {
            coroutineContext.ensureActive()
            val poolUrl = client.resolveHost(origin) ?: return null
            val poolOrigin = poolUrl.toString().trimEnd('/')
            // Config origins and active domains can overlap, so a repeat is skipped without being
            // marked as excluded.
            if (!poolHosts.add(poolOrigin)) return null
            val response = try {
                client.attempt {
                    val base = client.resolveHost(poolOrigin)!!.newBuilder()
                    base.encodedPath("/v1/domains/available")
                    base.addQueryParameter("product", client.config.productCode)
                    if (client.config.provinceCode.isNotEmpty()) {
                        base.addQueryParameter("province", client.config.provinceCode)
                    }
                    base.addQueryParameter("type", type)
                    base.addQueryParameter("limit", "3")
                    val request = Request.Builder()
                        .url(base.build())
                        .header("X-Api-Key", client.config.apiKey)
                        .build()
                    // A missing body ends the attempt with null, and the origin is then excluded.
                    val body = client.fetch(request, true) ?: return@attempt null
                    val json = JSONObject(body)
                    kotlin.require(json.getString("product_code") == client.config.productCode)
                    // Equality is required even when the configured province is empty.
                    kotlin.require(json.getString("province_code") == client.config.provinceCode)
                    val revision = json.getLong("revision")
                    // The minRevision floor applies only when a province is set. With an empty
                    // province and minRevision 5, a revision of 0 still passes.
                    kotlin.require(revision >= 0 && (client.config.provinceCode.isEmpty() || revision >= minRevision))
                    val domainsJson = json.getJSONArray("domains")
                    kotlin.require(domainsJson.length() <= 3)
                    val domains = (0 until domainsJson.length()).map { index ->
                        val item = domainsJson.getJSONObject(index)
                        val baseUrl = item.getString("base_url")
                        val domainType = item.getString("type")
                        kotlin.require(domainType in setOf("api", "resource") && client.resolveHost(baseUrl) != null)
                        // A "resource" query accepts only resource items, while an "api" query
                        // accepts both types.
                        kotlin.require(type != "resource" || domainType == "resource") {
                            "Unexpected resource domain type"
                        }
                        val domainOrigin = client.resolveHost(baseUrl)!!.toString().trimEnd('/')
                        kotlin.require(client.healthyHosts.contains(domainOrigin).not() && domainOrigin != poolOrigin) {
                            "Pool entry is not a business origin"
                        }
                        ClientDomainItem(
                            domainType,
                            domainOrigin,
                            item.optString("health_check_path"),
                            baseUrl,
                            index,
                        )
                    }
                    // The expiry is in seconds. For example, nowMs 5_000_000 with cacheTtl 60
                    // gives 5_060. verifiedAt is 0 and the pool state is filled in below.
                    ClientDomainsResponse(
                        revision,
                        json.getLong("server_time"),
                        domains,
                        client.nowMs() / 1_000 + client.config.cacheTtl,
                        poolOrigin,
                        0L,
                        null,
                    )
                }
            } catch (exception: DomainPoolException) {
                // Swallowing the error lets the next origin be tried, and it is kept for a final
                // rethrow.
                poolError = exception
                null
            }
            if (response == null) {
                // Excluded origins are dropped from the active list if a later pool answers.
                excludedPoolOrigins += poolOrigin
                return null
            }
            // An existing entry keeps its position; otherwise the answering pool is appended within
            // the cap of 8.
            client.activeDomains = client.activeDomains.filterNot { it in excludedPoolOrigins }
                .distinct()
                .let { if (poolOrigin in it.take(8)) it.take(8) else it.take(7) + listOf(poolOrigin) }
            return ClientDomainsResponse(
                response.revision, response.serverTime, response.domains, response.expiresAt, response.poolApiOrigin,
                response.verifiedAt, PoolEndpointState(client.activeDomains, client.lastRefreshMs),
            )
        }

        // The combined list is built once, so reassigning activeDomains inside queryPool does not
        // change this loop.
        for (origin in client.config.apiOrigins + client.activeDomains) {
            queryPool(origin)?.let { return it }
        }

        // Fall back to pool endpoints discovered through the bootstrap addresses.
        for (bootstrapUrl in client.config.domainSnapshotUrls) {
            coroutineContext.ensureActive()
            val discovered = client.attempt { client.fetchPoolEndpoints(bootstrapUrl) } ?: continue
            // Discovered pool hosts are marked healthy so that no pool can return them as business
            // domains.
            client.healthyHosts.addAll(discovered)
            for (origin in discovered) {
                queryPool(origin)?.let { return it }
            }
        }

        poolError?.let { throw it }
        return null
    }
}
