/*
 * Runs at most one recovery probe under the router's mutex, and only when the router is enabled,
 * the generations agree and the endpoint's origin is the current one. Stale per-generation state
 * is reset, a cooldown gates the probe, and the recovery time is recorded afterwards whatever the
 * outcome.
 */
package app.domain

import app.api.ApiEndpoint
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.coroutineContext

class RecoverLoop(
    private val router: DomainRouter,
    private val domain: ApiEndpoint,
    private val deadline: Deadline,
) {
    suspend operator fun invoke(): Boolean {
        router.mutex.withLock {
            val startGeneration = router.generation.get()
            if (
                !router.isEnabled() ||
                router.currentGen != startGeneration ||
                domain.networkEpoch != startGeneration
            ) {
                return false
            }
            val currentDomain = router.current
            if (currentDomain.baseUrl.isBlank()) {
                return false
            }
            // When the generations differ, no probe runs, and the result is true only when the two
            // origins differ.
            if (domain.generation != currentDomain.generation) {
                return domain.origin() != currentDomain.origin()
            }
            if (domain.origin() != currentDomain.origin()) {
                return false
            }
            // A new generation clears the cooldown and origin marks left by the previous one.
            if (router.lastGen != startGeneration) {
                router.lastGen = startGeneration
                router.lastRecovered = null
                router.expiry.clear()
            }
            val now = router.nowMs()
            val last = router.lastRecovered
            // At most one recovery per 5 s of the router's nanosecond clock.
            if (last != null && now - last < 5_000_000_000L) {
                return false
            }
            // Drops marks whose expiry is at or before now.
            router.expiry.entries.removeAll(ExpiredEntryPredicate(now))
            // The current origin stays marked for 60 s.
            router.expiry[currentDomain.origin()] = now + 60_000_000_000L
            val recovered = try {
                coroutineScope {
                    // A null result and a false result from the task both count as not recovered.
                    InRoundTask(router, deadline.remainingMs(), { ProbeRetry(router, startGeneration, deadline).invoke() })
                        .run() == true
                }
            } catch (error: CancellationException) {
                // This rethrows if this coroutine itself was cancelled. An inner cancellation
                // propagates only while the router is open and the generation is unchanged;
                // otherwise it yields false.
                coroutineContext.ensureActive()
                if (!router.closed && startGeneration == router.generation.get()) {
                    throw error
                }
                false
            } finally {
                touchLastRecovered(startGeneration)
            }
            return recovered
        }
    }

    /**
     * The time is written only if the generation is unchanged, so a probe that spans a generation
     * switch does not start the new generation's cooldown.
     */
    private fun touchLastRecovered(generation: Long) {
        synchronized(router.monitor) {
            if (generation == router.generation.get()) {
                router.lastRecovered = router.nowMs()
            }
        }
    }
}
