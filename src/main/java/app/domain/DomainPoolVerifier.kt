package app.domain

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class DomainPoolVerifier(
  private val source: app.domain.DomainSource,
  private val client: app.domain.DomainPoolClient
) {
  suspend fun verify(scope: kotlinx.coroutines.CoroutineScope): app.domain.DomainSource? {
    val candidates = source.candidates()
    val results = candidates.map { candidate ->
      scope.async { if (client.healthy(candidate)) candidate else null }
    }.awaitAll().filterNotNull()
    if (results.isEmpty()) return null
    // Any "api" entries, in any case, are replaced by the healthy candidates. If no candidate
    // passes, null is returned instead.
    return source.copy(domains = source.domains.filter { !it.type.equals("api", ignoreCase = true) } + results, serverTime = client.nowMs(), poolEndpointUpdate = null)
  }
}
