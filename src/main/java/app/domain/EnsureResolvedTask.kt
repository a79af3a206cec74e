package app.domain

private class EnsureResolvedTask(
  private val router: app.domain.DomainRouter,
  private val now: Long
) {
  suspend fun run() {
    val next = if (router.fixedApi == null) {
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
