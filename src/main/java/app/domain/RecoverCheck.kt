/*
 * Gates recovery on a selection, a positive timeout and an enabled router, then runs RecoverLoop
 * under a deadline.
 */
package app.domain

import app.api.ApiEndpoint
import kotlinx.coroutines.withTimeoutOrNull

class RecoverCheck(
    private val timeoutMs: Long,
    private val router: DomainRouter,
    private val domain: ApiEndpoint,
) {
    suspend operator fun invoke(): Boolean {
        if (router.selected == null) {
            return false
        }
        if (timeoutMs <= 0L || !router.isEnabled()) {
            return false
        }
        // The budget is capped, so 20 000 ms becomes 8 000; running out of time yields false.
        val deadline = Deadline(timeoutMs.coerceAtMost(8_000L))
        return withTimeoutOrNull(deadline.remainingMs()) {
            RecoverLoop(router, domain, deadline).invoke()
        } ?: false
    }
}
