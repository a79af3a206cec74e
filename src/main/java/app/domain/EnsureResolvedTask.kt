package app.domain

internal class EnsureResolvedTask(
  private val router: app.domain.DomainRouter,
  private val now: Long
) {
  suspend fun run() {
    // A fixed API domain (no pool) is used as is; otherwise the pool is resolved.
    val next = if (router.fixedApi != null) {
      app.domain.RouteResult(router.lookupFixed(router.baseUrl)?.toString()?.trimEnd('/') ?: throw java.io.IOException("Invalid fixed API domain"))
    } else {
      router.cancelPending?.invoke()
      router.ensureRoute(now)
    }
    // The route is computed outside the lock; only prepare and apply run under it.
    synchronized(router.lock) {
      router.prepare(now)
      router.applyRoute(next, now)
    }
  }
}
