/*
 * Rebuilds a domains response whose API entries are only the candidates that pass a concurrent
 * health check. It returns null when none pass.
 */
package app.domain

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class DomainPoolVerifier(
  private val source: app.domain.ClientDomainsResponse,
  private val client: app.domain.DomainPoolClient
) {
  suspend fun verify(scope: kotlinx.coroutines.CoroutineScope): app.domain.ClientDomainsResponse? {
    val candidates = source.apiDomains
    // Each candidate is checked in its own async child of the caller's scope, and awaitAll keeps
    // list order.
    val results = candidates.map { candidate ->
      scope.async { if (client.isHealthy(candidate)) candidate else null }
    }.awaitAll().filterNotNull()
    if (results.isEmpty()) return null
    // Entries typed "api" (any case) are replaced by the healthy candidates, which are appended
    // after the other entries.
    return app.domain.ClientDomainsResponse(source.revision, source.serverTime, source.domains.filter { !it.type.equals("api", ignoreCase = true) } + results, source.expiresAt, source.poolApiOrigin, client.nowMs(), null)
  }
}
