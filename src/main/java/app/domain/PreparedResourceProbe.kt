/*
 * Resolves a route to a healthy host, first among the given hosts. If a pool client exists, it
 * then fetches a fresh domain list and selects among its resource domains.
 */
package app.domain

import kotlinx.coroutines.withTimeoutOrNull

internal class PreparedResourceProbe(
  private val deadline: app.domain.Deadline,
  private val route: app.domain.RouteResult,
  private val probe: app.domain.DomainPoolClient?,
  private val router: app.domain.DomainRouter,
  private val hosts: List<String>
) {
  private var selected: app.domain.ClientDomainsResponse? = null

  suspend fun run(): app.domain.RouteResult {
    // The outer bound is the smaller of 2 s and the deadline's remaining time, and a non-null pick
    // returns at once.
    withTimeoutOrNull(minOf(2_000L, deadline.remainingMs())) {
      val select = probe?.let { app.domain.SelectHealthyDomain(hosts, it.probe) } ?: app.domain.SelectHealthyDomain(hosts, router.resolver)
      withTimeoutOrNull(2_000L) { select.select() }
    }?.let { return route.copy(resolved = it) }
    probe ?: return route
    try {
      val budget = deadline.remainingMs()
      // With 9000 ms left, 9000 - min(2000, 3000) = 7000 ms go to the fetch.
      val verificationDeadline = deadline.slice(budget - minOf(2_000L, budget / 3))
      val cache = router.cache.get() ?: app.domain.PoolEndpointState()
      selected = withTimeoutOrNull(verificationDeadline.remainingMs()) {
        app.domain.FetchDomainsContinuation(probe, cache, 0L, "resource").invoke()
      }
    } catch (e: java.io.IOException) {
      selected = null
    }
    val source = selected ?: return route
    val resolved = withTimeoutOrNull(2_000L) {
      app.domain.SelectHealthyDomain(source.resourceDomains.map { it.baseUrl }, probe.probe).select()
    }
    // resolved may be null if selection times out, but the pool's API origin is still recorded.
    return route.copy(resolved = resolved, fixed = source.poolApiOrigin)
  }
}
