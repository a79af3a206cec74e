/*
 * Runs a suspend block after prepare, with the calling coroutine's Job registered as the router's
 * current job under the router lock.
 */
package app.domain

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext

internal class InRoundTask(
  private val router: app.domain.DomainRouter,
  private val timeoutMillis: Long,
  private val block: suspend () -> Any?
) {
  suspend fun run(): Any? {
    val job = currentCoroutineContext()[Job]!!
    synchronized(router.lock) {
      router.prepare(timeoutMillis)
      router.currentJob = job
    }
    try {
      return block()
    } finally {
      // Clears only if no later round has replaced this job.
      synchronized(router.lock) { if (router.currentJob === job) router.currentJob = null }
    }
  }
}
